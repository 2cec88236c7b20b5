/*
 * Non-cancelable dialog offering two choices when a trial ends: view the paid plans or continue on
 * the free plan. Viewing plans runs request 62, stores the returned paywall response through
 * Util.putPaywallItems, then forwards to the paywall screen and dismisses the dialog. Continuing
 * free runs request 63 with the basic plan id and hides the dialog until that request completes.
 * Each request shows a progress dialog on the dialog's own context while it runs and dismisses it
 * when done.
 */
package com.solnefen.paywall;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.solnefen.modal.paywall.Response;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.CustomTextViewFontNormal;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintLog;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.ThreadPerTaskExecutor;
import com.solnefen.util.Util;
import com.solnefen.views.R;

public class TrailPeriodComplete extends Dialog {


    /**
     * Used for the progress dialogs and, in displayPaywallItems, cast to Activity, so the dialog
     * must be built with an Activity.
     */
    private final Context context;
    private CustomTextViewFontNormal viewPlan;
    private CustomTextViewFontNormal continueFreePlan;
    private FlintApiService flintApiServer;

    /**
     * Optional: it is null when built with the one-argument constructor, so it is checked before
     * use.
     */
    private TrialPeriodCompleteDialogListener listener;

    public TrailPeriodComplete(Context context) {
        super(context);
        this.context = context;
        // Back and outside taps can't dismiss the dialog; only the outcome of a request closes it.
        this.setCancelable(false);
    }
    public TrailPeriodComplete(Context context, TrialPeriodCompleteDialogListener listener) {
        super(context);
        this.context = context;
        this.setCancelable(false);
        this.listener=listener;
    }



    @Override
    public void onCreate(Bundle b) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.paywall_dialog);

        viewPlan = (CustomTextViewFontNormal) findViewById(R.id.paywall_view_plan);
        viewPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradePlan();
            }
        });

        continueFreePlan = (CustomTextViewFontNormal) findViewById(R.id.paywall_continue_free_plan);
        continueFreePlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueWithFreePlan();
            }
        });
    }

    public void upgradePlan()  {

            flintApiServer = getFlintApiAsyncInstance();
            flintApiServer.executeOnExecutor(new ThreadPerTaskExecutor());

    }
    public FlintApiService getFlintApiAsyncInstance(){

        FlintApiService flintApiServer = new FlintApiService(context.getApplicationContext(), 62, new FlintApiService.FlintAsyncTaskListener() {
            ProgressDialog progressDialog = null;
            @Override
            public void onTaskBegin(int source) {
                super.onTaskBegin(source);
                progressDialog = ProgressDialog.show(context, "", "Please wait ...");

            }

            @Override
            public void onTaskUpdate(int source, Object values) {
                super.onTaskUpdate(source, values);
            }

            @Override
            public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source, boolean isSuccess, Object result) {
                super.onTaskComplete(flintApiService, params, source, isSuccess, result);
                progressDialog.dismiss();
                Response paywallItems = (Response) result;
                // A null result skips caching and navigation and leaves the dialog open, so the
                // user can choose again.
                if(paywallItems!=null) {
                    try{
                        // Cached before navigating; MonthlyFragment builds its slots from
                        // Util.getPaywallItems.
                        Util.putPaywallItems(paywallItems);
                        displayPaywallItems();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return flintApiServer;
    }
    public void displayPaywallItems(){
        // moving to the paywall
        NavigationManager nm = new NavigationManager((Activity) context);
        // Navigates without a bundle, so the paywall screen gets no arguments from here.
        nm.forwardNavigation(null, NavigationManager.Navigation.PAYWALL, false);
        this.dismiss();
    }

    public void continueWithFreePlan()  {
        getFlintApiBasicPlan().executeOnExecutor(new ThreadPerTaskExecutor(),"flint-stripe-basic");
        // hide keeps the dialog alive, so the completion handler can still dismiss it, or leave it
        // hidden if the paywall should still show.
        this.hide();
    }
    /**
     * Builds the free-plan request; the caller supplies the plan id as the execute argument.
     */
    public FlintApiService getFlintApiBasicPlan(){

        FlintApiService flintApiServer = new FlintApiService(context.getApplicationContext(), 63, new FlintApiService.FlintAsyncTaskListener() {
            ProgressDialog progressDialog = null;
            @Override
            public void onTaskBegin(int source) {
                super.onTaskBegin(source);
                progressDialog = ProgressDialog.show(context, "", "Please wait ...");

            }

            @Override
            public void onTaskUpdate(int source, Object values) {
                super.onTaskUpdate(source, values);
            }

            @Override
            public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source, boolean isSuccess, Object result) {
                super.onTaskComplete(flintApiService, params, source, isSuccess, result);
                progressDialog.dismiss();
                FlintLog.d("Paywall Activation ",result.toString());
                FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(context);
                // Closes only when preferences say the subscription paywall is no longer needed;
                // otherwise the dialog stays hidden and the listener is not told.
                if(!flintPreferenceManager.shouldShowSubscriptionPaywall()) {
                    if(listener!=null){
                        listener.closed();
                    }
                    dismiss();
                }
            }
        });

        return flintApiServer;

    }
}
