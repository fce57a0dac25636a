/*
 * Wraps one Apache HttpClient set to HTTP/1.1 and posts nameValuePairs as a UTF-8 form to the URL
 * given at construction. Callers must fill nameValuePairs before calling webPost, which returns
 * the response body as text.
 */
package com.belbezo.fantaxi;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class BasicWebService {

    String returnedValue;
    HttpResponse response = null;
    HttpPost httpPost = null;
    DefaultHttpClient httpClient;
    String webServiceUrl;
    List<NameValuePair> nameValuePairs;

    public BasicWebService(String serviceName) {
        HttpParams myParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(myParams, HttpVersion.HTTP_1_1);
        // 10000 ms limit for opening the connection.
        HttpConnectionParams.setConnectionTimeout(myParams, 10000);

        httpClient = new DefaultHttpClient(myParams);
        webServiceUrl = serviceName;
    }

    /**
     * On any exception the error is logged and returnedValue is returned as it stands: null if no
     * earlier call succeeded, otherwise the previous call's body.
     */
    public String webPost() {
        httpPost = new HttpPost(webServiceUrl);
        try {

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            response = httpClient.execute(httpPost);
            returnedValue = EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            Log.e("WebService:", " Messaje 1 " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.e("WebService:", " Messaje 2 " + e.getMessage());
        }
        return returnedValue;
    }
}
