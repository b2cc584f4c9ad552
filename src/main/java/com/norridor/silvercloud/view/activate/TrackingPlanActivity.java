/*
 * Shows prepaid plan options for the device whose serial number AddDeviceActivity holds, and lets
 * the user apply a coupon that fetches new pricing. onCreate parses the activation and prepaid
 * plan JSON strings read from AddDeviceActivity. It derives a monthly price text for each plan
 * from the fee of the sample-rate-180 plan and that plan's discount, then fills a ListView.
 * Tapping a plan copies its details into static fields, which the static getters expose, before
 * SelectIntervalActivity opens. A coupon is posted with jsonProcessing. On success the reply is
 * written back into AddDeviceActivity, and then either this screen starts again with the new plans
 * or, for preloaded devices, SelectIntervalActivity opens directly.
 */
package com.norridor.silvercloud.view.activate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyvotia.analytics.CustomAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norridor.silvercloud.MainActivity;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.adapters.PrepayPlanDisplayAdapter;
import com.norridor.silvercloud.classes.prepayPlanDisplay;
import com.norridor.silvercloud.view.map.DefaultMapFragment;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingPlanActivity extends AppCompatActivity {

    Context mContext;
    /**
     * Raw JSON array strings copied from AddDeviceActivity in onCreate; a successful coupon reply
     * also overwrites prepaidPlans.
     */
    String trackingPlans;
    String prepaidPlans;
    String resultCode;
    /**
     * Everything from here down is static, so it outlives this instance and is shared by every
     * instance of the activity in the same process.
     */
    private static Boolean _isPreloaded;
    private static int _prepayMonth;
    private static String prepayPlanSelected = "";

    private static String _trackingPlans = "";
    private static String _description = "";
    private static Integer _prepayMonths;
    private static Double _discount = 0.0;
    private static String _selectedPrepayPlan = "";
    private static String coupon_text = "";

    /**
     * After onCreate these hold the activationfee and fee of the last entry in the activation plan
     * array; until then they are 0.0.
     */
    private static double activationfee;
    private static double monthlyfee;
    private static String devicetype = "";
    private static String avActivationPlan = "";
    private static String avPrepaidPlans = "";
    private static String activationPlans = "";

    public static double getActivationfee()
    {
        return activationfee;
    }

    public static double getMonthlyfee()
    {
        return monthlyfee;
    }

    /**
     * Returns the PrepaidPlan of the last prepaid plan parsed in onCreate, not the tapped one;
     * getPrepayPlan returns the tapped one.
     */
    public static String getSelectedPrepayPlan()
    {
        return prepayPlanSelected;
    }

    public static String getTrackingPlans()
    {
        return _trackingPlans;
    }

    /**
     * Null until a plan has been tapped, since _prepayMonths has no initial value.
     */
    public static Integer getPrepayMonths()
    {
        return _prepayMonths;
    }

    public static String getDescription()
    {
        return _description;
    }

    public static Double getDiscount()
    {
        return _discount;
    }

    public static String getPrepayPlan()
    {
        return _selectedPrepayPlan;
    }

    public static String getCouponCode()
    {
        return coupon_text;
    }

    /**
     * coupon_text holds the text last entered in the coupon dialog and is cleared again when the
     * server rejects the code.
     */
    public static void setCouponCode(String coupon)
    {
        coupon_text = coupon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_plan);
        mContext = this;
        // The loading panel stays visible while the plans are parsed and is hidden just before the
        // list gets its adapter.
        findViewById(R.id.loadingPanel2).setVisibility(View.VISIBLE);
        TextView textView = findViewById(R.id.textView11);
        // Later code reads the first five characters of this serial, so it must be at least five
        // characters long.
        String serialNum = AddDeviceActivity.get_serialnumb();

        Button couponBtn = findViewById(R.id.couponBtn);
        couponBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(mContext);
                builderSingle.setTitle("Enter Coupon Code");

                final EditText input = new EditText(mContext);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builderSingle.setView(input);

                builderSingle.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored when Apply is pressed, so getCouponCode returns it even before
                        // the server answers.
                        coupon_text = input.getText().toString();

                        // The body has the form {clienttoken, devicedetails: {serialno,
                        // couponcode}}; a failing put is ignored and whatever was added is still
                        // sent.
                        JSONObject holder = new JSONObject();
                        JSONObject deviceDetails = new JSONObject();

                        try {
                            holder.put("clienttoken","9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                            deviceDetails.put("serialno",AddDeviceActivity.get_serialnumb());
                            deviceDetails.put("couponcode", coupon_text);
                            holder.put("devicedetails",deviceDetails);
                        } catch (Exception e) {

                        }

                        jsonProcessing jsp =new jsonProcessing();
                        String url = "https://gateway.vendor.example/activate/GetPricingv3";
                        // The POST runs off the main thread, and jsonProcessing.onPostExecute
                        // handles the reply.
                        jsp.execute(url,holder.toString());
                    }
                });

                builderSingle.setNegativeButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builderSingle.show();
            }
        });

        // Only the first five characters are compared, so a shorter serial throws
        // StringIndexOutOfBoundsException here; these four prefixes get a different explanatory
        // text.
        if (serialNum.substring(0,5).contains("88816") || serialNum.substring(0,5).contains("88826") ||  serialNum.substring(0,5).contains("88877") || serialNum.substring(0,5).contains("77701"))
        {
            textView.setText(getString(R.string.tracking_plan_88816_txt));
        }

        BottomNavigationView navigation = findViewById(R.id.bottomNav);
        MenuItem menuItem =  navigation.getMenu().findItem(R.id.activate_new_device);
        menuItem.setChecked(true);
        // Every item except view_all starts a new activity without finishing this one, while
        // view_all swaps DefaultMapFragment into R.id.layoutAddDevice. Every id, matched or not,
        // returns true, so the tapped item shows as selected.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Intent intent;
                switch (item.getItemId()) {
                    case R.id.device_list:
                        intent = new Intent(mContext, MainActivity.class);
                        mContext.startActivity(intent);
                        item.setChecked(true);
                        return true;
                    case R.id.activate_new_device:
                        intent = new Intent(mContext, AddDeviceActivity.class);
                        mContext.startActivity(intent);
                        item.setChecked(true);
                        return true;
                    case R.id.view_all:
                        getSupportFragmentManager().beginTransaction().replace(R.id.layoutAddDevice, new DefaultMapFragment()).commit();
                        item.setChecked(true);
                        return true;
                    case R.id.resources:
                        intent = new Intent(mContext, ResourcesActivity.class);
                        mContext.startActivity(intent);
                        item.setChecked(true);
                        return true;
                }
                return true;
            }
        });

        // Custom Analytics
        Copilot.getInstance().Report.logEvent(new CustomAnalyticsEvent("scan_thing_associated_", new HashMap<String, String>() {{
            // The event attributes are filled by the initializer of an anonymous HashMap subclass.
            put("screen_name", "Activate Device");
            put("event_origin", "App");
            put("serial_number",AddDeviceActivity.get_serialnumb());
        }}));

        Bundle extras = getIntent().getExtras();
        // rate180 stays 0.0 if no activation plan has samleRate 180, and then every price derived
        // from it starts at zero.
        Double rate180 = 0.0;
        Double effectiveRate = 0.0;
        TextView txt = findViewById(R.id.serialno);
        txt.setText(AddDeviceActivity.get_serialnumb());

        trackingPlans = AddDeviceActivity.get_activationPlans();
        prepaidPlans  = AddDeviceActivity.get_prepaidPlans();

        // If several entries have samleRate 180, the last one wins; a missing key or bad JSON
        // stops the loop, keeping the values from entries already read.
        try {
            JSONArray jsonArray = new JSONArray(trackingPlans);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                activationfee= object.getDouble("activationfee");
                monthlyfee= object.getDouble("fee");

                if (object.getInt("samleRate") == 180)
                {
                    rate180 = object.getDouble("fee");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        final ListView lv = findViewById(R.id.trackingplanlist);
        final List<prepayPlanDisplay> planlist = new ArrayList<prepayPlanDisplay>();

        // Each prepaid plan becomes one list row; a JSONException stops the loop, so rows parsed
        // before the bad entry are still shown.
        try {
            JSONArray jsonArray = new JSONArray(prepaidPlans);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Integer month = object.getInt("Month");
                Double discount = object.getDouble("Discount");

                // This is overwritten on every pass, so after the loop the static field holds the
                // last plan's PrepaidPlan, though each row gets its own value.
                prepayPlanSelected = object.getString("PrepaidPlan");
                String desc = object.getString("Description");

                // fee stays empty for serials starting 88816, 88826 or 88877, so those rows show
                // no price.
                String fee = "";

                //hide the prices on 88816/88826/88877
                if (!(AddDeviceActivity.get_serialnumb().substring(0,5).contains("88816") || AddDeviceActivity.get_serialnumb().substring(0,5).contains("88826") ||  AddDeviceActivity.get_serialnumb().substring(0,5).contains("88877")))
                {
                    //check for 1 month plan, don't apply discount
                    if (month == 1) {
                        // The one-month row shows rate180 undiscounted through Double.toString,
                        // e.g. 9.99 becomes "9.99".
                        fee = "Plans start at $" + rate180.toString() + "/month";
                    } else {
                        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                        // FLOOR cuts to at most two decimals and "#" drops trailing zeros, while
                        // US symbols keep "." so new Double can parse the text back. For example,
                        // rate180 10.0 with Discount 0.25 gives 7.5, which is formatted as "7.5"
                        // and shown as $7.5/month.
                        df.setRoundingMode(RoundingMode.FLOOR);

                        try {
                            // If formatting or parsing fails, effectiveRate keeps the value from
                            // the previous plan, or 0.0 for the first.
                            effectiveRate = new Double(df.format(rate180 * (1 - object.getDouble("Discount"))));
                        } catch (Exception ex) {

                        }
                        //24-month plan is lowered by another 0.02
                        if (object.getInt("Month") == 24) {
                            // After the 0.02 reduction, the 24-month figure is floored to two
                            // decimals again.
                            effectiveRate = new Double(df.format(effectiveRate - 0.02));
                        }

                        fee = "Effective monthly rate starts at $" + effectiveRate + "/month";
                    }
                }
                // Each row carries its own PrepaidPlan twice: as its name and as its selected-plan
                // value.
                planlist.add(new prepayPlanDisplay(object.getString("PrepaidPlan"),fee,month,discount, prepayPlanSelected,desc));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        PrepayPlanDisplayAdapter adapter = new PrepayPlanDisplayAdapter(this,
                android.R.layout.simple_list_item_1,planlist);

        findViewById(R.id.loadingPanel2).setVisibility(View.GONE);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                findViewById(R.id.trackingplanlist).setVisibility(View.GONE);
                findViewById(R.id.loadingPanel2).setVisibility(View.VISIBLE);

                // The statics below must be set before startActivity so that the static getters
                // return the tapped plan's values.
                Intent intent = new Intent(getApplicationContext(), SelectIntervalActivity.class);
                _description = planlist.get(position).getDescription();
                _trackingPlans = trackingPlans;
                _prepayMonths = planlist.get(position).getPrepayMonth();
                _discount = planlist.get(position).getDiscount();
                _selectedPrepayPlan = planlist.get(position).getPrepayPlanSelected();

                //Log event
                Copilot.getInstance().Report.logEvent(new CustomAnalyticsEvent("Tracking_Plan_Selected", new HashMap<String, String>() {{
                    put("screen_name","Select a Tracking Plan");
                    put("event_origin", "App");
                    put("serial_number",AddDeviceActivity.get_serialnumb());
                    put("tracking_plan",_prepayMonths.toString());
                }}));

                // startActivity returns at once, so the list and loading panel are restored right
                // away and are back in that state when the user returns here.
                startActivity(intent);

                //disable the loading panel
                findViewById(R.id.trackingplanlist).setVisibility(View.VISIBLE);
                findViewById(R.id.loadingPanel2).setVisibility(View.GONE);

            }
        });

    }

    /**
     * Posts query[1] as a UTF-8 JSON body to the URL in query[0], then hands the raw reply text to
     * onPostExecute on the main thread.
     */
    public class jsonProcessing extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... query) {
            URL url;
            HttpURLConnection urlConnection = null;
            // This stays empty when any step throws, and onPostExecute then treats it as a failed
            // request.
            String theResult = "";
            try {
                url = new URL(query[0]);
                urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Content-Type",
                        "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("POST");

                DataOutputStream writer = new DataOutputStream(urlConnection
                        .getOutputStream());
                writer.write(query[1].getBytes(StandardCharsets.UTF_8));
                writer.flush();
                writer.close();

                InputStream in = urlConnection.getInputStream();
                // The reply is decoded with the platform default charset, one character at a time
                // until read returns -1.
                InputStreamReader isw = new InputStreamReader(in);

                int data = isw.read();
                while (data != -1) {
                    theResult += (char) data;
                    data = isw.read();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is released whether the request succeeded or threw.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return theResult;
        }

        @Override
        protected void onPostExecute(String currentJSON) {
            super.onPostExecute(currentJSON);
            Boolean canActivate = false;

            try {
                // An empty or non-JSON reply throws here; the catch says the request failed and
                // the screen stays as it was.
                JSONObject reply = new JSONObject(currentJSON);
                JSONObject message = reply.getJSONObject("message");
                // devicetype and isPreloaded are required; if either key is missing, the outer
                // catch shows the request-failed dialog and nothing below runs.
                devicetype = reply.getString("devicetype");
                //extract isPreloaded, so we can go directly to the interval selection
                Boolean isPreloadedResult = reply.getBoolean("isPreloaded");
                _isPreloaded = isPreloadedResult;
                AddDeviceActivity.set_isPreloaded(isPreloadedResult);

                resultCode = message.getString("resultCode");
                resultCode = resultCode.trim();
                String text = message.getString("text").trim();

                // After trim and toLowerCase, " OK " also counts as success.
                resultCode = resultCode.toLowerCase();
                if (resultCode.equals("ok")) {
                    avActivationPlan = reply.getString("ActivationPlans");
                    avPrepaidPlans = reply.getString("PrepaidPlans");

                    activationPlans = avActivationPlan;
                    prepaidPlans = avPrepaidPlans;

                    // Writing the new plans into AddDeviceActivity lets the restarted
                    // TrackingPlanActivity show the coupon pricing, since its onCreate reads them
                    // from there.
                    AddDeviceActivity.set_activationPlans(activationPlans);
                    AddDeviceActivity.set_prepaidPlans(prepaidPlans);

                    if (!isPreloadedResult) {
                        // A new instance starts on top of this one, and this one is not finished.
                        Intent intent = new Intent(getApplicationContext(), TrackingPlanActivity.class);
                        startActivity(intent);
                    }
                    else {
                        //extract the prepay monthly amount
                        try {
                            // Each plan's prepayMonth is passed to AddDeviceActivity in turn, so
                            // the last entry's value remains; a parse error ends the loop
                            // silently.
                            JSONArray jsonArray = new JSONArray(activationPlans);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);

                                _prepayMonth = object.getInt("prepayMonth");

                                AddDeviceActivity.set_prepayMonth(_prepayMonth);
                            }
                        } catch (Exception e) { }

                        Intent intent = new Intent(getApplicationContext(), SelectIntervalActivity.class);
                        startActivity(intent);
                    }

                    findViewById(R.id.loadingPanel2).setVisibility(View.GONE);
                    findViewById(R.id.trackingplanlist).setVisibility(View.VISIBLE);
                }

                //error
                else {
                    //reset the coupon code
                    setCouponCode("");
                    // Any resultCode other than ok is reported as an invalid coupon, and the
                    // coupon is cleared first so getCouponCode no longer returns the rejected
                    // code.
                    new AlertDialog.Builder(mContext)
                            .setMessage("Invalid coupon code. Please try again.")
                            .setPositiveButton("Ok", null)
                            .show();
                    findViewById(R.id.trackingplanlist).setVisibility(View.VISIBLE);
                    findViewById(R.id.loadingPanel2).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any exception, including a missing key, shows the request-failed message and
                // leaves the panels unchanged.
                new AlertDialog.Builder(mContext).setMessage(R.string.request_failed).setPositiveButton("Ok", null).show();
            }
        }
    }
}
