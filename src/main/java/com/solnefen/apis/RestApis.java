/*
 * Declares the Retrofit endpoints the app calls. Every method takes its full or relative address
 * through @Url, so the interface fixes only the HTTP verb, the headers and the body type. The base
 * URL and the converter come from whichever Retrofit instance creates the proxy. Methods returning
 * String or ResponseBody expect a scalar converter or the raw body, while the typed model returns
 * expect an XML converter; RestCalls builds the proxy and executes each Call.
 */
package com.solnefen.apis;

import com.solnefen.modal.client.response.ClientList;
import com.solnefen.modal.config.ConfigResponse;
import com.solnefen.modal.coupons.Coupon;
import com.solnefen.modal.dashboard.Response;
import com.solnefen.modal.ordercount.OrderCount;
import com.solnefen.modal.requestbody.device.Request;
import com.solnefen.modal.serviceitems.ServiceItems;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface RestApis {

    @Headers("Content-Type:  text/xml")
    @POST
    Call<com.solnefen.modal.device.Response> getDeviceForUser(@Url String url, @Body Request request);

    @Headers("Content-Type:  text/xml")
    @POST
    Call<ConfigResponse> executeConfigRequest(@Url String url);

    /**
     * Overloads share a name and differ by body: this one sends the string as the request body,
     * the next sends none, and a later one takes a prebuilt RequestBody.
     */
    @Headers("Content-Type:  text/xml")
    @POST
    Call<String> executePostRequest(@Url String url, @Body String xmlString);

    @Headers("Content-Type:  text/xml")
    @POST
    Call<String> executePostRequest(@Url String url);

    @Headers("Content-Type:  text/xml")
    @GET
    Call<String> executeGetRequest(@Url String uri);

    /**
     * The Authorization argument is sent unchanged as the header value, so the caller supplies the
     * full scheme and credentials.
     */
    @Headers("Content-Type:  application/json")
    @GET
    Call<String> getEventPolling(@Header("Authorization") String s,
                                 @Url String url);

    /**
     * Streaming hands back the body without reading it into memory first, so the caller must read
     * and close the ResponseBody.
     */
    @Headers("Content-Type:  text/xml")
    @POST
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url, @Body String s);

    @Headers("Content-Type : multipart/form-data")
    @POST
    Call<String> executePostRequest(@Url String endpoint, @Body RequestBody requestBody);

    @Headers("Content-Type:  text/xml")
    @POST
    Call<Coupon> getCoupons(@Url String url);

    @Headers("Content-Type:  text/xml")
    @GET
    Call<ClientList> getClients(@Url String url);

    @Headers("Content-Type:  text/xml")
    @POST
    Call<OrderCount> getOrderCount(@Url String url);

    @Headers("Content-Type:  text/xml")
    @GET
    Call<Response> getDashboardInfo(@Url String endpoint);

    @Headers("Content-Type:  text/xml")
    @GET
    Call<com.solnefen.modal.paywall.Response> getPaywallItems(@Url String url);

    @Headers("Content-Type:  text/xml")
    @POST
    Call<ServiceItems> getServiceItems(@Url String url);

    @Headers("Content-Type:  text/json")
    @GET
    Call<String> executeGetJsonRequest(@Url String s);

    @Headers("Content-Type:  application/json")
    @GET
    Call<String> getForceAPPUpdate(@Header("Authorization") String s, @Url String url);

}
