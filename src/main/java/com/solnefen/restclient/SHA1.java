package com.solnefen.restclient;

import android.util.Base64;

import com.solnefen.util.FlintLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Class for carrying out the SHA-1 Calculation
 */
public class SHA1 {
	/**
	 * List used in the calculation of the SHA-1 Signature
	 */
	private List<Byte> content = new ArrayList<Byte>();

	/**
	 * Helper method for the List class
	 * 
	 * @param byteArray
	 *            Bytes from the post string that needs to be added to the Byte
	 *            list
	 */
	public void update(byte[] byteArray) {
		content.addAll(Arrays.asList(ArrayUtils.toObject(byteArray)));
	}

	/**
	 * Method to update the SHA-1 value. Includes only those bytes from the
	 * XML-data that are defined in the offset and length
	 * 
	 * @param byteArray
	 *            Bytes from the post string that needs to be added to the list
	 * @param byteArrayOffset
	 *            Offset defining the first byte from the byte array that should
	 *            be used for the SHA-1 calculation
	 * @param byteArrayLength
	 *            Length defining the number of bytes used for the SHA-1
	 *            calculation from the byte array.
	 */
	public void update(byte[] byteArray, int byteArrayOffset,
			int byteArrayLength) {
		for (int i = byteArrayOffset; i < byteArrayOffset + byteArrayLength; i++) {
			content.add(byteArray[i]);
		}
	}

	/**
	 * Method to generate SHA-1 signature of the input bytes.
	 * 
	 * @param convertme
	 *            Bytes for which the SHA-1 signature is required
	 * @return URL-encoded Base64 SHA1 signature for the input bytes
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	public String shaSum(byte[] convertme) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		
		String base64Encoded = Base64.encodeToString(md.digest(convertme), 0); 
		
		base64Encoded=base64Encoded.trim(); 
		FlintLog.d("Base 64 encoded value" + base64Encoded);
		String utf8EncodedValue = URLEncoder.encode(base64Encoded,"UTF-8");
		FlintLog.d("UTF 8 encoded value" + utf8EncodedValue);
		return utf8EncodedValue;

	}

	/**
	 * Method to convert a List of byte in to an array of byte
	 * 
	 * @param in
	 *            List of Byte to be converted
	 * 
	 * @return Array of Byte
	 */
	public byte[] toByteArray(List<Byte> in) {
		final int n = in.size();
		byte[] ret = new byte[n];
		for (int i = 0; i < n; i++) {
			ret[i] = in.get(i);

		}
		return ret;
	}

	/**
	 * Method to return the signature for the SHA-1 calculation
	 * 
	 * @return SHA-1 signature
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	public String getSignature() throws NoSuchAlgorithmException,
			UnsupportedEncodingException {

		return shaSum(toByteArray(content));

	}

	public String getSha1Hash() throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		return shaSumWithoutUtfEncode(toByteArray(content));
	}

	
	public String shaSumWithoutUtfEncode(byte[] convertme) throws NoSuchAlgorithmException, UnsupportedEncodingException {		
		MessageDigest md = MessageDigest.getInstance("SHA-1");		
		String base64Encoded = Base64.encodeToString(md.digest(convertme), 0);		
		base64Encoded=base64Encoded.trim();
		FlintLog.d("Base 64 encoded value"+base64Encoded);		
		return base64Encoded;		
		
		}
}
