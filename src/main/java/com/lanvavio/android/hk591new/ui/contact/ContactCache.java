/*
 * Keeps the agents as one JSON array string under a single preferences key. Each save reads the
 * whole array, drops every entry with the same id, appends the new one and writes the array back.
 * Because the new entry is appended, a replaced entry moves to the end: with A (id 1) and B (id 2)
 * stored, saving id 1 gives B and then the new A. The methods are synchronized on the instance, so
 * calls on the same object do not interleave these read-modify-write steps.
 */
package com.lanvavio.android.hk591new.ui.contact;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account's agents as the server last listed them (the posting form's contacts),
 * kept in preferences with their licence and company: save adds or replaces one by id, getAll
 * gives them in the order saved, clear forgets them (on a new list and on logout).
 */
public class ContactCache {

    private static final String PREFS = "contact_cache";
    private static final String KEY = "agents";

    private final SharedPreferences prefs;

    public ContactCache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void save(String mobile, String agentName, String sex, String email, String whatsApp,
                                  String hideMobile, String id, String agentNum, String companyName,
                                  String companyNum, String companyAddress) {
        JSONArray all = read();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.optJSONObject(i);
            // A null id is compared as an empty string, so it replaces any stored entry whose id
            // is empty or absent.
            if (o != null && !o.optString("id").equals(id == null ? "" : id)) {
                kept.put(o);
            }
        }
        try {
            kept.put(new JSONObject()
                    .put("mobile", nonNull(mobile)).put("agent_name", nonNull(agentName)).put("sex", nonNull(sex))
                    .put("email", nonNull(email)).put("whatsapp", nonNull(whatsApp))
                    .put("hide_mobile", nonNull(hideMobile)).put("id", nonNull(id))
                    .put("agent_num", nonNull(agentNum)).put("company_name", nonNull(companyName))
                    .put("company_num", nonNull(companyNum)).put("company_address", nonNull(companyAddress)));
        } catch (JSONException e) {
            // On failure nothing is written, and the stored list stays as it was.
            return;
        }
        // apply updates the in-memory preferences at once and writes the file later, so a getAll
        // that follows already sees this entry.
        prefs.edit().putString(KEY, kept.toString()).apply();
    }

    public synchronized List<ContactItem> getAll() {
        JSONArray all = read();
        List<ContactItem> items = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.optJSONObject(i);
            if (o == null) {
                continue;
            }
            ContactItem item = new ContactItem();
            item.setMobile(o.optString("mobile"));
            item.setAgentName(o.optString("agent_name"));
            // The stored agent_name fills both name and agentName.
            item.setName(o.optString("agent_name"));
            item.setSex(o.optString("sex"));
            item.setEmail(o.optString("email"));
            item.setWhatsapp(o.optString("whatsapp"));
            item.setHideMobile(o.optString("hide_mobile"));
            item.setId(o.optString("id"));
            item.setAgentNum(o.optString("agent_num"));
            item.setCompanyName(o.optString("company_name"));
            item.setCompanyNum(o.optString("company_num"));
            item.setCompanyAddress(o.optString("company_address"));
            items.add(item);
        }
        return items;
    }

    public synchronized void clear() {
        prefs.edit().remove(KEY).apply();
    }

    private JSONArray read() {
        try {
            // A missing value reads as an empty array. A value that does not parse also gives an
            // empty array, and the next save replaces it.
            return new JSONArray(prefs.getString(KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
