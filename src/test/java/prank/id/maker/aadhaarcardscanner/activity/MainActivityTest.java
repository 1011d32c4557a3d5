/*
 * Drives MainActivity through its launch intent against the stub backend. It covers the online
 * list and its cache, the offline fallback followed by a reload when connectivity returns, and
 * navigation for Scan and back. The shadow of ConnectivityManager stands in for the network state,
 * and list rows are read from laid-out RecyclerView children.
 */
package prank.id.maker.aadhaarcardscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import prank.id.maker.aadhaarcardscanner.R;
import prank.id.maker.aadhaarcardscanner.parser.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends BackendTestSupport {

    /** The launcher activity, as Android starts it from the manifest. */
    private static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The activity gets the same launch intent that the home screen would send.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static String shownName(RecyclerView list, int position) {
        // Idles first so that pending layout has placed the rows; getChildAt indexes visible
        // children, which match adapter positions only while the list is scrolled to the top.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.getChildAt(position).findViewById(R.id.txtName)).getText().toString();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void listsSplashAppsFromBackendAndOpensTheirLinks() throws Exception {
        MainActivity activity = launch();
        final RecyclerView list = activity.findViewById(R.id.rvApps);
        // The stub's splash list holds two apps.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("QR Notes", shownName(list, 0));
        assertEquals("Card Wallet", shownName(list, 1));
        // The network answer was also cached under the key that the offline path reads.
        assertTrue(PrefsHelper.getInstance(activity).getString("splash1_json").contains("Card Wallet"));

        list.getChildAt(1).findViewById(R.id.card_view).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=example.cardwallet", view.getDataString());
    }

    @Test
    public void offlineListsCachedAppsAndBroadcastReloadsOnline() throws Exception {
        // Saved so the online state can be restored later in the same test.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("splash1_json", "{\"data\":[{\"application_name\":"
                + "\"Cached App\",\"application_link\":\"https://example.org/a\",\"icon_link\":\"\"}]}");
        MainActivity activity = launch();
        final RecyclerView list = activity.findViewById(R.id.rvApps);
        // Offline, the cached JSON is parsed during onCreate, so no wait is needed.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Cached App", shownName(list, 0));

        shadowOf(connectivity()).setActiveNetworkInfo(online);
        // Reaches the receiver registered in onResume; with a network now available, the activity
        // fetches the list and the stub's two apps replace the one cached app.
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("QR Notes", shownName(list, 0));
    }

    @Test
    public void scanOpensScannerAndBackOpensExit() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btnScan).performClick();
        assertEquals(ScannerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // onBackPressed finishes MainActivity after starting ExitActivity.
        assertTrue(activity.isFinishing());
    }
}
