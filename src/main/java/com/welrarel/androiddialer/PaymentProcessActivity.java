/*
 * Runs the screen where the user picks a call credit amount, an optional Bangladesh bundle and any
 * number of extra offers, then opens the overview screen with those choices packed into an Intent.
 * onCreate binds four adapters to two lists and two spinners, hides the bundle views and starts
 * the credit-option request. serverResponse fills the adapters by posting work through the Handler
 * created in onCreate. Selection state lives in three places: creditAdapter.selectedPosition for
 * the credit, the bundle spinner's position, and each offer item's selected flag. The Next button
 * reads all three back and sums the bundle and offer amounts.
 */
package com.welrarel.androiddialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welrarel.application.WelrarelApplication;
import com.welrarel.application.WelrarelApplication.TrackerName;
import com.welrarel.data.BundleListInfo;
import com.welrarel.requesttask.CreditOptionTask;
import com.welrarel.requesttask.ResponseObject;
import com.welrarel.requesttask.ServerResponseListener;
import com.welrarel.response.BdOffersBean;
import com.welrarel.response.CreditBean;
import com.welrarel.response.CreditOptionResponse;
import com.welrarel.response.OffersBean;
import com.welrarel.response.RegisteredPhonesBean;
import com.welrarel.response.ResponseValidation;
import com.welrarel.simplecall.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class PaymentProcessActivity extends SimpleCallBaseActivity implements ServerResponseListener {

    /**
     * Each adapter backs one widget, bound in onCreate: credit to topList, bdOffer to
     * bottomSpinner, offer to otherList, phone to accountSpinner.
     */
    PaymentProcessAdapter creditAdapter;
    PaymentProcessAdapter bdOfferAdapter;
    PaymentProcessAdapter offerAdapter;
    PaymentProcessAdapter phoneAdapter;

    ListView topList;
    private ListView otherList;
    Spinner bottomSpinner;
    Spinner accountSpinner;

    /**
     * Created in onCreate, so the Runnables posted from serverResponse run on that thread and
     * update the adapters there, in the order they were posted.
     */
    private Handler handler;

    List<CreditBean> creditList;
    List<OffersBean> offers;
    List<BdOffersBean> bdOffers;
    List<RegisteredPhonesBean> registeredPhones;
    /**
     * VAT percentage from the last successful response; it stays 0 until then and is passed
     * unchanged to the overview screen.
     */
    int vatInPercent;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        startActivity(new Intent(this, PaymentSucessActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_process);
        topList = (ListView) findViewById(R.id.top_list);
        topList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        bottomSpinner = (Spinner) findViewById(R.id.bottom_list);
        otherList = (ListView) findViewById(R.id.other_list);
        accountSpinner = (Spinner) findViewById(R.id.account_id_et);


        // The bundle info, bundle view and account spinner start hidden; the listeners below show
        // them only while a bundle or an offer is chosen.
        findViewById(R.id.bundle_info).setVisibility(View.GONE);
        findViewById(R.id.bundle_view).setVisibility(View.GONE);
        accountSpinner.setVisibility(View.GONE);

        phoneAdapter = new PaymentProcessAdapter(this, this, R.layout.simple_list_item_single_choice, false);
        // otherList allows several rows to be checked, but the Next button and the visibility
        // logic read each item's own selected flag, set in otherList's click listener.
        otherList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        offerAdapter = new PaymentProcessAdapter(this, this, R.layout.simple_list_item_multiple_choice, true);
        handler = new Handler();

        creditAdapter = new PaymentProcessAdapter(this, this, R.layout.simple_list_item_single_choice, true);
        bdOfferAdapter = new PaymentProcessAdapter(this, this, R.layout.simple_list_item_single_choice, false);
        // Placeholder row kept at index 0. Spinner position 0 means "no bundle", which is why the
        // checks elsewhere test for a position greater than 0. Its "0.0" amount still parses as a
        // number.
        bdOfferAdapter.add(new BundleListInfo("", "Select Bangladesh bundle", "0.0", null));

        findViewById(R.id.next_Button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentProcessActivity.this, PaymentOverviewActivity.class);
                boolean isSelected = false;
                double offerAmount = 0.0;

                // A value of -1 means no credit is chosen; the topList click listener sets and
                // clears this field.
                if (creditAdapter.selectedPosition != -1) {
                    // Builds a new BundleListInfo from the chosen row before relabelling it for
                    // the overview screen.
                    BundleListInfo selectedCharges = new BundleListInfo(creditAdapter.getItem(creditAdapter.selectedPosition));
                    selectedCharges.setLabel("simplecall call credit");
                    intent.putExtra("credit_value", selectedCharges);
                    isSelected = true;
                }

                if (bottomSpinner.getSelectedItemPosition() > 0) {
                    BundleListInfo selectedCharges = new BundleListInfo(bdOfferAdapter.getItem(bottomSpinner.getSelectedItemPosition()));
                    selectedCharges.setLabel("Bangladesh value bundle");
                    // The amount is held as text, written with Double.toString when the
                    // lists were filled. Only bundles and offers add to offerAmount; the credit
                    // travels separately. For example, a 5.0 bundle plus offers of 2.5 and 1.0
                    // gives 8.5.
                    offerAmount += Double.parseDouble(selectedCharges.getAmount());
                    intent.putExtra("bd_offer", selectedCharges);
                    // The account number is sent only when a bundle is chosen. Credit or offers on
                    // their own send no account_no.
                    intent.putExtra("account_no", phoneAdapter.getItem(accountSpinner.getSelectedItemPosition()).getLabel());
                    isSelected = true;
                }

                // Offers are collected by their selected flag, not by the ListView's checked
                // positions. Their amounts are parsed from the text written when the list was
                // filled.
                List<BundleListInfo> offers = new ArrayList<>();
                for (int i = 0; i < offerAdapter.getCount(); i++) {
                    if (offerAdapter.getItem(i).isSelected()) {
                        offers.add(offerAdapter.getItem(i));
                        offerAmount += Double.parseDouble(offerAdapter.getItem(i).getAmount());
                    }
                }
                if (offers.size() > 0) {
                    // The receiving screen must read exactly this key, spelling included.
                    intent.putParcelableArrayListExtra("offer_vaue", (ArrayList<BundleListInfo>) offers);
                    isSelected = true;
                }

                // At least one of credit, bundle or offer must be chosen before moving on.
                if (!isSelected) {
                    showAlert("Oops!", "You haven't selected any credit.", true);
                } else {
                    Tracker t = ((WelrarelApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("AddCredit Screen")
                            .setAction("Next button pressed")
                            .build());
                    // offer_amount leaves out the credit, so it is 0.0 when only a credit is
                    // chosen.
                    intent.putExtra("offer_amount", offerAmount);
                    intent.putExtra("vat_in_percent", vatInPercent);

                    startActivity(intent);
                }

            }
        });

        topList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {

                // getChildAt counts only on-screen rows, so the first visible position is
                // subtracted; tapping position 7 while row 5 is first on screen gives child 2.
                View v = topList.getChildAt(position - topList.getFirstVisiblePosition());

                // Tapping the selected credit again clears the selection
                if (creditAdapter.selectedPosition == position) {
                    ((CheckedTextView) v.findViewById(android.R.id.text1)).setChecked(false);
                    creditAdapter.selectedPosition = -1;
                } else if (((CheckedTextView) v.findViewById(android.R.id.text1)).isChecked()) {

                    // This branch records the tapped row only if its check mark is already on at
                    // this point. Otherwise selectedPosition keeps its old value.
                    creditAdapter.selectedPosition = position;

                }
            }
        });

        otherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long id) {

                // Each tap flips the item's flag; this flag, not the list's checked state, is what
                // the Next button reads.
                boolean toggle = !offerAdapter.getItem(position).isSelected();

                offerAdapter.getItem(position).setSelected(toggle);

                // After a deselect, the views stay shown if a bundle is chosen or another offer is
                // still checked. Otherwise they turn INVISIBLE and keep their space, while the
                // spinner listener uses GONE.
                if (toggle) {
                    findViewById(R.id.bundle_info).setVisibility(View.VISIBLE);
                    findViewById(R.id.bundle_view).setVisibility(View.VISIBLE);
                    accountSpinner.setVisibility(View.VISIBLE);
                } else if (bottomSpinner.getSelectedItemPosition() > 0 || offerAdapter.hasCheckedItem()) {
                    findViewById(R.id.bundle_info).setVisibility(View.VISIBLE);
                    findViewById(R.id.bundle_view).setVisibility(View.VISIBLE);
                    accountSpinner.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.bundle_info).setVisibility(View.INVISIBLE);
                    findViewById(R.id.bundle_view).setVisibility(View.INVISIBLE);
                    accountSpinner.setVisibility(View.INVISIBLE);
                }
            }
        });

        // At this point only the bundle placeholder is in any adapter; the rest arrive from
        // serverResponse.
        accountSpinner.setAdapter(phoneAdapter);
        topList.setAdapter(creditAdapter);
        bottomSpinner.setAdapter(bdOfferAdapter);
        otherList.setAdapter(offerAdapter);

        bottomSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "Select Bangladesh bundle" placeholder, so only a real bundle
                // shows the account views.
                if (position > 0) {
                    findViewById(R.id.bundle_info).setVisibility(View.VISIBLE);
                    findViewById(R.id.bundle_view).setVisibility(View.VISIBLE);
                    accountSpinner.setVisibility(View.VISIBLE);
                } else if (offerAdapter.hasCheckedItem()) {
                    findViewById(R.id.bundle_info).setVisibility(View.VISIBLE);
                    findViewById(R.id.bundle_view).setVisibility(View.VISIBLE);
                    accountSpinner.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.bundle_info).setVisibility(View.GONE);
                    findViewById(R.id.bundle_view).setVisibility(View.GONE);
                    accountSpinner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The request is sent last, after every adapter is attached, so the posted updates always
        // have bound widgets.
        loadCreditOptions();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Get and send screen data to Analytics
        Tracker t = ((WelrarelApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("AddCredit Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Tracker t = ((WelrarelApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory("AddCredit")
                .setAction("Back button pressed")
                .build());
    }

    private void loadCreditOptions() {
        // Currency, country, user flag, agent id and account name all come from AppPreferences.
        // The activity passes itself in, and its serverResponse handles the reply.
        new CreditOptionTask(this, this, AppPreferences.getInstance().getCurrency(this),
                AppPreferences.getInstance().getCountry(this), AppPreferences.getInstance().getUserFlag(this),
                AppPreferences.getInstance().getAgentId(this), AppPreferences.getInstance().getAccountName(this), false).execute();
    }


    @Override
    public void serverResponse(ResponseObject ro) {
        // Replies with another request id or a false status are dropped without any message.
        if (ro.getRequestID() == CreditOptionTask.ADD_CREDIT_OPTION_REQUEST) {
            if (ro.getStatus()) {
                CreditOptionResponse response = (CreditOptionResponse) ro.getData();
                if (response.getStatusCode() == ResponseValidation.Success) {
                    vatInPercent = response.getVatInPercent();
                    // Currency.getInstance throws IllegalArgumentException for a code that is not
                    // an ISO 4217 currency. Locale.US fixes the number layout, so a USD amount of
                    // 10.0 formats as "$10.00".
                    final Currency currency = Currency.getInstance(response.getCurrency());
                    final NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
                    format.setCurrency(currency);
                    // The lists are stored in fields, and the posted Runnables read those fields
                    // when they run rather than when they are posted.
                    creditList = response.getCreditList();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            for (int i = 0; i < creditList.size(); i++) {
                                try {
                                    // The label is the formatted amount shown to the user. The
                                    // amount is the raw number that the Next button reads back.
                                    creditAdapter.add(new BundleListInfo("0", format.format(creditList.get(i).getAmount()), Double.toString(creditList.get(i).getAmount()), null));
                                } catch (Exception e) {
                                    // Catching inside the loop lets a row that fails to format be
                                    // skipped while later rows are still added.
                                    e.printStackTrace();
                                }
                            }
                            creditAdapter.notifyDataSetChanged();
                        }
                    });

                    bdOffers = response.getBdOffers();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < bdOffers.size(); i++) {
                                // Bundles are appended after the placeholder, so spinner position
                                // i + 1 holds bdOffers entry i. The Next button's position > 0
                                // check depends on this offset.
                                bdOfferAdapter.add(new BundleListInfo(bdOffers.get(i).getOfferID(), bdOffers.get(i).getDescription(), Double.toString(bdOffers.get(i).getAmount()), bdOffers.get(i).getTipsMessage()));
                            }
                            bdOfferAdapter.notifyDataSetChanged();
                        }
                    });

                    offers = response.getOffers();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < offers.size(); i++) {
                                // Each offer keeps its tips message as the fourth value; the
                                // credit rows pass null there.
                                offerAdapter.add(new BundleListInfo(offers.get(i).getOfferID(), offers.get(i).getDescription(), Double.toString(offers.get(i).getAmount()), offers.get(i).getTipsMessage()));
                            }
                            offerAdapter.notifyDataSetChanged();
                        }
                    });

                    // A null list counts as empty, so the fallback account below is still added
                    // and the Next button never reads the account spinner at position -1.
                    registeredPhones = response.getRegisteredPhones() != null ? response.getRegisteredPhones() : new ArrayList<RegisteredPhonesBean>();
                    if (registeredPhones != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                for (RegisteredPhonesBean phone : registeredPhones) {
                                    phoneAdapter.add(new BundleListInfo("", phone.getPhone(), "0.0", null));
                                }

                                // Fall back to the user's own account when no phones are registered
                                if (phoneAdapter.getCount() == 0) {
                                    // The fallback row uses the stored account name as its label,
                                    // which the Next button sends as account_no.
                                    phoneAdapter.add(new BundleListInfo("", AppPreferences.getInstance().getAccountName(PaymentProcessActivity.this), "0.0", null));
                                }
                                phoneAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else if (response.getStatusCode() == 101) {
                    // Status 101 shows a warning whose button also closes this screen. Any other
                    // non-success status shows the warning but leaves the screen open with empty
                    // lists.
                    showAlertWithListener("Warning!", response.getStatusMsg(), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                } else {
                    showAlert("Warning!", response.getStatusMsg(), true);
                }

            }
        }
    }
}
