/*
 * Shared values for the client database name and version, client preference keys, a request code,
 * and one mutable static holding a current Client.
 */
package com.solnefen.client;

import com.solnefen.modal.client.response.Client;

public class Constants {
	public final static int VERSION = 4;
	public final static String DATABASE_NAME = "client_database";
	public final static String CLIENT_SHARED_PREFERENCE = "client_list";
	public final static String TOTAL_CLIENTS = "total_clients";
	public static Client currentClient;
	static public final int ADD_CLIENT_FROM_LIST = 2;
	
}
