/*
 * Lets the user pick a tracking interval for a device activation and builds the priced list of
 * intervals to pick from. The term, plan JSON and discount come from the static getters of
 * AddDeviceActivity when it reports a preloaded device, and from TrackingPlanActivity otherwise.
 * Each JSON entry becomes an IntervalDisplay row shown through IntervalDisplayAdapter. Tapping a
 * row stores its fee, sample rate and, when preloaded, its description in static fields that other
 * screens can read through the getters, logs an analytics event and opens OrderSummaryActivity.
 */
package com.norridor.silvercloud.view.activate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvotia.analytics.CustomAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norridor.silvercloud.MainActivity;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.adapters.IntervalDisplayAdapter;
import com.norridor.silvercloud.classes.IntervalDisplay;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectIntervalActivity extends AppCompatActivity {

    /**
     * Static so the value outlives this activity. It is set from TrackingPlanActivity on the
     * non-preloaded path and from the tapped row when preloaded; it stays empty until either
     * happens.
     */
    private static String prepayPlanSelectedDesc = "";
    /**
     * Fee of the last tapped row. getTotalFee returns Double.toString of it, for example "26.94".
     */
    private static Double totalFee = Double.valueOf(0d);
    /**
     * Prepay term in months, overwritten by every onCreate.
     */
    private static int numOfMonths = 0;
    /**
     * Sample rate of the last tapped row, also sent as tracking_interval in the analytics event.
     */
    private static int selectedInterval = 0;
    Context mContext;

    public SelectIntervalActivity(){ }
    public static String getSelectedPrepayPlanDesc(){
        return prepayPlanSelectedDesc;
    }
    public static String getTotalFee(){
        return totalFee.toString();
    }
    public static int getNumOfMonths(){
        return numOfMonths;
    }
    public static int getSelectedInterval(){
        return selectedInterval;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_interval);

        mContext = this;

        // Shown while the plans are parsed and hidden again once the adapter is set.
        findViewById(R.id.loadingPanel3).setVisibility(View.VISIBLE);
        String prepayPlan, trackingPlans;
        Integer prepayMonth;
        // Stays 0 on the preloaded path, so only the TrackingPlanActivity path applies a discount.
        Double discount = Double.valueOf(0d);
/*****************************************************LBottum Bar Navigation**********************************************************************************************************/
       BottomNavigationView mBottomNav = findViewById(R.id.bottomNav);
       // The activate tab is marked current because this screen is part of the activation flow.
       mBottomNav.getMenu().findItem(R.id.activate_new_device).setChecked(true);
       mBottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
           @Override
           public boolean onNavigationItemSelected(MenuItem menuItem) {
               switch (menuItem.getItemId()) {
                   case R.id.view_all:
                       Intent viewAllIntent = new Intent(mContext, MainActivity.class);
                       viewAllIntent.putExtra("activitymain", "0");
                       mContext.startActivity(viewAllIntent);
                       menuItem.setChecked(true);
                       return true;
                   case R.id.device_list:
                       Intent deviceListIntent = new Intent(mContext, MainActivity.class);
                       mContext.startActivity(deviceListIntent);
                       menuItem.setChecked(true);
                       return true;
                   case R.id.activate_new_device:
                       Intent addDeviceIntent = new Intent(mContext, AddDeviceActivity.class);
                       mContext.startActivity(addDeviceIntent);
                       menuItem.setChecked(true);
                       return true;
                   case R.id.resources:
                       Intent resourcesIntent = new Intent(mContext, ResourcesActivity.class);
                       mContext.startActivity(resourcesIntent);
                       menuItem.setChecked(true);
                       return true;
               }
               // Item IDs not listed above still return true, so any tapped item is shown as
               // selected.
               return true;
           }
       });
