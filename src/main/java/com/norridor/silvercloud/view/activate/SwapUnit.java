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

/**
 * Replaces the serial number on an active subscription with a new one. The old serial is prefilled
 * from MyActiveSubscriptionsAdapter.
 */
public class SwapUnit extends AppCompatActivity {
    Context mCtx;
    ProgressDialog dialog2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap_unit);
        mCtx = this;
        dialog2 = new ProgressDialog(mCtx, R.style.ProgressBar);
        EditText oldserialno = (EditText) findViewById(R.id.oldserialnoTxt);
        oldserialno.setText(MyActiveSubscriptionsAdapter.getserialno());
        final EditText newserialno = (EditText) findViewById(R.id.newserialnoTxt);
        Button SubmitBtn = (Button) findViewById(R.id.SubmitBtn);
        SubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The swap request is sent only after the user confirms.
                new AlertDialog.Builder(mCtx)
                        .setMessage("Continue?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which)
                            {
                                dialog2.setMessage("Processing");
                                dialog2.show();
                                JSONObject swapinfo = new JSONObject();
                                try{
                                    swapinfo.put("clienttoken","YOUR_CLIENT_TOKEN");
                                    swapinfo.put("username", AppPreferences.username_);
                                    swapinfo.put("password", AppPreferences.password_);
                                    // The old serial is read from the adapter again, not from the
                                    // text field, so edits to that field are not sent.
                                    swapinfo.put("oldserialno", MyActiveSubscriptionsAdapter.getserialno());
                                    // getText() returns an Editable, and JSONObject serializes it
                                    // as its text.
                                    swapinfo.put("newserialno", newserialno.getText());
                                }catch(Exception e){}
                                // Runs off the main thread. The arguments are the URL, then the
                                // JSON body.
                                new jsonProcessing().execute("https://gateway.tracker-service.example/activate/SwapUnit", swapinfo.toString());
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });
    }
    public class jsonProcessing extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection httpConnection = null;
            String temp="";
            try {
                URL url = new URL(params[0]);
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(true);
                httpConnection.setRequestProperty("Content-Type", "application/json");
                httpConnection.setRequestProperty("Accept", "application/json");
                httpConnection.setRequestMethod("POST");

                DataOutputStream localDataOutputStream = new DataOutputStream(httpConnection.getOutputStream());
                localDataOutputStream.write(params[1].getBytes(StandardCharsets.UTF_8));
                localDataOutputStream.flush();
                localDataOutputStream.close();

                // getInputStream throws on HTTP error statuses, and the catch below then leaves
                // temp empty.
                InputStream in = httpConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                int inputStreamData = inputStreamReader.read();
                while (inputStreamData != -1) {
                    char current = (char) inputStreamData;
                    inputStreamData = inputStreamReader.read();
                    temp += current;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
            // Returns "" on any failure, or the text read before the failure. An empty result
            // fails to parse in onPostExecute, which then says the request failed.
            return temp;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                // Expects {"message": {"resultCode": ..., "text": ...}}. The code is trimmed and
                // compared without regard to case, so "OK" and " ok " both count as success.
                JSONObject jsonObject = new JSONObject(result);
                JSONObject ep = jsonObject.getJSONObject("message");
                String resultCode = ep.getString("resultCode").trim();
                final String text = ep.getString("text").trim();
                if(resultCode.toLowerCase().equals("ok")){
                    dialog2.dismiss();
                    // On success, pressing Ok opens ManageDevices.
                    new AlertDialog.Builder(mCtx)
                            .setTitle("Successful")
                            .setMessage(".....")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int which) {
                                    Intent in2 = new Intent(mCtx, ManageDevices.class);
                                    mCtx.startActivity(in2);
                                }
                            })
                            .show();
                }else{
                    new AlertDialog.Builder(mCtx)
                            .setTitle("Info")
                            .setMessage(text)
                            .setPositiveButton("OK", null)
                            .show();
                    dialog2.dismiss();
                }
            }catch(Exception e){
                new AlertDialog.Builder(mCtx).setTitle("Info").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
                dialog2.dismiss();
            }
        }

    }
}
