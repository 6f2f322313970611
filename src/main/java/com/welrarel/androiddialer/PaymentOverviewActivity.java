/*
 * Shows the basket before payment. Offers, an optional credit and a "bd_offer" item come from the
 * intent into a CreditOverviewAdapter. applyVat sums the gross total, works out VAT at the
 * intent's percentage, and rewrites each item's amount as its formatted net price. A promotional
 * code can be applied through ApplyCouponTask only when a credit is in the basket. The Next button
 * forwards the same intent, with the total and any applied code added, to
 * ClientInformationActivity.
 */
package com.welrarel.androiddialer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welrarel.application.WelrarelApplication;
import com.welrarel.data.BundleListInfo;
import com.welrarel.requesttask.ApplyCouponTask;
import com.welrarel.requesttask.ResponseObject;
import com.welrarel.requesttask.ServerResponseListener;
import com.welrarel.response.ApplyCouponResponse;
import com.welrarel.response.ResponseValidation;
import com.welrarel.simplecall.R;
import com.welrarel.widgets.SEditText;
import com.welrarel.widgets.STextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class PaymentOverviewActivity extends SimpleCallBaseActivity implements
		ServerResponseListener {
	private CreditOverviewAdapter basketAdapter;
	/**
	 * Sum of the items' gross amounts, VAT included; built only by applyVat.
	 */
	double totalValue;
	private double vatAmount;
	/**
	 * Read from an int extra, so only whole percentages occur; 0 when the extra is absent.
	 */
	private double vatPercent;
	/**
	 * Set only after the server accepts a code; together with hasCredit it decides whether the
	 * code is forwarded.
	 */
	boolean couponApplied;
	boolean hasCredit;
	// The credit's own price, read before applyVat reformats the item's amount.
	private double creditAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_overview);
		totalValue = 0;

		basketAdapter = new CreditOverviewAdapter(this, PaymentOverviewActivity.this, R.layout.basket_list_item);
		
		// Each item's amount holds its price as a numeric string until applyVat reformats it.
		ArrayList<BundleListInfo> value = getIntent().getParcelableArrayListExtra("offer_vaue");
		
		basketAdapter.addAllInfos(value);
		
		// The promotion views are shown only when a credit is present; otherwise their layout
		// default stays in effect.
		if(getIntent().getParcelableExtra("credit_value") != null) {
			hasCredit = true;
			creditAmount = Double.parseDouble(((BundleListInfo) getIntent().getParcelableExtra("credit_value")).getAmount());
			setPromotionVisible(hasCredit);

		}
		
		// The credit and the "bd_offer" item are appended after the offers, so the VAT loop covers
		// them too.
		basketAdapter.addItem((BundleListInfo) getIntent().getParcelableExtra("credit_value"));
		basketAdapter.addItem((BundleListInfo) getIntent().getParcelableExtra("bd_offer"));
		
		
		vatPercent = getIntent().getIntExtra("vat_in_percent", 0);
		// At 0 percent the VAT rows are hidden, but applyVat still runs and yields a VAT of 0 and
		// net prices equal to the gross ones.
		if(vatPercent == 0) {
			findViewById(R.id.vat_layout).setVisibility(View.GONE);
			findViewById(R.id.vat_header).setVisibility(View.GONE);
		}
		
		((STextView)findViewById(R.id.vat_text)).setText("VAT (" + String.format("%.0f", vatPercent) + "%)");
		
		// This must run before the total is shown because it accumulates totalValue. It must run
		// only once, since it replaces each amount with formatted text that no longer parses.
		vatAmount = applyVat();
		
		((STextView)findViewById(R.id.vat_value)).setText(formatCurrency(vatAmount));
		
		((STextView)findViewById(R.id.total_value)).setText(formatCurrency(totalValue));
		

		((ListView) findViewById(R.id.list)).setAdapter(basketAdapter);
		
		findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((WelrarelApplication) getApplication()).getTracker(
						WelrarelApplication.TrackerName.APP_TRACKER).send(
						new HitBuilders.EventBuilder().setCategory("Basket")
								.setAction("Next button pressed").build());
				// The incoming intent itself is reused, so all basket extras reach the next
				// screen, with "total_value" added as a double.
				Intent intent = getIntent();
				intent.putExtra("total_value", totalValue);
				if(hasCredit && couponApplied) {
					intent.putExtra("promotinal_code", ((SEditText) findViewById(R.id.promotional_code)).getText().toString());
				}
				intent.setClass(PaymentOverviewActivity.this, ClientInformationActivity.class);
				startActivity(intent);
				
			}
		});

		findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (((EditText)findViewById(R.id.promotional_code)).getText().toString().isEmpty())
				{
					Toast.makeText(PaymentOverviewActivity.this, "No promotional code is entered",
							Toast.LENGTH_LONG).show();
				}
				else
				{
					((WelrarelApplication) getApplication()).getTracker(
							WelrarelApplication.TrackerName.APP_TRACKER).send(
							new HitBuilders.EventBuilder().setCategory("Basket")
									.setAction("Apply Coupon button pressed").build());
					// The credit price is cast to int, so a credit of 9.99 is sent as 9.
					new ApplyCouponTask(PaymentOverviewActivity.this,
							PaymentOverviewActivity.this,
							((EditText)findViewById(R.id.promotional_code)).getText().toString(),
							AppPreferences.getInstance().getAccountName(PaymentOverviewActivity.this),
							(int) creditAmount,
							AppPreferences.getInstance()
							.getCurrency(PaymentOverviewActivity.this)).execute();
				}
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Tracker mTracker = ((WelrarelApplication) getApplication())
				.getTracker(WelrarelApplication.TrackerName.APP_TRACKER);
		mTracker.setScreenName("Basket Screen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		((WelrarelApplication) getApplication()).getTracker(
				WelrarelApplication.TrackerName.APP_TRACKER).send(
				new HitBuilders.EventBuilder().setCategory("Basket")
						.setAction("Back button pressed").build());
	}

	/**
	 * Uses US number layout with the stored currency code. Currency.getInstance throws
	 * IllegalArgumentException if that code is not a valid ISO 4217 code.
	 */
	private String formatCurrency(double value) {
		Currency currency = Currency.getInstance(AppPreferences.getInstance().getCurrency(this));
        
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(currency);
        
        return format.format(value); 
	}
	
	/**
	 * Hiding uses INVISIBLE, so the views keep their space in the layout.
	 */
	private void setPromotionVisible(boolean visible) {
		if (visible) {
			findViewById(R.id.promotional_text).setVisibility(View.VISIBLE);
			findViewById(R.id.promotion_view).setVisibility(View.VISIBLE);
			findViewById(R.id.promotional_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.promotional_text).setVisibility(View.INVISIBLE);
			findViewById(R.id.promotion_view).setVisibility(View.INVISIBLE);
			findViewById(R.id.promotional_layout).setVisibility(View.INVISIBLE);
		}

	}
	
	// Sums the totals, replaces each item's value with its formatted net price and returns the total VAT
	private double applyVat() {
		// VAT is taken as a share of each gross amount. Example at 20%: items 10 and 5 give item
		// VAT of 2 and 1, a total of 15, net prices shown as 8 and 4, and a returned VAT of 3.
		double vat = 0;
		
		for(int i = 0; i < basketAdapter.getCount(); i++) {
			double tempVat = (Double.parseDouble(((BundleListInfo)basketAdapter.getItem(i)).getAmount()) * vatPercent) / 100;
			totalValue = totalValue + (Double.parseDouble(((BundleListInfo)basketAdapter.getItem(i)).getAmount()));
			((BundleListInfo)basketAdapter.getItem(i)).setAmount(formatCurrency(Double.parseDouble(((BundleListInfo)basketAdapter.getItem(i)).getAmount()) - tempVat));
			vat = vat + tempVat;
			
		}
		
		basketAdapter.notifyDataSetChanged();
		return vat;
	}

	@Override
	public void serverResponse(ResponseObject object) {
		// A null reply or a failed status is ignored without any message.
		if (object != null && object.getStatus()) {
			if (object.getRequestID() == ApplyCouponTask.APPLY_COUPON_REQUEST) {
				ApplyCouponResponse response = (ApplyCouponResponse) object
						.getData();
				if (response.getStatusCode() == ResponseValidation.Success) {
					// After success the field and button are disabled, so the same basket can't
					// send a second code.
					findViewById(R.id.promotional_code).setEnabled(false);
					findViewById(R.id.btn_apply).setEnabled(false);
					((Button)findViewById(R.id.btn_apply)).setText("Applied");
					showAlert("Info", response.getStatusMsg(), false);
					couponApplied = true;
				} else {
					showAlert("Warning!", response.getStatusMsg(), false);
				}
			}
		}

	}

}
