/*
 * Shows one row per plan-change option, each with a checkbox. Ticking a box posts the stored
 * credentials, the serial number from MyActiveSubscriptionsAdapter and that option's new interval
 * to a fee endpoint through jsonProcessing. The fee reply becomes a confirmation dialog, and
 * CONFIRM posts the same fields to a plan-change endpoint through PaymentProcessing, whose success
 * dialog opens ManageDevices. Both tasks share the dialog2 progress dialog: it is shown before
 * each request and dismissed on each onPostExecute path. newPlan carries the chosen interval from
 * the tick to the CONFIRM click.
 */
package com.norridor.silvercloud.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norridor.silvercloud.R;
import com.norridor.silvercloud.classes.PlanChange;
import com.norridor.silvercloud.util.AppPreferences;
import com.norridor.silvercloud.view.managedevices.ManageDevices;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

public class PlanChangeAdapter extends ArrayAdapter<PlanChange> {
    Context mCtx;
    List<PlanChange> PlanChangeList;
    int resource;
    /**
     * Interval from the most recently ticked row. CONFIRM reads it when clicked, so ticking
     * another row before confirming changes what is sent.
     */
    private Integer newPlan = 0;
    /**
     * Field initializers run after super(), so getContext() here already returns the context
     * passed to the constructor.
     */
    ProgressDialog dialog2 = new ProgressDialog( getContext(), R.style.ProgressBar);


    public PlanChangeAdapter( Context mCtx, int resource, List<PlanChange> PlanChangeList){
        super(mCtx, resource, PlanChangeList);
        this.mCtx = mCtx;
        this.resource = resource;
        this.PlanChangeList = PlanChangeList;
    }

