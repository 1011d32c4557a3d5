/*
 * Exit screen with a grid of promoted apps and a periodic rating prompt. onCreate creates the
 * loader and the preferences helper and wires the Yes/No buttons. It then fills the grid from the
 * static AppConfig.exitItems list or a network request, or from the "exit_json" preference cache
 * when offline. Network results arrive through onExitLoaded, which refreshes that shared list and
 * the grid. The prompt is driven by the "dialog_count" and "isRated" preferences, read and updated
 * in onCreate and in the dialog's buttons. A connectivity receiver is registered in onResume and
 * unregistered in onPause, so those two calls must stay paired.
 */
package prank.id.maker.aadhaarcardscanner.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prank.id.maker.aadhaarcardscanner.R;
import prank.id.maker.aadhaarcardscanner.adapter.AppGridAdapter;
import prank.id.maker.aadhaarcardscanner.parser.AppConfig;
import prank.id.maker.aadhaarcardscanner.parser.AppDataLoader;
import prank.id.maker.aadhaarcardscanner.parser.AppItem;
import prank.id.maker.aadhaarcardscanner.parser.NetworkChangeReceiver;
import prank.id.maker.aadhaarcardscanner.parser.PrefsHelper;

public class ExitActivity extends AppCompatActivity implements AppDataLoader.AppDataCallback {
    BroadcastReceiver networkReceiver;
    AppDataLoader appFetcher;
    ArrayList<AppItem> apps;
    GridView appGrid;
    private TextView noButton;
    private TextView yesButton;
    private PrefsHelper prefs;
    /**
     * In-memory copy of "dialog_count" for this visit; the rate handler increments this value, so
     * it must be read in onCreate before the dialog can appear.
     */
    int dialogCount;

