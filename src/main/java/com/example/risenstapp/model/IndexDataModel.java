/*
 * Holds index data: button entries in data, rows and news as string maps, user info as a string
 * map, and navigation buttons.
 */
package com.example.risenstapp.model;

import java.util.List;
import java.util.Map;

public class IndexDataModel {
    public List<Data> data;
    public String error;
    public List<Map<String, String>> listData;
    /**
     * Elements use ConfigModel's inner NavButtons class, which can only be created through
     * ViewDesign and BottomMenus instances.
     */
    public List<ConfigModel.ViewDesign.BottomMenus.NavButtons> navButtons;
    public List<Map<String, String>> newsList;
    public String recordcount;
    public String success;
    public Map<String, String> userInfo;

    public class Data {
        public String action;
        public String hintCount;
        public String iconType;
        public String iconUrl;
        public String title;
    }
}
