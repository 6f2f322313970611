/*
 * Shows the static account holder layout; it holds no state and handles no input.
 */
package com.welrarel.androiddialer;

import android.app.Activity;
import android.os.Bundle;

import com.welrarel.simplecall.R;

public class AccountHolderInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_holder);
	}
}
