/*
 * Shows a list of location-update intervals for one device and, when the user confirms a choice,
 * posts it as JSON to a remote endpoint and reports the result. onCreate wires the bottom
 * navigation and builds a fixed list of eight options with a click handler. Confirming an option
 * logs an analytics event, shows the loading panel and starts jsonProcessing. Its background step
 * does the POST; its result step hides the panel and shows a dialog. The device serial number
 * arrives as an intent extra and goes into both the event and the request, and mCtx, set in
 * onCreate, backs every listener and dialog.
 */
package com.norridor.silvercloud.view.energySaver;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyvotia.analytics.CustomAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norridor.silvercloud.MainActivity;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.adapters.EnergySaverAdapter;
import com.norridor.silvercloud.classes.EnergySaverDisplay;
import com.norridor.silvercloud.util.AppPreferences;
import com.norridor.silvercloud.video_player;
import com.norridor.silvercloud.view.activate.AddDeviceActivity;
import com.norridor.silvercloud.view.activate.ResourcesActivity;
import com.norridor.silvercloud.view.deviceList.DeviceListFragment;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class EnergySaverActivity extends AppCompatActivity {

    /**
     * Holds this activity once onCreate has run, so listeners and jsonProcessing must only fire
     * after onCreate.
     */
    private Context mCtx;


    /**
     * Fixes the list's height to its full content so every row shows without the list scrolling
     * itself. It inflates each row fresh through getView with no recycled view, measures it
     * unconstrained, sums the heights and adds one divider between each pair of rows. For example,
     * 8 rows of 120px with 2px dividers give 960 + 2 * 7 = 974px.
     */
    public void justifyListViewHeightBasedOnChildren (ListView listView) {

        ListAdapter adapter = listView.getAdapter();

        // With no adapter there is nothing to measure, so the layout params stay as they were.
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams par = listView.getLayoutParams();
        par.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(par);
        // The new height only takes effect after a layout pass, which requestLayout schedules.
        listView.requestLayout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes this screen and returns to the activity below it in the
        // back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energy_saver);
        mCtx = this;
        BottomNavigationView navigation = findViewById(R.id.bottomNav);
        Menu menu = navigation.getMenu();
        MenuItem currentItem = menu.findItem(R.id.device_list);
        // Highlights the device list tab when the screen opens.
        currentItem.setChecked(true);
        navigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                        // Each tab starts a new activity on top of this one without finishing it.
                        // view_all differs from device_list only by the "activitymain" extra of
                        // "0". Unmatched ids fall through and still return true, so the tap is
                        // accepted as a selection.
                        switch (item.getItemId()) {
                            case R.id.device_list:
                                Intent i = new Intent(mCtx, MainActivity.class);
                                mCtx.startActivity(i);
                                item.setChecked(true);

                                return true;
                            case R.id.view_all:
                                i = new Intent(mCtx, MainActivity.class);
                                i.putExtra("activitymain", "0");
                                mCtx.startActivity(i);
                                item.setChecked(true);

                                return true;
                            case R.id.activate_new_device:
                                i = new Intent(mCtx, AddDeviceActivity.class);
                                mCtx.startActivity(i);
                                item.setChecked(true);
                                return true;
                            case R.id.resources:
                                i = new Intent(mCtx, ResourcesActivity.class);
                                mCtx.startActivity(i);
                                item.setChecked(true);
                                return true;
                        }
                        return true;
                    }
                }
        );

        StringBuilder stringBuilder = new StringBuilder();
        View load = findViewById(R.id.energyloadingPanel);
        // Hidden until a confirmed request starts: the confirm handler shows it and onPostExecute
        // hides it again.
        load.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        String value = "";
        String serialno = "";
        // Without extras both values keep their empty defaults, and the empty serial number is
        // what the event and request then carry.
        if (extras != null) {
            value = extras.getString("interval");
            serialno = extras.getString("serialno");
        }
        TextView alertTxt = findViewById(R.id.alertTxt);

        // Tapping the alert text opens the video player with a title and url passed as extras.
        alertTxt.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent i = new Intent(mCtx, video_player.class);
                        i.putExtra("title","Energy Saver Mode");
                        i.putExtra("url","https://portal.tracker.example/support/media/mov/IOS_10_EnergySaverMode_Tutorials_2021.mov");
                        mCtx.startActivity(i);
                    }
                }
        );
        ListView EnergySaveroptionsList = findViewById(R.id.energySaverOptions);
        // Rows in display order, each with a label, a range text and a code sent as "hr". The last
        // row uses code "0", which the click handler checks to tell full tracking mode from the
        // interval rows.
        List<EnergySaverDisplay> EnergySaverlist = new ArrayList<EnergySaverDisplay>();

        String alert= this.getString(R.string.update_location_30_mins);
        String alertend= this.getString(R.string.day_10_15);
        EnergySaverlist.add(new EnergySaverDisplay(alert, alertend,"030"));

        alert= this.getString(R.string.update_location_1_hr);
        alertend= this.getString(R.string.day_15_30);
        EnergySaverlist.add(new EnergySaverDisplay(alert, alertend,"1"));

        alert= this.getString(R.string.update_location_2_hrs);
        alertend= this.getString(R.string.month_1_1_5);
        EnergySaverlist.add(new EnergySaverDisplay(alert, alertend,"2"));

        alert= this.getString(R.string.update_location_4_hrs);
        alertend= this.getString(R.string.month_1_5_2_5);
        EnergySaverlist.add(new EnergySaverDisplay(alert, alertend,"4"));

        alert= this.getString(R.string.update_location_6_hrs);
        alertend= this.getString(R.string.month_2_3);
        EnergySaverlist.add(new EnergySaverDisplay(alert, alertend,"6"));

        alert= this.getString(R.string.update_location_12_hrs);
        alertend= this.getString(R.string.month_3_4);
        EnergySaverlist.add(new EnergySaverDisplay(alert, alertend,"12"));

        alert= this.getString(R.string.update_location_24_hrs);
        alertend= this.getString(R.string.month_4_6);
        EnergySaverlist.add(new EnergySaverDisplay(alert, alertend,"24"));

        alert= this.getString(R.string.full_tracking_mode);
        // Read once at creation, so the row reflects the interval selected at that moment; 10
        // would give "10 Second Updates".
        int interval=DeviceListFragment.Companion.getSelectedInterval();

        String timer=interval+" Second Updates";
        EnergySaverlist.add(new EnergySaverDisplay(alert, timer,"0"));

        EnergySaverAdapter EnergyAdapter =
                new EnergySaverAdapter(this, android.R.layout.simple_list_item_1, EnergySaverlist);
        EnergySaveroptionsList.setAdapter(EnergyAdapter);

        // Copied into a local that is never reassigned so the anonymous listeners below can
        // capture it.
        String finalSerialno = serialno;
        EnergySaveroptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {

                String title;
                String content;
                // position indexes EnergySaverlist directly because the adapter was built from
                // this same list in the same order.
                if(EnergySaverlist.get(position).getTime().equals("0")) {
                    title=EnergySaverActivity.this.getString(R.string.full_tracking_mode);
                    content=EnergySaverActivity.this.getString(R.string.energy_mode_warning);
                }else{
                    title=EnergySaverActivity.this.getString(R.string.energy_saver);
                    content=EnergySaverActivity.this.getString(R.string.energy_mode_conf);
                }
                new AlertDialog.Builder(mCtx)
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Logged on confirm, before the request is sent, so it is recorded
                                // whatever the server later answers.
                                Copilot.getInstance().Report.logEvent(new CustomAnalyticsEvent("EnergySaver_Selected", new HashMap<String, String>() {{
                                    put("screen_name", "EnergySaver");
                                    put("thing_id", finalSerialno);
                                    put("option_selected", EnergySaverlist.get(position).getTime());
                                }}));
                                findViewById(R.id.energyloadingPanel).setVisibility(View.VISIBLE);
                                // Any exception from put is caught and the request is still sent
                                // with whichever fields were set.
                                JSONObject request = new JSONObject();
                                try {
                                    request.put("clienttoken", "YOUR_CLIENT_TOKEN");
                                    request.put("deviceId", finalSerialno);
                                    request.put("username", AppPreferences.username_);
                                    request.put("password", AppPreferences.password_);
                                    request.put("hr", EnergySaverlist.get(position).getTime());


                                } catch (Exception e) {

                                }
                                // execute runs doInBackground off the main thread with the URL as
                                // params[0] and the JSON body as params[1], then passes its string
                                // to onPostExecute on the main thread.
                                new jsonProcessing().execute("https://gateway.tracker.example/Track/LowPowerMode", request.toString());

                            }
                        })
                        .setNegativeButton("Cancel", null).show();
            }
        });

        justifyListViewHeightBasedOnChildren(EnergySaveroptionsList);
    }

    /**
     * Inner, non-static class so it can reach findViewById, mCtx and finish on the enclosing
     * activity.
     */
    public class jsonProcessing extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            Boolean result = false;
            // Hidden first so the loading panel clears on every outcome, including a parse
            // failure.
            View load = findViewById(R.id.energyloadingPanel);
            load.setVisibility(View.GONE);
            try {
                // Expects a body shaped like {"message":{"result":true}}. An empty or malformed
                // response throws into the catch below, which says the request failed and leaves
                // the screen open.
                JSONObject json = new JSONObject(output);
                JSONObject message = json.getJSONObject("message");
                result = message.getBoolean("result");


                // Both the true and the false branch close the screen when Ok is pressed; they
                // differ only in the message shown.
                if (result) {
                    new AlertDialog.Builder(mCtx)
                            .setTitle(EnergySaverActivity.this.getString(R.string.energy_saver))
                            .setMessage(EnergySaverActivity.this.getString(R.string.command_sent))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            }).show();
                } else {
                    new AlertDialog.Builder(mCtx)
                            .setTitle(EnergySaverActivity.this.getString(R.string.energy_saver))
                            .setMessage("Command Failed to Sent")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            }).show();

                }
            } catch (Exception e) {
                // No click listener is given, so Ok only dismisses the dialog and the user can
                // pick again.
                new AlertDialog.Builder(mCtx).setTitle(EnergySaverActivity.this.getString(R.string.energy_saver)).setMessage(R.string.request_failed).setPositiveButton("Ok", null).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream data = null;
            String response = "";
            HttpURLConnection connection = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true); //Allow Inputs
                connection.setDoOutput(true); //Allow Outputs
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestMethod("POST");

                // The body is written and the stream closed before getInputStream, which completes
                // the request and waits for the response.
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(params[1].getBytes(StandardCharsets.UTF_8));
                wr.flush();
                wr.close();
                data = connection.getInputStream();
                InputStreamReader isw = new InputStreamReader(data);

                int read = isw.read();
                int cur;

                // Reads one character ahead: read holds the current character and cur the next, so
                // the loop stops on -1 without appending it. For "ok" it reads 'o', 'k', then -1
                // and appends 'o' then 'k'.
                while (read != -1) {
                    cur = isw.read();
                    response += (char) read;
                    read = cur;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, so the connection is released either way.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return response;
        }
    }


}
