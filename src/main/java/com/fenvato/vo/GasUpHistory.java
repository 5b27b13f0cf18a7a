/*
 * Parses a fuelling history "list" into GasUpHistory entries and maps the numeric pay type to a
 * Chinese payment label.
 */
package com.fenvato.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasUpHistory {

	public String GasName			= "";
	public int PayType				= 0;
	public double PayMoney			= 0.0;
	public double CouponUse			= 0.0;
	public double CouponReturn		= 0.0;
	public long CreateTime			= 0;
	public int DealStatus;
	public GasUpHistory(){
		
	}
	
	/**
	 * Returns nothing: a missing key stops parsing and leaves that field and the later ones at
	 * their defaults, yet the caller still adds the entry. CouponUse and CouponReturn are never
	 * read.
	 */
	public void parseGasUpHistory(JSONObject json) {
		try {
			GasName = json.getString("gas_name");
			PayType = json.getInt("pay_type");
			PayMoney = json.getDouble("amount");
			CreateTime = json.getLong("create_time");
			DealStatus=0;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns null when "list" is absent or an element is not an object, and an empty list for an
	 * empty array.
	 */
	public static List<GasUpHistory> getGasUpHistoryList(JSONObject json){
		List<GasUpHistory> list = new ArrayList<GasUpHistory>();
		try {
			JSONArray histories = json.getJSONArray("list");

			
			for(int i=0;i<histories.length();++i){				
				GasUpHistory history = new GasUpHistory();
				history.parseGasUpHistory(histories.getJSONObject(i));
				list.add(history);
			}
			
			return list;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Codes 1 to 6 each get a label; any other value, including the default 0, gives an empty
	 * string.
	 */
	public String getPayType(){
		switch(PayType){
		case 1:
			return "支付宝支付";
		case 2:
			return "微信支付";
		case 3:
			return "银联支付";
		case 4:
			return "现金支付";
		case 5:
			return "信用支付";
		case 6:
			return "余额支付";
		}
		return "";
	}
}
