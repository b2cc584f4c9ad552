/*
 * Shows the signed-in user's name, email, username and PIN, and links to the password, PIN and
 * service-cancellation screens and to the bottom-navigation destinations. The PIN and the unit and
 * user counts arrive as intent extras and decide which controls appear. Confirming account
 * deletion shows a loading panel and posts the client token with the stored username and password
 * through jsonProcessing. Its reply hides the panel. On an ok result code it shows a success
 * dialog whose button clears stored credentials and card fields held by other screens, ends the
 * library session and opens LoginActivity.
 */
package com.norridor.silvercloud.view.activate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyvotia.core.Copilot;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norridor.silvercloud.CancelService;
import com.norridor.silvercloud.ChangePin;
import com.norridor.silvercloud.MainActivity;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.util.AppPreferences;
import com.norridor.silvercloud.view.login.LoginActivity;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class AccountManagement extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and used as the context for every dialog and intent,
     * including those built in the inner classes.
     */
    Context mContext;
    private String m_Text = "";
    /**
     * Static, so values from an earlier launch remain when a later intent carries no extras.
     */
    private static String pin = "";
    /**
     * With no extras ever received, 99 exceeds both limits checked in onCreate, so the delete
     * button stays hidden.
     */
    private static Integer totalUnits = 99;
    private static Integer totalUsers = 99;

    public class jsonProcessing extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String value = "";
            HttpURLConnection connection = null;

            // Any exception, including an HTTP error status that makes getInputStream throw, is
            // only logged. The method returns whatever was read, usually an empty string, which
            // onPostExecute then fails to parse.
            try {
                URL url = new URL(strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestMethod("POST");

                // send the request
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(strings[1].getBytes(StandardCharsets.UTF_8));
                wr.flush();
                wr.close();

                // receive response
                InputStream input = connection.getInputStream();
                // No charset is given, so the reply is decoded with the platform default, one char
                // at a time.
                InputStreamReader reader = new InputStreamReader(input);
                int data = reader.read();
                while (data != -1) {
                    char current = (char) data;
                    data = reader.read();
                    value += current;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The connection is released whether the request succeeded or not.
                if (null != connection) {
                    connection.disconnect();
                }
            }
            return value;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // An empty or non-JSON response throws here, before the loading panel is hidden;
                // the catch below hides it and says the request failed.
                JSONObject jObj = new JSONObject(s);
                JSONObject message = jObj.getJSONObject("message");
                String resultCode = message.getString("resultCode");
                // A missing message, resultCode or text key also throws into the catch, skipping
                // the hide below.
                String text = message.getString("text");

                // Lower-cased so OK, Ok and ok all count as success.
                resultCode = resultCode.toLowerCase();
                findViewById(R.id.actmgmtloadingPanel).setVisibility(View.GONE);
                if (resultCode.equals("ok")) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("Successful")
                            .setMessage(text)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                // Runs only when the user taps Ok in the success dialog, so the
                                // clearing, the session end and the move to the login screen all
                                // wait on that tap.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // remove all sensitive data
                                    AppPreferences.password_ = "";
                                    RegisterActivity.set_username("");
                                    RegisterActivity.set_password("");
                                    ChoosePaymentMethodActivity.setCardNumber("");
                                    ChoosePaymentMethodActivity.setLast4DigitsOfCard("");
                                    ChoosePaymentMethodActivity.setCardExpiration("");
                                    AddNewCardActivity.setCCHolderName("");
                                    AddNewCardActivity.setCCNumber("");
                                    AddNewCardActivity.setCCExp("");
                                    AddNewCardActivity.setCvv("");

                                    // end the Copilot session
                                    Copilot.getInstance().Manage.YourOwn.sessionEnded();

                                    // go to login page
                                    Intent intent = new Intent(mContext, LoginActivity.class);
                                    intent.putExtra("logout", "Received");
                                    mContext.startActivity(intent);
                                }
                            })
                            .show();
                } else {
                    // On a non-ok result the server's text is shown and nothing is cleared.
                    new AlertDialog.Builder(mContext)
                            .setTitle("Error")
                            .setMessage(text)
                            .setPositiveButton("Ok", null)
                            .show();
                }
            } catch (Exception ex) {
                // The panel is hidden here too, because the exception can be thrown before the
                // hide in the try block.
                findViewById(R.id.actmgmtloadingPanel).setVisibility(View.GONE);
                new AlertDialog.Builder(mContext).setTitle("Error").setMessage(R.string.request_failed).setPositiveButton("Ok", null).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);
        // The panel starts hidden and is shown only while a deletion request is running.
        findViewById(R.id.actmgmtloadingPanel).setVisibility(View.GONE);
        mContext = this;
        // get values from intent
        Bundle bundle = getIntent().getExtras();
        // When extras are present but a count key is missing, getInt yields 0, and 0 passes the
        // delete check below.
        if (bundle != null) {
            pin = bundle.getString("pin");
            totalUsers = bundle.getInt("totalusers");
            totalUnits = bundle.getInt("totalunits");
        }
        // show delete button only for at most 3 units and 1 user
        Button deleteBtn = findViewById(R.id.accountdeleteBtn);
        // For example, 3 units and 1 user shows the button, while 4 units or 2 users hides it.
        if ((totalUnits <= 3) && (totalUsers <= 1)) {
            deleteBtn.setVisibility(View.VISIBLE);
        } else {
            deleteBtn.setVisibility(View.GONE);
        }

        TextView pinView = findViewById(R.id.pin);
        pinView.setText(pin);
        LinearLayout pinLayout = findViewById(R.id.pinLayout);
        Button btn = findViewById(R.id.changePinBtn);
        // Exactly four characters shows the PIN row and hides the change-PIN button. Any other
        // length, including empty, hides the row and offers the button instead. btn here and cpin
        // below are the same view.
        if (pin.length() != 4) {
            pinLayout.setVisibility(View.GONE);
            btn.setVisibility(View.VISIBLE);
        } else {
            pinLayout.setVisibility(View.VISIBLE);
            btn.setVisibility(View.GONE);
        }

        // set up bottom navigation bar
        BottomNavigationView navigationView = findViewById(R.id.bottomNav);
        Menu m = navigationView.getMenu();
        MenuItem menuItem = m.findItem(R.id.resources);
        // Marks the resources item as current when the screen opens.
        menuItem.setChecked(true);

        navigationView.setOnNavigationItemSelectedListener
                (new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        Intent intent;
                        // view_all and device_list both open MainActivity, but only view_all adds
                        // the activitymain extra. An unmatched id starts nothing, yet the method
                        // still returns true, so the item is shown as selected.
                        switch (item.getItemId()) {
                            case R.id.view_all:
                                intent = new Intent(mContext, MainActivity.class);
                                intent.putExtra("activitymain", "0");
                                mContext.startActivity(intent);
                                item.setChecked(true);
                                break;

                            case R.id.resources:
                                intent = new Intent(mContext, ResourcesActivity.class);
                                mContext.startActivity(intent);
                                item.setChecked(true);
                                break;

                            case R.id.activate_new_device:
                                intent = new Intent(mContext, AddDeviceActivity.class);
                                mContext.startActivity(intent);
                                item.setChecked(true);
                                break;

                            case R.id.device_list:
                                intent = new Intent(mContext, MainActivity.class);
                                mContext.startActivity(intent);
                                item.setChecked(true);
                                break;
                        }
                        return true;
                    }
                });

        // populate values
        TextView _name = findViewById(R.id.name);
        TextView _uname = findViewById(R.id.username);
        TextView _email = findViewById(R.id.email);

        Button changePwdBtn = findViewById(R.id.changePwdBtn);
        Button cpin = findViewById(R.id.changePinBtn);
        Button cancelSvcBtn = findViewById(R.id.cancelServiceBtn);

        // Name and email come from AppPreferences.INSTANCE, while the username comes from its
        // static username_ field.
        _name.setText(AppPreferences.INSTANCE.getFullName());
        _email.setText(AppPreferences.INSTANCE.getEmail());
        _uname.setText(AppPreferences.username_);

        changePwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChangePasswordActivity.class);
                mContext.startActivity(intent);
            }
        });

        cpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChangePin.class);
                mContext.startActivity(intent);
            }
        });

        cancelSvcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CancelService.class);
                mContext.startActivity(intent);
            }
        });

        deleteBtn.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion proceeds only from the Delete button; Cancel closes the dialog and
                // sends nothing.
                new AlertDialog.Builder(mContext)
                        .setTitle("NOTE")
                        .setMessage("Deleting the account will permanently remove all your account related information, including any active tracking units, subscriptions, payment information. This action cannot be undone. Are you sure you want to continue?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Shown before the request starts; onPostExecute hides it on every
                                // outcome.
                                findViewById(R.id.actmgmtloadingPanel).setVisibility(View.VISIBLE);

                                JSONObject credentials = new JSONObject();

                                // A failed put is swallowed, and the request goes out with
                                // whatever keys were added. The client token is the same value
                                // that ManagePaymentMethod sends with its login request.
                                try {
                                    credentials.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                                    credentials.put("username", AppPreferences.username_);
                                    credentials.put("password", AppPreferences.password_);
                                } catch (Exception ex) {

                                }

                                String url = "https://gateway.vendor.example/activate/AccountDeletion";

                                // The URL must be the first argument and the body the second,
                                // matching strings[0] and strings[1] in doInBackground. An
                                // AsyncTask instance can be executed only once, so a new one is
                                // created for each confirmed deletion.
                                AccountManagement.jsonProcessing procReq = new AccountManagement.jsonProcessing();
                                procReq.execute(url, credentials.toString());
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        }));
    }

}
