/*
 * Holds three strings, an action and the mFrom and mTitle values, with no behaviour.
 */
package com.example.risenstapp.model;

public class FromSubmitConfigModel {
    public String action;
    public String mFrom;
    public String mTitle;
}
