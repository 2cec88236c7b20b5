/*
 * Runs one server operation per instance on a background thread, chosen by the task code given to
 * the constructor, and reports to an optional FlintAsyncTaskListener on the UI thread.
 * doInBackground gets a ServiceImpl from ServiceFactory, casts the execute arguments to the types
 * each branch expects and returns that call's result. Any exception is caught and returned as a
 * Response; onPostExecute treats a Response as failure and anything else, null included, as
 * success. The execute arguments are kept in params so the completion callback can hand them back.
 * Each constructor call also overwrites the static service field that listeners read.
 */
package com.solnefen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.service.ServiceFactory;
import com.solnefen.service.ServiceImpl;
import com.solnefen.vo.InvoiceEntry;
import com.solnefen.vo.Merchant;
import com.solnefen.vo.PaymentMethod;
import com.solnefen.vo.Response;
import com.solnefen.vo.ServiceItem;

import java.util.ArrayList;
import java.util.List;

public class FlintApiService extends AsyncTask<Object, Object, Object>{	

	/**
	 * Each code picks one branch of the switch in doInBackground, so every value must stay
	 * distinct or the switch will not compile; they are neither contiguous nor declared in order,
	 * for example TASK_SET_DDA_DETAILS is 48 while the next declared constant is 34.
	 */
	public static final int TASK_SIGIN = 1;
	public static final int TASK_LOAD_ALL_TRANSACTIONS = 2;
	public static final int TASK_LOAD_PRESET_ITEMS = 3;
	public static final int TASK_LOAD_HELP = 4;
	public static final int TASK_MERCHANT_INFO = 5;
	public static final int TASK_SEND_PRESET_ITEMS = 6;
	public static final int TASK_SEND_MERCHANT_INFO = 7;
	public static final int TASK_CREATE_JOB_ITEM_FOR_USER = 8;
	public static final int UPLOAD_CARD = 9;
	public static final int TASK_FINAL_CHARGE_TRANSACTION = 10;
	public static final int TASK_ADD_PRESET_ITEMS = 11;
	public static final int TASK_LOAD_MERCHANT_DETAILS = 12;
	public static final int TASK_VOID_TRANSACTION = 13;
	public static final int TASK_GET_PAYMENT_DEPOSIT = 14;
	public static final int TASK_SAVE_MERCHANT_DETAILS = 15;
	public static final int TASK_SAVE_BANKING_PAYMENT_METHOD = 16;
	public static final int TASK_PROCESS_JOB = 17;
	public static final int TASK_GET_SCANSET_CONTENT = 18;
	public static final int SET_USER_LOGO = 23;
	public static final int TASK_LOAD_FEEDBACK_QUESTIONS = 24;
	public static final int TASK_SUBMIT_FEEDBACK_RATING = 25;
	public static final int TASK_SET_NOTIFICATION_TOKEN =26;
	public static final int TASK_LOAD_MERCHANT_INFO=27;
	public static final int TASK_SEND_RECEIPT = 28;
	public static final int TASK_LOAD_ALL_INVOICE=29;
	public static final int TASK_RESEND_INVOICE = 30;
	public static final int TASK_VOID_INVOICE = 31;
	public static final int TASK_INVOICE_REFUND = 32;
	public static final int TASK_INVOICE_CREATE = 33;
	public static final int TASK_SET_DDA_DETAILS=48;
	public static final int TASK_INVOICE_GETNUMBER = 34;
	public static final int TASK_SEND_INVOICE = 35;
	public static final int TASK_GET_TAX_INFO = 37;
	public static final int TASK_RESEND_RECEIPT = 38;
	public static final int TASK_LOAD_TRANSACTIONS_FOREMAIL = 39;
	public static final int TASK_DELETE_PRESET_ITEMS = 40;
	public static final int TASK_GET_EMPTY_PAYMENT_DEPOSIT = 41;
	public static final int TASK_GET_MERCHANT_PREFERENCES = 42;
	public static final int TASK_UPGRADE = 43;
	public static final int TASK_GET_MERCHANT_EVENT = 44;
	public static final int TASK_GET_USER_LOGO = 45;
	public static final int TASK_GET_ACCESS_CONFIGURATION = 46;
	public static final int TASK_VALIDATE_PROFILE_LIMIT = 47;
	public static final int TASK_SET_TAX_INFO = 36;
	public static final int TASK_SAVE_TAX_ID = 22;
	public static final int TASK_SAVE_SSN = 21;
	public static final int TASK_GET_ONLINE_ORDERS=50;
	public static final int TASK_GET_APP_FORCE_UPDATE = 49;
	public static final int TASK_CANCEL_ONLINE_ORDERS = 52;
	public static final int TASK_MARK_ORDER_AS_COMPLETE = 53;
	public static final int TASK_GET_ONLINE_ORDERS_COUNT = 54;
	public static final int TASK_CHECK_CARD_SCANNING_STATUS = 55;
	public static final int TASK_PARTNER_CONFIG=56;
	public static final int TASK_GET_COUPONS = 57;
	public static final int TASK_CREATE_CLIENT = 58;
	public static final int TASK_GET_CLIENT = 59;
	public static final int TASK_GET_DASHBOARD=60;
	public static final int TASK_UPDATE_CLIENT=61;
	public static final int TASK_GET_PAYWALL_ITEMS = 62;
	public static final int ACTIVATE_BASIC_PLAN = 63;
	public static final int ACTIVATE_PAID_PLAN = 64;
	public static final int TASK_DELETE_CLIENT = 65;
	public static final int TASK_GET_CITY_FROM_ZIP = 66;


