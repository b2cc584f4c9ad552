/*
 * Shows a help screen of fifteen text entries, and tapping most of them opens the video player
 * activity with a title and a video address as extras. On creation it sets the layout, logs a
 * HelpfulVideos_Selected analytics event, marks the resources tab in the bottom navigation bar and
 * attaches one click listener per entry. One entry instead shows a dialog with written steps for
 * cancelling the service. The last entry opens a web video through an ACTION_VIEW intent. mCtx
 * holds the activity itself, and the listeners use it to build and start intents.
 */
package com.norridor.silvercloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyvotia.analytics.CustomAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norridor.silvercloud.view.activate.AddDeviceActivity;
import com.norridor.silvercloud.view.activate.ResourcesActivity;

import java.util.HashMap;

public class HelpfulVideos extends AppCompatActivity {

    /**
     * Set to this activity in onCreate before any listener is attached, so the anonymous listeners
     * can start activities and build dialogs from it.
     */
    private Context mCtx;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which look up views inside
        // it.
        setContentView(R.layout.activity_helpful_videos);

        mCtx = this;


        // The event's parameters come from a double-brace HashMap: an anonymous subclass whose
        // initializer puts the single screen_name entry.
        Copilot.getInstance().Report.logEvent(new CustomAnalyticsEvent("HelpfulVideos_Selected", new HashMap<String, String>() {{
            put("screen_name", "HelpfulVideos");
        }}));

       // init the help entries
        TextView tx1 = findViewById(R.id.tx1);
        // Every one of these views gets a listener below, so each id must exist as a TextView in
        // activity_helpful_videos; a missing id would leave a null reference and fail at
        // setOnClickListener.
        TextView tx2 = findViewById(R.id.tx2);
        TextView tx3 = findViewById(R.id.tx3);
        TextView tx4 = findViewById(R.id.tx4);
        TextView tx5 = findViewById(R.id.tx5);
        TextView tx6 = findViewById(R.id.tx6);
        TextView tx7 = findViewById(R.id.tx7);
        TextView tx8 = findViewById(R.id.tx8);
        TextView tx9 = findViewById(R.id.tx9);
        TextView tx10 = findViewById(R.id.tx10);
        TextView tx11 = findViewById(R.id.tx11);
        TextView tx12 = findViewById(R.id.tx12);
        TextView tx13 = findViewById(R.id.tx13);
        TextView tx14 = findViewById(R.id.tx14);
        TextView tx15 = findViewById(R.id.tx15);



        // setting up the nav bar for navigation
        BottomNavigationView bottomNav = findViewById(R.id.bottomNav);

        // configuring the nav bar to highlight the correct icon for the current activity
        bottomNav.getMenu().findItem(R.id.resources).setChecked(true);

