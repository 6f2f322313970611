/*
 * Lets the user build and reorder nothing but append dial rules: the list is read from preferences
 * in onCreate and again in each onResume, shown through a fresh adapter, and written back in
 * onPause. The add button opens a chooser of rule types. startRule then either appends at once or
 * first asks for a value. appendRule adds to both the rules list and the adapter in the same
 * order, so row positions match list indices. appendRule needs the adapter that onResume creates.
 */
package com.welrarel.androiddialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.welrarel.data.Range;
import com.welrarel.simplecall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits an ordered list of dial rules, kept in shared preferences as one string of tokens, each
 * ended by "|". Range.start holds the rule type: 54 pause, 53 wait, 52 number, 51 pin. Range.end
 * holds the pause seconds, and 0 otherwise; a number rule is a NumberRule that keeps its digits.
 */
public class DuopathRulesActivity extends Activity implements View.OnClickListener{
  private List<Range> rules;
  private ArrayAdapter<String> rulesAdapter;
  private ListView rulesList;
  private AlertDialog inputDialog;
  
  ImageView addButton;
  AlertDialog ruleDialog;
  
  /**
   * All rules are stored under this one key, as a single string.
   */
  private final String prefKey="voilloduorules";

  /** A number rule keeps its digits as typed, so leading zeros and numbers past the int range stay. */
  static class NumberRule extends Range {
    final String digits;
    NumberRule(String digits) { this.digits = digits; }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.duopath_rules_list);
    
   
    
    addButton=(ImageView)this.findViewById(R.id.add);
    addButton.setOnClickListener(this);
    rules = new ArrayList<Range>();
    loadRules();
    
