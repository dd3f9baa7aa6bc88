/*
 * Runs ContactsSqliteCopyService twice against the file at TCComActivity.databaseFilePath. The
 * first start, with the file deleted, must create a database whose common table holds the expected
 * contact. The second start must leave the existing file untouched. The test proves this by
 * emptying the table in between and checking the row count and file size afterwards.
 */
package com.example.risenstapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvinia.TCComActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home page's copy of the contacts database that the chat module's contact search opens. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSqliteCopyServiceTest {

	@Test
	public void copiedDatabaseHoldsTheContactsTableAndIsKeptOnLaterStarts() throws Exception {
		File file = new File(TCComActivity.databaseFilePath);
		file.delete();
		Robolectric.buildService(ContactsSqliteCopyService.class).create().startCommand(0, 1);
		// The file may appear after startCommand returns, so the test polls up to 500 × 10 ms,
		// about 5 seconds.
		for (int i = 0; i < 500 && !file.exists(); i++) {
			Thread.sleep(10);
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file.getPath(), null);
		Cursor c = db.rawQuery("select crActAndOrgName from common where crorgParentUuid=? order by crActOrd",
				new String[] { "ORG-02" });
		assertTrue(c.moveToFirst());
		assertEquals("张三", c.getString(0));
		c.close();
		// a database the user already has (e.g. updated since) is not overwritten
		db.execSQL("delete from common");
		// The database is closed before the size is read, so the measured length includes the
		// delete.
		db.close();
		long size = file.length();
		Robolectric.buildService(ContactsSqliteCopyService.class).create().startCommand(0, 2);
		// A fixed wait rather than a poll, because an unchanged file gives no event to wait for.
		Thread.sleep(200);
		db = SQLiteDatabase.openOrCreateDatabase(file.getPath(), null);
		c = db.rawQuery("select count(*) from common", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
		db.close();
		// Equal size together with zero rows shows the second start did not copy the database over
		// the existing one.
		assertEquals(size, file.length());
	}
}
