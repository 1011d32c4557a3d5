/*
 * Forwards a broadcast to whichever supported screen created this receiver, choosing the method by
 * the screen's concrete type.
 */
package prank.id.maker.aadhaarcardscanner.parser;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import prank.id.maker.aadhaarcardscanner.activity.ExitActivity;
import prank.id.maker.aadhaarcardscanner.activity.MainActivity;
import prank.id.maker.aadhaarcardscanner.activity.ScannerActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {
    Context activity;

    /**
     * With this constructor the activity field stays null, and since instanceof is false for null,
     * onReceive then does nothing.
     */
    public NetworkChangeReceiver() {
    }

    public NetworkChangeReceiver(Context activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).onNetworkChanged();
        } else if (activity instanceof ExitActivity) {
            ((ExitActivity) activity).loadApps();
        } else if (activity instanceof ScannerActivity) {
            ((ScannerActivity) activity).onNetworkChanged();
        }
    }
}
