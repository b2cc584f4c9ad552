/*
 * Lets a user who forgot a password enter a username, asks a web API whether that account can
 * continue to PIN entry, and then opens the PIN screen or shows an error. The button handler
 * checks the field, builds a JSON body and starts the inner task with the endpoint and body.
 * doInBackground posts the body and returns the raw reply text, and onPostExecute parses it back
 * on the UI thread. mCtx, set in onCreate, is shared by the handler and the task for strings,
 * dialogs and intents.
 */
package com.norridor.silvercloud.view.activate;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class Forgotpassword_input_username extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous listener and the inner task can reach it, where `this`
     * would name those objects instead.
     */
    private Context mCtx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword_input_username);

        mCtx = this;

        Button changePwdButton = findViewById(R.id.changePwd_button);

        changePwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up on each click so the text typed at that moment is read.
                TextInputEditText txtUserName = findViewById(R.id.username);

                String username = txtUserName.getText().toString();

                // Only an empty string is rejected; a name of spaces passes and is sent as typed.
                if (username.length() == 0) {
                    txtUserName.setError(mCtx.getString(R.string.missing_value)); // set the error message
                    return;
                }

                // If a put throws, the exception is dropped and whatever keys were already added
                // are still sent.
                JSONObject body = new JSONObject();
                try {
                    body.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                    body.put("username", username);
                } catch (Exception e) {
                }

                // doInBackground reads params[0] as the endpoint and params[1] as the JSON text,
                // so the argument order matters.
                new jsonProcessing().execute("https://api.example/activate/isPinPresent", body.toString());
            }
        });
    }

    public class jsonProcessing extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {


            // Stays empty if any step below throws, and onPostExecute then fails to parse it and
            // shows the request-failed dialog.
            String response = "";
            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                // Needed before getOutputStream can be used to write the request body.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json"); //Enable java application/json for web api
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("POST");

                // json data
                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                os.write(params[1].getBytes(StandardCharsets.UTF_8));

                os.flush();
                os.close();

                // read the server response for the username lookup
                InputStream is = urlConnection.getInputStream();
                // Reads with the platform default charset, appending one char per read() until -1
                // marks end of stream; for HTTP error statuses getInputStream throws, so the reply
                // stays empty.
                InputStreamReader isr = new InputStreamReader(is);
                int data = isr.read();
                while (data != -1) {
                    char current = (char) data;
                    data = isr.read();
                    response += current;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, releasing the connection either way.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return response;
        }

        // open the PIN entry screen if the username exists, otherwise show an error
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);


            try {

                // Expects {"message":{"resultCode","text"},"username"}; a missing key or
                // unparsable body throws, and then the catch says the request failed.
                JSONObject respJson = new JSONObject(response);
                JSONObject message = respJson.getJSONObject("message");
                String resultCode = message.getString("resultCode");
                String username = respJson.getString("username");

                // Also read, so a reply without message.text fails here and is reported as a
                // failed request.
                String text = message.getString("text");

                // Compared in lower case, so "OK", "Ok" and "ok" all open the PIN screen.
                if (resultCode.toLowerCase().equals("ok")) {
                    Intent activateIntent = new Intent(mCtx, ForgotPassword_input_pin.class);
                    // Passes the username echoed by the server, not the one typed.
                    activateIntent.putExtra("username", username);
                    startActivity(activateIntent);

                } else {
                    new AlertDialog.Builder(mCtx)
                            .setTitle("Error")
                            .setMessage("No account with this username was found. Please check your username and try again.")
                            .setNegativeButton("Close", null)
                            .show();
                }

            } catch (Exception e) {
                new AlertDialog.Builder(mCtx).setTitle("Error").setMessage(R.string.request_failed).setNegativeButton("Close", null).show();
            }
        }

    }
}
