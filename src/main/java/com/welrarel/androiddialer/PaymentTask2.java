package com.welrarel.androiddialer;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.paypal.api.payments.Amount;
import com.paypal.api.payments.CreditCard;
import com.paypal.api.payments.FundingInstrument;
import com.paypal.api.payments.Payer;
import com.paypal.api.payments.PayerInfo;
import com.paypal.api.payments.Payment;
import com.paypal.api.payments.Transaction;
import com.paypal.base.rest.APIContext;
import com.paypal.base.rest.OAuthTokenCredential;
import com.welrarel.simplecall.R;
import com.welrarel.widgets.SEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one card payment off the UI thread. The result is null whenever any step fails, and
 * showResult turns that into an alert.
 */
class PaymentTask2 extends AsyncTask<Void, Void, Payment> {
    final CardHolderDetailsActivity activity;

    String accessToken = null;
    /**
     * The same map goes to both the token request and the API context, so both run in the same
     * mode.
     */
    Map<String, String> configMap = new HashMap();
    
    private String cardType;
    private String firstName;
    private String lastName;
    private String cardNumber;
    
    public PaymentTask2(CardHolderDetailsActivity activity) {
        this.activity = activity;

        // CONFIGURATION ZONE
        configMap.put("mode", "sandbox");
    }

    @Override
    protected Payment doInBackground(Void... params) {
        return executePayment(params);
    }

    @Override
    protected void onPostExecute(Payment createdPayment) {
        showResult(createdPayment);
    }
    
    /**
     * Form fields are read here on the UI thread because doInBackground must not touch views. The
     * copied strings are then used by the worker thread.
     */
    protected void onPreExecute ()   
    {  
        cardType = this.activity.toCardCode(this.activity.cardTypeText.getText().toString());

        SEditText editText = (SEditText) this.activity.findViewById(R.id.f_name);
         firstName = editText.getText().toString();

        editText = (SEditText) this.activity.findViewById(R.id.l_name);
        lastName = editText.getText().toString();

        editText = (SEditText) this.activity.findViewById(R.id.card_number);
         cardNumber = editText.getText().toString();
        
        // The dialog is kept on the activity so showResult can dismiss it. It is an indeterminate
        // spinner with an empty title.
        activity.progressDialog = ProgressDialog.show(this.activity, "", "Please wait...", true);
    }

    /**
     * Every exception from building or posting the payment is caught and turned into null, so
     * callers only ever see a payment or null.
     */
    protected Payment executePayment(Void... params)   {
        Payment createdPayment = null;

        try {
            // The access token must exist before the API context is built from it.
            accessToken = new OAuthTokenCredential(
            // sandbox app credentials
            "YOUR_PAYPAL_CLIENT_ID",
                    "YOUR_PAYPAL_CLIENT_SECRET",
                    configMap).getAccessToken();

            APIContext apiContext = new APIContext(accessToken);
            apiContext.setConfigurationMap(configMap);

            // ###CreditCard
            // A resource representing a credit card that can be
            // used to fund a payment.
            CreditCard card = new CreditCard();
            card.setType(cardType);

            card.setNumber(cardNumber);
            // Month and year are read from activity fields on the worker thread, unlike the text
            // fields copied in onPreExecute.
            card.setExpireMonth(activity.month);
            card.setExpireYear(activity.year);
            card.setFirstName(firstName);
            card.setLastName(lastName);
            // ###FundingInstrument
            // A resource representing a Payer's funding instrument.
            // For direct credit card payments, set the CreditCard
            // field on this object.
            FundingInstrument fundingInstrument = new FundingInstrument();
            fundingInstrument.setCreditCard(card);
            // The Payment creation API requires a list of
            // FundingInstrument; add the created `FundingInstrument`
            // to a List
            List<FundingInstrument> fundingList = new ArrayList<FundingInstrument>();
            fundingList.add(fundingInstrument);
            // ###Payer
            // A resource representing a Payer that funds a payment
            // Use the List of `FundingInstrument` and the Payment Method
            // as 'credit_card'
            PayerInfo payerInfo = new PayerInfo();
            // Payer details come from the activity's customerDetails, not from the card-holder
            // names typed into the form.
            payerInfo.setFirstName(this.activity.customerDetails.getFirstName());
            payerInfo.setLastName(this.activity.customerDetails.getLastName());
            payerInfo.setEmail(this.activity.customerDetails.getEmail());
            Payer payer = new Payer();
            payer.setFundingInstruments(fundingList);
            payer.setPaymentMethod("credit_card");
            payer.setPayerInfo(payerInfo);
            // ###Amount
            // Let's you specify a payment amount.
            Amount amount = new Amount();
            amount.setCurrency(AppPreferences.getInstance().getCurrency(this.activity));
            // The total is formatted to two decimals, e.g. 12.5 becomes "12.50".
            amount.setTotal(String.format("%.2f", this.activity.totalValue));
            // ###Transaction
            // A transaction defines the contract of a
            // payment - what is the payment for and who
            // is fulfilling it. Transaction is created with
            // a description and an `Amount`
            Transaction transaction = new Transaction();
            // getAccountName returns null when there is no account, which gives "simplecall
            // credit(null)".
            transaction.setDescription("simplecall credit(" + AppPreferences.getInstance().getAccountName(this.activity) + ")");
            transaction.setAmount(amount);
            // The Payment creation API requires a list of
            // Transaction; add the created `Transaction`
            // to a List
            List<Transaction> transactions = new ArrayList<Transaction>();
            transactions.add(transaction);
            // ###Payment
            // A Payment Resource; create one using
            // the above types and intent as `sale` or `authorize`
            Payment payment = new Payment();
            payment.setIntent("sale");
            payment.setPayer(payer);
            // ###Transaction
            // A transaction defines the contract of a
            // payment - what is the payment for and who
            // is fulfilling it. 
            payment.setTransactions(transactions);
            // Create a payment by posting to the APIService
            // using a valid AccessToken
            // The return object contains the state.
            createdPayment = payment.create(apiContext);
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }

        return createdPayment;
    }

    /**
     * Runs on the UI thread. The dialog is dismissed before either outcome is shown.
     */
    protected void showResult(Payment createdPayment){
        super.onPostExecute(createdPayment);

        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }

        // Null covers every failure, and no detail of the cause is passed on.
        if (createdPayment == null) {
            activity.showAlert("Warning!", "Payment has been failed.", true);
        } else
            activity.sendCardPayment(createdPayment);
    }
}
