/*
 * Shows the help FAQ list: sets up the screen, sends a screen-view analytics event, and, when the
 * network is up, has FlintApiService fetch the FAQ data in the background. Its listener shows a
 * progress dialog when the task begins. On success with a non-null result, it stores the result in
 * list and binds a HelpFaqListAdapter to the list view. Offline, an alert is shown whose OK button
 * leaves the screen. The progress dialog is shared between the listener and onDestroy, which
 * dismisses it if the activity ends mid-request.
 */
package com.solnefen.newhelp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.util.CustomAlertDialog;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;

public class Faq extends FlintBaseActivity {
    private Context context;
    /**
     * Holds the result of the last successful fetch, passed unchanged to HelpFaqListAdapter. It
     * starts null, so a new instance fetches when online.
     */
    private Object list = null;
    /**
     * Created in onTaskBegin and dismissed either in onTaskComplete or in onDestroy.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onFlintCreate(Bundle savedInstanceState) {
        getActionBar(true, true, " " +
                getResources().getString(R.string.title_activity_faq), 4, 4, 4, 0);
        setContentView(R.layout.new_help_faq);
        AndroidMixpanel.getInstance().getMixpanelPanel(getApplicationContext());
        AndroidMixpanel.getInstance().triggerEventScreenViewed(
                getResources().getString(R.string.title_activity_faq));
        final ListView listview = (ListView) findViewById(R.id.faq_listview);
        listview.setDivider(null);
        // No Print Screen or App switcher thumbnail for all release build
        if (!FlintApplication.isStagingBuild()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Check Network Availability
        if (!Util.isNetworkAvailable(this))
            showNetworkAlert(this);
        final FlintApiService flintApiServe = new FlintApiService(getApplicationContext(), 4,
                new FlintApiService.FlintAsyncTaskListener() {

                    @Override
                    public void onTaskBegin(int source) {
                        super.onTaskBegin(source);
                        progressDialog = ProgressDialog.show(Faq.this, "", "Retrieving...");
                    }

                    @Override
                    public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source, boolean isSuccess, Object result) {
                        super.onTaskComplete(flintApiService, params, source, isSuccess, result);
                        // The dialog is dismissed on success and failure alike, before the result
                        // is checked, so a failed fetch does not leave it showing.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Fill Faq List
                        if (result != null && isSuccess) {
                            Faq.this.list = result;
                            // The adapter takes the raw result object, and HelpFaqListAdapter is
                            // what interprets its type.
                            HelpFaqListAdapter listAdapter = new HelpFaqListAdapter(Faq.this, result);
                            //Set the Adapter to the List View
                            listview.setAdapter(listAdapter);
                        }
                    }
                });
        if (list != null) {
            // Fill Faq List
            HelpFaqListAdapter listAdapter = new HelpFaqListAdapter(Faq.this, list);
            //Set the Adapter to the List View
            listview.setAdapter(listAdapter);
        }
        // Fetching only starts when online. Offline, the alert shown above is the only feedback
        // and the list stays empty.
        if (Util.isNetworkAvailable(getApplicationContext()))// if network
        // available
        {
            if (list == null) {
                flintApiServe.execute();
            } else {
                HelpFaqListAdapter listAdapter = new HelpFaqListAdapter(Faq.this, list);
                //Set the Adapter to the List View
                listview.setAdapter(listAdapter);
            }
        } else {
            if (list == null) {

            }
        }



    }

    @Override
    public void showNetworkAlert(Activity activity) {
        final CustomAlertDialog dialog = new CustomAlertDialog(activity, 0, android.R.style.Theme_Dialog);
        dialog.setTitleVisibility(View.VISIBLE);
        dialog.setTitleColor(getResources().getColor(R.color.custom_alert));
        dialog.setCommonTextColor();
        dialog.setTitle(getResources().getString(R.string.check_network_connectivity_msg_faq));
        dialog.setMessage(getResources().getString(R.string.check_airplane_mode_msg));
        dialog.setLeftButtonVisibility(View.GONE);
        dialog.setPositiveButton(getResources().getString(R.string.ok_text),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // OK closes the dialog and then leaves the screen through onBackPressed,
                        // so the transition animation still runs.
                        Faq.this.onBackPressed();
                    }
                });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from leaking when the activity is destroyed
        // while a request is in progress.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
    }
}
