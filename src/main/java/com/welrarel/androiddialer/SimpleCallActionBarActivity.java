/*
 * Base screen that replaces the action bar's content with a full-size custom layout and exposes
 * that layout's account_status text view to subclasses.
 */
package com.welrarel.androiddialer;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.welrarel.simplecall.R;

public class SimpleCallActionBarActivity extends ActionBarActivity {

	private ActionBar actionBar;
	public TextView accountStatusView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        actionBar = getSupportActionBar();

        if(actionBar!=null)
        {
        	View customView = getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);
        	ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(customView, lp);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            
            // Stays null when there is no support action bar, so subclasses must check it before
            // use.
            accountStatusView = (TextView)actionBar.getCustomView().findViewById(R.id.account_status);
        }
	}

}
