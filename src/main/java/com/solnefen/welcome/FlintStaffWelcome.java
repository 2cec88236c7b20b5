/*
 * Signs a user in from credentials carried by the launching intent, records install-time settings
 * and opens the dashboard. onFlintCreate takes either plain "email"/"password" extras or
 * URL-encoded "username"/"userPassword" extras and starts the task built by
 * getFlintApiAsyncInstance. It then requests dashboard navigation itself, so where this screen
 * goes does not depend on the task's result. The completion listener shares the preference manager
 * fm with onFlintCreate. On success it stores the partner-test flag and previous email, starts the
 * global tax request and reports the merchant to the analytics libraries; on failure it only sends
 * a broadcast.
 */
package com.solnefen.welcome;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.solnefen.db.DBAdapter;
import com.solnefen.mixpanel.AndroidMixpanel;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseActivity;
import com.solnefen.util.FlintLog;
import com.solnefen.util.NavigationManager;
import com.solnefen.util.Util;
import com.solnefen.views.FlintApplication;
import com.solnefen.views.R;
import com.solnefen.vo.Merchant;
import com.flurry.android.FlurryAgent;
import com.nanigans.android.sdk.NanigansEventManager;
import com.nanigans.android.sdk.NanigansEventParameter;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class FlintStaffWelcome extends FlintBaseActivity
{

  private FlintApiService flintApiSetrvice;
  private Merchant merchant;
  private FlintPreferenceManager fm;
  private NavigationManager navigationManager;

  /**
   * This function is used to get the Authentication key for the user to login
   */
  @Override
  protected void onFlintCreate(Bundle savedInstanceState)
  {

    Bundle bundle = getIntent().getExtras();
    Bundle bundle1 = new Bundle();
    // Created before either task starts, because the completion listener and saveVersionCode both
    // write through fm.
    fm = new FlintPreferenceManager(this);
    if (bundle != null && bundle.containsKey("email"))
    {
      String email = bundle.getString("email");
      String password = bundle.getString("password");
      flintApiSetrvice = this.getFlintApiAsyncInstance();
      flintApiSetrvice.execute(email, password);
      bundle1.putBoolean(FlintStaffWelcome.this.getString(R.string.is_from_welcome), true);
    }
    else if (bundle != null && bundle.containsKey("userPassword"))
    {
      String passwrd = bundle.getString("userPassword");
     String email =  bundle.getString("username");
      flintApiSetrvice = this.getFlintApiAsyncInstance();
      email=URLDecoder.decode(email);
      try
      {
        // If the password has a malformed escape, decode throws, execute is skipped, and the code
        // below still signs in locally and navigates.
        passwrd=URLDecoder.decode(passwrd);
        flintApiSetrvice.execute(email, passwrd);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // Only the encoded-credential branch clears the shared sign-out flag and the test-run flag.
      fm.setSharedSignout(false);
      FlintApplication.isTestRun = false;
      bundle1.putBoolean(FlintStaffWelcome.this.getString(R.string.is_from_welcome), true);
    }
    navigationManager = new NavigationManager(FlintStaffWelcome.this);

    saveVersionCode();
    new FlintPreferenceManager(getApplicationContext()).setFirstRun();
    new FlintPreferenceManager(getApplicationContext()).setFirstLunch();
    setTheDefaultSettings();
    flurryNewInstallTrack();
    fm.setPresetItemSettingsCoach(true);
    fm.setTopOverLayShown(true);
    fm.setSignInFlag(true);
    // Both branches open the dashboard with bundle1, which carries the is_from_welcome flag only
    // when credentials were found.
    if(fm.getPartnerName().equals((getResources().getString(R.string.partner_name_doforms))))
    {
      navigationManager.forwardNavigation(bundle1, NavigationManager.Navigation.DASHBOARD, true);
    }
    else
     {
    navigationManager.forwardNavigation(bundle1, NavigationManager.Navigation.DASHBOARD, true);
     }

  }

  /**
   * Reads the installed package's versionCode and stores it in preferences; if the package lookup
   * fails, nothing is stored.
   */
  private void saveVersionCode()
  {
    try
    {
      PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
      int versionCode = packageInfo.versionCode;
      fm.setVersionCode(versionCode);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
  }

  private void flurryNewInstallTrack()
  {
    // Any exception from the database read, or a missing merchant or external ID, gives an empty
    // external ID, so the NewInstall event is still logged with an "ExternalId" parameter.
    DBAdapter dbAdapter = DBAdapter.getInstance();
    Merchant merchant = null;
    try
    {
      merchant = dbAdapter.getMerchantDetails(getApplicationContext());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    String externalId = merchant == null || merchant.getExternalID() == null ? "" : merchant.getExternalID();
    Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("ExternalId", externalId);
    FlurryAgent.logEvent("NewInstall", parameters);
    FlintLog.d("Track nanigance install ");
    FlintLog.d("Track nanigance extenalId=" + externalId);
  }

  /**
   * This function is used to get fetch merchant authentication key assyncronously
   */
  public FlintApiService getFlintApiAsyncInstance()
  {
    FlintApiService flintApiServe = new FlintApiService(this, 1, new FlintApiService.FlintAsyncTaskListener()
    {
      @Override
      public void onTaskBegin(int source)
      {
        super.onTaskBegin(source);

      }

      @Override
      public void onTaskUpdate(int source, Object values)
      {
        super.onTaskUpdate(source, values);
      }

      @Override
      public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source, boolean isSuccess, Object result)
      {
        // params are the values given to execute, so params[0] is the email the user signed in
        // with.
        super.onTaskComplete(flintApiService, params, source, isSuccess, result);
        if (isSuccess)
        {
          FlintLog.d("success");

          // An email containing the test domain in this literal sets the partner-test flag; any
          // other email clears it.
          if(((String) params[0]).contains("flinttest.com"))
            fm.setPartnerTest(true);
        
          else
              fm.setPartnerTest(false);

          fm.setPreviousEmailld((String)params[0]);
          // The global tax info request is started on every successful sign-in, before the result
          // is checked.
          final FlintApiService flintTaxApiService=getFlintGlobalTaxInfo();
          flintTaxApiService.execute();

          if (result != null && result instanceof Merchant)
          {
            merchant = (Merchant) result;
            if (merchant != null)
            {
              AndroidMixpanel mix = AndroidMixpanel.getInstance();
              mix.initMixPanel(merchant.getKey());
            }
            // An empty, non-null email marks the user as blank in preferences.
            if ("".equals(merchant.getEmailAddress()))
            {
              new FlintPreferenceManager(getApplicationContext()).setBlankUser(true);
            }

            String externalId = merchant.getExternalID();
            String email = merchant.getEmailAddress() == null ? "" : merchant.getEmailAddress();
            String hashedkey = Util.generateStringHashForNanigans(email.trim().toLowerCase());
            NanigansEventManager.getInstance().setUserId(externalId);
            NanigansEventManager.getInstance().trackAppLaunch(new NanigansEventParameter(getResources().getString(R.string.ut1), hashedkey));
            NanigansEventManager.getInstance().trackNanigansEvent(NanigansEventManager.TYPE.USER, getResources().getString(R.string.newuser), new NanigansEventParameter(
                getResources().getString(R.string.ut1), hashedkey));
            NanigansEventManager.getInstance().trackNanigansEvent(NanigansEventManager.TYPE.VISIT, getResources().getString(R.string.dau), new NanigansEventParameter(
                getResources().getString(R.string.ut1), hashedkey));
          }
        }
        else
        {

          // On failure this class only broadcasts the update action; navigation was already
          // requested in onFlintCreate.
          Intent intent = new Intent(getResources().getString(R.string.update_data));
          sendBroadcast(intent);
        }
      }
    });

    return flintApiServe;
  }

}
