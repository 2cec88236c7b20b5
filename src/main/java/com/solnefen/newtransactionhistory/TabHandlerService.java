package com.solnefen.newtransactionhistory;

import android.app.Fragment;

import java.util.List;

/*****************************************************************************
* This Interface is for tab handling for transaction history page.
* *
*/
public interface TabHandlerService {

/**
* This method is to get a tab items of transaction history page.
* *
* @return List.
*/
public List<TabItem> getTabItems();

/**
* This method is to get a fragment for Tab position.
* @param position
* Tab position.
* @return fragment.
*/
public Fragment getFragmentForTab(int position);
}
