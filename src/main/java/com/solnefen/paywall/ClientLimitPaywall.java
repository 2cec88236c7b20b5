/*
 * Shown at the client limit, this screen offers two paths. The free-plan button just closes the
 * screen. Upgrading fetches the paywall items, stores them with Util.putPaywallItems and opens the
 * paywall screen. Back presses are ignored, so these two buttons are the way out.
 */
package com.solnefen.paywall;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.solnefen.modal.paywall.Response;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.ThreadPerTaskExecutor;
import com.solnefen.util.Util;
import com.solnefen.views.R;

public class ClientLimitPaywall extends FlintBaseActivity {

    /**
     * Holds the last task started by upgradePlan; each tap builds and starts a new one.
     */
    private FlintApiService flintApiServer;

    @Override
    protected void onFlintCreate(Bundle savedInstanceState) {
        setContentView(R.layout.paywall_client_overlimit);
    }

    public void upgradePlan(View view) {
        flintApiServer = getFlintApiAsyncInstance();
        flintApiServer.executeOnExecutor(new ThreadPerTaskExecutor());
    }

    public void continueFreePlan(View view) {
        finish();
        overridePendingTransition(R.anim.forwardchild, R.anim.forwardparent);
    }

    /**
     * The empty body consumes the back press, so the back key cannot dismiss this screen.
     */
    @Override
    public void onBackPressed() {

    }

    public void displayPaywallItems() {
        NavigationManager nm = new NavigationManager(this);
        nm.forwardNavigation(null, NavigationManager.Navigation.PAYWALL, true);
    }

    /**
     * Task type 62 runs with no arguments, and the listener shows a progress dialog while it runs.
     */
    public FlintApiService getFlintApiAsyncInstance() {
        FlintApiService flintApiServer = new FlintApiService( getApplicationContext(),
                62, new FlintApiService.FlintAsyncTaskListener() {
            ProgressDialog progressDialog = null;

            @Override
            public void onTaskBegin(int taskType) {
                super.onTaskBegin(taskType);

                progressDialog = ProgressDialog.show(ClientLimitPaywall.this, "", "Please wait ...");
            }

            @Override
            public void onTaskUpdate(int taskType, Object progress) {
                super.onTaskUpdate(taskType, progress);

            }

            @Override
            public void onTaskComplete(FlintApiService flintApiService, Object object[], int taskType,
                                       boolean isSuccess, Object result) {
                super.onTaskComplete(flintApiService, object, taskType, isSuccess, result);

                progressDialog.dismiss();
                // A null result only dismisses the dialog and leaves this screen open. An
                // exception from storing or navigating is printed and also leaves the screen open.
                Response paywallItems = (Response) result;
                if(paywallItems != null) {
                    try {
                        Util.putPaywallItems(paywallItems);
                        displayPaywallItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return flintApiServer;
    }
}
