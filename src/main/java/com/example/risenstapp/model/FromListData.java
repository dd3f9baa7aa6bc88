/*
 * Holds list results: each row in data is a map from string key to string value, and recordcount,
 * success, error and tips all arrive as text, so counts and outcomes must be parsed or compared as
 * strings.
 */
package com.example.risenstapp.model;

import java.util.List;
import java.util.Map;

public class FromListData {
    public List<Map<String, String>> data;
    public String error;
    public String recordcount;
    public String success;
    public String tips;

    public class Data {
        public String IsRead;
        public String RealName;
        public String ResearchTitle;
        public String SendTime;
        public String id;
        public String sender;
        public String senderDept;
    }
}
