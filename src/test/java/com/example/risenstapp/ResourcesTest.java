/*
 * Checks two things under Robolectric. First, the manifest's application is MyApplication. Second,
 * every int id in the TCLibrary R classes equals the app's own R id of the same type and name, and
 * resolves to a resource with that name.
 */
package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's application, and the chat module's fixed ids opening the app's own resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void manifestGivesMyApplication() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
	}

	@Test
	public void tcLibraryIdsOpenTheSameResourcesAsTheAppR() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Resources res = app.getResources();
		int checked = 0;
		for (Class<?> type : com.example.TCLibrary.R.class.getDeclaredClasses()) {
			if (type.getSimpleName().equals("styleable")) continue; // indexes, not ids
			Class<?> own;
			try {
				own = Class.forName("com.example.risenstapp.R$" + type.getSimpleName());
			} catch (ClassNotFoundException e) {
				// Resource types that the app's R lacks are skipped.
				continue;
			}
			for (Field f : type.getDeclaredFields()) {
				if (f.getType() != int.class) continue;
				Field o;
				try {
					o = own.getDeclaredField(f.getName());
				} catch (NoSuchFieldException e) {
					continue; // a name no screen of the app uses
				}
				int id = f.getInt(null);
				assertEquals(type.getSimpleName() + "." + f.getName(), o.getInt(null), id);
				// Equal numbers could still point at a different resource, so the id is also
				// resolved back to its entry name.
				assertEquals(f.getName(), res.getResourceEntryName(id));
				checked++;
			}
		}
		// This guards against the loops silently matching almost nothing.
		assertTrue(checked > 100);
	}
}