	private Context context;
	private FlintAsyncTaskListener flintApiServiceListener;	
	private int taskCode;
	/**
	 * Filled at the start of doInBackground and passed back unchanged to onTaskComplete, so a
	 * listener can tell which item or key a result belongs to.
	 */
	public Object[] params;
	public Object values;
	/**
	 * Holds whichever instance was constructed last, shared by every listener through
	 * getFlintApiService.
	 */
	public static FlintApiService service;

	/**
	 * The task code is fixed for the life of the instance, and an AsyncTask can be executed only
	 * once, so each request needs a new FlintApiService. The listener may be null; every callback
	 * checks for that.
	 */
	public FlintApiService(Context context, int taskCode,FlintAsyncTaskListener flintApiService ){
		this.flintApiServiceListener=flintApiService;
		this.context =context;
		this.taskCode=taskCode;
		service = this;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground starts.
		if(flintApiServiceListener!=null)
			flintApiServiceListener.onTaskBegin(this.taskCode);
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
     super.onCancelled();
     cancel(true);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// A service handle is obtained for each run, using the context given to the constructor.
		ServiceImpl serviceImlp = ServiceFactory.getWebServiceHandle(context);
		Exception ex = null;

		this.params = params;
		try {
			switch (taskCode) {
			// Sign-in first resets the tax rate, tips, preset tip ("%"), sales tax and memo
			// preferences, then runs the login and the follow-up loads in order. Expects params[0]
			// as the user name and params[1] as the password, both Strings. If any call throws,
			// the later ones are skipped and the task fails; only the merchant info from the last
			// call is returned.
			case FlintApiService.TASK_SIGIN:
				FlintPreferenceManager fm = new FlintPreferenceManager(context);
				fm.setTaxRate("");
				fm.setTips(false);
				fm.setPresetTip("%");
				fm.setSalesTax(false);
				fm.setMemoText("");
				String userName = (String) params[0];
				String password = (String) params[1];
				serviceImlp.doLogin(userName, password);
				serviceImlp.getUserAccessConfiguration();
				serviceImlp.getTaxInfo(context);
				serviceImlp.getAllServiceItem();
				serviceImlp.getFeedbackQuestions();
                serviceImlp.getOpenOnlineOrdersCount();
			    serviceImlp.createDeviceForUser();
				 serviceImlp.getUserrLogo(context);
				return serviceImlp.getMerchantInfo();				
			// Breaks instead of returning, so the refresh calls after the switch also run and the
			// task ends with a null result, which is reported as success.
			case TASK_GET_ACCESS_CONFIGURATION:
				serviceImlp.getUserAccessConfiguration();
				break;
			case TASK_VALIDATE_PROFILE_LIMIT:
				String transaction_amount=(String)params[0];
				return serviceImlp.validateProfileLimit(transaction_amount);

			case FlintApiService.TASK_LOAD_ALL_TRANSACTIONS:	
				// params[0] must be an Integer; a null or any other type throws here and the task
				// fails with a Response.
				int pageNumber = (Integer) params[0];
			return serviceImlp.getAllTransactionForUser(pageNumber);
			case FlintApiService.TASK_LOAD_MERCHANT_DETAILS:
				return serviceImlp.getMerchantInfo();
			case FlintApiService.TASK_LOAD_PRESET_ITEMS:
				return serviceImlp.getAllServiceItem();
			case FlintApiService.TASK_LOAD_HELP:
				return serviceImlp.loadHelp();
			case FlintApiService.TASK_ADD_PRESET_ITEMS:
				List<ServiceItem> items = (List<ServiceItem>) params[0];
				return serviceImlp.setAllServiceType(items);
			case FlintApiService.TASK_CREATE_JOB_ITEM_FOR_USER:
				return serviceImlp.createJobItemForUser(context);
			case UPLOAD_CARD:
				Bitmap bitmap = (Bitmap)params[0];
				// Logs only whether the device key is set, never its value.
				FlintLog.d("device key from server :: " + (new FlintPreferenceManager(context).getDeviceKeyFromServer() != null ? "present" : "missing"));
				return serviceImlp.uploadDataMultipart(bitmap);
			case TASK_FINAL_CHARGE_TRANSACTION:
				return serviceImlp.chargeTransaction(context);
				case FlintApiService.TASK_VOID_TRANSACTION:
					String key= (String) params[0];
					String amount= (String) params[1];
				return serviceImlp.voidTransaction(key,amount);
			case FlintApiService.TASK_GET_PAYMENT_DEPOSIT:
				return serviceImlp.getAllPaymentMethods();
			case FlintApiService.TASK_GET_EMPTY_PAYMENT_DEPOSIT:
				return serviceImlp.getEmptyUserPaymentMethod();
			case FlintApiService.TASK_SAVE_MERCHANT_DETAILS:
				Merchant merchant = (Merchant) params[0];
				return serviceImlp.setMerchantInfo(merchant);
			case FlintApiService.TASK_SAVE_BANKING_PAYMENT_METHOD:
				PaymentMethod paymentMethod = (PaymentMethod) params[0];
				return serviceImlp.savePaymentMethod(paymentMethod);
			case FlintApiService.TASK_PROCESS_JOB:
				return serviceImlp.doProcessJob((String)params[0]);
			case FlintApiService.TASK_GET_SCANSET_CONTENT:
				return serviceImlp.getScanSetContent((String)params[0]);
			case FlintApiService.TASK_SAVE_SSN:
				String ssn = (String)params[0];
				return serviceImlp.saveSSnNumberForUser(ssn);
			case FlintApiService.TASK_SET_TAX_INFO:
				return serviceImlp.setGlobalTax();
				case FlintApiService.TASK_SAVE_TAX_ID:
					String id = (String)params[0];
					return serviceImlp.saveBusinessTaxID(id);
			case FlintApiService.SET_USER_LOGO:
				Bitmap bitmap1 = (Bitmap)params[0];
				return serviceImlp.setUserrLogo(bitmap1);
			case FlintApiService.TASK_LOAD_FEEDBACK_QUESTIONS:
				return serviceImlp.getFeedbackQuestions();
			case FlintApiService.TASK_SUBMIT_FEEDBACK_RATING:
				String rating = (String)params[0];
				String comment = (String)params[1];
				String apiurl = (String)params[2];
				return serviceImlp.submitFeedback(rating, comment, apiurl);
			case FlintApiService.TASK_SET_NOTIFICATION_TOKEN:
				String isActive = (String)params[0];
				
				return serviceImlp.setNotificatoinToken(isActive);	
			case FlintApiService.TASK_LOAD_MERCHANT_INFO:
				return serviceImlp.getMerchantDetails();
				case FlintApiService.TASK_SEND_RECEIPT:
					boolean isEmail=(Boolean) params[0];
					String receiptAddress=(String) params[1];
					String cardTrnsactionKey=(String) params[2];
				return serviceImlp.SendReceipt(isEmail,receiptAddress,cardTrnsactionKey);
				case FlintApiService.TASK_LOAD_TRANSACTIONS_FOREMAIL:
					// Always loads page 0, unlike TASK_LOAD_ALL_TRANSACTIONS, which takes the page
					// number from params.
					return serviceImlp.getAllTransactionForUser(0);
			case FlintApiService.TASK_LOAD_ALL_INVOICE:
				return serviceImlp.getAllInvoiceForUser();
				case FlintApiService.TASK_RESEND_INVOICE:
					String invoice_key=(String) params[0];
					return serviceImlp.ResendInvoiceReceipt(invoice_key);
			case FlintApiService.TASK_RESEND_RECEIPT:
				String cardTransactionKey=(String) params[0];
				return serviceImlp.emailReceipt(cardTransactionKey);
				case FlintApiService.TASK_VOID_INVOICE:
					String voidInvoice_key=(String) params[0];
					return serviceImlp.voidInvoice(voidInvoice_key);
					case FlintApiService.TASK_INVOICE_GETNUMBER:
						return serviceImlp.getNextInvoiceNumber();
					case FlintApiService.TASK_INVOICE_REFUND:
						// Makes no server call; the null result is reported to the listener as
						// success.
						return null;
					case FlintApiService.TASK_INVOICE_CREATE:
						InvoiceEntry inventory=(InvoiceEntry) params[0];
						return serviceImlp.createInvoice(context,inventory);	
			case FlintApiService.TASK_SEND_INVOICE:
				String invoiceKey=(String) params[0];
				return serviceImlp.sendInvoiceReceipt(invoiceKey);
			case FlintApiService.TASK_GET_TAX_INFO:
				return serviceImlp.getTaxInfo(context);
			case FlintApiService.TASK_DELETE_PRESET_ITEMS:
				List <ServiceItem> serviceItems=(List<ServiceItem>) params[0];
				return serviceImlp.deleteLineItems(serviceItems);
			case FlintApiService.TASK_UPGRADE:
				// Has no call of its own; only the refresh sequence after the switch runs.
				break;
			case FlintApiService.TASK_GET_MERCHANT_PREFERENCES:
				return serviceImlp.getMerchantPreferences(context);
				case FlintApiService.TASK_GET_ONLINE_ORDERS:
					
					return serviceImlp.getAllOnlineOrders();
				case FlintApiService.TASK_CANCEL_ONLINE_ORDERS:
					List <String> cancelOrdersList=(List <String>) params[0];
					
					return serviceImlp.getAllCancelOrders(cancelOrdersList);
				case FlintApiService.TASK_MARK_ORDER_AS_COMPLETE:
					List <String> completeOrderList=(List <String>) params[0];
					return serviceImlp.getallCompleteOrders(completeOrderList);
				case FlintApiService.TASK_CHECK_CARD_SCANNING_STATUS:
					String cardScanningKey=(String) params[0];
					return serviceImlp.checkCardScanningStatus(cardScanningKey);
					case FlintApiService.TASK_GET_ONLINE_ORDERS_COUNT:
					    return serviceImlp.getOpenOnlineOrdersCount();
				case FlintApiService.TASK_PARTNER_CONFIG:
					return serviceImlp.getPartnerCofig((String)params[0]);
					
					case FlintApiService.TASK_GET_COUPONS:
						return serviceImlp.getCoupons();	
						
						
					case FlintApiService.TASK_CREATE_CLIENT:
						
						// Appending to "" turns any argument into text, so the Integer 42 becomes
						// "42" and a null becomes "null", and no cast can fail here; the update,
						// plan and zip branches below use the same pattern.
						String client_id="";
						client_id+=params[0];
						return serviceImlp.createClient(client_id);	
						
						
            case FlintApiService.TASK_GET_CLIENT:
						
						return serviceImlp.getClientList();	
						
	       case FlintApiService.TASK_DELETE_CLIENT :
						
	    	   // Passes a raw ArrayList; the element type is not checked here.
	    	   return serviceImlp.deleteClient((ArrayList) params[0]);	
						
				case FlintApiService.TASK_UPDATE_CLIENT:
						String clientId="";
						clientId+=params[0];
						return serviceImlp.updateClient(clientId);
						
				// Needs six arguments in this order: plan name, card number, month, year, CVV and
				// zip, each turned into text by concatenation. Fewer than six throws
				// ArrayIndexOutOfBoundsException and the task fails.
				case FlintApiService.ACTIVATE_PAID_PLAN	:
						String paidPlanName="";
						String ccNumber="";
						String month="",yr="";
						String cvv="",zip="";
						
						paidPlanName+=params[0];
						ccNumber+=params[1];
						month+=params[2];
						yr+=params[3];
						cvv+=params[4];
						zip+=params[5];
						
						return serviceImlp.activatePaidPlan(paidPlanName,ccNumber,month,yr,cvv,zip);
						
						case FlintApiService.ACTIVATE_BASIC_PLAN	:
							
							String planName="";
							
							planName+=params[0];
							
							return serviceImlp.activateBasicPlan(planName);
							
							case FlintApiService.TASK_GET_PAYWALL_ITEMS	:
								
								
								return serviceImlp.getPaywallItems();
										
						case FlintApiService.TASK_GET_MERCHANT_EVENT :
							return serviceImlp.getMerchantEvents();
                     case FlintApiService.TASK_GET_APP_FORCE_UPDATE:
                     	return serviceImlp.getForceAPPUpdate();
                        case FlintApiService.TASK_GET_USER_LOGO:
                        	return serviceImlp.getUserrLogo(context);
                        case FlintApiService.TASK_SET_DDA_DETAILS:
                        	PaymentMethod payment = (PaymentMethod) params[0];
                        	return serviceImlp.setDDADetails(payment);
                        	case FlintApiService.TASK_GET_DASHBOARD:
                        		// A failure to load the access configuration is only logged, so
                        		// the dashboard call still runs and alone decides the result.
                        		try {
                        			serviceImlp.getUserAccessConfiguration();
                        		} catch (Exception e) {
                        			FlintLog.d("Flintlog","Unable to load Configuration "+e);
                        		}
                        		
                        	return	serviceImlp.getDashboardInfo();
                        case FlintApiService.TASK_GET_CITY_FROM_ZIP:
                        	String result="";
                        	result+=params[0];
                        	return serviceImlp.getAddressFromZip(result);
                        // An unknown code returns a Response holding the still-null exception,
                        // which onPostExecute reports as failure.
                        default:
                        	return new Response(ex);
			}
			// Tasks that break out of the switch refresh the merchant data
			serviceImlp.getMerchantInfo();
			// The refresh results are discarded; if one throws, the rest are skipped and the catch
			// below turns the whole task into a failure.
			serviceImlp.getTaxInfo(context);
			serviceImlp.getAllServiceItem();
			serviceImlp.createDeviceForUser();
			serviceImlp.getOpenOnlineOrdersCount();
		} catch (Exception e) {
			e.printStackTrace();
			ex = e; 
			// The exception is wrapped rather than rethrown, so the listener still gets
			// onTaskComplete.
			Response result = new Response(ex);
			return result;
		}
		// Reached only after a branch breaks and the refresh finishes; the listener receives
		// success with a null result.
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);	
		if(flintApiServiceListener!=null)
			flintApiServiceListener.onTaskUpdate(this.taskCode, values);
		if(taskCode == TASK_FINAL_CHARGE_TRANSACTION){

		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if(flintApiServiceListener!=null){
			// A Response result means the branch threw or hit the default case; every other value,
			// including null, counts as success.
			if(result instanceof Response)
				flintApiServiceListener.onTaskComplete(FlintApiService.this, params,taskCode, false, result);
			else
				flintApiServiceListener.onTaskComplete(FlintApiService.this, params,taskCode, true, result);				
		}
		super.onPostExecute(result);
	}

	/**
	 * Every callback has an empty body, so a subclass overrides only the ones it needs.
	 */
	public abstract static class FlintAsyncTaskListener{
		/**
		 * Callbacks are invoked on UI thread
		 * @param code
		 */
		public void onTaskBegin(int code){}

		/**
		 * Callbacks are invoked on UI thread
		 * @param task
		 * @param params
		 * @param code
		 * @param success
		 * @param result
		 */
		public void onTaskComplete(FlintApiService task,Object[] params, int code, boolean success, Object result){}

		/**
		 * Callbacks are invoked on UI thread
		 * @param code
		 * @param msg
		 */
		public void onTaskUpdate(int code, Object msg){}

		/**
		 * @param code
		 */
		public void onCancel(int code){}

		/**
		 * Returns the static field, which is the most recently constructed task and not
		 * necessarily the one delivering a callback when several exist.
		 */
		public FlintApiService getFlintApiService(){
			return service;
		}
	}
}
