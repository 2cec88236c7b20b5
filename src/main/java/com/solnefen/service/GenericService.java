/*
 * Computes request signatures and keeps several tokens and a request counter. The signature
 * methods feed bytes into a fresh SHA1 accumulator in a fixed order (URL, optional XML, optional
 * byte range, then Url.SHARED_KEY) and take its URL-encoded Base64 SHA-1. The token methods each
 * open a new FlintPreferenceManager on the stored context, read with getString or getInt, and
 * write through its editor with a synchronous commit. Setters reject null by throwing
 * IllegalArgumentException whose cause is a RestException with code 700.
 */
package com.solnefen.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.restclient.RestException;
import com.solnefen.restclient.SHA1;
import com.solnefen.util.Url;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Implements ApiKey so that its constants, such as the SIGNATURE prefix used by createSignature,
 * can be used unqualified here and in subclasses.
 */
public class GenericService implements ApiKey {

	protected Context context;

	/**
	 * These are the preference key names for the stored tokens. Renaming one makes the matching
	 * fetch method return its default for anything saved under the old name.
	 */
	private static String SECURITY_TOKEN = "sec_token";
	private static String CHANNEL_TOKEN = "channel_token";
	private static String USER_AUTH_TOKEN = "auth_token";
	private static String REQUEST_NUMBER = "req_number";
	/**
	 * setChannelNumber writes this together with CHANNEL_TOKEN, and no method in this class reads
	 * it back.
	 */
	private static String CHANNEL_EXPIRY = "channelExpiry";
	private static String ACCOUNT_TOKEN = "account_token";
	private static String DEVICE_TOKEN = "device_token";
	private static String OWNER_ACCOUNT_TOKEN = "owner_account_token";

	/**
	 * Protected and not final, so a subclass can change it per instance.
	 */
	protected int PAGE_SIZE = 30;

	protected String XMLNS = "http://api.company.example/rest/20080315";
	/**
	 * Built once from XMLNS when the instance is created, so reassigning XMLNS afterward does not
	 * change it. It opens a request element without closing it, so the caller must append the body
	 * and the closing tag.
	 */
	protected String XML_SCHEME = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><request xmlns=\""
			+ XMLNS + "\">";

	private String USER_AGENT = "";

	public GenericService(final Context context) {
		this.context = context;
	}

