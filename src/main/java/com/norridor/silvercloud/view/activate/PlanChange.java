/*
 * Shows a subscription's serial number and current tracking plan, and lists the other update
 * intervals it can switch to. All three values come from static getters on
 * MyActiveSubscriptionsAdapter, so that adapter must have stored them before this screen starts.
 * The current interval in seconds chooses which five options go into the list, which
 * PlanChangeAdapter renders. The ListView is then resized to the total height of its rows. A
 * bottom navigation bar opens other screens.
 */
package com.norridor.silvercloud.view.activate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norridor.silvercloud.MainActivity;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.adapters.MyActiveSubscriptionsAdapter;
import com.norridor.silvercloud.adapters.PlanChangeAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlanChange extends AppCompatActivity {

    private Context mContext = null;

    private Spinner dropdown;

    ProgressDialog progressDialog;

    private Integer currentPlan = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_change);

        mContext = this;

        BottomNavigationView btmNav = findViewById(R.id.bottomNav);

        // The resources item starts out checked on this screen.
        btmNav.getMenu().findItem(R.id.resources).setChecked(true);

        // Each known item starts its screen and marks itself checked; returning true keeps the bar
        // showing the selection, even for ids the switch does not handle.
        btmNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                int id = item.getItemId();

                switch (id) {
                    case R.id.resources:
                        Intent resourcesIntent = new Intent(mContext, ResourcesActivity.class);
                        mContext.startActivity(resourcesIntent);
                        item.setChecked(true);
                        break;
                    case R.id.view_all:
                        Intent viewAllIntent = new Intent(mContext, MainActivity.class);
                        // Differs from the device_list branch only by this extra; both start
                        // MainActivity.
                        viewAllIntent.putExtra("activitymain", "0");
                        mContext.startActivity(viewAllIntent);
                        item.setChecked(true);
                        break;
                    case R.id.device_list:
                        Intent deviceListIntent = new Intent(mContext, MainActivity.class);
                        mContext.startActivity(deviceListIntent);
                        item.setChecked(true);
                        break;
                    case R.id.activate_new_device:
                        Intent newDeviceIntent = new Intent (mContext, AddDeviceActivity.class);
                        mContext.startActivity(newDeviceIntent);
                        item.setChecked(true);
                        break;
                }

                return true;
            }
        });

        progressDialog = new ProgressDialog(PlanChange.this, R.style.ProgressBar);

        // Static getters return whatever MyActiveSubscriptionsAdapter last stored, so the shown
        // values follow the subscription that adapter last handled.
        String serialno = MyActiveSubscriptionsAdapter.getserialno();
        EditText editserialno = findViewById(R.id.serialnoTxt);
        editserialno.setText(serialno);

        String trackingPlan = MyActiveSubscriptionsAdapter.gettrackingplan();
        EditText editcurrentPlan = findViewById(R.id.existingPlanTxt);
        editcurrentPlan.setText(trackingPlan);

        ListView planChangeList = findViewById(R.id.planChangeList_);

        List<com.norridor.silvercloud.classes.PlanChange> planChangeArray = new ArrayList<>();

        // Integer unboxed in each comparison below, so a null from the getter throws
        // NullPointerException here; a value other than 180, 60, 30, 10, 5 or 3 matches no block
        // and leaves the list empty.
        final Integer currentPlan_ = MyActiveSubscriptionsAdapter.get_currentPlan_();

        // offer every update interval except the current one
        if (currentPlan_ == 180){
            // Values are seconds and each block lists the other five intervals from slowest to
            // fastest; for a current plan of 30 the list is 180, 60, 10, 5, 3.
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(60, "1-Minute Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(30, "30-Second Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(10, "10-Second Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(5, "5-Second Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(3, "3-Second Updates"));
        }

        // Separate ifs rather than else-ifs, but the tested values differ, so at most one block
        // adds entries.
        if (currentPlan_ == 60){
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(180, "3-Minute Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(30, "30-Second Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(10, "10-Second Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(5, "5-Second Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(3, "3-Second Updates"));
        }

        if (currentPlan_ == 30){
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(180, "3-Minute Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(60, "1-Minute Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(10, "10-Second Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(5, "5-Second Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(3, "3-Second Updates"));
        }

        if (currentPlan_ == 10){
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(180, "3-Minute Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(60, "1-Minute Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(30, "30-Second Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(5, "5-Second Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(3, "3-Second Updates"));
        }

        if (currentPlan_ == 5){
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(180, "3-Minute Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(60, "1-Minute Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(30, "30-Second Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(10, "10-Second Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(3, "3-Second Updates"));
        }

        if (currentPlan_ == 3){
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(180, "3-Minute Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(60, "1-Minute Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(30, "30-Second Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(10, "10-Second Updates"));
            planChangeArray.add(new com.norridor.silvercloud.classes.PlanChange(5, "5-Second Updates"));
        }

        // Row appearance is left to PlanChangeAdapter, given the list and this built-in layout id.
        PlanChangeAdapter planChangeAdapter = new PlanChangeAdapter(PlanChange.this, android.R.layout.simple_list_item_1, planChangeArray);
        planChangeList.setAdapter(planChangeAdapter);

        // Must follow setAdapter, since the helper measures the adapter's rows.
        justifyListViewHeightBasedOnChildren(planChangeList);
    }

    public void justifyListViewHeightBasedOnChildren (ListView listView) {

        // With no adapter the method returns and the list keeps its layout height.
        ListAdapter adapter = listView.getAdapter();

        if (adapter == null) {
            return;
        }

        int totalHeight = 0;

        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView builds a fresh row for each position just for measuring.
            View listItem = adapter.getView(i, null, listView);
            // A spec of 0 means MeasureSpec.UNSPECIFIED with size 0, so each row reports the
            // height it asks for.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams par = listView.getLayoutParams();
        // Dividers sit only between rows, so n rows get n-1; max keeps an empty list at 0. With 5
        // rows of 48 px and a 2 px divider: 240 + 2*4 = 248.
        par.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
        listView.setLayoutParams(par);
        // The new height takes effect only after this layout pass.
        listView.requestLayout();
    }

}
