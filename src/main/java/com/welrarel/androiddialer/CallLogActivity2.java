/*
 * Offers the same call-log picker and selection-mode deletion as CallLogActivity, plus a spinner
 * of call types from R.array.call_type that filters the list. Calls are read on the UI thread.
 * onCreate fills the list with getCallsOfType(1), and each spinner choice clears the adapter and
 * refills it with the type picked by the label's prefix. A tap returns the entry's number as
 * "log-data" and finishes. A long press shows checkboxes and the delete button, which removes
 * checked calls from the database and the list.
 */
package com.welrarel.androiddialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrarel.simplecall.R;

import java.util.List;

public class CallLogActivity2 extends Activity implements android.view.View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener {

    private ListView callLogList;

    private com.welrarel.data.WelrarelDatabaseHelper callLogReader;
    private Spinner callTypeSpinner;
    private ImageButton deleteButton;
    /**
     * True while the checkboxes and delete button are shown; it decides what the menu key and Back
     * do.
     */
    private boolean selectionMode;
    /**
     * Text of the single menu item, recomputed when the menu opens and read when it is chosen.
     */
    private String selectAllLabel = "Select all";
    private com.welrarel.data.CallLogAdapter callLogAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_log_layout2);
        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
        // Get references to UI widgets
        callLogList = (ListView) findViewById(R.id.call_log_list);
        callLogList.setOnItemClickListener(this);
        callLogAdapter = new com.welrarel.data.CallLogAdapter(this, 0, callLogList);
        callLogList.setOnItemLongClickListener(this); // setting listener to
        // delete selected
        // items(s)
        deleteButton = (ImageButton) findViewById(R.id.delete);
        callTypeSpinner = (Spinner) findViewById(R.id.call_type);
        // Labels come from the call_type array, and onItemSelected matches them by their leading
        // word, so an entry must start with All, Voip or Regular to change the list.
        ArrayAdapter<CharSequence> callTypeAdapter = ArrayAdapter.createFromResource(
                this, R.array.call_type, android.R.layout.simple_spinner_item);

        callTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        callTypeSpinner.setAdapter(callTypeAdapter);
        // Android usually reports the spinner's initial selection once it is laid out, so
        // onItemSelected can run soon after onCreate and reload the list.
        callTypeSpinner.setOnItemSelectedListener(this);

        callLogReader = new com.welrarel.data.WelrarelDatabaseHelper(this);
        TextView messageView = new TextView(this);
        messageView.setText("No Call Log Found");
        messageView.setTextSize(18.0f);
        messageView.setGravity(Gravity.CENTER);
        addContentView(messageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        callLogList.setEmptyView(messageView);
        callLogList.setAdapter(callLogAdapter);
        deleteButton.setOnClickListener(this);
        // Loaded synchronously here; type 1 is also what onItemSelected uses for the All label.
        com.welrarel.data.WelrarelDatabaseHelper dbHelper = new com.welrarel.data.WelrarelDatabaseHelper(
                CallLogActivity2.this);
        final List<com.welrarel.data.CallLogItem> callLogItems = dbHelper
                .getCallsOfType(1);
        callLogAdapter.addItems(callLogItems);
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
        Intent resIntent = new Intent();
        resIntent.putExtra("log-data", callLogAdapter.getItem(position).getNumber());
        setResult(RESULT_OK, resIntent);
        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parentView, View view, int position, long id) {
        // Returning true consumes the long press so no item click follows; the list only redraws
        // with checkboxes.
        boolean result = false;
        if (callLogAdapter != null) {
            deleteButton.setVisibility(View.VISIBLE);
            callLogAdapter.setCheckboxesVisible(true);
            selectionMode = true;
            callLogAdapter.notifyDataSetChanged();
            result = true;
        }

        return result;
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(selectAllLabel);
        return super.onCreateOptionsMenu(menu);
    }


    public boolean onPrepareOptionsMenu(Menu menu) {
        // The label is Select all if any item is unchecked, else Uncheck all; an empty list leaves
        // the flag false, giving Uncheck all.
        boolean anyUnchecked = false;
        menu.clear();
        if (callLogAdapter != null) {
            int i = 0;
            while (i < callLogAdapter.getCount()) {
                if (!callLogAdapter.getItem(i).isChecked()) {
                    anyUnchecked = true;
                    break;
                }
                i++;
            }
            if (anyUnchecked)
                selectAllLabel = "Select all";
            else
                selectAllLabel = "Uncheck all";
        }
        menu.add(selectAllLabel);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Outside selection mode the menu key is consumed so the menu
        // stays closed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (selectionMode)
                return super.onKeyUp(keyCode, event);
            else
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (callLogAdapter != null) {
            if (selectAllLabel.equals("Select all")) {
                callLogAdapter.setAllChecked(true);
                selectAllLabel = "Uncheck all";
            } else {
                callLogAdapter.setAllChecked(false);
                selectAllLabel = "Select all";
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // In selection mode Back only hides the checkboxes and delete button; otherwise it closes
        // with the exit animation.
        if (callLogAdapter != null && selectionMode) {
            deleteButton.setVisibility(View.INVISIBLE);
            selectionMode = false;
            callLogAdapter.setCheckboxesVisible(false);
            callLogAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
        }
    }

    @Override
    public void onClick(View clicked) {
        if (clicked == deleteButton) {
            if (callLogAdapter != null) {
                // A removal shifts the next item into index i, so i steps back to test it; with A,
                // B and C and A and B checked, both go at index 0 and the loop ends at i 1.
                for (int i = 0; i < callLogAdapter.getCount(); i++) {
                    com.welrarel.data.CallLogItem item = callLogAdapter.getItem(i);
                    if (item.isChecked()) {
                        // Deletes by the item's getContactId value, then drops the item from the
                        // adapter; selection mode stays on.
                        callLogReader.deleteCall(item.getContactId());
                        callLogAdapter.remove(item);
                        i--;
                    }
                }
            }
        }


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Call type changed, update call log list
        if (callTypeSpinner.getSelectedItem() != null) {
            // The selected item is a CharSequence from the array; String.valueOf turns it into a
            // String for the prefix tests.
            String selectedCallType = String.valueOf(callTypeSpinner.getSelectedItem());
            // Prefix to type: All gives 1, Voip gives 2 and Regular gives 3, and any other label
            // leaves the list as it is. Each branch clears first so the previous filter's items do
            // not remain, and opens a fresh helper for the query.
            if (selectedCallType.startsWith("All")) {
                callLogAdapter.clear();
                com.welrarel.data.WelrarelDatabaseHelper dbHelper = new com.welrarel.data.WelrarelDatabaseHelper(
                        CallLogActivity2.this);
                List<com.welrarel.data.CallLogItem> callLogItems = dbHelper
                        .getCallsOfType(1);
                callLogAdapter.addItems(callLogItems);
                callLogAdapter.notifyDataSetChanged();
            } else if (selectedCallType.startsWith("Voip")) {
                callLogAdapter.clear();
                com.welrarel.data.WelrarelDatabaseHelper dbHelper = new com.welrarel.data.WelrarelDatabaseHelper(
                        CallLogActivity2.this);
                List<com.welrarel.data.CallLogItem> callLogItems = dbHelper
                        .getCallsOfType(2);
                callLogAdapter.addItems(callLogItems);
                callLogAdapter.notifyDataSetChanged();
            } else if (selectedCallType.startsWith("Regular")) {
                callLogAdapter.clear();
                com.welrarel.data.WelrarelDatabaseHelper dbHelper = new com.welrarel.data.WelrarelDatabaseHelper(
                        CallLogActivity2.this);
                List<com.welrarel.data.CallLogItem> callLogItems = dbHelper
                        .getCallsOfType(3);
                callLogAdapter.addItems(callLogItems);
                callLogAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
