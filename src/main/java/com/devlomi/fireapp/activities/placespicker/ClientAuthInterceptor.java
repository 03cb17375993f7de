/*
 * OkHttp interceptor that rebuilds each outgoing request's URL to carry the client id, the client
 * secret and a version date as query parameters, then passes the rebuilt request on down the
 * chain.
 */
package com.devlomi.fireapp.activities.placespicker;

import com.devlomi.fireapp.utils.DateUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

final class ClientAuthInterceptor implements Interceptor {
    /**
     * Holds no state, so a single instance is shared by every client that adds it.
     */
    public static final ClientAuthInterceptor INSTANCE = new ClientAuthInterceptor();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        HttpUrl.Builder urlBuilder = originalRequest.url().newBuilder();
        urlBuilder.addQueryParameter("client_id", FoursquareCredentials.getClientId());
        urlBuilder.addQueryParameter("client_secret", FoursquareCredentials.getClientSecret());
        urlBuilder.addQueryParameter("v", DateUtils.getVersionDate());
        HttpUrl url = urlBuilder.build();
        Request.Builder newRequest = originalRequest.newBuilder();
        newRequest.url(url);
        return chain.proceed(newRequest.build());
    }
}
