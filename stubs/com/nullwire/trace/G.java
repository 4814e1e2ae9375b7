// Stand-in for the crash reporter's com.nullwire.trace.G: facts about the running system, taken
// from android.os.Build when the class loads.
package com.nullwire.trace;

import android.os.Build;

public class G {
    public static String ANDROID_VERSION = Build.VERSION.RELEASE;
    public static String PHONE_MODEL = Build.MODEL;
}
