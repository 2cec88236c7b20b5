/*
 * Static accessors: the web service handle comes from ServiceImpl.getInstance(context), and the
 * no-argument database handle comes from DBAdapter.getInstance().
 */
package com.solnefen.service;

import android.content.Context;

import com.solnefen.db.DBAdapter;

public class ServiceFactory {

	public static ServiceImpl getWebServiceHandle(Context context) {
		return ServiceImpl.getInstance(context);
	}



	public static DBAdapter getDataBaseHandle(Context context) {
		return null;
	}

	public static DBAdapter getDataBaseHandle() {
		return DBAdapter.getInstance();
	}
}
