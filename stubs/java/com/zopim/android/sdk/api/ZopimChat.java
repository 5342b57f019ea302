// Stand-in for the Zopim chat SDK (com.zopim.android.sdk), which no registry here serves: a plain
// replacement with the members the app calls. It keeps the visitor path events that the app
// tracks and the session settings that it opens a chat with; no chat service is reached.
package com.zopim.android.sdk.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ZopimChat {

    private static final List<String> EVENTS = new ArrayList<>();

    private ZopimChat() {
    }

    /** Records a visitor event (the app sends its tracked page path). */
    public static synchronized void trackEvent(String event) {
        EVENTS.add(event);
    }

    /** The events tracked so far, oldest first. */
    public static synchronized List<String> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(EVENTS));
    }

    /** Settings of one chat session. */
    public static class SessionConfig implements java.io.Serializable {
        private boolean fileSending;
        private String department;

        public SessionConfig fileSending(boolean enabled) {
            this.fileSending = enabled;
            return this;
        }

        public SessionConfig department(String department) {
            this.department = department;
            return this;
        }

        public boolean isFileSending() {
            return fileSending;
        }

        public String getDepartment() {
            return department;
        }
    }
}
