/*
 * Builds a fixed, ordered list of seven area filter options, reusing UserSession as the holder.
 * Device name carries the option code "0" to "6", token carries the display label, and logged-in
 * is false on each. The first entry is the no-limit choice. getOptions returns the same list the
 * constructor built, so changes made through it stay in this object.
 */
package com.lanvavio.android.hk591new.activity.newhouse.data;

import com.lanvavio.android.hk591new.model.entity.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 面積篩選選項。
 */
public class AreaFilterOptions {
    private List<UserSession> options;

    public AreaFilterOptions() {
        options = new ArrayList<>();

        // Each code equals its list index, so the option at index n has code n.
        UserSession option0 = new UserSession();
        option0.setDeviceName("0");
        option0.setToken("不限");
        option0.setLoggedIn(false);
        options.add(option0);

        UserSession option1 = new UserSession();
        option1.setDeviceName("1");
        option1.setToken("300呎以下");
        option1.setLoggedIn(false);
        options.add(option1);

        UserSession option2 = new UserSession();
        option2.setDeviceName("2");
        option2.setToken("300-500呎");
        option2.setLoggedIn(false);
        options.add(option2);

        UserSession option3 = new UserSession();
        option3.setDeviceName("3");
        option3.setToken("500-800呎");
        option3.setLoggedIn(false);
        options.add(option3);

        UserSession option4 = new UserSession();
        option4.setDeviceName("4");
        option4.setToken("800-1000呎");
        option4.setLoggedIn(false);
        options.add(option4);

        UserSession option5 = new UserSession();
        option5.setDeviceName("5");
        option5.setToken("1000-2000呎");
        option5.setLoggedIn(false);
        options.add(option5);

        UserSession option6 = new UserSession();
        option6.setDeviceName("6");
        option6.setToken("2000呎以上");
        option6.setLoggedIn(false);
        options.add(option6);
    }

    public List<UserSession> getOptions() {
        return options;
    }
}
