/*
 * Turns QR scan results into stored card records and lists them. startScan asks an external
 * scanner app for a QR code, and onActivityResult hands its text to saveScan. saveScan parses the
 * XML attributes into a JSONObject, appends it to the array kept by LocalStorage and reloads the
 * list. The records list is shared with NameListAdapter, so loadRecords refills it in place and
 * notifies the adapter instead of building a new one. An OK result from DetailActivity also
 * reloads, since that screen may have changed storage, and a horizontal row of splash apps is
 * refreshed on connectivity changes while the screen is resumed.
 */
package prank.id.maker.aadhaarcardscanner.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Xml;
import android.view.View;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import prank.id.maker.aadhaarcardscanner.R;
import prank.id.maker.aadhaarcardscanner.adapter.MainAppAdapter;
import prank.id.maker.aadhaarcardscanner.adapter.NameListAdapter;
import prank.id.maker.aadhaarcardscanner.parser.AppConfig;
import prank.id.maker.aadhaarcardscanner.parser.AppDataLoader;
import prank.id.maker.aadhaarcardscanner.parser.AppItem;
import prank.id.maker.aadhaarcardscanner.parser.NetworkChangeReceiver;
import prank.id.maker.aadhaarcardscanner.storage.LocalStorage;

/**
 * Scans an Aadhaar card's QR code through a QR scanner app into a stored record, lists the records
 * by name and opens their details in DetailActivity.
 */
public class ScannerActivity extends AppCompatActivity implements AppDataLoader.AppDataCallback,
        NameListAdapter.OnItemClickListener {
    /**
     * The attributes of the card's QR XML, and so the keys of every record.
     */
    static final String[] KEYS = {"uid", "name", "gender", "yob", "co", "house", "street", "lm",
            "loc", "vtc", "po", "dist", "subdist", "state", "pc", "dob"};
    /**
     * Request codes that tell scanner results apart from DetailActivity results in
     * onActivityResult.
     */
    static final int SCAN_REQUEST = 101;
    static final int DETAIL_REQUEST = 102;
    BroadcastReceiver networkReceiver;
    AppDataLoader appFetcher;
    RecyclerView recordList;
    RecyclerView appList;
    /**
     * Owned here and passed by reference to NameListAdapter in onCreate; it must be changed in
     * place and never reassigned, or the adapter would keep showing the old list.
     */
    ArrayList<JSONObject> records = new ArrayList<>();
    private LocalStorage storage;

    private JSONArray readRecords() throws JSONException {
        String data = storage.getRecords();
        // An empty string means nothing has been stored yet and gives an empty array; any other
        // text must parse as a JSON array, or a JSONException is thrown.
        return data.length() > 0 ? new JSONArray(data) : new JSONArray();
    }

    private void loadRecords() {
        // Cleared first so that a reload after a delete keeps no stale entries; if the whole
        // stored text fails to parse, the list stays empty.
        records.clear();
        try {
            JSONArray stored = readRecords();
            for (int i = 0; i < stored.length(); i++) {
                records.add(stored.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called even after a parse failure, so the view always matches the list.
        recordList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Reads the first element's attributes into a record with every key, "" where the card has
     * none. Returns null for text that holds no element with a uid.
     */
    private JSONObject parseRecord(String text) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(text));
        // Skips the XML declaration and any other events until the first start tag or the end of
        // input.
        int event = parser.next();
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
            event = parser.next();
        }
        // Input with no element ends at END_DOCUMENT and is rejected, as is an element without
        // uid; malformed XML throws instead, which saveScan handles the same way as null.
        if (event != XmlPullParser.START_TAG || parser.getAttributeValue(null, "uid") == null) {
            return null;
        }
        JSONObject record = new JSONObject();
        // Going through KEYS rather than through the element's attributes drops any attribute not
        // listed there.
        for (String key : KEYS) {
            String value = parser.getAttributeValue(null, key);
            record.put(key, value == null ? "" : value);
        }
        return record;
    }

    private void saveScan(String text) {
        try {
            JSONObject record = parseRecord(text);
            if (record != null) {
                // Reads, changes and rewrites the whole array: the new record goes at the end, and
                // a uid that is already stored is added a second time rather than replaced.
                storage.saveRecords(readRecords().put(record).toString());
                loadRecords();
                // Returning here skips the toast, which is reached both on a null record and on
                // any exception.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(this, "This is not an Aadhaar QR code", Toast.LENGTH_LONG).show();
    }

    private void startScan() {
        // Implicit intent for a ZXing-compatible scanner app, limited to QR codes; the app returns
        // the decoded text in the SCAN_RESULT extra.
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        try {
            startActivityForResult(intent, SCAN_REQUEST);
        } catch (ActivityNotFoundException e) {
            // Thrown by startActivityForResult when no installed app handles the SCAN action.
            Toast.makeText(this, "You don't have a QR code scanner installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(ScannerActivity.this, DetailActivity.class);
        // The record travels as JSON text. Here position indexes records, and it matches the
        // adapter's rows because both use the same list.
        intent.putExtra("object_string", records.get(position).toString());
        startActivityForResult(intent, DETAIL_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, or a detail screen left without OK, changes nothing; data is read only
        // for scan results, where the scanner app supplies it.
        if (resultCode == RESULT_OK) {
            if (requestCode == SCAN_REQUEST) {
                saveScan(data.getStringExtra("SCAN_RESULT"));
            } else if (requestCode == DETAIL_REQUEST) {
                loadRecords();
            }
        }
    }

    public void onNetworkChanged() {
        // No availability check and no cached fallback here: whatever loadSplash delivers arrives
        // in onSplashLoaded.
        appFetcher.loadSplash(ScannerActivity.this, AppConfig.splashPath);
    }

    @Override
    public void onSplashLoaded(ArrayList<AppItem> apps) {
        if (apps != null && apps.size() > 0) {
            // Same non-empty rule as MainActivity, and the result is shared through
            // AppConfig.splashItems in the same way.
            AppConfig.splashItems = apps;
            appList.setAdapter(new MainAppAdapter(this, apps));
        }
    }

    @Override
    public void onExitLoaded(ArrayList<AppItem> apps) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        appFetcher = new AppDataLoader();
        storage = new LocalStorage(this);
        recordList = (RecyclerView) findViewById(R.id.rvRecords);
        recordList.setLayoutManager(new LinearLayoutManager(this));
        // Built once over the records field; later changes go through loadRecords and
        // notifyDataSetChanged.
        recordList.setAdapter(new NameListAdapter(this, records, this));
        appList = (RecyclerView) findViewById(R.id.rvApps);
        appList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Starts from whatever list the shared field already holds, which may be empty.
        appList.setAdapter(new MainAppAdapter(this, AppConfig.splashItems));
        findViewById(R.id.btnScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
        // Fills the list from storage before the first frame, so earlier scans show at once.
        loadRecords();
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
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
}
