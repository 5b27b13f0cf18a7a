/*
 * Reads the id and amount of the nested "gas_order" object. CouponUse is always reset to 0, and
 * clear() zeroes all three fields.
 */
package com.fenvato.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrder {

	public int ID							= 0;
	public double PayMoney					= 0.0;
	public double CouponUse					= 0.0;
	
	public boolean parsePayOrder(JSONObject json_obj){
		
		try {
			JSONObject gasOrder = json_obj.getJSONObject("gas_order");
			ID = gasOrder.getInt("id");
			PayMoney = gasOrder.getDouble("amount");
			CouponUse = 0;
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public void clear(){
		ID = 0;
		PayMoney = 0;
		CouponUse = 0;
	}
	
}
