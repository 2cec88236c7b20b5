/*
 * Signs a user in from intent credentials behind a progress dialog and chooses the next screen
 * from the outcome. onFlintCreate starts the task from getFlintApiAsyncInstance and keeps the
 * bundle for the next screen in nextBundle; unlike the staff variant, it does not navigate itself.
 * When the task succeeds, the listener stores preference flags, starts the tax request, saves the
 * credentials on a background thread, reports analytics and then calls goOn. goOn picks an intent
 * deep link, the dashboard for one named partner, the setup guide on an owner's first sign-in, or
 * otherwise the dashboard. On failure the listener returns to sign-in with the server's message
 * and without the password.
 */
package com.solnefen.welcome;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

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
import com.solnefen.vo.Response;
import com.nanigans.android.sdk.NanigansEventManager;
import com.nanigans.android.sdk.NanigansEventParameter;

import java.io.IOException;
import java.net.URLDecoder;

public class FlintWelcome extends FlintBaseActivity
{

  private FlintApiService flintApiSetrvice;
  private Merchant merchant;
  private int current;
  private FlintPreferenceManager fm;
  private NavigationManager navigationManager;
  /**
   * Bundle handed to every route in goOn except the deep link, which uses the intent's own extras
   * instead.
   */
  private Bundle nextBundle;

