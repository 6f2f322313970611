/*
 * Shows an about page whose text has the app version and app name substituted in, plus a list of
 * support phone numbers by country. Tapping a country stores its number in phoneNumber and opens a
 * custom chooser built by onShareClick. The chooser lists this app first, then every other
 * activity that resolves a tel: view intent, skipping those labelled "Contacts". Picking a chooser
 * entry reaches onItemClick, which either returns the number to the caller as the activity result
 * or starts the chosen app's view intent. phoneNumber is the state these steps share, so it must
 * be set before onShareClick runs.
 */
package com.welrarel.androiddialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrarel.simplecall.R;

import java.util.List;

@SuppressLint("InflateParams") public class AboutActivity extends Activity implements AdapterView.OnItemClickListener {

	private TextView aboutText;
	private ListView customerList;
	/**
	 * Number chosen from the country list. Both the chooser query and the final intent read it, so
	 * it stays empty until a row is tapped.
	 */
	String phoneNumber = "";	
	private AlertDialog appChooserDialog;
	/**
	 * Rebuilt on every onShareClick call. onItemClick reads this latest adapter to map a tapped
	 * position back to an AppInfo.
	 */
	private AppListAdapter appChooserAdapter;
    CountryAdapter customerAdapter;
    private String appVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Entry animation; onBackPressed plays the matching exit pair.
		overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
		
		setContentView(R.layout.activity_about);
		try {
			// The versionName of this package, used below to replace the placeholder version in
			// the about text.
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// set the about text
		String appName = getString(R.string.app_name);
		String aboutContent = getString(R.string.about_page);
		// The about_page string must contain the literal "1.0.0" and "WelrarelDialer" for these
		// replacements to take effect. Text without them is shown unchanged.
		aboutContent = aboutContent.replace("1.0.0", appVersion);
		aboutContent = aboutContent.replace("WelrarelDialer", appName);
			
		aboutText = (TextView)findViewById(R.id.about_text);
		aboutText.setText(aboutContent);
		
		SpannableString ss;
		if(AccountPreference.getOperatorCode(this).equals("3317")){
			ss = new SpannableString("+44207 946 0700");
		}else{
			ss = new SpannableString("+44 207 946 0908");
		}
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
        
		// add support telephone list
		customerList = (ListView)findViewById(android.R.id.list);
		// Rows are listed in insertion order, and a tapped position indexes straight back into
		// this adapter to fetch its phoneCode.
		customerAdapter = new CountryAdapter(this, this, R.layout.activity_about_customer_list);
        customerAdapter.add(new CountryItem(this, "UK", "+442079460700"));
        customerAdapter.add(new CountryItem(this, "USA", "+12025550185"));
        customerAdapter.add(new CountryItem(this, "Australia", "+61255507232"));        
        customerAdapter.add(new CountryItem(this, "Austria (Toll Free)", "+43800000048"));
        customerAdapter.add(new CountryItem(this, "Canada", "+16135550166"));        
        customerAdapter.add(new CountryItem(this, "Belgium (Toll Free)", "+3280000033"));        
        customerAdapter.add(new CountryItem(this, "Cyprus (Toll Free)", "+35780000016"));
        customerAdapter.add(new CountryItem(this, "Denmark (Toll Free)", "+4569000097"));
        customerAdapter.add(new CountryItem(this, "Greece (Athens)", "+302100000228"));
        customerAdapter.add(new CountryItem(this, "Ireland (Toll FREE)", "+3531800000053"));
        customerAdapter.add(new CountryItem(this, "Italy (Rome)", "+390600000514"));
        customerAdapter.add(new CountryItem(this, "Netherlands (National)", "+31850000391"));
        customerAdapter.add(new CountryItem(this, "Norway (National)", "+4780000300"));
        customerAdapter.add(new CountryItem(this, "Spain (Toll FREE)", "+34900000417"));
        customerAdapter.add(new CountryItem(this, "Sweden (National)", "+46100000536"));
        customerAdapter.add(new CountryItem(this, "Switzerland (Geneva)", "+41220000297"));
        customerList.setAdapter(customerAdapter);

		customerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The number is copied first because onShareClick builds its tel: URI from this
				// field.
				phoneNumber = customerAdapter.getItem(position).phoneCode;
				// display intents to call #phone_num#
				onShareClick(null);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super.onBackPressed so the exit animation replaces the default one for the
		// closing activity.
		overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
	}

	public void onShareClick(View view){		
		// prompt user with activities that can handle phone number
		AlertDialog.Builder chooserBuilder = new AlertDialog.Builder(this);
        // Inflated with a null root because the dialog supplies the parent view.
        View layOut = this.getLayoutInflater().inflate(R.layout.app_chooser_layout, null);
        chooserBuilder.setView(layOut);
        chooserBuilder.setTitle("Complete action using");
        ListView list = (ListView)layOut.findViewById(R.id.list);
        appChooserAdapter = new AppListAdapter(this, this, R.layout.app_chooser_item);        
        
        // insert apps that can handle phone number excluding Contacts
        PackageManager manager = getPackageManager();
        // queryIntentActivities lists the activities that accept ACTION_VIEW with this tel: URI.
        // An empty number still yields a plain "tel:" URI.
        Intent callintent = new Intent(Intent.ACTION_VIEW);
    	callintent.setData(Uri.parse("tel:"+phoneNumber));
        List<ResolveInfo> resolveInfo = manager.queryIntentActivities(callintent, 0);
        
        // add our self
        AppInfo appInfo = new AppInfo(this);
        appInfo.icon = this.getResources().getDrawable(R.drawable.ic_launcher);
        appInfo.summary = this.getPackageName();
        appInfo.title = this.getString(R.string.app_name);
        appChooserAdapter.add(appInfo);
        
        for(int i = 0; i < resolveInfo.size(); i++){
        	ResolveInfo info = resolveInfo.get(i);
        	// Entries labelled exactly "Contacts" are skipped. All others are added in the order
        	// the package manager returns them.
        	if(info.loadLabel(manager).equals("Contacts")){        		
        		continue;
        	}
        	appInfo = new AppInfo(this);
        	appInfo.icon = info.loadIcon(manager);
        	appInfo.summary = info.activityInfo.packageName;
        	appInfo.title = (String)info.loadLabel(manager);
        	appChooserAdapter.add(appInfo);
        }
        
        list.setAdapter(appChooserAdapter);
        // The activity itself handles taps on this list, through onItemClick below.
        list.setOnItemClickListener(this);
        chooserBuilder.setCancelable(true);
        appChooserDialog = chooserBuilder.create();
        appChooserDialog.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The chooser is closed before acting, whether the number is returned here or another app
		// is launched.
		if((appChooserDialog != null) && appChooserDialog.isShowing()){
			appChooserDialog.dismiss();
		}
		AppInfo appInfo = appChooserAdapter.getItem(position);

		// For this app's own entry, the bare number is handed back as the result data, without the
		// tel: scheme, and this page closes.
		if(appInfo.summary.equals(getPackageName())){
	        Intent returningIntent = new Intent();
	        returningIntent.setData(Uri.parse(phoneNumber));
	        setResult(RESULT_OK,returningIntent);
	        finish();
		}else{
			// For another app's entry, setPackage limits resolution to the chosen app, so the
			// system does not ask the user again.
			Intent callintent = new Intent();
			callintent.setAction(Intent.ACTION_VIEW);
			callintent.setPackage(appChooserAdapter.getItem(position).summary);			
			callintent.setData(Uri.parse("tel:"+phoneNumber));
			startActivity(callintent);			
		}
	}
}
