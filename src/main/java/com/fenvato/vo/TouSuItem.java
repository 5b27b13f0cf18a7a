/*
 * Parses complaint records from the "ret_data" array of a reply into TouSuItem objects, keeping
 * every field as a String. parseList creates one item per element and parseItem fills it; toString
 * shows every field except ResultDeal.
 */
package com.fenvato.vo;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉项
 */

public class TouSuItem implements Serializable{

    public String Phone = "";
    public String BeComplained = "";
    public String UserName = "";
    public String ComplaintContent = "";
    public String Role = "";
    public String Complaint_state ="";
    public String Type="";
    public String ResultDeal= "";
    /**
     * CreateTime starts with a fixed date text rather than an empty string, and keeps it when
     * parsing stops before create_time.
     */
    public String CreateTime = "1970-01-01";

    public TouSuItem() {

    }

    /**
     * A missing key throws and stops parsing, so the fields read after it keep their defaults, and
     * the method still returns normally.
     */
    public void parseItem(JSONObject json) {
        Log.e("jsonAAA   ", json.toString());

        try {
            UserName = json.getString("username");
            Phone = json.getString("phone");
            BeComplained = json.getString("be_complained");
            UserName = json.getString("username");
            ComplaintContent = json.getString("complain_content");
            Role = json.getString("role");
            Complaint_state = json.getString("complain_state");
            Type=json.getString("type");
            CreateTime=json.getString("create_time");
            ResultDeal=json.getString("result_deal");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Items are added even after a partial parse. null is returned when "ret_data" is absent or an
     * element is not an object, and an empty list for an empty array.
     */
    public static List<TouSuItem> parseList(JSONObject retObj) {

        List<TouSuItem> list = new ArrayList<TouSuItem>();
        try {
            JSONArray jsonArr = retObj.getJSONArray("ret_data");
            Log.e(" jsonArr  ", jsonArr.toString());
            for (int i = 0; i < jsonArr.length(); ++i) {
                TouSuItem item = new TouSuItem();
                item.parseItem(jsonArr.getJSONObject(i));
                list.add(item);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "TouSuItem{" +
                "UserName='" + UserName + '\'' +
                ", Phone='" + Phone + '\'' +
                ", BeComplained='" + BeComplained + '\'' +
                ", ComplaintContent='" + ComplaintContent + '\'' +
                ", Role='" + Role + '\'' +
                ", Complaint_state=" + Complaint_state +
                ", Type='" + Type + '\'' +
                ", CreateTime='" + CreateTime + '\'' +
                '}';
    }

}
