/*
 * Asks for the PIN that was sent to an email address and shows the usernames the server returns
 * for that pair. onCreate reads the address passed in the "emailaddress" extra. The button
 * listener rejects an empty PIN, builds a JSON body with the client token, address and PIN, and
 * starts jsonProcessing. doInBackground sends it as a POST and returns the raw reply.
 * onPostExecute parses the reply and either lists each username in a dialog whose OK opens
 * LoginActivity, or shows the server's message text as an error.
 */
package com.norridor.silvercloud.view.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.norridor.silvercloud.R;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotUsername_input_pin extends AppCompatActivity {

    private Context mCtx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_username_input_pin);
        this.mCtx = this;

        Button getUsernameButton = findViewById(R.id.getUsername_button);

        // Get the email address
        Bundle bundle = this.getIntent().getExtras();
        // Stays "" when the activity was started without extras.
        String email = "";
        if(bundle != null) {
            // If extras exist but lack this key, getString returns null. JSONObject.put with a
            // null value then leaves "emailaddress" out of the body.
            email = bundle.getString("emailaddress");
        }

        // The listener can capture only effectively final locals. email is reassigned above, so
        // this copy is what gets captured.
        String finalEmail = email;
        getUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get the pin
                TextInputEditText pin = findViewById(R.id.pin);
                String pin_ = pin.getText().toString();

                // Only an empty PIN is rejected. Its format and length are left to the server.
                if (pin_.length() == 0 ) {
                    pin.setError(getString(R.string.missing_value));
                } else {
                    JSONObject postData = new JSONObject();

                    try {
                        postData.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                        postData.put("emailaddress", finalEmail);
                        postData.put("pin", pin_);
                    } catch (Exception ignored) {}

                    // PopUp and move back to the LoginScreen
                    new jsonProcessing().execute("https://gateway.example/activate/validatePinByEmailAddress", postData.toString());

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

            // The header is added first, so each username follows it on its own line. For example,
            // ["ann","bob"] gives "<b>Found username</b><br/><br/>ann<br/>bob<br/>".
            StringBuilder txt = new StringBuilder();
            txt.append("<b>Found username</b><br/><br/>");

            try {

                // Convert to JSON
                JSONObject obj = new JSONObject(result);

                JSONObject message = obj.getJSONObject("message");
                String resultCode_ = message.getString("resultCode");
                String text_ = message.getString("text");
                // This is read before the result code is checked. A reply where "username" is
                // missing throws JSONException, and one where it is not an array throws
                // ClassCastException. Either goes to the catch, whatever the code says.
                JSONArray usernames = (JSONArray) obj.get("username");

                // The comparison ignores case, like the email screen's check.
                if (resultCode_.toLowerCase().equals("ok")) {

                    // An empty array leaves the dialog showing only the header.
                    for(int i=0;i<usernames.length();i++){
                        txt.append(usernames.get(i).toString()+"<br/>");
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    // fromHtml turns the <b> and <br/> tags into bold text and line breaks.
                    builder.setMessage(Html. fromHtml(txt.toString()));
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent mIntent = new Intent(mCtx, LoginActivity.class);
                            mCtx.startActivity(mIntent);
                        }
                    });
                    builder.create().show();
                }

                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Error");
                    // For codes other than "ok", the server's own message text is the error shown.
                    builder.setMessage(text_);
                    builder.setPositiveButton("Ok", null);
                    builder.create().show();
                }
            }

            catch (Exception ignored) { }
        }

        /**
         * Sends the same POST as the email screen: params[0] is the URL and params[1] the JSON
         * body.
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
                os.writeBytes(params[1]);
                os.flush();
                os.close();

                //Read
                InputStream in = urlConnection.getInputStream();
                InputStreamReader reader = new InputStreamReader(in);

                // Reads characters until end of stream (-1), building the reply one character at a
                // time.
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
            // This is "" when any step throws. Parsing "" then fails in onPostExecute, and its
            // empty catch shows no dialog.
            return response;
        }
    }
}
