package com.allatra.android.euchre;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
