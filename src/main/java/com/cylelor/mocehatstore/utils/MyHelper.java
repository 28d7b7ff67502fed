/*
 * Writes a debug-level message to Android's log under the given tag.
 */
package com.cylelor.mocehatstore.utils;

import android.util.Log;

public class MyHelper {
    public static void log(String tag, String msg){
        Log.d(tag,msg);
    }
}
