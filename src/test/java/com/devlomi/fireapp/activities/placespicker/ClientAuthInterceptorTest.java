/*
 * Checks that ClientAuthInterceptor adds client_id, client_secret and a "v" version date to the
 * URL of every request while keeping the existing query. A second interceptor added after it
 * records the rewritten URL and answers with a canned 200, so the request never reaches the
 * network.
 */
package com.devlomi.fireapp.activities.placespicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.devlomi.fireapp.utils.DateUtils;
import com.paki.fireapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class ClientAuthInterceptorTest {

    @Test
    public void addsCredentialsAndVersion_keepsQuery() throws Exception {
        // A one-element array lets the lambda store the captured URL where the test can read it.
        final HttpUrl[] sent = new HttpUrl[1];
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(ClientAuthInterceptor.INSTANCE)
                .addInterceptor(chain -> {
                    sent[0] = chain.request().url();
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(null, "")).build();
                })
                .build();

        // "ll" is already in the query and must still be there after the rewrite.
        client.newCall(new Request.Builder().url("http://127.0.0.1/v2/venues/search/?ll=1.5,2.25").build()).execute();

        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1.5,2.25", sent[0].queryParameter("ll"));
        // The credentials are expected to match the app's string resources exactly.
        assertEquals(context.getString(R.string.foursquare_client_id), sent[0].queryParameter("client_id"));
        assertEquals(context.getString(R.string.foursquare_client_secret), sent[0].queryParameter("client_secret"));
        assertEquals(DateUtils.getVersionDate(), sent[0].queryParameter("v"));
        // The version value must also be exactly eight digits.
        assertTrue(sent[0].queryParameter("v").matches("\\d{8}"));
    }
}
