package com.solnefen.views;

public class Constant {

	/**
	 * Encrypted "email password" of the last sign-in, read back to sign in again. FlintApplication
	 * points it at a file in the app's own storage, which other apps can't read.
	 */
	public static String FILE_PATH_CREDENTIAL;
}
