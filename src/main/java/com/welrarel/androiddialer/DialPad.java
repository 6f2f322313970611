/*
 * Drives a phone keypad built from views the host activity has already inflated, turning each
 * button click into an edit of the number field. Digit, star and hash keys play a short DTMF tone,
 * insert their character at the cursor and pass the tone and key code to the SelectionListener.
 * Digit and delete edits also look up the new text in the database helper and report the result to
 * the NumberListener. The add button opens a contact picker, and fillFromContact loads the picked
 * number the same way. The tone generator, the lazily created lookup helper and the warning dialog
 * are shared by these paths.
 */
package com.welrarel.androiddialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrarel.data.WelrarelDatabaseHelper;
import com.welrarel.simplecall.R;
import com.welrarel.utils.NumberListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The tone map is keyed by Integer view ids, so the lint hint to use a SparseArray is suppressed.
 */
@SuppressLint("UseSparseArrays")
public class DialPad implements android.view.View.OnClickListener,
		android.view.View.OnLongClickListener, AdapterView.OnItemClickListener {
	private LinearLayout button0, button1, button2, button3, button4, button5,
			button6, button7, button8, button9, starButton, hashButton,deleteButton,addButton;
	EditText numberField;
	/**
	 * startActivityForResult is sent this code, so the host can tell a contact pick apart from
	 * other results.
	 */
	public final int pickRequestCode = 125;
	public TextView nameField;
	/**
	 * This listener receives onDialKey only for keys found in toneMap.
	 */
	private SelectionListener keyListener;
	private Activity activity;
	/**
	 * This listener stays null unless the three-argument constructor is used; lookups still run
	 * but nothing is reported.
	 */
	private NumberListener lookupListener;

	// released by the dialer's onDestroy
	ToneGenerator toneGenerator;

	/**
	 * Maps each dial key's view id to {DTMF tone, key code}. Index 0 is played and both values go
	 * to the SelectionListener. Delete and add have no entry, so they play no tone and fire no
	 * key event.
	 */
	private static final Map<Integer, int[]> toneMap = new HashMap<Integer, int[]>();
	static {
		toneMap.put(R.id.dialer_button_0, new int[] {
				ToneGenerator.TONE_DTMF_0, KeyEvent.KEYCODE_0 });
		toneMap.put(R.id.dialer_button_1, new int[] {
				ToneGenerator.TONE_DTMF_1, KeyEvent.KEYCODE_1 });
		toneMap.put(R.id.dialer_button_2, new int[] {
				ToneGenerator.TONE_DTMF_2, KeyEvent.KEYCODE_2 });
		toneMap.put(R.id.dialer_button_3, new int[] {
				ToneGenerator.TONE_DTMF_3, KeyEvent.KEYCODE_3 });
		toneMap.put(R.id.dialer_button_4, new int[] {
				ToneGenerator.TONE_DTMF_4, KeyEvent.KEYCODE_4 });
		toneMap.put(R.id.dialer_button_5, new int[] {
				ToneGenerator.TONE_DTMF_5, KeyEvent.KEYCODE_5 });
		toneMap.put(R.id.dialer_button_6, new int[] {
				ToneGenerator.TONE_DTMF_6, KeyEvent.KEYCODE_6 });
		toneMap.put(R.id.dialer_button_7, new int[] {
				ToneGenerator.TONE_DTMF_7, KeyEvent.KEYCODE_7 });
		toneMap.put(R.id.dialer_button_8, new int[] {
				ToneGenerator.TONE_DTMF_8, KeyEvent.KEYCODE_8 });
		toneMap.put(R.id.dialer_button_9, new int[] {
				ToneGenerator.TONE_DTMF_9, KeyEvent.KEYCODE_9 });
		toneMap.put(R.id.dialer_button_hash, new int[] {
				ToneGenerator.TONE_DTMF_P, KeyEvent.KEYCODE_POUND });
		toneMap.put(R.id.dialer_button_asterisk, new int[] {
				ToneGenerator.TONE_DTMF_S, KeyEvent.KEYCODE_STAR });
	}

	
	private ArrayAdapter<String> suggestionAdapter=null;
	private AlertDialog messageDialog = null;
	private android.app.AlertDialog.Builder dialogBuilder;

	/**
	 * Every view below is looked up in the activity, so the activity's layout must already be set,
	 * or the casts and listener calls fail.
	 */
	public DialPad(Activity activity, SelectionListener listener) {
		this.activity = activity;
		
		try{
		// ToneGenerator.MAX_VOLUME is 100, so tones play at 80. If construction throws, the field
		// stays null, and the try around each startTone call absorbs the resulting failure, so
		// keys still work without sound.
		toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC,ToneGenerator.MAX_VOLUME - 20);
		}catch(Exception e){
			
		}
		
		this.keyListener = listener;
		button0 = (LinearLayout) activity.findViewById(R.id.dialer_button_0);
		button1 = (LinearLayout) activity.findViewById(R.id.dialer_button_1);
		button2 = (LinearLayout) activity.findViewById(R.id.dialer_button_2);
		button3 = (LinearLayout) activity.findViewById(R.id.dialer_button_3);
		button4 = (LinearLayout) activity.findViewById(R.id.dialer_button_4);
		button5 = (LinearLayout) activity.findViewById(R.id.dialer_button_5);
		button6 = (LinearLayout) activity.findViewById(R.id.dialer_button_6);
		button7 = (LinearLayout) activity.findViewById(R.id.dialer_button_7);
		button8 = (LinearLayout) activity.findViewById(R.id.dialer_button_8);
		button9 = (LinearLayout) activity.findViewById(R.id.dialer_button_9);
		starButton = (LinearLayout) activity
				.findViewById(R.id.dialer_button_asterisk);
		hashButton = (LinearLayout) activity
				.findViewById(R.id.dialer_button_hash);
		deleteButton = (LinearLayout) activity.findViewById(R.id.dialer_button_delete);
		addButton= (LinearLayout) activity.findViewById(R.id.dialer_button_add);
		numberField = (EditText) activity.findViewById(R.id.dialer_number_field);

		nameField = (TextView) activity.findViewById(R.id.dialer_name_field);
		nameField.setSelected(true);

		button0.setOnClickListener(this);
		// Only 0 and delete get long-click handling: 0 inserts "+" and delete clears the field.
		button0.setOnLongClickListener(this);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);
		button6.setOnClickListener(this);
		button7.setOnClickListener(this);
		button8.setOnClickListener(this);
		button9.setOnClickListener(this);
		starButton.setOnClickListener(this);
		hashButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		deleteButton.setOnLongClickListener(this);
		addButton.setOnClickListener(this);
		
		// Lets the field handle the touch but keeps the soft keyboard hidden
		numberField.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The field handles the touch itself first, so tapping still moves the cursor, and
				// the keyboard is hidden afterwards.
				boolean value=numberField.onTouchEvent(event);
				InputMethodManager inputMethodManager = (InputMethodManager) activity
		                .getSystemService(Activity.INPUT_METHOD_SERVICE);
		        try{
		        inputMethodManager.hideSoftInputFromWindow(numberField.getApplicationWindowToken(),  0);
		        } catch(Exception e){}
				return value;
			}
		});

		numberField.setOnFocusChangeListener(null);

	}

	/**
	 * The lookup listener is set after the chained constructor runs, so no lookup can report
	 * before it exists.
	 */
	public DialPad(WelrarelDialerActivity activity, SelectionListener listener,
			NumberListener lookup) {
		this(activity, listener);
		this.lookupListener = lookup;
	}

	public String getNumber() {
		return numberField.getText().toString();
	}

	private WelrarelDatabaseHelper contactLookup;

	/**
	 * Each key edits the field at the cursor. After digit and delete edits, the full text is
	 * looked up, and the listener gets either the pair or (null, null). Star and hash edits skip
	 * the lookup.
	 */
	private void keyPressed(int keyCode, int buttonId) {

		if (keyCode == KeyEvent.KEYCODE_STAR) {
			if (toneMap.containsKey(buttonId)) {
				try{
				toneGenerator.startTone(toneMap.get(buttonId)[0], 100);
				} catch(Exception e){}
			}
			numberField.getText().insert(numberField.getSelectionStart(), "*");
		} else if (keyCode == KeyEvent.KEYCODE_POUND) {
			if (toneMap.containsKey(buttonId)) {
				try{
				toneGenerator.startTone(toneMap.get(buttonId)[0], 100);
				} catch(Exception e){}
			}
			numberField.getText().insert(numberField.getSelectionStart(), "#");
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			String current = numberField.getText().toString();
			int len = current.length();
			// Delete removes the character before the cursor, and does nothing when the cursor is
			// at the start. For example, "12345" with the cursor at 3 gives pos 2, before "12" and
			// after "45", so the field becomes "1245" with the cursor at 2.
			int pos = numberField.getSelectionStart() - 1;
			if (pos < 0)
				return;

			// With a one-character text the field is only cleared; the rebuild below needs at
			// least two characters.
			numberField.setText("");
			if (len > 1) {

				String afterPos = current.substring(pos + 1);
				String beforePos = current.substring(0, pos);
				// Once the field has been cleared, the selection start is 0, so the rebuilt text
				// goes in from the beginning.
				numberField.getText().insert(
						numberField.getSelectionStart(),
						beforePos + afterPos);
				numberField.setSelection(pos, pos);
			}
			// The helper is created on first use and then reused by later keys and contact fills.
			if (contactLookup == null) {
				contactLookup = new WelrarelDatabaseHelper(activity);
			}
			Pair<String, String> result = contactLookup
					.lookupRate(numberField.getText().toString());
			if (result != null && lookupListener != null)
				lookupListener.onLookupResult(result.first, result.second);
			else if (result == null && lookupListener != null)
				lookupListener.onLookupResult(null, null);
		} else {
			if (toneMap.containsKey(buttonId)) {
				try{
				toneGenerator.startTone(toneMap.get(buttonId)[0], 100);
				} catch(Exception e){}
			}

			// Digit key codes are consecutive from KEYCODE_0 (7), so KEYCODE_5 (12) gives 48 + 5 =
			// 53, the character '5'.
			char number = (char) (48 + keyCode
					- KeyEvent.KEYCODE_0);
			numberField.getText().insert(
					numberField.getSelectionStart(),
					Character.toString(number));
			if (contactLookup == null) {
				contactLookup = new WelrarelDatabaseHelper(activity);
			}
			Pair<String, String> result = contactLookup
					.lookupRate(numberField.getText().toString());
			if (result != null && lookupListener != null)
				lookupListener.onLookupResult(result.first, result.second);
			else if (result == null && lookupListener != null)
				lookupListener.onLookupResult(null, null);
		}

		if (this.keyListener != null) {
			// Delete has no toneMap entry, so it never reaches onDialKey.
			if (toneMap.containsKey(buttonId)) {
				int[] toneCodes = toneMap.get((buttonId));
				this.keyListener.onDialKey(toneCodes[0], toneCodes[1]);
			}
		}
	}

	/**
	 * Expects an Intent whose data URI ends in a Phone row id, as a pick from Phone.CONTENT_URI
	 * returns. That id selects one phone row, whose number replaces the field and is looked up.
	 */
	public void fillFromContact(Intent data) {
		
		try{
		String contactNumber="";

		String id = data.getData().getLastPathSegment();
		ContentResolver cr = activity.getContentResolver();
		Cursor phones = cr.query(Phone.CONTENT_URI, null, Phone._ID + "=?",
				new String[] { id }, null);
		int phoneIdx = phones.getColumnIndex(Phone.NUMBER);
     	if (phones!=null){
     		try{
     		if(phones.moveToFirst()){
			contactNumber = phones.getString(phoneIdx);
			// Dashes, plus signs and spaces are stripped, so "+1 234-567" becomes "1234567". Other
			// characters are kept.
			contactNumber = contactNumber.replace("-", "");
			contactNumber = contactNumber.replace("+", "");
			contactNumber = contactNumber.replace(" ", "");
			numberField.setText("");
			numberField.append(contactNumber);
			if (contactLookup == null) {
				contactLookup = new WelrarelDatabaseHelper(activity);
			}
			Pair<String, String> result = contactLookup.lookupRate(numberField
					.getText().toString());
			if (result != null && lookupListener != null) {
				lookupListener.onLookupResult(result.first, result.second);
			} else if (result == null && lookupListener != null) {
				lookupListener.onLookupResult(null, null);
			}
     		}
     		}catch(Exception ex)
     		{
     			dialogBuilder = new AlertDialog.Builder(activity);
    			dialogBuilder.setTitle("Warning");
    			dialogBuilder
    					.setMessage("No number found for selected contact");
    			messageDialog = dialogBuilder.create();
    			messageDialog.show();
     		}finally{
     			phones.close();
     		}
			
		}
		}catch(Exception ex){
			dialogBuilder = new AlertDialog.Builder(activity);
			dialogBuilder.setTitle("Warning");
			dialogBuilder.setMessage("No number found for selected contact");
			messageDialog = dialogBuilder.create();
			messageDialog.show();
		}
		
	}

	@Override
	public boolean onLongClick(View v) {

		if (v == deleteButton) {
			numberField.setText("");
			if (lookupListener != null) {
				lookupListener.onLookupResult(null, null);
			}
			// Returning true consumes the long press, so Android does not also deliver a click for
			// it.
			return true;
		} else if (v == button0) {
			// A long press on 0 inserts "+" at the cursor without a tone, a lookup or a key event.
			numberField.getText().insert(numberField.getSelectionStart(), "+");
			return true;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialer_button_1:
			keyPressed(KeyEvent.KEYCODE_1, v.getId());
			break;
		case R.id.dialer_button_2:
			keyPressed(KeyEvent.KEYCODE_2, v.getId());
			break;
		case R.id.dialer_button_3:
			keyPressed(KeyEvent.KEYCODE_3, v.getId());
			break;
		case R.id.dialer_button_4:
			keyPressed(KeyEvent.KEYCODE_4, v.getId());
			break;
		case R.id.dialer_button_5:
			keyPressed(KeyEvent.KEYCODE_5, v.getId());
			break;
		case R.id.dialer_button_6:
			keyPressed(KeyEvent.KEYCODE_6, v.getId());
			break;
		case R.id.dialer_button_7:
			keyPressed(KeyEvent.KEYCODE_7, v.getId());
			break;
		case R.id.dialer_button_8:
			keyPressed(KeyEvent.KEYCODE_8, v.getId());
			break;
		case R.id.dialer_button_9:
			keyPressed(KeyEvent.KEYCODE_9, v.getId());
			break;
		case R.id.dialer_button_asterisk:
			keyPressed(KeyEvent.KEYCODE_STAR, v.getId());
			break;
		case R.id.dialer_button_0:
			keyPressed(KeyEvent.KEYCODE_0, v.getId());
			break;
		case R.id.dialer_button_add:
			// The chooser wraps a pick from phone rows, so the id that comes back is one
			// fillFromContact can query.
			Intent pickIntent = new Intent(Intent.ACTION_PICK,
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			activity.startActivityForResult(Intent.createChooser(pickIntent,
					"Contact"), pickRequestCode);
			break;
		case R.id.dialer_button_hash:
			keyPressed(KeyEvent.KEYCODE_POUND, v.getId());
			break;
		case R.id.dialer_button_delete:
			keyPressed(KeyEvent.KEYCODE_DEL, v.getId());
			break;
		}
	}

	/**
	 * Clearing and appending sets the text without a tone, a lookup or a listener call.
	 */
	public void setNumber(String phoneNumber) {
		numberField.setText("");
		numberField.append(phoneNumber);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the first line of the chosen suggestion is used, trimmed, with "+", "-" and spaces
		// removed.
		if (suggestionAdapter != null) {
			{
				numberField.setText("");
				String number = suggestionAdapter.getItem(position)
						.split("\n")[0].trim().replace("+", "").replace("-", "")
						.replace(" ", "");
				numberField.append(number);
			}

		}
		// The message dialog is closed whether or not a suggestion was applied.
		if (messageDialog != null) {
			messageDialog.dismiss();
		}
	}
}
