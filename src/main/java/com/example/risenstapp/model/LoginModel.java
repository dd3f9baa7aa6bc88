/*
 * Holds a login reply; authenticated and success are strings, not booleans.
 */
package com.example.risenstapp.model;

import java.util.Map;

public class LoginModel {
    public String authenticated;
    public String error;
    public String success;
    public Map<String, String> support;
    public Map<String, String> user;
}
