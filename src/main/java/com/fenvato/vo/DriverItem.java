package com.fenvato.vo;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * These defaults remain when a key is missing: ID is -1, strings are empty and the other numbers
 * are 0.
 */
public class DriverItem implements Serializable {

    public int ID = -1;
    public String UserName = "";
    public String Mobile = "";
    public int CertificationStatus = 0;
    public String CertificationInfo = "";
    public int LisenceTimeEnds = 0;
    public String LisenceTimeEnd = "";

    public DriverItem() {

    }

    /**
     * Keys are read in order. The first missing or mistyped key stops parsing, so that field and
     * every later one keep their defaults, the exception is printed and false is returned.
     */
    public boolean parseItem(JSONObject json) {
        try {
            ID = json.getInt("id");
            UserName = json.getString("username");
            Mobile = json.getString("mobile");
            CertificationStatus = json.getInt("certification_status");
            CertificationInfo = json.getString("certification_info");
            LisenceTimeEnds = json.getInt("lisence_time_ends");
            LisenceTimeEnd = json.getString("lisence_time_end");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when "list" is absent or malformed, and an empty list for an empty array. Items
     * that fail partway are skipped.
     */
    public static List<DriverItem> parseList(JSONObject retObj) {
        List<DriverItem> list = new ArrayList<DriverItem>();
        try {
            JSONArray jsonArr = retObj.getJSONArray("list");
            Log.e("JSONArray     ",jsonArr.toString());
            for (int i = 0; i < jsonArr.length(); ++i) {
                DriverItem item = new DriverItem();
                if (item.parseItem(jsonArr.getJSONObject(i)))
                    list.add(item);
            // Runs on every iteration and logs the whole list built so far.
            Log.e("JSONArray111     ",list.toString());
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
