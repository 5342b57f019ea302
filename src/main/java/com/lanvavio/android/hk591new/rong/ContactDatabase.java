/*
 * Keeps a local SQLite table of chat contacts, each row holding a contact id, display name and
 * portrait. One shared helper serves all callers, who check for a contact with hasContact, read it
 * with queryContact and add it with saveContact. Each of these is synchronized, opens the
 * database, and closes it again before returning.
 */
package com.lanvavio.android.hk591new.rong;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvavio.android.hk591new.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public class ContactDatabase extends SQLiteOpenHelper
{
	/*
	 * 单例模式实现
	 */
	private static ContactDatabase	instance	= null;

	/**
	 * Lazily creates the single shared helper from the application context on the first call;
	 * later calls return the same object.
	 */
	public static ContactDatabase getInstance()
	{
		if(instance==null)
		{
			instance = new ContactDatabase(BaseApplication.getInstance());
		}
		return instance;
	}
	
	public ContactDatabase(Context context)
	{
		super(context, "RC_Chat_Contact.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		// contact_id has no unique constraint, so saving an id twice leaves two rows; the lookups
		// only test whether any row matches or read the first one.
		database.execSQL("CREATE TABLE contact_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,contact_id text,contact_name text,contact_portrait text);");
	}

	public synchronized boolean hasContact(String contactId)
	{
		boolean found = false;
		try
		{
			SQLiteDatabase database = getReadableDatabase();
			// String.valueOf turns a null id into the text "null". Any exception, such as a failed
			// open, makes this method report false.
			Cursor cursor = database.query("contact_table", new String[] { "contact_name", "contact_portrait" }, "contact_id=?", new String[] { String.valueOf(contactId) }, null, null, null);
			if (cursor.getCount() > 0)
			{
				found = true;
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
		}
		return found;
	}

	public synchronized Map<String, String> queryContact(String contactId)
	{
		// The keys rc_userName and rc_userPortrait match those RongCloudManager uses in its cache;
		// the map stays empty when no row matches or anything throws.
		HashMap<String, String> contact = new HashMap<String, String>();
		try {
			SQLiteDatabase database = getReadableDatabase();
			Cursor cursor = database.query("contact_table", new String[] { "contact_name", "contact_portrait" }, "contact_id=?", new String[] { String.valueOf(contactId) }, null, null, null);
			if (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("contact_name"));
				String portrait = cursor.getString(cursor.getColumnIndex("contact_portrait"));
				contact.put("rc_userName", name);
				contact.put("rc_userPortrait", portrait);
			}
			database.close();
			cursor.close();
		} catch (Exception e) {
		}
		return contact;
	}

	public synchronized void saveContact(String contactId, String contactName, String contactPortrait)
	{
		try {
			SQLiteDatabase database = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("contact_id", contactId);
			values.put("contact_name", contactName);
			values.put("contact_portrait", contactPortrait);
			// Inserts without checking for an existing row, and a failed insert is ignored.
			database.insert("contact_table", null, values);
			database.close();
		} catch (Exception e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
	}
}
