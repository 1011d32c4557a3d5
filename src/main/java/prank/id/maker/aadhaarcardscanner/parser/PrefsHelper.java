/*
 * Reads and writes strings in a private preferences file named after the app_name resource. All
 * the state is static, so the single instance is only a handle to it.
 */
package prank.id.maker.aadhaarcardscanner.parser;

import android.content.Context;
import android.content.SharedPreferences;

import prank.id.maker.aadhaarcardscanner.R;

public class PrefsHelper {
    private static Context context;
    public static String appName;
    private static PrefsHelper instance = null;

    /**
     * Every call overwrites the static context and file name, even when the instance already
     * exists.
     */
    public static PrefsHelper getInstance(Context ctx) {
        context = ctx.getApplicationContext();
        appName = ctx.getString(R.string.app_name);
        if (instance == null) {
            instance = new PrefsHelper();
        }

        return instance;
    }

    public String getString(String tag) {
        // Returns an empty string both when getInstance has never run and when the tag is missing.
        String returnString = "";
        if (context != null)
            returnString = context.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(tag, "");
        return returnString;
    }

    public void putString(String tag, String value) {
        SharedPreferences.Editor editor;
        editor = context.getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
        editor.putString(tag, value);
        // commit() writes synchronously and blocks until the value is on disk.
        editor.commit();
    }

}
