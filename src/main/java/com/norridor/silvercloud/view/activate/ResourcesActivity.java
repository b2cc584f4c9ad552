/*
 * Shows the resources menu and wires each of its rows. On creation it posts a request for support
 * contact details in the background; when the reply reports resultCode "ok", the fields are stored
 * and the contact-support row is set to open ContactUsActivity with them. The password row first
 * asks for the password or PIN, posts it with the stored username for validation, and on an "ok"
 * reply opens AccountManagement with the returned pin and counts. Sign out blanks static
 * credential and card values held by other activities, ends the library session and starts
 * LoginActivity. The two background tasks send and read requests the same way and report back on
 * the main thread through onPostExecute.
 */
package com.norridor.silvercloud.view.activate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyvotia.analytics.CustomAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norridor.silvercloud.HelpfulVideos;
import com.norridor.silvercloud.MainActivity;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.SettingsActivity;
import com.norridor.silvercloud.util.AppPreferences;
import com.norridor.silvercloud.view.login.LoginActivity;
import com.norridor.silvercloud.view.managecards.ManageCardsActivity;
import com.norridor.silvercloud.view.managedevices.ManageDevices;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;

public class ResourcesActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; the anonymous listeners and the inner tasks use it as the
     * Context for intents and dialogs.
     */
    Context mContext;
    /**
     * Gets a click listener only in jsonProcessing2.onPostExecute after an "ok" reply, so until
     * then tapping it starts nothing from this class.
     */
    TextView ContactSupportTxt;
    /**
     * Overwritten each time OK is pressed in the password dialog, just before it is put into the
     * validation request.
     */
    private String enteredPassword= "";
    /**
     * This field and the ones up to textsupportmessage are filled from the support-details reply;
     * until it arrives they hold empty strings, and IsWithinSupportHours holds true.
     */
    private String callUs = "";
    private String location = "";
    private String emailAddress = "";
    private String textSupportKeyword = "";
    private String textSupportNumber = "";
    private Boolean IsWithinSupportHours = true;
    private String textsupportmessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resources);
        mContext = this;

        // Hidden at start; it is shown only while the password check runs, and
        // jsonProcessing.onPostExecute hides it again.
        findViewById(R.id.actmgmtloadingPanel).setVisibility(View.GONE);
        ContactSupportTxt = findViewById(R.id.ContactSupportTxt);

        // JSONObject.put declares a checked JSONException, hence the try; with non-null keys and
        // string values these puts do not throw. The app id goes out as the string "3", not a
        // number.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("clienttoken", "YOUR_CLIENT_TOKEN");
            jsonObject.put("appId", "3");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // execute returns at once, so the rest of onCreate wires the screen before the reply
        // arrives. The first argument becomes strings[0] (the URL) and the second strings[1] (the
        // body) in doInBackground.
        new jsonProcessing2().execute("https://gateway.vendor.example/activate/fetchsupportdetailsv3", jsonObject.toString());


        TextView name = findViewById(R.id.name);
        TextView videoTxt = findViewById(R.id.videoTxt);
        TextView faqTxt = findViewById(R.id.faqTxt);
        TextView manageDevicesTxt = findViewById(R.id.manageDevicesTxt);
        TextView managePaymentTxt = findViewById(R.id.managePaymentTxt);
        TextView changePwdTxt = findViewById(R.id.changePwdTxt);
        TextView AppSettingsTxt = findViewById(R.id.AppSettingsTxt);
        TextView SignOutTxt = findViewById(R.id.SignOutTxt);

        name.setText(AppPreferences.INSTANCE.getFullName());

        // BOTTOM NAVIGATION
        BottomNavigationView bottomNav = findViewById(R.id.bottomNav);
        // Checks the resources item so the bar shows this screen as the current one.
        bottomNav.getMenu().findItem(R.id.resources).setChecked(true);
        // Each known item starts an activity and returns true so the item is drawn as selected; an
        // unknown id also returns true. Choosing resources starts another ResourcesActivity rather
        // than doing nothing.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.device_list:
                        Intent deviceListActivity = new Intent(mContext, MainActivity.class);
                        mContext.startActivity(deviceListActivity);
                        item.setChecked(true);
                        return true;
                    case R.id.view_all:
                        // device_list and view_all both open MainActivity; only this
                        // "activitymain" extra of "0" tells the two launches apart.
                        Intent viewAllActivity = new Intent(mContext, MainActivity.class);
                        viewAllActivity.putExtra("activitymain", "0");
                        mContext.startActivity(viewAllActivity);
                        item.setChecked(true);
                        return true;
                    case R.id.activate_new_device:
                        Intent addDeviceActivity = new Intent(mContext, AddDeviceActivity.class);
                        mContext.startActivity(addDeviceActivity);
                        item.setChecked(true);
                        return true;
                    case R.id.resources:
                        Intent resourceActivity = new Intent(mContext, ResourcesActivity.class);
                        mContext.startActivity(resourceActivity);
                        item.setChecked(true);
                        return true;
                }
                return true;
            }
        });

        // Helpful videos
        videoTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HelpfulVideos.class);
                mContext.startActivity(intent);
            }
        });

        // FAQs
        faqTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the "FAQs_Selected" event with screen_name "FAQs" before leaving. The
                // double-brace map is an anonymous HashMap subclass filled by its initializer.
                Copilot.getInstance().Report.logEvent(new CustomAnalyticsEvent("FAQs_Selected", new HashMap<String, String>() {{ put("screen_name", "FAQs"); }}));

                // An implicit ACTION_VIEW intent with an https URI, so the system picks an app
                // that can show web pages to open it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://docs.google.com/document/d/e/2PACX-1vTrtV1OLWnCwH9AR7F-aIm5fs8cid7x_cvRyGyFwXYR_hSvTIZyUGQE7yyK-y72BLLm3V5eR7UuC_7i/pub"));
                startActivity(intent);
            }
        });

        // Manage Devices

        manageDevicesTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ManageDevices.class);
                mContext.startActivity(intent);
            }
        });

        // Manage Payment

        managePaymentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ManageCardsActivity.class);
                mContext.startActivity(intent);
            }
        });

        // Change Password
        changePwdTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popup user to enter password
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Enter your Password or PIN");

                final EditText input = new EditText(mContext);
                // Combining the text class with the password variation masks the typed characters.
                input.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                builder.setView(input);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Store password
                        enteredPassword = input.getText().toString();
                        // Shown before the request starts; jsonProcessing.onPostExecute hides it
                        // again in every outcome, success or failure.
                        findViewById(R.id.actmgmtloadingPanel).setVisibility(View.VISIBLE);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("clienttoken", "YOUR_CLIENT_TOKEN");
                            // The username comes from the static AppPreferences.username_ field,
                            // not from anything typed in this dialog.
                            jsonObject.put("username",AppPreferences.username_);
                            jsonObject.put("password", enteredPassword);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The reply is handled in jsonProcessing.onPostExecute, which either opens
                        // AccountManagement or shows an error dialog.
                        new jsonProcessing().execute("https://gateway.vendor.example/activate/ValidateUserv2",jsonObject.toString());
                    }

                });
                // A null listener means Cancel just dismisses the dialog and sends no request.
                builder.setNegativeButton("Cancel", null);
                builder.show();
            }
        });

        // Settings
        AppSettingsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SettingsActivity.class);
                mContext.startActivity(intent);
            }
        });

        // Sign Out
        SignOutTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.sign_out)
                        .setMessage(R.string.sure_signout)
                        .setPositiveButton(getString(R.string.sign_out), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reset variables
                                AppPreferences.password_ = "";
                                // These are static setters on other activities, so the blanked
                                // values are state shared outside this screen rather than fields
                                // of this instance.
                                RegisterActivity.set_username("");
                                RegisterActivity.set_password("");
                                ChoosePaymentMethodActivity.setCardNumber("");
                                ChoosePaymentMethodActivity.setLast4DigitsOfCard("");
                                ChoosePaymentMethodActivity.setCardExpiration("");
                                AddNewCardActivity.setCCHolderName("");
                                AddNewCardActivity.setCCNumber("");
                                AddNewCardActivity.setCCExp("");
                                AddNewCardActivity.setCvv("");

                                // The session is ended before LoginActivity starts, so it closes
                                // under the account that was signed in.
                                Copilot.getInstance().Manage.YourOwn.sessionEnded();

                                Intent intent = new Intent(mContext, LoginActivity.class);
                                // LoginActivity receives the "logout" extra with value "Received"
                                // to mark that it was opened by sign out.
                                intent.putExtra("logout", "Received");
                                mContext.startActivity(intent);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();
            }
        });


    }

    /**
     * Posts strings[1] as a JSON body to the URL in strings[0] and returns the whole reply text.
     * Any exception yields "" or whatever text was read before it;
     * HttpURLConnection.getInputStream throws for status codes of 400 and above, so those replies
     * also come back as "".
     */
    public class jsonProcessing extends AsyncTask<String,Void, String> {
        public jsonProcessing() {
        }

        @Override

        protected String doInBackground(String... strings) {
            HttpURLConnection connection = null;
            String response = "";
            try {
                // The cast is needed because openConnection returns a plain URLConnection; for an
                // https URL the object is an HttpsURLConnection, a subclass.
                connection = ( HttpURLConnection )  new URL(strings[0]).openConnection();
                connection.setDoInput(true);
                // setDoOutput(true) is needed before getOutputStream, otherwise there is no
                // request body to write.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type","application/json");
                connection.setRequestProperty("Accept","application/json");
                connection.setRequestMethod("POST");

                DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                os.write(strings[1].getBytes(StandardCharsets.UTF_8));
                os.flush();
                os.close();

                // The body must be fully written and closed before this call, which sends the
                // request and waits for the reply.
                InputStream inputStream = connection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                // Reads one char at a time until -1 marks the end of the stream; a reply of {}
                // gives '{', then '}', then -1. With no charset given, the reader uses the
                // platform default, which on Android is UTF-8.
                int read = inputStreamReader.read();

                while(read != -1) {
                    char c = (char)read;
                    response = response + c;

                    read = inputStreamReader.read();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                // disconnect runs in finally, so the connection is released on success and after
                // an exception.
                if(connection != null) connection.disconnect();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread and hides the panel before parsing, so it goes away in every
            // branch below.
            findViewById(R.id.actmgmtloadingPanel).setVisibility(View.GONE);


            try {
                // new JSONObject("") throws, so a failed request lands in the catch below, which
                // says the request failed; no navigation happens.
                JSONObject jsonObject = new JSONObject(result);
                // A missing "message" object or missing key makes a getter throw, which also ends
                // in the request_failed dialog below.
                JSONObject jsonObjectMessage = jsonObject.getJSONObject("message");
                if(jsonObjectMessage.getString("resultCode").equals("ok")) {
                    // Go to Account Management page
                    String pin = jsonObject.getString("pin");
                    // getInt accepts a JSON number or a numeric string such as "5"; anything else
                    // throws and the catch shows the failure dialog.
                    Integer totalusers = jsonObject.getInt("totalUsers");
                    Integer totalunits = jsonObject.getInt("totalUnits");
                    Intent intent = new Intent(mContext, AccountManagement.class);
                    intent.putExtra("pin", pin);
                    intent.putExtra("totalusers", totalusers);
                    intent.putExtra("totalunits", totalunits);
                    mContext.startActivity(intent);
                } else {
                    // Any resultCode other than "ok" is reported as a wrong password, with no
                    // other detail from the reply.
                    new AlertDialog.Builder(mContext)
                            .setMessage("Incorrect password. Please try again.")
                            .setPositiveButton("Close", null)
                            .show();
                }
            } catch(Exception e){
                e.printStackTrace();
                new AlertDialog.Builder(mContext).setMessage(R.string.request_failed).setPositiveButton("Close", null).show();
            }
        }
    }
    /**
     * Sends requests exactly as jsonProcessing does; only onPostExecute differs. It stores the
     * support details and wires the contact-support row, and failure shows no message.
     */
    public class jsonProcessing2 extends AsyncTask<String,Void, String> {
        public jsonProcessing2() {

        }
        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection connection = null;
            String response = "";
            try {
                connection = ( HttpURLConnection )  new URL(strings[0]).openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type","application/json");
                connection.setRequestProperty("Accept","application/json");
                connection.setRequestMethod("POST");

                DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                os.write(strings[1].getBytes(StandardCharsets.UTF_8));
                os.flush();
                os.close();

                InputStream inputStream = connection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                int read = inputStreamReader.read();

                while(read != -1) {
                    char c = (char)read;
                    response = response + c;

                    read = inputStreamReader.read();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                if(connection != null) connection.disconnect();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // On an empty result, a parse error or a resultCode other than "ok", the support
                // fields stay empty and ContactSupportTxt gets no listener, silently.
                JSONObject jsonObject = new JSONObject(result);
                JSONObject jsonObjectMessage = jsonObject.getJSONObject("message");
                if(jsonObjectMessage.getString("resultCode").equals("ok")) {
                    textSupportNumber = jsonObject.getString("textsupportnumber");
                    textSupportKeyword = jsonObject.getString("textsupportkeyword");
                    location = jsonObject.getString("address");
                    emailAddress = jsonObject.getString("emailaddress");
                    callUs = jsonObject.getString("callus");
                    // getBoolean accepts a JSON boolean or the strings "true" and "false"; any
                    // other value throws, and the fields assigned above keep their new values.
                    IsWithinSupportHours = jsonObject.getBoolean("IsWithinSupportHours");
                    textsupportmessage = jsonObject.getString("textsupportmessage");

                    // The listener reads the fields when it is clicked, so it passes whatever the
                    // fields hold at that moment to ContactUsActivity.
                    ContactSupportTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent contactUsActivity = new Intent(mContext, ContactUsActivity.class);
                            contactUsActivity.putExtra("textSupportKeyword", textSupportKeyword);
                            contactUsActivity.putExtra("textSupportNumber", textSupportNumber);
                            contactUsActivity.putExtra("callUs",callUs);
                            contactUsActivity.putExtra("location", location);
                            contactUsActivity.putExtra("emailAddress", emailAddress);
                            contactUsActivity.putExtra("textsupportmessage", textsupportmessage);
                            mContext.startActivity(contactUsActivity);
                        }
                    });

                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

}
