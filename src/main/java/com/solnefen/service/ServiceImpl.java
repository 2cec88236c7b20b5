/*
 * Implements the client side of a signed XML-over-HTTP merchant API as a single instance per
 * process, created lazily and returned by getInstance. Most request methods follow one path:
 * openChannel refreshes the security and channel tokens when their saved timestamps are more than
 * fifteen minutes old, generateUrl adds the u, c and optional n query parameters, a StringBuilder
 * collects an XML body that starts with XML_SCHEME, the inherited createSignature signs the URL
 * and body, and the signature is appended to the URL before RestCalls sends it. ParseapiXML turns
 * the reply into value objects, which are then written to DBAdapter, FlintPreferenceManager or the
 * stored ChargeTransaction. Tokens live behind inherited fetch and set methods, so a login through
 * doLogin must have stored a user token and an account token before generateUrl can build a usable
 * URL. Multi-step flows such as card scanning, upload and charging pass data to one another
 * through that stored ChargeTransaction.
 */
package com.solnefen.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.solnefen.apis.RestApis;
import com.solnefen.apis.RestCalls;
import com.solnefen.client.ClientDB;
import com.solnefen.client.Constants;
import com.solnefen.db.DBAdapter;
import com.solnefen.modal.Enforcement;
import com.solnefen.modal.client.response.Client;
import com.solnefen.modal.client.response.ClientList;
import com.solnefen.modal.client.response.CreateClientResponse;
import com.solnefen.modal.config.ConfigResponse;
import com.solnefen.modal.coupons.Coupon;
import com.solnefen.modal.ordercount.OrderCount;
import com.solnefen.modal.requestbody.device.Params;
import com.solnefen.modal.requestbody.device.Request;
import com.solnefen.parser.ParseapiXML;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.util.DeviceUuidFactory;
import com.solnefen.util.FlintLog;
import com.solnefen.util.Url;
import com.solnefen.util.Util;
import com.solnefen.views.Constant;
import com.solnefen.vo.AppUpdateResponse;
import com.solnefen.vo.Channel;
import com.solnefen.vo.ChargeTransaction;
import com.solnefen.vo.CreditCardNumber;
import com.solnefen.vo.Help;
import com.solnefen.vo.InvoiceEntry;
import com.solnefen.vo.InvoiceTransaction;
import com.solnefen.vo.Merchant;
import com.solnefen.vo.OnlineTransaction;
import com.solnefen.vo.PaymentMethod;
import com.solnefen.vo.PaymentMode;
import com.solnefen.vo.RatingFeedback;
import com.solnefen.vo.SavePayment;
import com.solnefen.vo.ScanSet;
import com.solnefen.vo.ServiceItem;
import com.solnefen.vo.TaxPreferences;
import com.solnefen.vo.Transaction;
import com.solnefen.vo.TransactionResponse;
import com.google.gson.Gson;
import com.urbanairship.push.PushManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * ServiceImpl - implementation class for service layer
 */
public class ServiceImpl extends GenericService implements Service {

	// single instance of class ServiceImpl
	private static ServiceImpl service;
	// boolean variable to check request timed out
	private boolean timeout;

	/**
	 * Constructor for ServiceImpl
	 * 
	 * @param context
	 *            Context which is passed as param to GenericService constructor
	 */
	private ServiceImpl(Context context) {
		// Passes the context up to GenericService. The methods below read an inherited context
		// field instead of keeping their own, and that field is what FlintPreferenceManager,
		// DBAdapter and ChargeTransaction receive, except in methods whose own context parameter
		// shadows it.
		super(context);
	}

	/**
	 * Initializes object for ServiceImpl
	 * 
	 * @param context
	 *            Context which is required for setting, retrieving preferences
	 * @return ServiceImpl object
	 */
	public static ServiceImpl getInstance(Context context) {
		// Only the first call builds the instance, so the context passed then is the one kept for
		// the life of the process, and later callers' contexts are ignored. All callers therefore
		// share the same token state and context.
		if (service == null) {
			service = new ServiceImpl(context);
		}
		return service;
	}

	/**
	 * Service to get a Security Token
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public void getSecurityToken() throws Exception {
		FlintLog.d("get Request token call started");

		// The signature is computed over the bare token URL and then joined with a question mark,
		// so the string createSignature returns is used as ready-made query text. Most request
		// methods in this class use the same sign-then-append order.
		String sigNature = createSignature(Url.GET_SECURITY_TOKEN);
		String url = Url.GET_SECURITY_TOKEN + "?" + sigNature;

		// Call the service url for getting security token
		String response = new RestCalls(RestCalls.SCALAR).executeGetRequest(url);

		// Extract the security token from response
		ParseapiXML parse = new ParseapiXML();
		// ParseapiXML pulls the token out of the XML reply. It is stored through the inherited
		// setSecurityToken, and getChannelToken reads it back with fetchSecurityToken.
		String secToken = parse.parseTokenResponse(response);

		// save the security token and its time stamp
		setSecurityToken(secToken);

		// Save security token time stamp
		if (!TextUtils.isEmpty(secToken)) {
			// The timestamp is stored only when a non-empty token came back. An empty token leaves
			// the previous timestamp in place, so the fifteen-minute check in openChannel stays
			// true and the next call tries again.
			new FlintPreferenceManager(context)
					.setSecurityTokenTimeStamp((System.currentTimeMillis()));
		}

	}

	/**
	 * Service to get a channel token
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public void getChannelToken() throws Exception {

		// create channel request url
		String url = Url.CREATE_CHANNEL + "t=" + fetchSecurityToken();
		// calculate signature
		String signature = createSignature(url);
		// The signature covers the URL including the t= parameter and is then appended after an
		// ampersand. Url.CREATE_CHANNEL is joined to t= with no separator of its own, so the
		// constant has to end where a query parameter may begin.
		url = url + "&" + signature;

		FlintLog.d("Channel Url" + url);

		// Call the service url to get channel
		String response = new RestCalls(RestCalls.SCALAR).executePostRequest(
				url, "");

		// Extract channel token and request number from response
		ParseapiXML parse = new ParseapiXML();
		// The reply supplies three values used by later requests: the channel number and its
		// expiry time, which are stored together, and the starting request number.
		Channel channel = parse.parseChanelResponse(response);

		// Save channel token and request number
		setChannelNumber(channel.channelNumber, channel.expireTime);
		// Integer.valueOf throws NumberFormatException when the request number is missing or not
		// numeric. By then the channel number has already been stored, but the timestamp below has
		// not, so openChannel asks for a new channel on its next call.
		setRequestNumber(Integer.valueOf(channel.requestNumber));

		// Save channel request time stamp
		new FlintPreferenceManager(context)
				.setChannelNumberTimeStamp(System.currentTimeMillis());

	}

	/**
	 * Open channel by getting security token/channel token
	 *
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public void openChannel() throws Exception {
		// get current time stamp
		long currentTimeStamp = System.currentTimeMillis();
		// Both timestamps are read fresh from preferences on each call, so tokens fetched by any
		// earlier call count toward the fifteen-minute window.
		FlintPreferenceManager fm = new FlintPreferenceManager(context);
		// security/channel time stamps
		long securityPreviousTimeStamp = fm.getSecurityTokenTimeStamp();
		long channelNumberTimeStamp = fm.getChannelNumberTimeStamp();

		// if the condition matches, then get a security token
		if (currentTimeStamp - securityPreviousTimeStamp > 15 * 60 * 1000) {
			// The window is 15 * 60 * 1000 = 900,000 ms. Example: with a token saved at 1,000,000
			// ms, a check at 1,950,000 ms gives a gap of 950,000, which exceeds the window, so a
			// new token is requested; at 1,800,000 ms the gap is 800,000 and the saved token is
			// reused. The security token is renewed first because getChannelToken puts
			// fetchSecurityToken into its URL.
			getSecurityToken();
		}

		// if the condition matches, then get a channel token
		if (currentTimeStamp - channelNumberTimeStamp > 15 * 60 * 1000) {
			// The channel timestamp is checked on its own, so either token can be renewed without
			// the other. If getSecurityToken throws, this check is never reached and the exception
			// goes to the caller.
			getChannelToken();
		}

	}


	/**
	 * Track an analytics event for the user
	 *
	 * @throws Exception
	 *             Caught in the caller class
	 **/
	public void trackNanigansEventForUser(String uid, String type, String name, HashMap<String, String> properties) throws Exception {

		// Each of the three checks returns early with only a log line, so a missing uid, type or
		// name never reaches the network and the caller gets no exception.
		if(uid != null && uid.length() != 0) {

		} else {
			FlintLog.d("TRACK EVENT ERROR: uid required");
			return;
		}

		if(type != null && type.length() != 0) {

		} else {
			FlintLog.d("TRACK EVENT ERROR: type required");
			return;
		}

		if(name == null || name.length() == 0) {
			FlintLog.d("TRACK EVENT ERROR: name required");
			return;
		}

		// Facebook app id for the tracking service
		String unique = "";
		String appId = "YOUR_FB_APP_ID";
		// The event fields are inserted into the query string as given, with no URL encoding, and
		// the unique parameter is always empty.
		String urlString = "http://api.nanigans.com/mobile.php?type=" + type + "&name=" + name + "&unique=" + unique + "&user id=" + uid +"&fb app id" + appId;


		// The reply is only logged. Nothing is parsed or stored, and exceptions from RestCalls
		// propagate to the caller.
		String response = new RestCalls(RestCalls.SCALAR).executeGetRequest(urlString);
		FlintLog.d("Response" + response);
	}

	/**
	 * Service to get a merchant info
	 *
	 * @throws Exception
	 *             Caught in the caller class
	 * @param userName
	 *            Merchant user name
	 * @param password
	 *            Merchant password
	 */
	@Override
	public Merchant getMerchent(String userName, String password)
			throws Exception {
		// call create account service
		return createAccountExt(userName, password, fetchChannelNumber(),
				fetchRequestNumber(), null, null, null, null);
	}

	/**
	 * Service to do login
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 * @param userName
	 *            Merchant user name
	 * @param password
	 *            Merchant password
	 */
	private Merchant createAccountExt(String userName, String password,
			String channelNumber, int requestNumber, String partnerKey,
			String partnerResellerKey, String referralId, String partnerUserId)
			throws Exception {
		Merchant merchant;
		// Both credentials must be non-null and non-empty. Otherwise no request is made and null
		// is returned, so callers of doLogin and getMerchent have to handle a null merchant.
		if (userName != null && password != null && !userName.isEmpty()
				&& !password.isEmpty()) {
			// create create account url with c,n params
			StringBuilder url = new StringBuilder(Url.CREATE_ACCOUNT);
			// Unlike generateUrl, this URL carries no u= parameter and does not depend on a stored
			// user token, so the login path never re-enters callDoLoginIfUserTokenEmpty.
			url.append("?c=");
			url.append(channelNumber);
			url.append("&n=");
			url.append(requestNumber);

			// create request body
			StringBuilder acc = new StringBuilder(XML_SCHEME);
			acc.append("<params>");
			// The user name is trimmed and lowercased, while the password is only trimmed; for
			// example " ShopUser " is sent as shopuser. Neither value goes through Util.escapeXml.
			acc.append("<username>"
					+ userName.trim().toLowerCase()
					+ "</username>");
			acc.append("<password>" + password.trim() + "</password>");
			// The four partner fields are optional elements, written only when non-empty.
			// getMerchent passes null for all four, so a normal login body holds just the username
			// and password.
			if (partnerKey != null && !partnerKey.isEmpty()) {
				acc.append("<partnerKey>").append(partnerKey)
						.append("</partnerKey>");
			}
			if (partnerResellerKey != null && !partnerResellerKey.isEmpty()) {
				acc.append("<partnerResellerKey>").append(partnerResellerKey)
						.append("</partnerResellerKey>");
			}
			if (partnerUserId != null && !partnerUserId.isEmpty()) {
				acc.append("<partnerUserId>").append(partnerUserId)
						.append("</partnerUserId>");
			}
			if (referralId != null && !referralId.isEmpty()) {
				acc.append("<partnerUserReferrerId>").append(referralId)
						.append("</partnerUserReferrerId>");
			}
			// Only the closing tags are appended here, so XML_SCHEME has to open the request
			// element.
			acc.append("</params></request>");

			// calculate signature
			String signature = createSignature(url.toString(), acc.toString(),
					null, 0, 0);
			// The five-argument createSignature covers both the URL and the XML body; the trailing
			// null, 0, 0 mean there is no binary content, which only uploadDataMultipart supplies.
			// The signature is computed before it is appended because it cannot cover itself.
			url.append("&" + signature);

			// Call the service url for login
			RestCalls scalarRestCall = new RestCalls(RestCalls.SCALAR);
			String response = scalarRestCall.executePostRequest(
					url.toString(), acc.toString());
			Log.d("Login Response", response);
			// extract merchant info from login response
			ParseapiXML parseResponse = new ParseapiXML();
			// The next lines dereference both merchant and merchant.account, so a reply the parser
			// cannot turn into both ends in a NullPointerException for the caller.
			merchant = parseResponse.parseSignInResponse(response);

			// save merchant info – user key, account key
			setUserToken(merchant.userkey);
			// generateUrl reads the user token and account token stored here for its u= parameter
			// and its ACCOUNT_KEY placeholder on later requests.
			setAccountToken(merchant.account.key);

			// update merchant profile and account details
			DBAdapter dbAdapter = DBAdapter.getInstance();
			FlintPreferenceManager manager = new FlintPreferenceManager(context);

			// A null default memo is stored as an empty string, so this path never writes null to
			// that preference.
			manager.setDefaultMemo(merchant.defaultMemo != null ? merchant.defaultMemo : "");
			// The merchant profile and its account object are both written to the local database
			// through the DBAdapter singleton.
			dbAdapter.updateMerchantProfile(context, merchant);
			dbAdapter.updateMerchantAccount(context, merchant.account);
		} else {

			FlintLog.e("Unable to create platform account with empty username / password ");
			merchant = null;
		}
		return merchant;

	}

