/*
 * Lets the signed-in user set a new four-character PIN. Pressing save shows a loading panel,
 * rejects input that is not exactly four characters long, and builds a JSON body from a fixed
 * client token, the AppPreferences username and password, and the PIN. jsonProcessing POSTs that
 * body in the background. On the UI thread it then hides the panel and reads message.resultCode.
 * For "ok" it shows the server's text, and Close opens ResourcesActivity; any other code gives a
 * generic problem dialog. mContext is set in onCreate and used by both the click handler and the
 * task.
 */
package com.norridor.silvercloud;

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
import com.norridor.silvercloud.util.AppPreferences;
import com.norridor.silvercloud.view.activate.ResourcesActivity;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class ChangePin extends AppCompatActivity {
    /**
     * Assigned in onCreate before any click can happen. The task's dialogs and intents use it.
     */
    Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);
        mContext = this;
        // The panel is hidden at start and is shown only while a request is pending.
        findViewById(R.id.addPinloadingPanel).setVisibility(View.GONE);
        final TextInputEditText newPinTxt = findViewById(R.id.cnewPin);
        Button saveBtn = findViewById(R.id.saveBtn);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                findViewById(R.id.addPinloadingPanel).setVisibility(View.VISIBLE);
                // Only the length is checked. "1234" passes, while "123" and "12345" stop with the
                // alert and send nothing.
                String newpin = newPinTxt.getText().toString();

                //check valid pin


                 if (newpin.length() != 4){
                    new AlertDialog.Builder(mContext)
                            .setMessage("Pin must have 4 digits.")
                            .setPositiveButton("ok", null)
                            .show();
                    // The panel is hidden again because no request will follow to hide it.
                    findViewById(R.id.addPinloadingPanel).setVisibility(View.GONE);
                    return;
                }

                JSONObject body = new JSONObject();
                // A JSONException from put is swallowed, and the body is sent with the fields
                // added so far.
                try {
                    body.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                    body.put("username", AppPreferences.username_);
                    body.put("password", AppPreferences.password_);
                    body.put("pin", newpin);
                }
                catch(Exception e)
                {

                }

                // Index 0 is the URL and index 1 is the body. doInBackground reads them in that
                // order.
                new ChangePin.jsonProcessing().execute("https://gateway.vendor.example/activate/AddPin", body.toString());
            }
        });
    }

    /**
     * Same contract as the request task in CancelService: POST strings[1] as JSON to strings[0]
     * and return the reply text, or an empty string on failure.
     */
    public class jsonProcessing extends AsyncTask <String, Void,String>
    {
        @Override
        protected String doInBackground(String... strings){
            // Any exception during the request leaves this empty, and the JSON parse in
            // onPostExecute then fails.
            String result="";
            URL url;
            HttpURLConnection conn=null;
            try{
                url = new URL(strings[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestMethod("POST");
                DataOutputStream dStream = new DataOutputStream(conn.getOutputStream());
                //strings[1] is the jsonObject
                dStream.write(strings[1].getBytes(StandardCharsets.UTF_8));
                dStream.flush();
                dStream.close();
                // For an error HTTP status, getInputStream throws, so the catch leaves result
                // empty.
                InputStream in = conn.getInputStream();
                // The reply is decoded with the platform default charset and built one character
                // at a time.
                InputStreamReader isw = new InputStreamReader(in);
                int data = isw.read();
                while (data != -1) {
                    result += (char) data;
                    data = isw.read();
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
            finally {

                // The finally block disconnects on both success and failure.
                if(conn != null)
                {
                    conn.disconnect();
                }
            }
            return result;
        }
        @Override
        protected void onPostExecute(String output)
        {
            super.onPostExecute(output);
            // The panel is hidden first so it clears whatever the outcome, including a parse
            // failure.
            findViewById(R.id.addPinloadingPanel).setVisibility(View.GONE);
            try{
                // An empty or non-JSON reply, or a missing message, resultCode or text field,
                // throws into the catch below, and no dialog is shown.
                JSONObject response = new JSONObject(output);
                JSONObject messageObject = response.getJSONObject("message");
                String resultCode = messageObject.getString("resultCode");
                String message = messageObject.getString("text");
                // This comparison is case-sensitive: only exactly "ok" succeeds, and "OK" takes
                // the else branch.
                if (resultCode.equals("ok")) {
                    new AlertDialog.Builder(mContext)
                        .setMessage(message)
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Close takes the user to ResourcesActivity. Other outcomes keep
                                // the user on this screen.
                                Intent intent = new Intent(mContext, ResourcesActivity.class);
                                mContext.startActivity(intent);
                            }
                        })
                        .show();
                }
                else
                {
                    //Alert: some problem
                    new AlertDialog.Builder(mContext)
                            .setMessage("There was some problem updating your account. Please try again later.")
                            .setPositiveButton("Close", null)
                            .show();

                }

            }
            catch(Exception e)
            {
                //ignore
            }
        }
    }
}
