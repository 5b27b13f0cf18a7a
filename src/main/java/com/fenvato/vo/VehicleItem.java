/*
 * Vehicle record parsed from server JSON, plus a per-instance table mapping vehicle type codes to
 * display names. parseList walks a "list" array, creating one item per element and filling it with
 * parseItem. Each new item builds its own code table in the constructor. The table translates a
 * stored CarType code to its name and lists all codes and names for selection.
 */
package com.fenvato.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车项
 */
public class VehicleItem implements Serializable{

    public int ID = -1;
    public String PlateNumber = "";

    public String CarType = "";  /*""车辆类型*/

    public double CarLength = 0.00;  /*""车长(MM)*/
    public double MaxCapacity = 0.0;  /*""最大载重(KG)*/
    public String EngineNumber = "";  /*""发动机号*/
    public String FrameNumber = "";  /*""车架号*/
    public int CertificationStatus = 0;  /*""0=待审核，1=审核认证成功，2=审核认证失败","DefaultValue":"0*/
    public String Warningcontent = "";
    public String Pic_driving_lisence = ""; /*""行驶证照片URL链接*/
    public String Pic_transport_lisence = ""; /*""运输证照片URL链接*/
    public String Pic_carrier_car = ""; /*""车辆照片URL链接*/
    public String Pic_main_car_drive_permit = ""; /*""主车驾驶证照片URL链接*/
    public String Pic_gua_car_drive_permit = ""; /*""挂车驾驶证照片URL链接*/
    public String Pic_declare_car_owner = ""; /*""车主声明照片URL链接*/
    public String LisenceTimeEnd = ""; /*"行驶证有效期*/
    public int LisenceTimeEnds = 0; /*"行驶证有效期状态0有效1失效*/


    /**
     * Reassigns the same defaults the field initializers already set, then fills carTypeMap. Field
     * initializers run before this body, so the map already exists.
     */
    public VehicleItem(){

        this.ID = -1;
        this.PlateNumber = "";

        this.CarType = "";

        this.CarLength = 0.00;
        this.MaxCapacity = 0.0;
        this.EngineNumber = "";
        this.FrameNumber = "";
        this.CertificationStatus = 0;
        this.Warningcontent = "";
        this.Pic_driving_lisence = "";
        this.Pic_transport_lisence = "";
        this.Pic_carrier_car = "";
        this.Pic_main_car_drive_permit = "";
        this.Pic_gua_car_drive_permit = "";
        this.Pic_declare_car_owner = "";
        this.LisenceTimeEnds = 0;
        this.LisenceTimeEnd = "";
        this.initCarTypesMap();
    }