	/**
	 * Service to create device for a user
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public String createDeviceForUser() throws Exception {

		// Signed with a request number and the stored user and account tokens, like the other
		// authenticated calls.
		StringBuffer urlBuffer = generateUrl(Url.CREATE_DEVICE_FOR_USER,
				fetchRequestNumber());
		Hashtable<String, String> parmeterList = new Hashtable<String, String>();

		// This body opens with its own literal request element carrying a namespace instead of
		// XML_SCHEME, and it holds only the hardware id.
		StringBuilder acc = new StringBuilder("<request xmlns=\"http://api.scanr.com/rest/20080315\">");
		acc.append("<params><hardwareId>");
		DeviceUuidFactory uuid = new DeviceUuidFactory(context);
		// The hardware id comes from DeviceUuidFactory, and the same factory is read again below
		// for the Params object, so both forms carry the same id.
		acc.append(uuid.getDeviceUuid());
		acc.append("</hardwareId></params></request>");
		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);
		FlintLog.d("Url" + urlBuffer.toString());
		FlintLog.d("Content body" + acc.toString());
		
		// A Request with Params that mirror the XML body is built and logged. The POST below still
		// sends the string body in acc.
		Request request = new Request();
		request.setXmlns(XMLNS);

		Params params = new Params();
		params.setHardwareId(uuid.getDeviceUuid().toString());

		request.setParams(params);
		FlintLog.d("create device Request Retrofit :" + request.toString());


		// Call the service url for creating a device for user
		RestCalls scalarRestCall = new RestCalls(RestCalls.SCALAR);
		String response = scalarRestCall.executePostRequest(urlBuffer.toString(), acc.toString());
		// get the device key from response
		ParseapiXML parseResponse = new ParseapiXML();
		FlintLog.d("create device response"+response);
		// The device key is stored in preferences as well as returned. uploadDataMultipart reads
		// it back from there, so a device must have been created before a scan upload carries a
		// real key.
		String deviceKey = parseResponse.parseCreateDeviceForUser(response);
		new FlintPreferenceManager(context).setDeviceKeyFromServer(deviceKey);
		return deviceKey;

	}

	/**
	 * Generate url with user key, channel and request number
	 * 
	 * @param url
	 * @param requestNumber
	 */
	private StringBuffer generateUrl(String url, int requestNumber) {
		// fetch fm account token, channel/request number
		String userKey = fetchUserToken();

		// An empty or null user token triggers a relogin from stored credentials, and the token is
		// then read again so the URL carries whatever that login stored. If the relogin stores
		// nothing, the URL gets u= followed by an empty value or the text null.
		if (userKey == null || (userKey != null && userKey.equals(""))) {
			callDoLoginIfUserTokenEmpty();
			userKey = fetchUserToken();
		}

		String accountKey = fetchAccountToken();
		// String.replace throws NullPointerException when the replacement is null, so a missing
		// account token stops the request here. Templates without the ACCOUNT_KEY placeholder pass
		// through unchanged.
		String s = url.replace("ACCOUNT_KEY", accountKey);
		StringBuffer urlBuffer = new StringBuffer(s);
		// Parameters are appended straight after the template, so each Url constant must already
		// end with its query separator. Example: with user token U9, channel C7 and request number
		// 5, a template ending in ? becomes ...?u=U9&c=C7&n=5.
		urlBuffer.append("u=");
		urlBuffer.append(userKey);
		urlBuffer.append("&");
		urlBuffer.append("c=");
		urlBuffer.append(fetchChannelNumber());
		// The n parameter is added only for a positive request number; zero or a negative value
		// leaves it out, while u and c are always present.
		if (requestNumber > 0) {
			urlBuffer.append("&");
			urlBuffer.append("n=");
			urlBuffer.append(requestNumber);
		}
		return urlBuffer;

	}

	/**
	 * Generate url with user key, channel and request number and store the
	 * values in postData
	 * 
	 * @param url
	 * @param requestNumber
	 */
	private StringBuffer generateUrlData(String url, int requestNumber,
			Hashtable postData) {
		// fetch fm account token, channel/request number
		String userKey = fetchUserToken();
		// Unlike generateUrl, the user token is not read again after the relogin, so the u= value
		// below is the one read before it.
		if (userKey == null || (userKey != null && userKey.equals(""))) {
			callDoLoginIfUserTokenEmpty();
		}
		String accountKey = fetchAccountToken();
		// Hashtable rejects null keys and values with NullPointerException, so a null account
		// token, user token or channel number stops the call here. The keys u=, c= and n= keep
		// their trailing equals sign, and n= is stored even when it is zero or negative, although
		// the URL then omits it.
		postData.put("ACCOUNT_KEY", accountKey);
		String s = url.replace("ACCOUNT_KEY", accountKey);
		StringBuffer urlBuffer = new StringBuffer(s);
		urlBuffer.append("u=");
		urlBuffer.append(userKey);
		postData.put("u=", userKey);
		urlBuffer.append("&");
		urlBuffer.append("c=");
		String chno = fetchChannelNumber();
		postData.put("c=", chno);
		postData.put("n=", requestNumber);
		urlBuffer.append(chno);
		if (requestNumber > 0) {
			urlBuffer.append("&");
			urlBuffer.append("n=");
			urlBuffer.append(requestNumber);
		}
		return urlBuffer;

	}

