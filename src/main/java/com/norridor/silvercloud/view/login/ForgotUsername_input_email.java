/*
 * Checks whether an email address belongs to an account and sends the user on according to the
 * server's reply. The click listener set in onCreate rejects an empty field. Otherwise it builds a
 * JSON body with a fixed client token and the address, shows the progress bar and starts
 * jsonProcessing. doInBackground sends that body as a POST off the main thread and returns the raw
 * reply text. onPostExecute then parses the reply on the main thread, hides the bar, and either
 * opens the PIN screen, shows a success dialog that leads back to login, or reports an unknown
 * address or an error. mCtx holds the activity so the inner task can build intents and dialogs.
 */
package com.norridor.silvercloud.view.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.norridor.silvercloud.R;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ForgotUsername_input_email extends AppCompatActivity {

    /**
     * Assigned in onCreate before any click can start the task, so the task never sees it unset.
     */
    private Context mCtx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_username_input_email);
        this.mCtx = this;

        Button nextButton = findViewById(R.id.next_button);
        ProgressBar verifyEmailProgressBar = findViewById(R.id.verifyEmailProgressBar);
        // The bar stays hidden until a request is sent and is hidden again when the reply is
        // handled.
        verifyEmailProgressBar.setVisibility(View.GONE);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get the email address
                TextInputEditText emailaddress = findViewById(R.id.emailaddress);
                String email = emailaddress.getText().toString();

                // Only an empty field is rejected. A field holding just " " has length 1 and is
                // sent as typed.
                if (email.length() == 0 ) {
                    emailaddress.setError(getString(R.string.missing_value));
                } else {
                    JSONObject postData = new JSONObject();

                    // JSONObject.put declares a checked JSONException. With these non-null keys
                    // and string values it is not raised, so the catch only satisfies the
                    // compiler.
                    try {
                        postData.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                        postData.put("emailaddress", email);
                    } catch (Exception ignored) {}

                    // Trigger the progressbar
                    findViewById(R.id.verifyEmailProgressBar).setVisibility(View.VISIBLE);

                    // Argument order matters: doInBackground reads the URL from params[0] and the
                    // body from params[1].
                    new jsonProcessing().execute("https://gateway.example/activate/validateEmailAddress", postData.toString());

                }
            }
        });
    }

    /**
     * Handling the response
     */
    public class jsonProcessing extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            try {

                // Convert to JSON
                JSONObject obj = new JSONObject(result);

                // getJSONObject, getString and getBoolean throw when a key is missing or has the
                // wrong type. Any such throw skips the rest of the block and lands in the catch.
                JSONObject message = obj.getJSONObject("message");
                String resultCode_ = message.getString("resultCode");
                // The address shown and forwarded later is the one in the reply, not the typed
                // one.
                String emailaddress_ = obj.getString("emailaddress");

                // The response must carry a text field
                message.getString("text");
                boolean isvalidemail_ = obj.getBoolean("isvalidemail");
                boolean ispinpresent_ = obj.getBoolean("ispinpresent");

                // Lower-casing makes the check accept "OK", "Ok" or "ok" alike.
                String resultCodeLowerCase = resultCode_.toLowerCase();

                // This line runs only after every field above has been read. A missing field
                // throws first, and the catch below hides the bar and says the request failed.
                findViewById(R.id.verifyEmailProgressBar).setVisibility(View.GONE);

                // Outcomes: "ok" with a valid address and a PIN opens the PIN screen. "ok" with a
                // valid address and no PIN shows a success dialog. "ok" with an invalid address
                // shows a not-found dialog. Any other code shows a generic error.
                if (resultCodeLowerCase.equals("ok")) {
                    if(isvalidemail_) {

                        //Pin generated and sent to the email
                        if(ispinpresent_) {

                            Intent mIntent = new Intent(mCtx, ForgotUsername_input_pin.class);
                            // ForgotUsername_input_pin reads this same "emailaddress" key in its
                            // onCreate.
                            mIntent.putExtra("emailaddress",emailaddress_);
                            mCtx.startActivity(mIntent);
                        }

                        //Username sent to the email
                        else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                            builder.setTitle("Successful");
                            builder.setMessage("Please check your email for username.");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent mIntent = new Intent(mCtx, LoginActivity.class);
                                    mCtx.startActivity(mIntent);
                                }
                            });
                            builder.create().show();
                        }
                    }

                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                        builder.setMessage("We couldn't find an account associated with "+emailaddress_+". Please try with an alternate email address.");
                        // A null listener only dismisses the dialog, leaving the user on this
                        // screen to try another address.
                        builder.setPositiveButton("Ok", null);
                        builder.create().show();
                    }
                }

                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Error");
                    builder.setMessage("Something went wrong. Please try again.");
                    builder.setPositiveButton("Ok", null);
                    builder.create().show();
                }
            }

            catch (Exception ignored) {
                findViewById(R.id.verifyEmailProgressBar).setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                builder.setTitle("Error");
                builder.setMessage(R.string.request_failed);
                builder.setPositiveButton("Ok", null);
                builder.create().show();
            }
        }

        /**
         * Runs on a background thread and hands its return value to onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection urlConnection = null;

            String response = "";

            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("POST");

                //Write
                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                // The body is written and the stream closed before getInputStream is called.
                // Reading the response is what completes the exchange.
                os.writeBytes(params[1]);
                os.flush();
                os.close();

                //Read
                InputStream in = urlConnection.getInputStream();
                InputStreamReader reader = new InputStreamReader(in);

                // Reads one character at a time until read returns -1 at end of stream, appending
                // each to the reply text.
                int data = reader.read();
                while (data != -1) {
                    int current = data;
                    data = reader.read();
                    response = response + (char)current;
                }
            }

            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // Returns "" when any step above throws, including an HTTP error status. onPostExecute
            // then fails to parse it and says the request failed.
            return response;
        }
    }
}
