/*
 * Shows the splash layout and, after a delay, moves on to a screen chosen from saved preferences.
 * A posted runnable decides when to leave. navigate then either starts loading at once or, if the
 * activity is paused or stopped, sets a flag that onResume acts on. Loading runs an API task on
 * its own thread, and the task's completion callback routes to the dashboard or the login screen.
 * The background flag is set in onPause and onStop and cleared in onCreate and onResume.
 */
package com.solnefen.util;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.views.R;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends FlintBaseActivity   {


    private boolean isAppInBackground;
    private boolean isShowNextActivity;

    private FlintApiService flintApiServer;

    private FlintPreferenceManager fm;

    private  Handler handler=new Handler();
    private int count=0;

    /**
     * First runs two seconds after onCreate. For the doforms partner it reposts itself every two
     * seconds while the partner config status is 0 and the network is available, so the wait ends
     * by the third run, at about six seconds.
     */
    private Runnable runnable =new Runnable(){

        @Override
        public void run() {

            count=count+1;
            // A new manager is built on each run rather than using the field, which is only
            // assigned in continueMain.
            FlintPreferenceManager fm=new FlintPreferenceManager(SplashActivity.this);
            if(fm.getPartnerName().equals(getResources().getString(R.string.partner_name_doforms))){
                // count reaches 3 only on the third run, so navigation then happens whatever the
                // config status is.
                if(count==3) {
                    navigate();
                }else {
                    if (fm.getPartnerConfigResponseStatus() == 0 && Util.isNetworkAvailable(SplashActivity.this)) {
                        // check again later
                        handler.postDelayed(runnable,2000);
                    } else {
                        navigate();
                    }
                }
            }else{
                navigate();
            }

        }
    };

    private void navigate(){
        // The next screen is not started while the activity is in the background; the deferred
        // request is picked up in onResume.
        if (!isAppInBackground) {
            loadMain();
        } else {
            isShowNextActivity = true;
        }
    }


    @Override
    protected void onFlintCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlintLog.clearLog();

        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Activity was brought to front and not created,
            // Thus finishing this will get us to the last viewed activity
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);
        // The splash stays up at least two seconds before the first check.
        handler.postDelayed(runnable , 2000);


        isAppInBackground = false;

    }

    @Override
    public void onResume() {
        isAppInBackground = false;
        // Completes a navigation that came due while paused or stopped; the flag is cleared first
        // so it runs only once.
        if (isShowNextActivity) {
            isShowNextActivity = false;
            loadMain();
        }

        FacebookSdk.sdkInitialize(this);
        super.onResume();
        Fabric.with(this,  new Crashlytics());
    }

    @Override
    public void onStop() {
        isAppInBackground = true;
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        isAppInBackground = true;
    }

    public void loadMain() {
        getMerchantInfo();
    }

    private void getMerchantInfo(){
        flintApiServer = getFlintApiAsyncInstance();
        flintApiServer.executeOnExecutor(new ThreadPerTaskExecutor());
    }

    public FlintApiService getFlintApiAsyncInstance(){
        // The completion callback calls continueMain whether success is true or false, so
        // navigation goes ahead even when the request does not succeed. Exceptions thrown by
        // continueMain are only printed.
        FlintApiService flintApiServer = new FlintApiService(getApplicationContext(), 12, new FlintApiService.FlintAsyncTaskListener() {

            ProgressDialog progressDialog = null;

            @Override
            public void onTaskBegin(int source) {
                super.onTaskBegin(source);
            }

            @Override
            public void onTaskUpdate(int source, Object values) {
                super.onTaskUpdate(source, values);
            }

            @Override
            public void onTaskComplete(FlintApiService service, Object[] params, int requestCode, boolean success, Object responseObject) {
                super.onTaskComplete(service, params, requestCode, success, responseObject);
                try {
                    continueMain();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        return flintApiServer;
    }



    private void continueMain() {

        fm=new FlintPreferenceManager(this);

        // Only a signed-in user of the doforms partner goes to the dashboard. Everyone else,
        // including signed-in users of other partners, is sent to the login screen.
        if (fm.getSignInFlag() && fm.getPartnerName().equals(getResources().getString(R.string.partner_name_doforms))){
            Util.putDashboardInfo(null);
            fm.setSignInFlag(true);
            NavigationManager nm = new NavigationManager(SplashActivity.this);
            nm.forwardNavigation(null, NavigationManager.Navigation.DASHBOARD, true);

        }else {

            NavigationManager nm = new NavigationManager(SplashActivity.this);
            nm.forwardNavigation(null, NavigationManager.Navigation.LOGIN, true);

        }


    }
}
