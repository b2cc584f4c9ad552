/*
 * Shows each active subscription as a row with its device name, activation date, plan and amount,
 * and runs a deactivation flow from the row's button. A tap opens a warning dialog and then a
 * reason picker. Choosing "Other" first opens a free-text dialog. Either path shows the shared
 * progress dialog and posts a JSON body with the username and serial number through
 * jsonProcessing. jsonProcessing reads the reply off the UI thread and parses message.resultCode
 * and message.text. It then dismisses the progress dialog and either logs the analytics event and
 * opens the resources screen, or shows the server's text. removeUnit posts and parses the same way
 * but always ends on the device management screen. Static fields hold serial and plan values that
 * static accessors share across every instance.
 */
package com.norridor.silvercloud.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.cyvotia.analytics.CustomAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.classes.MyActiveSubscriptions;
import com.norridor.silvercloud.util.AppPreferences;
import com.norridor.silvercloud.view.activate.ResourcesActivity;
import com.norridor.silvercloud.view.managedevices.ManageDevices;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Only the three-argument constructor sets mCtx and MyActiveSubscriptionsList. getView
 * dereferences both, so rows render only from an adapter built that way.
 */
public class CancelServiceAdapter extends ArrayAdapter<MyActiveSubscriptions> {

    Context mCtx;
    int resource;
    List<MyActiveSubscriptions> MyActiveSubscriptionsList;

    /**
     * Set by the reason picker and read later in onPostExecute when the analytics event is logged.
     * One value is shared by every row of this adapter, so it holds whichever reason was picked
     * last.
     */
    String reason_for_deactivation="";
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * adapter's context here. One progress dialog serves every request this adapter starts. It is
     * shown before each post and dismissed when the reply is handled.
     */
    ProgressDialog dialog2 = new ProgressDialog(getContext(), R.style.ProgressBar);

    /**
     * These statics belong to the class, not to an instance, so every adapter and every row shares
     * them and the last write wins.
     */
    private static String _serialno_ = "";
    private static String _trackingPlan_ = "";
    private static Integer _currentPlan_ = 0;
    /**
     * Read by the analytics event in jsonProcessing, so it must hold the serial of the row being
     * deactivated when the success dialog's Ok is tapped.
     */
    private static String _sn_  = "";

