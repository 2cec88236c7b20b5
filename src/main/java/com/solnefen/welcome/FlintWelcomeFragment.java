package com.solnefen.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solnefen.util.CustomAlertDialog;
import com.solnefen.util.FlintApiService;
import com.solnefen.util.FlintBaseFragment;
import com.solnefen.util.Util;
import com.solnefen.views.R;

public class FlintWelcomeFragment extends FlintBaseFragment
{

  private static FlintWelcomeFragment flintWelcomeFragment = null;
  private WelcomeInterface welcomeListener;
  public LayoutInflater inflater;

  /**
   * This function is used to return the current instance of the fragment
   */
  public static FlintWelcomeFragment getCurrentInstance()
  {
    if (flintWelcomeFragment == null)
    {
      flintWelcomeFragment = new FlintWelcomeFragment();
    }
    return flintWelcomeFragment;
  }
  
  /**
   * This function is used to set the current instance of the fragment
   * @param flintWelcomeFragment
   */
  public static void setCurrentInstance(FlintWelcomeFragment flintWelcomeFragment){
    FlintWelcomeFragment.flintWelcomeFragment=flintWelcomeFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {

    super.onCreate(savedInstanceState);

  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    try
    {
      welcomeListener = (WelcomeInterface) activity;
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException(activity.toString() + " must implement startFragmentActivity");
    }
  }

  /**
   * This function is used to initialize the id's for various UI elements in the screen
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.welcome_flint_fragment, null);
    Button runTransactionBtn = (Button) view.findViewById(R.id.runBtn);
    Button setupGuideBtn = (Button) view.findViewById(R.id.setUpBtn);
    runTransactionBtn.setOnClickListener(runTransactionBtnClick);
    setupGuideBtn.setOnClickListener(setupGuideBtnClick);
    if (Util.isNetworkAvailable(getActivity()))
    {
      FlintApiService flintApiService = new FlintApiService(getActivity(), 3, flintApiAllItemServiceListner);
      flintApiService.execute();
    }
    else
    {
      showNetworkAlert();
    }

    return view;
  }

  /**
   * Listener for the all items request; its results are not used on this screen
   */
  private FlintApiService.FlintAsyncTaskListener flintApiAllItemServiceListner = new FlintApiService.FlintAsyncTaskListener()
  {
    @Override
    public void onTaskBegin(int source)
    {
    }

    @Override
    public void onTaskComplete(FlintApiService flintApiService, Object[] params, int source, boolean isSuccess, Object result)
    {
    }

  };

  /**
   * This member is used to call startActivity() method of the parent activity when
   * user clicks the run transaction button
   */
  private View.OnClickListener runTransactionBtnClick = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      welcomeListener.startActivity();
    }
  };

  /**
   * This member is used to call setPersonalizeReceiptFragment() method of the parent 
   * activity when user clicks the setup guide button
   */
  private View.OnClickListener setupGuideBtnClick = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      welcomeListener.setPersonalizeReceiptFragment();
    }
  };

  /**
   * This function is used to show alert when there is no Network available 
   */
  public void showNetworkAlert()
  {

    final CustomAlertDialog dialog = new CustomAlertDialog(getActivity(), 0, android.R.style.Theme_Dialog);

    dialog.setTitleVisibility(View.VISIBLE);
    dialog.setTitle(getResources().getString(R.string.check_network_connectivity_title));
    dialog.setMessage(getResources().getString(R.string.check_network_connectivity_msg));
    dialog.setLeftButtonVisibility(View.GONE);

    dialog.setPositiveButton(getResources().getString(R.string.ok_text), new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        dialog.dismiss();
      }
    });

    dialog.show();
  }

}