	/**
	 * Hashes the URL bytes, the XML bytes, the binary slice and the shared key, in that order,
	 * then prefixes SIGNATURE. SHA1.getSignature Base64-encodes the 20-byte digest into 28
	 * characters ending in one '=', trims the trailing newline and URL-encodes the result. The '='
	 * therefore becomes "%3D", and any '+' or '/' becomes "%2B" or "%2F".
	 */
	protected String createSignature(String apiUrl, String xml,
			byte[] binaryData, int binaryDataOffset, int binaryDataLength)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		SHA1 sha = new SHA1();
		byte[] urlBytes = apiUrl.getBytes("UTF-8");
		// A null XML adds no bytes, so null and "" give the same signature.
		byte[] bs = xml == null ? new byte[0] : xml.getBytes("UTF-8");
		byte[] sharedSecretBytes = Url.SHARED_KEY.getBytes("UTF-8");
		sha.update(urlBytes);
		sha.update(bs);
		// The slice runs from binaryDataOffset for binaryDataLength bytes. A zero length adds
		// nothing, and a range past the array end throws ArrayIndexOutOfBoundsException from
		// SHA1.update.
		if (binaryData != null) {
			sha.update(binaryData, binaryDataOffset, binaryDataLength);
		}
		// The shared key goes in last; reordering these updates yields a different signature.
		sha.update(sharedSecretBytes);
		final String signature = SIGNATURE + sha.getSignature();
		return signature;

	}

	/**
	 * Builds the same byte sequence and hash as the five-argument createSignature, but returns the
	 * encoded hash without the SIGNATURE prefix.
	 */
	protected String getSignature(String apiUrl, String xml,
			byte[] binaryData, int binaryDataOffset, int binaryDataLength)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		SHA1 sha = new SHA1();
		byte[] urlBytes = apiUrl.getBytes("UTF-8");
		byte[] bs = xml == null ? new byte[0] : xml.getBytes("UTF-8");
		byte[] sharedSecretBytes = Url.SHARED_KEY.getBytes("UTF-8");
		sha.update(urlBytes);
		sha.update(bs);
		if (binaryData != null) {
			sha.update(binaryData, binaryDataOffset, binaryDataLength);
		}
		sha.update(sharedSecretBytes);
		final String signature = sha.getSignature();
		return signature;

	}

	/**
	 * Hashes only the URL followed by the shared key. This matches the five-argument
	 * createSignature called with null XML and null binary data, since those add no bytes.
	 */
	protected String createSignature(String apiUrl)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {

		SHA1 sha = new SHA1();
		byte[] urlBytes = apiUrl.getBytes("UTF-8");
		byte[] sharedSecretBytes = Url.SHARED_KEY.getBytes("UTF-8");
		sha.update(urlBytes);
		sha.update(sharedSecretBytes);

		final String signature = SIGNATURE + sha.getSignature();
		return signature;

	}

	/**
	 * Method to retrive channel number.
	 * 
	 * @return channel string
	 */
	public String fetchChannelNumber() {
		// Returns null if no channel token has been stored.
		FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
				context);
		return flintPreferenceManager.getPreference().getString(CHANNEL_TOKEN,
				null);
	}

	/**
	 * Method to set channel number.
	 * 
	 * @param channelNumber
	 */

	public void setChannelNumber(String channelNumber, String expiryTime) {
		// The null check runs before any editor is opened, so a rejected call leaves stored values
		// unchanged.
		if (channelNumber == null) {
			throw new IllegalArgumentException(new RestException(700,
					"Channel token shouldn't be null vlaue"));
		} else {
			FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
					context);
			SharedPreferences.Editor edit = flintPreferenceManager.getPreferenceEditior();
			edit.putString(CHANNEL_TOKEN, channelNumber);
			// Token and expiry go into the same editor and a single commit, so they are written
			// together.
			edit.putString(CHANNEL_EXPIRY, expiryTime);
			// commit writes synchronously, so a fetch made right after this returns the new value.
			edit.commit();
		}
	}

	/**
	 * Method to retrive security token.
	 * 
	 * @return security token string
	 */
	public String fetchSecurityToken() {
		FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
				context);
		return flintPreferenceManager.getPreference().getString(SECURITY_TOKEN,
				null);
	}

	/**
	 * Method to set security token.
	 * 
	 * @param securityToken
	 */
	public void setSecurityToken(String securityToken) {
		if (securityToken == null) {
			throw new IllegalArgumentException(new RestException(700,
					"Security token shouldn't be null vlaue"));
		} else {
			FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
					context);
			SharedPreferences.Editor edit = flintPreferenceManager.getPreferenceEditior();
			edit.putString(SECURITY_TOKEN, securityToken);
			edit.commit();
		}
	}

	/**
	 * Method to set the request number of the transaction
	 * 
	 * @param requNumber
	 */
	public void setRequestNumber(int requNumber) {

		// Overwrites the counter, so the next fetchRequestNumber returns this value plus one; for
		// example, 10 gives 11.
		FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
				context);
		SharedPreferences.Editor edit = flintPreferenceManager.getPreferenceEditior();
		edit.putInt(REQUEST_NUMBER, requNumber);
		edit.commit();

	}

	/**
	 * Method to increment, store and return the request number of the
	 * transaction
	 * 
	 * @return Request number
	 */
	public int fetchRequestNumber() {
		FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
				context);

		// Increments before returning. With nothing stored it reads the default 1 and returns 2,
		// so consecutive calls give 2, 3, 4. The new value is committed before it is returned.
		// Java int addition wraps from Integer.MAX_VALUE to Integer.MIN_VALUE.
		int requestNumber = flintPreferenceManager.getPreference().getInt(
				REQUEST_NUMBER, 1);

		requestNumber++;
		SharedPreferences.Editor edit = flintPreferenceManager.getPreferenceEditior();
		edit.putInt(REQUEST_NUMBER, requestNumber);
		edit.commit();

		return requestNumber;

	}

	/**
	 * Method to fetch the account token of the account.
	 * 
	 * @return account token String
	 */
	public String fetchAccountToken() {
		// With nothing stored this returns the fixed default string rather than null, so callers
		// cannot detect a missing token with a null check.
		FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
				context);
		return flintPreferenceManager.getPreference().getString(ACCOUNT_TOKEN,
				"12");
	}

	/**
	 * sets the account token.
	 * 
	 * @param accountToken
	 *            account token.
	 */
	public void setAccountToken(String accountToken) {
		if (accountToken == null) {
			throw new IllegalArgumentException(new RestException(700,
					"Account token shouldn't be null vlaue"));
		} else {
			FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
					context);
			SharedPreferences.Editor edit = flintPreferenceManager.getPreferenceEditior();
			edit.putString(ACCOUNT_TOKEN, accountToken);
			edit.commit();
		}
	}

	/**
	 * Method to fetch the owner account token.
	 * 
	 * @return owner account token String
	 */
	public String fetchOwnerAccountToken() {
		// Falls back to its own fixed default rather than null, as fetchAccountToken does.
		FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
				context);
		return flintPreferenceManager.getPreference().getString(
				OWNER_ACCOUNT_TOKEN, "13");
	}

	/**
	 * sets the owner account token.
	 * 
	 * @param ownerAccountToken
	 *            owner account token.
	 */
	public void setOwnerAccountToken(String ownerAccountToken) {
		// Follows the same null rule as the other setters: it throws IllegalArgumentException
		// wrapping RestException 700 and writes nothing.
		if (ownerAccountToken == null) {
			throw new IllegalArgumentException(new RestException(700,
					"Account token shouldn't be null vlaue"));
		} else {
			FlintPreferenceManager fm = new FlintPreferenceManager(context);
			SharedPreferences.Editor edit = fm.getPreferenceEditior();
			edit.putString(OWNER_ACCOUNT_TOKEN, ownerAccountToken);
			edit.commit();
		}
	}

	/**
	 * Returns null when no user auth token is stored.
	 */
	public String fetchUserToken() {
		FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
				context);
		return flintPreferenceManager.getPreference().getString(
				USER_AUTH_TOKEN, null);
	}

	/**
	 * sets the user auth token.
	 * 
	 * @param userToken
	 *            user auth token.
	 */
	public void setUserToken(String userToken) {
		if (userToken == null) {
			throw new IllegalArgumentException(new RestException(700,
					"Account token shouldn't be null vlaue"));
		} else {
			FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
					context);
			SharedPreferences.Editor edit = flintPreferenceManager.getPreferenceEditior();
			edit.putString(USER_AUTH_TOKEN, userToken);
			edit.commit();
		}
	}

	/**
	 * Rejects null as the other setters do, and stores the value under DEVICE_TOKEN, which
	 * fetchDeviceToken reads.
	 */
	public void setDeviceToken(String deviceToken) {
		if (deviceToken == null) {
			throw new IllegalArgumentException(new RestException(700,
					"Account token shouldn't be null vlaue"));
		} else {
			FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
					context);
			SharedPreferences.Editor edit = flintPreferenceManager.getPreferenceEditior();
			edit.putString(DEVICE_TOKEN, deviceToken);
			edit.commit();
		}
	}

	/**
	 * Returns null until setDeviceToken has stored a value.
	 */
	public String fetchDeviceToken() {
		FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(
				context);
		return flintPreferenceManager.getPreference().getString(DEVICE_TOKEN,
				null);
	}

}
