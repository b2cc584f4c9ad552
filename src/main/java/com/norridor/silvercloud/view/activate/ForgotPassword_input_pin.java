/*
 * Takes a username from the launching intent and, when the button is clicked with a non-empty PIN,
 * builds a JSON body with a client token, the username and the PIN. It posts that body through the
 * jsonProcessing AsyncTask. doInBackground returns the raw reply text, or "" on failure.
 * onPostExecute reads message.resultCode and message.text from the reply. An "ok" result shows the
 * text and leads back to LoginActivity, any other code shows an error dialog, and an unreadable
 * reply shows request_failed.
 */
package com.norridor.silvercloud.view.activate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.view.login.LoginActivity;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Screen that sends the PIN with the username found by Forgotpassword_input_username and shows
 * the server's reply.
 */
public class ForgotPassword_input_pin extends AppCompatActivity {

    /**
     * Holds the activity so that the inner task can build dialogs and start LoginActivity from
     * onPostExecute.
     */
    private Context mCtx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_input_pin);
        this.mCtx = this;

        Button forgot = findViewById(R.id.resetPassword_button);

        // Get the username
        Bundle bundle = this.getIntent().getExtras();
        // Stays "" when there are no extras. With extras but no "username" key, getString returns
        // null, and JSONObject.put with a null value leaves the key out of the body.
        String username = "";
        if(bundle != null) {
            username = bundle.getString("username");
        }

        // An effectively final copy is needed because username is reassigned above, and the
        // anonymous listener can only capture final locals.
        String finalUsername = username;
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get the pin
                TextInputEditText pin = findViewById(R.id.pin);
                // The PIN is read when the button is clicked, not when the screen opens.
                String pin_ = pin.getText().toString();

                // An empty PIN marks the field with an error and sends nothing.
                if (pin_.length() == 0 ) {
                    pin.setError(getString(R.string.missing_value));
                } else {
                    JSONObject postData = new JSONObject();

                    // Any JSONException from put is swallowed, so the request is still sent with
                    // whatever keys were added.
                    try {
                        postData.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                        postData.put("username", finalUsername);
                        postData.put("pin", pin_);
                    } catch (Exception ignored) {}

                    // PopUp and move back to the LoginScreen
                    new jsonProcessing().execute("https://gateway.example/activate/validatePinByUsername", postData.toString());

                }
            }
        });
    }

    /**
     * Handling the response
     */
    public class jsonProcessing extends AsyncTask<String, Void, String> {

        /**
         * Runs on the main thread with doInBackground's result. A failed request returns "", and
         * new JSONObject("") then throws, which lands in the catch below.
         */
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {

                // Convert to JSON
                JSONObject reply = new JSONObject(result);

                // getJSONObject and getString throw when message, resultCode or text is missing,
                // which also ends in the request_failed dialog.
                JSONObject message = reply.getJSONObject("message");
                String resultCode_ = message.getString("resultCode");
                String text_ = message.getString("text");

                // Comparing in lower case accepts "OK", "Ok" and "ok" alike.
                if (resultCode_.toLowerCase().equals("ok")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setMessage(text_);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Only pressing the dialog's button moves on to LoginActivity.
                            // Dismissing the dialog another way leaves the user on this screen.
                            Intent mIntent = new Intent(mCtx, LoginActivity.class);
                            mCtx.startActivity(mIntent);
                        }
                    });
                    builder.create().show();
                }

                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Error");
                    builder.setMessage(text_);
                    // A null listener just dismisses the dialog, leaving the PIN field available
                    // for another try.
                    builder.setPositiveButton("Ok", null);
                    builder.create().show();
                }
            }

            catch (Exception ignored) {
                // Covers any exception while parsing the reply or building the dialogs above.
                new AlertDialog.Builder(mCtx).setTitle("Error").setMessage(R.string.request_failed).setPositiveButton("Ok", null).show();
            }
        }

        /**
         * params[0] is the endpoint URL and params[1] the JSON body text.
         */
        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection urlConnection = null;

            // Stays "" if the connection, write or first read throws. If a read fails partway, the
            // text read so far is returned.
            String response = "";

            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Headers and method must be set before getOutputStream opens the connection,
                // after which the request line can no longer change.
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("POST");

                //Write
                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                // The body is encoded explicitly as UTF-8, matching the JSON content type.
                os.write(params[1].getBytes(StandardCharsets.UTF_8));
                os.flush();
                os.close();

                //Read
                InputStream in = urlConnection.getInputStream();
                // No charset is given, so the reply is decoded with the platform default charset.
                InputStreamReader isw = new InputStreamReader(in);

                // Reads one character at a time and appends it to the string until read returns -1
                // at end of stream.
                int data = isw.read();
                while (data != -1) {
                    int current = data;
                    data = isw.read();
                    response = response + (char)current;
                }
            }

            catch (Exception e) {
                // An error status makes getInputStream throw, so an error body is never read and
                // the empty or partial response is returned.
                e.printStackTrace();
            }
            finally {
                // Disconnects on both success and failure, so the connection is released either
                // way.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return response;
        }
    }
}
