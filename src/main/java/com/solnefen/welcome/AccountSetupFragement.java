package com.solnefen.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solnefen.util.FlintBaseFragment;
import com.solnefen.views.R;

public class AccountSetupFragement extends FlintBaseFragment
{

  private static AccountSetupFragement accountSetupFragement = null;
  private WelcomeInterface welcomeListener;
  public LayoutInflater inflater;

  public static AccountSetupFragement getCurrentInstance()
  {
    if (accountSetupFragement == null)
    {
      accountSetupFragement = new AccountSetupFragement();
    }
    return accountSetupFragement;
  }

  /**
   * This function is used to keep the parent activity as the welcome listener
   */
  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    welcomeListener = (WelcomeInterface) activity;
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    welcomeListener = null;
    if (accountSetupFragement == this)
    {
      accountSetupFragement = null;
    }
  }

  /**
   * This function is used to create UI view for the screen
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.account_set_up, null);
    Button linkAccountBtn = (Button) view.findViewById(R.id.acc_link_btn);
    linkAccountBtn.setOnClickListener(onLinkAccountBtnClick);
    return view;
  }

  /** This member is used to call openLinkDirectDeposit() method of welcome parent activity 
   * when user clicks the link account button*/
  private View.OnClickListener onLinkAccountBtnClick = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      welcomeListener.openLinkDirectDeposit();
    }
  };

}
