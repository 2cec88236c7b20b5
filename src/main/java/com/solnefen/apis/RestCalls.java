/*
 * Wraps the RestApis proxy in blocking helpers that return parsed results directly. The
 * constructor picks a base URL and a converter from a type code. Each helper builds a Call, runs
 * it synchronously on the calling thread with execute(), and returns the response body. An
 * IOException or a non-2xx status gives null, except that event polling returns an empty string on
 * an IOException, so callers cannot tell network failures from error statuses. Only the two
 * executePostRequest overloads store the HTTP status, which getResponseCode reads afterwards.
 */
package com.solnefen.apis;

import android.util.Base64;

import com.solnefen.modal.client.response.ClientList;
import com.solnefen.modal.config.ConfigResponse;
import com.solnefen.modal.coupons.Coupon;
import com.solnefen.modal.ordercount.OrderCount;
import com.solnefen.modal.requestbody.device.Request;
import com.solnefen.modal.serviceitems.ServiceItems;
import com.solnefen.util.Url;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class RestCalls  {

    RestApis service;
    /**
     * Type codes for the constructor are compared with ==, so a combined value such as 3 matches
     * none of them.
     */
    public static int SCALAR=1;
    public static int XML=2;
    public static int SUPPORT_FEED=4;
    /**
     * Holds the status of the most recent executePostRequest that got a response; it stays 0 until
     * one does and keeps its old value when a later call throws.
     */
    int responseCode;

    /**
     * Any type other than SCALAR, XML or SUPPORT_FEED leaves service null, so every later request
     * method throws NullPointerException.
     */
    public RestCalls(int type){

        if(type==XML){
            // Only the XML instance gets a custom client, and BODY level logs full headers and
            // bodies of each request and response; SCALAR and SUPPORT_FEED use Retrofit's default
            // client.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // log request and response bodies
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            httpClient.addInterceptor(logging);


            // The SimpleXml converter parses responses into the typed model classes, so methods
            // such as getConfig and getOrderCount need an instance built with XML, while String
            // results need a scalar instance.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Url.NEW_STAGING_URL+"/")
                    .addConverterFactory(SimpleXmlConverterFactory.create())
                    .client(httpClient.build())
                    .build();

            service = retrofit.create(RestApis.class);
        }
        else if(type==SCALAR) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Url.NEW_STAGING_URL+"/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();

            service = retrofit.create(RestApis.class);
        }else if(type==SUPPORT_FEED){
            // This uses the same scalar setup as SCALAR but a different base URL; the trailing
            // slash is appended because Retrofit rejects base URLs that do not end with one.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Url.SUPPORT_FEED_URL+"/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();

            service = retrofit.create(RestApis.class);
        }
    }


    /**
     * A null urlBuffer throws NullPointerException before any request. body() is null for a
     * non-2xx status and an IOException is swallowed, so both cases return null.
     */
    public ConfigResponse getConfig(StringBuffer urlBuffer){
        Call<ConfigResponse> call= service.executeConfigRequest(urlBuffer.toString());
       Response<ConfigResponse> response;
       ConfigResponse responseObj=null;
        try {
            response = call.execute();
            responseObj = response.body();
        } catch (IOException e) {}
        return  responseObj;

    }

    public OrderCount getOrderCount(StringBuffer urlBuffer){
        Call<OrderCount> call= service.getOrderCount(urlBuffer.toString());
       Response<OrderCount> response;
       OrderCount responseObj=null;
        try {
            response = call.execute();
            responseObj = response.body();
        } catch (IOException e) {}
        return  responseObj;
    }

    public ServiceItems geServiceItems(StringBuffer urlBuffer){
        Call<ServiceItems> call= service.getServiceItems(urlBuffer.toString());
       Response<ServiceItems> response;
       ServiceItems responseObj=null;
        try {
            response = call.execute();
            responseObj = response.body();
        } catch (IOException e) {}
        return  responseObj;
    }

    /**
     * The Request object is turned into the POST body by the instance's converter, so this needs
     * the XML instance rather than a scalar one.
     */
    public com.solnefen.modal.device.Response getDeviceForUser(String requestUrl, Request request){
        Call<com.solnefen.modal.device.Response> call= service.getDeviceForUser(requestUrl,request);
        Response<com.solnefen.modal.device.Response> response;
        com.solnefen.modal.device.Response responseObj=null;
        try {
            response = call.execute();
            responseObj = response.body();
        } catch (IOException e) {}
        return  responseObj;

    }


    public String executePostRequest(String urlBuffer, String xmlString){
        Call<String> call=service.executePostRequest(urlBuffer,xmlString);
        Response<String> responseObject=null;
        try {
            responseObject= call.execute();
            // The status is stored whatever it is, including error codes, so callers can check
            // getResponseCode when the returned body is null.
            responseCode=responseObject.code();

        } catch (IOException e) {
            e.printStackTrace();
        }

        String responseObj=responseObject != null ? responseObject.body() : null;
        return responseObj;
    }
    public String executeGetRequest(String url){
        Call<String> call=service.executeGetRequest(url);
        Response<String> responseObject=null;
        try {
            responseObject= call.execute();

        } catch (IOException e) {
            e.printStackTrace();
        }

        String responseObj=responseObject != null ? responseObject.body() : null;
        return responseObj;
    }

    /**
     * Builds an HTTP Basic header from a fixed user:password pair encoded as Base64 with NO_WRAP,
     * because the default flags append a line break that would corrupt the header value.
     */
    public String getEventPolling(String requestUrl) {
        String auth = "api:API_PASSWORD";
        byte[] data = (auth).getBytes();
        String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
        Call<String> call = service.getEventPolling("Basic "+base64, requestUrl);
        // Starts as an empty string, so an IOException returns "" while a non-2xx status returns
        // null from body().
        String responseObj = "";
        try {
            Response<String> responseObject = call.execute();
            responseObj = responseObject.body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return responseObj;
    }

    /**
     * The streamed body is returned unread, and the caller owns it and must consume and close it
     * to release the connection; the result is null on an IOException or a non-2xx status.
     */
    public ResponseBody downloadFile(String requestUrl, String xmlString){
        Call<ResponseBody> call=service.downloadFile(requestUrl,xmlString);
        Response<ResponseBody> responseObject=null;
        try {
            responseObject= call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ResponseBody responseObj=responseObject != null ? responseObject.body() : null;
        return responseObj;
    }

    /**
     * The value is meaningful only after an executePostRequest call, because the other helpers do
     * not update it.
     */
    public int getResponseCode(){
        return responseCode;
    }

    /**
     * Sends a prebuilt body such as multipart content and otherwise matches the string overload,
     * including recording the status.
     */
    public String executePostRequest(String s, RequestBody requestBody) {
        Call<String> call=service.executePostRequest(s,requestBody);
        Response<String> responseObject=null;
        try {
            responseObject= call.execute();
            responseCode=responseObject.code();

        } catch (IOException e) {
            e.printStackTrace();
        }

        String responseObj=responseObject != null ? responseObject.body() : null;
        return responseObj;
    }

    public Coupon getCoupons(StringBuffer urlBuffer) {
        Call<Coupon> call= service.getCoupons(urlBuffer.toString());
       Response<Coupon> response;
       Coupon responseObj=null;
        try {
            response = call.execute();
            responseObj = response.body();
        } catch (IOException e) {}
        return  responseObj;
    }

    public ClientList getClients(String urlBuffer) {
        // urlBuffer is already a String, so toString() returns it unchanged; a null argument
        // throws NullPointerException.
        Call<ClientList> call= service.getClients(urlBuffer.toString());
       Response<ClientList> response;
       ClientList responseObj=null;
        try {
            response = call.execute();
            responseObj = response.body();
        } catch (IOException e) {}
        return  responseObj;
    }

    public com.solnefen.modal.dashboard.Response getDashboardModal(String s) {
        Call<com.solnefen.modal.dashboard.Response> call= service.getDashboardInfo(s.toString());
        Response<com.solnefen.modal.dashboard.Response> response;
        com.solnefen.modal.dashboard.Response responseObj=null;
        try {
            response = call.execute();
            responseObj = response.body();
        } catch (IOException e) {}
        return  responseObj;
    }

    public com.solnefen.modal.paywall.Response getPaywallItems(String url) {
        Call<com.solnefen.modal.paywall.Response> call= service.getPaywallItems(url.toString());
        Response<com.solnefen.modal.paywall.Response> response;
        com.solnefen.modal.paywall.Response responseObj=null;
        try {
            response = call.execute();
            responseObj = response.body();
        } catch (IOException e) {}
        return  responseObj;
    }

    /**
     * Unlike the POST helpers, this does not record a status; it returns the body text or null.
     */
    public String executeGetJsonRequest(String url) {
        Call<String> call=service.executeGetJsonRequest(url);
        Response<String> responseObject=null;
        try {
            responseObject= call.execute();

        } catch (IOException e) {
            e.printStackTrace();
        }

        String responseObj=responseObject != null ? responseObject.body() : null;
        return responseObj;
    }
}
