/*
 * Declares abstract operations only, with no fields or logic; their signatures cover logins,
 * tokens, transactions, invoices, clients, coupons, plans and feedback. Most methods declare
 * throws Exception, so callers must catch or rethrow a checked Exception. Seven of them
 * (getAddressFromZip, deleteClient, getClientList, activateBasicPlan, activatePaidPlan,
 * createClient and updateClient) declare no exception and can fail only with unchecked exceptions.
 */
package com.solnefen.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.solnefen.modal.client.response.Client;
import com.solnefen.modal.coupons.Coupon;
import com.solnefen.modal.paywall.Response;
import com.solnefen.vo.AppUpdateResponse;
import com.solnefen.vo.CreditCardNumber;
import com.solnefen.vo.InvoiceEntry;
import com.solnefen.vo.Merchant;
import com.solnefen.vo.PaymentMethod;
import com.solnefen.vo.ScanSet;
import com.solnefen.vo.ServiceItem;
import com.solnefen.vo.TransactionResponse;

import java.util.ArrayList;
import java.util.List;

public interface Service {

	/**
	 * Returns Object, as many methods here do, so callers must cast to the concrete result type. A
	 * wrong cast fails at run time with ClassCastException.
	 */
	public abstract Object setAllServiceType(
			List<ServiceItem> serviceItemList) throws Exception;

	public abstract List<ServiceItem> getAllServiceItem() throws Exception;

	public abstract boolean getScanSetContent(String setKey) throws Exception;

	public abstract String createDeviceForUser() throws Exception;

	/**
	 * Returns void and takes no parameters, so whatever it obtains can reach callers only through
	 * side effects of the implementation.
	 */
	public abstract void getSecurityToken() throws Exception;

	public abstract void getChannelToken() throws Exception;

	public abstract void openChannel() throws Exception;

	public abstract Merchant doLogin(String email, String password)
			throws Exception;

	public abstract String createJobForUser() throws Exception;

	public abstract boolean createJobItemForUser(Context context)
			throws Exception;

	public abstract String uploadDataMultipart(Bitmap userBitmap)
			throws Exception;

	public abstract void getUserAccessConfiguration() throws Exception;

	/**
	 * Reports its outcome as a boolean, unlike the Object-returning methods around it.
	 */
	public abstract boolean voidTransaction(String transId, String reason)
			throws Exception;

	public abstract Object ResendInvoiceReceipt(String transId) throws Exception;

	public abstract Object SendReceipt(boolean isEmailById, String mailId,
			String orderId) throws Exception;

	public abstract Object emailReceipt(String orderId) throws Exception;

	public abstract Object getAllTransactionForUser(int offset) throws Exception;

	public abstract String createInvoice(Context context, InvoiceEntry invoice)
			throws Exception;

	public abstract String getEmptyUserPaymentMethod() throws Exception;

	public abstract String getAddressFromZip(String address);

	public abstract Bitmap getUserrLogo(Context context) throws Exception;

	public abstract Object setUserrLogo(Bitmap pic) throws Exception;

	public abstract Merchant getMerchent(String paxcessKey, String merchantId)
			throws Exception;

	public abstract Merchant getMerchantInfo() throws Exception;

	public abstract Object setMerchantInfo(Merchant merchantObj)
			throws Exception;

	public abstract Merchant getMerchantDetails() throws Exception;

	public abstract List<ScanSet> getScanSet(String modifiedDate)
			throws Exception;

	public abstract Coupon getCoupons() throws Exception;

	public abstract TransactionResponse chargeTransaction(Context context)
			throws Exception;

	public abstract Object sendInvoiceReceipt(String emailId) throws Exception;

	public abstract Object getAllInvoiceForUser() throws Exception;

	public abstract Object getOpenOnlineOrdersCount() throws Exception;

	public abstract Object getAllOnlineOrders() throws Exception;

	public abstract Object setDDADetails(PaymentMethod paymentMethod)
			throws Exception;

	public abstract PaymentMethod getAllPaymentMethods() throws Exception;

	public abstract Object savePaymentMethod(PaymentMethod paymentMethod)
			throws Exception;

	public abstract Object doProcessJob(String orderId) throws Exception;

	public abstract List<String> getAllCancelOrders(List<String> orderId)
			throws Exception;

	public abstract List<String> getMerchantEvents() throws Exception;

	public abstract CreditCardNumber checkCardScanningStatus(String eventId)
			throws Exception;

	public abstract AppUpdateResponse getForceAPPUpdate() throws Exception;

	public abstract Object getFeedbackQuestions() throws Exception;

	public abstract Object submitFeedback(String category, String comment,
			String displayScore) throws Exception;

	public abstract String getPartnerCofig(String partnerKey) throws Exception;

	public abstract Object setNotificatoinToken(String pushToken)
			throws Exception;

	/**
	 * Takes a list of order ids but returns a single String, whereas getAllCancelOrders returns a
	 * List.
	 */
	public abstract String getallCompleteOrders(List<String> orderId)
			throws Exception;

	/**
	 * Takes an ArrayList rather than a List, so an implementation must declare exactly
	 * ArrayList<String>. A caller holding another List type must copy it into an ArrayList first.
	 */
	public abstract String deleteClient(ArrayList<String> id);

	public abstract List<Client> getClientList();

	public abstract Response activateBasicPlan(String plan);

	public abstract Response activatePaidPlan(String planId, String cardnumber,
			String cvv, String expMonth, String expYear, String ssn);

	public abstract Object voidInvoice(String transId) throws Exception;

	public abstract String createClient(String body);

	/**
	 * amount is a float, so implementations receive its binary approximation rather than an exact
	 * decimal.
	 */
	public abstract String createCoupon(String couponCode, String couponType,
			float amount, String couponMemo) throws Exception;

	public abstract String updateClient(String body);

	/**
	 * This method has no abstract modifier, but an interface method without a body is implicitly
	 * abstract, so implementers must still define it.
	 */
	public Object deleteLineItems(List<ServiceItem> serviceItemList)
			throws Exception;

	public abstract Object validateProfileLimit(String planName)
			throws Exception;

}
