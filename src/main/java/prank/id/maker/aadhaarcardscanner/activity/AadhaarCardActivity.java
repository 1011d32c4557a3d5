/*
 * Shows one stored card as a short summary. onCreate sets the layout and initViews looks up the
 * five text views and the storage. loadCard then finds the record whose "uid" equals the "userid"
 * intent extra and copies its fields into instance fields. buildAddress and formatUid read those
 * fields to produce the address block and the spaced number. The views must be found before
 * loadCard runs, since it writes to them directly.
 */
package prank.id.maker.aadhaarcardscanner.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prank.id.maker.aadhaarcardscanner.R;
import prank.id.maker.aadhaarcardscanner.storage.LocalStorage;

public class AadhaarCardActivity extends AppCompatActivity {
    private String uid;
    private String userId;
    private String name;
    private String gender;
    private String yearOfBirth;
    private String careOf;
    private String villageTownCity;
    private String postOffice;
    private String house;
    private String landmark;
    private String street;
    private String district;
    private String state;
    private String pincode;
    private String dateOfBirth;
    private String location;
    private String subDistrict;
    private LocalStorage storage;
    /**
     * Parsed copy of the whole stored record list; it is rebuilt on each loadCard call and never
     * written back.
     */
    private JSONArray records;

    private TextView nameView;
    private TextView genderView;
    private TextView dobView;
    private TextView addressView;
    private TextView uidView;

    private void initViews() {
        storage = new LocalStorage(this);
        nameView = (TextView) findViewById(R.id.text_name);
        genderView = (TextView) findViewById(R.id.text_gender);
        dobView = (TextView) findViewById(R.id.text_dob);
        addressView = (TextView) findViewById(R.id.text_address);
        uidView = (TextView) findViewById(R.id.text_uid);
        loadCard();
    }

    private void loadCard() {
        // Without this extra nothing is read, and the views keep their layout text.
        userId = getIntent().getStringExtra("userid");
        if (userId != null) {
            String data = storage.getRecords();
            try {
                records = new JSONArray(data);
                JSONObject record = null;
                if (records.length() > 0) {
                    // The scan does not stop at the first hit, so with duplicate uids the last
                    // matching entry is the one shown.
                    for (int i = 0; i < records.length(); i++) {
                        String uid = records.getJSONObject(i).getString("uid");
                        if (userId.equals(uid)) {
                            record = records.getJSONObject(i);
                        }
                    }
                }
                // If no entry matches, the views stay as laid out.
                if (record != null) {
                    // Each getString throws JSONException when its key is absent. Views are filled
                    // only after all sixteen reads succeed, so one missing key leaves the whole
                    // card unfilled and the exception is only printed.
                    uid = record.getString("uid");
                    name = record.getString("name");
                    gender = record.getString("gender");
                    yearOfBirth = record.getString("yob");
                    careOf = record.getString("co");
                    villageTownCity = record.getString("vtc");
                    postOffice = record.getString("po");
                    house = record.getString("house");
                    landmark = record.getString("lm");
                    street = record.getString("street");
                    district = record.getString("dist");
                    state = record.getString("state");
                    pincode = record.getString("pc");
                    dateOfBirth = record.getString("dob");
                    location = record.getString("loc");
                    subDistrict = record.getString("subdist");

                    String address = buildAddress();
                    String uidNumber = formatUid(uid);
                    nameView.setText(name);
                    genderView.setText(gender);
                    dobView.setText(dateOfBirth);
                    addressView.setText(address);
                    uidView.setText(uidNumber);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Groups a 12-character value into three blocks of four, e.g. "123456789012" becomes "1234
     * 5678 9012"; any other length is returned as given.
     */
    public String formatUid(String uid) {
        String output = uid;
        if (uid.length() == 12) {
            output = uid.substring(0, 4) + " " + uid.substring(4, 8) + " " + uid.substring(8, 12);
        }
        return output;
    }

    /**
     * Joins the address parts with commas and puts the pincode on its own line. It reads fields
     * that loadCard fills, so if it were called earlier each part would print as "null".
     */
    public String buildAddress() {
        return house + ", " + street + ", " + landmark + ", " + location + ", " + subDistrict + ", " + district + ", " + state + ".\nPincode: " + pincode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aadhaar_card);
        // Must follow setContentView, because the view lookups search that layout.
        initViews();
    }
}
