/*
 * Shows the signed-in user's device subscriptions in three lists: active, pending deactivation and
 * inactive. onCreate sets up the bottom navigation, builds a JSON body holding a client token and
 * the username and password from AppPreferences, and starts jsonProcessing. jsonProcessing POSTs
 * that body on a background thread and hands the reply text to onPostExecute on the UI thread.
 * onPostExecute reads three array strings from the reply, shows or hides each section header, and
 * calls display only when message.resultCode is "ok" in any letter case. display parses each array
 * into model objects, binds them to their adapters and resizes each ListView to fit all its rows.
 */
package com.norridor.silvercloud.view.managedevices;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norridor.silvercloud.MainActivity;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.adapters.InactiveDevicesAdapter;
import com.norridor.silvercloud.adapters.MyActiveSubscriptionsAdapter;
import com.norridor.silvercloud.adapters.MyPendingSubscriptionsAdapter;
import com.norridor.silvercloud.classes.MyActiveSubscriptions;
import com.norridor.silvercloud.classes.MyInactiveDevices;
import com.norridor.silvercloud.classes.MyPendingSubscriptions;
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

/**
 * The activity runs a single request per creation, started from onCreate, and keeps no list data
 * of its own between calls.
 */
public class ManageDevices extends AppCompatActivity {
    /**
     * Holds this activity so the navigation listener and the inner task can start activities and
     * build dialogs without needing an outer-class reference.
     */
    private Context mcontext;
    /**
     * Takes the three JSON array strings from the reply and fills the active, pending and inactive
     * lists in that order. Each list is parsed in its own try block, so a bad array in one section
     * leaves the other two untouched.
     */
    protected void display(String active, String pending, String inactive){
        ListView list = findViewById(R.id.manageActiveDevicesList_);
        findViewById(R.id.DevicesProgressBar).setVisibility(View.VISIBLE);
        // If an entry lacks a required key or has the wrong type, the outer catch ends the loop,
        // and the list keeps only the entries parsed before it.
        final List<MyActiveSubscriptions> activeArray = new ArrayList<MyActiveSubscriptions>();
        try {
            // An empty array "[]" gives an empty list and an adapter with no rows.
            JSONArray activejson = new JSONArray(active);
            for (int i = 0; i < activejson.length(); i++) {
                JSONObject device = activejson.getJSONObject(i);
                String SerialNo = device.getString("SerialNo");
                String deviceName = device.getString("DeviceName");
                StringBuilder activeDate = new StringBuilder();
                try {
                    // Takes the first ten characters as a year-month-day date and splits on
                    // dashes. For example, "YYYY-04-DD..." becomes "Apr DD, YYYY". A month outside
                    // 01 to 12 appends no name but still appends the day and year. A string
                    // shorter than ten characters throws before anything is appended, so the label
                    // ends right after "Activated: ".
                    String[] date = device.getString("ActivationDate").substring(0, 10).split("-");
                    switch (date[1]) {
                        case "01":
                            activeDate.append("Jan");
                            break;
                        case "02":
                            activeDate.append("Feb");
                            break;
                        case "03":
                            activeDate.append("Mar");
                            break;
                        case "04":
                            activeDate.append("Apr");
                            break;
                        case "05":
                            activeDate.append("May");
                            break;
                        case "06":
                            activeDate.append("Jun");
                            break;
                        case "07":
                            activeDate.append("Jul");
                            break;
                        case "08":
                            activeDate.append("Aug");
                            break;
                        case "09":
                            activeDate.append("Sep");
                            break;
                        case "10":
                            activeDate.append("Oct");
                            break;
                        case "11":
                            activeDate.append("Nov");
                            break;
                        case "12":
                            activeDate.append("Dec");
                            break;
                    }
                    activeDate.append(" " + date[2] + ", ");
                    activeDate.append(date[0]);
                } catch (Exception e) {
                }
                // Text after "Activated: " is empty whenever the date could not be read, because
                // the inner catch swallows the failure.
                String status = "Activated: " + activeDate.toString();
                int Interval = device.getInt("Interval");
                // For example, an Interval of 30 gives "30 second updates". The raw number is also
                // passed to the model separately.
                String frequency = Integer.toString(Interval) + " second updates";
                Double Amount = device.getDouble("Amount");
                // Double.toString keeps at least one decimal place, so 5 becomes "Amount: $5.0"
                // and 4.5 becomes "Amount: $4.5".
                String amount = "Amount: $" + Amount.toString();
                boolean isActiveBilling = device.getBoolean("isActiveBilling");
                activeArray.add(new MyActiveSubscriptions(SerialNo, status, frequency, amount, Interval, deviceName, isActiveBilling));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        MyActiveSubscriptionsAdapter adapter = new MyActiveSubscriptionsAdapter(this, android.R.layout.simple_list_item_1, activeArray);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Called after setAdapter because the height is summed from the adapter's rows; before
        // that the adapter would be null and the call would return without resizing.
        justifyListViewHeightBasedOnChildren(list);
        list = findViewById(R.id.managePendingDevicesList_);
        final List<MyPendingSubscriptions> pendingArray = new ArrayList<MyPendingSubscriptions>();
        try {
            JSONArray pendingjson = new JSONArray(pending);
            for (int m = 0; m < pendingjson.length(); m++) {
                JSONObject device = pendingjson.getJSONObject(m);
                String SerialNo = device.getString("SerialNo");
                String deviceName = device.getString("DeviceName");
                StringBuilder statusDate = new StringBuilder();
                // Read before the inner try, so a missing DeactivationDate or PrepayMonth ends the
                // whole pending loop rather than only blanking the date.
                String deactivationDate = device.getString("DeactivationDate");
                Integer prepayMonth = device.getInt("PrepayMonth");
                try {
                    String[] date = deactivationDate.substring(0, 10).split("-");
                    switch (date[1]) {
                        case "01":
                            statusDate.append("Jan");
                            break;
                        case "02":
                            statusDate.append("Feb");
                            break;
                        case "03":
                            statusDate.append("Mar");
                            break;
                        case "04":
                            statusDate.append("Apr");
                            break;
                        case "05":
                            statusDate.append("May");
                            break;
                        case "06":
                            statusDate.append("Jun");
                            break;
                        case "07":
                            statusDate.append("Jul");
                            break;
                        case "08":
                            statusDate.append("Aug");
                            break;
                        case "09":
                            statusDate.append("Sep");
                            break;
                        case "10":
                            statusDate.append("Oct");
                            break;
                        case "11":
                            statusDate.append("Nov");
                            break;
                        case "12":
                            statusDate.append("Dec");
                            break;
                    }
                    statusDate.append(" " + date[2] + ", ");
                    statusDate.append(date[0]);
                } catch (Exception e) {
                }
                // The label prefix comes from a string resource here, while the active and
                // inactive sections use fixed English text.
                String deactivedate = getString(R.string.deactivates) + ": " + statusDate.toString();
                String frequency = Integer.toString(device.getInt("Interval")) + " second updates";
                pendingArray.add(new MyPendingSubscriptions(SerialNo, deactivedate, frequency, prepayMonth, deviceName));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        MyPendingSubscriptionsAdapter pendingAdapter = new MyPendingSubscriptionsAdapter(this, android.R.layout.simple_list_item_1, pendingArray);
        list.setAdapter(pendingAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        justifyListViewHeightBasedOnChildren(list);


        list = findViewById(R.id.manageInactiveDevicesList_);
        final List<MyInactiveDevices> inactiveArray = new ArrayList<MyInactiveDevices>();
        try {
            JSONArray inactivejson = new JSONArray(inactive);
            for (int n = 0; n < inactivejson.length(); n++) {
                JSONObject device = inactivejson.getJSONObject(n);
                String SerialNo = device.getString("SerialNo");
                StringBuilder statusDate = new StringBuilder();
                // This section reads the key "DeactivatedDate", which differs from
                // "DeactivationDate" used in the pending section.
                String deactivationDate = device.getString("DeactivatedDate");
                try {
                    String[] date = deactivationDate.substring(0, 10).split("-");
                    switch (date[1]) {
                        case "01":
                            statusDate.append("Jan");
                            break;
                        case "02":
                            statusDate.append("Feb");
                            break;
                        case "03":
                            statusDate.append("Mar");
                            break;
                        case "04":
                            statusDate.append("Apr");
                            break;
                        case "05":
                            statusDate.append("May");
                            break;
                        case "06":
                            statusDate.append("Jun");
                            break;
                        case "07":
                            statusDate.append("Jul");
                            break;
                        case "08":
                            statusDate.append("Aug");
                            break;
                        case "09":
                            statusDate.append("Sep");
                            break;
                        case "10":
                            statusDate.append("Oct");
                            break;
                        case "11":
                            statusDate.append("Nov");
                            break;
                        case "12":
                            statusDate.append("Dec");
                            break;
                    }
                    statusDate.append(" " + date[2] + ", ");
                    statusDate.append(date[0]);
                } catch (Exception e) {
                }
                String deactivedate = "Deactivated: " + statusDate.toString();
                String frequency = Integer.toString(device.getInt("Interval")) + " second updates";
                // Inactive entries carry no device name, amount or billing flag, only the serial
                // number, the date label and the update interval.
                inactiveArray.add(new MyInactiveDevices(SerialNo, deactivedate, frequency));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        InactiveDevicesAdapter inactiveAdapter = new InactiveDevicesAdapter(this, android.R.layout.simple_list_item_1, inactiveArray);
        list.setAdapter(inactiveAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        justifyListViewHeightBasedOnChildren(list);
        // Everything here runs on the UI thread. The bar was made visible at the start of display
        // and is hidden again once all three lists are bound.
        findViewById(R.id.DevicesProgressBar).setVisibility(View.GONE);
    }
    /**
     * Sizes a ListView to show every row at once by measuring each row produced by its adapter.
     * With three rows of 100 px and a 2 px divider, the height becomes 300 + 2 × 2 = 304.
     */
    public void justifyListViewHeightBasedOnChildren (ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;

        // Each row is built fresh with a null convertView, so adapter.getView runs once per item
        // on every call.
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // Measure specs of 0 mean UNSPECIFIED, so each row reports its natural height without
            // width constraints.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams par = listView.getLayoutParams();
        // There is one divider between each pair of rows. Math.max keeps the divider term at zero
        // for an empty adapter, so an empty list gets height 0.
        par.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
        listView.setLayoutParams(par);
        listView.requestLayout();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_manage_devices);
        mcontext = this;
        BottomNavigationView bottomNav = findViewById(R.id.bottomNav);
        Menu menu = bottomNav.getMenu();
        MenuItem menuItem = menu.findItem(R.id.resources);
        // Marks the resources tab as the selected one when this screen opens.
        menuItem.setChecked(true);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.view_all:
                        Intent viewAllIntent = new Intent(mcontext, MainActivity.class);
                        // Both the view_all and device_list items open MainActivity. Only view_all
                        // adds the extra "activitymain" with value "0", so MainActivity can tell
                        // the two apart.
                        viewAllIntent.putExtra("activitymain", "0");
                        mcontext.startActivity(viewAllIntent);
                        item.setChecked(true);
                        break;
                    case R.id.device_list:
                        Intent deviceListIntent = new Intent(mcontext, MainActivity.class);
                        mcontext.startActivity(deviceListIntent);
                        item.setChecked(true);
                        break;
                    case R.id.resources:
                        Intent resourcesIntent = new Intent(mcontext, ResourcesActivity.class);
                        mcontext.startActivity(resourcesIntent);
                        item.setChecked(true);
                        break;
                    case R.id.activate_new_device:
                        Intent activateIntent = new Intent(mcontext, AddDeviceActivity.class);
                        mcontext.startActivity(activateIntent);
                        item.setChecked(true);
                        break;
                }
                // Returning true for every item, including unmatched ids, keeps the tapped item
                // shown as selected.
                return true;
            }
        });
        // The request body has the shape {"clienttoken": ..., "logindetails": {"username": ...,
        // "password": ...}}.
        JSONObject toBeSent = new JSONObject();
        JSONObject loginJSON = new JSONObject();
        // The progress bar stays up until onPostExecute hides it on both the success and failure
        // paths.
        findViewById(R.id.DevicesProgressBar).setVisibility(View.VISIBLE);
        try {
            toBeSent.put("clienttoken", "YOUR_CLIENT_TOKEN");
            loginJSON.put("username", AppPreferences.username_);
            loginJSON.put("password", AppPreferences.password_);
            toBeSent.put("logindetails", loginJSON);
        } catch (Exception e){}
        // The first argument is the endpoint and the second is the JSON body. doInBackground reads
        // them as params[0] and params[1].
        new jsonProcessing().execute("https://gateway.tracker.example/activate/Loginv2", toBeSent.toString());
    }
    /**
     * Being a non-static inner class, the task calls findViewById, getString and display on the
     * enclosing activity from onPostExecute.
     */
    public class jsonProcessing extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Returns the whole response body as text, or "" if the request fails before any byte
            // is read. A failure part-way through returns the characters read so far.
            URL url = null;
            HttpURLConnection connection = null;
            String response = "";
            try {
                url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                // setDoOutput is needed before getOutputStream, which is what writes the JSON body
                // into the POST request.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestMethod("POST");

                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                // The body is encoded as UTF-8, matching the JSON Content-Type header set above.
                wr.write(params[1].getBytes(StandardCharsets.UTF_8));
                wr.flush();
                wr.close();
                // For HTTP error statuses, getInputStream throws, so the catch leaves response as
                // "".
                InputStream in = connection.getInputStream();
                InputStreamReader reader = new InputStreamReader(in);
                // Reads one character at a time with the reader's default charset and appends each
                // to a String until end of stream (-1).
                int data = reader.read();
                while (data != -1) {
                    char current = (char) data;
                    data = reader.read();
                    response += current;
                }
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                // Disconnects on success and on failure alike. It is skipped only when
                // openConnection never produced a connection.
                if (connection != null){
                    connection.disconnect();
                }
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result){
            // Runs on the UI thread with the string returned by doInBackground.
            super.onPostExecute(result);
            try {
                // An empty result "" is not valid JSON, so a failed request lands in the catch and
                // shows the request_failed dialog.
                JSONObject reply = new JSONObject(result);
                String pending = reply.getString("PendingDeactivations");
                String active = reply.getString("ActiveSubscriptions");
                String inactive = reply.getString("InactiveUnits");
                // A very short array text means the section has no entries, so its header is hidden
                if(pending.length()<6){
                    findViewById(R.id.textView3).setVisibility(View.GONE);
                }
                else{
                    findViewById(R.id.textView3).setVisibility(View.VISIBLE);
                }
                if(active.length()<6){
                    findViewById(R.id.textView2).setVisibility(View.GONE);
                }
                else{
                    findViewById(R.id.textView2).setVisibility(View.VISIBLE);
                }
                if(inactive.length()<6){
                    findViewById(R.id.textView4).setVisibility(View.GONE);
                }
                else{
                    findViewById(R.id.textView4).setVisibility(View.VISIBLE);
                }
                // The headers are set before message is read, so they reflect the arrays even when
                // message is missing and the catch shows the failure dialog.
                JSONObject messageJSON = reply.getJSONObject("message");
                String resultCode = messageJSON.getString("resultCode");
                String text = messageJSON.getString("text");
                // Lowercasing lets "OK", "Ok" and "ok" all pass the check below.
                resultCode = resultCode.toLowerCase();
                findViewById(R.id.DevicesProgressBar).setVisibility(View.GONE);
                // For any other result code, the lists stay unfilled, the bar is hidden and no
                // dialog appears. The message text is read but not shown.
                if(resultCode.equals("ok")){
                    display(active,pending,inactive);
                }
            } catch(Exception e){
                // Reached when the reply is not JSON, when any of the three arrays or message is
                // missing, or when display itself throws.
                findViewById(R.id.DevicesProgressBar).setVisibility(View.GONE);
                new AlertDialog.Builder(mcontext).setTitle("Info").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }
        }
    }
}