	/**
	 * Call do login when user token is empty
	 */
	private void callDoLoginIfUserTokenEmpty() {

		/*
		 * If sdcard is enabled read data from sdcard and call Do Login
		 */
		if (Util.checkSdCard()) {
			// Runs only when Util.checkSdCard reports usable storage and the credential file
			// exists. Otherwise nothing happens and the caller continues with its empty token.
			File credentialFile = new File(Constant.FILE_PATH_CREDENTIAL);
			// If file exists
			if (credentialFile.exists()) {
				// Read data from decrypted file
				String decryptedString = Util.getSdcardData(credentialFile);
				// The stored text holds the login name and password separated by a space. If the
				// text holds only one token, the second nextToken throws NoSuchElementException;
				// that call is outside the try below, so the exception reaches the caller of
				// generateUrl.
				if (!decryptedString.equals("")) {
					// create a tokenizer instance using the credentials string
					StringTokenizer tokenizer = new StringTokenizer(
							decryptedString, " ");
					String previousMailId = tokenizer.nextToken();
					String previousPassword = tokenizer.nextToken();
					// Call do Login service for logging to the account again
					try {
						// doLogin opens the channel and calls createAccountExt, which stores fresh
						// user and account tokens. That path builds its URL without generateUrl,
						// so it cannot come back here. Any exception is printed and swallowed,
						// which leaves the tokens as they were.
						doLogin(previousMailId, previousPassword);
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			}

		}

	}

	/**
	 * Service to get all service items
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public List<ServiceItem> getAllServiceItem() throws Exception {
		// open channel by getting security/channel token
		openChannel();
		// generate url with request number and fetch signature
		StringBuffer urlBuffer = generateUrl(Url.GET_SERVICE_ITEMS,
				fetchRequestNumber());
		// GET requests use the one-argument createSignature, which signs the URL alone because
		// there is no body.
		String signature = createSignature(urlBuffer.toString());
		urlBuffer.append("&" + signature);

		// create retrofit instance
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(Url.NEW_STAGING_URL + "/")
				.addConverterFactory(ScalarsConverterFactory.create()).build();
		// create service instance
		RestApis service = retrofit.create(RestApis.class);
		// Call the service url to get service items with Http GET method
		Call<String> call = service.executeGetRequest(urlBuffer.toString());
		// Retrofit is built on each call. The base URL gets a trailing slash, which Retrofit
		// requires of base URLs, and the scalars converter delivers the body as a String.
		// execute() is synchronous and blocks this thread until the reply arrives or an
		// IOException is thrown.
		Response<String> responseObject = call.execute();

		// Retrofit's body() is null when the HTTP status is not successful, and that null is
		// passed to the parser unchanged.
		String response = responseObject.body();

		// Extract the service items info from response
		FlintLog.d("Service Items " + response);
		ParseapiXML parseResponse = new ParseapiXML();
		List<ServiceItem> serviceItems = parseResponse
				.parseServiceItems(response);
		FlintLog.d(" === " + serviceItems);
		// save service items info to database
		DBAdapter dbAdapter = DBAdapter.getInstance();
		// The parsed list is written to the local database as preset items before the same list is
		// returned.
		dbAdapter.updatePresetItems(context, serviceItems);
		FlintLog.d("The service items" + serviceItems);
		return serviceItems;

	}

	/**
	 * Service to get the merchant details
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Merchant getMerchantDetails() throws Exception {
		// A failure to refresh the tokens is ignored here; the request then goes out with whatever
		// tokens are already stored.
		try {
			openChannel();
		} catch (Exception e) {
		}

		// generate url with request number and fetch signature
		StringBuffer urlBuffer = generateUrl(Url.GET_MERCHANT_INFO,
				fetchRequestNumber());
		String signature = createSignature(urlBuffer.toString());
		urlBuffer.append("&" + signature);

		// Call the service url to get merchant info
		RestCalls scalarRestCall = new RestCalls(RestCalls.SCALAR);
		String response = scalarRestCall
				.executeGetRequest(urlBuffer.toString());
		// Extract the merchant info from response
		ParseapiXML parseResponse = new ParseapiXML();
		// extractErrorInformation runs on the raw reply before the merchant is parsed, and
		// anything it throws ends the call before any state is saved.
		parseResponse.extractErrorInformation(response);
		Merchant merchant = parseResponse.parseMerchant(response);
		if (merchant != null) {
			// getMerchantEvents puts the parent key saved here as the owner account token into its
			// OWNER_ACCOUNT_KEY placeholder.
			setOwnerAccountToken(merchant.getParentKey());
			FlintLog.d("flintStaging",
					"parent key == " + merchant.getParentKey());
			FlintLog.d("flintStaging",
					"parent email == " + merchant.getParentAccountLogin());

			// save merchant info to database
			DBAdapter dbAdapter = DBAdapter.getInstance();
			dbAdapter.addMerchantDetails(context, merchant);

			if (merchant.getIsTipActivated() != null) {
				// The tip flag is compared with True ignoring case: True or TRUE turn tips on, any
				// other non-null text turns them off, and a null flag leaves the preference
				// untouched.
				if ("True".equalsIgnoreCase(merchant.getIsTipActivated())) {
					new FlintPreferenceManager(context).setTips(true);

				} else {
					new FlintPreferenceManager(context).setTips(false);

				}

			}

			// A null memo leaves the saved memo text as it was, while an empty string still
			// overwrites it.
			if (merchant.getDefaultMemo()!=null) {

				new FlintPreferenceManager(context).setMemoText(merchant.getDefaultMemo());

			}
			
			// Subscription status
			int subscriptionStatus;
			int subscriptionLevel;

			// Both numbers are parsed inside one try, so if either is non-numeric or null, both
			// fall back to 0. Example: status 30 with level abc stores 0 and 0, not 30 and 0.
			try {
				subscriptionStatus = Integer.parseInt(merchant.getSubscriptionStatus());
				subscriptionLevel = Integer.parseInt(merchant.getSubscriptionLevel());
				FlintLog.d("FlintLog", "Current Subscription :"+subscriptionLevel+" : "+subscriptionStatus);
			} catch (NumberFormatException e) {
				subscriptionStatus = 0;
				subscriptionLevel = 0;
			}

			new FlintPreferenceManager(context).setSubscriptionStatus(subscriptionStatus, subscriptionLevel);
			
		}
		FlintLog.d("The Merchant info" + response);
		return merchant;

	}

	/**
	 * Service to get the merchant info
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Merchant getMerchantInfo() throws Exception {

		// getMerchantDetails opens the channel again. Straight after this call the timestamps are
		// fresh, so the second openChannel normally makes no request.
		openChannel();
		Merchant merchant = getMerchantDetails();

		return merchant;
	}

	/**
	 * Service to get all payment methods
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public PaymentMethod getAllPaymentMethods() throws Exception {
		// generate url with request number and fetch signature
		StringBuffer urlBuffer = generateUrl(Url.GET_PAYMENT_METHODS,
				fetchRequestNumber());
		// There is no openChannel here; the channel and request number stored by an earlier call
		// are used as they are.
		String signature = createSignature(urlBuffer.toString());
		urlBuffer.append("&" + signature);

		// Call the service url
		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executeGetRequest(urlBuffer.toString());
		FlintLog.d("The Merchant info" + response);
		ParseapiXML parseResponse = new ParseapiXML();
		PaymentMethod paymentMethod = parseResponse
				.parsePaymentMethod(response);
		return paymentMethod;
	}

	/**
	 * Set device token
	 * 
	 * @param isactive
	 *            whether notifications are active
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Object setNotificatoinToken(String isactive) throws Exception {

		// The device token sent to the server is the push registration id from the shared
		// PushManager.
		String appID = PushManager.shared().getAPID();

		String versionName = "1.0";
		int versionCode = 0;
		// If the package lookup fails, the defaults remain: version 1.0 and build 0.
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Example: Android release 9, version name 2.4 and version code 41 give Android 9 v2.4
		// b41.
		String appVersion = "Android " + Build.VERSION.RELEASE + " v"
				+ versionName + " b" + versionCode;
		FlintLog.d("appVersion:: " + appVersion);

		StringBuffer urlBuffer = generateUrl(Url.SET_NOTIFICATION_TOKEN,
				fetchRequestNumber());

		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append("<params><deviceToken>");
		acc.append(appID + "</deviceToken>");
		acc.append("<appVersion>" + appVersion + "</appVersion>");
		// isactive is written into the body as given, without checks.
		acc.append("<isActive>" + isactive + "</isActive></params></request>");
		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);
		FlintLog.d("Url" + urlBuffer.toString());
		FlintLog.d("Content body" + acc.toString());

		// call service and get the response
		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executePostRequest(urlBuffer.toString(),
				acc.toString());

		FlintLog.d("Set DeviceToken:: " + response);
		return response;
	}

	/**
	 * Get all invoice for user
	 *
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public List<InvoiceTransaction> getAllInvoiceForUser() throws Exception {
		openChannel();
		// generate url with request number and fetch signature
		StringBuffer urlBuffer = generateUrl(Url.GET_ALL_INVOICE_FOR_USER,
				fetchRequestNumber());
		String signature = createSignature(urlBuffer.toString());
		urlBuffer.append("&" + signature);
		// Call the service url to get all invoice for user
		RestCalls scalarRestCall = new RestCalls(RestCalls.SCALAR);
		String response = scalarRestCall
				.executeGetRequest(urlBuffer.toString());

		FlintLog.d("All Invoices:: " + response);
		// Extract info from response
		ParseapiXML parseResponse = new ParseapiXML();
		List<InvoiceTransaction> invoiceTransaction = parseResponse
				.parseInvoiceTransactions(response);
		// save invoice info to database
		DBAdapter dbAdapter = DBAdapter.getInstance();
		// The parsed invoices are written twice, once as history rows and once as their items, and
		// each call receives the full list.
		dbAdapter.updateInvoiceHistory(context, invoiceTransaction);
		dbAdapter.updateInvoiceHistoryItem(context, invoiceTransaction);
		return invoiceTransaction;

	}

	/**
	 * Get all transactions for user
	 * 
	 * @param pageNumber
	 *            offset for for paging transaction
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public List<Transaction> getAllTransactionForUser(int pageNumber)
			throws Exception {
		// maxResults is PAGE_SIZE times (pageNumber + 1). With a PAGE_SIZE of 20, page 0 asks for
		// 20 and page 2 asks for 60. The offSet element carries the page number itself, not a row
		// count.
		int maxResults = PAGE_SIZE * (pageNumber) + PAGE_SIZE;

		StringBuffer urlBuffer = generateUrl(Url.GET_ALL_TRANSACTION_FOR_USER,
				fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append("<params><maxResults>");
		acc.append(maxResults + "</maxResults>");
		acc.append("<offSet>" + pageNumber + "</offSet>");
		// Both date elements are sent empty on every call.
		acc.append("<initDate></initDate>");
		acc.append("<endDate></endDate></params></request>");

		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);

		// Call the service url to get all transactions for user
		RestCalls scalarRestCall = new RestCalls(RestCalls.SCALAR);
		String response = scalarRestCall.executePostRequest(
				urlBuffer.toString(), acc.toString());

		FlintLog.d("All Transactions:: " + response);
		// Extract transactions info from response
		ParseapiXML parseResponse = new ParseapiXML();
		List<Transaction> transactions = parseResponse
				.parseCardTransactions(response);
		// save transactions info to database
		DBAdapter dbAdapter = DBAdapter.getInstance();
		// The page number is passed to the database writes along with the rows.
		dbAdapter.updateTransactionsHistory(context, transactions, pageNumber);
		dbAdapter.updateTransactionHistoryItems(context, transactions,
				pageNumber);

		return transactions;

	}

	/**
	 * Set all the service items for user
	 * 
	 * @param serviceItems
	 *            List of service items
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Object setAllServiceType(List<ServiceItem> serviceItems)
			throws Exception {
		openChannel();
		StringBuffer urlBuffer = generateUrl(Url.SET_SERVICE_ITEM_FOR_USER,
				fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append("<params><lineItems>");

		// Only the item name is escaped with Util.escapeXml; the amount, taxable flag and display
		// order are written in their text form. An empty list sends an empty lineItems element.
		for (ServiceItem serViceItem : serviceItems) {
			acc.append("<lineItem>");
			acc.append("<amount>" + serViceItem.amount + "</amount>");
			acc.append("<itemName>" + Util.escapeXml(serViceItem.name) + "</itemName>");
			acc.append("<isTaxable>" + serViceItem.isTaxable + "</isTaxable>");
			acc.append("<displayOrder>" + serViceItem.displayOrder
					+ "</displayOrder>");
			acc.append("</lineItem>");
		}

		acc.append("</lineItems></params></request>");
		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);
		// call service and get the response
		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executePostRequest(urlBuffer.toString(),
				acc.toString());

		FlintLog.d("All Transaction" + response);

		// The reply is only logged and the method returns null in every case, so the caller learns
		// of a failure only through a thrown exception.
		return null;
	}

	/**
	 * Downloads the logo for user to the destination file
	 * 
	 * @param context
	 *            Context object which is needed to store image from service
	 *            response to the destination file
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Bitmap getUserrLogo(Context context) throws Exception {
		InputStream in = null;

		StringBuffer urlBuffer = generateUrl(Url.GET_LOGO_FOR_USER,
				fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append("<params>");
		acc.append("<disposition>").append("inline").append("</disposition>");
		acc.append("</params></request>");

		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);

		// Call the service url to get logo for user
		RestCalls scalarRestCall = new RestCalls(RestCalls.SCALAR);
		// downloadFile posts the signed URL with the body and returns the raw ResponseBody. A null
		// result skips the file write entirely.
		ResponseBody responseBody = scalarRestCall.downloadFile(
				urlBuffer.toString(), acc.toString());
		
		if (responseBody!=null) {
			// convert the response body to inputstream
			in = responseBody.byteStream();
			BufferedInputStream input = new BufferedInputStream(in);
			try {

				// The destination comes from Util.getDestinationFilePath. When it is null, nothing
				// is written, but the stream is still closed.
				File file = Util.getDestinationFilePath(context);
				if (file!=null) {
					FileOutputStream output = new FileOutputStream(file);
					BufferedOutputStream out = new BufferedOutputStream(output);
					try {
						// The copy uses 1024-byte chunks until read returns -1 at the end of the
						// stream, and each pass writes only the bytes actually read.
						byte[] buffer = new byte[1024];
						int read = -1;
						// copy the inputStream to the destination file
						while ((read = input.read(buffer)) != -1) {
							out.write(buffer, 0, read);
						}
						// Flushing before close pushes the last partial buffer to the file. Errors
						// from closing are printed rather than thrown.
						out.flush();
					} finally {
						try {
							output.close();
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} finally {
				// The network stream is closed whether or not the copy succeeded.
				in.close();
			}
		}
	
       
        // The bitmap is not decoded here. The method returns null and leaves the logo in the
        // destination file for the caller to read.
        return null;
       
      }

    /**
     * Get sd card path as a file object
     *
     * @param context to access Environment.XXX variables
     * 
     * @return File
     */        
    private static File getRoot(Context context)
    {
        File _root = null;    
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) 
        {
            // With external storage mounted, the root is a fixed package folder under the external
            // storage directory; otherwise it falls back to the app's internal cache directory.
            _root = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.solnefen.views/");
        } 
        else 
        {
            _root=  context.getCacheDir();               
        }    

        return _root;
    } 

	/**
	 * Get payment method
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public String getEmptyUserPaymentMethod() throws Exception {
		openChannel();

		StringBuffer urlBuffer = generateUrl(Url.EMPTY_PAYMENT_METHOD,
				fetchRequestNumber());
		String signature = createSignature(urlBuffer.toString());
		urlBuffer.append("&" + signature);

		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executeGetRequest(urlBuffer.toString());

		ParseapiXML parseResponse = new ParseapiXML();
		// The reply holds the key of an empty payment method, which savePaymentMethod then fills
		// in with a second request.
		String paymentKey = parseResponse.parseEmptyUserMethod(response);
		FlintLog.d("The Merchant info" + response);
		return paymentKey;
	}

	/**
	 * Set merchant info
	 * 
	 * @param merchantInfo
	 *            Merchant info to be set
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Object setMerchantInfo(Merchant merchantInfo) throws Exception {

		StringBuffer urlBuffer = generateUrl(Url.SET_MERCHANT_INFO,
				fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append("<params>");
		// Each merchant field becomes either a filled element or a self-closing empty one, so the
		// body always lists every field and an empty value is sent as an explicit empty tag.
		// Values are inserted as given, without Util.escapeXml.
		if (!TextUtils.isEmpty(merchantInfo.businessName)) {
			acc.append("<businessName>" + merchantInfo.businessName
					+ "</businessName>");
		} else {
			acc.append("<businessName />");
		}
		if (!TextUtils.isEmpty(merchantInfo.businessType)) {
			acc.append("<businessType>" + merchantInfo.businessType
					+ "</businessType>");
		} else {
			acc.append("<businessType />");
		}
		if (!TextUtils.isEmpty(merchantInfo.businessDescription)) {
			acc.append("<businessDescription>"
					+ merchantInfo.businessDescription + "</businessDescription>");
		} else {
			acc.append("<businessDescription />");
		}

		if (!TextUtils.isEmpty(merchantInfo.defaultMemo)) {
			acc.append("<defaultMemo>"
					+ merchantInfo.defaultMemo	+ "</defaultMemo>");
		} else {
			acc.append("<defaultMemo />");
		}

		if (!TextUtils.isEmpty(merchantInfo.addressStreet1)) {
			acc.append("<addressStreet1>" + merchantInfo.addressStreet1
					+ "</addressStreet1>");
		} else {
			acc.append("<addressStreet1 />");
		}
		if (!TextUtils.isEmpty(merchantInfo.addressStreet2)) {
			acc.append("<addressStreet2>" + merchantInfo.addressStreet2
					+ "</addressStreet2>");
		} else {
			acc.append("<addressStreet2 />");
		}
		if (!TextUtils.isEmpty(merchantInfo.addressCity)) {
			acc.append("<addressCity>" + merchantInfo.addressCity
					+ "</addressCity>");
		} else {
			acc.append("<addressCity />");
		}
		if (!TextUtils.isEmpty(merchantInfo.addressState)) {
			acc.append("<addressState>" + merchantInfo.addressState
					+ "</addressState>");
		} else {
			acc.append("<addressState />");
		}
		if (!TextUtils.isEmpty(merchantInfo.addressPostalCode)) {
			acc.append("<addressPostalCode>" + merchantInfo.addressPostalCode
					+ "</addressPostalCode>");
		} else {
			acc.append("<addressPostalCode />");
		}
		if (!TextUtils.isEmpty(merchantInfo.addressCountry)) {
			acc.append("<addressCountry>" + merchantInfo.addressCountry
					+ "</addressCountry>");
		} else {
			acc.append("<addressCountry />");
		}
		if (!TextUtils.isEmpty(merchantInfo.phoneNumber)) {
			acc.append("<phoneNumber>" + merchantInfo.phoneNumber
					+ "</phoneNumber>");
		} else {
			acc.append("<phoneNumber />");
		}
		if (!TextUtils.isEmpty(merchantInfo.emailAddress)) {
			acc.append("<emailAddress>" + merchantInfo.emailAddress
					+ "</emailAddress>");
		} else {
			acc.append("<emailAddress />");
		}
		if (!TextUtils.isEmpty(merchantInfo.firstName)) {
			acc.append("<firstName>" + merchantInfo.firstName + "</firstName>");
		} else {
			acc.append("<firstName />");
		}
		if (!TextUtils.isEmpty(merchantInfo.lastName)) {
			acc.append("<lastName>" + merchantInfo.lastName + "</lastName>");
		} else {
			acc.append("<lastName />");
		}
		if (!TextUtils.isEmpty(merchantInfo.url)) {
			acc.append("<url>" + merchantInfo.url + "</url>");
		} else {
			acc.append("<url />");
		}
		if (!TextUtils.isEmpty(merchantInfo.isBCCActivated)) {
			acc.append("<isBCCActivated>" + merchantInfo.isBCCActivated
					+ "</isBCCActivated>");
		} else {
			acc.append("<isBCCActivated />");
		}
		if (!TextUtils.isEmpty(merchantInfo.isTipActivated)) {
			acc.append("<isTipActivated>" + merchantInfo.isTipActivated
					+ "</isTipActivated>");
		} else {
			acc.append("<isTipActivated />");
		}
		if (!TextUtils.isEmpty(merchantInfo.isTaxActivated)) {
			acc.append("<isTaxActivated>" + merchantInfo.isTaxActivated
					+ "</isTaxActivated>");
		} else {
			acc.append("<isTaxActivated />");
		}
		if (!TextUtils.isEmpty(merchantInfo.externalID)) {
			acc.append("<externalID>" + merchantInfo.externalID
					+ "</externalID>");
		} else {
			acc.append("<externalID />");
		}
		acc.append("</params></request>");
		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);
		// call service and get the response
		RestCalls restCall = new RestCalls(RestCalls.SCALAR);
		String response = restCall.executePostRequest(urlBuffer.toString(),
				acc.toString());
		FlintLog.d("response" + response);
		// The reply is only logged and null is returned, so a failure reaches the caller only as a
		// thrown exception.
		return null;
	}

	/**
	 * Do login
	 * 
	 * @param userName
	 *            user name for login
	 * @param password
	 *            password for login
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Merchant doLogin(String userName, String password) throws Exception {
		// The channel has to be open first because getMerchent passes fetchChannelNumber and
		// fetchRequestNumber straight into the login URL.
		openChannel();
		return getMerchent(userName, password);
	}

	/**
	 * Void transaction
	 * 
	 * @param key
	 *            transaction key
	 * @param amount
	 *            transaction amount
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public boolean voidTransaction(String key, String amount) throws Exception {
		openChannel();
		// The transaction key fills the CARD_TRANSACTION_KEY placeholder before generateUrl
		// appends the usual parameters.
		String url = Url.VOID_TRANSACTION.replace("CARD_TRANSACTION_KEY", key);
		StringBuffer urlBuffer = generateUrl(url, fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append("<params><amount>" + amount + "</amount>");
		acc.append("</params></request>");
		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);
		FlintLog.d("Url" + urlBuffer.toString());
		FlintLog.d("Content body" + acc.toString());
		// call service and get the response
		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executePostRequest(urlBuffer.toString(),
				acc.toString());
		FlintLog.d("response" + response);
		// Success means exactly HTTP 200 on this fresh RestCalls instance; any other code,
		// including 201 or 204, returns false.
		return restCalls.getResponseCode() == 200;
	}
	/**
	 * Load help feed
	 */
	public List<Help> loadHelp() throws Exception{
		// The help feed uses the SUPPORT_FEED mode of RestCalls with a relative path, and sends no
		// signature or tokens.
		String result = new RestCalls(RestCalls.SUPPORT_FEED).executeGetRequest("/support/feed/");
		String NL = System.getProperty("line.separator");
		// Bare newline characters are replaced with the platform line separator before parsing.
		result = result.replace("\n", NL);
        ParseapiXML parseResponse = new ParseapiXML();
        List<Help> helpList = parseResponse.parseHelp(result);
        return helpList;
	}
	/**
	 * Create a job for user
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public String createJobForUser() throws Exception {

		openChannel();

		// create a device
		String deviceKey = createDeviceForUser();

		// Each job first registers a device through createDeviceForUser, and that device's key
		// goes into the job body, so a job request takes at least two round trips.
		StringBuffer urlBuffer = generateUrl(Url.CREATE_JOB_FOR_USER,
				fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append("<params><deviceKey>");
		acc.append(deviceKey);
		acc.append("</deviceKey></params></request>");

		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);
		FlintLog.d("Url" + urlBuffer.toString());
		FlintLog.d("Content body" + acc.toString());

		// call service and get the response
		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executePostRequest(urlBuffer.toString(),
				acc.toString());
		FlintLog.d("create job response" + response);
		ParseapiXML parseResponse = new ParseapiXML();
		// The parsed job id is returned, and createJobItemForUser uses it as the JOB_KEY in its
		// own URL.
		String jobIDForUser = parseResponse.parseJobForUser(response);
		return jobIDForUser;

	}

	/**
	 * Create a job items for user
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public boolean createJobItemForUser(Context context) throws Exception {
		openChannel();

		// A new job, and with it a new device, is created on every call before the job item is
		// added.
		String jobKey = createJobForUser();

		String url = Url.CREATE_JOB_ITEM_FOR_USER.replace("JOB_KEY", jobKey);
		StringBuffer urlBuffer = generateUrl(url, fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		// The file name in the body is the same for every job item.
		acc.append("<params><filename>CreditCardImage.jpg</filename>");
		acc.append("</params></request>");

		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);
		FlintLog.d("Url" + urlBuffer.toString());
		FlintLog.d("Content body" + acc.toString());

		// call service and get the response
		RestCalls scalarRestCall = new RestCalls(RestCalls.SCALAR);
		String response = scalarRestCall.executePostRequest(
				urlBuffer.toString(), acc.toString());
		FlintLog.d("create job item for user response" + response);
		// parse response
		ParseapiXML parseResponse = new ParseapiXML();
		// The stored ChargeTransaction is loaded and given the job key, then passed to the parser.
		// The parser returns the object to keep, and that returned object is what gets saved.
		ChargeTransaction transactionData = new ChargeTransaction();
		transactionData = transactionData.getObject(context);
		new ChargeTransaction();
		transactionData.setJobKey(jobKey);
		transactionData = parseResponse.parseJobItemForUser(response,
				transactionData);
		FlintLog.d("create job item for user response"
				+ transactionData.getJobKey() + "ITEM:: "
				+ transactionData.getJobItemKey());
		// save response
		boolean status = transactionData.saveObject(transactionData, context);
		// The boolean returned is the result of saveObject, not of the HTTP request.
		return status;

	}

	/**
	 * Save payment method
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Object savePaymentMethod(PaymentMethod paymentMethod)
			throws Exception {

		// get payment key by invoking getEmptyUserPaymentMethod
		String paymentKey = getEmptyUserPaymentMethod();

		// The key from getEmptyUserPaymentMethod replaces the PAYMENT_METHOD_KEY placeholder;
		// replace throws NullPointerException if no key was parsed.
		String url = Url.SAVE_BANKING_PAYMENT_METHOD.replace(
				"PAYMENT_METHOD_KEY", paymentKey);
		StringBuffer urlBuffer = generateUrl(url, fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append("<params>");
		// Routing and account numbers are sent as given, or as empty elements when absent, so the
		// body always has both tags.
		if (!TextUtils.isEmpty(paymentMethod.routingNumber)) {
			acc.append("<routingNumber>" + paymentMethod.routingNumber
					+ "</routingNumber>");
		} else {
			acc.append("<routingNumber />");
		}
		if (!TextUtils.isEmpty(paymentMethod.accountNumber)) {
			acc.append("<accountNumber>" + paymentMethod.accountNumber
					+ "</accountNumber>");
		} else {
			acc.append("<accountNumber />");
		}
		acc.append("</params></request>");

		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);
		// call service and get the response
		RestCalls restCall = new RestCalls(RestCalls.SCALAR);
		String response = restCall.executePostRequest(urlBuffer.toString(),
				acc.toString());
		ParseapiXML parseResponse = new ParseapiXML();
		SavePayment savePayment = parseResponse
				.parseSavingPaymentMethod(response);
		FlintLog.d("approved=" + savePayment.approved);
		FlintLog.d("saving back acount response" + response);
		return savePayment;
	}

	/**
	 * Process job
	 * 
	 * @param jobKey
	 *            Job key
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Object doProcessJob(String jobKey) throws Exception {

		openChannel();

		String url = Url.PROCESS_JOB.replace("JOB_KEY", jobKey);
		StringBuffer urlBuffer = generateUrl(url, fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append("<params>");
		acc.append("<processingKey>YOUR_PROCESSING_KEY</processingKey>");
		acc.append("<name>original_filename.jpg</name>");
		acc.append("<description />");
		acc.append("</params></request>");

		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);
		FlintLog.d("Url" + urlBuffer.toString());
		FlintLog.d("Content body" + acc.toString());

		// call service and get the response
		RestCalls restCall = new RestCalls(RestCalls.SCALAR);
		String response = restCall.executePostRequest(urlBuffer.toString(),
				acc.toString());
		FlintLog.d("response" + response);

		// parse response
		ParseapiXML parseResponse = new ParseapiXML();

		// Only the first scan set in the list decides what happens. An empty list or a null status
		// makes get(0) or equalsIgnoreCase throw to the caller.
		List<ScanSet> scanSetList = parseResponse.parseScanSetXML(response);
		// if response is success then return scanSetList else call
		// getScanSet until time exceed
		long endTimeMillis = System.currentTimeMillis() + 1 * 60000;
		// A null list skips all polling and is returned as null.
		if (scanSetList != null) {
			// On the first reply, Success returns the list and Error returns null. Any other
			// status starts polling every 1000 ms through getScanSet with the first entry's key.
			if (scanSetList.get(0).getStatus().equalsIgnoreCase("Success")) {
				return scanSetList;
			} else if (scanSetList.get(0).getStatus().equalsIgnoreCase("Error")) {
				return null;
			} else {
				boolean success = false;
				while (!success) {
					Thread.sleep(1000);
					scanSetList = getScanSet(scanSetList.get(0).getKey());
					if (scanSetList.get(0).getStatus()
							.equalsIgnoreCase("Success")) {
						success = true;
					} else if (scanSetList.get(0).getStatus()
							.equalsIgnoreCase("Created")) {
						success = false;
					} else if (scanSetList.get(0).getStatus()
							.equalsIgnoreCase("Error")) {
						// Inside the loop, an Error status returns the list itself rather than
						// null, so callers see the error status on the returned entry.
						return scanSetList;
					}
					if (success) {
						return scanSetList;
					} else if (System.currentTimeMillis() > endTimeMillis) {
						com.solnefen.vo.Response statusResponse = new com.solnefen.vo.Response();
						statusResponse.statusCode = 1000;
						return statusResponse;
					}
				}
			}
		}

		return scanSetList;

	}

	/**
	 * Get scan set
	 * 
	 * @param scanSetKey
	 *            Scan set key
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public List<ScanSet> getScanSet(String scanSetKey) throws Exception {
		// doProcessJob calls this in its polling loop. It does not open the channel itself and
		// uses the tokens already stored.
		String url = Url.GET_SCANSET.replace("SCANSET_KEY", scanSetKey);

		StringBuffer urlBuffer = generateUrl(url, fetchRequestNumber());
		String signature = createSignature(urlBuffer.toString());
		urlBuffer.append("&" + signature);

		// call service and get the response
		RestCalls scalarRestCall = new RestCalls(RestCalls.SCALAR);
		String response = scalarRestCall.executeGetRequest(urlBuffer.toString());

		FlintLog.d("ScanSet response:: " + response);
		// parse response
		ParseapiXML parseResponse = new ParseapiXML();
		List<ScanSet> scanSetList = parseResponse.parseScanSetXML(response);

		return scanSetList;
	}

	/**
	 * Get scan set content
	 * 
	 * @param scanSetKey
	 *            Scan set key
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public boolean getScanSetContent(String scanSetKey) throws Exception {
		
		String url = Url.GET_SCANSET_CONTENT.replace("SCANSET_KEY", scanSetKey);
		StringBuffer urlBuffer = generateUrl(url, fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append("<params>");
		// The type and disposition values are the same on every request.
		acc.append("<type>24</type>");
		acc.append("<disposition>20</disposition>");
		acc.append("</params></request>");

		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);
		FlintLog.d("Url:: " + urlBuffer.toString());
		FlintLog.d("Content body:: \n" + acc.toString());

		// call service and get the response
		RestCalls restCall = new RestCalls(RestCalls.SCALAR);
		String response = restCall.executePostRequest(urlBuffer.toString(),
				acc.toString());
		FlintLog.d("response" + response);

		// parse response
		ParseapiXML parseResponse = new ParseapiXML();

		CreditCardNumber ccNumber = parseResponse
				.parseCreditCardNumbers(response);
		// A parsed card number is merged into the stored ChargeTransaction along with its scan
		// confidence, and true is returned. When the parser yields null, nothing is saved and
		// false is returned.
		if (ccNumber != null) {
			FlintLog.d("=================================");
			FlintLog.d("Confidence:: " + ccNumber.getConfidence());
			FlintLog.d("=================================");
			// save response
			ChargeTransaction transactionData = new ChargeTransaction();
			transactionData = transactionData.getObject(context);
			transactionData.setcardNumberScanConfidence(ccNumber
					.getConfidence());
			transactionData.setCardNumber(ccNumber.getCcNumber());
			transactionData.saveObject(transactionData, context);
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Create scan job
	 * 
	 * @param bitmap
	 *            bitmap object
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public String uploadDataMultipart(Bitmap bitmap) throws Exception {

		openChannel();
		// The boundary separates the multipart parts and is repeated in the Content-Type header
		// below, so its text must not occur inside the XML or the image bytes.
		String boundary = "---yuighjbmm344gjj34gjmnbmm34jhg34bmmm4bm3422m";

		// convert bitmap to bytes
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG compression is lossless, so the quality value 100 has no effect on the bytes. These
		// bytes are what the body carries and what the signature covers.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] imageBytes = stream.toByteArray();
		String imageData = Base64.encodeToString(imageBytes, Base64.DEFAULT);

		// generate url
		StringBuffer urlBuffer = generateUrl(Url.UPLOAD_SCAN_IMAGE,
				fetchRequestNumber());
		FlintPreferenceManager fm = new FlintPreferenceManager(context);
		FlintLog.d("flintStaging", "devicekeyfromserver :: "
				+ fm.getDeviceKeyFromServer());
		// The device key saved by createDeviceForUser is read back here.
		String deviceKey = fm.getDeviceKeyFromServer();
		// Math.random() times 100000, cast to int, gives 0 to 99999. For example, 0.4213 gives
		// 42130 and the charge id UT42130. Nothing here checks for repeats.
		int randomNumber = (int) (Math.random() * 100000);
		String chargeId = "UT" + String.valueOf(randomNumber);
		String versionName = Util.getAppVersionName(context);

		// save transaction info to preference
		ChargeTransaction transactionData = new ChargeTransaction();
		transactionData = transactionData.getObject(context);
		transactionData.setChargeId(chargeId);
		// Saving the charge id in the stored ChargeTransaction lets chargeTransaction send the
		// same id later in its chargeId element.
		transactionData.saveObject(transactionData, context);

		// create xml data for multipart request
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append("<params>");
		acc.append("<device>" + Build.MODEL + "</device>");
		acc.append("<deviceKey>" + deviceKey + "</deviceKey>");
		acc.append("<chargeId>" + chargeId + "</chargeId>");
		acc.append("<softwareVersion>" + versionName + "</softwareVersion>");
		acc.append("</params></request>");

		// The body has two parts: the XML params part named XML, then the headers of the image
		// part. The image bytes themselves are appended afterwards as raw binary, not as text.
		StringBuilder strbuilder = new StringBuilder();
		strbuilder.append("--");
		strbuilder.append(boundary + "\r\n");
		strbuilder
				.append("Content-Disposition: form-data; name=\"XML\"\r\n");
		strbuilder.append("Content-Type: text/xml\r\n\r\n");
		strbuilder.append(acc.toString());
		strbuilder.append("\r\n--" + boundary + "\r\n");
		strbuilder
				.append("Content-Disposition: form-data; name=\"None\"; filename=\"scanned_img.jpg\"\r\n");
		strbuilder.append("Content-Type: image/jpeg\r\n");
		strbuilder.append("Content-Transfer-Encoding: binary\r\n\r\n");

		FlintLog.d("flintStaging20", "strBuilder :: " + strbuilder);

		byte[] bs = new byte[strbuilder.length() + imageData.length()];
		// The header text is encoded as UTF-8 and followed directly by the raw image bytes.
		// Example: 412 header bytes and a 10,000-byte image give a 10,412-byte array, with the
		// image starting at index 412.
		byte[] postData = strbuilder.toString().getBytes("UTF-8");
		byte[] temp = imageBytes;

		byte[] withImageData = new byte[postData.length + temp.length];
		System.arraycopy(postData, 0, withImageData, 0, postData.length);
		System.arraycopy(temp, 0, withImageData, postData.length, temp.length);

		// The closing boundary ends with two extra dashes, which mark the end of the multipart
		// body; it is appended after the image in the same way.
		String footer = "\r\n--" + boundary + "--\r\n";
		byte[] temp2 = footer.getBytes("UTF-8");

		byte[] finalPostData = new byte[withImageData.length + temp2.length];
		System.arraycopy(withImageData, 0, finalPostData, 0,
				withImageData.length);
		System.arraycopy(temp2, 0, finalPostData, withImageData.length,
				temp2.length);

		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				temp, 0, temp.length);
		urlBuffer.append("&" + signature);
		FlintLog.d("flintStaging20", "url :: " + urlBuffer.toString());
		FlintLog.d("flintStaging20", "xml :: " + acc.toString());
		// Both the connection timeout and the socket read timeout are 60 seconds.
		int TIMEOUT_MILLISEC = 60 * 1000;
		String responseBody = null;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				TIMEOUT_MILLISEC);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MILLISEC);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);

		HttpPost httpost = new HttpPost(urlBuffer.toString());
		FlintLog.d("flintStaging20",
				"Length of the bytes" + finalPostData.length);
		// The boundary in this header must match the one used to frame the body.
		httpost.setHeader("Content-Type", "multipart/form-data; boundary="
				+ boundary);

		// This setting is expecting only english response from server
		httpost.setHeader("Accept-Language", "en-us");
		httpost.setHeader("Accept-Encoding", "gzip, deflate");
		httpost.setHeader("User-Agent", "Android Multipart HTTP Client 1.0");

		ByteArrayEntity entity = new ByteArrayEntity(finalPostData);
		httpost.setEntity(entity);

		try {
			HttpResponse response = client.execute(httpost);
			FlintLog.d("flintStaging20",
					"Response status line:" + response.getStatusLine());
			// Status codes 200 through 204 count as success, and the body is read as UTF-8. Any
			// other code is logged and leaves responseBody null, so the method returns null.
			if (response.getStatusLine().getStatusCode() >= 200
					&& response.getStatusLine().getStatusCode() <= 204) {
				InputStream is = response.getEntity().getContent();
				responseBody = IOUtils.toString(is, "UTF-8");
				FlintLog.d("flintStaging20", "response body :: " + responseBody);

			} else {

				FlintLog.d(" got something back as error or failed");
				FlintLog.d("Method failed: " + response.getStatusLine());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception from the request returns null instead of propagating, unlike the
			// earlier steps of this method, which throw.
			return null;
		} finally {
			// A new client is created on each call, so its connection manager is shut down here
			// whether the request succeeded or failed.
			client.getConnectionManager().shutdown();
		}

		String s = null;
		if (responseBody != null) {
			ParseapiXML parser = new ParseapiXML();
			// Only a body read after a successful status is parsed, and the parsed string is
			// returned; otherwise null is returned.
			s = parser.parseCardScanningMethod(responseBody);
		}
		return s;

	}

	/**
	 * Save ssn no for user
	 * 
	 * @param ssn
	 *            ssn number for the user
	 * @throws Exception
	 *             Caught in the caller class
	 */
	public com.solnefen.vo.Response saveSSnNumberForUser(String ssn)
			throws Exception {
		StringBuffer urlBuffer = generateUrl(Url.SET_MERCHANT_SSN,
				fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append("<params><ssn>");
		// The number is placed in the body as given, with no format checks here.
		acc.append(ssn);
		acc.append("</ssn></params></request>");

		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);
		FlintLog.d("Url" + urlBuffer.toString());

		RestCalls restCall = new RestCalls(RestCalls.SCALAR);
		String response = restCall.executePostRequest(urlBuffer.toString(),
				acc.toString());
		FlintLog.d("SSN RESPONSE=" + response);
		FlintLog.d("Status Code=" + restCall.getResponseCode());

		ParseapiXML parseResponse = new ParseapiXML();
		// The verify status comes from the parsed body; the HTTP status code is only logged.
		com.solnefen.vo.Response status = parseResponse
				.getSSNVerifyStatus(response);
		return status;
	}

	/**
	 * Save business tax id
	 * 
	 * @param id
	 *            tax id
	 * @throws Exception
	 *             Caught in the caller class
	 */
	public String saveBusinessTaxID(String id) throws Exception {
		StringBuffer urlBuffer = generateUrl(Url.SET_MERCHANT_BUSINESS_TAX_ID,
				fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append("<params><taxId>");
		acc.append(id);
		acc.append("</taxId></params></request>");
		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);

		RestCalls restCall = new RestCalls(RestCalls.SCALAR);
		String response = restCall.executePostRequest(urlBuffer.toString(),
				acc.toString());
		FlintLog.d("response=" + response);
		// The raw reply text is returned without parsing.
		return response;
	}

	/**
	 * Upload the logo for user
	 * 
	 * @param bitmap
	 *            Bitmap object
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Object setUserrLogo(Bitmap bitmap) throws Exception {
		openChannel();
		StringBuffer urlBuffer = generateUrl(Url.SET_LOGO_FOR_USER,
				fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		// The logo is sent inline as the Base64 PNG text from BitMapToString.
		acc.append("<params><logo>").append(BitMapToString(bitmap))
				.append("</logo>");
		acc.append("</params></request>");

		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);
		FlintLog.d("Url" + urlBuffer.toString());
		FlintLog.d("Content body" + acc.toString());

		RestCalls restCall = new RestCalls(RestCalls.SCALAR);
		String response = restCall.executePostRequest(urlBuffer.toString(),
				acc.toString());
		FlintLog.d("threatmatrix", "response" + response);
		return response;

	}

	/**
	 * Convert a bitmap to a Base64 encoded PNG string
	 * 
	 * @param bitmap
	 *            Bitmap object
	 */
	public String BitMapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// Base64.DEFAULT wraps its output with line breaks, and those breaks go into the XML text
		// unchanged.
		String temp = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		return temp;
	}

