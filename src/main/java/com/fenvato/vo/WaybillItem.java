/*
 * Holds one waybill as read from the backend's JSON and turns a reply object into a list of them.
 * parseList walks the "list" array of the given object and copies each entry's snake_case keys
 * into the public fields, so the defaults below are what a caller sees for absent keys. The
 * getters then derive display text from the parsed fields: two status texts from Status, and route
 * strings built from the province, city and district fields.
 */
package com.fenvato.vo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 运单
 */
public class WaybillItem implements Serializable {

    /**
     * Status codes -1 to 4 are the only ones the two status methods map to text; QuoteWay is
     * stored as read and nothing in this class reads it.
     */
    public int ID = 0;
    public int GoodsID = 0;
    public int OwnerID = 0;
    public int CarrierID = 0;
    public int DriverID = 0;
    public int Status = 0;
    public int QuoteWay = 0;

    public double QuotePrice = 0;
    public double ExpectedFreight = 0;
    public double SimFreight = 0;
    public double RealPrice = 0;
    public double GoodsWeight = 0;
    public double GoodsVolume = 0;
    public double MaxCapacity = 0;
    public double withdrawable_amount = 0;

    /**
     * Times are copied as raw longs with no unit conversion; a missing key leaves 0.
     */
    public long CreateTime = 0;
    public long GLoadTime = 0;
    public long LoadTime = 0;
    public long UnloadTime = 0;

    public String OwnerName = "";
    public String GoodsName = "";
    public String GoodsDesc = "";
    public String CarrierName = "";
    public String CarrierMobile = "";
    public String carrier_idcard_number = "";
    public String carrier_user_address = "";
    public String DriverName = "";
    public String DriverMobile = "";
    public String PlateNumber = "";
    public String LoaderName = "";
    public String LoaderMobile = "";
    public String ConsigneeName = "";
    public String ConsigneeMobile = "";
    public String ConsignNumber = "";
    public String FromProvince = "";
    public String FromCity = "";
    public String FromDistict = "";
    public String FromWhere = "";
    public String FromDistictCode = "";
    public String ToProvince = "";
    public String ToCity = "";
    public String ToDistict = "";
    public String ToWhere = "";
    public String ToDistictCode = "";
    public String company = "";
    public String flowId = "";

    /** Client side only: picked for a withdrawal. */
    public boolean selected = false;

    /**
     * The no-argument constructor leaves every field at its default; parseList fills instances one
     * field at a time.
     */
    public WaybillItem() {
    }

    /**
     * Returns an empty list, never null, when json is null or has no "list" array; entries that
     * are not JSON objects are skipped, so the result can be shorter than the array, e.g. [{...},
     * 5, {...}] gives two items.
     */
    public static List<WaybillItem> parseList(JSONObject json) {
        List<WaybillItem> list = new ArrayList<>();
        JSONArray array = json == null ? null : json.optJSONArray("list");
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) continue;
            WaybillItem w = new WaybillItem();
            // Missing numeric keys read as 0 through optInt, optLong and the explicit 0 default of
            // optDouble.
            w.ID = o.optInt("id");
            w.GoodsID = o.optInt("goods_id");
            w.OwnerID = o.optInt("owner_id");
            w.CarrierID = o.optInt("carrier_id");
            w.DriverID = o.optInt("driver_id");
            w.Status = o.optInt("status");
            w.QuoteWay = o.optInt("quote_way");
            w.QuotePrice = o.optDouble("quote_price", 0);
            w.ExpectedFreight = o.optDouble("expected_freight", 0);
            w.SimFreight = o.optDouble("sim_freight", 0);
            w.RealPrice = o.optDouble("real_price", 0);
            w.GoodsWeight = o.optDouble("goods_weight", 0);
            w.GoodsVolume = o.optDouble("goods_volume", 0);
            w.MaxCapacity = o.optDouble("max_capacity", 0);
            w.withdrawable_amount = o.optDouble("withdrawable_amount", 0);
            w.CreateTime = o.optLong("create_time");
            // GLoadTime comes from "goods_load_time", a different key from LoadTime's "load_time".
            w.GLoadTime = o.optLong("goods_load_time");
            w.LoadTime = o.optLong("load_time");
            w.UnloadTime = o.optLong("unload_time");
            // optString with no fallback yields an empty string for a missing key, matching the
            // field defaults.
            w.OwnerName = o.optString("owner_name");
            w.GoodsName = o.optString("goods_name");
            w.GoodsDesc = o.optString("goods_desc");
            w.CarrierName = o.optString("carrier_name");
            w.CarrierMobile = o.optString("carrier_mobile");
            w.carrier_idcard_number = o.optString("carrier_idcard_number");
            w.carrier_user_address = o.optString("carrier_user_address");
            w.DriverName = o.optString("driver_name");
            w.DriverMobile = o.optString("driver_mobile");
            w.PlateNumber = o.optString("plate_number");
            // Some keys differ from the field names: LoaderName reads "loader", ConsigneeName
            // reads "consignee", and FromWhere and ToWhere read "from_other" and "to_other".
            w.LoaderName = o.optString("loader");
            w.LoaderMobile = o.optString("loader_mobile");
            w.ConsigneeName = o.optString("consignee");
            w.ConsigneeMobile = o.optString("consignee_mobile");
            w.ConsignNumber = o.optString("consign_number");
            w.FromProvince = o.optString("from_province");
            w.FromCity = o.optString("from_city");
            w.FromDistict = o.optString("from_district");
            w.FromWhere = o.optString("from_other");
            w.FromDistictCode = o.optString("from_district_code");
            w.ToProvince = o.optString("to_province");
            w.ToCity = o.optString("to_city");
            w.ToDistict = o.optString("to_district");
            w.ToWhere = o.optString("to_other");
            w.ToDistictCode = o.optString("to_district_code");
            w.company = o.optString("company");
            w.flowId = o.optString("flow_id");
            // selected is not set here, so every parsed item starts unselected.
            list.add(w);
        }
        return list;
    }

    /**
     * Maps Status -1 to 4 to a list label; any other code yields an empty string.
     */
    public String getStatusString() {
        switch (Status) {
            case -1:
                return "待确认";
            case 0:
                return "待装货";
            case 1:
                return "运输中";
            case 2:
                return "待收货";
            case 3:
                return "待结算";
            case 4:
                return "已完成";
            default:
                return "";
        }
    }

    /** The text of the detail screen's commit button for this status. */
    public String getStatusConfirm() {
        // Uses the same codes as getStatusString; for 3 and 4 the button text is identical to the
        // status label, while -1 to 2 name the next confirming action.
        switch (Status) {
            case -1:
                return "确认运单";
            case 0:
                return "确认装货";
            case 1:
                return "确认卸货";
            case 2:
                return "确认收货";
            case 3:
                return "待结算";
            case 4:
                return "已完成";
            default:
                return "";
        }
    }

    /**
     * Concatenates with no separator, e.g. "A" + "B" + "C" gives "ABC"; the detail address in
     * FromWhere is left out, and getTo builds the destination the same way.
     */
    public String getFrom() {
        return FromProvince + FromCity + FromDistict;
    }

    public String getTo() {
        return ToProvince + ToCity + ToDistict;
    }

    public String getFromWhere() {
        return FromWhere;
    }

    public String getFromProvince() {
        return FromProvince;
    }

    public String getToWhere() {
        return ToWhere;
    }

    public String getToProvince() {
        return ToProvince;
    }
}
