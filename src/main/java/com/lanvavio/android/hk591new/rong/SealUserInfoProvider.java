/*
 * Resolves a chat user id in two steps: RongSession's in-memory cache first, then the map that
 * ContactDatabase returns. A result found in the database is cached, so later lookups of that id
 * skip the database.
 */
package com.lanvavio.android.hk591new.rong;

import android.net.Uri;
import android.text.TextUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

/**
 * Names and portraits of chat contacts for the chat screens: the session's cache first, then the
 * contacts saved in ContactDatabase; null for a contact not known yet.
 */
public class SealUserInfoProvider implements RongIM.UserInfoProvider {

    @Override
    public UserInfo getUserInfo(String userId) {
        UserInfo cached = RongSession.getInstance().getCachedUser(userId);
        if (cached != null) {
            return cached;
        }
        // The map is read directly, so queryContact must return a map, possibly empty, and never
        // null for an unknown id.
        Map<String, String> contact = ContactDatabase.getInstance().queryContact(userId);
        String name = contact.get("rc_userName");
        String portrait = contact.get("rc_userPortrait");
        // A contact with neither a name nor a portrait counts as unknown and is not cached, so the
        // database is asked again on the next lookup.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(portrait)) {
            return null;
        }
        // An empty portrait becomes a null Uri: a contact with a name but no portrait still yields
        // a UserInfo, just without a picture.
        UserInfo userInfo = new UserInfo(userId, name, TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait));
        RongSession.getInstance().cacheUser(userInfo);
        return userInfo;
    }
}
