/*
 * Starts activating a device from a serial number that arrives as a launch extra, as a scan result
 * in onActivityResult, or typed into the manual form. Each route stores the serial in the static
 * _serialnumb, swaps the form for a loading panel and runs jsonProcessing, which POSTs a JSON body
 * holding clienttoken and devicedetails.serialno to the pricing endpoint on a background thread.
 * onPostExecute parses the reply on the UI thread and stores device type, preload flag and plan
 * JSON in static fields that the static getters expose to other screens. It then opens
 * TrackingPlanActivity or SelectIntervalActivity. backBtn and the no-scan button switch between
 * the scan layout and the manual form.
 */
package com.norridor.silvercloud.view.activate;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.norridor.silvercloud.MainActivity;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.video_player;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The static fields belong to the class rather than to one instance, so values set by one request
 * stay readable by later activities and by the next instance of this screen until a later reply
 * overwrites them.
 */
public class AddDeviceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Every request path writes this before sending, and nextActivationBtn writes it even when the
     * typed value then fails the length check.
     */
    private static String _serialnumb="";
    private static String devicetype = "";
    private static String activationPlans = "";
    private static String prepaidPlans = "";
    /**
     * Boxed and unset until a reply reaches the isPreloaded read, so get_isPreloaded returns null
     * before that.
     */
    private static Boolean _isPreloaded;
    /**
     * Defaults to 0 and changes only in the preloaded branch of onPostExecute.
     */
    private static int _prepayMonth;
    String resultCode;
    String avActivationPlan;
    String avPrepaidPlans;
    /**
     * Set to this in onCreate; every AlertDialog in the class is built on it, so it must be
     * assigned before any dialog can appear.
     */
    Context mContext;
    public static String get_serialnumb()
    { return _serialnumb; }

    public static void set_serialnumb(String sn)
    { _serialnumb = sn; }

    public static String get_Devicetype() { return devicetype; }
    public static void set_Devicetype(String devicetype1) { devicetype = devicetype1; }

    public static String get_activationPlans() { return activationPlans; }
    public static void set_activationPlans(String activationPlans1) { activationPlans = activationPlans1; }

    public static String get_prepaidPlans() { return prepaidPlans; }
    public static void set_prepaidPlans(String prepaidPlans1) { prepaidPlans = prepaidPlans1; }

    public static Boolean get_isPreloaded() { return _isPreloaded; }
    public static void set_isPreloaded(Boolean isPreloaded) { _isPreloaded = isPreloaded; }

    public static int get_prepayMonth() { return _prepayMonth; }

    public static void set_prepayMonth(int prepayMonth) { _prepayMonth = prepayMonth; }

    private IntentIntegrator qrScan;
    TextView errTxt;

    @Override
    public void onClick(View v) {
        // Tapping the heading text or the loading panel closes the soft keyboard, using the window
        // token of whichever view holds focus.
        if (v.getId() == R.id.textView6 || v.getId() == R.id.loadingPanel) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Reverses the no-scan button: hides the manual serial form and shows the scan prompt, images,
     * video link and both scan buttons again.
     */
    public void backBtn(View v) {
        findViewById(R.id.textView9).setVisibility(View.GONE);
        findViewById(R.id.serialnumber_).setVisibility(View.GONE);
        findViewById(R.id.errSerialNo).setVisibility(View.GONE);
        findViewById(R.id.cardView4).setVisibility(View.GONE);
        findViewById(R.id.backview).setVisibility(View.GONE);
        findViewById(R.id.textView6).setVisibility(View.VISIBLE);
        findViewById(R.id.imageView4).setVisibility(View.VISIBLE);
        findViewById(R.id.imageView5).setVisibility(View.VISIBLE);
        findViewById(R.id.textView10).setVisibility(View.VISIBLE);
        findViewById(R.id.textView11).setVisibility(View.VISIBLE);
        findViewById(R.id.scanBtn).setVisibility(View.VISIBLE);
        findViewById(R.id.noScan).setVisibility(View.VISIBLE);
    }

    /**
     * Handler for the manual form's next button. It trims the typed serial, checks it locally,
     * then sends it to the pricing request. The outer catch swallows any exception, so a failure
     * here leaves the screen unchanged with no message.
     */
    public void nextActivationBtn(View v) {
        errTxt = findViewById(R.id.errSerialNo);
        EditText sn_ = findViewById(R.id.serialnumber_);

        try {
            String sn = sn_.getText().toString().trim();
            _serialnumb = sn;
            // Only lengths 10 and 15 pass; for example "  123456789012 " trims to 12 characters
            // and gets the error dialog with no request sent.
            if ((_serialnumb.length() != 10) && (_serialnumb.length() != 15)) {
                new AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.serial_number_err_msg))
                        .setPositiveButton("Ok", null)
                        .show();
            }

            else if ((sn.substring(0, 5).contains("88801")) || (sn.substring(0, 5).contains("88803"))) {
                // Reached only for lengths 10 or 15, so substring(0, 5) cannot go out of range. A
                // first five characters of 88801 or 88803 stop the flow here with a fixed message
                // and no request.
                new AlertDialog.Builder(mContext)
                        .setMessage("The serial number you have entered is a 3G device. Please contact Acme Tracking technical support at support@tracker.example to discuss your activation options.")
                        .setPositiveButton("Ok", null)
                        .show();
            } else {
                // The form stays hidden behind the loading panel until onPostExecute shows it
                // again on every outcome.
                findViewById(R.id.cardView4).setVisibility(View.GONE);
                findViewById(R.id.backview).setVisibility(View.GONE);
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

                // Body shape is {"clienttoken": ..., "devicedetails": {"serialno": ...}}; the same
                // body is built in onCreate and onActivityResult, and any put failure is ignored,
                // leaving the fields it did not reach out of the JSON.
                final JSONObject jsonParam = new JSONObject();
                JSONObject devicedetails = new JSONObject();
                try {
                    jsonParam.put("clienttoken", "YOUR_CLIENT_TOKEN");
                    devicedetails.put("serialno", _serialnumb);
                    jsonParam.put("devicedetails", devicedetails);
                } catch (Exception e1) {
                }

                // The request runs off the UI thread; its reply string comes back through
                // onPostExecute on the UI thread.
                new jsonProcessing().execute("https://gateway.tracker.example/activate/GetPricingv3", jsonParam.toString());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Inner, not static, so onPostExecute can change this activity's views and fields. params[0]
     * is the URL and params[1] the JSON body text.
     */
    public class jsonProcessing extends AsyncTask<String, Void, String> {

        /**
         * Returns the reply body as one string. If any step throws, including getInputStream on an
         * HTTP error status, it returns whatever text was read so far, usually "", and
         * onPostExecute then fails to parse it.
         */
        protected String doInBackground(String... params) {
            InputStream is = null;
            String line = "";
            HttpURLConnection urlConnection = null;
            URL url = null;

            try {
                url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                // Output must be enabled before getOutputStream can send the request body.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("POST");

                // The body is sent as UTF-8 bytes, and the stream is closed before the reply is
                // read.
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

                wr.write(params[1].getBytes(StandardCharsets.UTF_8));
                wr.flush();
                wr.close();

                is = urlConnection.getInputStream();
                // No charset is passed, so the reply is decoded with the platform default charset.
                InputStreamReader isw = new InputStreamReader(is);

                // Reads one character at a time and appends it, stopping when read returns -1 at
                // end of stream.
                int data = isw.read();
                while (data != -1) {
                    char current = (char) data;
                    data = isw.read();
                    line = line + current;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after both a full read and a failure, releasing the connection either way.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return line;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // An empty or malformed reply throws here; the catch below puts the form back and
                // says the request failed.
                JSONObject reply = new JSONObject(result);
                JSONObject msg = reply.getJSONObject("message");
                // devicetype and isPreloaded are read before resultCode is checked. A reply
                // without them throws into the same catch.
                devicetype = reply.getString("devicetype");
                Boolean isPreloaded = reply.getBoolean("isPreloaded");
                _isPreloaded = isPreloaded;
                resultCode = msg.getString("resultCode");
                // Trimming and lowercasing mean a server value of " OK " still matches "ok" below.
                resultCode = resultCode.trim();
                String text = msg.getString("text");
                text = text.trim();
                resultCode = resultCode.toLowerCase();

                if (resultCode.equals("ok")) {
                    // Both plan lists are kept as raw JSON text; the static copies are what the
                    // next screen reads through get_activationPlans and get_prepaidPlans.
                    avActivationPlan = reply.getString("ActivationPlans");
                    avPrepaidPlans = reply.getString("PrepaidPlans");
                    activationPlans = avActivationPlan;
                    prepaidPlans = avPrepaidPlans;
                    // Devices that are not preloaded go to plan selection. Preloaded devices first
                    // take prepayMonth from the activation plans, then go to interval selection.
                    if (!isPreloaded) {
                        Intent activate = new Intent(getApplicationContext(), TrackingPlanActivity.class);
                        startActivity(activate);
                    } else {
                        try {
                            JSONArray jArray;
                            // Each element overwrites _prepayMonth, so the last one wins:
                            // [{"prepayMonth":12},{"prepayMonth":24}] leaves 24. An empty array
                            // keeps the earlier value, and a parse error is swallowed, but
                            // SelectIntervalActivity still opens.
                            jArray = new JSONArray(activationPlans);
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jsonObject = jArray.getJSONObject(i);
                                _prepayMonth = jsonObject.getInt("prepayMonth");
                            }
                        } catch (Exception e) {
                        }
                        Intent activate = new Intent(getApplicationContext(), SelectIntervalActivity.class);
                        startActivity(activate);
                    }
                    // The form is restored after the next screen starts, so coming back to this
                    // activity shows the form rather than the loading panel.
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    findViewById(R.id.cardView4).setVisibility(View.VISIBLE);
                    findViewById(R.id.backview).setVisibility(View.VISIBLE);
                } else {
                    // Any other resultCode shows the server's trimmed text as the message and
                    // returns the user to the form.
                    new AlertDialog.Builder(mContext)
                            .setMessage(text)
                            .setPositiveButton("Ok", null)
                            .show();
                    findViewById(R.id.cardView4).setVisibility(View.VISIBLE);
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    findViewById(R.id.backview).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Covers an empty or unparsable reply, missing keys and any other exception in the
                // success path, always restoring the form.
                new AlertDialog.Builder(mContext).setMessage(R.string.request_failed).setPositiveButton("Ok", null).show();
                findViewById(R.id.cardView4).setVisibility(View.VISIBLE);
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                findViewById(R.id.backview).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Replaces whatever is in frameLayout and records the change on the back stack, so Back
     * returns to the previous content.
     */
    void openFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frameLayout, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_add_device);

        // Assigned before the extras branch, which may show a dialog or start a request whose
        // reply needs mContext.
        mContext = this;
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);

        // Extras are present when another screen starts this one with a serialno value, and that
        // value is checked before any request is sent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String serialno = extras.getString("serialno");
            String result = serialno;
            // This exact value is refused with a prompt to re-enter the serial.
            if (result.equals("8881120001")) {
                new AlertDialog.Builder(mContext)
                        .setMessage(R.string.please_reenter_serial_nmber)
                        .setPositiveButton("Ok", null)
                        .show();
            }

            else if(result.toUpperCase().contains("NORRIDOR")) {
                // A value whose upper-cased text contains the checked literal is treated as the
                // wrong QR code and gets a warning instead of a request.
                new AlertDialog.Builder(mContext)
                        .setTitle("Verify")
                        .setMessage(Html.fromHtml("We had a problem processing the QR code. Please make sure you are scanning the <b>QR code on the back of your device.</b> If the problem persists, please contact Acme Tracking at 555-555-0100."))
                        .setPositiveButton("Ok", null)
                        .show();
            }
            else {
                // Only a serial whose first six characters are 888222 is rewritten to start with
                // 888220; for example "888222123456" becomes "888220123456", while "123888222" is
                // sent as is.
                if (serialno.contains("888222")) {
                    String prefix = serialno.substring(0, 6);
                    String rest = serialno.substring(6);
                    if (prefix.contains("888222"))
                        result = "888220" + rest;
                    else
                        result = serialno;
                } else
                    result = serialno;
                _serialnumb = result;

                // Same loading-panel swap and request body as nextActivationBtn, but with the
                // rewritten serial.
                findViewById(R.id.cardView4).setVisibility(View.GONE);
                findViewById(R.id.backview).setVisibility(View.GONE);
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

                final JSONObject jsonParam = new JSONObject();
                JSONObject devicedetails = new JSONObject();
                try {
                    jsonParam.put("clienttoken", "YOUR_CLIENT_TOKEN");
                    devicedetails.put("serialno", result);
                    jsonParam.put("devicedetails", devicedetails);
                } catch (Exception e1) {
                }

                new jsonProcessing().execute("https://gateway.tracker.example/activate/GetPricingv3", jsonParam.toString());

            }
        }

        // Marks this screen's own item as selected in the bottom navigation bar.
        BottomNavigationView bottomNav = findViewById(R.id.bottomNav);
        bottomNav.getMenu().findItem(R.id.activate_new_device).setChecked(true);


        // These run after any request has started, but the reply is handled only after onCreate
        // returns, so onPostExecute's changes to cardView4 and backview still take effect.
        findViewById(R.id.textView9).setVisibility(View.GONE);
        findViewById(R.id.serialnumber_).setVisibility(View.GONE);
        findViewById(R.id.errSerialNo).setVisibility(View.GONE);
        findViewById(R.id.cardView4).setVisibility(View.GONE);
        findViewById(R.id.backview).setVisibility(View.GONE);

        // Each item starts its target activity. Picking this screen's own item starts a new
        // instance of it, and view_all opens MainActivity with activitymain set to "0". Returning
        // true keeps the tapped item shown as selected.
        bottomNav.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    Intent intent = null;

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                        switch (menuItem.getItemId()) {
                            case R.id.device_list:
                                intent = new Intent(mContext, MainActivity.class);
                                mContext.startActivity(intent);
                                menuItem.setChecked(true);
                                return true;

                            case R.id.activate_new_device:
                                intent = new Intent(mContext, AddDeviceActivity.class);
                                mContext.startActivity(intent);
                                menuItem.setChecked(true);
                                return true;

                            case R.id.view_all:
                                intent = new Intent(mContext, MainActivity.class);
                                intent.putExtra("activitymain", "0");
                                mContext.startActivity(intent);
                                menuItem.setChecked(true);
                                return true;

                            case R.id.resources:
                                intent = new Intent(mContext, ResourcesActivity.class);
                                mContext.startActivity(intent);
                                menuItem.setChecked(true);
                                return true;
                        }
                        return true;
                    }
                });

        // Keeps the keyboard closed when the screen opens, even though the serial field exists in
        // the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // onActivityResult reads results through IntentIntegrator, so a scan started from this
        // integrator comes back there.
        qrScan = new IntentIntegrator(this);
        qrScan.setOrientationLocked(false);
        qrScan.addExtra("PROMPT_MESSAGE", "Scan QR Code");


        final EditText sn = findViewById(R.id.serialnumber_);
        // The cursor stays hidden until the field is tapped.
        sn.setCursorVisible(false);
        sn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sn.setCursorVisible(true);
            }
        });

        // The video link opens video_player with a title and a tutorial URL passed as extras.
        TextView vidTextView = findViewById(R.id.textView11);
        vidTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activate = new Intent(mContext, video_player.class);
                activate.putExtra("title", "Activate Device");
                activate.putExtra("url", "https://portal.tracker.example/support/media/mov/DROID_01_HowToActivateDevice_LASTutorials_2021.mov");
                mContext.startActivity(activate);
            }
        });
        // The scan button opens ScanActivity as a separate screen.
        final Button button = findViewById(R.id.scanBtn);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent activate = new Intent(getApplicationContext(), ScanActivity.class);
                startActivity(activate);
            }
        });
        // Reverses backBtn: hides the scan prompt and shows the manual serial form, then moves
        // focus to the field and asks for the keyboard.
        final Button noScanBtn = findViewById(R.id.noScan);
        noScanBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                findViewById(R.id.textView6).setVisibility(View.GONE);
                findViewById(R.id.imageView4).setVisibility(View.GONE);
                findViewById(R.id.scanBtn).setVisibility(View.GONE);
                findViewById(R.id.noScan).setVisibility(View.GONE);
                findViewById(R.id.imageView5).setVisibility(View.GONE);
                findViewById(R.id.textView10).setVisibility(View.GONE);
                findViewById(R.id.textView11).setVisibility(View.GONE);
                findViewById(R.id.textView9).setVisibility(View.VISIBLE);
                findViewById(R.id.serialnumber_).setVisibility(View.VISIBLE);
                findViewById(R.id.errSerialNo).setVisibility(View.VISIBLE);
                findViewById(R.id.cardView4).setVisibility(View.VISIBLE);
                findViewById(R.id.backview).setVisibility(View.VISIBLE);
                final EditText sn = findViewById(R.id.serialnumber_);
                // The field is made focusable first so requestFocus can give it focus before the
                // keyboard is requested.
                sn.setFocusable(true);
                sn.setFocusableInTouchMode(true);
                sn.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(sn, InputMethodManager.SHOW_IMPLICIT);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returns null when the request code is not the integrator's, and that case goes to the
        // superclass at the end.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null) {
            //qrcode found
            if (result.getContents() != null) {
                // if qr contains data
                if (result.getContents().equals("8881120001")) {
                    // Same fixed-value rejection as the extras path in onCreate. Unlike that path,
                    // scanned text gets neither the literal check nor the 888222 prefix rewrite.
                    new AlertDialog.Builder(mContext)
                            .setMessage(R.string.please_reenter_serial_nmber)
                            .setPositiveButton("Ok", null)
                            .show();

                } else {
                    // The scanned text is stored and sent exactly as read; a result with null
                    // contents, such as a cancelled scan, does nothing.
                    _serialnumb = result.getContents();

                    findViewById(R.id.cardView4).setVisibility(View.GONE);
                    findViewById(R.id.backview).setVisibility(View.GONE);
                    findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

                    final JSONObject jsonParam = new JSONObject();
                    JSONObject devicedetails = new JSONObject();
                    try {
                        jsonParam.put("clienttoken", "YOUR_CLIENT_TOKEN");
                        devicedetails.put("serialno", result.getContents());
                        jsonParam.put("devicedetails", devicedetails);
                    } catch (Exception e1) {
                    }

                    new jsonProcessing().execute("https://gateway.tracker.example/activate/GetPricingv3", jsonParam.toString());

                }

            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