	/**
	 * Get feedback questions and save the rating frequency to preference
	 */
	@Override
	public Object getFeedbackQuestions() {

		try {
			openChannel();
			RestCalls restCall = new RestCalls(RestCalls.SCALAR);
			// The feedback URL is fetched without generateUrl or a signature.
			String response = restCall.executeGetRequest(Url.FEEDBACK_URL);
			FlintLog.d("flintStaging", "response :: " + response);
			
			ParseapiXML parseResponse = new ParseapiXML();

			RatingFeedback ratingFeedback = parseResponse
					.parseFeedbackQuestions(response);
			if (ratingFeedback != null) {
				// The frequency is parsed as an int. A non-numeric value throws, is caught below,
				// and leaves the stored rating count unchanged. Every failure is printed and the
				// method returns null.
				int ratingCount = Integer.parseInt(ratingFeedback.frequency);
				new FlintPreferenceManager(context)
						.setFeedbackRatingCount(ratingCount);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Submit feedback
	 * 
	 * @param question
	 *            feedback question
	 * @param count
	 *            rating
	 * @param feedback
	 *            feedback answer
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Object submitFeedback(String question,
			String count,
			String feedback) throws Exception {
		JSONObject object = new JSONObject();
		// The merchant key and transaction id are always sent empty, and each null argument is
		// sent as an empty string, so every key is present.
		object.put("merchantKey", "");
		object.put("transactionId", "");

		if (question != null) {
			FlintLog.d("devlog", "question :: " + question);
			object.put("question", question);
		} else {
			object.put("question", "");
		}
		if (feedback != null) {
			FlintLog.d("devlog", "feedback :: " + feedback);
			object.put("answer", feedback);
		} else {
			object.put("answer", "");
		}
		if (count != null) {
			FlintLog.d("devlog", "rating :: " + count);
			object.put("rating", count);
		} else {
			object.put("rating", "");
		}
		// call service and get the response
		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		// The JSON text is posted to the same unsigned feedback URL that getFeedbackQuestions
		// reads, and the raw reply is returned.
		String response = restCalls.executePostRequest(Url.FEEDBACK_URL,
				object.toString());
		FlintLog.d("devlog", "response" + response);
		return response;
	}

	public String setGlobalTax() throws Exception {
		StringBuffer urlBuffer = generateUrl(Url.SET_TAX,
				fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append("<params>");
		// The tax switch and rate come from preferences, which getTaxInfo or
		// getMerchantPreferences write, and they go into the body in their text form.
		acc.append("<isTaxActivated>" + new FlintPreferenceManager(context).isTaxEnabled() + "</isTaxActivated>");
		acc.append("<taxPercent>"+ new FlintPreferenceManager(context).getTaxRate() + "</taxPercent>");
		acc.append("</params></request>");
		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);
		FlintLog.d("The generate Url :: " + urlBuffer.toString());
		FlintLog.d("Request Body " + acc.toString());
		// call service and get the response
		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executePostRequest(urlBuffer.toString(),
				acc.toString());
		FlintLog.d("SET TAX===" + response);
		return null;
	}

	@Override
	public String createInvoice(Context context , InvoiceEntry param) throws Exception {
		StringBuffer urlBuffer = generateUrl(Url.INVOICE_TRANSACTION,
				fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		InvoiceTransaction invoiceData = new InvoiceTransaction();
		// Two sources feed the invoice: param holds what the user entered, while the stored
		// InvoiceTransaction supplies the tax, discount, purchase order number, source and copy
		// flag.
		invoiceData = invoiceData.getObject(context);
		acc.append("<params>");
		// The invoice number is read from preferences at this point.
		acc.append("<invoiceNo>" + new FlintPreferenceManager(context).getInvoiceNumber() + "</invoiceNo>");

		// Only the client name and the notes pass through Util.escapeXml; the other entered fields
		// are inserted as given.
		acc.append("<name>" + Util.escapeXml(param.getClientName()) + "</name>");
		acc.append("<email>" + param.getEmail()+ "</email>");
		FlintLog.d("flintStaging5", "email :: " + invoiceData.getEmail() );
		acc.append("<phone>" + param.getPhoneNumber() + "</phone>");
		acc.append("<dueDate>" + param.getDueDate() + "</dueDate>");
		
	
		if (TextUtils.isEmpty(param.getNotes())) {
			acc.append("<notes />");
		} else {
			acc.append("<notes>"
					+ Util.escapeXml(param.getNotes().trim()) + "</notes>");
			FlintLog.d("flintStaging2",
					"Notes :: " + param.getNotes().trim());
		}
		
		// An empty payment due sends a subTotal of 0.00, but the total element further down uses
		// getPaymentDue as given, without that fallback.
		if (TextUtils.isEmpty(param.getPaymentDue())) {
			acc.append("<subTotal>0.00</subTotal>");
		} else {
			acc.append("<subTotal>" + param.getPaymentDue() + "</subTotal>");
		}
		
		if (TextUtils.isEmpty(invoiceData.getTaxAmount())) {
			acc.append("<taxAmount>0.00</taxAmount>");
		} else {
			acc.append("<taxAmount>" + invoiceData.getTaxAmount() + "</taxAmount>");
		}
		
		
		
		acc.append("<terms>" + param.getTerms() + "</terms>");
		
		acc.append("<clientKey>" + param.getClientKey() + "</clientKey>");
		acc.append("<billingAddress>" + param.getBillingAddress() + "</billingAddress>");
		acc.append("<billingCity>" + param.getBillingCity() + "</billingCity>");
		acc.append("<billingPostalCode>" + param.getBillingZip() + "</billingPostalCode>");
		acc.append("<billingState>" + param.getBillingState() + "</billingState>");
		acc.append("<shippingAddress>" + param.getShippingAddress() + "</shippingAddress>");
		acc.append("<shippingPostalCode>" + param.getShippingZip() + "</shippingPostalCode>");
		acc.append("<shippingCity>" + param.getShippingCity() + "</shippingCity>");
		acc.append("<shippingState>" + param.getShippingState() + "</shippingState>");
		acc.append("<clientSource>INVOICE</clientSource>");
		acc.append("<ccRecipients>" + param.getCcRecipients() + "</ccRecipients>");
		acc.append("<resellerKey />");
		
		if (TextUtils.isEmpty(invoiceData.getDiscountAmount())) {
			acc.append("<discountAmount>0.00</discountAmount>");
		} else {
			acc.append("<discountAmount>" + invoiceData.getDiscountAmount() + "</discountAmount>");
		}
		
		
		acc.append("<total>" + param.getPaymentDue() + "</total>");
		if (TextUtils.isEmpty(invoiceData.getPurchaseNumber())) {
			acc.append("<purchaseOrderNo />");
		} else {
			acc.append("<purchaseOrderNo>" + invoiceData.getPurchaseNumber() + "</purchaseOrderNo>");
		}
		if (TextUtils.isEmpty(invoiceData.getSource())) {
			acc.append("<source />");
		} else {
			acc.append("<source>" + invoiceData.getSource() + "</source>");
		}
		acc.append("<copyMerchant>" + invoiceData.isCopyMerchant() + "</copyMerchant>");
		acc.append("<invoiceItems>");
		// Get all the Items Added
		DBAdapter dbAdapter = DBAdapter.getInstance(context);
		List<ServiceItem> lineItems =  dbAdapter.getSelectedItemsFromItemTable(context);
		for (ServiceItem lineItem: lineItems) {
			acc.append("<lineItem>");
			acc.append("<itemType>10</itemType>");
			acc.append("<itemName>" + lineItem.getName() + "</itemName>");
			acc.append("<price>" + lineItem.getAmount() + "</price>");
			acc.append("<quantity>" + lineItem.getQuatinty() + "</quantity>");
			acc.append("<subtotal>" + lineItem.getSubTotal() + "</subtotal>");
			acc.append("<taxAmount>" + lineItem.getTaxAmount() + "</taxAmount>");
			acc.append("<total>" + lineItem.getTotalAmount() + "</total>");
	        acc.append("</lineItem>");
		}
		acc.append("</invoiceItems>");
		
		acc.append("</params></request>");
		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		
		urlBuffer.append("&" + signature);
		FlintLog.d("Flint Invoice URL :: " + urlBuffer.toString());
		FlintLog.d("Flint Invoice Reuest :: " + acc.toString());
		// call service and get the response
		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executePostRequest(urlBuffer.toString(),
				acc.toString());
		FlintLog.d("Flint Invoice Response :: " + response);
		ParseapiXML parseResponse = new ParseapiXML();
    	// The parsed invoice key is returned to the caller.
    	String invoiceKey = parseResponse.parseeGetInvoiceKey(response);
		return invoiceKey;
	}

	@Override
	public TransactionResponse chargeTransaction(Context context)
			throws Exception {
		openChannel();
		StringBuffer urlBuffer = generateUrl(Url.CHARGE_TRANSACTION,
				fetchRequestNumber());

		StringBuilder acc = new StringBuilder(XML_SCHEME);
		ChargeTransaction transactionData = new ChargeTransaction();
		// Every charge field is read from the stored ChargeTransaction, which earlier steps such
		// as uploadDataMultipart and checkCardScan filled in.
		transactionData = transactionData.getObject(context);

		// create xml
		acc.append("<params>");
		if (TextUtils.isEmpty(transactionData.getChargeId())) {
			acc.append("<chargeId />");
		} else {
			acc.append("<chargeId>" + transactionData.getChargeId()
					+ "</chargeId>");
		}
		// An empty payment type is sent as 0.
		if (TextUtils.isEmpty(transactionData.getPaymentType())) {
			acc.append("<paymentType>0</paymentType>");
		} else {
			acc.append("<paymentType>" + transactionData.getPaymentType()
					+ "</paymentType>");
		}

		acc.append("<amount>" + transactionData.getAmountDoubleValue()
				+ "</amount>");
		// A signature image, if present, is read from signature.png in the cache directory,
		// decoded as ARGB_8888 and sent as Base64 text; with no file, an empty signature element
		// is sent. The stream is closed even if decoding throws.
		File f = new File(context.getCacheDir(), "signature.png");
		String signatureToString = null;
		if (f.exists()) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		FileInputStream signatureStream = new FileInputStream(f);
		try {
			Bitmap bm = BitmapFactory.decodeStream(signatureStream, null, options);
			signatureToString = Util.convertBitmapToBase64String(bm);
		} finally {
			signatureStream.close();
		}
		}
		if (signatureToString != null) {
			acc.append("<signature>" + signatureToString + "</signature>");
		} else {
			acc.append("<signature />");
		}
		if (!TextUtils.isEmpty(transactionData.getCardNumber())) {
			acc.append("<cardNumber>" + transactionData.getCardNumber()
					+ "</cardNumber>");
		} else {
			acc.append("<cardNumber />");
		}
		if (TextUtils.isEmpty(transactionData.getCardType())) {
			acc.append("<cardType />");
		} else {
			acc.append("<cardType>" + transactionData.getCardType()
					+ "</cardType>");
		}

		if (TextUtils.isEmpty(transactionData.getOfferSerialNumber())) {
			acc.append("<offerSerialNumber />");
		} else {
			acc.append("<offerSerialNumber>"
					+ transactionData.getOfferSerialNumber()
					+ "</offerSerialNumber>");
		}
		if (TextUtils.isEmpty(transactionData.getTemplateId())) {
			acc.append("<templateId />");
		} else {
			acc.append("<templateId>" + transactionData.getTemplateId()
					+ "</templateId>");
		}
		acc.append("<cardExpiryMonth>" + transactionData.getCardExpiryMonth()
				+ "</cardExpiryMonth>");
		acc.append("<cardExpiryYear>"
				+ transactionData.getCardExpiryYear() + "</cardExpiryYear>");

		if (TextUtils.isEmpty(transactionData.getCardVerifyCode())) {
			acc.append("<cardVerifyCode />");
		} else {
			acc.append("<cardVerifyCode>"
					+ transactionData.getCardVerifyCode()
					+ "</cardVerifyCode>");
		}
		if (TextUtils.isEmpty(transactionData.getInvoiceNumber())) {
			acc.append("<invoiceNumber />");
		} else {
			acc.append("<invoiceNumber>"
					+ transactionData.getInvoiceNumber() + "</invoiceNumber>");
		}
		acc.append("<numDigitsChanged>"
				+ transactionData.getNumDigitsChanged() + "</numDigitsChanged>");
		acc.append("<taxAmount>" + transactionData.getTaxAmount()
				+ "</taxAmount>");
		acc.append("<tipAmount>" + transactionData.getTipAmount()
				+ "</tipAmount>");
		acc.append("<subTotal>" + transactionData.getSubtotal()
				+ "</subTotal>");

		// With no stored scan key, a constant key is sent instead; checkCardScan and
		// checkCardScanningStatus store the real one after a scan.
		if (TextUtils.isEmpty(transactionData.getAssociatedScanKey())) {
			acc.append("<associatedScanKey>00000000000000000000000000000001</associatedScanKey>");
		} else {
			acc.append("<associatedScanKey>"
					+ transactionData.getAssociatedScanKey()
					+ "</associatedScanKey>");
		}
		if (TextUtils.isEmpty(transactionData.getReceiptDestination())) {
			acc.append("<receiptDestination />");
		} else {
			acc.append("<receiptDestination>"
					+ transactionData.getReceiptDestination()
					+ "</receiptDestination>");
		}

		acc.append("<templateRecipient />");
		acc.append("<discountAmount>" + transactionData.getDiscountAmount()
				+ "</discountAmount>");
		acc.append("<memo>" + transactionData.getMemo() + "</memo>");

		// Any non-empty fake charge value sends True with an empty failRate, and an empty value
		// sends False with a failRate of 0.00.
		if (TextUtils.isEmpty(transactionData.getFakeCharge())) {
			acc.append("<fakeCharge>False</fakeCharge>");
			acc.append("<failRate>0.00</failRate>");
		} else {
			acc.append("<fakeCharge>True</fakeCharge>");
			acc.append("<failRate />");
		}

		if (TextUtils.isEmpty(transactionData.getZipCode())) {
			acc.append("<zipCode/>");
		} else {
			acc.append("<zipCode>" + transactionData.getZipCode()
					+ "</zipCode>");
		}

		acc.append("<lineItems>");

		// Each stored line item is sent with the item type 10, and its fields are written
		// directly, without Util.escapeXml.
		for (int i = 0; i < transactionData.getListItems().size(); i++) {

			ServiceItem lineItem = transactionData.getListItems().get(i);

			acc.append("<lineItem>");
			acc.append("<itemType>10</itemType>");
			acc.append("<itemName>" + lineItem.name + "</itemName>");
			acc.append("<price>" + lineItem.amount + "</price>");
			acc.append("<quantity>" + lineItem.quatinty + "</quantity>");
			acc.append("<subtotal>"	+ lineItem.subTotal + "</subtotal>");
			acc.append("<taxAmount>" + lineItem.taxAmount + "</taxAmount>");
			acc.append("<total>" + lineItem.totalAmount + "</total>");
			acc.append("</lineItem>");
		}

		acc.append("</lineItems>");

		acc.append("<softwareVersion>"
				+ transactionData.getSoftwareVersion()
				+ "</softwareVersion>");
		acc.append("<device>" + transactionData.getDevice() + "</device>");

		if (TextUtils.isEmpty(transactionData.getResellerID())) {
			acc.append("<resellerKey />");
		} else {
			acc.append("<resellerKey>" + transactionData.getResellerID()
					+ "</resellerKey>");
		}
		acc.append("</params></request>");
		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);

		FlintLog.d("flintStaging", "The generate Url :: " + urlBuffer.toString());
		
		// call service and get the response
		RestCalls scalarRestCall = new RestCalls(RestCalls.SCALAR);
		String response = scalarRestCall.executePostRequest(urlBuffer.toString(), acc.toString());
		FlintLog.d("flintStaging",
				"response===" + response + "  " + new Date().getTime());
		ParseapiXML parser = new ParseapiXML();
		// The final reply is parsed into the TransactionResponse returned to the caller.
		return parser.parseFinalTransaction(response);
	}

	/**
	 * Send receipt
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Object SendReceipt(boolean isEmail, String ReceiptAddress,
			String cardTransactionKey) throws Exception {

		openChannel();
		String url = null;
		url = Url.SEND_EMAIL_RECEIPT.replace("CARD_TRANSACTION_KEY",
				cardTransactionKey);

		StringBuffer urlBuffer = generateUrl(url, fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append("<params>");

		// The method element is 0 for an email receipt and 1 otherwise, and the address goes in as
		// given.
		acc.append("<method>" + (isEmail == true ? "0" : "1") + "</method>");
		acc.append("<to>" + ReceiptAddress + "</to>");
		acc.append("</params></request>");

		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);
		FlintLog.d("The generate Url :: " + urlBuffer.toString());

		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executePostRequest(urlBuffer.toString(),
				acc.toString());

		FlintLog.d("RESPONSE :: " + response);
		ParseapiXML parseResponse = new ParseapiXML();
		// The parser runs on the reply for its own effect, and the method returns null.
		parseResponse.parseSendReceiptResponse(response);

		return null;
	}

	/**
	 * Send receipt
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Object emailReceipt(String cardTransactionKey) throws Exception {
		openChannel();

		// create the url
		String url = Url.SEND_EMAIL_RECEIPT.replace("CARD_TRANSACTION_KEY",
				cardTransactionKey);

		// This uses the same template as SendReceipt but sends a signed GET with no body, so no
		// method or address is given.
		StringBuffer urlBuffer = generateUrl(url, fetchRequestNumber());
		String signature = createSignature(urlBuffer.toString());
		urlBuffer.append("&" + signature);

		// make the request call
		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executeGetRequest(urlBuffer.toString());
		ParseapiXML parseResponse = new ParseapiXML();
		// parse the response
		parseResponse.parseReSendReceiptResponse(response);
		return null;
	}

	@Override
	public SavePayment setDDADetails(PaymentMethod paymentMethod)
			throws Exception {
		openChannel();
		StringBuffer urlBuffer = generateUrl(Url.SET_DDA_DETAILS_FOR_USER,
				fetchRequestNumber());

		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append("<params>");

		// The values are concatenated without empty checks, so a null account, routing, SSN or tax
		// id is written as the text null.
		acc.append("<accountNumber>" + paymentMethod.getAccountNumber()
				+ "</accountNumber>");
		acc.append("<routingNumber>" + paymentMethod.getRoutingNumber()
				+ "</routingNumber>");
		acc.append("<ssn>" + paymentMethod.getSsnNumber() + "</ssn>");
		acc.append("<taxId>" + paymentMethod.getTaxIDNumber() + "</taxId>");

		acc.append("</params></request>");

		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);
		FlintLog.d("flintStaging", "The generate Url :: " + urlBuffer.toString());

		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executePostRequest(urlBuffer.toString(),
				acc.toString());
		FlintLog.d("flintStaging", "Response :: " + response);

		ParseapiXML parseResponse = new ParseapiXML();
		SavePayment paymentResponse = parseResponse
				.parseSavingPaymentMethod(response);
		return paymentResponse;
	}

	/**
	 * Mail invoice to merchant
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Object sendInvoiceReceipt(String invoiceKey) throws Exception {

		// create the url
		String url = null;
		// The invoice key fills the INVOICE_KEY placeholder, and a null key makes replace throw
		// NullPointerException.
		url = Url.SEND_INVOICE_RECEIPT.replace("INVOICE_KEY", invoiceKey);
		StringBuffer urlBuffer = generateUrl(url, fetchRequestNumber());
		String signature = createSignature(urlBuffer.toString());
		urlBuffer.append("&" + signature);

		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executeGetRequest(urlBuffer.toString());
		FlintLog.d("flintStaging", "Mail response" + response);

		ParseapiXML parseResponse = new ParseapiXML();
		parseResponse.parseSendInvoiceResponse(response);

		return null;
	}

	/**
	 * Mail invoice to merchant
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Object ResendInvoiceReceipt(String invoice_key) throws Exception {

		// create the url
		String url = null;
		url = Url.RESEND_INVOICE_RECEIPT.replace("INVOICE_KEY", invoice_key);
		StringBuffer urlBuffer = generateUrl(url, fetchRequestNumber());
		String signature = createSignature(urlBuffer.toString());
		urlBuffer.append("&" + signature);

		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		// Resend and void both send a signed GET with no body; the reply is not inspected and null
		// is returned.
		String response = restCalls.executeGetRequest(urlBuffer.toString());
		return null;
	}

	/**
	 * void invoice
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Object voidInvoice(String invoice_key) throws Exception {

		// create the url
		String url = null;
		url = Url.SET_INVOICE_STATUS_TO_VOID.replace("INVOICE_KEY",
				invoice_key);
		StringBuffer urlBuffer = generateUrl(url, fetchRequestNumber());
		String signature = createSignature(urlBuffer.toString());
		urlBuffer.append("&" + signature);

		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executeGetRequest(urlBuffer.toString());
		return null;
	}

	public String getNextInvoiceNumber() throws Exception {
		StringBuffer urlBuffer = generateUrl(Url.GET_NEXT_INVOICE_NUMBER,
				fetchRequestNumber());
		String signature = createSignature(urlBuffer.toString());
		urlBuffer.append("&" + signature);

		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executeGetRequest(urlBuffer.toString());
		// parse the invoice number
		ParseapiXML parseResponse = new ParseapiXML();
		// The next invoice number is returned as parsed and is not written to preferences here.
		String invoiceNumber = parseResponse.parseeGetInvoiceNumber(response);
		return invoiceNumber;
	}

	public Object getTaxInfo(Context context) throws Exception {
		openChannel();
		StringBuffer urlBuffer = generateUrl(Url.GET_TAX, fetchRequestNumber());
		String signature = createSignature(urlBuffer.toString());
		urlBuffer.append("&" + signature);
		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executeGetRequest(urlBuffer.toString());
		FlintLog.d("GET TAX INFO==" + response);

		ParseapiXML parseResponse = new ParseapiXML();
		TaxPreferences taxPrefences = parseResponse
				.parseGetTaxPreferences(response);
		if (taxPrefences != null) {
			// With tax enabled, the rate is saved only when non-empty, so an empty rate keeps the
			// previous one; with tax disabled, both the switch and the rate are cleared. A null
			// parse result changes nothing.
			if (taxPrefences.getTaxEnabled()) {
				new FlintPreferenceManager(context).setSalesTax(true);
				String taxRate = taxPrefences.getTaxAmount();
				if (taxRate != null && !"".equalsIgnoreCase(taxRate)
						&& taxRate.length() > 0) {
					new FlintPreferenceManager(context).setTaxRate(taxRate);
				}
			} else {
				new FlintPreferenceManager(context).setSalesTax(false);
				new FlintPreferenceManager(context).setTaxRate("");
			}
		}
		
		return null;
	}

	public Object getMerchantPreferences(Context context) throws Exception {
		openChannel();
		StringBuffer urlBuffer = generateUrl(Url.GET_MERCHANT_PREFERENCES, fetchRequestNumber());
		String signature = createSignature(urlBuffer.toString());
		urlBuffer.append("&" + signature);
		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executeGetRequest(urlBuffer.toString());
		ParseapiXML parseResponse = new ParseapiXML();
		TaxPreferences taxPrefences = parseResponse.parseGetTaxPreferences(response);
		if (taxPrefences != null) {
			if (taxPrefences.getTaxEnabled()) {
				new FlintPreferenceManager(context).setSalesTax(true);
				String taxRate = taxPrefences.getTaxAmount();
				if (!TextUtils.isEmpty(taxRate)) {
					// Unlike getTaxInfo, the rate is parsed as a double and saved in normalized
					// form only when positive: 8.250 is stored as 8.25, and 0 is not stored. A
					// non-numeric rate throws NumberFormatException to the caller, and a disabled
					// tax flag leaves both preferences unchanged.
					double taxRateDouble = Double.parseDouble(taxRate);
					if (taxRateDouble > 0.0) {
						new FlintPreferenceManager(context).setTaxRate(String.valueOf(taxRateDouble));
					}
				}
			}

			if (taxPrefences.getBccEnabled()) {
			}
		}
		return null;
	}

	/**
	 * Add service items/delete line items for user
	 * 
	 * @param serviceItems
	 *            List of service items
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Object deleteLineItems(List<ServiceItem> serviceItems)
			throws Exception {
		openChannel();
		// generate url with request number and fetch signature
		StringBuffer urlBuffer = generateUrl(Url.SET_SERVICE_ITEM_FOR_USER,
				fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append("<params><lineItems>");

		// This builds the same body and posts it to the same endpoint as setAllServiceType, so the
		// list passed in is exactly what the server receives.
		for (ServiceItem serViceItem : serviceItems) {
			acc.append("<lineItem>");
			acc.append("<amount>" + serViceItem.amount + "</amount>");
			acc.append("<itemName>" + Util.escapeXml(serViceItem.name) + "</itemName>");
			acc.append("<isTaxable>" + serViceItem.isTaxable + "</isTaxable>");
			acc.append("<displayOrder>" + serViceItem.displayOrder
					+ "</displayOrder>");
			acc.append("</lineItem>");
		}

		acc.append("</lineItems></params></request>");
		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);
		// call service and get the response
		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executePostRequest(urlBuffer.toString(),
				acc.toString());

		FlintLog.d("flintStaging", "All Transaction" + response);

		return null;
	}

	/**
	 * Get access configuration for user
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public void getUserAccessConfiguration() throws Exception {
		// open channel by getting security/channel token
		openChannel();

		// generate url with request number and fetch signature
		StringBuffer urlBuffer = generateUrl(Url.GET_USER_ACCESS_CONFIG,
				fetchRequestNumber());
		String signature = createSignature(urlBuffer.toString());
		urlBuffer.append("&" + signature);

		// The XML mode of RestCalls returns an already typed ConfigResponse instead of a string.
		RestCalls restCalls = new RestCalls(RestCalls.XML);
		ConfigResponse userConfig = restCalls.getConfig(urlBuffer);

		FlintLog.d("config" + userConfig);

		// Six values are copied into preferences, and the account type stored as the user role is
		// what getMerchantEvents compares with StaffUser. A missing results or access
		// configuration object throws NullPointerException before anything is saved.
		FlintPreferenceManager fm = new FlintPreferenceManager(context);
		
		// Setting Refunds Availability
		fm.setIsAllowRefunds(userConfig.getResults().getAccessConfiguration()
				.getAllowRefunds());
		
		// Invoices Availability
		fm.setIsAllowInvoices(userConfig.getResults().getAccessConfiguration()
				.getAllowInvoices());
		
		// Setting Receipt Copy availability
		fm.setIsCopyReceipt(userConfig.getResults().getAccessConfiguration()
				.getReceiptCopy());
		
		// Setting Staff Level Permission for deleting Client
		fm.setIsAllowDeleteClient(userConfig.getResults()
				.getAccessConfiguration().getAllowStaffDeleteClient());
		
		// Setting the Type of user(owner/staff)
		fm.setUserRole(userConfig.getResults().getAccessConfiguration()
				.getAccountType());
		
		// Setting the staff contact show/hide
		fm.setIsAllowStaffContact(userConfig.getResults()
				.getAccessConfiguration().getAllowStaffContact());

	}

	/**
	 * Get if app has to be forced updated
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public AppUpdateResponse getForceAPPUpdate() throws Exception {

		// create the url for checking app version update is forced
		String url = Url.GET_APP_UPDATE;
		String versionName = Util.getAppVersionName(context);
		// The version placeholders are filled from the app version name and the device API level;
		// for example, version 2.4 on API 28 turns APP_VERSION into 2.4 and OS_VERSION into 28.
		url = url.replace("APP_VERSION", versionName);
		String deviceAPILLevelStr = String.valueOf(Util.getDeviceAPILevel());
		url = url.replace("OS_VERSION", deviceAPILLevelStr);

		StringBuffer urlBuffer = new StringBuffer(url);

		// create retrofit instance
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(Url.GET_APP_UPDATE_BASE + "/")
				.addConverterFactory(ScalarsConverterFactory.create()).build();

		// create service instance
		RestApis service = retrofit.create(RestApis.class);

		// create basic authorization credentials
		String credentials = "YOUR_API_USER:YOUR_API_PASSWORD";
		// The credentials are sent as HTTP Basic authorization: the user:password text is encoded
		// with NO_WRAP so the header value stays on one line, then prefixed with Basic.
		String base64EncodedCredentials = Base64.encodeToString(
				credentials.getBytes(), Base64.NO_WRAP);

		// Call the service url to check whether force update is enabled or not
		Call<String> call = service.getForceAPPUpdate("Basic "
				+ base64EncodedCredentials, urlBuffer.toString());

		String response = "";
		// parse json and get app update response object
		try {
			// An IOException leaves response empty, and Gson returns null for empty input, so a
			// network failure yields a null AppUpdateResponse rather than an exception.
			response = call.execute().body();
		} catch (IOException e) {
		}
		FlintLog.d(Url.GET_APP_UPDATE_BASE, "REsPONSE :: " + response);
		Gson gson = new Gson();
		AppUpdateResponse updateResponse = gson.fromJson(response,
				AppUpdateResponse.class);

		return updateResponse;

	}

	/**
	 * Get merchant events
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public List<String> getMerchantEvents() throws Exception {
		String url;
		FlintPreferenceManager fm = new FlintPreferenceManager(context);
		// Staff users get the staff template with their own account token, and owners get the
		// owner template. Both then receive the owner token stored by getMerchantDetails and the
		// last event id seen. A null user role makes equals throw.
		if (fm.getUserRole().equals("StaffUser")) {
			url = Url.GET_MERCHANT_EVENTS_STAFF;
			url = url.replace("STAFF_ACCOUNT_KEY", fetchAccountToken());

		} else {
			url = Url.GET_MERCHANT_EVENTS_OWNER;
		}

		url = url.replace("OWNER_ACCOUNT_KEY", fetchOwnerAccountToken());
		url = url.replace("PREVIOUS_EVENTID",
				String.valueOf(fm.getPreviousEventOId()));

		StringBuffer urlBuffer = new StringBuffer(url);

		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);

		String response = restCalls.getEventPolling(urlBuffer.toString());

		FlintLog.d("flintService", "REsPONSE :: " + response);

		// The reply must be a JSON object with an events array, and each event needs eventId and
		// eventOid, or a JSONException is thrown.
		JSONArray eventsArray = new JSONObject(response)
				.getJSONArray("events");
		List<String> arr = new ArrayList<String>();
		int latestEventOid = 0;
		for (int i = 0; i < eventsArray.length(); i++) {
			JSONObject event = eventsArray.getJSONObject(i);
			String eventId = event.getString("eventId");
			int eventOid = event.getInt("eventOid");

			// Tracks the largest eventOid in this batch. Example: oids 12, 15 and 14 store 15,
			// while the ids come back in the order received.
			if (eventOid > latestEventOid) {
				latestEventOid = eventOid;
			}
			arr.add(eventId);
		}

		// The stored event id moves only when at least one event arrived, so an empty batch keeps
		// the previous value for the next poll.
		if (eventsArray.length() != 0) {
			new FlintPreferenceManager(context)
					.setPreviousEventOId(latestEventOid);
		}

		return arr;

	}

	/**
	 * Check for profile limit
	 * 
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public List<PaymentMode> validateProfileLimit(String amount) throws Exception {
		openChannel();

		// generate url
		StringBuffer urlBuffer = generateUrl(Url.VALIDATE_PROFILE_LIMIT, fetchRequestNumber());

		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append("<params>");
		acc.append("<amount>" + amount + "</amount>");
		// The payment type and validation level are fixed, so only the amount varies.
		acc.append("<paymentType>CARD</paymentType>");
		acc.append("<validationLevel>ENTRY</validationLevel>");
		acc.append("</params></request>");
		
		// calculate signature
		String signature = createSignature(urlBuffer.toString(), acc.toString(),null, 0, 0);
		urlBuffer.append("&" + signature);
		FlintLog.d("flintStaging", "The generate Url :: " + urlBuffer.toString());
		FlintLog.d("flintStaging", "Request Body " + acc.toString());

		// Call the service with generated url and request body
		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executePostRequest(urlBuffer.toString(),
				acc.toString());
		FlintLog.d("flintStaging", "Response :: " + response);
		//Parses the response for profile limit
		ParseapiXML parseResponse = new ParseapiXML();
		List<PaymentMode> paymentMode = parseResponse
				.parseProfileLimitCheck(response);
		return paymentMode;
	}

	/**
	 * Get All online orders
	 *
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public List<OnlineTransaction> getAllOnlineOrders() throws Exception {
		openChannel();
		// Generate url
		StringBuffer urlBuffer = generateUrl(
				Url.GET_ALL_ONLINE_ORDERS_FOR_USER, fetchRequestNumber());
		String signature = createSignature(urlBuffer.toString());
		urlBuffer.append("&" + signature);

		// Get all online orders
		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executeGetRequest(urlBuffer.toString());
		FlintLog.d("flintStaging", "All online orders:: " + response);

		// parse the online orders response
		ParseapiXML parseResponse = new ParseapiXML();
		List<OnlineTransaction> onlineTransactions = parseResponse
				.parseOnlineTransactions(response);
		// update online orders and its order line items to the DB
		DBAdapter dbAdapter = DBAdapter.getInstance();
		// The orders and their line items are written to the database in two passes over the same
		// list.
		dbAdapter.updateOnlineOrders(context, onlineTransactions);
		dbAdapter.updateOnlineOrdersLineItems(context, onlineTransactions);

		return onlineTransactions;

	}

	/**
	 * Cancel all cancel orders which are marked complete
	 *
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public List<String> getAllCancelOrders(List<String> keys) throws Exception {
		openChannel();

		// generate url
		StringBuffer urlBuffer = generateUrl(Url.GET_ALL_CANCEL_ORDERS,
				fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append(" <params><keys>");

		// Each key becomes its own key element in its string form, and an empty list sends an
		// empty keys element.
		for (Object key : keys) {
			acc.append("<key>" + key + "</key>");
		}

		acc.append("</keys></params></request>");
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);
		FlintLog.d("flintStaging", "request body :: " + acc.toString());

		// make the request call
		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executePostRequest(urlBuffer.toString(),
				acc.toString());
		FlintLog.d("flintStaging", "All cancel orders:: " + response);
		// parse the response
		ParseapiXML parseResponse = new ParseapiXML();
		List<String> cancelOrderList = parseResponse.parseAllCancelOrders(
				context, response);
		return cancelOrderList;

	}

	/**
	 * Get open orders count
	 *
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Object getOpenOnlineOrdersCount() throws Exception {
		openChannel();
		// Generate url
		StringBuffer urlBuffer = generateUrl(Url.GET_OPEN_ONLINE_ORDERS_COUNT,
				fetchRequestNumber());
		String signature = createSignature(urlBuffer.toString());
		urlBuffer.append("&" + signature);

		RestCalls restCalls = new RestCalls(RestCalls.XML);
		OrderCount orderCountResponse = restCalls.getOrderCount(urlBuffer);

		FlintLog.d("flintStaging15",
				"count :: " + orderCountResponse.getResults().getOrdersCount());
		// The open order count is parsed as an int and stored; a non-numeric count throws
		// NumberFormatException to the caller.
		new FlintPreferenceManager(context).setOrderCount(Integer
				.parseInt(orderCountResponse.getResults().getOrdersCount()));
		return null;
	}

	/**
	 * Mark as complete the required orders
	 *
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public String getallCompleteOrders(List<String> keys) throws Exception {

		openChannel();

		// Generate url
		StringBuffer urlBuffer = generateUrl(
				Url.GET_ALL_MARK_AS_COMPLETE_ORDERS, fetchRequestNumber());
		StringBuilder acc = new StringBuilder(XML_SCHEME);
		acc.append(" <params><keys>");

		for (Object key : keys) {
			acc.append("<key>" + key + "</key>");
		}

		acc.append("</keys></params></request>");
		String signature = createSignature(urlBuffer.toString(), acc.toString(),
				null, 0, 0);
		urlBuffer.append("&" + signature);
		FlintLog.d("flintStaging", "request body :: " + acc.toString());

		// Mark as complete the required orders

		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executePostRequest(urlBuffer.toString(),
				acc.toString());
		// The reply is only logged and null is returned.
		FlintLog.d("flintStaging", "All complete orders:: " + response);
		return null;

	}

	/**
	 * Get the status of card scanning
	 *
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public CreditCardNumber checkCardScanningStatus(String cardScanningKey) throws Exception {
		openChannel();

		// generate the url
		String url = Url.CHECK_CARD_SCAN_STATUS.replace("CREDIT_CARD_SCAN_KEY",
				cardScanningKey);
		StringBuffer urlBuffer = generateUrl(url, fetchRequestNumber());
		String signature = createSignature(urlBuffer.toString());
		urlBuffer.append("&" + signature);

		// Check for scanning status
		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executeGetRequest(urlBuffer.toString());

		// The reply carries escaped inner XML. Entity-encoded angle brackets are turned back into
		// markup and the XML declaration is removed before parsing. Example:
		// &lt;status&gt;Success&lt;/status&gt; becomes <status>Success</status>.
		String respString = response.replace("&lt;", "<").replace("&gt;", ">");
		String responseString = respString.replace(
				"<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>",
				"");
		FlintLog.d("flintStaging", "card scanning status response :: "
				+ responseString);

		// parse the scanning status response
		ParseapiXML parser = new ParseapiXML();
		CreditCardNumber ccNum = parser
				.parseCardScanningStatusMethod(responseString);

		String status = null;
		if (ccNum != null) {
			status = ccNum.getStatus();
		}
		// poll until the scan finishes, for at most a minute; a result without status is saved to preference
		if (status != null) {

			// Error returns null. Success on the first reply returns the parsed result as is,
			// without saving it to the ChargeTransaction; only the polling path and the no-status
			// path below save card data.
			if (status.equalsIgnoreCase("Error")) {
			    ccNum = null;
            } else if (!status.equalsIgnoreCase("Success")) {
				boolean success = false;
				// poll once a second until the time is exceeded
				long endTimeMillis = System.currentTimeMillis() + 1 * 60000;
				while (!success) {
					// The deadline is checked before each one-second sleep, so polling stops
					// within about a minute and returns null. Each poll goes through
					// checkCardScan, which saves the latest card number to the ChargeTransaction
					// every time.
					if (System.currentTimeMillis() > endTimeMillis) {
						return null;
					}
					Thread.sleep(1000);
					ccNum = checkCardScan(cardScanningKey);
					if (ccNum == null) {
						status = null;
					} else {
						status = ccNum.getStatus();
					}

                    // A poll with no result or no status, or one with an Error status, returns
                    // null. Success leaves the loop and returns the latest result, while Created
                    // and any other status keep polling.
                    if (status == null) {
                        return null;
                    } else if (status.equalsIgnoreCase("Success")) {
						success = true;
					} else if (status
							.equalsIgnoreCase("Created")) {
						success = false;
					} else if (status
							.equalsIgnoreCase("Error")) {
						return null;
					}

				}
			}

		}
		else  {
			if(ccNum!=null) {
				FlintLog.d("=================================");
				FlintLog.d("flintStaging",
						"credit card confidence :: " + ccNum.getConfidence());
				FlintLog.d("=================================");
				String cardNumber = null;
				if (ccNum.getCcNumber() != null
						&& ccNum.getCcNumber().length() != 0) {
					// If the first two characters read as 34 or 37, only the first 15 characters
					// are kept; other numbers are kept whole. Example: 371234567890123999 becomes
					// 371234567890123. A number that starts with a non-digit, is shorter than two
					// characters, or starts with 34 or 37 but has fewer than 15 characters throws.
					int twoDigits = Integer.parseInt(ccNum.getCcNumber()
							.substring(0, 2));
					if (twoDigits == 34 || twoDigits == 37) {
						cardNumber = ccNum.getCcNumber().substring(0, 15);
					} else {
						cardNumber = ccNum.getCcNumber();
					}
				}

				ChargeTransaction transactionData = new ChargeTransaction();
				transactionData = transactionData.getObject(context);
				transactionData.setcardNumberScanConfidence(ccNum
						.getConfidence());
				// The scan key stored here is what chargeTransaction sends as associatedScanKey.
				transactionData.setAssociatedScanKey(cardScanningKey);
				transactionData.setCardNumber(cardNumber);
				transactionData.saveObject(transactionData, context);
			}
		}

		return ccNum;
	}

	/* Check for card status for scanning */
	public CreditCardNumber checkCardScan(String cardScanningKey)
			throws Exception {
		openChannel();

		String url = Url.CHECK_CARD_SCAN_STATUS.replace("CREDIT_CARD_SCAN_KEY",
				cardScanningKey);
		StringBuffer urlBuffer = generateUrl(url, fetchRequestNumber());
		String signature = createSignature(urlBuffer.toString());
		urlBuffer.append("&" + signature);

		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executeGetRequest(urlBuffer.toString());

		String respString = response.replace("&lt;", "<").replace("&gt;", ">");
		String responseString = respString.replace(
				"<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>",
				"");
		FlintLog.d("flintStaging", "card scanning status response :: "
				+ responseString);

		ParseapiXML parser = new ParseapiXML();
		CreditCardNumber ccNum = parser
				.parseCardScanningStatusMethod(responseString);

		String status = null;
		if (ccNum != null) {
			status = ccNum.getStatus();

		}

		// Every non-null result is saved whatever its status, so each poll overwrites the stored
		// card number and confidence; an empty card number is saved as null.
		if (ccNum != null) {
			FlintLog.d("=================================");
			FlintLog.d("flintStaging",
					"credit card confidence :: " + ccNum.getConfidence());
			FlintLog.d("=================================");
			String cardNumber = null;
			if (ccNum.getCcNumber() != null
					&& ccNum.getCcNumber().length() != 0) {
				int twoDigits = Integer.parseInt(ccNum.getCcNumber().substring(
						0, 2));
				if (twoDigits == 34 || twoDigits == 37) {
					cardNumber = ccNum.getCcNumber().substring(0, 15);
				} else {
					cardNumber = ccNum.getCcNumber();
				}
				
			}

			ChargeTransaction transactionData = new ChargeTransaction();
			transactionData = transactionData.getObject(context);
			transactionData.setcardNumberScanConfidence(ccNum.getConfidence());
			transactionData.setCardNumber(cardNumber);
			transactionData.setAssociatedScanKey(cardScanningKey);
			transactionData.saveObject(transactionData, context);

		}

		return ccNum;

	}

	/**
	 * Get partner config from the flint server
	 *
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public String getPartnerCofig(String partnerId) throws Exception {

		// generate url
		String url = Url.GET_PARTNER_CONFIG + partnerId;

		// The partner id is appended to the template as given, and this call uses no tokens or
		// signature.
		StringBuffer urlBuffer = new StringBuffer(url);

        // get response for partner config from api
		RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
		String response = restCalls.executeGetRequest(urlBuffer.toString());
		FlintLog.d(" partner config" + response);
		
		// Fetch the required data points from response and save it to fm
		JSONObject jsonObj = new JSONObject(response);

		// The partner object is required, and getJSONObject throws without it. Each section below
		// is optional: isNull is true for a missing key or a JSON null, and in that case the
		// section's preferences are left as they are. Inside a present section, every key is
		// required.
		JSONObject partner = jsonObj.getJSONObject("partner");

		FlintPreferenceManager fm = new FlintPreferenceManager(context);

		if (!partner.isNull("transactionStatus")) {
			JSONObject transactionStatus = partner
					.getJSONObject("transactionStatus");

			boolean skipIfSuccessful = transactionStatus
					.getBoolean("skipIfSuccessful");
			boolean emailReceiptButton = transactionStatus
					.getBoolean("emailReceiptButton");
			boolean sendCouponButton = transactionStatus
					.getBoolean("sendCouponButton");
			long autoDoneDuration = transactionStatus
					.getLong("autoDoneDuration");
			boolean autoDone =  transactionStatus.getBoolean("autoDone");

			fm.setPartnerSkipIfSuccessfulStatus(skipIfSuccessful);
			fm.setPartnerEmailReceiptButtonStatus(emailReceiptButton);
			fm.setPartnerSendCouponButton(sendCouponButton);
			fm.setPartnerAutoDoneDuration(autoDoneDuration);
			fm.setPartnerAutoDoneStatus(autoDone);
		}

		if (!partner.isNull("paymentTypes")) {
			JSONObject paymentTypes = partner.getJSONObject("paymentTypes");

			boolean cash = paymentTypes.getBoolean("cash");
			boolean check = paymentTypes.getBoolean("check");
			boolean invoice = paymentTypes.getBoolean("invoice");
			boolean manual = paymentTypes.getBoolean("manual");
			boolean scan = paymentTypes.getBoolean("scan");

			fm.setPartnerManualStatus(manual);
			fm.setPartnerScanStatus(scan);
			fm.setPartnerCashStatus(cash);
			fm.setPartnerCheckStatus(check);
			fm.setPartnerInvoiceStatus(invoice);

		}

		// The method always returns an empty string, so the results are visible only through the
		// preferences written above.
		return "";

	}

	/**
	 * Get coupons
	 *
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public Coupon getCoupons() throws Exception {

		// generate the url
		StringBuffer urlBuffer;

		urlBuffer = generateUrl(Url.GET_COUPONS_URL, fetchRequestNumber());

		String signature = createSignature(urlBuffer.toString());

		urlBuffer.append("&" + signature);

		RestCalls restCalls = new RestCalls(RestCalls.XML);

		// The XML mode of RestCalls returns a typed Coupon. The log line calls getResults, so a
		// reply without results throws NullPointerException here.
		Coupon coupons = restCalls.getCoupons(urlBuffer);

		FlintLog.d(" partner config" + coupons.getResults().getFirstTimeStatus());
		
		return coupons;

	}

	/**
	 * Create coupon
	 *
	 * @throws Exception
	 *             Caught in the caller class
	 */
	@Override
	public String createCoupon(String couponName, String discountType,
			float amount, String expirationDate) throws Exception {
		return null;

	}

	/**
	 * Create client
	 */
	@Override
	public String createClient(String client_id) {
		try {

			// generate url with request number and fetch signature
			StringBuffer urlBuffer = generateUrl(Url.CREATE_CLIENT,
					fetchRequestNumber());

			StringBuilder acc = new StringBuilder(XML_SCHEME);
			ClientDB clientDB = new ClientDB(context);
			// The client is read from the local ClientDB by integer id. A non-numeric id, like any
			// other failure in this method, is caught below and only logged.
			Client client = clientDB.getClientById(Integer.parseInt(client_id));
			
			acc.append("<params>");
			acc.append("<name>" + Util.escapeXml(client.getName()) + "</name>");
			acc.append("<email>" + client.getEmail() + "</email>");
			acc.append("<phone>" + client.getPhone() + "</phone>");
			acc.append("<billingAddress>" + client.getBillingAddress() + "</billingAddress>");
			// The city and state elements are sent empty. The server's values for them come back
			// in the reply and are written to the local row through updateClientKey.
			acc.append("<billingCity />");
			acc.append("<billingState />");
			acc.append("<billingPostalCode>" + client.getBillingPostalCode() + "</billingPostalCode>");
			acc.append("<shippingAddress>" + client.getShippingAddress() + "</shippingAddress>");
			acc.append("<shippingPostalCode>" + client.getShippingPostalCode() + "</shippingPostalCode>");
			acc.append("<shippingCity />");
			acc.append("<shippingState />");
			acc.append("<notes>" + Util.escapeXml(client.getNotes()) + "</notes>");
			acc.append("<isZipCheck>false</isZipCheck>");
			acc.append("</params></request>");

			String signature = createSignature(urlBuffer.toString(),
					acc.toString(), null, 0, 0);
			urlBuffer.append("&" + signature);
			
			FlintLog.d("flintStaging", "request body :: " + acc.toString());

			// call service and get the response
			RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
			String response = restCalls.executePostRequest(
					urlBuffer.toString(), acc.toString());
			ParseapiXML parser = new ParseapiXML();
			CreateClientResponse clientResponse = parser.parseCreatedClient(context, response);
			
			if (clientResponse!=null) {
				// Only status code 200, after trimming, writes the server key, creation timestamp,
				// city and state back to the local row and calls Util.setClientListLoaded(false).
				if (Integer.parseInt(clientResponse.getStatus().getCode().trim()) == 200) {
					clientDB.updateClientKey(client, clientResponse.getResults().getClient().getKey(),
							clientResponse.getResults().getClient().getCreationTimestamp(),
							clientResponse.getResults().getClient().getBillingCity(),
							clientResponse.getResults().getClient().getBillingState(),
							clientResponse.getResults().getClient().getShippingCity(),
							clientResponse.getResults().getClient().getShippingState());
					
					FlintLog.d("FlintLog","Client Updated");		
					Util.setClientListLoaded(false);
				}
				
				// The current client is set for any non-null reply, whatever its status code, and
				// the method returns null in every case.
				Constants.currentClient = clientResponse.getResults().getClient();
			}
			
		} catch (Exception e) {
			FlintLog.d("flintStaging", ""+e);
		}

		return null;

	}
	
	/**
	 * Update client
	 */
	@Override
	public String updateClient(String client_id) {

		try {

			// generate url with request number and fetch signature
			StringBuffer urlBuffer = generateUrl(Url.UPDATE_CLIENT,
					fetchRequestNumber());

			StringBuilder acc = new StringBuilder(XML_SCHEME);
			ClientDB clientDB = new ClientDB(context);
			Client client = clientDB.getClientById(Integer.parseInt(client_id));

			acc.append("<params>");
			// The update is identified by the server key held on the local row, which
			// updateClientKey stored after creation.
			acc.append("<clientKey>" + client.getKey() + "</clientKey>");
			acc.append("<name>" + Util.escapeXml(client.getName()) + "</name>");
			acc.append("<email>" + client.getEmail() + "</email>");
			acc.append("<phone>" + client.getPhone() + "</phone>");
			acc.append("<billingAddress>" + client.getBillingAddress() + "</billingAddress>");
			acc.append("<billingCity />");
			acc.append("<billingState />");
			acc.append("<billingPostalCode>" + client.getBillingPostalCode() + "</billingPostalCode>");
			acc.append("<shippingAddress>" + client.getShippingAddress() + "</shippingAddress>");
			acc.append("<shippingPostalCode>" + client.getShippingPostalCode() + "</shippingPostalCode>");
			acc.append("<shippingCity />");
			acc.append("<shippingState />");
			acc.append("<notes>" + Util.escapeXml(client.getNotes()) + "</notes>");
			acc.append("</params></request>");

			String signature = createSignature(urlBuffer.toString(), acc.toString(), null, 0, 0);
			urlBuffer.append("&" + signature);

			FlintLog.d("flintStaging", "request body :: " + acc.toString());

			// call service and get the response
			RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
			String response = restCalls.executePostRequest(
					urlBuffer.toString(), acc.toString());
			ParseapiXML parser = new ParseapiXML();
			CreateClientResponse clientResponse = parser.parseCreatedClient(context, response);

			if (clientResponse!=null) {
				// The write-back rule is the same as in createClient, but the current client is
				// not changed.
				if (Integer.parseInt(clientResponse.getStatus().getCode().trim()) == 200) {
					clientDB.updateClientKey(client, clientResponse.getResults().getClient().getKey(),
							clientResponse.getResults().getClient().getCreationTimestamp(),
							clientResponse.getResults().getClient().getBillingCity(),
							clientResponse.getResults().getClient().getBillingState(),
							clientResponse.getResults().getClient().getShippingCity(),
							clientResponse.getResults().getClient().getShippingState());

					FlintLog.d("FlintLog","Client Updated");
					Util.setClientListLoaded(false);
				}
			}

		} catch (Exception e) {
			FlintLog.d("flintStaging", ""+e);
		}

		return null;

	}

	/**
	 * Get all clients
	 */
	@Override
	public List<Client> getClientList() {
		ArrayList<Client> allClients = null;
		try{
			// generate the url
			StringBuffer urlBuffer = generateUrl(Url.GET_CLIENT, fetchRequestNumber());
			String signature = createSignature(urlBuffer.toString());
			urlBuffer.append("&" + signature);

			// Fetch and parse the client list
			RestCalls restCalls = new RestCalls(RestCalls.XML);
			ClientList clients = restCalls.getClients(urlBuffer.toString());

			// Check for the meteted paywall configuration
			Enforcement enforcement = clients.getResults().getEnforcement();

			// Set paywall enforcement to preference
			FlintPreferenceManager fm = new FlintPreferenceManager(context);
			// The paywall text is lowercased and read with Boolean.parseBoolean, so True or TRUE
			// give true and any other text gives false.
			fm.setClientEnforcement(Boolean.parseBoolean(enforcement.getPaywall().toLowerCase()));

			allClients = clients.getResults().getClients().getClient();
            // The fetched list is kept in Util and written to the local ClientDB before it is
            // returned.
            Util.setClientList(allClients);

            ClientDB clientDB = new ClientDB(context);
            clientDB.updateClients(allClients);
            FlintLog.d("flintStaging15", "count :: " + allClients.size());
		} catch (Exception e) {
			FlintLog.d("flintStaging15", "Problem inloading  :: " + e);
			// When the failure came before the list was read, enforcement is reset to false and
			// null is returned. A failure after that point keeps the saved enforcement and still
			// returns the list.
			if(allClients==null) {
				new FlintPreferenceManager(context).setClientEnforcement(false);
			}
		}
		return allClients;

	}

	/**
	 * Get dashboard information of the user
	 *
	 * @return the modal
	 */
	public com.solnefen.modal.dashboard.Response getDashboardInfo() {
		com.solnefen.modal.dashboard.Response dashboardModal = null;
		try {
			// A failed token refresh is printed, and the dashboard request is still attempted with
			// the stored tokens; any failure there returns null.
			openChannel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// generate the url
			StringBuffer urlBuffer = generateUrl(Url.GET_DASHBOARD, fetchRequestNumber());
			String signature = createSignature(urlBuffer.toString());
			urlBuffer.append("&" + signature);

			// Fetch and parse the dashboard info
			RestCalls restCalls = new RestCalls(RestCalls.XML);
            dashboardModal = restCalls.getDashboardModal(urlBuffer.toString());
			FlintLog.d("flintStaging15", "count :: " + dashboardModal);
		} catch (Exception e) {
			FlintLog.d("flintStaging15", "Problem inloading  :: " + e);
		}
		return dashboardModal;

	}

	/**
	 * Get paywall items list
	 *
	 * @return list of paywall items
	 */
	public com.solnefen.modal.paywall.Response getPaywallItems() {

        com.solnefen.modal.paywall.Response paywallItems = null;


		try {
			// generate the url
			StringBuffer urlBuffer = generateUrl(Url.GET_PAYWALL_ITEMS, fetchRequestNumber());
			String signature = createSignature(urlBuffer.toString());
			urlBuffer.append("&" + signature);
			
			// Fetch and parse the paywall items
			RestCalls restCalls = new RestCalls(RestCalls.XML);
            paywallItems = restCalls.getPaywallItems(urlBuffer.toString());
			FlintLog.d("flintStaging15", "count :: " + paywallItems);
		} catch (Exception e) {
			FlintLog.d("flintStaging15", "Problem inloading  :: " + e);
		}
        return paywallItems;

	}

    /**
     * Activate the basic plan
     *
     * @param planName
     *            name of the  plan
     *
     * @return the response
     */
	@Override
	public com.solnefen.modal.paywall.Response activateBasicPlan(String planName) {

		com.solnefen.modal.paywall.Response response = null;

		try {
			// generate url with request number and fetch signature
			StringBuffer urlBuffer = generateUrl(Url.ACTIVATE_BASIC_PLAN, fetchRequestNumber());
			
			StringBuilder acc = new StringBuilder(XML_SCHEME);
			
			acc.append("<params>");
			
			acc.append("<productHandle>" + planName + "</productHandle>");
			
			acc.append("</params></request>");

			String signature = createSignature(urlBuffer.toString(),
					acc.toString(), null, 0, 0);
			urlBuffer.append("&" + signature);
			
			FlintLog.d("flintStaging", "request body :: " + acc.toString());

			// call service and get the response
			RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
			String responseData = restCalls.executePostRequest(
					urlBuffer.toString(), acc.toString());

			ParseapiXML parser = new ParseapiXML();
			response = parser.parsePaywallActivation(context, responseData);

			// Only code 200 updates preferences, setting status 30 and level 0, the changed flag
			// and the plan name BASIC. A null parse result or a non-numeric code throws and is
			// caught below, and the method then returns whatever response holds.
			if (Integer.parseInt(response.getStatus().getCode()) == 200) {

				FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(context);
				
				// Basic Plan
				int subscriptionLevel = 0;
				int subscriptionStatus = 30;
				
				flintPreferenceManager.setSubscriptionStatus(subscriptionStatus, subscriptionLevel);
				flintPreferenceManager.setSubscriptionStatusChanged(true);
				flintPreferenceManager.setCurrentPlanName("BASIC");

			}
		} catch (Exception e) {
			FlintLog.d("flintStaging", ""+e);
		}

		return response;

	}

    /**
     * Activate the paid plan
     *
     * @param planName - plan name which is completing the transaction
     * @param ccNumber - credit card number
     * @param month - Expiry month
     * @param year - Expiry year
     * @param cvv - card verify code
     * @param zip - billing zip
     * @return the response
     */
	@Override
	public com.solnefen.modal.paywall.Response activatePaidPlan(String planName, String ccNumber, String month, String year, String cvv, String zip) {

		com.solnefen.modal.paywall.Response response = null;

		
		try {
			// generate url with request number and fetch signature
			StringBuffer urlBuffer = generateUrl(Url.ACTIVATE_PAID_PLAN, fetchRequestNumber());
			
			StringBuilder acc = new StringBuilder(XML_SCHEME);
			
			acc.append("<params>");
			
			// The card fields go into the body as given, in this order: expiry month, zip, expiry
			// year, plan handle and card number.
			acc.append("<expMonth>" + month + "</expMonth>");
			
			acc.append("<zipCode>" + zip + "</zipCode>");
			
			acc.append("<expYear>" + year + "</expYear>");
			
			acc.append("<productHandle>" + planName + "</productHandle>");
			
			acc.append("<cardNumber>" + ccNumber + "</cardNumber>");

			acc.append("</params></request>");

			String signature = createSignature(urlBuffer.toString(), acc.toString(), null, 0, 0);
			urlBuffer.append("&" + signature);

			// generate url and get response
			RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
			String responseData = restCalls.executePostRequest(
					urlBuffer.toString(), acc.toString());
			FlintLog.d("Flint Plan Activation", "response body :: " + responseData);

			ParseapiXML parser = new ParseapiXML();
			response = parser.parsePaywallActivation(context, responseData);

			if (Integer.parseInt(response.getStatus().getCode()) == 200) {

				FlintPreferenceManager flintPreferenceManager = new FlintPreferenceManager(context);

				// Setting the plan details
				int subscriptionLevel = 0;
				int subscriptionStatus = 30;

				// Plan names are matched ignoring case and mapped to levels: flint-pro-monthly
				// gives 10, flint-enterprise-monthly 20, flint-pro-yearly 30 and
				// flint-enterprise-yearly 40. An unmatched name keeps level 0 and leaves the
				// stored plan name unchanged, while the status is 30 on every success.
				if (planName
						.equalsIgnoreCase("flint-pro-monthly")) {

					subscriptionLevel = 10;
					flintPreferenceManager.setCurrentPlanName("Monthly PRO");

				} else if (planName
						.equalsIgnoreCase("flint-enterprise-monthly")) {

					subscriptionLevel = 20;
					flintPreferenceManager.setCurrentPlanName("Monthly ENTERPRISE");

				} else if (planName
						.equalsIgnoreCase("flint-pro-yearly")) {

					subscriptionLevel = 30;
					flintPreferenceManager.setCurrentPlanName("Yearly PRO");

				} else if (planName
						.equalsIgnoreCase("flint-enterprise-yearly")) {

					subscriptionLevel = 40;
					flintPreferenceManager.setCurrentPlanName("Yearly ENTERPRISE");
				}

				flintPreferenceManager.setSubscriptionStatus(subscriptionStatus, subscriptionLevel);

				flintPreferenceManager.setSubscriptionStatusChanged(true);


			}

		} catch (Exception e) {
			FlintLog.d("flintStaging", ""+e);
		}

		return response;

	}

    /**
     * delete selected clients
     *
     * @param clientKey - list of client keys
     * @return the response
     */
	@Override
	public String deleteClient(ArrayList<String> clientKey) {

		String response = "";
		
		try {
			// One signed request is sent per key, each with its own generateUrl call. The first
			// exception stops the loop, so later keys are not deleted. The text of the last reply
			// is returned, and an empty list returns an empty string.
			for(String key: clientKey) {
			StringBuffer urlBuffer = generateUrl(Url.DELETE_CLIENT,fetchRequestNumber());

			StringBuilder acc = new StringBuilder(XML_SCHEME);


			acc.append("<params>");
			acc.append("<key>" + key + "</key>");
			acc.append("</params></request>");
			String signature = createSignature(urlBuffer.toString(),acc.toString(),null, 0, 0);
			urlBuffer.append("&" + signature);
			
			FlintLog.d("flintStaging", "request body :: " + acc.toString());

			// generate url and get response
			RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
			response = restCalls.executePostRequest(
					urlBuffer.toString(), acc.toString());
			FlintLog.d("Client Deleted "+ response);
			}

		} catch (Exception e) {
			FlintLog.d("Problem in Deleting Client " + e);
		}

		return response;
	}

	/**
	 * When user enter zip code find state and city
	 *
	 * @param param
	 *            zip code to look up
	 *
	 * @return the response
	 */
	@Override
	public String getAddressFromZip(String param) {
		String response = "";
		try {
			RestCalls restCalls = new RestCalls(RestCalls.SCALAR);
			// The zip is appended to the template as given and fetched as JSON without tokens or a
			// signature; a failure is logged and an empty string is returned.
			response = restCalls.executeGetJsonRequest(Url.GET_ADDRESS_FROM_ZIP + param);

			FlintLog.d("Flint Address From Zip " + response);

		} catch (Exception e) {
			FlintLog.d("Problem in Address From Zip" + e);
		}

		return response;

	}
}
