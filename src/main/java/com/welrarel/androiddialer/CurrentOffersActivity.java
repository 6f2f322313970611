/*
 * Requests the current offers through CreditOptionTask, using currency, country, user flag, agent
 * id and account name from AppPreferences. Each returned offer is added as a row of a
 * single-choice list, and the empty view shows while there are none. A failed status code shows an
 * error whose button closes the screen.
 */
package com.welrarel.androiddialer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import com.welrarel.data.BundleListInfo;
import com.welrarel.requesttask.CreditOptionTask;
import com.welrarel.requesttask.ResponseObject;
import com.welrarel.requesttask.ServerResponseListener;
import com.welrarel.response.CreditOptionResponse;
import com.welrarel.response.CurrentOffersBean;
import com.welrarel.response.ResponseValidation;
import com.welrarel.simplecall.R;

import java.util.List;

public class CurrentOffersActivity extends SimpleCallBaseActivity implements ServerResponseListener {

    private OfferListAdapter offersAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_offers);
        offersAdapter = new OfferListAdapter(this, this, R.layout.simple_list_item_single_choice,true);
        findListView().setAdapter(offersAdapter);
        findListView().setEmptyView(findViewById(R.id.empty_view));

        new CreditOptionTask(this,this, AppPreferences.getInstance().getCurrency(this),
                AppPreferences.getInstance().getCountry(this), AppPreferences.getInstance().getUserFlag(this),

                AppPreferences.getInstance().getAgentId(this), AppPreferences.getInstance().getAccountName(this),
                true).execute();

    }

    /**
     * Looks the list up on each call instead of keeping a field.
     */
    private ListView findListView() {

        return (ListView) findViewById(android.R.id.list);
    }

    @Override
    public void serverResponse(ResponseObject response) {
        // A false status is ignored without any message.
        if (response.getStatus()) {
            CreditOptionResponse data = (CreditOptionResponse) response.getData();

            if (data.getStatusCode() == ResponseValidation.Success) {
                List<CurrentOffersBean> offerList = data.getCurrentOffers();
                if (offerList != null) {
                    for (CurrentOffersBean item : offerList) {
                        // Each offer gets an empty id, and its amount becomes text through
                        // Double.toString, so 5.0 becomes "5.0".
                        offersAdapter.add(new BundleListInfo("", item.getDescription(),Double.toString(item.getAmount()),item.getTipsMessage()));
                    }
                }
            } else {
                showAlertWithListener("Error", data.getStatusMsg(), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Closing the screen on error leaves an empty offer list unshown.
                        finish();
                    }
                });
            }
        }
    }
}
