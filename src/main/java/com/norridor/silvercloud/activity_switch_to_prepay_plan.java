/*
 * onCreate hands the serial to MyActiveSubscriptionsAdapter, shows it, and posts a GetPricingv3
 * request; jsonProcessing sends it off the main thread and onPostExecute turns the reply into rows
 * of SwitchToPrepayMonthAdapter on the main thread.
 */
package com.norridor.silvercloud;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norridor.silvercloud.adapters.MyActiveSubscriptionsAdapter;
import com.norridor.silvercloud.adapters.SwitchToPrepayMonthAdapter;
import com.norridor.silvercloud.classes.PrepayList;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the prepay periods a monthly subscription can switch to. Opened from an active row with
 * the "serialNo" extra; the periods are the serial's PrepaidPlans from GetPricingv3, without the
 * monthly one. Checking a row goes through SwitchToPrepayMonthAdapter's quote and confirm steps.
 */
public class activity_switch_to_prepay_plan extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_to_prepay_plan);
        // The serial comes only from the starting intent and may be null if the extra is absent.
        String serialno = getIntent().getStringExtra("serialNo");
        // The adapter's requests read the serial from MyActiveSubscriptionsAdapter.
        MyActiveSubscriptionsAdapter.setserial(serialno);
        ((TextView) findViewById(R.id.prepaySerialTxt)).setText(serialno);
        // The body is an object with the client token and a nested devicedetails object holding
        // the serial number.
        JSONObject request = new JSONObject();
        JSONObject devicedetails = new JSONObject();
        // A put failure leaves the request partly built, and it is still sent.
        try {
            request.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
            devicedetails.put("serialno", serialno);
            request.put("devicedetails", devicedetails);
        } catch (Exception e) {
        }
        // params[0] is the endpoint and params[1] the JSON body.
        new jsonProcessing().execute("https://gateway.tracker.example/activate/GetPricingv3", request.toString());
    }

    /**
     * An inner class, so onPostExecute can call the activity's findViewById.
     */
    public class jsonProcessing extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            // Stays empty when the request fails, so onPostExecute's parse fails and the list
            // shows no rows.
            String result = "";
            try {
                connection = (HttpURLConnection) new URL(params[0]).openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestMethod("POST");
                DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                os.writeBytes(params[1]);
                os.flush();
                os.close();
                InputStream in = connection.getInputStream();
                // The reader uses the platform default charset, UTF-8 on Android.
                InputStreamReader reader = new InputStreamReader(in);
                // Builds the reply one character at a time until read returns -1 at end of stream.
                int data = reader.read();
                while (data != -1) {
                    result += (char) data;
                    data = reader.read();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnects whether or not the exchange succeeded.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any parse failure below leaves the rows collected before it, possibly none.
            List<PrepayList> prepayList = new ArrayList<>();
            try {
                // An active unit's pricing reply says it is in use, but still carries its prepaid periods.
                JSONArray plans = new JSONArray(new JSONObject(result).getString("PrepaidPlans"));
                for (int i = 0; i < plans.length(); i++) {
                    JSONObject plan = plans.getJSONObject(i);
                    // Month 1 is the monthly plan being left, so of months 1, 3 and 12 only 3 and
                    // 12 become rows.
                    if (plan.getInt("Month") > 1) {
                        prepayList.add(new PrepayList(plan.getInt("Month"), plan.getString("PrepaidPlan")));
                    }
                }
            } catch (Exception e) {
            }
            // The adapter is set even when the list is empty, so the screen never keeps an older
            // list.
            ListView list = findViewById(R.id.prepayPlanList);
            list.setAdapter(new SwitchToPrepayMonthAdapter(activity_switch_to_prepay_plan.this, android.R.layout.simple_list_item_1, prepayList));
        }
    }
}