  /**
   * This function is used to get the Authentication key for the user to login
   */
  @Override
  protected void onFlintCreate(Bundle savedInstanceState)
  {
    Bundle bundle = getIntent().getExtras();
    navigationManager = new NavigationManager(FlintWelcome.this);
    Bundle bundle1 = new Bundle();
    // When neither credential key is present, no task starts, so goOn and the failure route are
    // never reached from this screen.
    if (bundle != null && bundle.containsKey("email"))
    {
      String email = bundle.getString("email");
      String password = bundle.getString("password");
      flintApiSetrvice = this.getFlintApiAsyncInstance();
      flintApiSetrvice.execute(email, password);
      bundle1.putBoolean(FlintWelcome.this.getString(R.string.is_from_welcome), true);
    }
    else if (bundle != null && bundle.containsKey("userPassword"))
    {
      String passwrd = bundle.getString("userPassword");
      String email =  bundle.getString("username");
      flintApiSetrvice = this.getFlintApiAsyncInstance();
      email=URLDecoder.decode(email);
      
      try
      {
        // A malformed escape in the password throws here, so execute is skipped and no dialog or
        // navigation follows.
        passwrd=URLDecoder.decode(passwrd);

        flintApiSetrvice.execute(email, passwrd);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      
      new FlintPreferenceManager(getApplicationContext()).setSharedSignout(false);
      FlintApplication.isTestRun = false;
      bundle1.putBoolean(FlintWelcome.this.getString(R.string.is_from_welcome), true);
    }
    fm = new FlintPreferenceManager(this);
    this.intialPreferenceSettings();
    nextBundle = bundle1;
  }

  /**
   * After a good sign-in: signed in, and on to the linked screen or the dashboard.
   */
  private void goOn()
  {
    fm.setSignInFlag(true);
    // The deep link is read as a serialized Navigation value; sign-in and login targets are
    // ignored so that a successful sign-in never routes back to a sign-in screen.
    NavigationManager.Navigation target = (NavigationManager.Navigation) getIntent().getSerializableExtra("deeplink");
    if (target != null && target != NavigationManager.Navigation.SIGNIN && target != NavigationManager.Navigation.LOGIN)
    {
      navigationManager.forwardNavigation(getIntent().getExtras(), target, true);
    }
    else if(fm.getPartnerName().equals((getResources().getString(R.string.partner_name_doforms))))
    {
      navigationManager.forwardNavigation(nextBundle, NavigationManager.Navigation.DASHBOARD, true);
    }
    else if (!fm.getFirstRun() && !"StaffUser".equals(fm.getUserRole()))
    {
      // An owner's first sign-in on this device opens the setup guide.
      fm.setFirstRun();
      navigationManager.forwardNavigation(nextBundle, NavigationManager.Navigation.WELCOME, true);
    }
    else
     {
    navigationManager.forwardNavigation(nextBundle, NavigationManager.Navigation.DASHBOARD, true);
     }
  }

  /**
   * This function is used to get fetch merchant authentication key assyncronously
   */
  public FlintApiService getFlintApiAsyncInstance()
  {
    FlintApiService flintApiServe = new FlintApiService(this, 1, new FlintApiService.FlintAsyncTaskListener()
    {
      // Per-listener dialog shown in onTaskBegin and reused by onTaskUpdate and onTaskComplete.
      ProgressDialog progressDialog = null;

      @Override
      public void onTaskBegin(int source)
      {
        super.onTaskBegin(source);
        progressDialog = ProgressDialog.show(FlintWelcome.this, "", "Synchronizing Account...");
      }

      @Override
      public void onTaskUpdate(int source, Object values)
      {
        super.onTaskUpdate(source, values);
        progressDialog.setMessage("Retrieving Items...");
      }

      @Override
      public void onTaskComplete(FlintApiService flintApiService, final Object[] params, int source, boolean isSuccess, Object result)
      {
        super.onTaskComplete(flintApiService, params, source, isSuccess, result);
        // Dismissing is wrapped so that an exception from the dialog, for example after its window
        // is gone, does not stop the result handling below.
        try
        {
          progressDialog.dismiss();
        }
        catch (Exception E)
        {
          E.printStackTrace();
        }
        if (isSuccess)
        {
          FlintLog.d("success");
          
          // params[0] is the email given to execute; the test-domain check sets or clears the
          // partner-test flag.
          if(((String) params[0]).contains("flinttest.com"))
            fm.setPartnerTest(true);
          else
              fm.setPartnerTest(false);
          fm.setPreviousEmailld((String)params[0]);
          final FlintApiService flintTaxApiService=getFlintGlobalTaxInfo();
          flintTaxApiService.execute(); 
          // Saving runs off the calling thread, because saveCredentials can throw IOException; the
          // user role is read from fm when the thread runs.
          new Thread(new Runnable()
          {

            @Override
            public void run()
            {
              try
              {
                // params[1] is the decoded or plain password that was passed to execute.
                saveCredentials((String) params[0], (String) params[1], fm.getUserRole());
              }
              catch (IOException e)
              {
                e.printStackTrace();
              }

            }
          }).start();

          if (result != null && result instanceof Merchant)
          {
            merchant = (Merchant) result;

            if (merchant != null)
            {
              AndroidMixpanel mix = AndroidMixpanel.getInstance();
              mix.initMixPanel(merchant.getKey());
            }
            if ("".equals(merchant.getEmailAddress()))
            {
              new FlintPreferenceManager(getApplicationContext()).setBlankUser(true);
            }
            // send nanigance user tracking events           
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
          // Called on every success, whether or not the result was a Merchant.
          goOn();
        }
        else
        {
          Intent intent = new Intent(getResources().getString(R.string.update_data));
          sendBroadcast(intent);
          // Back to sign-in, signed out, with the server's message.
          Bundle failed = getIntent().getExtras();
          failed.remove("password");
          // The result is read as a Response; the title and message are joined with one space, for
          // example "Error" and "Bad login" give "Error Bad login".
          failed.putString("message", ((Response) result).serverErrorTitle + " " + ((Response) result).serverErrorMessage);
          navigationManager.forwardNavigation(failed, NavigationManager.Navigation.SIGNIN, true);
        }
      }
    });
    return flintApiServe;
  }

  @Override
  public void onBackPressed()
  {
    // Back navigation is disabled on this screen
  }

  public void showAlertWithTitle(String titleMessage, String textMessage)
  {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // Not cancelable, so only the OK button, which cancels the dialog, closes it.
    builder.setMessage(textMessage).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        dialog.cancel();
      }
    });
    AlertDialog alert = builder.create();
    alert.setTitle(titleMessage);
    alert.setMessage(textMessage);
    alert.show();
  }
}