    /**
     * Leaves mCtx, resource and the list field unset.
     */
    public CancelServiceAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }


    public CancelServiceAdapter(@NonNull Context mCtx, int resource, List<MyActiveSubscriptions> MyActiveSubscriptionsList) {
        super(mCtx, resource, MyActiveSubscriptionsList);
        this.mCtx = mCtx;
        this.resource = resource;
        this.MyActiveSubscriptionsList = MyActiveSubscriptionsList;

    }

    //set and get serial no
    public static String getserialno(){
        return _serialno_;
    }

    public static void setserial(String serial){
        _serialno_ = serial;
    }

    public static String gettrackingplan(){
        return _trackingPlan_;
    }

    public static void settrackingplan(String trackingPlan){
         _trackingPlan_ = trackingPlan;
    }

    public static Integer get_currentPlan_() { return _currentPlan_; }

    public static void set_currentPlan_(Integer _currentPlan_) { CancelServiceAdapter._currentPlan_ = _currentPlan_; }

    @Override
    public @NonNull View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mCtx);

        // A new row is inflated on every call. With a null root, the layout's root layout
        // attributes are not resolved against the parent.
        View view = inflater.inflate(R.layout.activity_cancel_service_list,null);

        TextView serialnumberTxt = view.findViewById(R.id._serialnumberTxt);
        TextView activatedTxt = view.findViewById(R.id._activatedTxt);
        TextView planTxt = view.findViewById(R.id._planTxt);
        TextView amountTxt = view.findViewById(R.id._amountTxt);
        final MyActiveSubscriptions plans = MyActiveSubscriptionsList.get(position);
        final Button deactivateBtn = view.findViewById(R.id.deactivateBtn);
        // Overwritten on every bind, so after scrolling it holds the serial of whichever row was
        // bound last. That is why the click handler sets it again.
        _sn_ = plans.getSerialNo();

        // The reason picker finds the free-text case by looking for the word "Other", so renaming
        // that label changes which branch runs.
        final String[] options = {"No Longer Needed", "Hardware or Software Issues", "Price Too High", "Other"};

            deactivateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // the analytics event reports the serial of the device being deactivated
                    _sn_ = plans.getSerialNo();

                    // Only the positive button moves on to the reason picker. The negative button
                    // just closes the dialog.
                    new AlertDialog.Builder(getContext())
                            .setTitle("WARNING!!")
                            .setMessage(R.string.deactivate_message)
                            .setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String selectedPosition = options[which];
                                }
                            })
                            .setPositiveButton(R.string.yes_deactivate, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // The reason picker has no buttons, so choosing an item acts
                                    // at once. which indexes options directly: which = 2 gives
                                    // "Price Too High", and that string becomes
                                    // reason_for_deactivation.
                                    new AlertDialog.Builder(getContext())
                                            .setTitle("Reason for Deactivation")
                                            .setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    String selectedPosition = options[which];

                                                    reason_for_deactivation = selectedPosition;

                                                    // Of the four labels, only the fourth contains
                                                    // "Other".
                                                    if(selectedPosition.contains("Other"))
                                                    {
                                                        // Built on mCtx, which is the same context the
                                                        // three-argument constructor passed to super and
                                                        // which getContext() returns.
                                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mCtx);
                                                        alertDialog.setTitle("Please specify the reason below:");
                                                        final EditText input = new EditText(mCtx);
                                                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                                                        input.setLines(3);
                                                        input.setMaxLines(3);
                                                        // Three fixed lines with text anchored to the top
                                                        // left give a small multi-line box.
                                                        input.setGravity(Gravity.LEFT|Gravity.TOP);

                                                        alertDialog.setView(input);

                                                        alertDialog.setPositiveButton("Submit",
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog,int which) {

                                                                        // Shown before the request starts; each branch of
                                                                        // jsonProcessing.onPostExecute dismisses it.
                                                                        dialog2.setMessage("Processing");
                                                                        dialog2.show();

                                                                        // Any exception from put is swallowed, and the
                                                                        // request is still sent with whatever keys were
                                                                        // added.
                                                                        JSONObject data = new JSONObject();
                                                                        try{
                                                                            data.put("clienttoken","9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                                                                            data.put("username",AppPreferences.username_);
                                                                            data.put("serialno",plans.getSerialNo());
                                                                        } catch (Exception e) { }

                                                                        // doInBackground reads params[0] as the address and
                                                                        // params[1] as the request body, so the argument
                                                                        // order matters.
                                                                        new jsonProcessing().execute("https://gateway.example/activate/DeactivationRequest",data.toString());


                                                                    }
                                                                });

                                                        // Cancel closes the text dialog without sending
                                                        // anything. reason_for_deactivation already holds
                                                        // "Other" by then.
                                                        alertDialog.setNegativeButton("Cancel", null);

                                                        alertDialog.show();
                                                    }

                                                    else
                                                    {
                                                        // Every reason except "Other" sends the request
                                                        // straight from the picker, with the same body as
                                                        // the free-text branch.
                                                        dialog2.setMessage("Processing");
                                                        dialog2.show();

                                                        JSONObject data = new JSONObject();
                                                        try{
                                                            data.put("clienttoken","9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                                                            data.put("username",AppPreferences.username_);
                                                            data.put("serialno",plans.getSerialNo());
                                                        } catch (Exception e) { }

                                                        new jsonProcessing().execute("https://gateway.example/activate/DeactivationRequest",data.toString());


                                                    }

                                                }
                                            }) .show();
                                }
                            })
                            .setNegativeButton(R.string.no_deactivate, null)
                            .show();
                }
            });

            // The view named for the serial number is filled with the device name.
            serialnumberTxt.setText(plans.getDeviceName());
            // toString is called on each of these getter results, so all three must be non-null.
            activatedTxt.setText(plans.getActivationDate().toString());
            planTxt.setText(plans.getPlan().toString());
            amountTxt.setText(plans.getAmount().toString());

            return view;

    }

    /**
     * Inner (non-static) class so it can use dialog2, mCtx, _sn_ and reason_for_deactivation.
     * doInBackground runs off the UI thread, and onPostExecute runs back on it.
     */
    public class jsonProcessing extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {


            URL url;
            HttpURLConnection urlConnection = null;
            // If anything below throws, Result keeps only what was read so far. That is often
            // nothing, and onPostExecute's JSON parse then fails into the request-failed dialog.
            String Result = "";

            try {

                url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setDoInput(true);
                // setDoOutput(true) lets the body be written through getOutputStream().
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("POST");

                DataOutputStream wr = new DataOutputStream(
                        urlConnection.getOutputStream());
                // The body is sent as UTF-8 bytes to match the JSON content type.
                wr.write(params[1].getBytes(StandardCharsets.UTF_8));
                wr.flush();
                wr.close();


                // HttpURLConnection throws here for an error status such as 404. That reply goes
                // to the catch block, and its body is not read.
                InputStream in = urlConnection.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);
                // Reads one character ahead: each pass appends the character it already holds and
                // then fetches the next. A reply of {} reads '{', then '}', then -1, so Result
                // ends as "{}".
                int data = isw.read();

                while (data != -1) {
                    char current = (char) data;
                    data = isw.read();
                    Result += current;
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            finally {
                // Runs on success and on failure, so the connection is released either way.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return Result;
        }

        @Override
        protected void onPostExecute(String Result) {
            super.onPostExecute(Result);

            String resultCode = "";
            String result = "";

            try {

                // Expects {"message":{"resultCode":...,"text":...}}. A missing object or key
                // throws and falls through to the catch.
                JSONObject jsonResult = new JSONObject(Result);
                JSONObject json = jsonResult.getJSONObject("message");

                resultCode = json.getString("resultCode").trim();
                result = json.getString("text").trim();

                // Trimmed and compared case-insensitively, so " OK " and "ok" both count as
                // success.
                if(resultCode.toLowerCase().equals("ok"))
                {
                    // The analytics event and the move to the resources screen run only when the
                    // user taps Ok. Closing the dialog any other way skips both.
                    new AlertDialog.Builder(getContext())
                            .setTitle("Deactived")
                            .setMessage(R.string.deactivation_final_message)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The double-brace map is filled when Ok is tapped, so it
                                    // reports the values of _sn_ and reason_for_deactivation at
                                    // that moment.
                                    Copilot.getInstance().Report.logEvent(new CustomAnalyticsEvent("Deactivation_Request_Submitted", new HashMap<String, String>() {{
                                        put("screen_name", "Deactivation Request");
                                        put("event_origin", "App");
                                        put("serial_number", _sn_);
                                        put("reason_for_deactivation", reason_for_deactivation);
                                    }}));

                                    Intent i = new Intent(mCtx, ResourcesActivity.class);
                                    mCtx.startActivity(i);

                                }
                            }).show();
                    // The progress dialog is dismissed right after the result dialog is shown, not
                    // when Ok is tapped.
                    dialog2.dismiss();

                }
                else{

                    // Any result code other than ok shows the server's own text.
                    AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(mCtx);

                    alertDialog2.setTitle("Info");
                    alertDialog2.setMessage(result);

                    alertDialog2.setPositiveButton("OK", null);

                    AlertDialog dialog = alertDialog2.create();
                    dialog.show();
                    dialog2.dismiss();

                }

            }
            catch (Exception e){
                // Reached for a blank or non-JSON reply and for missing keys. It clears the
                // progress dialog and shows a generic failure message.
                dialog2.dismiss();
                new AlertDialog.Builder(mCtx).setTitle("Info").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }

        }
    }


    /**
     * Uses the same transport and reply format as jsonProcessing. Both ok and non-ok outcomes end
     * on the device management screen once OK is tapped.
     */
    public class removeUnit extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {


            URL url;
            HttpURLConnection urlConnection = null;
            // If the request throws, Result stays empty or partial, and the parse in onPostExecute
            // then fails into the catch.
            String Result = "";

            try {

                url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("POST");

                DataOutputStream wr = new DataOutputStream(
                        urlConnection.getOutputStream());
                wr.write(params[1].getBytes(StandardCharsets.UTF_8));
                wr.flush();
                wr.close();


                InputStream in = urlConnection.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);
                int data = isw.read();

                while (data != -1) {
                    char current = (char) data;
                    data = isw.read();
                    Result += current;
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return Result;
        }

        @Override
        protected void onPostExecute(String Result) {
            super.onPostExecute(Result);

            String resultCode = "";
            String result = "";

            try {

                JSONObject jsonResult = new JSONObject(Result);
                JSONObject json = jsonResult.getJSONObject("message");

                resultCode = json.getString("resultCode").trim();
                result = json.getString("text").trim();

                if(resultCode.toLowerCase().equals("ok"))
                {
                    // Here the progress dialog stays up until the user taps OK, because dismiss is
                    // called inside the click handler.
                    new AlertDialog.Builder(getContext())
                            .setMessage("Device removed successfully.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog2.dismiss();
                                    Intent i = new Intent(mCtx, ManageDevices.class);
                                    mCtx.startActivity(i);

                                }
                            }).show();

                }
                else{

                    // A non-ok reply shows the server's text but still navigates to device
                    // management after OK.
                    new AlertDialog.Builder(getContext())
                            .setTitle("Info")
                            .setMessage(result)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog2.dismiss();
                                    Intent i = new Intent(mCtx, ManageDevices.class);
                                    mCtx.startActivity(i);

                                }
                            }).show();

                }

            }
            catch (Exception e){
                // Parse failures skip navigation: the progress dialog is cleared and only the
                // generic failure message is shown.
                dialog2.dismiss();
                new AlertDialog.Builder(mCtx).setTitle("Info").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }

        }
    }
}
