/*
 * Exercises ExitActivity against the stub backend: the grid of exit apps loaded online and cached
 * under "exit_json", the cached fallback offline, the Yes and No buttons and back, and the rating
 * dialog shown three seconds after start. The rating test walks the "dialog_count" counter across
 * several activity launches, so each step depends on the preferences left by the launches before
 * it.
 */
package prank.id.maker.aadhaarcardscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import prank.id.maker.aadhaarcardscanner.R;
import prank.id.maker.aadhaarcardscanner.parser.AppConfig;
import prank.id.maker.aadhaarcardscanner.parser.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest extends BackendTestSupport {

    private static String gridName(GridView grid, int position) {
        // Builds a fresh cell through the adapter instead of reading laid-out children, so it
        // works before the grid has been measured.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.txtName)).getText().toString();
    }

    @Test
    public void fillsGridFromBackendAndCachesIt() throws Exception {
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();
        final GridView grid = activity.findViewById(R.id.gvAppList);
        // The stub backend's exit list holds three apps; waiting lets the network answer arrive on
        // the main looper.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertEquals("Photo Frames", gridName(grid, 0));
        // Shows that the response was also saved for offline use.
        assertTrue(PrefsHelper.getInstance(activity).getString("exit_json").contains("Unit Converter"));

        // A tap on a cell opens that app's link.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.card_view1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=example.dailyquotes", view.getDataString());
    }

    @Test
    public void offlineShowsCachedApps() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network the activity reads the cached JSON, so the grid is filled during
        // setup and needs no wait.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PrefsHelper.getInstance(context).putString("exit_json", "{\"data\":[{\"application_name\":\"Cached App\","
                + "\"application_link\":\"https://example.org/a\",\"icon_link\":\"\"}]}");
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gvAppList);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Cached App", gridName(grid, 0));
    }

    @Test
    public void yesFinishesNoGoesHomeBackIsIgnored() {
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();
        activity.onBackPressed();
        // Back is consumed without finishing; only the buttons leave this screen.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btnNo).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Uses a second instance because the first is already finishing; Yes closes it without
        // starting any activity.
        ExitActivity second = Robolectric.buildActivity(ExitActivity.class).setup().get();
        second.findViewById(R.id.btnYes).performClick();
        assertTrue(second.isFinishing());
        assertEquals(null, shadowOf(second).getNextStartedActivity());
    }

    private Dialog ratingDialogAfterThreeSeconds() {
        // Advances the main looper's clock by three seconds so that the dialog scheduled at start
        // can appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ratingDialogButtonsStoreTheCounter() {
        Context context = RuntimeEnvironment.getApplication();
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();
        Dialog dialog = ratingDialogAfterThreeSeconds();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        // A fresh install shows the dialog at count 1, and Rate stores 2, so the dialog stays
        // hidden until the counter wraps.
        assertEquals(2, AppConfig.getPrefInt(context, "dialog_count"));
        assertTrue(AppConfig.getPrefBoolean(context, "isRated"));
        assertFalse(dialog.isShowing());

        // Once rated, every visit advances the counter, and 5 wraps to 1, which shows the dialog.
        AppConfig.putPrefInt(context, "dialog_count", 5);
        Robolectric.buildActivity(ExitActivity.class).setup();
        assertEquals(1, AppConfig.getPrefInt(context, "dialog_count"));
        Robolectric.buildActivity(ExitActivity.class).setup();
        dialog = ratingDialogAfterThreeSeconds();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.nothanks).performClick();
        // No thanks sets the counter back to 1 and clears isRated, while AppConfig.enabled stays
        // on.
        assertEquals(1, AppConfig.getPrefInt(context, "dialog_count"));
        assertFalse(AppConfig.getPrefBoolean(context, "isRated"));
        assertTrue(AppConfig.enabled);

        // Remind later also resets, and keeps the dialog hidden from then on.
        Robolectric.buildActivity(ExitActivity.class).setup();
        ratingDialogAfterThreeSeconds().findViewById(R.id.remindlater).performClick();
        // Checks the enabled flag rather than the counter; BackendTestSupport sets it back to true
        // before each test.
        assertFalse(AppConfig.enabled);
    }

    @Test
    public void noDialogWhileCounterIsNotOne() {
        // Any count other than 1 skips the dialog; three seconds of looper time is enough for it
        // to have appeared otherwise.
        AppConfig.putPrefInt(RuntimeEnvironment.getApplication(), "dialog_count", 3);
        Robolectric.buildActivity(ExitActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
