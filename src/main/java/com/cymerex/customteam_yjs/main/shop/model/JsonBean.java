package com.cymerex.customteam_yjs.main.shop.model;

import java.util.List;

/**
 * One province of the region picker's data (assets/province.json): its name and its cities, each
 * with its areas.
 */
public class JsonBean {

    private String name;
    private List<CityBean> city;

    /** The text the picker shows for this province. */
    public String getPickerViewText() {
        return name;
    }

    public List<CityBean> getCityList() {
        return city;
    }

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
