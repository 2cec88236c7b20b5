/*
 * Gathers stateless helpers for network checks, text formatting, images, device facts and Java
 * serialisation. Alongside them sit static fields holding per-process state: the charge in
 * progress, the client list, and the last dashboard and paywall responses. Those fields start null
 * or false and last only as long as the process. putSdcardData and getSdcardData form a pair: they
 * encrypt and decrypt a file with the same key, derived from Url.SHARED_KEY.
 */
package com.solnefen.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Patterns;

import com.solnefen.db.DBAdapter;
import com.solnefen.modal.client.response.Client;
import com.solnefen.vo.ChargeTransaction;
import com.solnefen.views.Constant;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers shared by the screens and the service layer, and the data that the app keeps in memory
 * between screens (the charge in progress, the client list, the dashboard and the plans).
 */
public class Util {

	/**
	 * Set by addChargeTransaction and set to null by clearTransactionData; getChargeTransaction
	 * returns null until a transaction is added.
	 */
	private static ChargeTransaction chargeTransaction;
	private static ArrayList<Client> clientList;
	private static boolean clientListLoaded;
	private static com.solnefen.modal.dashboard.Response dashboardInfo;
	private static com.solnefen.modal.paywall.Response paywallItems;

	public static void addChargeTransaction(ChargeTransaction transaction) {
		chargeTransaction = transaction;
	}

	public static ChargeTransaction getChargeTransaction() {
		return chargeTransaction;
	}

	/** Forgets the sale in progress, here and in the database. */
	public static void clearTransactionData(Context context) {
		// The in-memory charge is cleared first, so it is gone even when the database calls throw;
		// that exception is logged, not rethrown.
		chargeTransaction = null;
		try {
			DBAdapter.getInstance().clearChargeTransaction(context);
			DBAdapter.getInstance().clearInvoiceTransaction(context);
		} catch (Exception e) {
			FlintLog.e("Unable to clear the transaction " + e);
		}
	}

	/** The item screen resets the chosen items in its own table; nothing is held here. */
	public static void clearServiceItems() {
	}

	public static ArrayList<Client> getClientList() {
		return clientList;
	}

	public static void setClientList(ArrayList<Client> clients) {
		clientList = clients;
	}

	public static boolean isClientListLoaded() {
		return clientListLoaded;
	}

	public static void setClientListLoaded(boolean loaded) {
		clientListLoaded = loaded;
	}

	public static com.solnefen.modal.dashboard.Response getDashboardInfo() {
		return dashboardInfo;
	}

	public static void putDashboardInfo(com.solnefen.modal.dashboard.Response info) {
		dashboardInfo = info;
	}

	public static com.solnefen.modal.paywall.Response getPaywallItems() {
		return paywallItems;
	}

	public static void putPaywallItems(com.solnefen.modal.paywall.Response items) {
		paywallItems = items;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Only a connected active network of TYPE_WIFI counts, so mobile data gives false here
		// while isNetworkAvailable gives true.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isEmailValid(String email) {
		// Surrounding spaces are trimmed before matching, so an address with leading or trailing
		// spaces passes; null gives false.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/** Ten digits as "(123) 456-7890"; anything else is returned as it is. */
	public static String formatPhoneNumber(String number) {
		if (number == null) {
			return null;
		}
		// Non-digits are dropped before counting, so dots, dashes or spaces between ten digits are
		// accepted, but a leading country code makes eleven digits and the input comes back
		// unchanged.
		String digits = number.replaceAll("[^0-9]", "");
		if (digits.length() != 10) {
			return number;
		}
		return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
	}

	/** A rate such as "8.250" or "7" shown with at most four decimals and no trailing zeros. */
	public static String formatTaxValue(String tax) {
		try {
			// Rounds half up at four places, then strips zeros: "8.250" gives 8.25 and "8.12345"
			// gives 8.1235. Null or non-numeric input throws inside and is returned unchanged.
			return new java.math.BigDecimal(tax.trim()).setScale(4, java.math.BigDecimal.ROUND_HALF_UP)
					.stripTrailingZeros().toPlainString();
		} catch (Exception e) {
			return tax;
		}
	}

	/** Escapes the characters that would break the XML bodies the service layer builds. */
	public static String escapeXml(String text) {
		return org.apache.commons.lang3.StringEscapeUtils.escapeXml10(text);
	}

	/** Converts a length in dp to pixels. */
	public static int convertPxToDp(int dp, Context context) {
		// Multiplies by the screen density and rounds: 16 at density 2.0 gives 32, and at 1.5
		// gives 24.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static String generateStringHashForNanigans(String text) {
		try {
			// Lowercase hex of the SHA-256 digest of the UTF-8 bytes, 64 characters on success;
			// any exception, such as null text, yields "".
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String convertBitmapToBase64String(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect; Base64.DEFAULT wraps its output,
		// so the string contains line breaks.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/** Decodes an image file scaled down by powers of two until it is near the size asked for. */
	public static Bitmap decodeFile(File file, int requiredSize) throws FileNotFoundException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// The first pass reads only the image size and allocates no pixels, so the scale is chosen
		// before the real decode.
		bounds.inJustDecodeBounds = true;
		FileInputStream boundsIn = new FileInputStream(file);
		try {
			BitmapFactory.decodeStream(boundsIn, null, bounds);
		} finally {
			IOUtils.closeQuietly(boundsIn);
		}
		int scale = 1;
		// Doubles the scale while halving once more would keep both sides at least requiredSize: a
		// 4000x3000 image with requiredSize 700 stops at scale 4 and decodes at about 1000x750.
		while (bounds.outWidth / scale / 2 >= requiredSize && bounds.outHeight / scale / 2 >= requiredSize) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		FileInputStream imageIn = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(imageIn, null, options);
		} finally {
			IOUtils.closeQuietly(imageIn);
		}
	}

	/** Where the merchant's logo is kept. */
	public static File getDestinationFilePath(Context context) {
		return new File(context.getFilesDir(), "logo.png");
	}

	/**
	 * Java serialisation: the object and everything it references must be Serializable, or
	 * writeObject throws NotSerializableException; getObject reverses it.
	 */
	public static byte[] getBytes(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return bytes.toByteArray();
	}

	/**
	 * Needs the same classes, with compatible serialVersionUID values, as the ones that wrote the
	 * bytes, or readObject throws.
	 */
	public static Object getObject(byte[] bytes) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/** A server time (yyyy-MM-dd'T'HH:mm:ss, UTC) as milliseconds, so that rows sort by it. */
	public static String getTimeStamp(String serverTime) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Parsed as UTC, so a time one second past the epoch gives "1000"; any parse failure,
			// including null, gives "0".
			return String.valueOf(format.parse(serverTime).getTime());
		} catch (Exception e) {
			return "0";
		}
	}

