/*
 * Swaps a subscription from one device serial number to another. The old serial is filled in from
 * MyActiveSubscriptionsAdapter, and the user types the new one and confirms. A JSON body with the
 * client token, stored credentials and both serials is then POSTed by the jsonProcessing
 * AsyncTask. onPostExecute reads message.resultCode and message.text from the reply. "ok" leads
 * through a success dialog to ManageDevices, any other code shows the server text, and an
 * unparseable reply shows request_failed. progressDialog is shown before the task starts and
 * dismissed in each of these outcomes.
 */
package com.norridor.silvercloud.view.activate;

import android.app.ProgressDialog;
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

import com.norridor.silvercloud.R;
import com.norridor.silvercloud.adapters.MyActiveSubscriptionsAdapter;
import com.norridor.silvercloud.util.AppPreferences;
import com.norridor.silvercloud.view.managedevices.ManageDevices;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class SwapUnit extends AppCompatActivity {
    Context mCtx;
    /**
     * Created in onCreate, shown on confirmation and dismissed by onPostExecute whatever the
     * result.
     */
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap_unit);
        mCtx = this;
        progressDialog = new ProgressDialog(mCtx, R.style.ProgressBar);
        EditText oldserialno = findViewById(R.id.oldserialnoTxt);
        // The same getter is read again when the request body is built, so the value sent is the
        // one current at confirmation.
        oldserialno.setText(MyActiveSubscriptionsAdapter.getserialno());
        // Final so the listener can read the field's text at the moment of confirmation.
        final EditText newserialno = findViewById(R.id.newserialnoTxt);
        Button SubmitBtn = findViewById(R.id.SubmitBtn);
        SubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent until the user answers Yes.
                new AlertDialog.Builder(mCtx)
                        .setMessage("Continue?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which)
                            {
                                progressDialog.setMessage("Processing");
                                progressDialog.show();
                                // Exceptions from put are ignored, and whatever fields were added
                                // are still sent.
                                JSONObject swapinfo = new JSONObject();
                                try{
                                    swapinfo.put("clienttoken","YOUR_CLIENT_TOKEN");
                                    swapinfo.put("username", AppPreferences.username_);
                                    swapinfo.put("password", AppPreferences.password_);
                                    swapinfo.put("oldserialno", MyActiveSubscriptionsAdapter.getserialno());
                                    swapinfo.put("newserialno", newserialno.getText());
                                }catch(Exception e){}
                                // params[0] is the URL and params[1] is the body. doInBackground
                                // runs off the main thread and onPostExecute runs back on it.
                                new jsonProcessing().execute("https://gateway.tracker-service.example/activate/SwapUnit", swapinfo.toString());
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });
    }
    /**
     * An inner, non-static class, so its callbacks can use mCtx and progressDialog of the
     * enclosing activity.
     */
    public class jsonProcessing extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection httpConnection = null;
            String response="";
            try {
                URL url = new URL(params[0]);
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setDoInput(true);
                // Required to write a request body. Opening the output stream below also opens the
                // connection.
                httpConnection.setDoOutput(true);
                httpConnection.setRequestProperty("Content-Type", "application/json");
                httpConnection.setRequestProperty("Accept", "application/json");
                httpConnection.setRequestMethod("POST");

                DataOutputStream out = new DataOutputStream(httpConnection.getOutputStream());
                out.write(params[1].getBytes(StandardCharsets.UTF_8));
                out.flush();
                out.close();

                // getInputStream throws on HTTP error statuses, and the catch below then leaves
                // response empty.
                InputStream in = httpConnection.getInputStream();
                // Decodes with the platform default charset and builds the response one char at a
                // time.
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                // read returns -1 at end of stream. The loop fetches the next char before
                // appending the current one, so every char is appended once.
                int inputStreamData = inputStreamReader.read();
                while (inputStreamData != -1) {
                    char current = (char) inputStreamData;
                    inputStreamData = inputStreamReader.read();
                    response += current;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // Runs on success and on failure, so the connection is always released.
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
            // Returns "" on any failure, or the text read before the failure. An empty result
            // fails to parse in onPostExecute, which then says the request failed.
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                // Expects the shape {"message":{"resultCode":..., "text":...}}. A missing key or a
                // non-JSON body throws into the catch below.
                JSONObject jsonObject = new JSONObject(result);
                JSONObject message = jsonObject.getJSONObject("message");
                String resultCode = message.getString("resultCode").trim();
                // text is required even on success, because getString throws when it is absent.
                final String text = message.getString("text").trim();
                // Compared in lower case, so "OK" and "Ok" also count as success.
                if(resultCode.toLowerCase().equals("ok")){
                    progressDialog.dismiss();
                    new AlertDialog.Builder(mCtx)
                            .setTitle("Successful")
                            .setMessage(".....")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int which) {
                                    Intent intent = new Intent(mCtx, ManageDevices.class);
                                    mCtx.startActivity(intent);
                                }
                            })
                            .show();
                }else{
                    new AlertDialog.Builder(mCtx)
                            .setTitle("Info")
                            .setMessage(text)
                            .setPositiveButton("OK", null)
                            .show();
                    progressDialog.dismiss();
                }
            }catch(Exception e){
                // Also covers the empty string returned by doInBackground when the request fails.
                new AlertDialog.Builder(mCtx).setTitle("Info").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
                progressDialog.dismiss();
            }
        }

    }
}
