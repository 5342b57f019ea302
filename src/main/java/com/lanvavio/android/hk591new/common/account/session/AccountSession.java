/*
 * Keeps one process-wide sign-in flag in a lazily created singleton. setLoggedIn writes it and
 * reset sets it back to false. Nothing is saved, so a new process starts signed out.
 */
package com.lanvavio.android.hk591new.common.account.session;

/**
 * In-memory account state of the running app: whether an account is signed in.
 */
public class AccountSession {

    private static AccountSession instance;

    private boolean loggedIn;

    public static synchronized AccountSession getInstance() {
        if (instance == null) {
            instance = new AccountSession();
        }
        return instance;
    }

    private AccountSession() {
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void reset() {
        loggedIn = false;
    }
}
