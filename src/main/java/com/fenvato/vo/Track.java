/*
 * Holds one track point (time, longitude, latitude) plus helpers that build point lists.
 * parseTrack reads a "track" array as is, parseTrackItem reads one point through Gson and rescales
 * it with setLatLon, and getTrackLatLng maps points to AMap LatLng values through getLatLon. These
 * helpers never use the calling instance's own fields.
 */
package com.fenvato.vo;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvato.utils.MapUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Track implements Serializable{
	
	long create_time;
	double longitude;
	double latitude;
	
	/**
	 * Arguments are latitude then longitude, the reverse of the field order; create_time stays 0.
	 */
	public Track(double latitude,double longitude){
		this.longitude=longitude;
		this.latitude=latitude;
	}
	
	public Track(){
		create_time = 0;
		longitude = 0;
		latitude = 0;
	}
	
	/**
	 * Returns a fixed list of 23 points, each with create_time 0.
	 */
	public List<Track> trackTest(){
		List<Track> list = new ArrayList<Track>();
		list.add((new Track(40.377842,111.916381)));
		list.add((new Track(40.37428,111.921816)));
		list.add((new Track(40.371168,111.922892)));
		list.add((new Track(40.369854,111.922794)));
		list.add((new Track(40.329101,111.961265)));
		list.add((new Track(40.325314,111.96539)));
		list.add((new Track(40.329295,111.966834)));
		list.add((new Track(40.318707411024306,111.97766221788194)));
		list.add((new Track(40.291416,112.002437)));
		list.add((new Track(40.280757,112.016446)));
		list.add((new Track(40.268211,112.050393)));
		list.add((new Track(40.256613,112.072861)));
		list.add((new Track(40.244222,112.077519)));
		list.add((new Track(40.242906,112.096959)));
		list.add((new Track(40.241367,112.104015)));
		list.add((new Track(40.254195,112.148555)));
		list.add((new Track(40.26370388454861,112.16076605902778)));
		list.add((new Track(40.27281005859375,112.17223931206597)));
		list.add((new Track(40.275812174479164,112.18103597005208)));
		list.add((new Track(40.27597900390625,112.19729519314237)));
		list.add((new Track(40.27251274956597,112.20896891276041)));
		list.add((new Track(40.27496554904513,112.2230029296875)));
		list.add((new Track(40.27496554904514,112.231605)));

		return list;
	}
	
	public List<LatLng> getTrackLatLng(List<Track> trackList){
		List<LatLng> trackLatlng = new ArrayList<LatLng>();
		for (int i=0;i<trackList.size();i++){
			trackLatlng.add(trackList.get(i).getLatLon());
		}
		return  trackLatlng;
	}

	
	public List<Track> parseTrack(JSONObject json_obj){
		
		List<Track> ret = new ArrayList<Track>();

		try {
			JSONArray json_arr = json_obj.getJSONArray("track");
			for(int i=0;i<json_arr.length();++i){
				Track trackItem= new Track();
				
				JSONObject trackJson = json_arr.getJSONObject(i);
				// create_time is optional and stays 0 when absent. longitude and latitude are
				// required, and a missing one ends the loop, returning the points parsed so far.
				if(trackJson.has("create_time")){
					trackItem.create_time = trackJson.getLong("create_time");
				}
				
				trackItem.longitude = json_arr.getJSONObject(i).getDouble("longitude");
				trackItem.latitude = json_arr.getJSONObject(i).getDouble("latitude");


				ret.add(trackItem);
			}
			return ret;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Gson fills the point by field name from ret_data of the ResultDate wrapper. If ret_data is
	 * absent it is null and setLatLon throws a NullPointerException.
	 */
	public Track parseTrackItem(JSONObject json_obj){
		String response_str = json_obj.toString();
		Type type = new TypeToken<ResultDate<Track>>() {}.getType();
		ResultDate<Track> trackResult = new Gson().fromJson(response_str, type);
		Track ret = trackResult.ret_data;
		ret.setLatLon();
		return ret;
	}

	public class TrackListToken implements Serializable{
		public List<Track> track;
		public String token;

	}

	/**
	 * Divides both coordinates by 600000 in place, so 67200000 becomes 112.0. Calling it twice
	 * divides twice.
	 */
	public void setLatLon(){
		this.longitude=this.longitude/600000;
		this.latitude=this.latitude/600000;
	}

	/**
	 * Passes latitude first to MapUtils.wgs84togcj02, while getLat and getLon return the stored
	 * values unconverted.
	 */
	public LatLng getLatLon(){
		return MapUtils.wgs84togcj02(this.latitude,this.longitude);
	}

	public double getLat(){
		return latitude;
	}

	public double  getLon(){
		return this.longitude;
	}

}