        // implementing navigation between the devicelist, activate new device, resources and view all
        // activities
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            // Every branch, including an unmatched item id, returns true, so the bar always treats
            // the tap as handled and shows that item as selected.
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // navigate to another screen
                switch (item.getItemId()) {
                    // view_all and device_list both open MainActivity. Only view_all adds the
                    // activitymain extra with value "0", so that extra is the only difference
                    // between the two launches.
                    case R.id.view_all:
                        Intent viewAll = new Intent(mCtx, MainActivity.class);
                        viewAll.putExtra("activitymain", "0");
                        mCtx.startActivity(viewAll);
                        // Checking the item after startActivity keeps this bar's highlight on the
                        // tapped tab while the new activity starts.
                        item.setChecked(true);
                        return true;

                    case R.id.device_list:
                        Intent deviceList = new Intent(mCtx, MainActivity.class);
                        mCtx.startActivity(deviceList);
                        item.setChecked(true);
                        return true;

                    case R.id.activate_new_device:
                        Intent activateNewDevice = new Intent(mCtx, AddDeviceActivity.class);
                        mCtx.startActivity(activateNewDevice);
                        item.setChecked(true);
                        return true;

                    // Selecting the tab that is already marked for this screen still starts a new
                    // ResourcesActivity rather than staying here.
                    case R.id.resources:
                        Intent resources = new Intent(mCtx, ResourcesActivity.class);
                        mCtx.startActivity(resources);
                        item.setChecked(true);
                        return true;
                }
                return true;
            }
        });



        // Video entries follow this pattern: a new intent to video_player carrying a title extra
        // and a url extra naming the video file, started from mCtx.
        tx1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent videoPlayer = new Intent(mCtx, video_player.class);
                videoPlayer.putExtra("title","App Features Overview");
                videoPlayer.putExtra("url","https://portal.vendor.example/support/media/mov/IOS_03_AppFeaturesOverview_LASTutorials_2021.mov");
                mCtx.startActivity(videoPlayer);
            }
        });

        tx2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent videoPlayer = new Intent(mCtx, video_player.class);
                videoPlayer.putExtra("title","Powering On/Off");
                videoPlayer.putExtra("url","https://portal.vendor.example/support/media/mov/02_PowerOnOff_LASTutorials_2021.mov");
                mCtx.startActivity(videoPlayer);
            }
        });

        tx3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent videoPlayer = new Intent(mCtx, video_player.class);
                videoPlayer.putExtra("title","54 Placement");
                videoPlayer.putExtra("url","https://portal.vendor.example/support/media/mov/01_54Placement_LASTutorials_2021.mov");
                mCtx.startActivity(videoPlayer);

            }
        });


        tx4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent videoPlayer = new Intent(mCtx, video_player.class);
                videoPlayer.putExtra("title","Activate Device");
                videoPlayer.putExtra("url","https://portal.vendor.example/support/media/mov/DROID_01_HowToActivateDevice_LASTutorials_2021.mov");
                mCtx.startActivity(videoPlayer);


            }
        });



        // Unlike the entries around it, this one opens no video. It shows a text dialog whose
        // Close button has a null listener, so tapping it only dismisses the dialog.
        tx5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AlertDialog.Builder(mCtx)
                        .setMessage("Cancel the service via Resources > Account Management > Enter PIN or Password > Cancel Service > Deactivate")
                        .setPositiveButton("Close", null).show();


            }
        });



        // tx6 through tx14 repeat the tx1 pattern, changing only the title and url strings, and
        // keep the same extra keys.
        tx6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            Intent videoPlayer = new Intent(mCtx, video_player.class);
            videoPlayer.putExtra("title","Historical Playback");
            videoPlayer.putExtra("url","https://portal.vendor.example/support/media/mov/IOS_09_DeviceHistoryPlayback_LASTutorials_2021.mov");
                mCtx.startActivity(videoPlayer);
            }
        });


        tx7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent videoPlayer = new Intent(mCtx, video_player.class);
                videoPlayer.putExtra("title","Instafence Alerts");
                videoPlayer.putExtra("url","https://portal.vendor.example/support/media/mov/IOS_11_InstaFenceAlerts_LASTutorials_2021.mov");
                mCtx.startActivity(videoPlayer);


            }
        });


        tx8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent videoPlayer = new Intent(mCtx, video_player.class);
                videoPlayer.putExtra("title","Energy Saver Mode");
                videoPlayer.putExtra("url","https://portal.vendor.example/support/media/mov/IOS_10_EnergySaverMode_LASTutorials_2021.mov");
                mCtx.startActivity(videoPlayer);

            }
        });


        tx9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent videoPlayer = new Intent(mCtx, video_player.class);
                videoPlayer.putExtra("title","Lights On/Off");
                videoPlayer.putExtra("url","https://portal.vendor.example/support/media/mov/IOS_12_LightsOnOff_LASTutorials_2021.mov");
                mCtx.startActivity(videoPlayer);
            }
        });


        tx10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent videoPlayer = new Intent(mCtx, video_player.class);
                videoPlayer.putExtra("title","Change Payment Method");
                videoPlayer.putExtra("url","https://portal.vendor.example/support/media/mov/IOS_07_ChangePaymentMethod_LASTutorials_2021.mov");
                mCtx.startActivity(videoPlayer);

            }
        });


        tx11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent videoPlayer = new Intent(mCtx, video_player.class);
                videoPlayer.putExtra("title","Handle Account Suspension");
                videoPlayer.putExtra("url","https://portal.vendor.example/support/media/mov/IOS_04_AccountSuspendedNotice_LASTutorials_2021.mov");
                mCtx.startActivity(videoPlayer);


            }
        });



        tx12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent videoPlayer = new Intent(mCtx, video_player.class);
                videoPlayer.putExtra("title","Change Password");
                videoPlayer.putExtra("url","https://portal.vendor.example/support/media/mov/IOS_06_ChangeForgotPassword_LASTutorials_2021_1.mov");
                mCtx.startActivity(videoPlayer);


            }
        });


        tx13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent videoPlayer = new Intent(mCtx, video_player.class);
                videoPlayer.putExtra("title","App Settings");
                videoPlayer.putExtra("url","https://portal.vendor.example/support/media/mov/IOS_08_AppSettingsOverview_LASTutorials_2021.mov");
                mCtx.startActivity(videoPlayer);


            }
        });



        tx14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent videoPlayer = new Intent(mCtx, video_player.class);
                videoPlayer.putExtra("title","Install Waterproof Gasket");
                videoPlayer.putExtra("url","https://portal.vendor.example/support/media/mov/04_Charge-InstallWaterproofGasket_LASTutorials_2021.mov");
                mCtx.startActivity(videoPlayer);



            }
        });


        // The last entry skips video_player and hands a web link to the system with ACTION_VIEW,
        // so the platform picks the app that opens it.
        tx15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent youtube = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=bYOdcaHQDKA&feature=youtu.be"));
                // Called on the activity directly rather than through mCtx; both refer to the same
                // instance, so the result is the same.
                startActivity(youtube);

            }
        });





    }
}
