/*
 * Fetches the user's tips with a signed GET and returns them as Tips. The request is signed with
 * the user's OAuth consumer before it runs. A 200 body is unwrapped with org.json and the tips
 * array mapped by Gson. 401 maps to UnauthorizedRequestException and any other status to a plain
 * Exception, and the retry behaviour comes from InflowSpiceRetryPolicy.
 */
package com.braribex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.braribex.model.InflowUser;
import com.braribex.model.Tip;
import com.braribex.model.Tips;
import com.braribex.util.exception.UnauthorizedRequestException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TipsGetRequest extends SpiceRequest<Tips> {

    private static final String BASE_URL = "https://backend.example/api/1/tips";

    private InflowUser user;

    public TipsGetRequest(InflowUser user) {
        super(Tips.class);

        this.user = user;
    }

    @Override
    public Tips loadDataFromNetwork() throws Exception {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(BASE_URL);

        // Signs in place; this must happen before execute or the request leaves without
        // credentials.
        user.getOAuthConsumer().sign(get);

        HttpResponse res = client.execute(get);
        switch (res.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

                // Reads response.tips from a body like {"response":{"tips":[...]}}; a missing key
                // throws JSONException. The array is re-serialised to a string so Gson can map it,
                // filling only @Expose fields of Tip.
                List<Tip> tips = gson.fromJson(new JSONObject(EntityUtils.toString(res.getEntity())).getJSONObject(RESPONSE_FIELD).getJSONArray(TIPS_FIELD).toString(),
                    new TypeToken<List<Tip>>() {
                    }
                                .getType());

                return new Tips(tips);
            case HttpStatus.SC_UNAUTHORIZED:
                throw new UnauthorizedRequestException("Access denied");
            default:
                // Statuses other than 200 and 401 fall here and raise a message-less Exception.
                throw new Exception();
        }
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return new InflowSpiceRetryPolicy();
    }

    private static final String RESPONSE_FIELD = "response";
    private static final String TIPS_FIELD = "tips";
}
