/*
 * Turns the server's XML responses into the app's value objects and lists. Each reader first
 * builds a DOM from the response string, using a factory with external entity and DTD loading
 * switched off. Many readers then call extractErrorInformation, so a non-200 status code that
 * carries a message becomes a RestException before any field is read. Values are then gathered
 * from the results element by tag name and copied, trimmed or raw, into setters, public fields or
 * name-to-text maps for BaseParser. Several list readers instead compare getReturnStatus with
 * "200" and return null on failure, and two methods pass the text to the Simple XML Persister
 * through a private app file.
 */
package com.solnefen.parser;

import android.content.Context;

import com.solnefen.modal.client.response.CreateClientResponse;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.restclient.RestException;
import com.solnefen.util.FlintLog;
import com.solnefen.vo.Channel;
import com.solnefen.vo.ChargeTransaction;
import com.solnefen.vo.CreditCardNumber;
import com.solnefen.vo.Help;
import com.solnefen.vo.InvoiceTransaction;
import com.solnefen.vo.LineItem;
import com.solnefen.vo.Merchant;
import com.solnefen.vo.MerchantAccount;
import com.solnefen.vo.OnlineTransaction;
import com.solnefen.vo.PaymentMethod;
import com.solnefen.vo.PaymentMode;
import com.solnefen.vo.RatingFeedback;
import com.solnefen.vo.Response;
import com.solnefen.vo.SavePayment;
import com.solnefen.vo.ScanSet;
import com.solnefen.vo.ServiceItem;
import com.solnefen.vo.TaxPreferences;
import com.solnefen.vo.Transaction;
import com.solnefen.vo.TransactionResponse;
import com.solnefen.vo.UserConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Each public method takes one complete response string and returns a new object or list, except
 * parseJobItemForUser, which fills the object passed in. The requiresAdditionalSetup field is the
 * only instance state that carries between calls. Two readers also write counts into the
 * preference manager as a side effect.
 */
public class ParseapiXML implements ParserNode
{	
  /**
   * The status code text is compared with String.equals, so only the exact text "200" counts as
   * success; "200 " or "0200" do not. extractErrorInformation compares the code as read, while
   * getReturnStatus trims it before callers compare.
   */
  private static String HTTP_OK = "200";
	
  /**
   * Tag names read from the first merchant element in parseSignInResponse and turned into a
   * tag-name-to-text map for BaseParser. Every name must appear somewhere under that element,
   * because the loop calls getFirstChild() on item(0) without checking for a missing tag. A tag
   * that is present but has no text is left out of the map.
   */
  private static final String[] merchantNodeNames = {
			"key", "businessType", "businessName",  
			"businessDescription", "defaultMemo", "phoneNumber", "addressStreet1",
			"addressStreet2", "addressCity", "addressState", "addressPostalCode",
			"addressCountry","birthdayday","birthdaymonth","birthdayyear", "emailAddress", "firstName", "lastName", 
			"url", "isActivated", "externalID", "profileName", "isTaxInfoSubmitted",	"accountNumber", "routingNumber" 
		};
	
  /**
   * Tag names read the same way from the first account element into the map used for
   * MerchantAccount. The same presence rule applies, so a sign-in response that lacks, for
   * example, username under account makes the sign-in parse throw.
   */
  private static final String[] accountNodeNames = {
			"key", "isActivated", "status", "username", "emailAddress",  
			"firstName", "lastName" 
		};
		
  private static final String[] merchantSubsetNodeNames = {
		"key", "businessType", "businessName", "businessDescription", "url"
	};
	
  private static final String[] questionNodeNames = {
			"prompt", "type"
		};

	/**
	 * Pattern for timestamps shaped as year-month-day, a literal T, then 24-hour hours, minutes
	 * and seconds, with no zone or fraction. It is public and static, so every user shares this
	 * one formatter instance.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
 
    /**
     * Unlike the other merchant values, this is an instance field rather than a local in
     * parseMerchant. When a later response on the same instance lacks the requiresAdditionalSetup
     * tag, the value read by the earlier call is passed to the new merchant.
     */
    private String requiresAdditionalSetup;

	// factory that does not load external entities or DTDs while parsing server responses
	private static DocumentBuilderFactory newDocumentBuilderFactory()
	{
		// A fresh factory is built for every parse, so the feature flags below are applied each
		// time and no configuration is shared between calls.
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// setFeature throws ParserConfigurationException for a flag the underlying parser does not
		// recognise. The three calls share one try block, so if an early one fails the later ones
		// are never attempted. The factory is returned either way and parsing goes ahead with
		// whatever flags were set.
		try {
			// Standard SAX feature: when false, external general entities declared in a DOCTYPE
			// are neither fetched nor expanded into the document.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Standard SAX feature: when false, external parameter entities, which are used inside
			// DTDs, are not fetched.
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Apache parser feature: stops the parser from loading an external DTD named in the
			// DOCTYPE when it is not validating.
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// the platform parser does not support these features
		}
		return dbFactory;
	}

    //parsing string returned as response in from the server
	private Document parsexml(InputStream xmlString)throws Exception
	{
			// The stream is given to the parser as raw bytes with no encoding set. The encoding
			// therefore comes from the XML declaration or a byte-order mark, with UTF-8 as the XML
			// default.
			DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
		    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		    InputSource inStream = new InputSource();
		    inStream.setByteStream(xmlString);	   
		    // parse throws SAXException for XML that is not well-formed and IOException if reading
		    // fails. Both reach the caller through throws Exception.
		    Document doc = dBuilder.parse(inStream);
		    // normalize merges adjacent text nodes and removes empty ones. Without it,
		    // getFirstChild().getNodeValue() in the readers below could return only the first
		    // fragment of an element's text instead of all of it.
		    doc.getDocumentElement().normalize();
		    return doc;  
	}

