/*
 * Builds the help menu screen. It reads the order count for the action bar, decides from stored
 * app-update details whether to show an optional-update row, and prints the version and build. It
 * also wires the rows for FAQ, scan instructions, contact support and feedback. The FAQ and scan
 * rows move forward through NavigationManager, while back navigates to the dashboard.
 * updateClickHandler reads updateResponse, which onFlintCreate loads from the database.
 */
package com.solnefen.newhelp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnefen.db.DBAdapter;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.NavigationManager.Navigation;
import com.solnefen.util.Url;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.AppUpdateResponse;

public class Help extends FlintBaseActivity {
    private Menu menu;
    /**
     * Stays null when no update is stored or when loading it throws, and the update row is hidden
     * in both cases.
     */
    private AppUpdateResponse updateResponse = null;
    /**
     * Count passed to the action bar; staff users always get 0.
     */
    private int orderCount = 0;

    /**
     * Each listener is a field created with the activity, and each click makes a new
     * NavigationManager.
     */
    private OnClickListener faqListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NavigationManager nm = new NavigationManager(Help.this);
            nm.forwardNavigation(null, Navigation.FAQ, false);


        }
    };

    private OnClickListener scanListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NavigationManager nm = new NavigationManager(Help.this);
            nm.forwardNavigation(null, Navigation.SCAN_INSTRUCTION, false);
        }
    };

    private OnClickListener contactSupportListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showContactDialog();
        }
    };

    private OnClickListener giveFeedBackListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            openGiveFeedbackEmailView();
        }
    };

    @Override
    protected void onFlintCreate(Bundle savedInstanceState) {
        setContentView(R.layout.new_help);
        AndroidMixpanel.getInstance().getMixpanelPanel(getApplicationContext());
        AndroidMixpanel.getInstance().triggerEventScreenViewed(getResources().getString(R.string.title_activity_help));
        FlintPreferenceManager fm = new FlintPreferenceManager(this);
        // A StaffUser role forces the count to 0. Any other role passes the stored count, for
        // example 3, to getActionBar as its last argument.
        if (null != fm && !fm.getUserRole().equals("StaffUser")) {
            orderCount = fm.getOrderCount();
        } else {
            orderCount = 0;
        }
        if (orderCount != 0) {
            getActionBar(true, true, " " + getResources().getString(R.string.title_activity_help), 4, 4, 4, orderCount);
        } else {
            getActionBar(true, true, " " + getResources().getString(R.string.title_activity_help), 4, 4, 4, orderCount);
        }

        /* So that no print screen or no switcher thumbnail for the application */
        LinearLayout faqView = (LinearLayout) findViewById(R.id.faqview);
        if (!FlintApplication.isStagingBuild()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        View updateapp_border = findViewById(R.id.appupdate_borderline);
        View update_end_borderline = findViewById(R.id.update_end_borderline);
        RelativeLayout updateAppView = (RelativeLayout) findViewById(R.id.update_app_view);
        TextView updateText = (TextView) findViewById(R.id.updatetext);
        DBAdapter dbAdapter = DBAdapter.getInstance();
        // Errors while reading update details are printed and swallowed, which leaves
        // updateResponse null so the update row is hidden.
        try {
            updateResponse = dbAdapter.getAppUpdateDetails(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The row appears only for an update that exists and is not mandatory. A mandatory update,
        // or no update, hides all four views together.
        if (updateResponse != null && updateResponse.getUpdate() != null && !updateResponse.getUpdate().isMandatoryUpdate()) {
            updateapp_border.setVisibility(View.VISIBLE);
            updateAppView.setVisibility(View.VISIBLE);
            updateText.setVisibility(View.VISIBLE);
            update_end_borderline.setVisibility(View.VISIBLE);
        } else {
            updateapp_border.setVisibility(View.GONE);
            updateAppView.setVisibility(View.GONE);
            updateText.setVisibility(View.GONE);
            update_end_borderline.setVisibility(View.GONE);
        }

        LinearLayout scanView = (LinearLayout) findViewById(R.id.scan_view);
        LinearLayout contactSupportView = (LinearLayout) findViewById(R.id.contact_support_view);
        LinearLayout giveFeedBackView = (LinearLayout) findViewById(R.id.give_feedback_view);
        TextView versionDisplay = (TextView) findViewById(R.id.version_display);
        int versionCode = Util.getAppVersionCode(this);
        String versionName = Util.getAppVersionName(this);
        // For version name 2.3 and code 41, the label reads the version text and 2.3, then the
        // build text and 41 inside braces.
        versionDisplay.setText(getResources().getString(R.string.help_version_text) + " "
                + versionName + " {" + getResources().getString(R.string.help_build_text)
                + " " + versionCode + "}");

        // Set onClick Listener
        faqView.setOnClickListener(faqListener);
        scanView.setOnClickListener(scanListener);
        contactSupportView.setOnClickListener(contactSupportListener);
        giveFeedBackView.setOnClickListener(giveFeedBackListener);
    }

    /**
     * Compares the device API level with the update's minimum, parsed as an integer. With a
     * minimum of "21", a device at 23 opens the store link, while a device at 19 gets an alert
     * naming Android 21 as required.
     */
    public void updateClickHandler(View view) {
        int deviceAndroidAPILevel = Util.getDeviceAPILevel();
        String minOsVersionStr = updateResponse.getUpdate().getMinOsVersion();
        // A minimum that is not a plain integer, such as "4.4", makes parseInt throw
        // NumberFormatException.
        int minOSAPILevel = Integer.parseInt(minOsVersionStr);
        if (deviceAndroidAPILevel >= minOSAPILevel) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(Url.APPSTORE_LINK));
            startActivity(intent);
        } else {
            String updateMessage = "The new version is only available for Android " + minOsVersionStr + " and above. Please upgrade to the latest Android version to update the Flint App";
            showCustomAlert(getResources().getString(R.string.update_not_available), updateMessage, this);
        }

    }

    @Override
    public void onBackPressed() {
        // Back is handed to NavigationManager to go to the dashboard, and super.onBackPressed is
        // not called.
        NavigationManager nm = new NavigationManager(this);
        nm.backwardNavigation(null, Navigation.DASHBOARD, true);
    }

    /**
     * Open give feedback email view.
     */
    private void openGiveFeedbackEmailView() {
        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.settings_help_support_mail_subject));
        mail.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.settings_help_support_mail_content));
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{
                getString(R.string.settings_give_feedback_mail_id)});
        // The message/rfc822 type aims the chooser at email apps, which receive the subject, body
        // and recipient from string resources.
        mail.setType("message/rfc822");
        startActivity(Intent.createChooser(mail, ""));
    }
}
