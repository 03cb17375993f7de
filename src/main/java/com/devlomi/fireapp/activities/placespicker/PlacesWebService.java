/*
 * Retrofit description of the place search call, plus a factory that builds it. The factory's
 * OkHttp client runs ClientAuthInterceptor on each request, and Gson turns the JSON reply into a
 * VenuesResponse. The coroutine adapter lets searchPlaces return a Deferred that callers await.
 */
package com.devlomi.fireapp.activities.placespicker;

import com.devlomi.fireapp.activities.placespicker.model.VenuesResponse;
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;

import kotlinx.coroutines.Deferred;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PlacesWebService {
    public static final Factory Companion = Factory.INSTANCE;

    public static final class Factory {
        static final Factory INSTANCE = new Factory();

        private Factory() {
        }

        public final PlacesWebService create() {
            Interceptor clientAuthInterceptor = ClientAuthInterceptor.INSTANCE;
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(clientAuthInterceptor).build();
            // The fireapp.foursquare.url system property can override the base URL. The relative
            // path search/ resolves against it, so it needs a trailing slash to keep its last
            // segment.
            return new Retrofit.Builder().client(client).baseUrl(System.getProperty("fireapp.foursquare.url", "https://api.foursquare.com/v2/venues/")).addCallAdapterFactory(CoroutineCallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build().create(PlacesWebService.class);
        }
    }

    @GET("search/")
    Deferred<VenuesResponse> searchPlaces(@Query("ll") String location);
}
