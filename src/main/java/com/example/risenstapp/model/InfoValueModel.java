/*
 * Holds a result whose values are untyped Objects, so readers must check or cast each one.
 */
package com.example.risenstapp.model;

import java.util.List;
import java.util.Map;

public class InfoValueModel {
    public List<Map<String, Object>> data;
    public String error;
    public String recordcount;
    public Map<String, Object> records;
    public String success;
}
