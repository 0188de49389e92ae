/*
 * Supplies city suggestions to an autocomplete field from a server search. The Filter passes the
 * typed text to searchCity, which queues a Volley POST and returns the shared citiesList at once.
 * The response listener later refills that list from the "cities" JSON array. Because
 * performFiltering assigns the returned list to mCity, getCount, getItem and getView read the list
 * the network callback fills, and notifyDataSetChanged redraws rows as entries arrive.
 */
package com.obrinix.obriNix.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrinix.obriNix.R;
import com.obrinix.obriNix.control.AppConfig;
import com.obrinix.obriNix.control.AppController;
import com.obrinix.obriNix.model.CitiesObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitiesAutocompleteAdapter  extends ArrayAdapter<CitiesObject> implements Filterable
{
    /**
     * Filled by the response listener; after the first filter pass mCity refers to this same
     * object.
     */
    private ArrayList<CitiesObject> citiesList = new ArrayList<CitiesObject>();
    /**
     * Backs the rows shown; starts empty so getCount is zero before any search.
     */
    private ArrayList<CitiesObject> mCity=new ArrayList<CitiesObject>();



    public CitiesAutocompleteAdapter(Context context, int textResourceId)
    {
        super(context, textResourceId);

    }

    @Override
    public int getCount() {
        return mCity.size();
    }

    @Override
    public CitiesObject getItem(int position) {
        return mCity.get(position);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; rows come from mCity rather than from ArrayAdapter's
        // own item list.
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                String  keyword= null;
                // A null constraint leaves values unset and count zero, so publishResults calls
                // notifyDataSetInvalidated.
                if (constraint != null) {
                    try {
                        keyword = constraint.toString();
                        mCity = searchCity(keyword);
                    } catch (Exception ex) {
                        Log.d("HUS", "EXCEPTION " + ex);
                    }

                    // The count is read while the request is only queued, so it reflects what the
                    // shared list holds from earlier responses.
                    filterResults.values = mCity;
                    filterResults.count = mCity.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {

                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }};
        return myFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View view =LayoutInflater.from(getContext()).inflate(R.layout.auto_complete_layout, parent, false);
        CitiesObject city=mCity.get(position);
        TextView title=(TextView)  view.findViewById(R.id.cityName);
        // Names are HTML-escaped before the country is wrapped in bold, so a name containing "<"
        // shows as text; a city "Paris" in "France" renders as Paris, with France in bold.
        title.setText(Html.fromHtml(TextUtils.htmlEncode(city.getCityName())+", <b>"+TextUtils.htmlEncode(city.getCountryName())+"</b>"));
        return view;
    }

    public ArrayList<CitiesObject> searchCity(final String search)
    {

        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_SEARCH_CITY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Empties the rows before the new results are added; once mCity aliases
                    // citiesList, both calls clear the same list.
                    citiesList.clear();
                    mCity.clear();
                    JSONObject jObj = new JSONObject(response);
                    JSONArray cities=jObj.getJSONArray("cities");
                    for(int i=0;i<cities.length();i++)
                    {
                        JSONObject city=cities.getJSONObject(i);
                        CitiesObject citiesObject=new CitiesObject();
                        String sCityID=city.getString("city_id");
                        String sCityName=city.getString("city_name");
                        String sCountryName=city.getString("country_name");
                        citiesObject.setCityName(sCityName);
                        citiesObject.setCountryName(sCountryName);
                        citiesObject.setCityId(sCityID);
                        citiesList.add(citiesObject);
                        // Called once per parsed city, so rows appear while the loop runs.
                        notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("search",  search);
                return params;

            }
        };
        AppController.getInstance().addToRequestQueue(jsonReq);
        // Returned before the response arrives, so the caller gets the list the listener fills
        // later.
        return citiesList;
    }
}
