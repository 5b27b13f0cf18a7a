/*
 * parseList reads the "list" array, parseItem fills one cargo item from JSON, and getStatus,
 * getLoadTime and getAddress turn the parsed fields into text. Numeric fields start at -1 so an
 * unread field can be spotted, except carrier_company, which starts at 0.
 */
package com.fenvato.vo;

import android.util.Log;

import com.fenvato.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsItem implements Serializable {

    public int id = -1;
    public long create_time = -1;
    public long update_time = -1;
    public String from_province = "";
    public String from_city = "";
    public String from_district = "";
    public String from_other = "";
    public String to_province = "";
    public String to_city = "";
    public String to_district = "";
    public String to_other = "";
    public double goods_weight = -1;
    public double goods_volume = -1;
    public double price = -1;
    public int quote_way = -1;
    public long load_time = -1;
    public int pay_type = -1;
    public int owner_id = -1;
    public int status = -1; //0-未分配，1-分配中，2-分配完成
    public String goods_name = "";
    public String goods_desc = "";
    public double load_longitude = -1;
    public double load_latitude = -1;
    public int remain_car_num = -1;
    public double unload_longitude = -1;
    public double unload_latitude = -1;
    public int is_del = -1;
    public String username = "";
    public String consignee = "";
    public String consignee_mobile = "";
    public String loader = "";
    public String loader_mobile = "";
    public double goods_loss_weight = -1;
    public double goods_loss_price = -1;
    public int need_car_num = -1;
    public int transport_mode = -1;
    public int carrier_company = 0;
    public String goods_type = "";

    /**
     * Filled from the key "business_type_code".
     */
    public String bussiness_type = "";

    public GoodsItem() {

    }

    /**
     * get* keys are required and opt* keys are optional. A missing required key throws, so that
     * field and every later one, optional ones included, keep their defaults; for example, a
     * missing "price" leaves quote_way, load_time and the rest untouched. A missing optional key
     * still overwrites the default: optInt and optLong give 0 and optDouble gives NaN, so
     * goods_weight becomes NaN rather than -1.
     */
    public void parseItem(JSONObject json) {
        Log.e("------GoodItem", json.toString());
        try {
            id = json.getInt("id");
            create_time = json.getLong("create_time");
            update_time = json.optLong("update_time");
            from_province = json.getString("from_province");
            from_city = json.getString("from_city");
            from_district = json.getString("from_district");
            from_other = json.getString("from_other");
            to_province = json.getString("to_province");
            to_city = json.getString("to_city");
            to_district = json.getString("to_district");
            to_other = json.getString("to_other");
            goods_type = json.getString("goods_type");
            bussiness_type = json.getString("business_type_code");
            remain_car_num = json.optInt("remain_car_num");
            goods_weight = json.optDouble("goods_weight");
            goods_volume = json.optDouble("goods_volume");
            price = json.getDouble("price");
            quote_way = json.optInt("quote_way");
            load_time = json.getLong("load_time");
            pay_type = json.getInt("pay_type");
            owner_id = json.getInt("owner_id");
            status = json.getInt("status");
            goods_name = json.getString("goods_name");
            goods_desc = json.getString("goods_desc");
            load_longitude = json.optDouble("load_longitude");
            load_latitude = json.optDouble("load_latitude");
            unload_longitude = json.optDouble("unload_longitude");
            unload_latitude = json.optDouble("unload_latitude");
            is_del = json.optInt("is_del");
            username = json.getString("username");
            consignee = json.getString("consignee");
            consignee_mobile = json.getString("consignee_mobile");
            loader = json.getString("loader");
            loader_mobile = json.getString("loader_mobile");
            goods_loss_weight = json.optDouble("goods_loss_weight");
            goods_loss_price = json.optDouble("goods_loss_price");
            need_car_num = json.optInt("need_car_num");
            transport_mode = json.optInt("transport_mode");
            carrier_company = json.optInt("carrier_company");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("errors", e.getMessage() + "");
        }

    }

    /**
     * Every element is added even if parseItem stopped partway, so items may carry defaults. null
     * is returned only when "list" is absent or an element is not an object.
     */
    public static List<GoodsItem> parseList(JSONObject retObj) {

        List<GoodsItem> list = new ArrayList<GoodsItem>();
        try {
            JSONArray jsonArr = retObj.getJSONArray("list");
            Log.e("gooditem=====", jsonArr.toString());
            for (int i = 0; i < jsonArr.length(); ++i) {
                GoodsItem item = new GoodsItem();
                item.parseItem(jsonArr.getJSONObject(i));
                list.add(item);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * remain_car_num takes priority: at 0 or below, the ended label is returned whatever status
     * says. Because optInt gives 0 for a missing key, a listing without remain_car_num shows as
     * ended, as does one whose parse failed before that key (it stays -1).
     */
    public String getStatus() {
        if (remain_car_num <= 0) {
            return "分配结束";
        }
        switch (status) {
            case 0:
                return "未分配";
            case 1:
                return "分配中";
            case 2:
                return "分配完成";
            default:
                return "";
        }
    }

    /**
     * Treats load_time as seconds; multiplying by 1000 as a long gives milliseconds for
     * TimeUtils.getTime, so 1500000000 becomes 1500000000000 and an unparsed -1 becomes -1000.
     */
    public String getLoadTime() {
        return TimeUtils.getTime(load_time * 1000);
    }

    /**
     * 1 joins the four from_ parts and 2 joins the four to_ parts, with no separator between them;
     * any other value gives an empty string.
     */
    public String getAddress(int fromorto) {
        if (fromorto == 1)
            return from_province + from_city + from_district + from_other;
        else if (fromorto == 2)
            return to_province + to_city + to_district + to_other;
        else
            return "";
    }

}
