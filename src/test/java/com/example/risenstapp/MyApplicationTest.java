package com.example.risenstapp;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import android.provider.Settings;

import com.example.risenstapp.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The logged-in user and the cached screen definitions that every data URL and page read. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void savedLoginUserFillsUrlPlaceholdersUntilCachesAreRemoved() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
		// every data URL also carries the device id; BaseActivity reads it through Settings.System,
		// which a device answers from Settings.Secure and Robolectric does not
		Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
		Map<String, String> user = new HashMap<String, String>();
		user.put("id", "zhangsan");
		user.put("uuid", "U-0001");
		user.put("departmentId", "ORG-01");
		user.put("post", "科员");
		// what LoginActivity does with the login answer's "user"
		activity.saveUserInfo(user);
		// Both bracketed and bare placeholders are replaced: [app.userId] by id, app.curuserid by
		// uuid, [app.curorganizeid] by departmentId, and app.post by post. The result ends with
		// "&".
		assertEquals("http://h/list?u=zhangsan&c=U-0001&o=ORG-01&p=科员&",
				activity.getHttpUrl("http://h/list?u=[app.userId]&c=app.curuserid&o=[app.curorganizeid]&p=app.post"));

		// IndexActivity caches a screen definition, ActionUtil reads it back through MyApplication
		activity.setIndexRsViewVD_ID("V-01", "{\"id\":\"V-01\"}");
		assertEquals("{\"id\":\"V-01\"}", MyApplication.getRsViewVD("V-01"));

		// logout
		MyApplication.removeCaching();
		MyApplication.removeConfigCaching();
		// After both removals the user id reads as "". Placeholders then become empty, and cached
		// definitions read back as "".
		assertEquals("", MyApplication.getId());
		assertEquals("http://h/list?u=&", activity.getHttpUrl("http://h/list?u=[app.userId]"));
		assertEquals("", MyApplication.getRsViewVD("V-01"));
	}
}
