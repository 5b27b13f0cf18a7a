/*
 * Package-private oil entry that GasStation parses from each element of a station's "oils" array.
 */
package com.fenvato.vo;

import org.json.JSONException;
import org.json.JSONObject;

class Oil{
	
	String OilName			= "";
	double OilPrice			= 0.0;
	int GunNum				= 0;
	
	public Oil(){
		
	}
	
	public boolean parseOil(JSONObject oilInfoJson){
		// isNull is true for a missing key or JSON null, so such oils are rejected before any
		// other key is read.
		if(oilInfoJson.isNull("gun_number")){
			return false;
		}
		try {
			OilName = oilInfoJson.getString("oil_name");
			OilPrice = oilInfoJson.getDouble("oil_price");
			GunNum = oilInfoJson.getInt("gun_number");
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
