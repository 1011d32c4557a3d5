/*
 * Stores all records under one key, so every change rewrites the whole array text; callers read
 * it, change it and save it back.
 */
package prank.id.maker.aadhaarcardscanner.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the scanned records as one JSON array text in the app's SharedPreferences.
 */
public class LocalStorage {
    private static final String KEY_RECORDS = "records";
    private SharedPreferences prefs;

    public LocalStorage(Context context) {
        // The preference file and the key inside it both use the name "records".
        prefs = context.getSharedPreferences(KEY_RECORDS, Context.MODE_PRIVATE);
    }

    /**
     * The stored JSON array text, or "" while nothing is stored.
     */
    public String getRecords() {
        return prefs.getString(KEY_RECORDS, "");
    }

    public void saveRecords(String records) {
        // commit writes synchronously, so a read right after this call sees the new text.
        prefs.edit().putString(KEY_RECORDS, records).commit();
    }
}