    rulesList = (ListView) findViewById(android.R.id.list);
    
    
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    loadRules();
    rulesAdapter = createRulesAdapter();
    rulesList.setAdapter(rulesAdapter);
  }
  
  @Override
  protected void onPause() {
	super.onPause();
	saveRules();
}
  
  /**
   * Parsing rejects "", non-digits and values past the int range such as "2147483648", but accepts
   * signs, so "-4" returns true.
   */
  public boolean isInteger( String input )  
  {  
     try  
     {  
        Integer.parseInt( input );  
        return true;  
     }  
     catch( NumberFormatException ex )  
     {  
        return false;  
     }  
  }
  
  /**
   * The first character of each token chooses the rule. A comma token counts two seconds per
   * character, so ",,," is a 6-second pause. A token such as "p9" is a pin with the rest ignored.
   */
  private void loadRules() {
	String value = this.getSharedPreferences(
		    "com.welrarel.dialer.pref", Context.MODE_PRIVATE).getString(
		    prefKey, "");
    // Clearing first keeps repeated loads from onCreate and onResume from doubling the list.
    rules.clear();
    String[] subString=value.split("\\|");
    
    for (int i = 0; i  < subString.length; i++) {
    	// The trailing "|" leaves no empty token after split, but "||" would, and it is skipped
    	// here.
    	if(subString[i].isEmpty()) continue;
      Range rule = new Range();
      if (subString[i].charAt(0) == ',') {
        rule.setStart((short) 54);
        rule.setEnd(subString[i].length() * 2);
      } else if (subString[i].charAt(0) == 'p') {
        rule = new Range();
        rule.setStart((short) 51);
        rule.setEnd(0);
      } else if (subString[i].charAt(0) == ';') {
          rule = new Range();
          rule.setStart((short) 53);
          rule.setEnd(0);
      } else if (subString[i].matches("[0-9]+")) {
        rule = new NumberRule(subString[i]);
        rule.setStart((short) 52);
      }
      if (rule != null)
        rules.add(rule);
    }
  }
  
  /**
   * Rules are written back in list order. For example, a 4-second pause, number "123" and a pin
   * give ",,|123|p|". commit writes synchronously before onPause returns.
   */
  private void saveRules() {
	String value="";
	SharedPreferences preferences = this.getSharedPreferences(
		    "com.welrarel.dialer.pref", Context.MODE_PRIVATE);
    for (int i = 0; i < rules.size(); i++) {
    	Range range=rules.get(i);
    	if(range.getStart() == 54){
    		// one comma per two seconds of pause
    		for(int j=0;j<range.getEnd();j+=2)
    		{
    			value+=",";
    		}
    	}else if (range.getStart() == 53){
    		value+=";";
    	}else if (range.getStart() == 52){
    		value+=((NumberRule) range).digits;
    	}else if (range.getStart() == 51){
    		value+="p";
    	}
    	value+="|";
    }
  
    preferences.edit().putString(prefKey, value).commit();
  }
  
  private void appendRule(Range rule) {
    rules.add(rule);
    String label =null;
    // These labels use the same text as createRulesAdapter, so an appended row looks like one that
    // was reloaded.
    if (rule.getStart() == 54){
        label = Integer.toString(rule.getEnd()) +" Sec Pause";
    }
    else if (rule.getStart() == 52) {
        label = ((NumberRule) rule).digits;
    }
    else if (rule.getStart() == 53){
    	label="Wait";
    }
    else if (rule.getStart() == 51){
      label="Pin";
    }
    rulesAdapter.add(label);
    rulesAdapter.notifyDataSetChanged();
  }
  
  /**
   * Each rule maps to one label in list order, such as "6 Sec Pause", its digits, "Wait" or "Pin".
   */
  private ArrayAdapter<String> createRulesAdapter() {
    List<String> values = new ArrayList<String>();
    for (int i = 0; i < rules.size(); i++) {
    	Range range=rules.get(i);
    	if(range.getStart() == 54){
    		values.add(Integer.toString(range.getEnd())+" Sec Pause");
    	}else if (range.getStart() == 52){
    		values.add(((NumberRule) range).digits);
    	}else if (range.getStart() == 53){
    		values.add("Wait");
    	}else if (range.getStart() == 51){
    		values.add("Pin");
    	}
    };
    return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,values);
  }
  
  private void showAddRuleDialog() {
		// Any chooser that is still open is closed, so repeated taps on add leave only one
		// showing.
		if (ruleDialog != null && ruleDialog.isShowing()) {
			ruleDialog.dismiss();
		}

		String[] _choiceList = { "Add Pause", "Add Wait", "Add Number", "Pin" };
		android.app.AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_list_layout, null);
        
        dialog.setView(convertView);
		dialog.setTitle("Add Rules");
		ListView lv = (ListView) convertView.findViewById(R.id.listView1);
		
		lv.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, _choiceList));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chooser closes before startRule, so an input dialog never opens on top of
				// it.
				ruleDialog.dismiss();
				switch (position) {
				case 0:
					startRule((short) 54, "PAUSE");
					break;

				case 1:
					startRule((short) 53, "WAIT");
					break;
				case 2:
					startRule((short) 52, "NUMBER");
					break;
				case 3:
					startRule((short) 51, "");
					break;
				default:
					break;
				}
			}
		});
		ruleDialog = dialog.create();
		ruleDialog.show();
	}
  
  /**
   * Wait and pin rules need no value and are appended at once with end 0. Pause and number rules
   * open a text prompt, and the rule is appended only when Okay is pressed with valid input.
   */
  final void startRule(final short ruleType,final String title) {
	  if(inputDialog != null && inputDialog.isShowing()){
		  inputDialog.dismiss();
	  }
	  if(ruleType == 54 || ruleType == 52){
		android.app.AlertDialog.Builder inputDlg=new AlertDialog.Builder(this);
		
		LayoutInflater inflater=getLayoutInflater();
		View convertView = inflater.inflate(R.layout.edit_input_layout, null);
        
		inputDlg.setView(convertView);
		final EditText text=(EditText) convertView.findViewById(R.id.input_box);
		inputDlg.setTitle(title);
	
		if(ruleType == 54) text.setHint("Pause interval in seconds.");
		else if(ruleType == 52) text.setHint("Dtmf number");
		
		
		inputDlg.setNeutralButton("Okay", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				String  value =text.getText().toString();
		            // Only a number rule keeps its typed text. A pause keeps its seconds in end.
		            Range rule = ruleType == 52 ? new NumberRule(value) : new Range();
		            rule.setStart(ruleType);
		            // A pause takes whole seconds in the int range; a number rule any digits.
		            if(ruleType == 52 ? !value.isEmpty() : isInteger(value)){
		            	int number=ruleType == 52 ? 0 : Integer.parseInt(value);
		            	// Pauses of 2 seconds or more are rounded down to an even count, since
		            	// saving keeps two seconds per comma; 7 becomes 6, 1 becomes one comma's 2,
		            	// and 0 adds no pause.
		            	if(ruleType == 54 && number >=2 ){
		            		if(number %2 != 0)
		            		{
		            			number-=1;
		            		}
		            	}else if(ruleType == 54 && number == 1){
		            		number = 2;
		            	}else if(ruleType == 54){
		            		// Negative pauses also stop here, so nothing is appended.
		            		return;
		            	}
		            	rule.setEnd(number);
		            	appendRule(rule);
		            }
		        
			}
		});
		
		inputDialog=inputDlg.create();
		inputDialog.show();
	}else {
		 Range rule = new Range();
         rule.setStart(ruleType);
         rule.setEnd(0);
         appendRule(rule);
	  }
  }

@Override
public void onClick(View v) {
	if(v == addButton){
		this.showAddRuleDialog();
	}
}
}
