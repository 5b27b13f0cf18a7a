package com.fenvato.vo;

import com.contrarywind.interfaces.IPickerViewData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One province of assets/province.json, read by Gson: {name, city:[{name, area:[String]}]}.
 */
public class JsonBean implements IPickerViewData {

    private String name;
    @SerializedName("city")
    private List<CityBean> cityList;

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    /** The text the address picker shows for the province. */
    @Override
    public String getPickerViewText() {
        return name;
    }

    /** A city with its districts. */
    public static class CityBean {

        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
