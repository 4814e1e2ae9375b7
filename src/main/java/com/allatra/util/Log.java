package com.allatra.util;

/**
 * The engine's log for code that also runs on a plain JVM (the game server): lines go to
 * System.err.
 */
public class Log {
    public static void e(String tag, String msg) {
        System.err.println(tag + ": " + msg);
    }
}
