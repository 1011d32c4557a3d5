/*
 * Shows every field of one record that arrives as a JSON string, and lets the user delete that
 * record or open its card view. loadRecord parses the "object_string" extra, fills sixteen text
 * views, and only then wires the two buttons, so a parse failure leaves both buttons inert. Delete
 * rewrites the stored list without this record, returns RESULT_OK and closes. The card view is
 * started with request code 112; when it reports RESULT_OK, this screen passes the same result to
 * its own caller and closes too.
 */
package prank.id.maker.aadhaarcardscanner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prank.id.maker.aadhaarcardscanner.R;
import prank.id.maker.aadhaarcardscanner.storage.LocalStorage;

public class DetailActivity extends AppCompatActivity {
    private TextView uidView;
    private TextView nameView;
    private TextView genderView;
    private TextView yearOfBirthView;
    private TextView careOfView;
    private TextView villageTownCityView;
    private TextView postOfficeView;
    private TextView houseView;
    private TextView landmarkView;
    private TextView streetView;
    private TextView districtView;
    private TextView stateView;
    private TextView pincodeView;
    private TextView dateOfBirthView;
    private TextView locationView;
    private TextView subDistrictView;
    private TextView deleteButton;
    private TextView nextButton;
    private String uid;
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
     * Parsed record kept so the delete handler can read its uid after loading.
     */
    private JSONObject record;


    /**
     * Builds a fresh array of every stored entry whose uid differs and saves it in place of the
     * old list, so all entries sharing the uid go at once. For example, stored uids A, B, A
     * deleted with uid A leave only B.
     */
    private void deleteRecord(String uid) {
        String data = storage.getRecords();
        JSONArray records;
        // An empty stored string is skipped, leaving storage untouched.
        if (data.length() > 0) {
            try {
                records = new JSONArray(data);
                JSONArray newRecords = new JSONArray();
                for (int i = 0; i < records.length(); i++) {

                    // An entry without a "uid" key throws here, which jumps past the save, so
                    // storage stays as it was.
                    if (!uid.equals(records.getJSONObject(i).getString("uid"))) {
                        newRecords.put(records.getJSONObject(i));
                    }


                }
                // Saving happens only after the whole array has been scanned, so the list is
                // replaced in one write.
                storage.saveRecords(newRecords.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    private void initViews() {
        storage = new LocalStorage(this);
        uidView = (TextView) findViewById(R.id.tv_sd_uid);
        nameView = (TextView) findViewById(R.id.tv_sd_name);
        genderView = (TextView) findViewById(R.id.tv_sd_gender);
        yearOfBirthView = (TextView) findViewById(R.id.tv_sd_yob);
        careOfView = (TextView) findViewById(R.id.tv_sd_co);
        villageTownCityView = (TextView) findViewById(R.id.tv_sd_vtc);
        postOfficeView = (TextView) findViewById(R.id.tv_sd_po);
        houseView = (TextView) findViewById(R.id.tv_sd_house);
        landmarkView = (TextView) findViewById(R.id.tv_sd_lm);
        streetView = (TextView) findViewById(R.id.tv_sd_street);
        districtView = (TextView) findViewById(R.id.tv_sd_dist);
        stateView = (TextView) findViewById(R.id.tv_sd_state);
        pincodeView = (TextView) findViewById(R.id.tv_sd_pc);
        dateOfBirthView = (TextView) findViewById(R.id.tv_sd_bdate);
        locationView = (TextView) findViewById(R.id.tv_sd_loc);
        subDistrictView = (TextView) findViewById(R.id.tv_sd_subdist);
        deleteButton = (TextView) findViewById(R.id.tv_delete_card);
        nextButton = (TextView) findViewById(R.id.tv_next_card);
        loadRecord();
    }

    private void loadRecord() {
        try {
            record = new JSONObject(getIntent().getStringExtra("object_string"));
            Log.e("jsonobject", record.length() + " fields");
            // A missing key throws and skips every later read, all view updates and the listener
            // setup.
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


            uidView.setText(uid);
            nameView.setText(name);
            genderView.setText(gender);
            yearOfBirthView.setText(yearOfBirth);
            careOfView.setText(careOf);
            villageTownCityView.setText(villageTownCity);
            postOfficeView.setText(postOffice);
            houseView.setText(house);
            landmarkView.setText(landmark);
            streetView.setText(street);
            districtView.setText(district);
            stateView.setText(state);
            pincodeView.setText(pincode);
            dateOfBirthView.setText(dateOfBirth);
            locationView.setText(location);
            subDistrictView.setText(subDistrict);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String uid = record.getString("uid");
                        deleteRecord(uid);
                        // RESULT_OK tells the caller the stored list changed; finish follows so
                        // this screen does not keep showing a removed record.
                        setResult(RESULT_OK);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DetailActivity.this, AadhaarCardActivity.class);
                    // Only the uid is passed; the card screen looks the record up again in storage
                    // by that value.
                    intent.putExtra("userid", uid);
                    // Request code 112 is the one onActivityResult checks for.
                    startActivityForResult(intent, 112);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 112 returning RESULT_OK closes this screen; any other result leaves it open
        // for further browsing or deletion.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 112:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // initViews must follow setContentView because it looks up views in that layout.
        initViews();
    }
}
