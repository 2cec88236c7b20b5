/*
 * Handles a payment launched by another app. onFlintCreate reads the caller's extras into a
 * PartnerDetails record, stores partner settings in preferences, saves the record through
 * DBAdapter and opens SplashActivity. When the partner id is present and the network is up, it
 * also starts the partner config call, whose listener writes a status and broadcasts
 * "partnerConfig". When the activity is later re-delivered an intent carrying "Result",
 * onNewIntent passes the outcome back to the caller, resets the partner preferences and finishes.
 */
package com.solnefen.partenerLaunch;

import android.content.Intent;
import android.os.Bundle;

import com.solnefen.db.DBAdapter;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.SplashActivity;
import com.solnefen.util.Util;
import com.solnefen.views.R;
import com.solnefen.vo.Merchant;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class PartnerLaunch extends FlintBaseActivity {
    /**
     * Preference manager shared by the config listener, onNewIntent and onFlintCreate; it is built
     * with this activity as its context when the instance is constructed.
     */
    FlintPreferenceManager fm = new FlintPreferenceManager(this);
    /**
     * Partner config status values: 1 is set on success, 2 on failure, 0 on reset in onNewIntent.
     * Because setType is called, only receivers whose filter declares a matching data type get the
     * "partnerConfig" broadcast.
     */
    private FlintApiService.FlintAsyncTaskListener flintApiServiceListner = new FlintApiService.FlintAsyncTaskListener() {
        @Override
        public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source, boolean isSuccess, Object result) {
            if (isSuccess) {
                fm.setPartnerConfigResponseStatus(1);
            } else {
                fm.setPartnerConfigResponseStatus(2);
            }
            Intent intent = new Intent("partnerConfig");
            intent.setType("text/plain");
            sendBroadcast(intent);

        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Only an intent carrying a "Result" extra is treated as a finished payment; any other
            // intent just clears the flag at the end.
            if (bundle.getString("Result") != null) {

                String status = bundle.getString("Result");
                Intent returnIntent = new Intent();

                // Copies "Amount" and "Transaction ID" into the lowercase keys "amount" and
                // "trxid" in the same bundle, so the caller receives both spellings.
                if (bundle.getString("Amount") != null) {
                    bundle.putString("amount", bundle.getString("Amount"));
                }
                if (bundle.getString("Transaction ID") != null) {
                    bundle.putString("trxid", bundle.getString("Transaction ID"));
                }

                // The additional params saved in onFlintCreate are handed back to the caller
                // unchanged, and only when non-blank.
                String additionalParams = fm.getPartnerDataAdditionalparams();
                if (StringUtils.isNotBlank(additionalParams)) {
                    bundle.putString("additionalParams", additionalParams);
                }

                FlintLog.d("flintStaging", "status :: " + status);

                // Maps the status to a result code: "success" gives 0 with RESULT_OK, "failure"
                // gives 1 and "cancelled" gives 2, both with RESULT_CANCELED. Any other value sets
                // no result here, but the reset and finish below still run.
                if (status.equals("success")) {
                    bundle.putInt("result", 0);
                    returnIntent.putExtras(bundle);
                    setResult(RESULT_OK, returnIntent);

                } else if (status.equals("failure")) {
                    bundle.putInt("result", 1);
                    returnIntent.putExtras(bundle);
                    setResult(RESULT_CANCELED, returnIntent);

                } else if (status.equals("cancelled")) {
                    bundle.putInt("result", 2);
                    returnIntent.putExtras(bundle);
                    setResult(RESULT_CANCELED, returnIntent);
                }

                // Returns every partner preference to the values shown, clearing the name, task
                // id, config status and additional params stored during the launch.
                fm.setPartnerName("Nil");
                fm.setPartnerManualStatus(true);
                fm.setPartnerScanStatus(true);
                fm.setPartnerCashStatus(true);
                fm.setPartnerCheckStatus(true);
                fm.setPartnerInvoiceStatus(true);
                fm.setPartnerSkipIfSuccessfulStatus(false);
                fm.setPartnerEmailReceiptButtonStatus(true);
                fm.setPartnerSendCouponButton(false);
                fm.setPartnerAutoDoneDuration(0);
                fm.setPartnerAutoDoneStatus(false);
                fm.setPartnerTaskId(0);
                fm.setPartnerConfigResponseStatus(0);
                fm.setPartnerDataAdditionalparams(null);

                finish();
            }
        }
        // Cleared on every new intent, whether or not it carried a result.
        isGoingBackToPartnerApp = false;
        return;
    }

    @Override
    protected void onFlintCreate(Bundle savedInstanceState) {

        // The launch path runs only when isGoingBackToPartnerApp is false.
        if (!isGoingBackToPartnerApp) {
            Util.getSignoutFromSdCard();
            Class<?> navigateActivity = SplashActivity.class;
            Intent intent = new Intent(this, navigateActivity);
            Bundle bundle = this.getIntent().getExtras();
            String amount = "";
            fm.setPartnerName(getResources().getString(R.string.partner_name_doforms));
            // The task id stored here is reset to 0 once the result is returned in onNewIntent.
            fm.setPartnerTaskId(this.getTaskId());

            if (bundle != null) {

                PartnerDetails details = new PartnerDetails();

                // "pid" takes precedence over "resellerKey". Either one becomes the reseller id
                // and starts the config call when the network is available, or sets status 2 when
                // it is not.
                if (bundle.containsKey("pid")) {
                    String partnerId = bundle.getString("pid");
                    details.setResellerId(partnerId);
                    if (Util.isNetworkAvailable(PartnerLaunch.this)) {
                        callPartnerConfigApi(partnerId);
                    } else {
                        fm.setPartnerConfigResponseStatus(2);
                    }
                } else if (bundle.containsKey("resellerKey")) {
                    String partnerId = bundle.getString("resellerKey");
                    details.setResellerId(partnerId);
                    if (Util.isNetworkAvailable(PartnerLaunch.this)) {
                        callPartnerConfigApi(partnerId);
                    } else {
                        fm.setPartnerConfigResponseStatus(2);
                    }

                } else {
                    // With no partner id there is no config to fetch, so the status is set to 1 at
                    // once.
                    fm.setPartnerConfigResponseStatus(1);
                }

                double duration = 0;
                double hourlyRate = 0;

                // A missing, null or empty value leaves the number at 0. Any other text goes to
                // Double.parseDouble, which throws NumberFormatException if it is not numeric.
                if (bundle.containsKey("duration")) {
                    String durationString = bundle.getString("duration");
                    if (durationString != null && !durationString.equals("")) {
                        duration = Double.parseDouble(durationString);
                    }
                }


                if (bundle.containsKey("hourlyRate")) {
                    String hourlyRateString = bundle.getString("hourlyRate");
                    if (hourlyRateString != null && !hourlyRateString.equals("")) {
                        hourlyRate = Double.parseDouble(hourlyRateString);
                    }
                }


                // "Amount" wins over "subtotal". If neither gives a non-empty value, the amount
                // becomes duration times rate as a double string: duration "2" and hourlyRate "25"
                // give "50.0".
                if (bundle.containsKey("Amount")) {
                    amount = bundle.getString("Amount");
                } else if (bundle.containsKey("subtotal")) {
                    amount = bundle.getString("subtotal");
                }

                if (amount == null || amount.equals("")) {
                    amount = (duration * hourlyRate) + "";
                }

                details.setEnteredAmount(amount);

                // Each field below reads its first key if present, otherwise the alternate key. A
                // present key with a null value still overrides the alternate.
                if (bundle.containsKey("customerName")) {
                    details.setCustomerName(bundle.getString("customerName"));
                } else if (bundle.containsKey("name")) {
                    details.setCustomerName(bundle.getString("name"));
                }

                if (bundle.containsKey("mobileName")) {
                    details.setMobileNumber(bundle.getString("mobileName"));
                } else if (bundle.containsKey("phone")) {
                    details.setMobileNumber(bundle.getString("phone"));
                }
                if (bundle.containsKey("emailId")) {
                    details.setEmailId(bundle.getString("emailId"));
                } else if (bundle.containsKey("email")) {
                    details.setEmailId(bundle.getString("email"));
                }
                if (bundle.containsKey("taxEntered")) {
                    details.setTaxEntered(bundle.getString("taxEntered"));
                } else if (bundle.containsKey("tax")) {
                    details.setTaxEntered(bundle.getString("tax"));
                }

                // When productName is absent, a non-empty "desc" is used. Failing that, a label is
                // built from the subtotal or from duration and rate: subtotal "40.00" gives "$40
                // Subtotal", and duration 2 with rate 25 gives "2.0 hours @ $25.0".
                if (bundle.containsKey("productName")) {
                    details.setProductName(bundle.getString("productName"));
                } else {
                    String desc = "";
                    if (bundle.containsKey("desc")) {
                        desc = bundle.getString("desc");
                    }

                    if (desc != null && !desc.equals("")) {
                        details.setProductName(desc);

                    } else {
                        if (bundle.containsKey("subtotal")) {
                            String subTotal = bundle.getString("subtotal");
                            // replace removes every ".00" occurrence, not only a trailing one.
                            subTotal = subTotal.replace(".00", "");
                            desc = "$" + subTotal + " Subtotal";
                        } else {
                            desc = duration + " hours" + " @ " + "$" + hourlyRate;
                        }
                        details.setProductName(desc);
                    }

                }

                // Stored only when non-blank; onNewIntent reads it back and returns it to the
                // caller.
                if (bundle.containsKey("additionalParams") && StringUtils.isNotBlank(bundle.getString("additionalParams"))) {
                    fm.setPartnerDataAdditionalparams(bundle.getString("additionalParams"));
                }

                // A new payment asks for the limits again, as a sale started in the app does.
                fm.setLimitAPIcalledStatus(false);
                DBAdapter dbAdapter = DBAdapter.getInstance();
                dbAdapter.addPartnerDetails(this, details);
                // The details are saved before SplashActivity starts. FLAG_ACTIVITY_CLEAR_TOP
                // makes an existing SplashActivity in this task come to the front and finishes the
                // activities above it. Without extras nothing is saved or started.
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }

        }

    }

    private void callPartnerConfigApi(String partnerId){
        // The partner id is the only execute parameter; the result reaches the listener held in
        // flintApiServiceListner.
        FlintApiService flintApiService = new FlintApiService(this, 56, flintApiServiceListner);
        flintApiService.execute(partnerId);
    }

    /**
     * Creates the sign-in service whose listener handles the sign-in result.
     *
     * @return instance of the sign-in service
     */

    public FlintApiService getFlintApiAsyncInstance() {
        // This listener keeps its own preference manager, used for the user role when credentials
        // are saved.
        FlintApiService flintApiServe = new FlintApiService(this, 1, new FlintApiService.FlintAsyncTaskListener() {
            FlintPreferenceManager fm = new FlintPreferenceManager(PartnerLaunch.this);

            @Override
            public void onTaskBegin(int source) {
                // Begin and update only delegate to the base listener.
                super.onTaskBegin(source);
            }

            @Override
            public void onTaskUpdate(int source, Object values) {
                super.onTaskUpdate(source, values);
            }

            /**
             * Handles the sign-in response.
             */
            @Override
            public void onTaskComplete(FlintApiService flintApiService, final Object[] params, int source, boolean isSuccess, Object result) {
                super.onTaskComplete(flintApiService, params, source, isSuccess, result);
                if (isSuccess) {

                    FlintLog.d("success");
                    // On success, the global tax info service starts right away, before
                    // credentials are saved.
                    FlintApiService flintTaxApiService = getFlintGlobalTaxInfo();
                    flintTaxApiService.execute();
                    // Credentials are saved on a separate thread from the first two execute
                    // parameters, so the caller must pass at least two strings. An IOException is
                    // only printed.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                saveCredentials((String) params[0], (String) params[1], fm.getUserRole());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();

                    // A Merchant result initialises AndroidMixpanel with the merchant key. An
                    // empty email address marks the user as blank in preferences built on the
                    // application context.
                    if (result != null && result instanceof Merchant) {
                        Merchant obj = (Merchant) result;
                        if (obj != null) {
                            AndroidMixpanel mixpanel = AndroidMixpanel.getInstance();
                            mixpanel.initMixPanel(obj.getKey());
                        }
                        if (obj.getEmailAddress().equals("")) {
                            FlintPreferenceManager objFlint=new FlintPreferenceManager(getApplicationContext());
                            objFlint.setBlankUser(true);
                        }

                        obj.getExternalID();


                    }

                } else {
                    // On failure, a broadcast goes out whose action is the update_data string
                    // resource.
                    Intent intent = new Intent(getResources().getString(R.string.update_data));

                    PartnerLaunch.this.sendBroadcast(intent);
                }
            }

        });
        return flintApiServe;
    }
}
