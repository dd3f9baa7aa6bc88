/*
 * Drives the app's start-up under Robolectric against the local servers that the StandIns rule
 * starts before each test and stops after it. IndexActivity is built, and the LoginActivity it
 * starts is built from the intent it recorded. The login form is then filled and submitted.
 * Answers arrive on other threads, so each step that needs one runs the main looper through
 * StandIns.until until the expected screen or toast appears.
 */
package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.activity.LoginActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start: launcher, the definitions fetched from the stand-in, the login screen, and logging in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public StandIns standIns = new StandIns();

	private LoginActivity start() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// StandIns.next drains the launcher's started intents until one names LoginActivity, then
		// builds and sets up that activity from it.
		return StandIns.next(index, LoginActivity.class);
	}

	private void logIn(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.edtUserName)).setText(user);
		((EditText) login.findViewById(R.id.edtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void launcherFetchesTheDefinitionAndShowsTheLoginScreen() {
		LoginActivity login = start();
		String definition = login.getIntent().getStringExtra("RSUIViewVD_ID");
		String rootId = login.getRsViewVD("IndexRsViewVD_ID");
		// The definition handed to the login screen in its intent must equal what getRsViewVD
		// returns for the root id kept under IndexRsViewVD_ID.
		assertEquals(definition, login.getRsViewVD(rootId));
		assertTrue(definition.contains("bottomMenus"));
		assertEquals("登录", ((TextView) login.findViewById(R.id.btnLogin)).getText().toString());
	}

	@Test
	public void loggingInReachesTheHomePageWithItsFooterTabs() {
		LoginActivity login = start();
		logIn(login, "zhangsan", "123456");
		HomePageActivity home = StandIns.next(login, HomePageActivity.class);
		// the footer's tabs come with the home data
		StandIns.until(() -> home.findViewById(R.id.rlContent).getVisibility() == View.VISIBLE);
		LinearLayout footer = (LinearLayout) home.findViewById(R.id.llFootView);
		assertEquals(4, footer.getChildCount());
		assertEquals("应用", ((TextView) footer.getChildAt(0).findViewById(R.id.tv_message)).getText().toString());
		assertEquals("zhangsan", MyApplication.getId());
		// The login also sends a login log, which the local HTTP server records under loginlog.
		assertFalse(standIns.http.log("loginlog").isEmpty());
	}

	@Test
	public void aWrongPasswordIsTold() {
		LoginActivity login = start();
		logIn(login, "zhangsan", "wrong");
		// The refusal comes back from another thread, so the looper runs until a toast exists;
		// checking right after the click would find none.
		StandIns.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名与密码不匹配", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}
}
