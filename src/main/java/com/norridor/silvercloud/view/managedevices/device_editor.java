/*
 * Lets the user rename a device and pick its icon. On creation it posts the stored credentials and
 * the serial number from the launching intent to a device-info endpoint, then fills the label
 * field and an icon spinner from the JSON reply. Both network calls are AsyncTask inner classes
 * whose onPostExecute uses the activity's views and its fields mCtx and fromDeviceList. Control
 * runs from onCreate to jsonProcessing, whose success path wires the save button. That button
 * starts jsonProcessing2, which posts the edited label and icon and, on an "ok" result code, moves
 * to MainActivity or, after a confirmation dialog, to ManageDevices.
 */
package com.norridor.silvercloud.view.managedevices;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norridor.silvercloud.MainActivity;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.util.AppPreferences;
import com.norridor.silvercloud.view.activate.AddDeviceActivity;
import com.norridor.silvercloud.view.activate.ResourcesActivity;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class device_editor extends AppCompatActivity {

    /**
     * Comes from the "serialNo" extra and stays null when the activity starts without extras;
     * JSONObject.put then drops the serialno key rather than storing null.
     */
    private String serial_no;
    /**
     * Read by jsonProcessing2 after a successful save: true goes straight to MainActivity, false
     * shows a success dialog first. It stays false when the bundle or the extra is missing.
     */
    private boolean fromDeviceList;
    /**
     * Holds the activity itself so the anonymous listeners and inner tasks can build intents and
     * dialogs without qualifying this.
     */
    private Context mCtx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_editor);

        mCtx = this;

        // The extras must be read before the request body below is built, because that body
        // carries serial_no.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            serial_no = bundle.getString("serialNo");
            fromDeviceList = bundle.getBoolean("fromDeviceList");
        }

        EditText edt = findViewById(R.id.devicelabel);
        edt.requestFocus();
        InputMethodManager imgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is only a request, so the system may leave the keyboard closed until the
        // user taps the field.
        imgr.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);

        BottomNavigationView bnView = findViewById(R.id.bottomNav);
        // Highlights the resources tab while this screen is shown; the listener below reacts only
        // to user taps.
        bnView.getMenu().findItem(R.id.resources).setChecked(true);
        bnView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem item) {
                // Each tab starts a new activity on top of this one without finishing it, and
                // returning true keeps the tapped item shown as selected.
                switch (item.getItemId()) {
                    case R.id.view_all:
                        Intent i = new Intent(mCtx, MainActivity.class);
                        // The only difference from the device_list case is this "activitymain"
                        // extra set to "0".
                        i.putExtra("activitymain", "0");
                        mCtx.startActivity(i);
                        item.setChecked(true);
                        break;

                    case R.id.device_list:
                        Intent intent = new Intent(mCtx, MainActivity.class);
                        mCtx.startActivity(intent);
                        item.setChecked(true);
                        break;

                    case R.id.resources:
                        Intent intentResource = new Intent(mCtx, ResourcesActivity.class);
                        mCtx.startActivity(intentResource);
                        item.setChecked(true);
                        break;

                    case R.id.activate_new_device:
                        Intent intentActivate = new Intent(mCtx, AddDeviceActivity.class);
                        mCtx.startActivity(intentActivate);
                        item.setChecked(true);
                        break;

                }

                return true;
            }
        });

        findViewById(R.id.loadingPanel).setVisibility(View.GONE);

        // put throws only for a null key or a non-finite number, so with these string values the
        // empty catch is not reached.
        JSONObject params = new JSONObject();
        try {
            params.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
            params.put("username", AppPreferences.username_);
            params.put("password", AppPreferences.password_);
            params.put("serialno", serial_no);
        } catch (Exception e) {
        }

        new jsonProcessing().execute("https://gateway.tracker.example/activate/GetDeviceInfo", params.toString());
        // onPostExecute runs on the main thread only after onCreate returns, so its hide cannot be
        // overtaken by this line and the panel stays visible while the fetch runs.
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

    }

    /**
     * Posts strings[1] as a UTF-8 JSON body to the URL in strings[0] and passes the reply text to
     * onPostExecute; a failure part way through yields whatever was read so far instead of an
     * exception.
     */
    public class jsonProcessing extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            String response = "";
            HttpURLConnection connection = null;

            try {
                connection = (HttpURLConnection) new URL(strings[0]).openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestMethod("POST");
                DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                os.write(strings[1].getBytes(StandardCharsets.UTF_8));

                os.flush();
                os.close();

                InputStream in = connection.getInputStream();
                // Without a charset the reader uses the platform default, which on Android is
                // UTF-8.
                InputStreamReader reader = new InputStreamReader(in);
                int data = reader.read();

                // read returns one char per call and -1 at end of stream, which ends the loop; a
                // reply of {"a":1} takes seven appends.
                while (data != -1) {
                    char current = (char) data;
                    data = reader.read();
                    response += current;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // An empty result makes new JSONObject throw in onPostExecute. The catch there leaves
            // the screen unfilled and says the request failed.
            return response;
        }

        /**
         * Runs on the main thread, so it may touch views. The icons, devicename and message keys
         * are all read before the result-code check, so a non-ok reply that lacks any of them
         * shows request_failed instead of the generic error.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            final EditText label = findViewById(R.id.devicelabel);

            try {
                JSONObject reply = new JSONObject(result);
                JSONArray icons = reply.getJSONArray("icons");
                final String deviceName = reply.getString("devicename");
                JSONObject messageObj = reply.getJSONObject("message");
                String resultCode = messageObj.getString("resultCode").trim();
                // The value is not used, but getString still throws when message has no text key,
                // which sends control to the catch.
                messageObj.getString("text").trim();

                // The code is trimmed and lower-cased first, so " OK " and "Ok" both count as
                // success.
                if(!resultCode.toLowerCase().equals("ok")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);

                    builder.setTitle("Error")
                            .setMessage("Something went wrong. Please try again.")
                            .setPositiveButton("Ok", null)
                            .show();
                    return;
                }

                // Read only after the ok check; the save request sends this serial from the reply,
                // not the serial_no field.
                final String serialNo = reply.getString("serialno");
                label.setText(deviceName);


                final Spinner iconSpinner = findViewById(R.id.selectIcon);

                List<String> list_icon = new ArrayList<String>();
                // Each element becomes its string form, in reply order. An empty array leaves the
                // spinner with nothing to select, so this code never gives the save button a
                // listener.
                for (int i = 0; i < icons.length(); i++) {
                    list_icon.add(icons.get(i).toString());
                }
                // Creating adapter for spinner
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item,list_icon);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                iconSpinner.setAdapter(adapter);
                // Hides the keyboard when the spinner is touched; returning false lets the spinner
                // still handle the touch and open its list.
                iconSpinner.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                        return false;

                    }
                });

                // Setting an adapter makes the spinner select position 0 and call this listener on
                // layout, so the save button is wired for the first icon without user action. Each
                // later selection replaces the button's listener, capturing the newly chosen icon
                // in item.
                iconSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        final String item = parent.getItemAtPosition(position).toString();

                        Button btn = findViewById(R.id.deviceInfoBtn);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Built at click time so the current label text is sent; the token
                                // and credentials mirror the fetch request, while the device
                                // fields are nested under deviceinfo.
                                JSONObject params = new JSONObject();
                                JSONObject deviceObj = new JSONObject();

                                try {
                                    params.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                                    params.put("username", AppPreferences.username_);
                                    params.put("password", AppPreferences.password_);
                                    deviceObj.put("serialno", serialNo);
                                    // The Editable is stored as is; params.toString serializes it
                                    // through its toString, which gives the typed text.
                                    deviceObj.put("devicename", label.getText());
                                    deviceObj.put("icon", item );
                                    params.put("deviceinfo", deviceObj);
                                } catch (Exception e) {
                                }

                                // Each click starts a new save task, and the panel stays up until
                                // that task's onPostExecute hides it.
                                new jsonProcessing2().execute("https://gateway.tracker.example/activate/SetDeviceInfo", params.toString());
                                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

                            }
                        });
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });
            } catch (Exception e) {
                // Reached for an unparseable or empty reply and for any missing key.
                new AlertDialog.Builder(mCtx).setTitle("Error").setMessage(R.string.request_failed).setPositiveButton("Ok", null).show();
            }
        }
    }

    /**
     * Sends the save request with the same POST and read loop as jsonProcessing; only
     * onPostExecute differs.
     */
    public class jsonProcessing2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            String response = "";
            HttpURLConnection connection = null;

            try {
                connection = (HttpURLConnection) new URL(strings[0]).openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestMethod("POST");
                DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                os.write(strings[1].getBytes(StandardCharsets.UTF_8));

                os.flush();
                os.close();

                InputStream in = connection.getInputStream();
                InputStreamReader reader = new InputStreamReader(in);
                int data = reader.read();

                while (data != -1) {
                    char current = (char) data;
                    data = reader.read();
                    response += current;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return response;
        }

        /**
         * Needs only message.resultCode and message.text from the reply; on success the next
         * screen depends on fromDeviceList.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            findViewById(R.id.loadingPanel).setVisibility(View.GONE);

                try {
                    JSONObject reply = new JSONObject(result);
                    JSONObject messageObj = reply.getJSONObject("message");
                    String resultCode = messageObj.getString("resultCode").trim();
                    messageObj.getString("text").trim();

                    if(resultCode.toLowerCase().equals("ok")){
                        if(fromDeviceList == true){
                            // This activity is not finished, so it stays on the back stack under
                            // MainActivity.
                            Intent intent = new Intent(mCtx, MainActivity.class);
                            mCtx.startActivity(intent);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);

                            builder.setTitle("Successful")
                                    .setMessage("Your changes have been successfully saved.")
                                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                        // Navigation to ManageDevices waits for Close; dismissing
                                        // the dialog another way leaves the user on this screen.
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(mCtx, ManageDevices.class);
                                            mCtx.startActivity(intent);
                                        }
                                    })
                                    .show();
                        }

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);

                        builder.setTitle("Error")
                                .setMessage("Something went wrong. Please try again.")
                                .setPositiveButton("Ok", null)
                                .show();
                        return;
                    }
                } catch (Exception e) {
                    // Covers an empty or unparseable reply and a reply without message, resultCode
                    // or text.
                    new AlertDialog.Builder(mCtx).setTitle("Error").setMessage(R.string.request_failed).setPositiveButton("Ok", null).show();
                }
            }
        }

}
