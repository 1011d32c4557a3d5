/*
 * Runs ScannerActivity end to end, with Robolectric's record of started activities standing in for
 * the external scanner. Scans of card XML are saved and listed in order, and a tap opens
 * DetailActivity with the stored record. Deleting there refreshes the list, and text that is not a
 * card only shows a toast.
 */
package prank.id.maker.aadhaarcardscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import prank.id.maker.aadhaarcardscanner.R;
import prank.id.maker.aadhaarcardscanner.storage.LocalStorage;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {
    /**
     * Card XML whose uid and name are filled in by String.format; lm is absent, so the stored
     * record shows the "" default.
     */
    static final String CARD_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PrintLetterBarcodeData uid=\"%s\" "
            + "name=\"%s\" gender=\"F\" yob=\"1990\" co=\"D/O: Ram\" house=\"12\" street=\"MG Road\" loc=\"Indiranagar\" "
            + "vtc=\"Bengaluru\" po=\"Indiranagar\" dist=\"Bengaluru Urban\" subdist=\"Bengaluru East\" state=\"Karnataka\" "
            + "pc=\"560038\" dob=\"01/02/1990\"/>";

    /** Presses Scan, checks the request to the scanner app, and hands the text back as it would. */
    private static void scan(ScannerActivity activity, String text) {
        activity.findViewById(R.id.btnScan).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
        assertEquals("QR_CODE_MODE", request.getStringExtra("SCAN_MODE"));
        // Feeds the result back through onActivityResult the way the scanner app would, then idles
        // so the list update gets laid out.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shownName(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.text_name)).getText().toString();
    }

    @Test
    public void scansListTapOpensDetailAndDeleteRefreshes() throws Exception {
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        scan(activity, String.format(CARD_XML, "123412341234", "Asha Rao"));
        scan(activity, String.format(CARD_XML, "567856785678", "Ravi Kumar"));
        RecyclerView list = activity.findViewById(R.id.rvRecords);
        // Rows appear in scan order, which is the order of the stored array.
        assertEquals(2, list.getChildCount());
        assertEquals("Asha Rao", shownName(list, 0));
        assertEquals("Ravi Kumar", shownName(list, 1));

        JSONObject stored = new JSONArray(new LocalStorage(activity).getRecords()).getJSONObject(1);
        // Every KEYS entry is stored, no more and no fewer, whatever attributes the XML carries.
        assertEquals(ScannerActivity.KEYS.length, stored.length());
        assertEquals("Karnataka", stored.getString("state"));
        assertEquals("", stored.getString("lm"));

        list.getChildAt(1).findViewById(R.id.llCard).performClick();
        Intent detailIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals(stored.toString(), detailIntent.getStringExtra("object_string"));

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.tv_delete_card).performClick();
        // Hands the detail screen's own result to the scanner screen, so a delete that returns OK
        // makes it reload from storage.
        shadowOf(activity).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Asha Rao", shownName(list, 0));
    }

    @Test
    public void textThatIsNoAadhaarQrSavesNothing() {
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // Covers a plain URL, an element without uid and malformed XML; all three end on the toast
        // path.
        for (String text : new String[]{"https://example.org/not-a-card", "<PrintLetterBarcodeData name=\"No Uid\"/>", "<broken"}) {
            scan(activity, text);
            assertEquals("This is not an Aadhaar QR code", ShadowToast.getTextOfLatestToast());
        }
        // Nothing was saved, so storage still holds the first-run value.
        assertEquals("", new LocalStorage(activity).getRecords());
    }
}