/*****************************************************Lbottom Bar Navigation**********************************************************************************************************/
        Intent intent = getIntent();

        // On the preloaded path the plan description field is left untouched here; it is set from
        // the tapped row instead.
        if (AddDeviceActivity.get_isPreloaded()){
            prepayMonth = AddDeviceActivity.get_prepayMonth();
            numOfMonths = prepayMonth;
            trackingPlans = AddDeviceActivity.get_activationPlans();
            prepayPlan = "Prepay Term " + numOfMonths + " Months";
            TextView plan = findViewById(R.id.prepaidPlanSelected);
            plan.setText(prepayPlan);

            // Needs a serial of at least five characters for substring. A 1-month preloaded term
            // on a serial whose first five characters contain 88862 is relabelled as a trial.
            if (String.valueOf(AddDeviceActivity.get_serialnumb().substring(0, 5)).contains("88862") && prepayMonth == 1 && AddDeviceActivity.get_isPreloaded()){
                prepayPlan = "45-Day Free Trial";
                plan = findViewById(R.id.prepaidPlanSelected);
                plan.setText(prepayPlan);
            }

        }else{
            prepayMonth = TrackingPlanActivity.getPrepayMonths();
            numOfMonths = prepayMonth;
            trackingPlans = TrackingPlanActivity.getTrackingPlans();
            prepayPlanSelectedDesc = TrackingPlanActivity.getDescription();
            discount = TrackingPlanActivity.getDiscount();
            prepayPlan = TrackingPlanActivity.getPrepayPlan();
            TextView plan = findViewById(R.id.prepaidPlanSelected);
            plan.setText(prepayPlan);
        }

        ListView intervalList = findViewById(R.id.intervalList_);
        final ArrayList<IntervalDisplay> intervals = new ArrayList<>();

        // Any exception thrown inside the loop ends it. Rows added before the failure stay in the
        // list and are still shown.
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(trackingPlans);
            JSONObject jsonActivationPlanObject = null;
            String jsonPrepayPlan;
            Integer sampleRate;
            Double floor, calculatedTotalFee;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonActivationPlanObject = jsonArray.getJSONObject(i);
                // Locale.US makes the decimal separator '.', which the Double parse of the
                // formatted text needs. FLOOR truncates to two decimals instead of rounding.
                DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                df.setRoundingMode(RoundingMode.FLOOR);
                // The key is read as "samleRate", exactly as spelled here.
                sampleRate = jsonActivationPlanObject.getInt("samleRate");

                if (AddDeviceActivity.get_isPreloaded()){
                    // Preloaded plans take the fee as the total, with no multiplication by the
                    // term and no discount.
                    calculatedTotalFee = jsonActivationPlanObject.getDouble("fee");
                }else{
                    // Worked example: fee 4.99, a 6-month term and a discount of 0.1 give 4.99*6 =
                    // 29.94. Applying the discount gives 29.94*0.9 = 26.946, which is floored to
                    // 26.94.
                    floor = Double.valueOf(jsonActivationPlanObject.getDouble("fee"));
                    floor = floor * prepayMonth;
                    floor = (1.0 - discount) * floor;
                    //sample rate 180 on a 24-month term is fixed at $9.95 per month
                    if (sampleRate == 180 && prepayMonth == 24)
                        floor = 9.95 * prepayMonth;
                    // Formatting and then reparsing keeps at most two decimals. "#.##" also drops
                    // trailing zeros, so 26.90 becomes 26.9.
                    calculatedTotalFee = new Double(df.format(floor));
                }

                jsonPrepayPlan = jsonActivationPlanObject.getString("prepayPlan");
                // trackingPlans is reused here as the row label, because the JSON text it held was
                // already parsed above.
                trackingPlans = "$" + calculatedTotalFee.toString() + " for " + prepayMonth.toString() + " months Unlimited Tracking";

                // A 1-month term replaces both the computed total and the label with monthlyfee.
                // The fee stored on tap is then the monthly fee.
                if (prepayMonth == 1){
                    calculatedTotalFee = jsonActivationPlanObject.getDouble("monthlyfee");
                    trackingPlans = "$" + calculatedTotalFee.toString() + " per month Unlimited Tracking";
                }

                // The trial label still quotes calculatedTotalFee, which is the monthlyfee value
                // at this point because the term is 1.
                if (String.valueOf(AddDeviceActivity.get_serialnumb().substring(0, 5)).contains("88862") && prepayMonth == 1 && AddDeviceActivity.get_isPreloaded()) {
                    trackingPlans = "Free 45 Day Trial Period - $" + calculatedTotalFee.toString() + " / mo. After Free Trial";
                }

                // The row keeps the plan name, label, fee and sample rate, which the click handler
                // reads back by position.
                intervals.add(new IntervalDisplay(jsonPrepayPlan, trackingPlans, calculatedTotalFee, sampleRate));
            }
        }catch(Exception e){

        }

        IntervalDisplayAdapter adapter = new IntervalDisplayAdapter(this, android.R.layout.simple_list_item_1, intervals);

        findViewById(R.id.loadingPanel3).setVisibility(View.GONE);
        intervalList.setAdapter(adapter);

        intervalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is hidden and the panel shown while the next screen is started.
                // startActivity returns at once, so both are restored just below.
                findViewById(R.id.loadingPanel3).setVisibility(View.VISIBLE);
                findViewById(R.id.intervalList_).setVisibility(View.GONE);
                totalFee = intervals.get(position).getTotalFee();
                selectedInterval = intervals.get(position).getSampleRate();
                // Without a preloaded device, the description set from TrackingPlanActivity in
                // onCreate is kept.
                if (AddDeviceActivity.get_isPreloaded())
                    prepayPlanSelectedDesc = intervals.get(position).getIntervalvalue();

    /*********************************Custom Events Statements******************************************/

                Copilot.getInstance().Report.logEvent(new CustomAnalyticsEvent("Tracking_Interval_Selected", new HashMap<String, String>() {{
                    put("screen_name", "Select a Tracking Interval");
                    put("event_origin", "App");
                    put("serial_number", AddDeviceActivity.get_serialnumb());
                    // selectedInterval was assigned just above, so the event carries the sample
                    // rate of the tapped row.
                    put("tracking_interval", String.valueOf(selectedInterval));

                }}));


                Intent intent = new Intent(getApplicationContext(), OrderSummaryActivity.class);
                SelectIntervalActivity.this.startActivity(intent);
                findViewById(R.id.loadingPanel3).setVisibility(View.GONE);
                findViewById(R.id.intervalList_).setVisibility(View.VISIBLE);
            }
        });

    }
}