    /**
     * Copies the given items into the activity's own list, so the adapter does not hold the
     * caller's list; setting the adapter goes through runOnUiThread so this also works when called
     * off the UI thread.
     */
    private void showApps(ArrayList<AppItem> apps) {
        this.apps.clear();
        for (int i = 0; i < apps.size(); i++) {
            this.apps.add(apps.get(i));
            Log.d("size", "setRecyclerView: " + this.apps.size());
        }

        final AppGridAdapter adapter = new AppGridAdapter(this, this.apps);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appGrid.setAdapter(adapter);
            }
        });
        appGrid.setVisibility(View.VISIBLE);

    }

    private void initViews() {
        apps = new ArrayList<>();
        appGrid = (GridView) findViewById(R.id.gvAppList);
        noButton = (TextView) findViewById(R.id.btnNo);
        yesButton = (TextView) findViewById(R.id.btnYes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes closes only this screen.
                finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No returns to MainActivity with the enter animation and removes this screen from
                // the stack.
                Intent intent = new Intent(ExitActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.enter_transition, 0);
            }
        });
    }

    /**
     * Back presses are ignored, so the screen is left only through Yes or No.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Offline path that reads the last saved exit response from preferences, expecting an object
     * with a "data" array; an empty cache, an empty array or malformed JSON leaves the grid
     * unchanged.
     */
    private void loadCachedApps() {
        String exitCache = prefs.getString("exit_json");
        if (!TextUtils.isEmpty(exitCache)) {
            try {
                JSONObject json = new JSONObject(exitCache);
                JSONArray array = json.getJSONArray("data");
                if (array.length() != 0) {
                    ArrayList<AppItem> apps = appFetcher.parseApps(array);
                    showApps(apps);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestApps() {
        // This activity is passed in and implements the loader's callback interface, which is how
        // onExitLoaded receives the result.
        appFetcher.loadExit(ExitActivity.this, AppConfig.exitPath);
    }

    @Override
    public void onSplashLoaded(ArrayList<AppItem> apps) {

    }

    @Override
    public void onExitLoaded(ArrayList<AppItem> apps) {
        // Null or empty results are ignored, so a failed fetch keeps whatever the grid already
        // shows.
        if (apps != null && apps.size() > 0) {
            // Kept in the static list so loadApps can show it at once on later visits in the same
            // process.
            AppConfig.exitItems = apps;
            showApps(apps);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        appFetcher = new AppDataLoader();
        prefs = PrefsHelper.getInstance(this);
        initViews();
        loadApps();

        dialogCount = AppConfig.getPrefInt(ExitActivity.this, "dialog_count");
        Log.d("logl", "onCreate: pref" + dialogCount);
        // Only a stored count of 1 schedules the prompt; the second isFinishing check inside the
        // 3000 ms delay skips it if the user has already left.
        if (dialogCount == 1) {
            if (!isFinishing()) {
                Log.d("logl", "onCreate: pref");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            showRatingDialog();
                        }
                    }
                }, 3000);
            }
        }
        // Once rated, the counter cycles 1..5 so the dialog shows again every fifth visit
        if (AppConfig.getPrefBoolean(ExitActivity.this, "isRated")) {
            dialogCount = dialogCount + 1;
            if (dialogCount == 6) {
                dialogCount = 1;
            }
            AppConfig.putPrefInt(ExitActivity.this, "dialog_count", dialogCount);
        }
    }

    public void showRatingDialog() {
        // Full-screen dialog that cannot be cancelled, so it closes only through one of its three
        // buttons.
        final Dialog dialog = new Dialog(ExitActivity.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The dialog covers the full display size.
        int dheight = metrics.heightPixels;
        int dwidth = metrics.widthPixels;

        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.rate_dialog_background);
        dialog.getWindow().setLayout(dwidth, dheight);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        dialog.setContentView(R.layout.rate_dialog);
        TextView rate = (TextView) dialog.findViewById(R.id.rate);
        TextView remindlater = (TextView) dialog.findViewById(R.id.remindlater);
        TextView nothanks = (TextView) dialog.findViewById(R.id.nothanks);

        ImageView img = (ImageView) dialog.findViewById(R.id.img);

        Animation anim = AnimationUtils.loadAnimation(ExitActivity.this, R.anim.blink_splash);
        img.setAnimation(anim);

        rate.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                openPlayStore();
                // Trace: with a stored count of 1 and not yet rated, this saves 2 and isRated
                // true; later visits advance 2→3→4→5→1 in onCreate, so the prompt returns on the
                // fifth visit after this one.
                dialogCount = dialogCount + 1;
                AppConfig.putPrefInt(ExitActivity.this, "dialog_count", dialogCount);
                AppConfig.putPrefBoolean(ExitActivity.this, "isRated", true);
                dialog.dismiss();
            }

        });

        remindlater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the static flag stops dialog.show for as long as it stays false, while
                // the resets below make the prompt due again by the stored count.
                AppConfig.enabled = false;
                AppConfig.putPrefBoolean(ExitActivity.this, "isRated", false);
                AppConfig.putPrefInt(ExitActivity.this, "dialog_count", 1);
                dialog.cancel();
            }
        });

        nothanks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Returns to the unrated state with count 1; since onCreate advances the count
                // only when rated, the prompt is scheduled on every later visit.
                AppConfig.putPrefBoolean(ExitActivity.this, "isRated", false);
                AppConfig.putPrefInt(ExitActivity.this, "dialog_count", 1);
                dialog.cancel();
            }
        });
        // The buttons are wired before this check, so with the flag off the dialog is built but
        // never shown.
        if (AppConfig.enabled) {
            dialog.show();
        }
    }

    public void openPlayStore() {

        // The market URI targets this app's own store listing; if nothing can handle it, a toast
        // is shown instead.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Online, a request is always sent and AppConfig.exitItems is shown at once if it has items;
     * offline, the preference cache is used.
     */
    public void loadApps() {
        if (AppConfig.isNetworkAvailable(ExitActivity.this)) {
            requestApps();
            if (AppConfig.exitItems.size() > 0) {
                showApps(AppConfig.exitItems);
            } else {
                requestApps();
            }
        } else {
            loadCachedApps();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Must match the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(networkReceiver);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver on each resume, kept in the field so onPause unregisters that same
        // instance.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }


}