	public static String getCurrentDate() {
		// Uses the device's time zone and a space instead of 'T', so its output is not the format
		// getTimeStamp parses.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Zero when the package info cannot be read; the name getter below gives "" in that case
		// or when versionName is null.
		return info == null ? 0 : info.versionCode;
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The app and device as the server's records name them. */
	public static String getSoftwareVersion(Context context) {
		// Release R, version name N and code C give "Android R vN bC".
		return "Android " + Build.VERSION.RELEASE + " v" + getAppVersionName(context) + " b" + getAppVersionCode(context);
	}

	public static int getDeviceAPILevel() {
		return Build.VERSION.SDK_INT;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getDeviceOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static boolean checkIfDeviceHasAutoFocus(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
	}

	/** Whether a camera of the device has optical image stabilisation. */
	public static boolean isOisAvailable(Context context) {
		try {
			CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
			// Returns true at the first camera that lists the ON mode; a camera without this key
			// gives null modes and is skipped.
			for (String id : manager.getCameraIdList()) {
				int[] modes = manager.getCameraCharacteristics(id)
						.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
				if (modes != null) {
					for (int mode : modes) {
						if (mode == CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			// A missing camera service or an access error is logged and treated as no
			// stabilisation.
			FlintLog.d("No camera information " + e);
		}
		return false;
	}

	public static boolean checkSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Writes "email password" encrypted into the credentials file. */
	static void putSdcardData(File file, String text) throws IOException {
		// Parent directories are created first, and an existing file is overwritten, not appended
		// to.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(crypt(Cipher.ENCRYPT_MODE, text.getBytes("UTF-8")));
		} finally {
			out.close();
		}
	}

	/** Reads back what putSdcardData wrote, or "" when it can't be read. */
	public static String getSdcardData(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				// The buffer is sized from the file length, and the loop is needed because read
				// may return fewer bytes than asked for.
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				while (read < data.length) {
					read += in.read(data, read, data.length - read);
				}
				// Any failure, whether a missing file or a key that no longer matches, ends in the
				// catch below and returns "".
				return new String(crypt(Cipher.DECRYPT_MODE, data), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return "";
		}
	}

	private static byte[] crypt(int mode, byte[] data) throws IOException {
		try {
			// The key is the first 16 bytes of the SHA-256 digest of Url.SHARED_KEY, making
			// AES-128; changing SHARED_KEY leaves files written before unreadable, so
			// getSdcardData returns "".
			byte[] key = MessageDigest.getInstance("SHA-256").digest(Url.SHARED_KEY.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** Signs out the saved sign-in: the credentials file is removed. */
	public static void getSignoutFromSdCard() {
		// After deletion, getSdcardData finds no file and returns "".
		new File(Constant.FILE_PATH_CREDENTIAL).delete();
	}
}
