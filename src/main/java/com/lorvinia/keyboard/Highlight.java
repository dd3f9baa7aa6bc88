/*
 * Marks up search matches by wrapping the matched text in a red HTML font tag, so a name can be
 * shown with the typed part highlighted. One method matches the typed text inside the name itself.
 * The other finds the typed text in a pinyin string and highlights the same character positions in
 * the name.
 */
package com.lorvinia.keyboard;

public class Highlight {

	/**
	 * @param actAndOrgName
	 * @param getEditString
	 * @return
	 * 高亮匹配的文字
	 */
	public String contrastSameSpell(String actAndOrgName, String getEditString) {
		String getColorStr = "<font color=\"#ff0000\">" + getEditString + "</font>";
		// Every occurrence is wrapped, not just the first. Name "ABCAB" with input "AB" gets two
		// tags.
		actAndOrgName = actAndOrgName.replace(getEditString, getColorStr);
		return actAndOrgName;
	}
	/**
	 * 拼音和汉字高亮
	 * true 高亮 false非高亮
	 */
	public String contarstPySz(String actAdnOrgName ,String PySz,String edtTxt) {
		// The position found in PySz is reused as an index into the name, which assumes one pinyin
		// letter per name character. With name "王小明", PySz "wxm" and input "xm", startPy is 1 and
		// "小明" is wrapped.
		int startPy=PySz.indexOf(edtTxt);
		boolean visibilityFlag=false;
		// Input longer than the name turns highlighting off.
		boolean flagLengHan =(actAdnOrgName.length()<edtTxt.length())?false:true;
		if (startPy==-1) {
			visibilityFlag=false;
		}
		else {
			visibilityFlag=true;
		}
		if (visibilityFlag&flagLengHan) {
			actAdnOrgName =actAdnOrgName.substring(0, startPy)
					+"<font color=\"#ff0000\">"
					+actAdnOrgName.substring(startPy, startPy+edtTxt.length())+"</font>"
					+actAdnOrgName.substring(startPy+edtTxt.length());
		}
		return actAdnOrgName;
	}
}
