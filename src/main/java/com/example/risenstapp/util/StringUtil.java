/*
 * Null-tolerant string helpers: converting any value to text with a default, stripping
 * configuration key markers, matching a mobile-number pattern, and splitting the argument text out
 * of a parenthesised expression.
 */
package com.example.risenstapp.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public static String getString(Object s) {
        String temp = "";
        try {
            // String.valueOf turns null into "null", so null, and any object whose text is "null",
            // yields "".
            temp = String.valueOf(s).equals("null") ? "" : String.valueOf(s);
        } catch (NullPointerException e) {
        }

        return temp;
    }

    /**
     * 去除配置键中的 ds.、app.、this. 前缀及方括号
     *
     * @param key
     * @return
     */
    public static String getConfigKey(String key) {
        if (key == null) {
            return "";
        }
        // Markers are removed anywhere in the key, not only at its start: " ds.user[0] " gives
        // "user0".
        return key.trim().replace("ds.", "").replace("[", "").replace("]", "").replace("app.", "").replace("this.", "");
    }

    public static String getStringToFontSize(Object s) {
        String temp = "14";
        try {
            // Null falls back to the default size text "14".
            temp = String.valueOf(s).equals("null") ? "14" : String.valueOf(s);
        } catch (NullPointerException e) {
        }
        return temp;
    }

    /**
     * 验证手机号码（国内格式135...）
     *
     * @param mobiles
     * @return 验证成功:true, 验证失败:false
     */
    public static boolean isMobileNum(String mobiles) {
        // Eleven digits: a prefix of 13x, 17x, 15x other than 154, or 180 or 185 to 189, then
        // eight more digits.
        Pattern pattern = Pattern.compile("^((13[0-9])|(17[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher matcher = pattern.matcher(mobiles);
        return matcher.matches();
    }

    public static String[] subTxtArray(String txt) {
        String[] txts = null;
        // Null or empty input yields a one-element array holding "".
        if(String.valueOf(txt).equals("") | String.valueOf(txt).equals("null")){
            txts = "".split("],");
        }else if (txt.indexOf(",") != -1){
            // With commas, quotes are stripped and the text between the first "(" and the last ")"
            // is split, so "f('a','b')" gives [a, b].
            String newtxt = txt.replaceAll("'", "");
            txts = newtxt.substring(newtxt.indexOf("(")+1,newtxt.lastIndexOf(")")).split(",");
        }else{
            txts = subTxt(txt).replaceAll("'", "").split("],");
        }
       return txts;
    }

    public static String subTxt(String txt) {
        // Without ")" the end index is -1 and substring throws StringIndexOutOfBoundsException.
        return txt.equals("") ? "" : txt.substring(txt.indexOf("(")+1, txt.indexOf(")"));
    }
}
