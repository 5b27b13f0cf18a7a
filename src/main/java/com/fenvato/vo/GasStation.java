/*
 * getGasStationList walks the "gasstations" array, and parseGasStation fills one station and its
 * OilList through Oil.parseOil. Stations that fail to parse or have no usable oil are dropped, and
 * a kept station copies gun_number from its first oil.
 */
package com.fenvato.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasStation {

	public int ID						= 0;
	public String Name					= "";
	public String Address				= "";
	public double CouponRate			= 0;
	public double PointRate				= 0;
	public double ReturnRate			= 0;
	public double longitude				= 0.0;
	public double latitude				= 0.0;
	public double Distance				= 0.0;
	public int gun_number				= 0;
	public List<Oil> OilList 		    = new ArrayList<Oil>();
				
	/**
	 * Joins each oil as name, " / ￥", price, separated by " , ". For example, oils A at 6.5 and B
	 * at 7.0 give "A / ￥6.5 , B / ￥7.0"; an empty list gives "".
	 */
	public String getOilListString() {
		String ret = "";
		for(int i=0;i<OilList.size();++i){
			ret += OilList.get(i).OilName + " / ￥" + OilList.get(i).OilPrice;
			if(i<OilList.size()-1){
				ret += " , ";
			}
		}
		return ret;
	}
	
	/**
	 * CouponRate, PointRate and ReturnRate are not read and stay 0. A missing key before "oils"
	 * returns false with OilList untouched; clear() runs only once the array is found, so a
	 * reparse replaces the oils instead of appending to them.
	 */
	public boolean parseGasStation(JSONObject gsJson){
		try {
			ID = gsJson.getInt("id");
			Name = gsJson.getString("name");
			Address = gsJson.getString("address");
			longitude = gsJson.getDouble("longitude");
			latitude = gsJson.getDouble("latitude");
			Distance = gsJson.getDouble("distance");
			JSONArray oilArray =gsJson.getJSONArray("oils");
			OilList.clear();
			for(int j=0;j<oilArray.length();++j){
				Oil oil = new Oil();
				if(oil.parseOil(oilArray.getJSONObject(j))){
					OilList.add(oil);
				}
			}
			
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static List<GasStation> getGasStationList(JSONObject jobj){
		List<GasStation> ret = new ArrayList<GasStation>();
		
		try {
			
			// A missing array or a non-object element ends the loop, and the stations kept so far
			// are returned, never null.
			JSONArray stations =jobj.getJSONArray("gasstations");
			for(int i=0;i<stations.length();++i){				
				GasStation gs = new GasStation();
				if(!gs.parseGasStation(stations.getJSONObject(i)))
					continue;
				
				if(gs.OilList.isEmpty())
					continue;
				else{
					gs.gun_number = gs.OilList.get(0).GunNum;
					ret.add(gs);	
				}		
			}
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