    /**
     * Raw HashMap from code string to name; its iteration order is not the insertion order.
     */
    protected Map carTypeMap = new HashMap();
    // 车辆类型代码与名称
    public void initCarTypesMap(){

        // Calling this again only overwrites the same keys, so the map keeps its 21 entries.
        carTypeMap.put("G01", "普通挂车");
        carTypeMap.put("G02", "厢式挂车");
        carTypeMap.put("G03", "罐式挂车");
        carTypeMap.put("G04", "平板挂车");
        carTypeMap.put("G05", "集装箱挂车");
        carTypeMap.put("G06", "自卸挂车");
        carTypeMap.put("G07", "仓栏式挂车");
        carTypeMap.put("G09", "专业作业挂车");
        carTypeMap.put("H01", "普通货车");
        carTypeMap.put("H02", "厢式货车");
        carTypeMap.put("H03", "封闭货车");
        carTypeMap.put("H04", "罐式货车");
        carTypeMap.put("H05", "平板货车");
        carTypeMap.put("H06", "集装箱车");
        carTypeMap.put("H07", "自卸货车");
        carTypeMap.put("H08", "特殊结构货车");
        carTypeMap.put("H09", "仓栅式货车");
        carTypeMap.put("Q00", "牵引车");
        carTypeMap.put("X91", "车辆运输车");
        carTypeMap.put("X92", "车辆运输车（单排）");
        carTypeMap.put("Z00", "专项作业车");
    }
    public void parseItem(JSONObject json){

        // Every key is read with a throwing getter, so the first missing or mistyped key stops
        // parsing. Fields before it hold parsed values, the rest keep their defaults, and the
        // exception is only printed.
        try {
            ID = json.getInt("id");
            PlateNumber = json.getString("plate_number");

            CarType = json.getString("car_type");

            CarLength = json.getDouble("car_length");

            MaxCapacity = json.getDouble("max_capacity");
            EngineNumber = json.getString("engine_number");
            FrameNumber = json.getString("frame_number");
            CertificationStatus = json.getInt("certification_status");
            Warningcontent = json.getString("warning_content");

            Pic_driving_lisence = json.getString("pic_driving_lisence");
            Pic_transport_lisence = json.getString("pic_transport_lisence");
            Pic_carrier_car = json.getString("pic_carrier_car");
            Pic_main_car_drive_permit= json.getString("pic_main_car_drive_permit");
            Pic_gua_car_drive_permit=json.getString("pic_gua_car_drive_permit");
            Pic_declare_car_owner=json.getString("pic_declare_car_owner");
            LisenceTimeEnds=json.getInt("lisence_time_ends");
            LisenceTimeEnd=json.getString("lisence_time_end");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public static List<VehicleItem> parseList(JSONObject json){
        // Because parseItem swallows its own errors, a malformed element still adds a partly
        // filled item. A missing "list" array or a non-object element makes the call return null
        // instead of a list, and an empty array gives an empty list.
        List<VehicleItem> list = new ArrayList<>();
        try {
            JSONArray list_json = json.getJSONArray("list");
            for (int i = 0; i < list_json.length(); i++) {
                VehicleItem item = new VehicleItem();
                item.parseItem(list_json.getJSONObject(i));
                list.add(item);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    public String getCarTypeStr(String carTypeCode) {
        // String.valueOf on the lookup turns an unknown or null code into the text "null" rather
        // than throwing.
        return String.valueOf(carTypeMap.get(carTypeCode));
    }

    public List<String> getCarTypeIDList(){

        // Codes come out in HashMap iteration order. getCarTypeList walks the same key set, so
        // index i of both lists pairs a code with its name while the map is unchanged.
        List<String> list = new ArrayList<>();
        Set set = carTypeMap.keySet();
        for (Object code : set) {
            list.add((String)code);
        }
        return list;
    }
    public List<String> getCarTypeList(){
        List<String> list = new ArrayList<>();
        Set set = carTypeMap.keySet();
        for (Object key : set) {
            list.add(String.valueOf(carTypeMap.get(key)));
        }
        return list;
    }
    /**
     * Returns the live map, so a caller's changes affect this item's lookups.
     */
    public Map getCarTypeMap() { return carTypeMap;}

    @Override
    public String toString() {
        // Prints every field plus the full code table.
        return "VehicleItem{" +
                "ID=" + ID +
                ", PlateNumber='" + PlateNumber + '\'' +
                ", CarType='" + CarType + '\'' +
                ", CarLength=" + CarLength +
                ", MaxCapacity=" + MaxCapacity +
                ", EngineNumber='" + EngineNumber + '\'' +
                ", FrameNumber='" + FrameNumber + '\'' +
                ", CertificationStatus=" + CertificationStatus +
                ", Warningcontent='" + Warningcontent + '\'' +
                ", Pic_driving_lisence='" + Pic_driving_lisence + '\'' +
                ", Pic_transport_lisence='" + Pic_transport_lisence + '\'' +
                ", Pic_carrier_car='" + Pic_carrier_car + '\'' +
                ", Pic_main_car_drive_permit='" + Pic_main_car_drive_permit + '\'' +
                ", Pic_gua_car_drive_permit='" + Pic_gua_car_drive_permit + '\'' +
                ", Pic_declare_car_owner='" + Pic_declare_car_owner + '\'' +
                ", carTypeMap=" + carTypeMap +
                '}';
    }
}
