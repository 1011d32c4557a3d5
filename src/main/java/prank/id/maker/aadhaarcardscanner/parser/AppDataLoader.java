/*
 * Fetches the lists of promoted apps for the splash and exit screens with Volley GET requests and
 * hands each list back to the calling screen. The Context passed to loadSplash or loadExit must
 * itself implement AppDataCallback, because every outcome casts it and calls back. On success the
 * raw JSON is cached through PrefsHelper, and for the splash request the privacy and ac links are
 * also copied into AppConfig. Every failure path, whether it is a network error, a missing key or
 * an exception while setting up the request, calls back with null, so a receiver only needs to
 * handle a list or null.
 */
package prank.id.maker.aadhaarcardscanner.parser;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDataLoader {
    /**
     * Reassigned from the Context on every callback, so it always points at the screen that
     * started the latest request.
     */
    AppDataCallback callback;
    private PrefsHelper prefs;

    /**
     * Reads application_name, application_link and icon_link from each element. An empty array
     * gives an empty list. If any element lacks one of these keys, the whole result becomes null
     * instead of a partial list.
     */
    public ArrayList<AppItem> parseApps(JSONArray dataArray) {
        ArrayList<AppItem> appList = new ArrayList<>();
        try {
            for (int i = 0; i < dataArray.length(); i++) {
                AppItem appItem = new AppItem();
                appItem.setName(dataArray.getJSONObject(i).getString("application_name"));
                appItem.setLink(dataArray.getJSONObject(i).getString("application_link"));
                appItem.setIcon(dataArray.getJSONObject(i).getString("icon_link"));
                appList.add(appItem);
            }
        } catch (Exception e) {
            appList = null;
        }
        return appList;
    }

    /**
     * Implemented by the Context given to the load methods; Volley delivers these calls on the
     * main thread.
     */
    public interface AppDataCallback {
        void onSplashLoaded(ArrayList<AppItem> splashItems);

        void onExitLoaded(ArrayList<AppItem> exitItems);
    }

    public void loadSplash(final Context context, String splash_name) {
        // Obtained first because the response listener stores the raw JSON through it.
        prefs = PrefsHelper.getInstance(context);
        try {
            // A new request queue is created on every call rather than shared between calls.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            // With splashPath as splash_name this is baseUrl, then "/app_link/prank_id_splash",
            // then "/", then appId.
            String splashUrl = AppConfig.baseUrl + splash_name + "/" + AppConfig.appId;
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    splashUrl, new JSONObject(),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("reponse v splash", response.toString());
                                if (response != null) {
                                    // Cached under "splash1_json" before any key is read, so the
                                    // raw response is kept even if the later lookups throw and the
                                    // callback gets null.
                                    prefs.putString("splash1_json", response.toString());
                                    // getString throws when the key is absent, which lands in the
                                    // catch below and reports null to the callback.
                                    AppConfig.privacyLink = response.getString("privacy_link");
                                    AppConfig.acLink = response.getString("ac_link");
                                    JSONArray splashArray = response.getJSONArray("data");
                                    if (splashArray != null) {
                                        // Throws ClassCastException if the Context does not
                                        // implement AppDataCallback.
                                        callback = ((AppDataCallback) context);
                                        callback.onSplashLoaded(parseApps(splashArray));
                                    }
                                } else {
                                    callback = ((AppDataCallback) context);
                                    callback.onSplashLoaded(null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback = ((AppDataCallback) context);
                                callback.onSplashLoaded(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", "Error: " + error.getMessage());
                    callback = ((AppDataCallback) context);
                    callback.onSplashLoaded(null);
                }
            }
            );
            requestQueue.add(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
            // Covers exceptions raised while building or queueing the request, so the caller still
            // gets a callback.
            callback = ((AppDataCallback) context);
            callback.onSplashLoaded(null);
        }
    }

    /**
     * Same flow as loadSplash but reports through onExitLoaded, caches under "exit_json" and does
     * not touch the AppConfig links.
     */
    public void loadExit(final Context context, String exit_name) {
        prefs = PrefsHelper.getInstance(context);
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            String exitUrl = AppConfig.baseUrl + exit_name + "/" + AppConfig.appId;
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    exitUrl, new JSONObject(),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("reponse v exit", response.toString());
                                if (response != null) {
                                    prefs.putString("exit_json", response.toString());
                                    JSONArray exitArray = response.getJSONArray("data");
                                    if (exitArray != null) {
                                        callback = ((AppDataCallback) context);
                                        callback.onExitLoaded(parseApps(exitArray));
                                    }
                                } else {
                                    callback = ((AppDataCallback) context);
                                    callback.onExitLoaded(null);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                callback = ((AppDataCallback) context);
                                callback.onExitLoaded(null);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.e("Error", "Error: " + error.getMessage());
                    callback = ((AppDataCallback) context);
                    callback.onExitLoaded(null);
                }
            }
            );
            requestQueue.add(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
            callback = ((AppDataCallback) context);
            callback.onExitLoaded(null);
        }
    }

}
