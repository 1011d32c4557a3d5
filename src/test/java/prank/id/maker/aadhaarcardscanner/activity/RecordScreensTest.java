/*
 * Checks DetailActivity and AadhaarCardActivity against records written straight into
 * LocalStorage, without a scan. Records built by record() have predictable field values, so each
 * view's text can be compared with its key. Repeated uids test how delete chooses what to remove.
 */
package prank.id.maker.aadhaarcardscanner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import prank.id.maker.aadhaarcardscanner.R;
import prank.id.maker.aadhaarcardscanner.storage.LocalStorage;

/**
 * DetailActivity and AadhaarCardActivity over records in LocalStorage.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

    /** A record whose every field holds its key and the given mark, uid aside. */
    static JSONObject record(String uid, String mark) throws Exception {
        // Example: record("1", "x") gives name "namex", state "statex" and uid "1"; with the mark
        // "" every field equals its key, which the card test relies on.
        JSONObject record = new JSONObject();
        for (String key : ScannerActivity.KEYS) {
            record.put(key, key + mark);
        }
        return record.put("uid", uid);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static LocalStorage store(JSONObject... records) {
        LocalStorage storage = new LocalStorage(RuntimeEnvironment.getApplication());
        // Overwrites whatever an earlier call stored, since LocalStorage keeps a single array.
        storage.saveRecords(new JSONArray(java.util.Arrays.asList(records)).toString());
        return storage;
    }

    private static ActivityController<DetailActivity> detail(JSONObject record) {
        // Passes the record as the "object_string" extra, the same way ScannerActivity opens the
        // detail screen.
        return Robolectric.buildActivity(DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("object_string", record.toString())).setup();
    }

    @Test
    public void detailShowsEveryFieldAndDeleteRemovesAllWithThatUid() throws Exception {
        JSONObject first = record("111122223333", "1");
        LocalStorage storage = store(first, record("444455556666", "2"), record("111122223333", "3"));
        DetailActivity activity = detail(first).get();

        // Listed in the order of ScannerActivity.KEYS, so views[i] must show field KEYS[i]; the
        // last view shows dob.
        int[] views = {R.id.tv_sd_uid, R.id.tv_sd_name, R.id.tv_sd_gender, R.id.tv_sd_yob, R.id.tv_sd_co, R.id.tv_sd_house,
                R.id.tv_sd_street, R.id.tv_sd_lm, R.id.tv_sd_loc, R.id.tv_sd_vtc, R.id.tv_sd_po, R.id.tv_sd_dist,
                R.id.tv_sd_subdist, R.id.tv_sd_state, R.id.tv_sd_pc, R.id.tv_sd_bdate};
        for (int i = 0; i < views.length; i++) {
            assertEquals(first.getString(ScannerActivity.KEYS[i]), text(activity, views[i]));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Fails if any log line carries the shown record's uid or name.
            assertFalse(item.msg, item.msg.contains("111122223333") || item.msg.contains("name1"));
        }

        activity.findViewById(R.id.tv_delete_card).performClick();
        JSONArray left = new JSONArray(storage.getRecords());
        // Both records with uid 111122223333 are gone, including the one with different fields, so
        // deletion matches on uid alone.
        assertEquals(1, left.length());
        assertEquals("444455556666", left.getJSONObject(0).getString("uid"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextOpensTheCardAndItsOkIsPassedUp() throws Exception {
        JSONObject record = record("111122223333", "");
        store(record);
        DetailActivity activity = detail(record).get();
        activity.findViewById(R.id.tv_next_card).performClick();
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(AadhaarCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("111122223333", card.getStringExtra("userid"));

        // A cancelled card result keeps the detail screen open; only OK is passed up, and it
        // closes the screen.
        shadowOf(activity).receiveResult(card, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(card, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardShowsTheStoredRecordWithUidInBlocksAndBuiltAddress() throws Exception {
        // A different record comes first in storage, so the card must find its record by uid
        // rather than take the first one.
        store(record("999988887777", "0"), record("123456789012", ""));
        AadhaarCardActivity activity = Robolectric.buildActivity(AadhaarCardActivity.class,
                new Intent().putExtra("userid", "123456789012")).setup().get();
        assertEquals("name", text(activity, R.id.text_name));
        assertEquals("gender", text(activity, R.id.text_gender));
        assertEquals("dob", text(activity, R.id.text_dob));
        // The address joins house, street, lm, loc, subdist, dist and state with commas, then puts
        // the pincode on its own line; co, vtc and po are left out.
        assertEquals("house, street, lm, loc, subdist, dist, state.\nPincode: pc", text(activity, R.id.text_address));
        // A 12-digit uid is shown as three groups of four digits, while a 5-digit uid passes
        // through unchanged.
        assertEquals("1234 5678 9012", text(activity, R.id.text_uid));
        assertEquals("12345", activity.formatUid("12345"));
    }
}
