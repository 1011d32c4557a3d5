/*
 * Holds app-wide settings in static fields and offers small helpers for stored preferences and a
 * connectivity check. The loader fills the link fields and reads the base address and app id from
 * here. The preference helpers use a private preferences file named after the package name, which
 * is a different file from the one PrefsHelper uses, so values written through one are not visible
 * through the other.
 */
package prank.id.maker.aadhaarcardscanner.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class AppConfig {
    public static boolean enabled = true;
    /**
     * Shared lists of promoted apps; nothing in this class fills them, so they stay empty until
     * other code assigns them.
     */
    public static ArrayList<AppItem> splashItems = new ArrayList<>();
    public static ArrayList<AppItem> exitItems = new ArrayList<>();
    public static String appId = "YOUR_APP_ID";
    public static String baseUrl = "https://appbackend.example/backend/service";
    /**
     * Appended to baseUrl, followed by "/" and appId, to form the splash request address.
     */
    public static String splashPath = "/app_link/prank_id_splash";
    public static String exitPath = "/app_link/prank_id_exit";
    /**
     * Empty until a splash response sets it from its "privacy_link" key; acLink is set from
     * "ac_link" the same way.
     */
    public static String privacyLink = "";
    public static String acLink = "";

    /**
     * Returns 1, not 0, when the key has never been stored.
     */
    public static int getPrefInt(Context context, String key_name) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp.getInt(key_name, 1);
    }

    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null result means no active network, so both no network and a network that is not yet
        // connected report false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void putPrefInt(Context context, String key_name, int value) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key_name, value);
        // apply() writes to disk asynchronously; a read straight afterwards still sees the new
        // value through the in-memory preferences.
        editor.apply();
    }

    public static void putPrefBoolean(Context context, String key_name, boolean b) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key_name, b);
        editor.apply();
    }

    public static boolean getPrefBoolean(Context context, String key_name) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Returns false for a key that was never stored.
        return sp.getBoolean(key_name, false);
    }
}
