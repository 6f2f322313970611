/*
 * Shows a choice of payment methods: three card types in one list and PayPal in a second. Picking
 * a card opens CardHolderDetailsActivity and picking PayPal opens PaymentOverviewActivity. Both
 * carry over every extra this screen received, plus the chosen method's label under "card-type".
 */
package com.welrarel.androiddialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrarel.simplecall.R;
import com.welrarel.utils.CardTypeAdapter;

public class PaymentMethodsActivity extends Activity {
	
	private ListView topList;
	private ListView bottomList;
	CardTypeAdapter cardAdapter;
	CardTypeAdapter bottomAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_method);
		
		topList = (ListView) findViewById(R.id.top_list);
		bottomList = (ListView) findViewById(R.id.bottom_list);
		
		// Each adapter item pairs a drawable id with a label, and the label (the pair's second
		// value) is what gets sent as the card type.
		cardAdapter = new CardTypeAdapter(this, R.layout.simplecall_bundle_list_item);
		bottomAdapter = new CardTypeAdapter(this, R.layout.simplecall_bundle_list_item);

		cardAdapter.add(new Pair<Integer, String>(R.drawable.visa, "VISA"));
		cardAdapter.add(new Pair<Integer, String>(R.drawable.mastercard, "Master"));
		cardAdapter.add(new Pair<Integer, String>(R.drawable.amirican_express, "American Express"));
		
		bottomAdapter.add(new Pair<Integer, String>(R.drawable.paypal, "Paypal"));

		topList.setAdapter(cardAdapter);
		bottomList.setAdapter(bottomAdapter);

		topList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Intent intent = new Intent(PaymentMethodsActivity.this,
						CardHolderDetailsActivity.class);
				// The basket's extras (total_value, offers...) go on as they came, like the PayPal path's.
				intent.putExtras(getIntent());
				// Putting these after the copy guarantees "CALL_CREDIT" is present, false when the
				// incoming intent lacked it.
				intent.putExtra("CREDIT_VALUE", getIntent().getStringExtra("CREDIT_VALUE"));
				intent.putExtra("CALL_CREDIT", getIntent().getBooleanExtra(
						"CALL_CREDIT", false));
				intent.putExtra("card-type", cardAdapter.getItem(pos).second );
				intent.putExtra("CREDIT_BODY",
						getIntent().getStringExtra("CREDIT_BODY"));
				startActivity(intent);
			}
		});
		
		bottomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// The bottom list holds only the PayPal entry, so position 0 is its only row.
				if(pos == 0)
				{
					Intent intent = new Intent(PaymentMethodsActivity.this,
							PaymentOverviewActivity.class);
					intent.putExtras(getIntent());
					intent.putExtra("CREDIT_VALUE", getIntent().getStringExtra("CREDIT_VALUE"));
					intent.putExtra("CALL_CREDIT", getIntent().getBooleanExtra(
							"CALL_CREDIT", false));
					intent.putExtra("CREDIT_BODY",
							getIntent().getStringExtra("CREDIT_BODY"));
					intent.putExtra("card-type", bottomAdapter.getItem(pos).second );
					startActivity(intent);
				}
			}
		});
			
}
}