    //parsing string returned as response in from the server
	public Document parsexml(String xmlString) throws Exception
	{
		DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
	    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	    // The string is encoded to UTF-8 bytes and parsed from those bytes. An empty string or
	    // text that is not well-formed XML makes parse throw, and a null argument throws at
	    // getBytes before any parsing starts.
	    Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(xmlString.getBytes("UTF-8"))));
	    doc.getDocumentElement().normalize();
	    return doc;  
	}
	
	/**
	 * Extract the error code [status/code] and the error log [status/message] information from
	 * given xml string containing the error information
	 * 
	 * @param xmlString
	 * @return always null
	 * @throws Exception
	 */
	public String extractErrorInformation(String xmlString) throws Exception
	{
		String code = null;
		String message = null;
		Document doc = parsexml(xmlString);
		// Only the first status element in document order is inspected. If the response has no
		// status element at all, elementy is null and the first lookup inside the loop throws a
		// NullPointerException.
		NodeList accountNodeList = doc.getElementsByTagName("status");		
		Element elementy = (Element) accountNodeList.item(0);
		// Only position 0 (code) and position 2 (message) are kept. The item and failure tags,
		// when present, are only written to the log.
		String[] statusNodeNames = {	"code", "item", "message", "failure"};
		for( int i=0; i<statusNodeNames.length; i++){				
			// A tag is used only if it exists and has a first child, so an absent or empty tag
			// leaves code or message null. The value taken is that first child's node value, which
			// is the element's text when it holds plain text.
			if(elementy.getElementsByTagName(statusNodeNames[i]).item(0) != null && elementy.getElementsByTagName(statusNodeNames[i]).item(0).getFirstChild() != null){
				if( i==0 ){
					code = elementy.getElementsByTagName(statusNodeNames[i]).item(0).getFirstChild().getNodeValue();		
					FlintLog.d("Error code"+code);
				}else if( i==2 ){				
					message =elementy.getElementsByTagName(statusNodeNames[i]).item(0).getFirstChild().getNodeValue();
				} 
				FlintLog.d(elementy.getElementsByTagName(statusNodeNames[i]).item(0).getNodeName().toUpperCase()+": "+elementy.getElementsByTagName(statusNodeNames[i]).item(0).getFirstChild().getNodeValue());
			}			
		}		
		FlintLog.d("Error log and Error code"+code+message );
		// Throws only when a code was found, the code is not exactly "200", and a message was
		// found. Example: code "401" with message "denied" gives RestException(401, "denied").
		// Code "401" without a message returns normally, and so does code "200" with a message. A
		// non-numeric code makes Integer.valueOf throw NumberFormatException instead.
		if(code != null && !code.equals(HTTP_OK) && message != null ){
			throw new RestException(Integer.valueOf(code), message);
		}
		return null;
	}

	/**
	 * Runs the status check first, so a failing response throws before the token is read. It then
	 * scans every results element and every token element below it at any depth, keeping the
	 * trimmed text. The last token in document order is returned, or null when there is none.
	 */
	@Override
	public String parseTokenResponse(String xmlString) throws Exception
	{	
		String  securityToken = null;
	    extractErrorInformation( xmlString );
		Document doc = parsexml(xmlString);
		NodeList resultNodeList = doc.getElementsByTagName("results");	  
		for (int index = 0; index < resultNodeList.getLength(); index ++)
		{
			Node resultNode = resultNodeList.item(index);
			
			// A non-element results entry ends the scan instead of being skipped. Any token found
			// before that entry is still returned.
			if(resultNode.getNodeType() != Node.ELEMENT_NODE)
			{
				FlintLog.d(" result node type is not element node "+resultNode.getNodeType());
				break;
			}
			
			NodeList tokenNode = ((Element)resultNode).getElementsByTagName("token");
			
			for (int iIndex = 0; iIndex < tokenNode.getLength(); iIndex ++)
			{
				if (tokenNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) tokenNode.item(iIndex);
					// A token element with no text has no first child, so this line throws a
					// NullPointerException rather than returning null.
					securityToken = nameElement.getFirstChild().getNodeValue().trim();
					FlintLog.d("Security token received");
				}
			}
				
		}  
		
		return securityToken; 
	}

	/**
	 * Runs the status check, then builds one Channel per results element and returns the last one.
	 * For each channel element, the first channelNumber, requestNumber and inactivityTimeout tags
	 * below it are read, and later channel elements overwrite earlier values. Returns null when
	 * the document has no results element.
	 */
	@Override
	public Channel parseChanelResponse(String xmlResponse) throws Exception
	{		
		 Channel  channelObj = null;
		 extractErrorInformation( xmlResponse);
         Document doc = parsexml(xmlResponse);
         NodeList resultNodeList = doc.getElementsByTagName("results");
         for (int index = 0; index < resultNodeList.getLength(); index ++)
         {
        	Node resultNode = resultNodeList.item(index);
        	if(resultNode.getNodeType() != Node.ELEMENT_NODE)
        	{
        		FlintLog.d(" result node type is not element node 1"+resultNode.getNodeType());
        		break;
        	}
        	
        	Element channleNodeElement = (Element)(resultNode);
        	// channel is matched at any depth below results, so nested channel elements are
        	// visited too, in document order.
        	NodeList channleNodeList = channleNodeElement.getElementsByTagName("channel");  
        	int childNodeLength = channleNodeList.getLength();
        	// A new Channel per results element means values never carry over from one results
        	// element to the next. A results element with no channel element yields an empty
        	// Channel.
        	channelObj = new Channel();
        	for(int i=0;i<childNodeLength;i++)
        	{
        		Node childNode=channleNodeList.item(i);
        		// A non-element entry returns the object as it has been filled so far, instead of
        		// moving on to the next channel.
        		if((childNode.getNodeType() != Node.ELEMENT_NODE))
        		{
        			FlintLog.d(" result node type is not element node 2"+resultNode.getNodeType());
        			return channelObj;
        		}
        		Element nameElement=(Element)childNode;
        		NodeList channelNumberList = nameElement.getElementsByTagName("channelNumber");  
	            NodeList requestNumberList = nameElement.getElementsByTagName("requestNumber");  			
	            NodeList inactiveList = nameElement.getElementsByTagName("inactivityTimeout");
	            // Each value checks the list length first, so a missing tag leaves that field
	            // unchanged. An empty tag has no first child and throws at getNodeValue.
	            if( channelNumberList.getLength() > 0 ){
	            	if (channelNumberList.item(0).getNodeType() == Node.ELEMENT_NODE) 
	            	{
	            		Element  element = (Element) channelNumberList.item(0);
	            		channelObj.channelNumber = element.getFirstChild().getNodeValue().trim();
	            		FlintLog.d("Channel Number"+channelObj.channelNumber);
	            	}
	            }
			
	            if( requestNumberList.getLength() > 0 ){
	            	if (requestNumberList.item(0).getNodeType() == Node.ELEMENT_NODE) 
	            	{
	            		Element  element = (Element) requestNumberList.item(0);
	            		channelObj.requestNumber = element.getFirstChild().getNodeValue().trim();
	            		FlintLog.d("Channel Number"+channelObj.requestNumber);
	            	}
	            }
			
	            if( inactiveList.getLength() > 0 ){
			    	if (inactiveList.item(0).getNodeType() == Node.ELEMENT_NODE) 
			    	{
			    		Element  element = (Element) inactiveList.item(0);
			    		// The timeout text is stored unchanged in expireTime; no number parsing or
			    		// unit conversion happens here.
			    		channelObj.expireTime = element.getFirstChild().getNodeValue().trim();
			    		FlintLog.d("Channel Number"+channelObj.expireTime);
			    	}
			    }     
        	}
         }
         
         return channelObj;   	
	}

	/**
	 * Runs the status check, then fills two objects from the fixed tag lists. A MerchantAccount
	 * comes from the first account element, and a Merchant comes from the first merchant element
	 * plus the user key; BaseParser builds each from a tag-name-to-text map. Both maps are created
	 * once before the loop, so with several results elements later values overwrite earlier ones
	 * under the same key. The Merchant built last is returned.
	 */
	@Override
	public Merchant parseSignInResponse(String xmlString) throws Exception
	{		
		   extractErrorInformation(xmlString);
		   Document doc = parsexml(xmlString);
		   NodeList resultNodeList = doc.getElementsByTagName("results");
		   // When the document has no results element, this empty Merchant is returned, not null.
		   Merchant merchant = new Merchant();
		   Map<String,String> containerList = new HashMap<String,String>();
		   Map<String,String> accountList =new HashMap<String,String>();
		   for(int index = 0; index < resultNodeList.getLength(); index ++)
		    {
		       Node resultNode = resultNodeList.item(index);
			   // Non-element entries are skipped here, whereas most other readers in this class
			   // stop at them.
			   if(!(resultNode.getNodeType() == Node.ELEMENT_NODE))
				  continue;			
			   Element element = (Element)resultNode;			
			   if(resultNode.getNodeType() != Node.ELEMENT_NODE)
			   {
				   FlintLog.e(" result node type is not element node "+resultNode.getNodeType());
				   return null;
			   }
			   int i;
			   NodeList accountNodeList = ((Element)(resultNode)).getElementsByTagName("account");
			   // Only the first account descendant is used. If there is none, item(0) is null and
			   // the call on it throws.
			   if(accountNodeList.item(0).getNodeType() != Node.ELEMENT_NODE)
			    {
					FlintLog.e(" account node list is not a  element node");
					return null;
				}
			   Element elementy = (Element) accountNodeList.item(0);
			   for( i=0; i<accountNodeNames.length; i++){				
					// Keys are the tag names themselves, for example "username" mapped to its
					// text. Tags that are present but empty are left out of the map rather than
					// stored as null.
					if(elementy.getElementsByTagName(accountNodeNames[i]).item(0).getFirstChild() != null){
						accountList.put(elementy.getElementsByTagName(accountNodeNames[i]).item(0).getNodeName(),elementy.getElementsByTagName(accountNodeNames[i]).item(0).getFirstChild().getNodeValue());
					}
			   }
			   BaseParser<MerchantAccount> parser = new BaseParser<MerchantAccount>();
			   parser.setContent(accountList);
			   MerchantAccount merChantAccount =parser.parse(MerchantAccount.class);
			   FlintLog.d(merChantAccount.emailAddress);			  
		       NodeList merchantNodeList = ((Element)(resultNode)).getElementsByTagName("merchant");
		       if(merchantNodeList.item(0).getNodeType() != Node.ELEMENT_NODE)
			    {
					FlintLog.e(" merchant node list is not a  element node");
					return null;
				}
		       // Merchant values come from the first merchant descendant, under the same rule that
		       // every listed tag must exist.
		       Element elementm = (Element) merchantNodeList.item(0);
		       for(i=0; i<merchantNodeNames.length; i++){				
					if(elementm.getElementsByTagName(merchantNodeNames[i]).item(0).getFirstChild() != null){
						containerList.put(elementm.getElementsByTagName(merchantNodeNames[i]).item(0).getNodeName(),elementm.getElementsByTagName(merchantNodeNames[i]).item(0).getFirstChild().getNodeValue());
					}
			   }
		       // user is searched from the results element, not from merchant. The first key below
		       // it is stored under "userkey", so it does not overwrite the merchant's own "key"
		       // entry in the same map.
		       NodeList userNodeList = element.getElementsByTagName("user");
		       // A results element without any user element makes item(0) null and throws here. A
		       // user without a key, or with an empty key, throws on the next line.
		       if(userNodeList.item(0).getNodeType() == Node.ELEMENT_NODE)
			    {
		    	   Element userElement =(Element) userNodeList.item(0);
		    	   containerList.put("userkey",userElement.getElementsByTagName("key").item(0).getFirstChild().getNodeValue());
		       }
		       
		       
		       BaseParser<Merchant> merParser = new BaseParser<Merchant>();
			   merParser.setContent(containerList);
			   merchant =merParser.parse(Merchant.class);
			   // The account parsed above is attached after BaseParser has built the merchant from
			   // its string map.
			   merchant.account = merChantAccount;
		     }
		   return merchant;
		  
	}

	/**
	 * Runs the status check, then copies more than forty merchant values from each results element
	 * into a Merchant through its setters. The values cover identity, address, contact, partner,
	 * bank, feature flags and subscription data. Each value is read with the same scan-and-trim
	 * pattern described below.
	 */
	@Override
	public Merchant parseMerchant(String xmlString) throws Exception
	{		
		extractErrorInformation(xmlString);
	    Merchant merchant = new Merchant(); 
		Document doc = parsexml(xmlString);
		// These locals are declared outside the results loop. With several results elements, a tag
		// missing from a later one keeps the value found in an earlier one.
		String creationTimeStamp = null;
		String key = null;
		String parentKey = null;
		String businessType = null;
		String businessName = null;
		String businessDescription = null;
		String defaultMemo = null;
		String adrsStreetOne = null;
		String adrsStreetTwo = null;
		String adrsCity = null;
		String adrsState = null;
		String adrsPostalCode = null;
		String adrscountry = null;
		String firstName = null;
		String lastName = null;
		String birthdayday = null;
		String birthdayMnth = null;
		String birthdayyear = null;
		String emailAddress = null;
		String phoneNumber = null;
		String isActivated = null;
		String isTaxActivated = null;
		String isTipActivated = null;
		String isBCCActivated = null;
		String url = null;
		String profileName = null;
		String externalID = null;
		String partnerUserId = null;
		String partnerUserReferrerId = null;
		String partner = null;
		String partnerReseller = null;
		String pymtSvcMerchantId = null;
		String taxId = null;
		String isTaxInfoSubmitted = null;
		String accountNumber = null;
		String routingNumber = null;
		String parentAccountLogin = null;
		String ddaStatus = null;
		String hasInvoice = null;
		String hasTransaction = null;
		String hasOnlineOrder = null;
		String isZipEnabled = null;
		NodeList resultNodeList = doc.getElementsByTagName("results");		
	    for (int index = 0; index<resultNodeList.getLength(); index++)
		{
			Node resultNode = resultNodeList.item(index);
	        // A non-element results entry makes the method return null.
	        if(resultNode.getNodeType() != Node.ELEMENT_NODE)
	        {
			   merchant = null;
			   break;
		    }
	        Element element = (Element)resultNode;
	        // Every value below follows this shape: visit all descendants with the tag, skip empty
	        // ones via hasChildNodes, trim the text, and let the last match win. The setter is
	        // called even when nothing matched, in which case it receives null, or the previous
	        // results element's value.
	        NodeList statusNode = element.getElementsByTagName("creationTimestamp");
	        for (int iIndex = 0; iIndex < statusNode.getLength(); iIndex ++)
			{
				
				if (statusNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode.item(iIndex);
					// hasChildNodes protects against empty tags such as <key/>, whose
					// getFirstChild() would be null.
					if(nameElement.hasChildNodes())
					{
						creationTimeStamp = nameElement.getFirstChild().getNodeValue();
						if(creationTimeStamp != null)
							creationTimeStamp = creationTimeStamp.trim();
					}	   						
				}
			}
	        merchant.setCreationTimestamp(creationTimeStamp);
	        // key matches at any depth, so a key inside a nested object also counts. The last key
	        // in document order becomes the merchant key.
	        NodeList statusNode1 = element.getElementsByTagName("key");
	        for (int iIndex = 0; iIndex < statusNode1.getLength(); iIndex ++)
			{
				
				if (statusNode1.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode1.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						key = nameElement.getFirstChild().getNodeValue();
						if(key != null)
							key = key.trim();
					}	   						
				}
			}
	        merchant.setKey(key);
	        
	        
	        // parentAccountKey and parentAccountLogin are written to the debug log after they are
	        // read, so both values appear there.
	        NodeList statusNde = element.getElementsByTagName("parentAccountKey");
	        for (int iIndex = 0; iIndex < statusNde.getLength(); iIndex ++)
			{
				
				if (statusNde.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNde.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						parentKey = nameElement.getFirstChild().getNodeValue();
						if(parentKey != null)
							parentKey = parentKey.trim();
					}	   						
				}
			}
	        FlintLog.d("flintStaging", "parent Key :::: " + parentKey);
	        merchant.setParentKey(parentKey);
	        
	        
	        NodeList statusNde1 = element.getElementsByTagName("parentAccountLogin");
	        for (int iIndex = 0; iIndex < statusNde1.getLength(); iIndex ++)
			{
				
				if (statusNde1.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNde1.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						parentAccountLogin = nameElement.getFirstChild().getNodeValue();
						if(parentAccountLogin != null)
							parentAccountLogin = parentAccountLogin.trim();
					}	   						
				}
			}
	        FlintLog.d("flintStaging", "parent Email :::: " + parentAccountLogin);
	        merchant.setParentAccountLogin(parentAccountLogin);
	        
	        
	        NodeList statusNode2 = element.getElementsByTagName("businessType");
	        for (int iIndex = 0; iIndex < statusNode2.getLength(); iIndex ++)
			{
				
				if (statusNode2.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode2.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						 businessType = nameElement.getFirstChild().getNodeValue();
						 if(businessType != null)
							 businessType = businessType.trim();
					}	   						
				}
			}
	        merchant.setBusinessType(businessType);
	        NodeList statusNode3 = element.getElementsByTagName("businessName");
	        for (int iIndex = 0; iIndex < statusNode3.getLength(); iIndex ++)
			{
				
				if (statusNode3.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode3.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						businessName = nameElement.getFirstChild().getNodeValue();
						if(businessName != null)
							businessName = businessName.trim();
					}	   						
				}
			}
	        merchant.setBusinessName(businessName);
	        NodeList statusNode4 = element.getElementsByTagName("businessDescription");
	        for (int iIndex = 0; iIndex < statusNode4.getLength(); iIndex ++)
			{
				
				if (statusNode4.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode4.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						businessDescription = nameElement.getFirstChild().getNodeValue();
						if(businessDescription != null)
							businessDescription = businessDescription.trim();
					}	   						
				}
			}
	        merchant.setBusinessDescription(businessDescription);
	        NodeList statusNode5 = element.getElementsByTagName("defaultMemo");
	        for (int iIndex = 0; iIndex < statusNode5.getLength(); iIndex ++)
			{
				
				if (statusNode5.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode5.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						defaultMemo = nameElement.getFirstChild().getNodeValue();
						if(defaultMemo != null)
							defaultMemo = defaultMemo.trim();
					}	   						
				}
			}
	        merchant.setDefaultMemo(defaultMemo);
	        NodeList statusNode6 = element.getElementsByTagName("addressStreet1");
	        for (int iIndex = 0; iIndex < statusNode6.getLength(); iIndex ++)
			{
				
				if (statusNode6.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode6.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						adrsStreetOne = nameElement.getFirstChild().getNodeValue();
						if(adrsStreetOne != null)
							adrsStreetOne = adrsStreetOne.trim();
					}	   						
				}
			}
	        merchant.setAddressStreet1(adrsStreetOne);
	        NodeList statusNode7 = element.getElementsByTagName("addressStreet2");
	        for (int iIndex = 0; iIndex < statusNode7.getLength(); iIndex ++)
			{
				
				if (statusNode7.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode7.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						adrsStreetTwo = nameElement.getFirstChild().getNodeValue();
						if(adrsStreetTwo != null)
							adrsStreetTwo = adrsStreetTwo.trim();
					}	   						
				}
			}
	        merchant.setAddressStreet2(adrsStreetTwo);
	        NodeList statusNode8 = element.getElementsByTagName("addressCity");
	        for (int iIndex = 0; iIndex < statusNode8.getLength(); iIndex ++)
			{
				
				if (statusNode8.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode8.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						adrsCity = nameElement.getFirstChild().getNodeValue();
						if(adrsCity != null)
							adrsCity = adrsCity.trim();
					}	   						
				}
			}
	        merchant.setAddressCity(adrsCity);
	        NodeList statusNode9 = element.getElementsByTagName("addressState");
	        for (int iIndex = 0; iIndex < statusNode9.getLength(); iIndex ++)
			{
				
				if (statusNode9.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode9.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						adrsState = nameElement.getFirstChild().getNodeValue();
						if(adrsState != null)
							adrsState = adrsState.trim();
					}	   						
				}
			}
	        merchant.setAddressState(adrsState);
	        NodeList statusNode10 = element.getElementsByTagName("addressPostalCode");
	        for (int iIndex = 0; iIndex < statusNode10.getLength(); iIndex ++)
			{
				
				if (statusNode10.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode10.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						adrsPostalCode = nameElement.getFirstChild().getNodeValue();
						if(adrsPostalCode != null)
							adrsPostalCode = adrsPostalCode.trim();
					}	   						
				}
			}
	        merchant.setAddressPostalCode(adrsPostalCode);
	        NodeList statusNode11 = element.getElementsByTagName("addressCountry");
	        for (int iIndex = 0; iIndex < statusNode11.getLength(); iIndex ++)
			{
				
				if (statusNode11.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode11.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						adrscountry = nameElement.getFirstChild().getNodeValue();
						if(adrscountry != null)
							adrscountry = adrscountry.trim();
					}	   						
				}
			}
	        merchant.setAddressCountry(adrscountry);
	        NodeList statusNode12 = element.getElementsByTagName("firstName");
	        for (int iIndex = 0; iIndex < statusNode12.getLength(); iIndex ++)
			{
				
				if (statusNode12.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode12.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						firstName = nameElement.getFirstChild().getNodeValue();
						if(firstName != null)
							firstName = firstName.trim();
					}	   						
				}
			}
	        merchant.setFirstName(firstName);
	        NodeList statusNode13 = element.getElementsByTagName("lastName");
	        for (int iIndex = 0; iIndex < statusNode13.getLength(); iIndex ++)
			{
				
				if (statusNode13.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode13.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						lastName = nameElement.getFirstChild().getNodeValue();
						if(lastName != null)
							lastName = lastName.trim();
					}	   						
				}
			}
	        merchant.setLastName(lastName);
	        
	        NodeList statusNode14 = element.getElementsByTagName("birthdayday");
	        for (int iIndex = 0; iIndex < statusNode14.getLength(); iIndex ++)
			{
				
				if (statusNode14.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode14.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						birthdayday = nameElement.getFirstChild().getNodeValue();
						if(birthdayday != null)
							birthdayday = birthdayday.trim();
					}	   						
				}
			}
	        merchant.setBirthDay(birthdayday);
	        
	        NodeList statusNode15 = element.getElementsByTagName("birthdaymonth");
	        for (int iIndex = 0; iIndex < statusNode15.getLength(); iIndex ++)
			{
				
				if (statusNode15.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode15.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						birthdayMnth = nameElement.getFirstChild().getNodeValue();
						if(birthdayMnth != null)
							birthdayMnth = birthdayMnth.trim();
					}	   						
				}
			}
	        merchant.setBirthMonth(birthdayMnth);
	        NodeList statusNode16 = element.getElementsByTagName("birthdayyear");
	        for (int iIndex = 0; iIndex < statusNode16.getLength(); iIndex ++)
			{
				
				if (statusNode16.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode16.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						birthdayyear = nameElement.getFirstChild().getNodeValue();
						if(birthdayyear != null)
							birthdayyear = birthdayyear.trim();
					}	   						
				}
			}
	        merchant.setBirthYear(birthdayyear);
	        
	        NodeList statusNode17 = element.getElementsByTagName("emailAddress");
	        for (int iIndex = 0; iIndex < statusNode17.getLength(); iIndex ++)
			{
				
				if (statusNode17.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode17.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						emailAddress = nameElement.getFirstChild().getNodeValue();
						if(emailAddress != null)
							emailAddress = emailAddress.trim();
					}	   						
				}
			}
	        merchant.setEmailAddress(emailAddress);
	        NodeList statusNode18 = element.getElementsByTagName("phoneNumber");
	        for (int iIndex = 0; iIndex < statusNode18.getLength(); iIndex ++)
			{
				
				if (statusNode18.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode18.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						phoneNumber = nameElement.getFirstChild().getNodeValue();
						if(phoneNumber != null)
							phoneNumber = phoneNumber.trim();
					}	   						
				}
			}
	        merchant.setPhoneNumber(phoneNumber);
	        NodeList statusNode19 = element.getElementsByTagName("isActivated");
	        for (int iIndex = 0; iIndex < statusNode19.getLength(); iIndex ++)
			{
				
				if (statusNode19.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode19.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						isActivated = nameElement.getFirstChild().getNodeValue();
						if(isActivated != null)
							isActivated = isActivated.trim();
					}	   						
				}
			}
	        merchant.setIsActivated(isActivated);
	        
	        NodeList statusNode20 = element.getElementsByTagName("isTaxActivated");
	        for (int iIndex = 0; iIndex < statusNode20.getLength(); iIndex ++)
			{
				
				if (statusNode20.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode20.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						isTaxActivated = nameElement.getFirstChild().getNodeValue();
						if(isTaxActivated != null)
							isTaxActivated = isTaxActivated.trim();
					}	   						
				}
			}
	        merchant.setIsTaxActivated(isTaxActivated);
	        
	        NodeList statusNode21 = element.getElementsByTagName("isTipActivated");
	        for (int iIndex = 0; iIndex < statusNode21.getLength(); iIndex ++)
			{
				
				if (statusNode21.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode21.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						isTipActivated = nameElement.getFirstChild().getNodeValue();
						if(isTipActivated != null)
							isTipActivated = isTipActivated.trim();
					}	   						
				}
			}
	        merchant.setIsTipActivated(isTipActivated);
	        
	        NodeList statusNode22 = element.getElementsByTagName("isBCCActivated");
	        for (int iIndex = 0; iIndex < statusNode22.getLength(); iIndex ++)
			{
				
				if (statusNode22.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode22.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						isBCCActivated = nameElement.getFirstChild().getNodeValue();
						if(isBCCActivated != null)
							isBCCActivated = isBCCActivated.trim();
					}	   						
				}
			}
	        merchant.setIsBCCActivated(isBCCActivated);
	        
	        
	        NodeList statusNode23 = element.getElementsByTagName("url");
	        for (int iIndex = 0; iIndex < statusNode23.getLength(); iIndex ++)
			{
				
				if (statusNode23.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode23.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						url = nameElement.getFirstChild().getNodeValue();
						if(url != null)
							url = url.trim();
					}	   						
				}
			}
	        merchant.setUrl(url);
	        NodeList statusNode24 = element.getElementsByTagName("profileName");
	        for (int iIndex = 0; iIndex < statusNode24.getLength(); iIndex ++)
			{
				
				if (statusNode24.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode24.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						profileName = nameElement.getFirstChild().getNodeValue().trim();
						if(profileName != null)
							profileName = profileName.trim();
					}	   						
				}
			}
	        merchant.setProfileName(profileName);
	        NodeList statusNode25 = element.getElementsByTagName("externalID");
	        for (int iIndex = 0; iIndex < statusNode25.getLength(); iIndex ++)
			{
				
				if (statusNode25.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode25.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						externalID = nameElement.getFirstChild().getNodeValue();
						if(externalID != null)
							externalID = externalID.trim();
					}	   						
				}
			}
	        merchant.setExternalID(externalID);
	        NodeList statusNode26 = element.getElementsByTagName("partnerUserId");
	        for (int iIndex = 0; iIndex < statusNode26.getLength(); iIndex ++)
			{
				
				if (statusNode26.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode26.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						partnerUserId = nameElement.getFirstChild().getNodeValue();
						if(partnerUserId != null)
							partnerUserId = partnerUserId.trim();
					}	   						
				}
			}
	        merchant.setPartnerUserId(partnerUserId);
	        NodeList statusNode27 = element.getElementsByTagName("partnerUserReferrerId");
	        for (int iIndex = 0; iIndex < statusNode27.getLength(); iIndex ++)
			{
				
				if (statusNode27.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode27.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						partnerUserReferrerId = nameElement.getFirstChild().getNodeValue();
						if(partnerUserReferrerId != null)
							partnerUserReferrerId = partnerUserReferrerId.trim();
					}	   						
				}
			}
	        merchant.setPartnerUserReferrerId(partnerUserReferrerId);
	        NodeList statusNode28 = element.getElementsByTagName("partner");
	        for (int iIndex = 0; iIndex < statusNode28.getLength(); iIndex ++)
			{
				
				if (statusNode28.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode28.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						partner = nameElement.getFirstChild().getNodeValue();
						if(partner != null)
							partner = partner.trim();
					}	   						
				}
			}
	        merchant.setPartner(partner);
	        NodeList statusNode29 = element.getElementsByTagName("partnerReseller");
	        for (int iIndex = 0; iIndex < statusNode29.getLength(); iIndex ++)
			{
				
				if (statusNode29.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode29.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						partnerReseller = nameElement.getFirstChild().getNodeValue();
						if(partnerReseller != null)
							partnerReseller = partnerReseller.trim();
					}	   						
				}
			}
	        merchant.setPartnerReseller(partnerReseller);
	        NodeList statusNode30 = element.getElementsByTagName("pymtSvcMerchantId");
	        for (int iIndex = 0; iIndex < statusNode30.getLength(); iIndex ++)
			{
				
				if (statusNode30.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode30.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						pymtSvcMerchantId = nameElement.getFirstChild().getNodeValue();
						if(pymtSvcMerchantId != null)
							pymtSvcMerchantId = pymtSvcMerchantId.trim();
					}	   						
				}
			}
	        merchant.setPymtSvcMerchantId(pymtSvcMerchantId);
	        NodeList statusNode31 = element.getElementsByTagName("taxId");
	        for (int iIndex = 0; iIndex < statusNode31.getLength(); iIndex ++)
			{
				
				if (statusNode31.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode31.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						taxId = nameElement.getFirstChild().getNodeValue();
						if(taxId != null)
							taxId = taxId.trim();
					}	   						
				}
			}
	        merchant.setTaxId(taxId);
	        NodeList statusNode32 = element.getElementsByTagName("isTaxInfoSubmitted");
	        for (int iIndex = 0; iIndex < statusNode32.getLength(); iIndex ++)
			{
				
				if (statusNode32.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode32.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						isTaxInfoSubmitted = nameElement.getFirstChild().getNodeValue();
						if(isTaxInfoSubmitted != null)
							isTaxInfoSubmitted = isTaxInfoSubmitted.trim();
					}	   						
				}
			}
	        merchant.setIsTaxInfoSubmitted(isTaxInfoSubmitted);
	      
	        NodeList statusNode33 = element.getElementsByTagName("accountNumber");
	        for (int iIndex = 0; iIndex < statusNode33.getLength(); iIndex ++)
			{
				
				if (statusNode33.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode33.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						accountNumber =  nameElement.getFirstChild().getNodeValue();
						if(accountNumber != null)
							accountNumber = accountNumber.trim();
					}	   						
				}
			}
	        
	        merchant.setAccountNumber(accountNumber);
	        NodeList statusNode34 = element.getElementsByTagName("routingNumber");
	        for (int iIndex = 0; iIndex < statusNode34.getLength(); iIndex ++)
			{
				
				if (statusNode34.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode34.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						routingNumber =  nameElement.getFirstChild().getNodeValue();
						if(routingNumber != null)
							routingNumber = routingNumber.trim();
					}	   						
				}
			}
	        merchant.setRoutingNumber(routingNumber);
	        NodeList statusNode35 = element.getElementsByTagName("ddaStatus");
	        for (int iIndex = 0; iIndex < statusNode35.getLength(); iIndex ++)
			{
				
				if (statusNode35.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode35.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						ddaStatus = nameElement.getFirstChild().getNodeValue();
						if(ddaStatus != null)
							ddaStatus = ddaStatus.trim();
					}	   						
				}
			}
	        merchant.setDdaStatus(ddaStatus);
	        NodeList statusNode36 = element.getElementsByTagName("hasInvoice");
	        for (int iIndex = 0; iIndex < statusNode36.getLength(); iIndex ++)
			{
				
				if (statusNode36.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode36.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						hasInvoice = nameElement.getFirstChild().getNodeValue();
						if(hasInvoice != null)
							hasInvoice = hasInvoice.trim();
					}	   						
				}
			}
	        merchant.setHasInvoice(hasInvoice);
	        NodeList statusNode37 = element.getElementsByTagName("hasTransaction");
	        for (int iIndex = 0; iIndex < statusNode37.getLength(); iIndex ++)
			{
				
				if (statusNode37.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode37.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						hasTransaction = nameElement.getFirstChild().getNodeValue();
						if(hasTransaction != null)
							hasTransaction = hasTransaction.trim();
					}	   						
				}
			}
	        merchant.setHasTransaction(hasTransaction);
	        
	        NodeList statusNode38 = element.getElementsByTagName("hasOnlineOrder");
	        for (int iIndex = 0; iIndex < statusNode38.getLength(); iIndex ++)
			{
				
				if (statusNode38.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode38.item(iIndex);
					if(nameElement.hasChildNodes())
					{
				    	hasOnlineOrder = nameElement.getFirstChild().getNodeValue();
						if(hasOnlineOrder != null)
							hasOnlineOrder = hasOnlineOrder.trim();
					}	   						
				}
			}
	        merchant.setHasOnlineOrder(hasOnlineOrder);
	        
	        NodeList statusNode39 = element.getElementsByTagName("isZipEnabled");
	        for (int iIndex = 0; iIndex < statusNode39.getLength(); iIndex ++)
			{
				
				if (statusNode39.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode39.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						isZipEnabled = nameElement.getFirstChild().getNodeValue();
						if(isZipEnabled != null)
							isZipEnabled = isZipEnabled.trim();
					}	   						
				}
			}
	        merchant.setIsZipEnabled(isZipEnabled);
	        
	        NodeList statusNode40 = element.getElementsByTagName("requiresAdditionalSetup");
	        for (int iIndex = 0; iIndex < statusNode40.getLength(); iIndex ++)
			{
				
				if (statusNode40.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode40.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						// Stores into the instance field rather than a local; see the field note
						// for how the value carries between calls.
						requiresAdditionalSetup = nameElement.getFirstChild().getNodeValue();
						if(requiresAdditionalSetup != null)
							requiresAdditionalSetup = requiresAdditionalSetup.trim();
					}	   						
				}
			}
	        merchant.setRequiresAdditionalSetup(requiresAdditionalSetup);
	        
	        
	        // The four subscription values start as empty strings and are declared inside the
	        // loop. The merchant therefore receives "" rather than null when a tag is absent, and
	        // nothing carries over from an earlier results element.
	        String subscriptionStatus = "";
	        NodeList statusNode41 = element.getElementsByTagName("subscriptionStatus");
	        for (int iIndex =0; iIndex <statusNode41.getLength(); iIndex ++)
			{
				
				if (statusNode41.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) statusNode41.item(iIndex);
					if(nameElement.hasChildNodes())
					{
						subscriptionStatus = nameElement.getFirstChild().getNodeValue();
						if(subscriptionStatus != null)
						{
							subscriptionStatus = subscriptionStatus.trim();
						}
					}
				}
			}
	     merchant.setSubscriptionStatus(subscriptionStatus);
	        
	        
	     String subscriptionLevel = "";
	     NodeList statusNode42 = element.getElementsByTagName("subscriptionLevel");
	     for (int iIndex = 0; iIndex < statusNode42.getLength(); iIndex ++)
		 {			
			if (statusNode42.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
			{
				Element nameElement = (Element) statusNode42.item(iIndex);
				if(nameElement.hasChildNodes())
				{
					subscriptionLevel = nameElement.getFirstChild().getNodeValue();
					if(subscriptionLevel != null)
					{
						 subscriptionLevel = subscriptionLevel.trim();
					}
				}
			}
		}
	     merchant.setSubscriptionLevel(subscriptionLevel);
	        
	     String subscriptionActivated = "";
	     NodeList statusNode43 = element.getElementsByTagName("subscriptionActivated");
	    
	     for (int iIndex = 0; iIndex <  statusNode43.getLength(); iIndex ++)
		 {			
			if (statusNode43.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
			{
				Element nameElement = (Element)  statusNode43.item(iIndex);
				if(nameElement.hasChildNodes())
				{
					subscriptionActivated = nameElement.getFirstChild().getNodeValue();
					if(subscriptionActivated != null)
					{
						subscriptionActivated = subscriptionActivated.trim();
					}
				}
			}
		}
	     merchant.setSubscriptionActivated(subscriptionActivated);     
	     
	     String subscriptionCancelled = "";
	     NodeList statusNode44 = element.getElementsByTagName("subscriptionCancelled");
	       for (int iIndex = 0; iIndex < statusNode44.getLength(); iIndex ++)
		   {			
			if (statusNode44.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
			{
				Element nameElement = (Element)  statusNode44.item(iIndex);
				if(nameElement.hasChildNodes())
				{
					subscriptionCancelled = nameElement.getFirstChild().getNodeValue();
					if(subscriptionCancelled != null)
					{
						subscriptionCancelled = subscriptionCancelled.trim();
					}
				}
			}
		  }
	     merchant.setSubscriptionCancelled(subscriptionCancelled);
	  }       
		// Returns the filled merchant, the empty merchant when there is no results element, or
		// null after a non-element results entry.
		return merchant;
	}
	/*
       userconfig corresponds to the accessConfiguration related to the 	user
	*/
	public UserConfig parseUserAccessConfig(String xmlString) throws Exception
	{
		// Runs the status check, then copies six access settings from each accessConfiguration
		// element into one UserConfig. The settings are refunds, invoices, receipt copy, staff
		// contact, account type and creation time. Later elements overwrite values from earlier
		// ones.
		extractErrorInformation(xmlString);
		Document doc = parsexml(xmlString);
		UserConfig userConfig = new UserConfig();		
		NodeList resultNodeList = doc.getElementsByTagName("results");
	    // Only the first results element is searched. When there is none, item(0) is null and the
	    // lookup on the next lines throws.
	    Node resltNode = resultNodeList.item(0);
	    resltNode = (Element)resltNode;
	    NodeList configList = ((Element)(resltNode)).getElementsByTagName("accessConfiguration");
	    // A response with no accessConfiguration returns null, whereas one whose
	    // accessConfiguration has none of the six tags returns a UserConfig with nothing set.
	    if(configList != null && configList.getLength() > 0){    	
	        for (int index = 0; index < configList.getLength(); index ++)
	        {
					Node resultNode = configList.item(index);
			       	// A non-element entry returns the config as it has been filled so far.
			       	if(resultNode.getNodeType() != Node.ELEMENT_NODE)
					{					
						return userConfig;
					}
					Element element = (Element)(resultNode);					
					NodeList statusNode = element.getElementsByTagName("allowRefunds");
					for (int iIndex = 0; iIndex < statusNode.getLength(); iIndex ++)
					{					
						if (statusNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
						{
							Element nameElement = (Element) statusNode.item(iIndex);					
							// There is no hasChildNodes guard here, so an empty tag such as
							// <allowRefunds/> throws a NullPointerException at
							// getFirstChild().getNodeValue().
							String allowRefunds = nameElement.getFirstChild().getNodeValue().trim();							
							userConfig.setAllowRefunds(allowRefunds);
						}
					}
					
					// statusNode is reused for each tag. Each tag is searched at any depth under
					// the current accessConfiguration, and the last match wins.
					statusNode = element.getElementsByTagName("allowInvoices");
					for (int iIndex = 0; iIndex < statusNode.getLength(); iIndex ++)
					{					
						if (statusNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
						{
							Element nameElement = (Element) statusNode.item(iIndex);					
							String allowInvoices = nameElement.getFirstChild().getNodeValue().trim();							
							userConfig.setAllowInvoices(allowInvoices);
						}
					}
					
					statusNode = element.getElementsByTagName("receiptCopy");
					for (int iIndex = 0; iIndex < statusNode.getLength(); iIndex ++)
					{					
						if (statusNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
						{
							Element nameElement = (Element) statusNode.item(iIndex);					
							String receiptCopy = nameElement.getFirstChild().getNodeValue().trim();							
							userConfig.setReceiptCopy(receiptCopy);
						}
					}
					
					statusNode = element.getElementsByTagName("allowStaffContact");
					for (int iIndex = 0; iIndex < statusNode.getLength(); iIndex ++)
					{					
						if (statusNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
						{
							Element nameElement = (Element) statusNode.item(iIndex);					
							String allowStaffContact = nameElement.getFirstChild().getNodeValue().trim();							
							userConfig.setAllowStaffContact(allowStaffContact);
						}
					}
					
					statusNode = element.getElementsByTagName("accountType");
					for (int iIndex = 0; iIndex < statusNode.getLength(); iIndex ++)
					{					
						if (statusNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
						{
							Element nameElement = (Element) statusNode.item(iIndex);					
							String accountType = nameElement.getFirstChild().getNodeValue().trim();							
							userConfig.setAccountType(accountType);
						}
					}
													
					statusNode = element.getElementsByTagName("creationTimestamp");
					for (int iIndex = 0; iIndex < statusNode.getLength(); iIndex ++)
					{					
						if (statusNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
						{
							Element nameElement = (Element) statusNode.item(iIndex);					
							String creationTimestamp = nameElement.getFirstChild().getNodeValue().trim();							
							userConfig.setCreationTimestamp(creationTimestamp);
						}
					}
				}
	    }
	    else{
	    	return null;
	    }		
		return userConfig;
	}
	/*
	   service Items corresponds to the items related to the merchant
	 */
	public List<ServiceItem> parseServiceItems(String xmlString) throws Exception
	{
		// Runs the status check, then turns each lineItem under the first results element into a
		// ServiceItem. The amount is reformatted twice: as plain two-decimal text for setAmount
		// and as a currency string for setCurrencyAmount. Missing tax and subtotal values default
		// to "0.00".
		extractErrorInformation(xmlString);
		List<ServiceItem> serviceItems = new ArrayList<ServiceItem>();
		
		Document doc = parsexml(xmlString);
		String key = null;
		String price = null;
		String itemName = null;
		String displayOrder = null;
		String itemType = null;
		String quantity = null;
		String subTotal = null;
		String taxAmount = null;
		String total = null;
		// isTaxable starts as "false" and displayOrederInt as 0. These are the values an item
		// receives when it has no such tag and no earlier item in the loop set one.
		String isTaxable = "false";
		String currencyAmount = null;
		int displayOrederInt = 0;
		// The pattern gives at least one integer digit and exactly two decimals, with no grouping:
		// 12.5 becomes "12.50" and 1234.567 becomes "1234.57". The decimal separator comes from
		// the default locale.
		DecimalFormat formatter = new DecimalFormat("####0.00");
		NodeList resultNodeList = doc.getElementsByTagName("results");
	    // Only the first results element is searched. When there is none, the lookup below throws.
	    Node resltNode = resultNodeList.item(0);	   
	    resltNode = (Element)resltNode;
	    NodeList lineItemList = ((Element)(resltNode)).getElementsByTagName("lineItem"); 
	    if(lineItemList != null && lineItemList.getLength() > 0){
		    for (int index = 0; index < lineItemList.getLength(); index ++)
		    {
			 Node resultNode = lineItemList.item(index);
			 // A single non-element lineItem entry discards every item built so far and returns
			 // null.
			 if(resultNode.getNodeType() != Node.ELEMENT_NODE)				
				   {
					return null;
				   }
					Element element = (Element)(resultNode);
					NodeList statusNode = element.getElementsByTagName("key");
					for (int iIndex = 0; iIndex < statusNode.getLength(); iIndex ++)
					{					
						if (statusNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
						{
					        Element nameElement = (Element) statusNode.item(iIndex);
					        // Each tag is searched at any depth inside the lineItem and the last
					        // match wins. An empty tag throws at getFirstChild().
					        key = nameElement.getFirstChild().getNodeValue().trim();
			
						}
					}
				   statusNode = element.getElementsByTagName("amount");
					for (int iIndex = 0; iIndex < statusNode.getLength(); iIndex ++)
					{					
						if (statusNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
						{						
					        Element nameElement = (Element) statusNode.item(iIndex);
					        price = nameElement.getFirstChild().getNodeValue().trim();
					        if(price != null){
					        	  // The currency pattern has a positive and a negative part:
					        	  // 1234.5 becomes "$1,234.50" and -3 becomes "-$3.00".
					        	  // Double.parseDouble throws NumberFormatException for empty or
					        	  // non-numeric text.
					        	  double amnt =Double.parseDouble(price);
								  DecimalFormat format = new DecimalFormat("$#,##0.00;-$#,##0.00");
								  currencyAmount =  format.format(amnt);
					        }
						}
					}
					statusNode = element.getElementsByTagName("itemName");
					for (int iIndex = 0; iIndex < statusNode.getLength(); iIndex ++)
					{					
						if (statusNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
						{
					        Element nameElement = (Element) statusNode.item(iIndex);
					        itemName = nameElement.getFirstChild().getNodeValue().trim();			
						}
					}
					statusNode = element.getElementsByTagName("displayOrder");
					for (int iIndex = 0; iIndex < statusNode.getLength(); iIndex ++)
					{					
						if (statusNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
						{
					        Element nameElement = (Element) statusNode.item(iIndex);
					        displayOrder = nameElement.getFirstChild().getNodeValue().trim();						   						
							// A blank displayOrder keeps the previous int, and non-numeric text
							// throws NumberFormatException. The raw text is also kept and passed
							// to setDisplayOrder.
							if (displayOrder != null && !displayOrder.equals("")){
					          displayOrederInt = Integer.parseInt(displayOrder);
							}
						}
					}
					statusNode = element.getElementsByTagName("itemType");
					for (int iIndex = 0; iIndex < statusNode.getLength(); iIndex ++)
					{					
						if (statusNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
						{
					        Element nameElement = (Element) statusNode.item(iIndex);
					        itemType = nameElement.getFirstChild().getNodeValue().trim();					   		
						}
					}
					statusNode = element.getElementsByTagName("subTotal");
					for (int iIndex = 0; iIndex < statusNode.getLength(); iIndex ++)
					{					
						if (statusNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
						{
					        Element nameElement = (Element) statusNode.item(iIndex);
					        subTotal = nameElement.getFirstChild().getNodeValue().trim();							
					           						
						}
					}
				statusNode = element.getElementsByTagName("quantity");
					for (int iIndex = 0; iIndex < statusNode.getLength(); iIndex ++)
					{					
						if (statusNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
						{
					        Element nameElement = (Element) statusNode.item(iIndex);
					        quantity = nameElement.getFirstChild().getNodeValue().trim();							
							
							
						}
					}
					statusNode = element.getElementsByTagName("taxAmount");
					for (int iIndex = 0; iIndex < statusNode.getLength(); iIndex ++)
					{					
						if (statusNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
						{
					        Element nameElement = (Element) statusNode.item(iIndex);
					        taxAmount = nameElement.getFirstChild().getNodeValue().trim();							
					           						
						}
					}
					statusNode = element.getElementsByTagName("total");
					for (int iIndex = 0; iIndex < statusNode.getLength(); iIndex ++)
					{					
						if (statusNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
						{
					        Element nameElement = (Element) statusNode.item(iIndex);
					        total = nameElement.getFirstChild().getNodeValue().trim();							
						}
					}
					statusNode = element.getElementsByTagName("isTaxable");
					for (int iIndex = 0; iIndex < statusNode.getLength(); iIndex ++)
					{					
						if (statusNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
						{
					        Element nameElement = (Element) statusNode.item(iIndex);
					        isTaxable = nameElement.getFirstChild().getNodeValue().trim();							
						}
					}
			
					ServiceItem response = new ServiceItem();
					response.setKey(key);
					// The amount is normalised to two decimals: "7" becomes 7.0 and then "7.00",
					// and "3.456" becomes "3.46". When there is no price, setAmount is not called.
					if(price != null && !price.equals("") ){
						double amount = Double.parseDouble(price);
						String formatedAmount = formatter.format(amount);
						String amnt = String.valueOf(formatedAmount);
				        response.setAmount(amnt);
					}
					response.setName(itemName);
					// taxAmount is passed on when it is set and non-empty; otherwise "0.00" is
					// stored.
					if(taxAmount != null && (taxAmount == null || !"".equals(taxAmount))){
						response.setTaxAmount(taxAmount);
					}
					else{
						response.setTaxAmount("0.00");
					}
					response.setTotalAmount(total);
					response.setDisplayOrder(displayOrder);
					response.setQuatinty(quantity);
					// An absent or empty subTotal falls back to "0.00" in the same way.
					if(subTotal != null && (subTotal == null|| !"".equals(subTotal))){
						response.setSubTotal(subTotal);
					}
					else{
						response.setSubTotal("0.00");
					}
					response.setItemType(itemType);
					response.setIsTaxable(isTaxable);
					response.setCurrencyAmount(currencyAmount);
					response.setDisplayOrederInt(displayOrederInt);
					// Each parsed item starts with its deletion mark set to 0.
					response.setIsSelectedForDeletion(0);
					serviceItems.add(response);     	 
	    	  }
	      }
	    else{
	    	// A response with no lineItem returns null rather than an empty list.
	    	return null;
	    }
		return serviceItems;
	}	
	public PaymentMethod parsePaymentMethod(String xmlString) throws Exception
	{
		// Runs the status check, then reads one payment method: timestamp, key, active flag, type,
		// and bank numbers taken from a JSON paymentDetails value. Returns null when there is no
		// paymentMethod under the first results element.
		extractErrorInformation(xmlString);
		PaymentMethod paymentMethod = new PaymentMethod();		
		Document doc = parsexml(xmlString);
		String creationTimestamp = null;
		String key = null;
		String isActive = null;
		String paymentType = null;
		String paymentDetails = null;
		NodeList resultNodeList = doc.getElementsByTagName("results");
	    Node resltNode = resultNodeList.item(0);
        NodeList paymentMethodList = ((Element)(resltNode)).getElementsByTagName("paymentMethod");
        if(paymentMethodList != null && paymentMethodList.getLength() > 0){
        Node resultNode = paymentMethodList.item(0);
        // The paymentMethod element is checked only for existence and node type. The fields below
        // are then read from the whole results element, taking the first descendant with each tag
        // name.
        if(resultNode.getNodeType() != Node.ELEMENT_NODE){
          paymentMethod = null;
        }
        else{
		Element element = (Element)(resltNode);		
		NodeList statusNodeList = element.getElementsByTagName("creationTimestamp");
		 // Each of these five tags must exist somewhere under results, because item(0) is
		 // dereferenced without a null check. An empty tag is tolerated through hasChildNodes and
		 // leaves that value null.
		 if (statusNodeList.item(0).getNodeType() == Node.ELEMENT_NODE){
			 Element timeStampElement = (Element)statusNodeList.item(0);
		 	  if(timeStampElement.hasChildNodes()){
		 		 creationTimestamp = timeStampElement.getFirstChild().getNodeValue();
		 		if(creationTimestamp != null)
		 			creationTimestamp.trim();
		 	   }
		 }
			NodeList statusNodeList1 = element.getElementsByTagName("key");
			if (statusNodeList1.item(0).getNodeType() == Node.ELEMENT_NODE){
				Element keyElement = (Element)statusNodeList1.item(0);
				if(keyElement.hasChildNodes()){
				    key = keyElement.getFirstChild().getNodeValue();
				    if(key != null)
				    	key.trim();
				}
			}
			NodeList statusNodeList2 = element.getElementsByTagName("isActive");
			if (statusNodeList2.item(0).getNodeType() == Node.ELEMENT_NODE){
				Element activeElement = (Element)statusNodeList2.item(0);
				if(activeElement.hasChildNodes()){
				  isActive = activeElement.getFirstChild().getNodeValue();
				  if(isActive != null)
					  isActive.trim();
				}
		  }
		 NodeList statusNodeList3 = element.getElementsByTagName("paymentType");
		 if (statusNodeList3.item(0).getNodeType() == Node.ELEMENT_NODE){
				Element paymentTypeElemnt = (Element)statusNodeList3.item(0);
				if(paymentTypeElemnt.hasChildNodes()){
				  paymentType = paymentTypeElemnt.getFirstChild().getNodeValue();
				  if(paymentType != null)
					  paymentType.trim();
				}
			  }  
		 NodeList statusNodeList4 = element.getElementsByTagName("paymentDetails");
		 if (statusNodeList4.item(0).getNodeType() == Node.ELEMENT_NODE){
				Element paymentDetailsElement = (Element)statusNodeList4.item(0);
				if(paymentDetailsElement.hasChildNodes()){
				  paymentDetails = paymentDetailsElement.getFirstChild().getNodeValue();
				  FlintLog.d("paymentDetails received");
				}
		  }
		// splitting to get account number and routing number from paymentDetails
		 String accountNumber;
		 String routingNumber;
		 if(null != paymentDetails)
		 {
			 // paymentDetails must be JSON object text. getString throws JSONException when
			 // accountNumber or routingNumber is missing, and the exception reaches the caller.
			 // Example: {"accountNumber":"123","routingNumber":"456"} sets the two numbers to
			 // "123" and "456".
			 JSONObject mainObject = new JSONObject(paymentDetails);
			 accountNumber = mainObject.getString("accountNumber");
			 routingNumber =mainObject.getString("routingNumber");
			 paymentMethod.setAccountNumber(accountNumber);
			 paymentMethod.setRoutingNumber(routingNumber);
		 }
		 else
		 {
			 // Without payment details, both numbers are set to empty strings, never left null.
			 paymentMethod.setAccountNumber("");
			 paymentMethod.setRoutingNumber("");
		 }
		 paymentMethod.setCreationTimestamp(creationTimestamp);
		 paymentMethod.setIsActive(isActive);
		 paymentMethod.setKey(key);
		 paymentMethod.setPaymentType(paymentType);
		 FlintLog.d("payment key="+paymentMethod.getKey());
        }
      }
		else{
			  paymentMethod = null;
		   }
		return paymentMethod;
	}	
	public SavePayment parseSavingPaymentMethod(String xmlString) throws Exception
	{
		// Runs the status check, then fills a SavePayment with the approved, resultCode and
		// userMessage values from the first results element. Returns null when that element has no
		// verifyResponse.
		SavePayment savePayment = new SavePayment();
		extractErrorInformation(xmlString);
		Document doc = parsexml(xmlString);
		NodeList resultNodeList = doc.getElementsByTagName("results");
		String approved = null;
		String resultCode = null;
		String userMessage = null;
		Node resltNode = resultNodeList.item(0);
		// Only the existence of a verifyResponse is checked here. The three values are then taken
		// from the first matching tags anywhere under results.
		NodeList paymentMethodList = ((Element)(resltNode)).getElementsByTagName("verifyResponse");
		if(paymentMethodList != null && paymentMethodList.getLength() > 0){
		Node resultNode = paymentMethodList.item(0);
		if(resultNode.getNodeType() != Node.ELEMENT_NODE){
			savePayment = null;
		}
		else{
			 Element element  = (Element)(resltNode);
			 NodeList statusNodeList = element.getElementsByTagName("approved");
			 // approved, resultCode and userMessage must each exist under results, or item(0) is
			 // null and the call throws. An empty tag leaves that field null.
			 if (statusNodeList.item(0).getNodeType() == Node.ELEMENT_NODE){
				 Element timeStampElement = (Element)statusNodeList.item(0);
			 	  if(timeStampElement.hasChildNodes()){
			 		 approved = timeStampElement.getFirstChild().getNodeValue();
			 		if(approved != null)
			 			approved.trim();
			 	   }
			 }
			 savePayment.setApproved(approved);
			 NodeList statusNodeList1 = element.getElementsByTagName("resultCode");
			 if (statusNodeList1.item(0).getNodeType() == Node.ELEMENT_NODE){
				 Element timeStampElement1 = (Element)statusNodeList1.item(0);
			 	  if(timeStampElement1.hasChildNodes()){
			 		 resultCode = timeStampElement1.getFirstChild().getNodeValue();
			 		if(resultCode != null)
			 			resultCode.trim();
			 	   }
			 }
			 savePayment.setResultCode(resultCode);
			 NodeList statusNodeList2 = element.getElementsByTagName("userMessage");
			 if (statusNodeList2.item(0).getNodeType() == Node.ELEMENT_NODE){
				 Element timeStampElement2  = (Element)statusNodeList2.item(0);
			 	  if(timeStampElement2.hasChildNodes()){
			 		 userMessage = timeStampElement2.getFirstChild().getNodeValue();
			 		if(userMessage != null)
			 			userMessage.trim();
			 	   }
			 }
			 savePayment.setUserMessage(userMessage);
		 }
		}
		else{
			  savePayment = null;
		   }
		return savePayment;
	}	
	public List<InvoiceTransaction> parseInvoiceTransactions(String xmlString) throws Exception 
	{		
		// Reads invoices into InvoiceTransaction objects, each with its list of ServiceItem
		// entries. The status goes through getReturnStatus, so a non-200 code returns null instead
		// of throwing. When the document has no status code at all, httpResponseStatus is null and
		// equals throws a NullPointerException.
		List<InvoiceTransaction> invoicecontainerList = new ArrayList<InvoiceTransaction>();
		Document doc = parsexml(xmlString);
		String httpResponseStatus = getReturnStatus(doc);
		if (!httpResponseStatus.equals(HTTP_OK)) 
		{
			invoicecontainerList = null;
		}
		else {
			NodeList resultNodeList = doc.getElementsByTagName("results");	 
			Node resultNode = resultNodeList.item(0);
			if (resultNode.getNodeType() != Node.ELEMENT_NODE)
			{
				invoicecontainerList = null;
			} 
			else 
			{
				// invoice is matched at any depth under the first results element; a response with
				// no invoice returns null.
				NodeList invoiceTransactionsList = ((Element) (resultNode)).getElementsByTagName("invoice");
				if (invoiceTransactionsList != null && invoiceTransactionsList.getLength() > 0) 
				{
					if (invoiceTransactionsList.item(0).getNodeType() != Node.ELEMENT_NODE) 
					{
						invoicecontainerList = null;
					} 
					else 
					{
						for (int y = 0; y < invoiceTransactionsList.getLength(); y++) 
						{
							Node l = invoiceTransactionsList.item(y);
							// Only direct children of each invoice are examined, matched by exact
							// name, and unknown children are ignored. getTextContent returns the
							// text of the whole subtree, and an empty string for an empty tag, so
							// no null check is needed.
							NodeList nl = l.getChildNodes();
							InvoiceTransaction ct = new InvoiceTransaction();
							 List<ServiceItem> litms = new ArrayList<ServiceItem>();
							for (int nli = 0; nli < nl.getLength(); nli++)
							{
								if (nl.item(nli).getNodeType() == Node.ELEMENT_NODE) 
								{
									if (nl.item(nli).getNodeName().equals("creationTimestamp"))
										ct.setCreationTimeStamp(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("key"))
										ct.setKey(nl.item(nli).getTextContent());
									
									// The invoice's amount is stored as its total.
									if (nl.item(nli).getNodeName().equals("amount"))
										ct.setTotal(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("name"))
										ct.setName(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("email"))
										ct.setEmail(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("phone"))
										ct.setPhone(nl.item(nli).getTextContent());
									
									// Due and send dates are kept as the API's raw text; no date
									// parsing happens here.
									if (nl.item(nli).getNodeName().equals("dueDate"))
										ct.setDueDateAPIFormat(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("paidDate"))
										ct.setPaidDate(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("sendDate"))
										ct.setSendDateAPIFormat(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("notes"))
										ct.setNotes(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("status"))
										ct.setStatus(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("purchaseOrderNo"))
										ct.setPurchaseNumber(nl.item(nli).getTextContent());
									
		   							// Boolean.valueOf is true only for "true" in any letter case.
		   							// Any other text, including an empty string, gives false.
		   							if (nl.item(nli).getNodeName().equals("copyMerchant"))
										ct.setCopyMerchant(Boolean.valueOf(nl.item(nli).getTextContent()));
									
									if (nl.item(nli).getNodeName().equals("invoiceNo"))
										ct.setInvoiceNumber(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("firstName"))
										ct.setFirstName(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("lastName"))
										ct.setLastName(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("invoiceItems"))
									{
										// Because the list is cleared here, only the items of the
										// last invoiceItems child survive when an invoice has
										// several.
										litms.clear();
										NodeList invoiceItemsList = nl.item(nli).getChildNodes();										 
										for (int yy = 0; yy < invoiceItemsList.getLength(); yy++)
										{
											Node lil = invoiceItemsList.item(yy);
											NodeList lnl = lil.getChildNodes();
											// Child nodes without children, such as whitespace
											// text between items, are skipped. Any child that does
											// have children becomes a ServiceItem, whatever its
											// name.
											if (lnl.getLength() > 0) 
											{
												ServiceItem itm = new ServiceItem();
												for (int x = 0; x < lnl.getLength(); x++) 
												{
													if (lnl.item(x).getNodeType() == Node.ELEMENT_NODE) 
													{
														if (lnl.item(x).getNodeName().equals("key"))
															itm.setKey(lnl.item(x).getTextContent());
														
														if (lnl.item(x).getNodeName().equals("itemType"))
															itm.setItemType(lnl.item(x).getTextContent());
														
														if (lnl.item(x).getNodeName().equals("itemName"))
															itm.setName(lnl.item(x).getTextContent());
														
														// price is stored as the amount exactly as sent,
														// with no two-decimal formatting and no currency
														// string, unlike parseServiceItems.
														if (lnl.item(x).getNodeName().equals("price"))
															itm.setAmount(lnl.item(x).getTextContent());
														
														if (lnl.item(x).getNodeName().equals("quantity"))
															itm.setQuatinty(lnl.item(x).getTextContent());
														
														if (lnl.item(x).getNodeName().equals("subTotal"))
															itm.setSubTotal(lnl.item(x).getTextContent());
														
														if (lnl.item(x).getNodeName().equals("taxAmount"))
															itm.setTaxAmount(lnl.item(x).getTextContent());
														
														if (lnl.item(x).getNodeName().equals("total"))
															itm.setTotalAmount(lnl.item(x).getTextContent());
														
													}
												}
												litms.add(itm);
											}
										}
									}
								}
							}
							// A new list is created for each invoice, so invoices never share an
							// item list.
							ct.setServiceItems(litms);
							invoicecontainerList.add(ct);
						}
					}
				}
				else {
					// A response with no invoice element returns null, not an empty list.
					invoicecontainerList = null;
				}
			}
		}
		return invoicecontainerList;
	}
	
	
	public List<Transaction> parseCardTransactions(String xmlString) throws Exception 
	{		
		// Uses the same status handling and direct-child walk as parseInvoiceTransactions, over
		// cardTransaction elements. Each element becomes a Transaction holding its amounts, card
		// details, gateway and fee data, names, and a LineItem list.
		List<Transaction> containerList = new ArrayList<Transaction>();
		Document doc = parsexml(xmlString);
		String httpResponseStatus = getReturnStatus(doc);
		if (!httpResponseStatus.equals(HTTP_OK)) 
		{
			containerList = null;
		}
		else {
			NodeList resultNodeList = doc.getElementsByTagName("results");	 
			Node resultNode = resultNodeList.item(0);
			if (resultNode.getNodeType() != Node.ELEMENT_NODE)
			{
				containerList = null;
			} 
			else 
			{
				NodeList cardTransactionsList = ((Element) (resultNode)).getElementsByTagName("cardTransaction");
				if (cardTransactionsList != null && cardTransactionsList.getLength() > 0) 
				{
					if (cardTransactionsList.item(0).getNodeType() != Node.ELEMENT_NODE) 
					{
						containerList = null;
					} 
					else 
					{
						for (int y = 0; y < cardTransactionsList.getLength(); y++) 
						{
							Node l = cardTransactionsList.item(y);
							NodeList nl = l.getChildNodes();
							Transaction ct = new Transaction();
							 List<LineItem> listlm = new ArrayList<LineItem>();
							for (int nli = 0; nli < nl.getLength(); nli++)
							{
								if (nl.item(nli).getNodeType() == Node.ELEMENT_NODE) 
								{
									// creationTimestamp is stored as the create date, as raw text.
									if (nl.item(nli).getNodeName().equals("creationTimestamp"))
										ct.setCreateDate(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("key"))
										ct.setKey(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("amount"))
										ct.setAmount(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("taxAmount"))
										ct.setTaxAmount(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("tipAmount"))
										ct.setTipAmount(nl.item(nli).getTextContent());
									
									
									if (nl.item(nli).getNodeName().equals("itemName"))
										ct.setItemName(nl.item(nli).getTextContent());
									
		   							if (nl.item(nli).getNodeName().equals("chargeId"))
										ct.setChargeId(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("cardType"))
										ct.setCardType(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("cardLast4Digits"))
										ct.setCardLastFour(nl.item(nli).getTextContent());
									
									
									if (nl.item(nli).getNodeName().equals("consumerContact"))
										ct.setContact(nl.item(nli).getTextContent());
									
									
									if (nl.item(nli).getNodeName().equals("consumerContactSms"))
										ct.setConsumerContactSms(nl.item(nli).getTextContent());
									
									
									if (nl.item(nli).getNodeName().equals("memo"))
										ct.setMemo(nl.item(nli).getTextContent());
									
									
									if (nl.item(nli).getNodeName().equals("state"))
										ct.setState(nl.item(nli).getTextContent());
									
									// providerAuthCode is stored as the approval code.
									if (nl.item(nli).getNodeName().equals("providerAuthCode"))
										ct.setApprovalCode(nl.item(nli).getTextContent());
									
									
									if (nl.item(nli).getNodeName().equals("paymentGatewayResponse"))
										ct.setPaymentGatewayResponse(nl.item(nli).getTextContent());
									
									
									if (nl.item(nli).getNodeName().equals("paymentType"))
										ct.setPaymentType(nl.item(nli).getTextContent());
									
									
									if (nl.item(nli).getNodeName().equals("defaultFeeString"))
										ct.setDefaultFeeString(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("feeApplied"))
										ct.setFeeApplied(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("netPayment"))
										ct.setNetPayment(nl.item(nli).getTextContent());
									
									
									
									if (nl.item(nli).getNodeName().equals("firstName"))
										ct.setFirstName(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("lastName"))
										ct.setLastName(nl.item(nli).getTextContent());
									
									
									if (nl.item(nli).getNodeName().equals("lineItems"))
									{
										// Only the last lineItems child of a transaction is kept.
										listlm.clear();
										NodeList transactionItemsList = nl.item(nli).getChildNodes();										 
										for (int yy = 0; yy < transactionItemsList.getLength(); yy++)
										{
											Node lil = transactionItemsList.item(yy);
											NodeList lnl = lil.getChildNodes();
											// Child nodes without children, such as whitespace,
											// are skipped. Every other child becomes a LineItem,
											// whatever its name.
											if (lnl.getLength() > 0) 
											{
												LineItem ltm = new LineItem();
												for (int x = 0; x < lnl.getLength(); x++) 
												{
													if (lnl.item(x).getNodeType() == Node.ELEMENT_NODE) 
													{
														if (lnl.item(x).getNodeName().equals("itemType"))
															ltm.setItemType(lnl.item(x).getTextContent());
														
														if (lnl.item(x).getNodeName().equals("itemName"))
															ltm.setItemName(lnl.item(x).getTextContent());
														
														if (lnl.item(x).getNodeName().equals("price"))
															ltm.setPrice(lnl.item(x).getTextContent());
														
														if (lnl.item(x).getNodeName().equals("quantity"))
															ltm.setQuantity(lnl.item(x).getTextContent());
														
														if (lnl.item(x).getNodeName().equals("subTotal"))
															ltm.setSubTotal(lnl.item(x).getTextContent());
														
														if (lnl.item(x).getNodeName().equals("taxAmount"))
															ltm.setTaxAmount(lnl.item(x).getTextContent());
														
														if (lnl.item(x).getNodeName().equals("total"))
															ltm.setTotal(lnl.item(x).getTextContent());
														
													}
												}
												listlm.add(ltm);
											}
										}
									}
								}
							}
							ct.setServiceItems(listlm);
							containerList.add(ct);
						}
					}
				}
				else {
					containerList = null;
				}
			}
		}
		return containerList;
	}
	
	public List<OnlineTransaction> parseOnlineTransactions(String xmlString) throws Exception 
	{		
		// Uses the same pattern for order elements. Each becomes an OnlineTransaction with order
		// number, type and status, the user's contact fields, card data, tax, fee and total, and a
		// LineItem list.
		List<OnlineTransaction> onlineTransactionList = new ArrayList<OnlineTransaction>();
		Document doc = parsexml(xmlString);
		String httpResponseStatus = getReturnStatus(doc);
		if (!httpResponseStatus.equals(HTTP_OK)) 
		{
			onlineTransactionList = null;
		}
		else {
			NodeList resultNodeList = doc.getElementsByTagName("results");	 
			Node resultNode = resultNodeList.item(0);
			if (resultNode.getNodeType() != Node.ELEMENT_NODE)
			{
				onlineTransactionList = null;
			} 
			else 
			{
				// order is matched at any depth, so every order element below results is read as
				// its own entry.
				NodeList orderList = ((Element) (resultNode)).getElementsByTagName("order");
				if (orderList != null && orderList.getLength() > 0) 
				{
					if (orderList.item(0).getNodeType() != Node.ELEMENT_NODE) 
					{
						onlineTransactionList = null;
					} 
					else 
					{
						for (int i = 0; i < orderList.getLength(); i++) 
						{
							Node l = orderList.item(i);
							NodeList nl = l.getChildNodes();
							OnlineTransaction onlineTrs = new OnlineTransaction();
							List<LineItem> listlm = new ArrayList<LineItem>();
							for (int nli = 0; nli < nl.getLength(); nli++)
							{
								if (nl.item(nli).getNodeType() == Node.ELEMENT_NODE) 
								{
									if (nl.item(nli).getNodeName().equals("creationTimestamp"))
										onlineTrs.setCreationTimestamp(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("key"))
										onlineTrs.setKey(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("orderNumber"))
										onlineTrs.setOrderNumber(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("orderType"))
										onlineTrs.setOrderType(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("orderStatus"))
										onlineTrs.setOrderStatus(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("userName"))
										onlineTrs.setUserName(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("userEmail"))
										onlineTrs.setUserEmail(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("userPhone"))
										onlineTrs.setUserPhone(nl.item(nli).getTextContent());
									
		   							if (nl.item(nli).getNodeName().equals("cardType"))
		   								onlineTrs.setCardType(nl.item(nli).getTextContent());
									
									if (nl.item(nli).getNodeName().equals("cardLast4Digits"))
										onlineTrs.setCardLast4Digits(nl.item(nli).getTextContent());
									
		   							if (nl.item(nli).getNodeName().equals("authCode"))
		   								onlineTrs.setAuthCode(nl.item(nli).getTextContent());
		   							
		   							if (nl.item(nli).getNodeName().equals("taxAmount"))
		   								onlineTrs.setTaxAmount(nl.item(nli).getTextContent());
		   							
		   							if (nl.item(nli).getNodeName().equals("transactionFee"))
		   								onlineTrs.setTransactionFee(nl.item(nli).getTextContent());
		   							
		   							if (nl.item(nli).getNodeName().equals("total"))
		   								onlineTrs.setTotal(nl.item(nli).getTextContent());
	
									
									if (nl.item(nli).getNodeName().equals("lineItems"))
									{
										// As with the other lists, only the last lineItems child
										// of an order is kept.
										listlm.clear();
										NodeList orderItemsList = nl.item(nli).getChildNodes();										 
										for (int yy = 0; yy < orderItemsList.getLength(); yy++)
										{
											Node lil = orderItemsList.item(yy);
											NodeList lnl = lil.getChildNodes();
											if (lnl.getLength() > 0) 
											{
												LineItem ltm = new LineItem();
												for (int x = 0; x < lnl.getLength(); x++) 
												{
													if (lnl.item(x).getNodeType() == Node.ELEMENT_NODE) 
													{
														if (lnl.item(x).getNodeName().equals("itemType"))
															ltm.setItemType(lnl.item(x).getTextContent());
														
														if (lnl.item(x).getNodeName().equals("itemName"))
															ltm.setItemName(lnl.item(x).getTextContent());
														
														if (lnl.item(x).getNodeName().equals("price"))
															ltm.setPrice(lnl.item(x).getTextContent());
														
														if (lnl.item(x).getNodeName().equals("quantity"))
															ltm.setQuantity(lnl.item(x).getTextContent());
														
														if (lnl.item(x).getNodeName().equals("subTotal"))
															ltm.setSubTotal(lnl.item(x).getTextContent());
														
														if (lnl.item(x).getNodeName().equals("taxAmount"))
															ltm.setTaxAmount(lnl.item(x).getTextContent());
														
														if (lnl.item(x).getNodeName().equals("total"))
															ltm.setTotal(lnl.item(x).getTextContent());
														
													}
												}
												listlm.add(ltm);
											}
										}
									}
								}
							}
							onlineTrs.setServiceItems(listlm);
							onlineTransactionList.add(onlineTrs);
						}
					}
				}
				else {
					onlineTransactionList = null;
				}
			}
		}
		return onlineTransactionList;
	}

	/**
	 * Returns the trimmed text of the last code element found under any status element, or null
	 * when there is none. Unlike extractErrorInformation, it never throws for a non-200 code;
	 * callers compare the result with HTTP_OK themselves.
	 */
	public String getReturnStatus(Document doc) {
		String httpResponseStatus = null;
		NodeList statusNodeList = doc.getElementsByTagName("status");

		for (int index = 0; index < statusNodeList.getLength(); index++) {
			Node node = statusNodeList.item(index);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// Any code under any status element counts, including nested ones, and the last in
				// document order wins. A code element without text throws at getFirstChild().
				NodeList tokenNode = ((Element) node)
						.getElementsByTagName("code");

				for (int iIndex = 0; iIndex < tokenNode.getLength(); iIndex++) {
					if (tokenNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) {
						Element nameElement = (Element) tokenNode.item(iIndex);
						httpResponseStatus = nameElement.getFirstChild()
								.getNodeValue().trim();
					}
				}
			}
		}
		return httpResponseStatus;
	}

	/**
	 * Reads an RSS-style help feed. Each item under the first rss element becomes a Help holding
	 * its title text and the href attribute of its link. Returns null when there is no item.
	 */
	public List<Help> parseHelp(String result) throws Exception {
		List<Help> containerList = new ArrayList<Help>();
		Document doc = parsexml(result);
		// There is no status check here. A document without an rss element makes resultNode null,
		// and the next line throws.
		Node resultNode = doc.getElementsByTagName("rss").item(0);
		NodeList helpList = ((Element) (resultNode))
				.getElementsByTagName("item");
		if (helpList != null && helpList.getLength() > 0) {
			if (helpList.item(0).getNodeType() != Node.ELEMENT_NODE) {
				containerList = null;
			} else {
				for (int y = 0; y < helpList.getLength(); y++) {
					Node itemNode = helpList.item(y);
					NodeList itemNodeList = itemNode.getChildNodes();
					Help ct = new Help();
					for (int nli = 0; nli < itemNodeList.getLength(); nli++) {
						if (itemNodeList.item(nli).getNodeType() == Node.ELEMENT_NODE) {
							// title is read with getTextContent, so any markup inside it is
							// flattened to plain text.
							if (itemNodeList.item(nli).getNodeName()
									.equals("title"))
								ct.setTitle(itemNodeList.item(nli)
										.getTextContent());

							// The link is read from its href attribute, not from its text.
							// getAttribute returns an empty string when href is absent.
							if (itemNodeList.item(nli).getNodeName()
									.equals("link"))
								ct.setLink(((Element) itemNodeList.item(nli))
										.getAttribute("href"));
						}
					}
					containerList.add(ct);
				}
			}
		} else {
			containerList = null;
		}

		return containerList;
	}

	/**
	 * Parse the xml document for creating the device and return the
	 * unique key of createdDevice if it created device successfully
	 *  
	 *@param xmlString  : it contains the xml document received after creating a device
	 * 
	 * @throws Exception
	 */
	public String  parseCreateDeviceForUser(String xmlString) throws Exception{
		
		// Runs the status check first, so a failing response throws before any key is read. Then
		// returns the trimmed text of the last key found at any depth under the results elements,
		// or null when there is none. A key tag without text throws at getFirstChild().
		String deviceKey = null;
		extractErrorInformation(xmlString);
		Document doc = parsexml(xmlString);
		NodeList resultNodeList = doc.getElementsByTagName("results");
		for (int index = 0; index < resultNodeList.getLength(); index ++)
		{
			Node resultNode = resultNodeList.item(index);
			
			// A non-element results entry ends the scan, keeping any key already found.
			if(resultNode.getNodeType() != Node.ELEMENT_NODE)
			{
				FlintLog.d(" result node type is not element node "+resultNode.getNodeType());
				break;
			}
			
			NodeList keyNode = ((Element)resultNode).getElementsByTagName("key");
			
			for (int iIndex = 0; iIndex < keyNode.getLength(); iIndex ++)
			{
				if (keyNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) keyNode.item(iIndex);
					deviceKey = nameElement.getFirstChild().getNodeValue().trim();
					FlintLog.d("Device Key for user"+deviceKey);
				}
			}				
		}  
	
		return deviceKey;
	}
	
	public String parseSendInvoiceResponse(String xmlString)throws Exception
	{	
		// Repeats extractErrorInformation's status inspection on its own parse but returns the
		// status code text instead of null. Example: code "200" returns "200", code "404" without
		// a message returns "404", and code "404" with a message throws RestException. The
		// returned code is not trimmed.
		String statusCode = null;
		String message    = null;

		Document doc = parsexml(xmlString);
		NodeList accountNodeList = doc.getElementsByTagName("status");		
		// As in extractErrorInformation, a response without any status element makes elementy
		// null, and the loop throws.
		Element elementy = (Element) accountNodeList.item(0);
		String[] statusNodeNames = {	"code", "item", "message", "failure"};
		for( int i=0; i<statusNodeNames.length; i++){				
			if(elementy.getElementsByTagName(statusNodeNames[i]).item(0) != null && elementy.getElementsByTagName(statusNodeNames[i]).item(0).getFirstChild() != null){
				if( i==0 ){
					statusCode = elementy.getElementsByTagName(statusNodeNames[i]).item(0).getFirstChild().getNodeValue();		
					FlintLog.d("flintInvoice","Status code"+statusCode);
				}else if( i==2 ){				
					message =elementy.getElementsByTagName(statusNodeNames[i]).item(0).getFirstChild().getNodeValue();
				} 
				FlintLog.d(elementy.getElementsByTagName(statusNodeNames[i]).item(0).getNodeName().toUpperCase()+": "+elementy.getElementsByTagName(statusNodeNames[i]).item(0).getFirstChild().getNodeValue());
			}			
		}		
		FlintLog.d("Status log and Status code"+statusCode+message );
		if(statusCode != null && !statusCode.equals(HTTP_OK) && message != null ){
			throw new RestException(Integer.valueOf(statusCode), message);
		}
		return statusCode;				
	}
	
	public String parseSendReceiptResponse(String xmlString) throws Exception
	{	
		// Handles the status exactly as parseSendInvoiceResponse does; only the log tag differs.
		String statusCode = null;
		String message    = null;
		
		Document doc = parsexml(xmlString);
		NodeList accountNodeList = doc.getElementsByTagName("status");		
		Element elementy = (Element) accountNodeList.item(0);
		String[] statusNodeNames = {	"code", "item", "message", "failure"};
		for( int i=0; i<statusNodeNames.length; i++){				
			if(elementy.getElementsByTagName(statusNodeNames[i]).item(0) != null && elementy.getElementsByTagName(statusNodeNames[i]).item(0).getFirstChild() != null){
				if( i==0 ){
					statusCode = elementy.getElementsByTagName(statusNodeNames[i]).item(0).getFirstChild().getNodeValue();		
					FlintLog.d("flintStaging","Status code"+statusCode);
				}else if( i==2 ){				
					message =elementy.getElementsByTagName(statusNodeNames[i]).item(0).getFirstChild().getNodeValue();
				} 
				FlintLog.d(elementy.getElementsByTagName(statusNodeNames[i]).item(0).getNodeName().toUpperCase()+": "+elementy.getElementsByTagName(statusNodeNames[i]).item(0).getFirstChild().getNodeValue());
			}			
		}		
		FlintLog.d("Status log and Status code"+statusCode+message );
		if(statusCode != null && !statusCode.equals(HTTP_OK) && message != null ){
			throw new RestException(Integer.valueOf(statusCode), message);
		}
		return statusCode;		
	}
	
	public SavePayment parseDDADetails(String xmlString) throws Exception
	{
		// Returns a SavePayment with only approved set, once a verifyResponse is known to exist
		// under the first results element. No status check is made, and a response without a
		// verifyResponse returns null.
		SavePayment savePaymnt = new SavePayment();
		Document doc = parsexml(xmlString);
		NodeList resultNodeList = doc.getElementsByTagName("results");
		String approved = null;
		Node resltNode = resultNodeList.item(0);
		NodeList paymentMethodList = ((Element)(resltNode)).getElementsByTagName("verifyResponse");
		if(paymentMethodList != null && paymentMethodList.getLength() > 0){
		Node resultNode = paymentMethodList.item(0);
		if(resultNode.getNodeType() != Node.ELEMENT_NODE){
			FlintLog.e(" result node type is not element node "+resultNode.getNodeType());
			savePaymnt = null;
		}
		else{
			// approved is searched under the whole results element, not inside verifyResponse. It
			// must exist, or item(0) is null and the call throws.
			NodeList statusNodeList = ((Element)(resltNode)).getElementsByTagName("approved");
			 if (statusNodeList.item(0).getNodeType() == Node.ELEMENT_NODE){
				 Element timeStampElement = (Element)statusNodeList.item(0);
			 	  if(timeStampElement.hasChildNodes()){
			 		 approved = timeStampElement.getFirstChild().getNodeValue();
			 		if(approved != null)
			 			approved.trim();
			 	   }
			 }
			 savePaymnt.setApproved(approved);
		}
		}
		else{
			savePaymnt = null;
		}
		return savePaymnt;
		
	}
	
	public String parseReSendReceiptResponse(String xmlString) throws Exception
	{	
		// Handles the status exactly as parseSendReceiptResponse does.
		String statusCode = null;
		String message    = null;
		Document doc = parsexml(xmlString);
		NodeList accountNodeList = doc.getElementsByTagName("status");		
		Element elementy = (Element) accountNodeList.item(0);
		String[] statusNodeNames = {	"code", "item", "message", "failure"};
		for( int i=0; i<statusNodeNames.length; i++){				
			if(elementy.getElementsByTagName(statusNodeNames[i]).item(0) != null && elementy.getElementsByTagName(statusNodeNames[i]).item(0).getFirstChild() != null){
				if( i==0 ){
					statusCode = elementy.getElementsByTagName(statusNodeNames[i]).item(0).getFirstChild().getNodeValue();		
					FlintLog.d("flintStaging","Status code"+statusCode);
				}
				else if( i==2 ){				
					message =elementy.getElementsByTagName(statusNodeNames[i]).item(0).getFirstChild().getNodeValue();
				} 
				FlintLog.d(elementy.getElementsByTagName(statusNodeNames[i]).item(0).getNodeName().toUpperCase()+": "+elementy.getElementsByTagName(statusNodeNames[i]).item(0).getFirstChild().getNodeValue());
			}			
		}		
	 FlintLog.d("Status log and Status code"+statusCode+message );
	if(statusCode != null && !statusCode.equals(HTTP_OK) && message != null ){
		throw new RestException(Integer.valueOf(statusCode), message);
	  }
	return statusCode;		
	}
	
	
	/**
	 * Extract the invoice number from the "invoice" tag within the result tags
	 * of the response xml.
	 * 
	 * @param xmlString - containing invoice number
	 * @return - invoiceNumber
	 * @throws Exception
	 */
	public String parseeGetInvoiceNumber(String xmlString) throws Exception {

		// Runs the status check, then returns the trimmed text of the last invoice element under
		// the first results element, or null when there is none.
		String invoiceNumber = null;
		extractErrorInformation(xmlString);
		Document doc = parsexml(xmlString);
		Node resultNode = doc.getElementsByTagName("results").item(0);
		// A missing results element makes item(0) null, and getNodeType throws. Only a non-element
		// node leads to the null result.
		if (resultNode.getNodeType() != Node.ELEMENT_NODE) {
			invoiceNumber = null;
		} else {
			NodeList keyNode = ((Element) resultNode).getElementsByTagName("invoice");
			for (int iIndex = 0; iIndex < keyNode.getLength(); iIndex++) {
				if (keyNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) {
					Element nameElement = (Element) keyNode.item(iIndex);
					// Each invoice element must hold text as its first child; an empty one throws
					// a NullPointerException.
					invoiceNumber = nameElement.getFirstChild().getNodeValue().trim();
					FlintLog.d("invoice number created :: " + invoiceNumber);
				}
			}
		}
		return invoiceNumber;
	}

	/**
	 * Extract the invoice key from the "invoiceKey" tag within the result tags
	 * of the response xml.
	 * 
	 * @param xmlString - containing invoice key
	 * @return - invoiceKey
	 * @throws Exception
	 */
	
	public String parseeGetInvoiceKey(String xmlString) throws Exception {

		// Performs the same lookup as parseeGetInvoiceNumber, for the invoiceKey tag.
		String invoiceKey = null;
		extractErrorInformation(xmlString);
		Document doc = parsexml(xmlString);
		Node resultNode = doc.getElementsByTagName("results").item(0);
		if (resultNode.getNodeType() != Node.ELEMENT_NODE) {
			invoiceKey = null;
		} else {
			NodeList keyNode = ((Element) resultNode).getElementsByTagName("invoiceKey");
			for (int iIndex = 0; iIndex < keyNode.getLength(); iIndex++) {
				if (keyNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) {
					Element nameElement = (Element) keyNode.item(iIndex);
					invoiceKey = nameElement.getFirstChild().getNodeValue().trim();
					FlintLog.d("invoice number created :: " + invoiceKey);
				}
			}
		}
		return invoiceKey;
	}

	/**
	 * parse the xml corresponding the the tax preferences corresponding the the key sent to api
	 *@param xmlString: contains the xml document received after getting the taxpreferences 
	 *@throws Exception
	 *
	 */
	public TaxPreferences parseGetTaxPreferences(String xmlString) throws Exception{
		
		// Runs the status check, then reads tax settings from the direct children of each
		// preferences element under the first results element. Those children are isTaxActivated,
		// isBCCActivated and taxPercent, so a later preferences element overrides an earlier one.
		// Returns null when there is no preferences element.
		TaxPreferences taxPrefences = new TaxPreferences();
		extractErrorInformation(xmlString);
		Document doc = parsexml(xmlString);
		Node resultNode = doc.getElementsByTagName("results").item(0);
		if (resultNode.getNodeType() != Node.ELEMENT_NODE) {
			taxPrefences = null;
		} 
		else {
			NodeList preferenceList = ((Element)(resultNode)).getElementsByTagName("preferences");
			if (preferenceList != null && preferenceList.getLength() > 0) 
			{
					for (int y = 0; y < preferenceList.getLength(); y++) {
					Node l = preferenceList.item(y);
					NodeList nl = l.getChildNodes();
					
					for (int nli = 0; nli < nl.getLength(); nli++) {
						if (nl.item(nli).getNodeType() == Node.ELEMENT_NODE) {
							if (nl.item(nli).getNodeName()
									.equals("isTaxActivated")){
								// Only text equal to "true" in any letter case enables the flag.
								// "TRUE" enables it, while "yes", "1" or empty text disable it.
								if(nl.item(nli).getTextContent().equalsIgnoreCase("True"))
									taxPrefences.setTaxEnabled(true);
								else
									taxPrefences.setTaxEnabled(false);
						    }
							if (nl.item(nli).getNodeName()
									.equals("isBCCActivated")){
								if (nl.item(nli).getTextContent().equalsIgnoreCase("True"))
									taxPrefences.setBccEnabled(true);
								else
									taxPrefences.setBccEnabled(false);
						    }
							if (nl.item(nli).getNodeName()
									.equals("taxPercent")){
								// The taxPercent text is stored as the tax amount unchanged,
								// including an empty string.
								String taxpercent =nl.item(nli).getTextContent();
								if(!"".equals(taxpercent)){
									taxPrefences.setTaxAmount(taxpercent);
								}
								taxPrefences.setTaxAmount(taxpercent);
						    }
						}
					}	
				}
			}
			else 
			{
				taxPrefences = null;
			}			
		}
		
		
		return taxPrefences;
	}
	
	
	public String parseEmptyUserMethod(String xmlString) throws Exception
	{
		 // Runs the status check, then reads the first paymentMethodKey in each results element,
		 // with the last results element winning. A results element without that tag makes item(0)
		 // null and throws, and an empty tag throws at getFirstChild().
		 extractErrorInformation(xmlString);
         Document doc = parsexml(xmlString);
         String key = null;
         NodeList resultNodeList = doc.getElementsByTagName("results");
         for (int index = 0; index < resultNodeList.getLength(); index ++)
	       {
				Node resultNode = resultNodeList.item(index);
				
				if(resultNode.getNodeType() != Node.ELEMENT_NODE)
				{
					FlintLog.d(" result node type is not element node "+resultNode.getNodeType());
					break;
				}
				
				NodeList keyNode = ((Element)resultNode).getElementsByTagName("paymentMethodKey");
				if(keyNode.item(0).getNodeType() == Node.ELEMENT_NODE){
				   Element nameElement =(Element) keyNode.item(0);
				   key =nameElement.getFirstChild().getNodeValue();
				   if(key!=null)
				      key.trim();
				   FlintLog.d("key="+key);
				}
	       }
         return key;
	}
	
	public String parseCardScanningMethod(String xmlString) throws Exception
	{
		 // Reads the first key under each results element in the same way, after the status check.
		 // Returns null when there is no results element.
		 extractErrorInformation(xmlString);
         Document doc = parsexml(xmlString);
         String key = null;
         NodeList resultNodeList = doc.getElementsByTagName("results");
         for (int index = 0; index < resultNodeList.getLength(); index ++)
	       {
				Node resultNode = resultNodeList.item(index);
				if(resultNode.getNodeType() != Node.ELEMENT_NODE)
				{
					FlintLog.d(" result node type is not element node "+resultNode.getNodeType());
					break;
				}
				NodeList keyNode = ((Element)resultNode).getElementsByTagName("key");
				if(keyNode.item(0).getNodeType() == Node.ELEMENT_NODE){
				   Element nameElement =(Element) keyNode.item(0);
				   key =nameElement.getFirstChild().getNodeValue();
				   if(key!=null)
				      key.trim();
				   FlintLog.d("flintStaging","key="+key);
				}
	       }
         return key;
	}
	
	public CreditCardNumber parseCardScanningStatusMethod(String xmlString) throws Exception
	{
         // Builds a CreditCardNumber from a scan status response, without the shared status check.
         // Key and status come from their first tags, then the confidence and the card digits come
         // from each ccNumber inside scanResults. Several early returns hand back the object as
         // filled so far.
         CreditCardNumber ccNumber = new CreditCardNumber();
		 Document doc = parsexml(xmlString);
         String key = null;
         String status = null;
         String confidence = null;
         
         NodeList resultNodeList = doc.getElementsByTagName("results");
         for (int index = 0; index < resultNodeList.getLength(); index ++)
	       {
				Node resultNode = resultNodeList.item(index);
				if(resultNode.getNodeType() != Node.ELEMENT_NODE)
				{
					FlintLog.d(" result node type is not element node "+resultNode.getNodeType());
					// A non-element results entry turns the whole result into null.
					ccNumber =null;
					break;
				}
				Element element=(Element)resultNode;
				NodeList keyNode = element.getElementsByTagName("key");
				// key and status come from the first such tag under results. Each must exist and
				// hold text; otherwise item(0) or getFirstChild() is null and the call throws.
				if(keyNode.item(0).getNodeType() == Node.ELEMENT_NODE){
				   Element nameElement =(Element) keyNode.item(0);
				   key =nameElement.getFirstChild().getNodeValue();
				   if(key!=null)
				      key.trim();
				   FlintLog.d("flintStaging","key="+key);
				}
				ccNumber.setKey(key);
				NodeList statusNode = element.getElementsByTagName("status");
				if(statusNode.item(0).getNodeType() == Node.ELEMENT_NODE){
				   Element nameElement =(Element) statusNode.item(0);
				   status =nameElement.getFirstChild().getNodeValue();
				   if(status!=null)
					  status.trim();
				   FlintLog.d("flintStaging","status="+status);
				 }
				ccNumber.setStatus(status);
 		    	NodeList scanResultList = element.getElementsByTagName("scanResults");
 		    	if(scanResultList.item(0).getNodeType() == Node.ELEMENT_NODE)
                   FlintLog.d("flintStaging","scan result list is an element");
 		        if(scanResultList != null && scanResultList.getLength()>0)
                  {
 		        	// Every scanResults element is processed, and confidence and number are
 		        	// overwritten each time, so the values from the last complete one remain.
 		        	for (int i = 0; i<scanResultList.getLength(); i++) {
						Node scanResultNode = scanResultList.item(i);
						Element scanResultElement = (Element) scanResultNode;
						NodeList ccNumberDocument = scanResultElement.getElementsByTagName("ccNumber");

						// A scanResults without any ccNumber returns at once, with key and status
						// set and no number.
						if (ccNumberDocument == null || ccNumberDocument.getLength() <= 0) {
							FlintLog.d("flintStaging","credit card document contains no child");
							return ccNumber;
						}
						
						if (ccNumberDocument.item(0).getNodeType() == Node.ELEMENT_NODE) {
							for (int j = 0; j < ccNumberDocument.getLength(); j++) {
								Node creditCardDocumentNode = ccNumberDocument.item(j);
								Element confidenceElement = (Element) creditCardDocumentNode;
								NodeList confidenceList = confidenceElement.getElementsByTagName("confidence");
								// The first confidence inside each ccNumber is read; it must exist
								// and hold text.
								if (confidenceList.item(0).getNodeType() == Node.ELEMENT_NODE) {
									Element nameElement = (Element) confidenceList.item(0);
									confidence = nameElement.getFirstChild().getNodeValue();
									if (confidence != null)
										confidence.trim();
									FlintLog.d("flintStaging","confidence="+confidence);
								}
								ccNumber.setConfidence(confidence);
								NodeList ccNumberList = confidenceElement.getElementsByTagName("characters");
								Node ccNumberResultNode = ccNumberList.item(0);
								// Each ccNumber must contain a characters element, whose first
								// occurrence supplies the digits. A non-element node there ends
								// parsing and returns the object as filled so far.
								if (ccNumberResultNode.getNodeType() != Node.ELEMENT_NODE) {
									return ccNumber;
								} else {
									ccNumberResultNode = (Element) ccNumberResultNode;
									NodeList scanSet = ((Element) (ccNumberResultNode)).getElementsByTagName("character");
									if (scanSet != null && scanSet.getLength() > 0) {

										if (scanSet.item(0).getNodeType() != Node.ELEMENT_NODE) {
											return ccNumber;
										} else {
											StringBuilder ccNum = new StringBuilder();
											// Digits are joined in document order from the value
											// child of each character element. Example: characters
											// with values 5, 0 and 1 give "501".
											for (int y = 0; y < scanSet.getLength(); y++) {
												Node l = scanSet.item(y);
												NodeList nl = l.getChildNodes();
												String value = null;
												for (int nli = 0; nli < nl.getLength(); nli++) {
													if (nl.item(nli).getNodeType() == Node.ELEMENT_NODE) {
														if (nl.item(nli).getNodeName().equals("value")) {
															value = nl.item(nli).getTextContent();
														}
													}
												}
												ccNum.append(value);
											}
											FlintLog.d("flintStaging","ccNum length :: " + ccNum.length());
											ccNumber.setCcNumber(ccNum.toString());
										}
									} else {
										// A characters element with no character children makes
										// the whole result null.
										ccNumber = null;
										return ccNumber;
									} 
								}
							}
						}
					}
 		        }
		        else{
		        	 // A results element with no scanResults stops the scan, keeping the key and
		        	 // status already set.
		        	 FlintLog.d("flintStaging","scanResultList contains no child");
		        	break;
		        }
			}
         return ccNumber;
	}
	
	public String parseJobForUser(String xmlString) throws Exception
	{
	 	  extractErrorInformation(xmlString);
	      Document doc = parsexml(xmlString);
	      // Runs the status check, then returns the trimmed text of the last key at any depth
	      // under the results elements, or null when there is none. A key tag without text throws.
	      String jobID = null;
	      NodeList resultNodeList = doc.getElementsByTagName("results");
         for (int index = 0; index < resultNodeList.getLength(); index ++)
	       {
				Node resultNode = resultNodeList.item(index);
				if(resultNode.getNodeType() != Node.ELEMENT_NODE)
				{
					FlintLog.d(" result node type is not element node "+resultNode.getNodeType());
					break;
				}
				NodeList keyNode = ((Element)resultNode).getElementsByTagName("key"); 
				for (int iIndex = 0; iIndex < keyNode.getLength(); iIndex ++)
			{
				if (keyNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) keyNode.item(iIndex);
					jobID = nameElement.getFirstChild().getNodeValue().trim();
					FlintLog.d("JobID for user"+jobID);
				}
			}				
		}  
	
		return jobID;
	}
	
	public ChargeTransaction parseJobItemForUser(String xmlString,ChargeTransaction chargeTransaction) throws Exception
	{
		  // Runs the status check, then copies the job item key and the original file name into
		  // the caller's ChargeTransaction and returns that same object. No new object is created,
		  // so fields without matching tags keep their earlier values. Both tags are searched at
		  // any depth, the last match wins, and a tag without text throws.
		  extractErrorInformation(xmlString);
	      Document doc = parsexml(xmlString);
	      NodeList resultNodeList = doc.getElementsByTagName("results");
         for (int index = 0; index < resultNodeList.getLength(); index ++)
	       {
				Node resultNode = resultNodeList.item(index);
				if(resultNode.getNodeType() != Node.ELEMENT_NODE)
				{
					FlintLog.d(" result node type is not element node "+resultNode.getNodeType());
					break;
				}
				Element element=(Element)resultNode;
				NodeList keyNode = element.getElementsByTagName("key"); 
				for (int iIndex = 0; iIndex < keyNode.getLength(); iIndex ++)
			{
				if (keyNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) keyNode.item(iIndex);
					chargeTransaction.setJobItemKey(nameElement.getFirstChild().getNodeValue().trim());
					FlintLog.d("JobID for user"+chargeTransaction.getJobItemKey());
				}
			}	
				NodeList fileNameNode = element.getElementsByTagName("originalFilename");
				for(int iIndex = 0; iIndex < fileNameNode.getLength(); iIndex++)
				{
					if(fileNameNode.item(iIndex).getNodeType()==Node.ELEMENT_NODE)
					{
						Element nameElement = (Element)fileNameNode.item(iIndex);
						chargeTransaction.setOriginalFilename(nameElement.getFirstChild().getNodeValue().trim());
						FlintLog.d("Credit ccard image name" +chargeTransaction.getOriginalFilename() );
					}
				}
	       }

		return chargeTransaction;
	}

	public TransactionResponse parseFinalTransaction(String xmlString) throws Exception
	{
		// Runs the status check, then collects a transaction's outcome into a TransactionResponse.
		// It reads id, errorCode, isCouponRedeemed, errorString, userMessage, transactionId,
		// cardTransactionKey and result. Each value comes from the last matching tag with content
		// under the results elements.
		extractErrorInformation(xmlString);
		Document doc = parsexml(xmlString);
		TransactionResponse transactionResponse = new TransactionResponse();
		NodeList resultNodeList = doc.getElementsByTagName("results");
		for (int index = 0; index < resultNodeList.getLength(); index ++)
		{
			Node resultNode = resultNodeList.item(index);

			if(resultNode.getNodeType() != Node.ELEMENT_NODE)
			{
				FlintLog.d(" result node type is not element node "+resultNode.getNodeType());
				// A non-element results entry makes the whole result null.
				transactionResponse = null;
				break;
			}

			Element element = (Element)resultNode;
			NodeList idNode = element.getElementsByTagName("id");
			for (int iIndex = 0; iIndex < idNode.getLength(); iIndex ++)
			{
				if (idNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) idNode.item(iIndex);
					// Unlike most readers in this class, every value here checks getFirstChild()
					// first, so an empty tag is skipped instead of throwing.
					if(nameElement.getFirstChild() != null)
					{
						String id = nameElement.getFirstChild().getNodeValue();
						transactionResponse.setId(id.trim());
						FlintLog.d("ID"+transactionResponse.getId());
					}
				}
			}

			NodeList errorCodeNode = element.getElementsByTagName("errorCode");
			for (int iIndex = 0; iIndex < errorCodeNode.getLength(); iIndex ++)
			{
				if (errorCodeNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) errorCodeNode.item(iIndex);
					if(nameElement.getFirstChild() != null)
					{
						String errorCode = nameElement.getFirstChild().getNodeValue();
						transactionResponse.setErrorCode(errorCode.trim());
						FlintLog.d("ErrorCode"+transactionResponse.getErrorCode());
					}
				}
			}
			
            NodeList isCouponRedeemedNode = element.getElementsByTagName("isCouponRedeemed");
			for (int iIndex = 0; iIndex < isCouponRedeemedNode.getLength(); iIndex ++)
			{
				if (isCouponRedeemedNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element couponElement = (Element) isCouponRedeemedNode.item(iIndex);
					if(couponElement.getFirstChild() != null)
					{
						String couponRedeemedString = couponElement.getFirstChild().getNodeValue();
						transactionResponse.setIsCouponRedeemed(couponRedeemedString.trim());
						FlintLog.d("isCouponRedeemed"+ " :: " +transactionResponse.getIsCouponRedeemed());
					}
				}
			}

			NodeList errorStringNode = element.getElementsByTagName("errorString");
			for (int iIndex = 0; iIndex < errorStringNode.getLength(); iIndex ++)
			{
				if (errorStringNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) errorStringNode.item(iIndex);
					if(nameElement.getFirstChild() != null)
					{
						String errorString = nameElement.getFirstChild().getNodeValue();
						transactionResponse.setErrorString(errorString.trim());
						FlintLog.d("ErrorString"+transactionResponse.getErrorString());
					}
				}
			}

			NodeList userMessageNode = element.getElementsByTagName("userMessage");
			for (int iIndex = 0; iIndex < userMessageNode.getLength(); iIndex ++)
			{
				if (userMessageNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) userMessageNode.item(iIndex);
					if(nameElement.getFirstChild() != null)
					{
						String userMessage = nameElement.getFirstChild().getNodeValue();
						transactionResponse.setUserMessage(userMessage.trim());
						FlintLog.d("UserMessage"+transactionResponse.getUserMessage());
					}
				}
			}

			NodeList transactionIdNode = element.getElementsByTagName("transactionId");
			for (int iIndex = 0; iIndex < transactionIdNode.getLength(); iIndex ++)
			{
				if (transactionIdNode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element nameElement = (Element) transactionIdNode.item(iIndex);
					if(nameElement.getFirstChild() != null)
					{
						String transactionId = nameElement.getFirstChild().getNodeValue();
						transactionResponse.setTransactionId(transactionId.trim());
						FlintLog.d("TransactionId"+transactionResponse.getTransactionId());
					}
				}
			}
            NodeList cardTransactionKey = element.getElementsByTagName("cardTransactionKey");
			
			for (int iIndex = 0; iIndex < cardTransactionKey.getLength(); iIndex ++)
			{
				
				if (cardTransactionKey.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element keyelement = (Element) cardTransactionKey.item(iIndex);
					if(keyelement.getFirstChild() != null)
					{
                      String transactionKey = keyelement.getFirstChild().getNodeValue();
					  transactionResponse.setCardTransactionKey(transactionKey.trim());
					  FlintLog.d("TransactionKey"+ " :: " +transactionResponse.getCardTransactionKey());
					}	
				}
			}
           // Tag matching is exact, so "result" does not match the results element itself.
           NodeList resultCode = element.getElementsByTagName("result");
			
			for (int iIndex = 0; iIndex < resultCode.getLength(); iIndex ++)
			{
				if (resultCode.item(iIndex).getNodeType() == Node.ELEMENT_NODE) 
				{
					Element resultElement = (Element) resultCode.item(iIndex);
					if(resultElement.getFirstChild() != null)
					{
                      String result = resultElement.getFirstChild().getNodeValue();
					  transactionResponse.setResult(result.trim());
					  FlintLog.d("flintResult", "result"+ " :: " +transactionResponse.getResult());
					}	
				}
			}
		} 
		// With no results element, an empty TransactionResponse is returned.
		return transactionResponse;
	}
	

	public List<ScanSet> parseScanSetXML(String xmlString) throws Exception 
	{		
		// Reads each scanSet into a ScanSet, copying its direct children as raw text with no
		// nested lists. Returns null on a non-200 status or when there is no scanSet.
		List<ScanSet> scanSetList = new ArrayList<ScanSet>();
		Document doc = parsexml(xmlString);
		String httpResponseStatus = getReturnStatus(doc);
		// When the document has no status code at all, equals throws, as in the other readers that
		// use getReturnStatus.
		if (!httpResponseStatus.equals(HTTP_OK)) 
		{
			scanSetList = null;
		}
		else
		{
		Node resultNode = doc.getElementsByTagName("results").item(0);
		if (resultNode.getNodeType() != Node.ELEMENT_NODE)
		{
			scanSetList = null;
		} 
		else 
		{
			// scanSet is matched at any depth under the first results element.
			NodeList scanSet = ((Element) (resultNode)).getElementsByTagName("scanSet");
			if (scanSet != null && scanSet.getLength() > 0) 
			{
				if (scanSet.item(0).getNodeType() != Node.ELEMENT_NODE)
                {
					scanSetList = null;
				} 
				else 
				{
					for (int y = 0; y < scanSet.getLength(); y++) 
					{
						Node l = scanSet.item(y);
						NodeList nl = l.getChildNodes();
						ScanSet ss = new ScanSet();
						// Direct children are copied by exact name as raw text, so counts such as
						// itemCount stay strings.
						for (int nli = 0; nli < nl.getLength(); nli++)
						{
							if (nl.item(nli).getNodeType() == Node.ELEMENT_NODE) 
							{
								if (nl.item(nli).getNodeName().equals("creationTimestamp"))
									ss.setCreationTimestamp(nl.item(nli).getTextContent());
								
								if (nl.item(nli).getNodeName().equals("sourceCreationTimestamp"))
									ss.setSourceCreationTimestamp(nl.item(nli).getTextContent());
								
								if (nl.item(nli).getNodeName().equals("sourceModificationTimestamp"))
									ss.setSourceModificationTimestamp(nl.item(nli).getTextContent());
								
								if (nl.item(nli).getNodeName().equals("key"))
									ss.setKey(nl.item(nli).getTextContent());
								
								if (nl.item(nli).getNodeName().equals("status"))
									ss.setStatus(nl.item(nli).getTextContent());
								
								if (nl.item(nli).getNodeName().equals("name"))
									ss.setName(nl.item(nli).getTextContent());
								
								if (nl.item(nli).getNodeName().equals("description"))
									ss.setDescription(nl.item(nli).getTextContent());
								
								if (nl.item(nli).getNodeName().equals("userTags"))
									ss.setUserTags(nl.item(nli).getTextContent());
								
								if (nl.item(nli).getNodeName().equals("itemCount"))
									ss.setItemCount(nl.item(nli).getTextContent());
								
								if (nl.item(nli).getNodeName().equals("faxRecipientCount"))
									ss.setFaxRecipientCount(nl.item(nli).getTextContent());
								
								if (nl.item(nli).getNodeName().equals("shareRecipientCount"))
									ss.setShareRecipientCount(nl.item(nli).getTextContent());
								
								if (nl.item(nli).getNodeName().equals("accountKey"))
									ss.setAccountKey(nl.item(nli).getTextContent());
								
								if (nl.item(nli).getNodeName().equals("isOwnerOfSource"))
									ss.setIsOwnerOfSource(nl.item(nli).getTextContent());
								
								if (nl.item(nli).getNodeName().equals("ownerName"))
									ss.setOwnerName(nl.item(nli).getTextContent());
								
								
								// metaData is stored as the concatenated text of its whole
								// subtree, so any nested structure is flattened.
								if (nl.item(nli).getNodeName().equals("metaData"))
									ss.setMetaData(nl.item(nli).getTextContent());

							}
						}
						scanSetList.add(ss);
					}
				}
			}
			else {
				scanSetList = null;
			}
		}
	  }
		return scanSetList;
	}
	
	public CreditCardNumber parseCreditCardNumbers(String xmlString) throws Exception 
	{		
		// Reads the first confidence and the first characters element anywhere in the document,
		// with no results or status check. A document missing either tag throws at getNodeType on
		// null.
		CreditCardNumber ccNumber = new CreditCardNumber();
		Document doc = parsexml(xmlString);
		
		Node confidence = doc.getElementsByTagName("confidence").item(0);
		if (confidence.getNodeType() != Node.ELEMENT_NODE)
		{
			ccNumber = null;
		} 
		else 
		{
			// The confidence is stored trimmed, while the digits below are appended as read.
			ccNumber.setConfidence(confidence.getTextContent().trim());
			
			Node resultNode = doc.getElementsByTagName("characters").item(0);
			if (resultNode.getNodeType() != Node.ELEMENT_NODE)
			{
				ccNumber = null;
			} 
			else 
			{
				// Only character elements under the first characters element are joined, in
				// document order, from each one's value child. Values 5, 0 and 1 give "501".
				NodeList scanSet = ((Element) (resultNode)).getElementsByTagName("character");
				if (scanSet != null && scanSet.getLength() > 0) 
				{
					if (scanSet.item(0).getNodeType() != Node.ELEMENT_NODE)
	                {
						ccNumber = null;
					} 
					else 
					{
						StringBuilder ccNum = new StringBuilder();
						for (int y = 0; y < scanSet.getLength(); y++) 
						{
							Node l = scanSet.item(y);
							NodeList nl = l.getChildNodes();
							String value = null;
							for (int nli = 0; nli < nl.getLength(); nli++)
							{
								if (nl.item(nli).getNodeType() == Node.ELEMENT_NODE) 
								{
									if (nl.item(nli).getNodeName().equals("value"))
										value =  nl.item(nli).getTextContent();
								}
							}
							ccNum.append(value);
						}
						ccNumber.setCcNumber(ccNum.toString());
					}
			   }
			   else {
				   // A characters element with no character children gives null.
				   ccNumber = null;
			}
		  }
		}
		return ccNumber;
	}
	
	public Response getSSNVerifyStatus(String xmlString) throws Exception
	{	
		// Returns a Response holding the first code element in the document as an int. parseInt
		// throws for non-numeric text, and a missing code throws at getNodeType.
		Response response = new Response();		
        Document doc = parsexml(xmlString);		
		Node statusCode = doc.getElementsByTagName("code").item(0);
		if(statusCode.getNodeType() != Node.ELEMENT_NODE){
		   response = null;
		}
		else 
		{
		  response.statusCode = Integer.parseInt(statusCode.getTextContent().trim());
		}
	return response;
  }
	
	public List<PaymentMode> parseProfileLimitCheck(String xmlString) throws Exception
	{	
		// Runs the status check, then builds one PaymentMode per LimitValidateResponse element,
		// matching that exact case. Each PaymentMode takes its inputType, errorCode, status and
		// usermsg children.
		List<PaymentMode> paymentModeList = new ArrayList<PaymentMode>();
		 extractErrorInformation(xmlString);
		 Document doc = parsexml(xmlString);
		 NodeList resultNodeList = doc.getElementsByTagName("results");
		 for (int index = 0; index < resultNodeList.getLength(); index ++)
		{
			Node resultNode = resultNodeList.item(index);
			if(resultNode.getNodeType() != Node.ELEMENT_NODE)
			{
				FlintLog.d(" result node type is not element node "+resultNode.getNodeType());
				paymentModeList = null;
				break;
			}
			NodeList limitValidateResponseList = ((Element)resultNode).getElementsByTagName("LimitValidateResponse");
		 	// A results element without any LimitValidateResponse makes the whole result null,
		 	// even if earlier results elements already added entries.
		 	if (limitValidateResponseList == null || limitValidateResponseList.getLength() <= 0) {
					paymentModeList = null;
					break;
			}
		 	if (limitValidateResponseList.item(0).getNodeType() != Node.ELEMENT_NODE) 
		 	{
				paymentModeList = null;
				break;
			} 
		 	else 
		 		
		 	{
				for (int y = 0; y < limitValidateResponseList.getLength(); y++) {
					Node l = limitValidateResponseList.item(y);
					NodeList nl = l.getChildNodes();
					PaymentMode paymentMode = new PaymentMode();
					// Only direct children with the exact names inputType, errorCode, status and
					// usermsg are copied, as raw text.
					for (int nli = 0; nli < nl.getLength(); nli++) {
						if (nl.item(nli).getNodeType() == Node.ELEMENT_NODE)
						{
							if (nl.item(nli).getNodeName().equals("inputType"))
								paymentMode.setInputType(nl.item(nli).getTextContent());
							
							if (nl.item(nli).getNodeName().equals("errorCode"))
								paymentMode.setErrorCode(nl.item(nli).getTextContent());
							
							if (nl.item(nli).getNodeName().equals("status"))
								paymentMode.setStatus(nl.item(nli).getTextContent());
							
							if (nl.item(nli).getNodeName().equals("usermsg"))
								paymentMode.setUsermsg(nl.item(nli).getTextContent());
						}
					}
					
					// One list is shared across results elements, so the entries from every
					// results element end up together.
					paymentModeList.add(paymentMode);
				}
			}
		 }
		return paymentModeList;
	}
	
	/**
	 *  parses the XML content received from feedback result 
	 */
	public RatingFeedback parseFeedbackQuestions(String xmlString){
		
		// Reads the feedback frequency and up to five rating questions into a RatingFeedback. It
		// returns null when frequency or ratings is not an element or when no rating exists.
		RatingFeedback ratingFeedback = new RatingFeedback();
		try {
			Document doc = parsexml(xmlString);
			// frequency and ratings are the first such tags anywhere in the document. If frequency
			// is missing, getNodeType on null throws inside the try, and the empty RatingFeedback
			// is returned.
			Node frequency = doc.getElementsByTagName("frequency").item(0);
			
			if (frequency.getNodeType() != Node.ELEMENT_NODE)
			{
				ratingFeedback = null;
			} 
			else 
			{
				ratingFeedback.frequency = frequency.getTextContent().trim();
				
				Node resultNode = doc.getElementsByTagName("ratings").item(0);
				if (resultNode.getNodeType() != Node.ELEMENT_NODE)
				{
					ratingFeedback = null;
				} 
				else 
				{
					NodeList rating = ((Element) (resultNode)).getElementsByTagName("rating");
					if(rating!=null && rating.getLength()>0)
					{
						if(rating.item(0).getNodeType()!=Node.ELEMENT_NODE)
						{
							ratingFeedback=null;
						}
						else
						{
							for(int y=0;y<rating.getLength();y++)
							{
								Node l=rating.item(y);
								NodeList nl=l.getChildNodes();
								// Relies on position: each rating's first child must be value and
								// its second must be question. Whitespace between tags would
								// occupy those positions as text nodes, so a rating is read only
								// when its children are written without whitespace between them.
								if( nl.item(0).getNodeType()==Node.ELEMENT_NODE )
								{
									if(nl.item(0).getNodeName().equals("value"))
									{
										// Example: <rating><value>3</value><question>How was
										// it?</question></rating> sets question3 to "How was it?".
										// Values other than 1 to 5 are ignored.
										if(nl.item(0).getTextContent().equals("1") && nl.item(1).getNodeName().equals("question"))
											ratingFeedback.question1  = nl.item(1).getTextContent();
									if(nl.item(0).getTextContent().equals("2") && nl.item(1).getNodeName().equals("question"))
											ratingFeedback.question2  = nl.item(1).getTextContent();
									if(nl.item(0).getTextContent().equals("3") && nl.item(1).getNodeName().equals("question"))
											ratingFeedback.question3  = nl.item(1).getTextContent();
									if(nl.item(0).getTextContent().equals("4") && nl.item(1).getNodeName().equals("question"))
											ratingFeedback.question4  = nl.item(1).getTextContent();
									if(nl.item(0).getTextContent().equals("5") && nl.item(1).getNodeName().equals("question"))
											ratingFeedback.question5  = nl.item(1).getTextContent();
									}
								}
							}
						}
					}
					else {
						ratingFeedback = null;
					}
				}
			}
		} catch (Exception e) {
			// Every exception, including a NullPointerException from a missing child, is printed
			// and swallowed, so the caller never sees it.
			e.printStackTrace();
		}
		  return ratingFeedback;
	}
  
	
	public String parseOnlineOrdersCount(Context context, String xmlString) throws Exception
	{
		// Stores the first ordersCount in the document into preferences as an int, but only when
		// the status code is "200" and results is an element. A document with no status code
		// throws at equals.
		Document doc = parsexml(xmlString);
		String httpResponseStatus = getReturnStatus(doc);
		if (httpResponseStatus.equals(HTTP_OK)) 
		{
			NodeList resultNodeList = doc.getElementsByTagName("results");	 
			Node resultNode = resultNodeList.item(0);
			if (resultNode.getNodeType() == Node.ELEMENT_NODE)
			{
				NodeList countCodeList = doc.getElementsByTagName("ordersCount");
                Node count = countCodeList.item(0);
				if (count.getNodeType() == Node.ELEMENT_NODE)
				{
					FlintLog.d("flintStaging15", "count :: " +count.getTextContent().trim());
					// The trimmed count is parsed with Integer.parseInt, which throws
					// NumberFormatException on non-integer text. A new preference manager is
					// created for each write.
					new FlintPreferenceManager(context).setOrderCount(Integer.parseInt(count.getTextContent().trim()));
				}
			}
		}
	    // Always returns null; the count goes only to preferences.
	    return null;
	}
	
	public List<String> parseAllCancelOrders(Context context, String xmlString) throws Exception
	{
		// Returns the keys of orders that were cancelled. For every status element under the first
		// results element, it remembers the latest orderKey child. At each resultCode child, it
		// adds that key to the list when the code is 0 and counts a failure otherwise. The failure
		// count is stored in preferences.
		List<String> cancelledOrderList = new ArrayList<String>();
		Document doc = parsexml(xmlString);
		String httpResponseStatus = getReturnStatus(doc);
		if (!httpResponseStatus.equals(HTTP_OK)) 
		{
			cancelledOrderList = null;
		}
		else
		{
		NodeList resultNodeList = doc.getElementsByTagName("results");
		Node resultNode = resultNodeList.item(0);
	 
		if(resultNode.getNodeType() != Node.ELEMENT_NODE){
			cancelledOrderList = null;
		}
		else
		{
		resultNode = (Element)(resultNode);
		NodeList statusList = ((Element)(resultNode)).getElementsByTagName("status");
		if(statusList != null && statusList.getLength() > 0){
			int failedCancelledorderCount = 0;
			// key is declared outside the status loop, so each status element must list orderKey
			// before resultCode. Otherwise the code is paired with the key from an earlier status
			// element, or with null for the first one.
			String key = null;
		for(int y=0; y<statusList.getLength(); y++){
	        Node l=statusList.item(y);
	        NodeList nl=l.getChildNodes();
	        for( int nli = 0; nli < nl.getLength(); nli++){
	            if(nl.item(nli).getNodeType()==Node.ELEMENT_NODE){
	          
	              if(nl.item(nli).getNodeName().equals("orderKey")){
	                 key=nl.item(nli).getTextContent();
	                FlintLog.d("flintStaging15", "order key :: " +key);
	                
	              }
	              if(nl.item(nli).getNodeName().equals("resultCode")){
	            	  String resultCode=nl.item(nli).getTextContent();
	            	  FlintLog.d("flintStaging15", "code :: " +resultCode);
				      if(resultCode != null){
			            	 // Example: three statuses with codes 0, 5 and 0 add two keys to the
			            	 // list and store a failure count of 1. A non-numeric code makes
			            	 // parseInt throw.
			            	 int code = Integer.parseInt(resultCode);
			            	 if(code != 0){
			            		 failedCancelledorderCount++;
			            	 }
			            	 else{
			            		 cancelledOrderList.add(key);
			            	 }
				      }
	              }
	            }
			}
		}
		FlintLog.d("flintStaging15", "size :: " +cancelledOrderList.size());
		FlintLog.d("flintStaging15", "failedCancelledOrderCount :: " +failedCancelledorderCount);
		// The failure count is written even when it is 0, replacing any count stored earlier.
		new FlintPreferenceManager(context).setFailedCancelledOrdersCount(failedCancelledorderCount);
	}
		else{
			cancelledOrderList = null;
		   }
	      }
		}
	  return cancelledOrderList;
	}
	public CreateClientResponse parseCreatedClient(Context context, String response){
		// Writes the response to a private app file, reopens that file, and has the Simple XML
		// Persister build a CreateClientResponse from it. Any failure, from file I/O to a mismatch
		// with the annotated class, is logged, and null is returned.
		CreateClientResponse clientResponse = null;
		OutputStream out;
		try{
			// MODE_PRIVATE replaces the file's contents on each call, so only the latest response
			// is kept on disk.
			out = context.openFileOutput("xmlresponse.xml", Context.MODE_PRIVATE);
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			out.write(response.getBytes());
			out.flush();
			Serializer serializer=new Persister();
			Class<CreateClientResponse> c = com.solnefen.modal.client.response.CreateClientResponse.class;
			InputStream input  =  context.openFileInput("xmlresponse.xml");			
			// Persister.read maps the XML onto the annotated CreateClientResponse class and throws
			// when the document does not fit it. The catch then logs the exception and the method
			// returns null.
			clientResponse = serializer.read( c , input);
		}
		catch(Exception ex){
			FlintLog.d("FlintLog", ""+ex);
		}
		return clientResponse;
	}	
	public com.solnefen.modal.paywall.Response parsePaywallActivation(Context context, String response){
		// Performs the same file round trip as parseCreatedClient, reading into the paywall
		// Response type. It logs any failure and returns null.
		com.solnefen.modal.paywall.Response paywallResponse = null;
		OutputStream out;
		try{
			// Uses its own file name, so it does not overwrite the client response file.
			out = context.openFileOutput("paywallresponse.xml", Context.MODE_PRIVATE);
			out.write(response.getBytes());
			out.flush();
			Serializer serializer=new Persister();
			Class<com.solnefen.modal.paywall.Response> c = com.solnefen.modal.paywall.Response.class;
			InputStream input  =  context.openFileInput("paywallresponse.xml");			
			paywallResponse = serializer.read( c , input);
		}
		catch(Exception ex){
			FlintLog.d("FlintLog", ""+ex);
		}
		return paywallResponse;
	}	
}
