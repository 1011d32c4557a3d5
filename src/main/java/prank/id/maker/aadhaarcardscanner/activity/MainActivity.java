/*
 * Shows the promoted app list on the home screen and keeps it current. onCreate first shows
 * whatever AppConfig.splashItems already holds, then loadApps either asks AppDataLoader for the
 * splash list when a network is available or parses the cached JSON otherwise. Both routes end in
 * onSplashLoaded, which stores non-empty results in AppConfig.splashItems for other screens and
 * rebuilds the adapter. A connectivity receiver is registered in onResume and unregistered in
 * onPause, so network-change reloads happen only while the screen is in the foreground.
 */
package prank.id.maker.aadhaarcardscanner.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import prank.id.maker.aadhaarcardscanner.R;
import prank.id.maker.aadhaarcardscanner.adapter.MainAppAdapter;
import prank.id.maker.aadhaarcardscanner.parser.AppConfig;
import prank.id.maker.aadhaarcardscanner.parser.AppDataLoader;
import prank.id.maker.aadhaarcardscanner.parser.AppItem;
import prank.id.maker.aadhaarcardscanner.parser.NetworkChangeReceiver;
import prank.id.maker.aadhaarcardscanner.parser.PrefsHelper;

/**
 * Home screen: the promoted "splash" apps, taken from memory, the network or the cached
 * "splash1_json" preference, and a Scan button. Back leads to ExitActivity.
 */
public class MainActivity extends AppCompatActivity implements AppDataLoader.AppDataCallback {
    /**
     * Created anew in each onResume and unregistered in onPause; the two calls must stay paired,
     * since unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    BroadcastReceiver networkReceiver;
    AppDataLoader appFetcher;
    RecyclerView appList;
    private PrefsHelper prefs;

    private void showApps(ArrayList<AppItem> apps) {
        // A new adapter replaces the old one on every load instead of updating it in place.
        appList.setAdapter(new MainAppAdapter(this, apps));
    }

    /**
     * Offline fallback: the "data" array of the cached JSON object. An empty or malformed cache
     * leaves the list as it is.
     */
    private void loadCachedApps() {
        try {
            JSONObject json = new JSONObject(prefs.getString("splash1_json"));
            // Routing the cached list through onSplashLoaded also copies it into
            // AppConfig.splashItems, just as a network result would be.
            onSplashLoaded(appFetcher.parseApps(json.getJSONArray("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadApps() {
        // Connectivity is checked on every call, so the same method serves both startup and
        // reloads after a network change.
        if (AppConfig.isNetworkAvailable(MainActivity.this)) {
            appFetcher.loadSplash(MainActivity.this, AppConfig.splashPath);
        } else {
            loadCachedApps();
        }
    }

    /**
     * Public so the connectivity receiver, which is given this activity in onResume, can trigger a
     * reload; MainActivityTest's broadcast reaches this path.
     */
    public void onNetworkChanged() {
        loadApps();
    }

    @Override
    public void onSplashLoaded(ArrayList<AppItem> apps) {
        // Null or empty results are ignored.
        if (apps != null && apps.size() > 0) {
            // Kept in the shared AppConfig field so ScannerActivity and a later onCreate can show
            // the list at once, without waiting for a request.
            AppConfig.splashItems = apps;
            showApps(apps);
        }
    }

    /**
     * Left empty because this screen only requests the splash list.
     */
    @Override
    public void onExitLoaded(ArrayList<AppItem> apps) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appFetcher = new AppDataLoader();
        prefs = PrefsHelper.getInstance(this);
        appList = (RecyclerView) findViewById(R.id.rvApps);
        appList.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btnScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ScannerActivity.class));
            }
        });
        // Shows the last known list immediately; loadApps may then replace it once a network or
        // cached result arrives.
        showApps(AppConfig.splashItems);
        loadApps();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(MainActivity.this, ExitActivity.class));
        // Finishing removes this screen from the back stack, so the No button in ExitActivity
        // starts a fresh MainActivity instead of returning to this one.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new NetworkChangeReceiver(this);
        // A new receiver is built on each resume because onPause unregistered the previous one.
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
}
