/*
 * Loads and lists the signed-in user's active subscriptions. onCreate wires the bottom navigation,
 * builds a JSON request from a fixed client token and the username and password held in
 * AppPreferences, and starts jsonProcessing to POST it. The background task returns the raw reply
 * text. onPostExecute then checks for required keys, may show a no-subscription note, and passes
 * the ActiveSubscriptions JSON to display when the message result code is "ok". display turns each
 * entry into a MyActiveSubscriptions row, binds the rows through CancelServiceAdapter, and
 * stretches the ListView to fit them. mcontext is set in onCreate before the task starts, and the
 * listeners and the task both depend on it.
 */
package com.norridor.silvercloud;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norridor.silvercloud.adapters.CancelServiceAdapter;
import com.norridor.silvercloud.classes.MyActiveSubscriptions;
import com.norridor.silvercloud.util.AppPreferences;
import com.norridor.silvercloud.view.activate.AddDeviceActivity;
import com.norridor.silvercloud.view.activate.ResourcesActivity;
import com.norridor.silvercloud.view.managedevices.ManageDevices;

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

public class CancelService extends AppCompatActivity{
    /**
     * Set in onCreate. The navigation listener and jsonProcessing use it for intents and dialogs,
     * so it must be assigned before either runs.
     */
    private Context mcontext;
    /**
     * Expects subscriptionsJson to be the text of a JSON array. If an entry fails to parse, the
     * outer catch ends the loop, and the entries added before it are still shown.
     */
    protected void display(String subscriptionsJson){

        ListView listView = findViewById(R.id.manageActiveDevicesList_);
        // The bar stays visible while entries are parsed and is hidden again at the end of this
        // method.
        findViewById(R.id.DevicesProgressBar).setVisibility(View.VISIBLE);
        List<MyActiveSubscriptions> myActiveDevices = new ArrayList<>();

        try {
            JSONArray subscriptions = new JSONArray(subscriptionsJson);
            String serialno =  "";
            String activedate = "";
            String interval ="";
            String amount = "";
            boolean isActiveBilling;
            int intinterval = 0;
            String deviceName = "";
            // Each entry must have SerialNo, DeviceName, ActivationDate, Interval, Amount and
            // isActiveBilling. A missing key throws to the outer catch.
            for (int r = 0; r< subscriptions.length(); r++) {
                JSONObject subscription = subscriptions.getJSONObject(r);
                serialno = subscription.getString("SerialNo");
                deviceName = subscription.getString("DeviceName");
                // A new builder for each entry keeps one row's formatted date from carrying into
                // the next.
                StringBuilder sb = new StringBuilder();
                activedate = subscription.getString("ActivationDate");
                // The first ten characters are split on '-' into year, month and day, giving "Mon
                // DD, YYYY". A value shorter than ten characters leaves the builder empty, which
                // gives "Activated: ". A value with only two parts gets the month appended and
                // then throws on parts[2], which gives just "Activated: Mon".
                try {
                    String[] parts = activedate.substring(0,10).split("-");
                    // Only "01" to "12" add a month name. Any other month text adds nothing, but
                    // the day and year are still appended.
                    switch (parts[1]){
                        case "01":
                            sb.append("Jan");
                            break;
                        case "02":
                            sb.append("Feb");
                            break;
                        case "03":
                            sb.append("Mar");
                            break;
                        case "04":
                            sb.append("Apr");
                            break;
                        case "05":
                            sb.append("May");
                            break;
                        case "06":
                            sb.append("Jun");
                            break;
                        case "07":
                            sb.append("Jul");
                            break;
                        case "08":
                            sb.append("Aug");
                            break;
                        case "09":
                            sb.append("Sep");
                            break;
                        case "10":
                            sb.append("Oct");
                            break;
                        case "11":
                            sb.append("Nov");
                            break;
                        case "12":
                            sb.append("Dec");
                            break;

                    }
                    sb.append(" " + parts[2] + ", ");
                    sb.append(parts[0]);

                } catch (Exception e) {
                    //ignore
                }

                // The prefix is added even when the date could not be formatted.
                activedate = "Activated: " + sb.toString();

                intinterval = subscription.getInt("Interval");
                // For example, an Interval of 30 gives "30 second updates". The raw number is also
                // passed to the row object.
                interval = intinterval + " second updates";
                double amt = subscription.getDouble("Amount");
                // The double is concatenated as is, so 9.5 shows "Amount: $9.5" and 10 shows
                // "Amount: $10.0". There is no fixed two-decimal formatting.
                amount = "Amount: $" + amt;
                isActiveBilling = subscription.getBoolean("isActiveBilling");

                // The constructor arguments are serial, date label, interval label, amount label,
                // raw interval, device name and the billing flag, in that order.
                myActiveDevices.add(new MyActiveSubscriptions(serialno, activedate, interval, amount, intinterval, deviceName, isActiveBilling));
            }

        }
        catch(Exception e){
            e.printStackTrace();
        }

        CancelServiceAdapter fillActiveAdapter = new CancelServiceAdapter(CancelService.this, android.R.layout.simple_list_item_1, myActiveDevices);
        listView.setAdapter(fillActiveAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                    long l) {
            }
        });
        // Runs after the adapter is set, because the height calculation reads the rows from
        // listView.getAdapter().
        justifyListViewHeightBasedOnChildren(listView);
        findViewById(R.id.DevicesProgressBar).setVisibility(View.GONE);
    }
    /**
     * Sets the ListView height to the sum of every row's natural height plus the dividers between
     * rows. For example, 3 rows of 100px with a 2px divider give 300 + 2*2 = 304. A null adapter
     * returns without changing the layout.
     */
    public void justifyListViewHeightBasedOnChildren (ListView listView) {

        ListAdapter adapter = listView.getAdapter();

        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // A measure spec of 0 for both dimensions is UNSPECIFIED, so each row reports its
            // unconstrained height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams par = listView.getLayoutParams();
        // There are count - 1 dividers, because a divider only sits between adjacent rows.
        par.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(par);
        // Forces a new layout pass so the changed height takes effect.
        listView.requestLayout();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_service);
        mcontext = this;

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNav);
        // Marks the resources tab as selected when this screen opens.
        bottomNavigationView.getMenu().findItem(R.id.resources).setChecked(true);

        // Each known item starts its activity and marks itself checked. Returning true for every
        // id, known or not, lets the selection show.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.activate_new_device:
                        Intent intent = new Intent(mcontext, AddDeviceActivity.class);
                        mcontext.startActivity(intent);
                        item.setChecked(true);
                        return true;

                    case R.id.resources:
                        Intent intentR = new Intent(mcontext, ResourcesActivity.class);
                        mcontext.startActivity(intentR);
                        item.setChecked(true);
                        return true;

                    case R.id.device_list:
                        Intent intentDl = new Intent(mcontext, MainActivity.class);
                        mcontext.startActivity(intentDl);
                        item.setChecked(true);
                        return true;

                    // view_all opens the same MainActivity as device_list but adds the extra
                    // "activitymain" with value "0".
                    case R.id.view_all:
                        Intent intentVa = new Intent(mcontext, MainActivity.class);
                        intentVa.putExtra("activitymain", "0");
                        mcontext.startActivity(intentVa);
                        item.setChecked(true);
                        return true;
                }
                return true;
            }
        });

        JSONObject request = new JSONObject();
        JSONObject logindetails = new JSONObject();
        // The bar stays visible until onPostExecute hides it on both the success path and the
        // failure path.
        findViewById(R.id.DevicesProgressBar).setVisibility(View.VISIBLE);

        // A JSONException from put is swallowed, and the request is sent with whatever fields were
        // added before it.
        try {
            request.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
            // The credentials are read from AppPreferences at the moment onCreate runs.
            logindetails.put("username", AppPreferences.username_);
            logindetails.put("password", AppPreferences.password_);
            request.put("logindetails", logindetails);
        }
        catch(Exception e)
        {
            //ignore
        }

        // The argument order is fixed: index 0 is the URL and index 1 is the JSON body, matching
        // what doInBackground reads.
        new jsonProcessing().execute("https://gateway.vendor.example/activate/Loginv2", request.toString());
    }
    /**
     * POSTs strings[1] as JSON to the URL in strings[0] off the UI thread, then handles the reply
     * on the UI thread.
     */
    public class jsonProcessing extends AsyncTask <String, Void,String>
    {
        @Override
        protected String doInBackground(String... strings){
            // Stays empty on any failure, and onPostExecute's JSON parse rejects an empty reply.
            String result="";
            URL url;
            HttpURLConnection conn=null;
            try{
                url = new URL(strings[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestMethod("POST");
                DataOutputStream dStream = new DataOutputStream(conn.getOutputStream());
                //strings[1] is the jsonObject
                dStream.write(strings[1].getBytes(StandardCharsets.UTF_8));
                dStream.flush();
                dStream.close();
                // HttpURLConnection throws here for an error status, so the caught exception
                // leaves result empty.
                InputStream in = conn.getInputStream();
                // The reply is decoded with the platform default charset and appended one
                // character at a time.
                InputStreamReader isw = new InputStreamReader(in);
                int data = isw.read();
                while (data != -1) {
                    result += (char) data;
                    data = isw.read();
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
            finally {

                // The finally block disconnects whether or not the request succeeded.
                if(conn != null)
                {
                    conn.disconnect();
                }
            }
            return result;
        }
        @Override
        protected void onPostExecute(String output)
        {
            super.onPostExecute(output);
            try{
                // An empty or non-JSON reply throws here. The catch below then hides the progress
                // bar and shows request_failed.
                JSONObject reply = new JSONObject(output);
                // These reads make PendingDeactivations, ActiveSubscriptions and InactiveUnits
                // required keys. If any one is missing, control goes to the catch.
                String units = reply.getString("PendingDeactivations");
                // Android's getString turns non-string values into text, so an array comes back as
                // its JSON text, which display later parses.
                String subscriptions = reply.getString("ActiveSubscriptions");
                units = reply.getString("InactiveUnits");

                // Text shorter than six characters counts as no subscriptions; for example, "[]"
                // has length 2. Execution continues past the dialog, so the message check below
                // still runs.
                if (subscriptions.length() < 6)
                {
                    //no rec. subs. Display message then go to Manage Devices
                    new AlertDialog.Builder(mcontext)
                            .setTitle("Note")
                            .setMessage("No active recurring subscription found. If you have a prepay subscription please contact billing@vendor.example")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pressing Ok sends the user to ManageDevices.
                                    Intent intent = new Intent(mcontext, ManageDevices.class);
                                    mcontext.startActivity(intent);
                                }

                            })
                            .show();
                }

                // If "message" or its fields are missing, this throws and the catch below handles
                // it.
                JSONObject messageObject = reply.getJSONObject("message");
                String resultCode = messageObject.getString("resultCode");
                String message = messageObject.getString("text");

                // Lowercasing lets "OK", "Ok" and "ok" all match the check below.
                resultCode = resultCode.toLowerCase();
                // The bar is hidden before the check, so any result code other than "ok" leaves
                // the list empty with no further message.
                findViewById(R.id.DevicesProgressBar).setVisibility(View.GONE);
                if (resultCode.equals("ok")) {
                    //display devices - returned subscriptions
                    display(subscriptions);
                }
            }
            catch (Exception e){
                findViewById(R.id.DevicesProgressBar).setVisibility(View.GONE);
                new AlertDialog.Builder(mcontext).setTitle("Info").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }
        }
    }
}
