/*
 * Lists prepay plan options for moving a device from monthly billing to a prepay plan, and runs a
 * two-step server exchange when a row's box is checked. Checking a box stores that row's plan in
 * newPlan and posts a fee-quote request through jsonProcessing. Its onPostExecute shows the fee
 * and deactivation date. On Confirm, it posts the actual switch with the stored plan through
 * PaymentProcessing, whose success dialog opens ManageDevices. Both tasks share one progress
 * dialog and the same POST-and-read-text routine, and every request takes its serial number from
 * MyActiveSubscriptionsAdapter.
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
import com.norridor.silvercloud.classes.PrepayList;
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

public class SwitchToPrepayMonthAdapter extends ArrayAdapter<PrepayList> {
    Context mCtx;
    int resource;
    List<PrepayList> prepayList;
    /**
     * A single instance per adapter, reused by the quote request and then reopened for the
     * confirmed switch.
     */
    ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.ProgressBar);
    /**
     * Holds the plan of the most recently checked row and starts at 0. It links the quote to the
     * later Confirm, because the confirm handler builds its body from this field rather than from
     * the row.
     */
    private Integer newPlan = 0;

    public SwitchToPrepayMonthAdapter (Context mCtx, int resource, List<PrepayList> prepayList){
        super (mCtx, resource, prepayList);
        this.mCtx = mCtx;
        this.resource = resource;
        this.prepayList = prepayList;
    }

    /**
     * Inflates a new row on every call, showing only the plan description and a checkbox bound to
     * this position's plan.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.plan_change_list, null);

        TextView planDesc = view.findViewById(R.id.planDesc);

        final PrepayList display = prepayList.get(position);

        planDesc.setText(display.getPlanDesc());


        final CheckBox cbk = view.findViewById(R.id.setNewPlan);

        cbk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a check starts the exchange; the uncheck caused by the reset below is
                // ignored.
                if (isChecked){
                    progressDialog.setMessage("Processing");
                    progressDialog.show();

                    JSONObject jsonObject = new JSONObject();
                    // A JSONException from any put is swallowed, and the quote request is still
                    // sent with the keys added so far.
                    try
                    {
                        jsonObject.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                        jsonObject.put("username", AppPreferences.username_);
                        jsonObject.put("password", AppPreferences.password_);
                        jsonObject.put("serialno", MyActiveSubscriptionsAdapter.getserialno().toString());
                        jsonObject.put("newprepayplan", display.getNewPrepayMonth());
                    } catch (Exception ex){

                    }
                    /*********************used to pass values to PaymentProcessing***********************/
                    newPlan = display.getNewPrepayMonth();

                    String url = "https://gateway.tracking.example/activate/MonthlyToPrepayPlanFee";
                    // Sends the quote request off the UI thread; jsonProcessing.onPostExecute
                    // handles the reply.
                    new jsonProcessing().execute(url, jsonObject.toString());
                    // Clears the box at once so the row can be checked again; the resulting
                    // callback has isChecked false and does nothing.
                    cbk.setChecked(false);
                }

            }
        });



        return view;
    }


    public class PaymentProcessing extends AsyncTask<String, Void, String>
    {

        /**
         * The shared routine: POST the UTF-8 body, read the reply char by char until -1, and
         * return "" or partial text on any exception.
         */
        @Override
        protected String doInBackground(String... params) {
            String urlString = params[0];
            String body = params[1];
            String output = "";
            HttpURLConnection httpURLConnection = null;

            try
            {
                URL url = new URL(urlString);

                httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Accept", "application/json");
                httpURLConnection.setRequestMethod("POST");
                DataOutputStream os = new DataOutputStream(httpURLConnection.getOutputStream());


                os.write(body.getBytes(StandardCharsets.UTF_8));
                os.flush();
                os.close();
                InputStream inputStream = httpURLConnection.getInputStream();

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                int inputStreamData = inputStreamReader.read();

                while (inputStreamData != -1)
                {
                    char current = (char)inputStreamData;
                    inputStreamData = inputStreamReader.read();
                    output+= current;
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            } finally
            {
                if(httpURLConnection != null) httpURLConnection.disconnect();
            }
            return output;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);

            try{
                // An empty reply from a failed request, or one without message.resultCode or
                // message.text, throws and falls to the catch.
                JSONObject reply = new JSONObject(s);
                JSONObject messageObject = reply.getJSONObject("message");
                String status = messageObject.getString("resultCode").trim();
                String textMessage = messageObject.getString("text").trim();

                // The status is trimmed and lower-cased, so "OK" and " ok " both count as success.
                if(status.toLowerCase().equals("ok"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Successful");
                    builder.setMessage("Your plan has been updated successfully.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ManageDevices opens only after the user taps Ok.
                            Intent intent = new Intent(mCtx, ManageDevices.class);
                            mCtx.startActivity(intent);
                        }
                    });
                    builder.create().show();
                    // Both branches and the catch dismiss the dialog, since nothing earlier in
                    // this task does.
                    progressDialog.dismiss();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Info");
                    // On failure the server's text is shown under an "Info" title.
                    builder.setMessage(textMessage);
                    builder.setNeutralButton("Ok", null);
                    builder.create().show();

                    progressDialog.dismiss();
                }
            } catch (Exception ex)
            {
                progressDialog.dismiss();
                // Network failures and malformed replies share the generic request_failed message.
                new AlertDialog.Builder(mCtx).setTitle("Info").setMessage(R.string.request_failed).setNeutralButton("Ok", null).show();
            }
        }
    }



    public class jsonProcessing extends AsyncTask<String, Void, String>
    {

        /**
         * Same request routine as PaymentProcessing, used here for the fee quote.
         */
        @Override
        protected String doInBackground(String... params) {
            String urlString = params[0];
            String body = params[1];
            String output = "";
            HttpURLConnection httpURLConnection = null;

            try
            {
                URL url = new URL(urlString);

                httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Accept", "application/json");
                httpURLConnection.setRequestMethod("POST");
                DataOutputStream os = new DataOutputStream(httpURLConnection.getOutputStream());
                os.write(body.getBytes(StandardCharsets.UTF_8));
                os.flush();
                os.close();
                InputStream inputStream = httpURLConnection.getInputStream();

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                int inputStreamData = inputStreamReader.read();

                while (inputStreamData != -1)
                {
                    char current = (char)inputStreamData;
                    inputStreamData = inputStreamReader.read();
                    output+= current;
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            } finally
            {
                if(httpURLConnection != null) httpURLConnection.disconnect();
            }
            return output;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);

            try{
                // Both objects parse the same text. Top-level "fee" and "DeactivationDate" are
                // read from entireData, and the nested "message" from reply.
                JSONObject entireData = new JSONObject(s);
                JSONObject reply = new JSONObject(s);
                JSONObject messageObject = reply.getJSONObject("message");
                String status = messageObject.getString("resultCode").trim();
                String textMessage = messageObject.getString("text").trim();

                String strStatus = status.toLowerCase();

                // Reached only when the reply parsed and held message.resultCode and message.text,
                // and it runs before either dialog appears; otherwise the catch dismisses it.
                progressDialog.dismiss();
                if(strStatus.equals("ok")){

                    // getDouble and getString throw if "fee" or "DeactivationDate" is missing,
                    // which lands in the catch. The fee is concatenated as a Double, so 50 shows
                    // as "$50.0" and 49.5 as "$49.5".
                    Double fee = entireData.getDouble("fee");
                    String deactDate =  entireData.getString("DeactivationDate");
                    String message = "You will be charged $" + fee + " for this upgrade. Once completed your unit will remain active until " + deactDate
                    + ". You will have the option to renew your service within 30 days of the expiration date. Please note that you will NOT have the option to switch back to the monthly auto charge until the end of the current pre-paid period. " +
                            " Would you like to proceed with this upgrade?";

                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setMessage(message);
                    // Only Confirm sends the switch request; the quote alone changes nothing.
                    builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Reopens the shared dialog, which was dismissed before this quote
                            // dialog appeared; PaymentProcessing dismisses it again.
                            progressDialog.setMessage("Processing");
                            progressDialog.show();

                            JSONObject jsonObject = new JSONObject();
                            try
                            {
                                jsonObject.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                                jsonObject.put("username", AppPreferences.username_);
                                jsonObject.put("password", AppPreferences.password_);
                                jsonObject.put("serialno", MyActiveSubscriptionsAdapter.getserialno().toString());
                                // Uses the stored newPlan because this handler runs later, outside
                                // getView's row; a later checked row would overwrite it.
                                jsonObject.put("newprepayplan", newPlan);
                            } catch (Exception ex){

                            }


                                String url = "https://gateway.tracking.example/activate/UpdateFromMonthlyToPrepayPlan";
                                // Sends the actual switch; its outcome is reported in
                                // PaymentProcessing.onPostExecute.
                                new PaymentProcessing().execute(url, jsonObject.toString());

                        }
                    });
                    // Cancel passes a null listener, so the dialog closes and no switch request is
                    // sent.
                    builder.setNegativeButton("CANCEL",null);
                    builder.create().show();

                }
                else {
                    // A non-ok quote shows fixed error text; the server's textMessage is not used
                    // here.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Error");
                    builder.setMessage("There was a problem processing your request. Please contact Acme Tracking at 555-010-0100");
                    builder.setNeutralButton("OK", null);
                    builder.create().show();
                }
            } catch (Exception ex)
            {
                // Dismisses again because an exception before the earlier dismiss would leave the
                // dialog showing.
                progressDialog.dismiss();
                new AlertDialog.Builder(mCtx).setTitle("Error").setMessage(R.string.request_failed).setNeutralButton("OK", null).show();
            }
        }
    }
}