    /**
     * Inflates a row, fills in its plan description and wires its checkbox. The listener captures
     * this row's PlanChange, so each checkbox sends its own interval.
     */
    public View getView(final int position, View convertView, ViewGroup parent){
        View view = LayoutInflater.from(mCtx).inflate(R.layout.plan_change_list, null);



        TextView planDesc = view.findViewById(R.id.planDesc);

         final PlanChange display = PlanChangeList .get(position);
         planDesc.setText(display.getPlanDesc());

        final CheckBox cbk = view.findViewById(R.id.setNewPlan);
        cbk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a tick starts a request. This check matters because the listener unticks
                // the box itself further down, which fires this callback again with false.
                if (isChecked) {
                    dialog2.setMessage("Processing");
                    dialog2.show();
                    JSONObject json = new JSONObject();

                    try {
                        json.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                        json.put("username", AppPreferences.username_);
                        json.put("password", AppPreferences.password_);
                        // The serial number comes from a static accessor on the subscriptions
                        // adapter, not from the PlanChange row.
                        json.put("serialno", MyActiveSubscriptionsAdapter.getserialno().toString());
                        json.put("new_interval", display.getNewInterval());
                    } catch (Exception e) {

                    }
                    // Saved in the field because the confirmation dialog is built later in
                    // onPostExecute and must resend this same interval.
                    newPlan = display.getNewInterval();
                    // ask the server for the fee of the plan change before confirming it
                    new jsonProcessing().execute("https://gateway.provider.example/activate/PlanChangeFee", json.toString());
                    // Resets the box right away so the row can be ticked again; the resulting
                    // false callback sends nothing.
                    cbk.setChecked(false);

                }
            }
        });

        return view;
    }

    /**
     * On a background thread, posts params[1] as a JSON body to the URL in params[0] and returns
     * the raw reply. onPostExecute runs on the UI thread and turns that reply into a fee
     * confirmation or an info dialog.
     */
    public class jsonProcessing extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            String result = "";
            try{
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection)url.openConnection();

                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept","application/json");

                //set the method of the connection
                urlConnection.setRequestMethod("POST");

                // The body must be written and closed before getInputStream(), which sends the
                // request and waits for the reply.
                DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
                printout.write(params[1].getBytes(StandardCharsets.UTF_8));
                printout.flush ();
                printout.close ();

                // HttpURLConnection throws here for error statuses of 400 and above, so those
                // replies end in the catch, like network failures, and result stays empty.
                InputStream is = urlConnection.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                // Reads one character at a time until -1 and appends each to result. The reader
                // uses the platform default charset, which is UTF-8 on Android.
                int data = isr.read();

                while (data != -1){
                    char current = (char) data;
                    data = isr.read();
                    result+= current;
                }


            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if (urlConnection!= null)
                    urlConnection.disconnect();
            }
            // Empty if anything failed before reading. Partly filled if reading broke midway, and
            // then the JSON parse fails.
            return result;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            String resultCode = "";
            String text = "";
            String feeText = "";
            JSONObject jsonObject = null;

            try {
                // Expects a "message" object holding "resultCode" and "text", plus PaymentType,
                // Amount and new_fee on success. An empty string makes this constructor throw,
                // which leads to the request_failed dialog.
                jsonObject = new JSONObject(s);
                JSONObject message = jsonObject.getJSONObject("message");
                resultCode = message.getString("resultCode").trim();
                text  = message.getString("text").trim();

                // Trimming and lowercasing make a resultCode such as " OK " match "ok".
                resultCode = resultCode.toLowerCase();
                // Dismissed before branching, so neither dialog below appears over the progress
                // spinner.
                dialog2.dismiss();
                if (resultCode.equals("ok")){
                    // A missing key here, for example an ok reply with no "Amount", throws, so the
                    // generic failure dialog shows instead of the confirmation.
                    String paymentType = jsonObject.getString("PaymentType");
                    Double amount = jsonObject.getDouble("Amount");
                    Double newFee = jsonObject.getDouble("new_fee");
                    paymentType = paymentType.toLowerCase();
                    // A PaymentType other than charge or refund leaves feeText empty, so the
                    // message starts with " AND YOUR NEW MONTHLY...".
                    if (paymentType.equals("charge")) {
                        // The Double is concatenated as is, so an Amount of 5 shows as "$5.0".
                        feeText = "YOU WILL BE CHARGED $" + amount + " FOR THIS UPGRADE";
                    } else if (paymentType.equals("refund")) {
                        feeText = "YOU WILL BE REFUNDED $" + amount + " FOR THIS DOWNGRADE";
                    }

                    final AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setMessage(feeText + " AND YOUR NEW MONTHLY SERVICE WILL BE $" + newFee
                            + "/MO. YOU CAN ONLY CHANGE YOUR PLAN ONCE PER BILLING CYCLE. ARE YOU SURE YOU WANT TO CHANGE YOUR PLAN?");
                    // CONFIRM reuses dialog2 and builds a new request body with the same fields as
                    // the fee request, but sends the stored newPlan.
                    builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog2.setMessage("Processing");
                            dialog2.show();
                            JSONObject json = new JSONObject();

                            try {
                                json.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                                json.put("username", AppPreferences.username_);
                                json.put("password", AppPreferences.password_);
                                json.put("serialno", MyActiveSubscriptionsAdapter.getserialno().toString());
                                json.put("new_interval", newPlan);
                            } catch (Exception e) {

                            }
                            new PaymentProcessing().execute("https://gateway.provider.example/activate/MakePlanChange", json.toString());
                        }

                    });
                    // A null listener only closes the dialog, so no plan-change request is sent.
                    builder.setNegativeButton("CANCEL", null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                else{
                    // For any non-ok result, the server's text is shown as is.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Info");
                    builder.setMessage(text);
                    builder.setNeutralButton("OK", null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }


            } catch (Exception e) {
                // Reached for unparsable replies and missing keys alike; the spinner is dismissed
                // here too because the try may throw before the dismiss above.
                dialog2.dismiss();
                new AlertDialog.Builder(mCtx).setTitle("Info").setMessage(R.string.request_failed).setNeutralButton("OK", null).show();
            }
        }


    }

    /**
     * Uses the same POST and read steps as jsonProcessing, but the reply only needs "message" with
     * resultCode and text; no fee fields are read.
     */
    public class PaymentProcessing extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection urlConnection = null;
            String result = "";
            try{
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection)url.openConnection();

                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept","application/json");

                //set the method of the connection
                urlConnection.setRequestMethod("POST");

                DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
                printout.write(params[1].getBytes(StandardCharsets.UTF_8));
                printout.flush ();
                printout.close ();

                InputStream is = urlConnection.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                int data = isr.read();

                while (data != -1){
                    char current = (char) data;
                    data = isr.read();
                    result+= current;
                }


            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if (urlConnection!= null)
                    urlConnection.disconnect();
            }
            return result;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            String resultCode = "";
            String text = "";
            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(s);
                JSONObject message = jsonObject.getJSONObject("message");
                resultCode = message.getString("resultCode").trim();
                text  = message.getString("text").trim();

                resultCode = resultCode.toLowerCase();
                // On failure, shows the server's text and then dismisses the spinner.
                if ( !resultCode.equals("ok")){
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Info");
                    builder.setMessage(text);
                    builder.setNeutralButton("Ok", null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    dialog2.dismiss();

                }
                else{
                    // On success, the dialog's Ok button is the only route to ManageDevices.
                    // Dismissing the dialog any other way leaves the user on the current screen.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Successful");
                    builder.setMessage("Plan Change Request submitted successfully. You device will reset automatically.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts ManageDevices from the context the adapter was built with.
                            Intent i = new Intent(mCtx, ManageDevices.class);
                            mCtx.startActivity(i);
                        }

                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    dialog2.dismiss();
                }


            } catch (Exception e) {
                // Covers an empty or unparsable reply, or one missing "message", "resultCode" or
                // "text".
                dialog2.dismiss();
                new AlertDialog.Builder(mCtx).setTitle("Info").setMessage(R.string.request_failed).setNeutralButton("Ok", null).show();
            }
        }

    }
}
