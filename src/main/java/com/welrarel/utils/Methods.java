/*
 * Static helpers shared by the dialer: coloured text, account removal, contact and photo lookup,
 * the ongoing status notification, bitmap Base64 conversion, duration formatting and access to the
 * app's two preference files. showNotification builds its account label with colorText, and
 * loadContactDetails chooses photo-loading calls using SdkLevels. getPreferences names the same
 * file that AccountAuthenticator clears on account removal.
 */
package com.welrarel.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.widget.RemoteViews;

import com.welrarel.androiddialer.AccountPreference;
import com.welrarel.androiddialer.SplashScreen;
import com.welrarel.auth.ResponseParser;
import com.welrarel.data.CallLogItem;
import com.welrarel.data.ContactPhoto;
import com.welrarel.simplecall.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

@SuppressLint("InlinedApi")
public class Methods {

	
	/**
	 * Colours the whole string; text must be non-null and color must parse with Color.parseColor,
	 * e.g. "#0054A5", or an IllegalArgumentException is thrown.
	 */
	public static SpannableString colorText(String text,String color){
		SpannableString s = new SpannableString(text);
        s.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, text.length(), 0);
        return s;
	}
	
	 public static void removeAllAccounts( final Context context )
	    {
	      final AccountManager accountManager = AccountManager.get( context );

	      final Account[] accounts = accountManager.getAccountsByType( "com.welrarel.simplecall.account" );
	      

	      for( int i = 0; i < accounts.length; i++ )
	      {
	        
	        // Null callback and handler mean the call returns at once without waiting for each
	        // removal to finish.
	        accountManager.removeAccount( accounts[ i ], null, null );
	      }
	    }
	 
	/**
	 * Starts with the old Contacts filter URI and a single "name" column, then uses reflection to
	 * switch to PhoneLookup and its two columns when that class can be loaded; any failure keeps
	 * the old values.
	 */
	public static CallLogItem lookupContact(Context context, String phoneNumber){
		
		 Uri lookupUri = Contacts.Phones.CONTENT_FILTER_URL;
		    String[] mPhoneNumberProjection = { "name" };
		    
		    try {
		        Class<?> c =
		                Class.forName("android.provider.ContactsContract$PhoneLookup");
		            // The field is static, so the argument passed to get is ignored.
		            lookupUri = (Uri) c.getField("CONTENT_FILTER_URI").get(lookupUri);
		            mPhoneNumberProjection = new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE };
		    } catch (Exception e) {
		    }
		    
		    Uri uri = Uri.withAppendedPath(lookupUri, Uri.encode(phoneNumber));
		    Cursor cur = context.getContentResolver().query(uri,
		                mPhoneNumberProjection, null, null, null);
		    // Defaults kept when no contact matches: name "Unknown" and type "-1".
		    String name = "Unknown";
		    String type ="-1";
		    
		    if (cur.moveToFirst()) {
		        name = cur.getString(0);
		        type = cur.getString(1);
		    }
		    
		    cur.close();
		    
		    CallLogItem item = new CallLogItem();
		    item.setName(name);
		    item.setNumber(phoneNumber);
		    item.setNumberType(type);
		    
		    return item;
		    
	}
	
	public static void showNotification(Context ctx, String status,String errMsg){
		// A fixed id means each call replaces the same status notification instead of adding a new
		// one.
		final int id = 215;
		
		if(ctx != null){
			
			RemoteViews mRemoteViews = 
					   new RemoteViews(ctx.getPackageName(), R.layout.notification_layout);

			Intent intent = new Intent();
			intent.setClass(ctx,SplashScreen.class);
			intent.setAction(Intent.ACTION_MAIN); 
	        intent.addCategory(Intent.CATEGORY_LAUNCHER); 
	       
	        // Tapping the notification relaunches the app through SplashScreen as a launcher
	        // entry.
	        PendingIntent pi = PendingIntent.getActivity(ctx, 0,intent, 0);
	        
	        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        final SpannableStringBuilder sb = new SpannableStringBuilder();
	        
	        // Builds the account label: operator code "3317" gets a two-coloured label, others the
	        // parser's display name; any exception leaves the builder empty or partly filled.
	        try{
	        	if(AccountPreference.getOperatorCode(ctx).equals("3317")){
	        		
	        		sb.append(TextUtils.concat(colorText("acme","#0054A5"),colorText("phone","#00ADEE")));
	        	}else{
	        		sb.append(ResponseParser.getInstance().getDisplayName());
	        	}
	        	
	        }catch(Exception ex){
	        }
	        
		
	        // The extra message is appended only for these call statuses, e.g. status "Missed
	        // call" adds errMsg in grey.
	        if(status != null && (status.equals("Connected") || status.equals("Incoming call") || status.equals("Missed call"))){
	        	sb.append(colorText(errMsg,"#474747"));  
	        }
		
	      
	        String sText = " "+status;
	        
	        mRemoteViews.setTextViewText(R.id.acc_text,sb);
	        mRemoteViews.setTextViewText(R.id.status_text,sText);
	        
	        // Registered or Connected is shown in green, or blue for operator "3317"; Unregistered
	        // is red; other statuses keep the layout's colour.
	        if(status != null && (status.equals("Registered") || status.equals("Connected"))){
	        	
	        	if(AccountPreference.getOperatorCode(ctx).equals("3317")){
	        		mRemoteViews.setTextColor(R.id.status_text,Color.parseColor("#004798"));
	        	}else{
	        		mRemoteViews.setTextColor(R.id.status_text,Color.parseColor("#619145"));
	        	}
	        }else if(status != null && status.equals("Unregistered")) {
	        	mRemoteViews.setTextColor(R.id.status_text, Color.RED);
	        }
	        
	        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(ctx)
					.setSmallIcon(R.drawable.welrarel_icon);
	        notiBuilder.setContentIntent(pi);
			  Notification noti = notiBuilder.build();
			  // FLAG_ONGOING_EVENT keeps the notification from being dismissed by the user.
			  noti.flags |= Notification.FLAG_ONGOING_EVENT;
			 
			  // The custom RemoteViews replaces the builder's standard content layout.
			  noti.contentView = mRemoteViews;
	        mNotificationManager.notify(id, noti);
	        
		}

		
	}

	
	public static void cancelNotifications(Context ctx){
		try{
			
			if(ctx != null){
				NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
				// cancelAll removes every notification this app posted, not just id 215; errors
				// are swallowed.
				mNotificationManager.cancelAll();
			}
			
		}catch(Exception ex){
			
		}
	}
	
	
	

	
	
	/**
	 * load contacts photo bitmap and contact details
	 */
	public static ContactPhoto loadContactDetails(String number,Context context,boolean isChatPhoto){
		
		// A null number returns null without touching the contacts provider.
		if(number != null){
			
			Bitmap bm = null;
			Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,Uri.encode(number));
			
			Uri contactUri = null;
			ContactPhoto chatContact = new ContactPhoto();
			ContentResolver cr = context.getContentResolver();
			Cursor c = cr.query(lookupUri , new String[]{
					android.provider.BaseColumns._ID,
					PhoneLookup.DISPLAY_NAME}, 
		                null, null, null);
			
			String callerName = null;
			
			// A matching contact's _ID is turned into a Contacts URI, which is needed to open its
			// photo stream.
			if (c.moveToFirst()) {
				long contact_id = c.getLong(c.getColumnIndex(android.provider.BaseColumns._ID));
				contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact_id);
				callerName = c.getString(c.getColumnIndex(PhoneLookup.DISPLAY_NAME));
			}else{
				
				
				// No match: a placeholder image is chosen, "caller" for chat views and
				// "default_contact" otherwise.
				if(isChatPhoto){
					callerName = null;
					bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.caller);
				}else{
					bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_contact);
				}
				
				contactUri = null;
			}
			
			if(contactUri != null){
				InputStream input = null;
				
				if(SdkLevels.hasIceCreamSandwich){
					// From API 14 the third argument asks for the high-resolution photo when
					// isChatPhoto is true.
					input = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri, isChatPhoto);
				}else{
					input = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
				}
				
				if (input != null) {
					// The favorite flag is set exactly when the contact has a photo stream.
					chatContact.setFavorite(true);
					bm = BitmapFactory.decodeStream(input);
					try {
						input.close();
					} catch (IOException e) {
					}
				}
				
			}else{
				
				if(isChatPhoto){
					bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.caller);
				}else{
					bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_contact);
				}
			}

			// decodeStream returns null for data it cannot decode, so the same placeholder choice
			// is applied again.
			if (bm == null){
				if(isChatPhoto){
					bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.caller);
				}else{
					bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_contact);
				}
			}
			
			if(callerName == null)
				callerName = "Unknown";
				
			chatContact.setPhoto(bm);
			chatContact.setDisplayName(callerName);
			chatContact.setPhoneNumber(number);
			// The cursor is closed only after all its values have been read.
			c.close();
			
			return chatContact;
		}else{
			return null ;
		}
			
	}
	
	
	
	public static String encodeBitmap(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 100; Base64.DEFAULT wraps output lines, and decodeBitmap decodes with
		// the same flag.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}

	public static Bitmap decodeBitmap(String imgBase64) {
		byte[] decodedByte = Base64.decode(imgBase64, Base64.DEFAULT);
		// Returns null when the decoded bytes are not an image.
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
	
	
	/**
	 * get the name of the app
	 */
	public static String getAppName(Context context){
		PackageManager packageManager = context.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        
        // Falls back to "(unknown)" when the package cannot be found.
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
	}
	
	
	/**
	 * format elapsed time
	 */
	public static CharSequence formatDuration(String millis){
		
		String strDuration = "";
		// Milliseconds are cut down to whole seconds, e.g. "3725000" gives 3725 s, so hrs 1, min
		// 2, sec 5 and "01:02:05"; "65000" gives "01:05" with no hour part. Non-numeric input
		// throws NumberFormatException.
		long durationInt = (long)((Long.parseLong(millis))/1000.0);
		
		// The "00" pattern pads to at least two digits, e.g. 5 becomes "05".
		DecimalFormat formatter = new DecimalFormat("00");
		
		int hrs   = (int) (durationInt / 3600);
		int min   = (int) ((durationInt - hrs * 60 * 60) / 60);
		int sec   = (int) (durationInt % 60);
		
		if (hrs > 0)
			strDuration += formatter.format(hrs) + ":";
		
		if (min > 0) 
			strDuration += formatter.format(min) + ":";
		else
			strDuration += "00:";
		
		
		strDuration = (sec == 0) ? strDuration += "00" : (strDuration += formatter.format(sec));
		
		return strDuration;
	}
	

	/**
	 * Main preference file; AccountAuthenticator clears this same file when an account is removed.
	 */
	public static SharedPreferences getPreferences(Context context){
		return context.getSharedPreferences("com.welrarel.dialer.pref", Context.MODE_PRIVATE);
	}
	
	
	public static SharedPreferences getFirstRunPreferences(Context context)
	  {
	    // A separate file from getPreferences, so clearing that file does not touch what is stored
	    // here.
	    return context.getSharedPreferences("com.welrarel.dialer.pref.frun", Context.MODE_PRIVATE);
	  }
	
	
	
}
