package com.solnefen.views;

import android.os.Environment;

import java.io.File;

public class Constant {

	/** Encrypted "email password" of the last sign-in, read back to sign in again. */
	public static String FILE_PATH_CREDENTIAL = new File(Environment.getExternalStorageDirectory(), ".solnefen/credential").getPath();
}
