/*
 * Builds a javascript: URL that, once loaded into a page, makes a click on any element whose class
 * or id contains "fullscreen" call onClick.fullscreen().
 */
package com.example.risenstapp.util;

/**
 * 网页加载完成后注入的脚本：点击页面上的全屏按钮（class或id含fullscreen的元素）时，
 * 通过JS接口 onClick.fullscreen() 让App切换横竖屏。
 */
public class TagUtils {

	public static String getJs(String pageUrl) {
		// The window.__rsFullscreen flag keeps repeat injections from adding the listener twice.
		// The listener uses the capture phase, walks up from the clicked element through its
		// ancestors, and reads className.baseVal for SVG elements.
		return "javascript:(function(){"
				+ "if(!window.onClick||window.__rsFullscreen){return;}"
				+ "window.__rsFullscreen=true;"
				+ "document.addEventListener('click',function(e){"
				+ "for(var el=e.target;el&&el!==document;el=el.parentNode){"
				+ "var s=((el.className&&el.className.baseVal!==undefined?el.className.baseVal:el.className)||'')+' '+(el.id||'');"
				+ "if(s.toLowerCase().indexOf('fullscreen')>=0){window.onClick.fullscreen();return;}"
				+ "}"
				+ "},true);"
				+ "})()";
	}
}
