/*
 * Shows the stored call log in a list and returns a tapped entry's number to the caller as the
 * "log-data" result extra. onCreate builds the list with an empty-state message. It then loads all
 * calls from WelrarelDatabaseHelper on a low-priority thread and hands the items back to the UI
 * thread through a Handler. A long press enters selection mode, which shows checkboxes and the
 * delete button. In that mode the menu toggles every check, delete removes checked calls from the
 * database and the list, and Back leaves the mode before it ever closes the screen.
 */
package com.welrarel.androiddialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welrarel.simplecall.R;

import java.util.List;

public class CallLogActivity extends Activity implements android.view.View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    com.welrarel.data.CallLogAdapter callLogAdapter;
    private ListView callLogList;
    private com.welrarel.data.WelrarelDatabaseHelper callLogReader;
    private ImageButton deleteButton;
    /**
     * True while the checkboxes and delete button are shown; it decides what the menu key and Back
     * do.
     */
    private boolean selectionMode;
    /**
     * Text of the single menu item; onPrepareOptionsMenu recomputes it, and onOptionsItemSelected
     * reads it to choose between checking and unchecking all.
     */
    private String selectAllLabel = "Select all";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_log_layout);
        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
        // Get references to UI widgets
        callLogList = (ListView) findViewById(R.id.call_log_list);
        callLogList.setOnItemClickListener(this);
        callLogAdapter = new com.welrarel.data.CallLogAdapter(this, 0, callLogList);
        callLogList.setOnItemLongClickListener(this); // setting listener to
        // delete selected
        // items(s)
        deleteButton = (ImageButton) findViewById(R.id.delete);
        callLogReader = new com.welrarel.data.WelrarelDatabaseHelper(this);
        TextView messageView = new TextView(this);
        messageView.setText("No Call Log Found");
        messageView.setTextSize(18.0f);
        messageView.setGravity(Gravity.CENTER);
        // Laid over the content so the list can show it through setEmptyView while it holds no
        // items.
        addContentView(messageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        callLogList.setEmptyView(messageView);
        callLogList.setAdapter(callLogAdapter);
        deleteButton.setOnClickListener(this);
        // Created on the UI thread, so posted work runs on that thread's looper and the adapter is
        // filled there.
        final Handler handler = new Handler();
        // load the call log off the UI thread and hand the result back to it
        Thread thread = new Thread() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
                // The worker opens its own helper instance rather than using callLogReader.
                com.welrarel.data.WelrarelDatabaseHelper dbHelper = new com.welrarel.data.WelrarelDatabaseHelper(
                        CallLogActivity.this);
                final List<com.welrarel.data.CallLogItem> callLogItems = dbHelper.getAllCalls();
                Runnable mUpdateResults = new Runnable() {
                    public void run() {
                        callLogAdapter.addItems(callLogItems);
                    }
                };
                handler.post(mUpdateResults);

            }

        };
        thread.start();

    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
        Intent resIntent = new Intent();
        // The number goes back as the "log-data" extra and the screen closes at once.
        resIntent.putExtra("log-data", callLogAdapter.getItem(position).getNumber());
        setResult(RESULT_OK, resIntent);
        finish();
        overridePendingTransition(R.anim.anim_exit_in, R.anim.anim_exit_out);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parentView, View view, int position, long id) {
        // Returning true consumes the long press so no item click follows; the list keeps its
        // items and only redraws with checkboxes.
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
        // Rebuilt each time the menu opens: the label is Select all if any item is unchecked, else
        // Uncheck all. With an empty list the loop finds nothing, so the label is Uncheck all.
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

        // Outside selection mode the menu key is consumed so the
        // select-all menu does not open.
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
        if (callLogAdapter != null && selectionMode) {
            // Leaves selection mode without closing the screen.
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
                // After a removal, the next item shifts into index i, so i steps back to test it.
                // With A, B and C where A and B are checked, A goes at 0, B then sits at 0 and
                // goes, and C is unchecked at 0, so the loop ends at i 1.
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
}
