/*
 * A setup-guide page with a single button that asks the host activity, through WelcomeInterface,
 * to start a test scan.
 */
package com.solnefen.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solnefen.util.FlintBaseFragment;
import com.solnefen.views.R;

public class TestScanSetupFragment extends FlintBaseFragment {
	public LayoutInflater inflater;
	private WelcomeInterface welcomeListener;
	/**
	 * Created lazily on the first getCurrentInstance call and reused after that; SetupGuideAdapter
	 * builds its own new instance instead of using this one.
	 */
	private static TestScanSetupFragment testScanSetupFragment;

	public static TestScanSetupFragment getCurrentInstance(){
		if(testScanSetupFragment ==null){
			testScanSetupFragment = new TestScanSetupFragment();
		}
		return testScanSetupFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement WelcomeInterface, or this cast throws
		// ClassCastException.
		welcomeListener = (WelcomeInterface) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scan_setup, null);
		Button testScanBtn = (Button) view.findViewById(R.id.testscan_btn);
		testScanBtn.setOnClickListener(onTestScanBtnClick);
		return view;

	}
	private View.OnClickListener onTestScanBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unlike the other pages, this one makes no network check before handing off to the
			// host.
			welcomeListener.startTestScan();
		}
	};
}
