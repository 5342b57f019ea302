/*
 * Stores contacts in the SQLite table "contact_table" through the shared ContactDbHelper instance,
 * with contact_id as the lookup key. saveContact inserts or updates by that key, deleteContact
 * removes one row, clearContacts empties the table, getAllContacts reads every row into
 * ContactItem objects, and syncAgents parses a JSON response and passes each agent entry to
 * saveContact. Every method is synchronized on the DAO instance, opens a writable database and
 * closes it, along with any cursor, in a finally block, so no connection outlives a call.
 * Exceptions are swallowed: saveContact and deleteContact report them as 0, and the other methods
 * return quietly with whatever they had done.
 */
package com.lanvavio.android.hk591new.ui.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanvavio.android.hk591new.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactDao {

    private Context context;

    public ContactDao(Context context) {
        this.context = context;
    }

    /**
     * Upsert: a query on contact_id decides the path, with zero matching rows leading to an insert
     * and otherwise an update of all seven columns on the matching rows. The result is 1 whenever
     * no exception is thrown and 0 when one is.
     */
    public synchronized int saveContact(String tel, String name, String sex,
                                        String email, String whatsAppState, String hideTelState, String contactId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = ContactDbHelper.getInstance(context).getWritableDatabase();
            // Only the key column is fetched, because the cursor is used just for its row count.
            cursor = db.query("contact_table", new String[]{"contact_id"},
                    "contact_id=?", new String[]{String.valueOf(contactId)}, null, null, null);
            // contact_id is part of the values so the insert path stores the key; on the update
            // path it rewrites the key with the same value.
            ContentValues values = new ContentValues();
            values.put("contact_tel", tel);
            values.put("contact_name", name);
            values.put("contact_sex", sex);
            values.put("contact_e_mail", email);
            values.put("contact_what_app_state", whatsAppState);
            values.put("contact_hide_tel_state", hideTelState);
            values.put("contact_id", contactId);
            // Example: saving id "7" into an empty table inserts a row, and saving id "7" again
            // with a new name updates that row instead of adding a second one.
            if (cursor.getCount() <= 0) {
                db.insert("contact_table", null, values);
            } else {
                db.update("contact_table", values, "contact_id=?", new String[]{String.valueOf(contactId)});
            }
            return 1;
        } catch (Exception e) {
            return 0;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns 1 only when at least one row with this contact_id existed and the delete was issued;
     * returns 0 when nothing matched or an exception was thrown.
     */
    public synchronized int deleteContact(String contactId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = ContactDbHelper.getInstance(context).getWritableDatabase();
            cursor = db.query("contact_table", new String[]{"contact_tel"},
                    "contact_id=?", new String[]{String.valueOf(contactId)}, null, null, null);
            if (cursor.getCount() > 0) {
                db.delete("contact_table", "contact_id=?", new String[]{String.valueOf(contactId)});
                return 1;
            }
            return 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns a new list in the order the query yields rows, because no ORDER BY is given. If an
     * exception occurs, the rows read before it are returned.
     */
    public synchronized List<ContactInfo> getAllContacts() {
        ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Only reads, but opens the writable database like the other methods.
            db = ContactDbHelper.getInstance(context).getWritableDatabase();
            cursor = db.query("contact_table", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                // Column indexes are looked up by name on each row; a missing column gives -1,
                // getString then throws, and the empty catch ends the read.
                String contactID = cursor.getString(cursor.getColumnIndex("contact_id"));
                String contact_hide_tel_state = cursor.getString(cursor.getColumnIndex("contact_hide_tel_state"));
                String contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
                String contact_tel = cursor.getString(cursor.getColumnIndex("contact_tel"));
                String contact_agent_sex = cursor.getString(cursor.getColumnIndex("contact_sex"));
                String contact_e_mail = cursor.getString(cursor.getColumnIndex("contact_e_mail"));
                String contact_what_app_state = cursor.getString(cursor.getColumnIndex("contact_what_app_state"));

                // Rows are materialised as ContactItem, a subtype of ContactInfo.
                ContactInfo contactInfo = new ContactItem();
                contactInfo.setName(contact_name);
                contactInfo.setTel(contact_tel);
                contactInfo.setSex(contact_agent_sex);
                contactInfo.setEmail(contact_e_mail);
                contactInfo.setWhatsAppState(contact_what_app_state);
                contactInfo.setHideTelState(contact_hide_tel_state);
                contactInfo.setContactId(contactID);
                contacts.add(contactInfo);
            }
        } catch (Exception e) {
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * A null where clause makes delete remove every row; any exception is ignored.
     */
    public synchronized void clearContacts() {
        SQLiteDatabase db = null;
        try {
            db = ContactDbHelper.getInstance(context).getWritableDatabase();
            db.delete("contact_table", null, null);
        } catch (Exception e) {
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Handles a server response. Only when "status" is "1" does it walk data.agentList, mapping
     * the keys id, agent_name, sex, mobile, email, whatsapp and hide_mobile onto the columns and
     * upserting each entry. Stored rows that are absent from the list are kept. A null or empty
     * result does nothing, and an exception partway through stops the loop while keeping the
     * agents already saved.
     */
    public synchronized void syncAgents(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject obj = JsonUtils.toJsonObject(result);
                String status = JsonUtils.getString(obj, "status");
                if (status.equals("1")) {
                    JSONObject dataObj = JsonUtils.getJsonObject(obj, "data");
                    JSONArray agents = JsonUtils.getJsonArray(dataObj, "agentList");
                    if (agents != null) {
                        for (int i = 0; i < agents.length(); i++) {
                            JSONObject agentObj = JsonUtils.getJsonObjectAt(agents, i);
                            String contact_id = JsonUtils.getString(agentObj, "id");
                            String contact_name = JsonUtils.getString(agentObj, "agent_name");
                            String contact_sex = JsonUtils.getString(agentObj, "sex");
                            String contact_tel = JsonUtils.getString(agentObj, "mobile");
                            String contact_email = JsonUtils.getString(agentObj, "email");
                            String contact_whatsapp_state = JsonUtils.getString(agentObj, "whatsapp");
                            String contact_hide_tel_state = JsonUtils.getString(agentObj, "hide_mobile");
                            // Calling the synchronized saveContact from the synchronized
                            // syncAgents works because Java monitors are reentrant. Each call
                            // opens and closes the database on its own, so N agents cost N open,
                            // query, write and close cycles.
                            saveContact(contact_tel, contact_name, contact_sex,
                                    contact_email, contact_whatsapp_state, contact_hide_tel_state, contact_id);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }
}
