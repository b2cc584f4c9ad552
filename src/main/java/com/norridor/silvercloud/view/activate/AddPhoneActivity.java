/*
 * Completes user registration by sending name, email, pin, username, password and an optional
 * phone number as JSON to a registration endpoint. Name, email and pin come from the launching
 * intent's extras, and username and password come from RegisterActivity's static getters. Both
 * buttons build a wrapper holding a client token and a nested RegistrationDetails object; continue
 * adds the phone and skip leaves it out. jsonProcessing_register posts the body on a background
 * thread, then on the main thread shows a dialog based on message.resultCode. On "ok", its button
 * calls sessionStarted with the returned accountId and starts LoginActivity, then
 * AddDeviceActivity.
 */
package com.norridor.silvercloud.view.activate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyvotia.core.Copilot;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.util.AppPreferences;
import com.norridor.silvercloud.view.login.LoginActivity;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPhoneActivity extends AppCompatActivity {
    /**
     * These default to empty strings. A missing extra gives null, and org.json's put with a null
     * value leaves that key out of the request.
     */
    private String email = "";
    private String firstName = "";
    private String lastName = "";
    private String pin = "";
    private String phone = "";
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_phone);
        mContext=this;

        // Extras are read once here; without any extras, all four fields stay empty strings.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            firstName = extras.getString("firstname");
            lastName = extras.getString("lastname");
            email = extras.getString("email");
            pin = extras.getString("pin");
        }

        (findViewById(R.id.registerloading)).setVisibility(View.GONE);
        // Captured once at creation, so later changes to RegisterActivity's values do not reach
        // these requests.
        final String username = RegisterActivity.get_username();
        final String password = RegisterActivity.get_password();

        Button btnContinue = findViewById(R.id.continueBtn);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText mobile = findViewById(R.id.mobileTxt);
                // Read at click time, so the request carries whatever the field holds then,
                // including an empty string.
                phone = mobile.getText().toString();
                JSONObject wrapper = new JSONObject();
                JSONObject rDetails = new JSONObject();
                try {
                    wrapper.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                    rDetails.put("username", username);
                    rDetails.put("password", password);
                    rDetails.put("email", email);
                    rDetails.put("firstname", firstName);
                    rDetails.put("lastname", lastName);
                    rDetails.put("phone", phone);
                    rDetails.put("pin", pin);
                    wrapper.put("RegistrationDetails", rDetails);
                }catch (Exception e) {}
                (findViewById(R.id.registerloading)).setVisibility(View.VISIBLE);
                // The array's first element is the URL and its second is the body, matching
                // urls[0] and urls[1] in doInBackground.
                new jsonProcessing_register().execute(new String[]{"https://gateway.tracker.example/activate/Register", wrapper.toString()});
            }
        });
        Button btnSkip = findViewById(R.id.skipBtn);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject wrapper = new JSONObject();
                JSONObject rDetails = new JSONObject();
                try {
                    wrapper.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                    rDetails.put("username", username);
                    rDetails.put("password", password);
                    rDetails.put("email", email);
                    rDetails.put("firstname", firstName);
                    rDetails.put("lastname", lastName);
                    rDetails.put("pin", pin);
                    (findViewById(R.id.registerloading)).setVisibility(View.VISIBLE);
                    wrapper.put("RegistrationDetails", rDetails);
                }catch (Exception e) {}
                new jsonProcessing_register().execute(new String[]{"https://gateway.tracker.example/activate/Register", wrapper.toString()});
            }
        });
    }

    /**
     * doInBackground returns the whole response body, or an empty string on any failure.
     * onPostExecute then runs on the main thread.
     */
    public class jsonProcessing_register extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            URL url;
            HttpURLConnection urlConnection = null;
            String result = "";

            try {
                url = new URL(urls[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("POST");

                DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                // The body is written as UTF-8 bytes, and closing the stream ends the request body
                // before the response is read.
                out.write(urls[1].getBytes(StandardCharsets.UTF_8));
                out.flush();
                out.close();

                // getInputStream throws for HTTP error statuses of 400 and above, so an error
                // response body is never read here.
                InputStream in = urlConnection.getInputStream();
                // The reader uses the platform default charset, and the body is built one
                // character at a time.
                InputStreamReader reader = new InputStreamReader(in);
                int data = reader.read();

                while (data != -1) {
                    char current = (char) data;
                    data = reader.read();
                    result += current;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (urlConnection != null) {
                    // Runs in finally, so the connection is released whether the request succeeded
                    // or not.
                    urlConnection.disconnect();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // An empty or non-JSON result throws here and the catch says the request failed;
                // the loading view is still hidden below.
                final JSONObject response = new JSONObject(result);
                JSONObject data = response.getJSONObject("message");
                // Expects a body shaped like {"message":{"resultCode":...,"text":...}}. The code
                // is trimmed and lowercased, so " OK " counts as success.
                String resultCode = data.getString("resultCode").trim();
                String text = data.getString("text").trim();
                if (resultCode.toLowerCase().equals("ok")) {
                    // The username is stored in AppPreferences as soon as the server reports
                    // success, before the user confirms the dialog.
                    AppPreferences.username_ = RegisterActivity.get_username();
                    // Build an AlertDialog
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle("Successful");
                    // Set the message for the dialog
                    alertDialogBuilder.setMessage("Your account was successfully created.");
                    // Set the positive button of the dialog
                    alertDialogBuilder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Read only when Ok is pressed. If CustomerDetails or
                                        // accountId is missing, the JSONException is swallowed and
                                        // the screens still open.
                                        JSONObject data = response.getJSONObject("CustomerDetails");
                                        String accountId = data.getString("accountId");
                                        Copilot.getInstance().Manage.YourOwn.sessionStarted(accountId, true);
                                    } catch (JSONException e) {}
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    startActivity(intent);

                                    // Started after LoginActivity, so AddDeviceActivity is placed
                                    // on top of it.
                                    intent = new Intent(getApplicationContext(), AddDeviceActivity.class);
                                    startActivity(intent);
                                }
                            });
                    AlertDialog alertD = alertDialogBuilder.create();
                    alertD.show();
                }
                else {
                    // Build an AlertDialog
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    // Any resultCode other than "ok" shows this generic message; the server's text
                    // is not shown.
                    alertDialogBuilder.setTitle("Error");
                    // Set the message for the dialog
                    alertDialogBuilder.setMessage("Failed to register new user.");
                    // Set the positive button of the dialog
                    alertDialogBuilder.setPositiveButton("OK",null);
                    AlertDialog alertD = alertDialogBuilder.create();
                    alertD.show();
                }
            } catch (Exception e1) {
                // Also covers a response without message, resultCode or text, since those lookups
                // throw.
                new AlertDialog.Builder(mContext).setTitle("Error").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }

            (findViewById(R.id.registerloading)).setVisibility(View.GONE);
        }
    }


}
