/*
 * Holds one global flag that selects test or live servers, written through Config.setDebugMode.
 */
package com.lanvavio.im.core;

/**
 * The chat SDK's entry point. Config holds its settings; the developer options switch it between
 * the test and the live chat servers.
 */
public class ImSdk {

    public static class Config {

        /**
         * Volatile, so a write from one thread is seen at once by the others.
         */
        private static volatile boolean debugMode = false;

        /**
         * true for the test servers, false for the live ones.
         */
        public static void setDebugMode(boolean debug) {
            debugMode = debug;
        }
    }
}
