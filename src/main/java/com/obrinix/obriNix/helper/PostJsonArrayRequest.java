package com.obrinix.obriNix.helper;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONArray;

import java.util.Map;

/**
 * A request that posts form fields and answers with a JSON array. Callers send the fields in
 * params from their own getParams() and parse the answer in their own parseNetworkResponse().
 */
public abstract class PostJsonArrayRequest extends Request<JSONArray> {

    private final Response.Listener<JSONArray> listener;
    protected Map<String, String> params;

    public PostJsonArrayRequest(int method, String url, Map<String, String> params,
                                Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        listener.onResponse(response);
    }
}
