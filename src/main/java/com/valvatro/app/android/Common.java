package com.valvatro.app.android;

import android.os.Environment;

/**
 * Values shared by the whole app.
 */
public class Common {
    /** The app's folder on external storage. */
    public static final String RootDir = Environment.getExternalStorageDirectory() + "/wdxc";
}
