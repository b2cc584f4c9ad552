/*
 * Builds one row per active subscription showing device name, activation date, plan and amount,
 * and decides per row which actions to offer from the serial's first five characters and the
 * billing flag. Each row button writes the row's serial into a static field before starting its
 * activity. Plan change also writes the plan text and the numeric plan, and all of these values
 * stay until another click overwrites them. Two AsyncTask classes post a JSON body to a URL and
 * turn the reply's message.resultCode and message.text into dialogs, which on success lead back to
 * ManageDevices.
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
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norridor.silvercloud.R;
import com.norridor.silvercloud.activity_switch_to_prepay_plan;
import com.norridor.silvercloud.classes.MyActiveSubscriptions;
import com.norridor.silvercloud.view.activate.PlanChange;
import com.norridor.silvercloud.view.activate.SwapUnit;
import com.norridor.silvercloud.view.managedevices.ManageDevices;
import com.norridor.silvercloud.view.managedevices.device_editor;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter for active device subscriptions. Each row opens plan change, the device editor,
 * switch-to-prepay or swap unit. The static fields carry the clicked device to the next screen.
 */
public class MyActiveSubscriptionsAdapter extends ArrayAdapter<MyActiveSubscriptions> {

    /**
     * Used to inflate rows, build dialogs and start every activity reached from a row, so it has
     * to be a context that can do both.
     */
    Context mCtx;
    int resource;
    List<MyActiveSubscriptions> MyActiveSubscriptionsList;
    /**
     * Shared by every row and both reply tasks; each reply handler dismisses it, either at once or
     * from a dialog's OK button.
     */
    ProgressDialog progressDialog = new ProgressDialog(this.getContext(), R.style.ProgressBar);
    /**
     * These start as "" and 0, so code that reads them before any click gets those defaults. Being
     * static, they are shared by all instances of this adapter and outlive any one list.
     */
    private static String _serialno_ = "";
    private static String _trackingPlan_ = "";

    public static String getserialno() {
        return _serialno_;
    }

    /**
     * Lets other code set the serial without a row click; a later click in any row overwrites it.
     */
    public static void setserial(String serial) {
        _serialno_ = serial;
    }

    public static String gettrackingplan() {
        return _trackingPlan_;
    }

    public static void settrackingplan(String trackingPlan) {
        _trackingPlan_ = trackingPlan;
    }

    /**
     * Returns a boxed Integer, so a caller unboxing it to int throws if null was stored through
     * set_currentPlan_.
     */
    public static Integer get_currentPlan_() {
        return _currentPlan_;
    }

    public static void set_currentPlan_(Integer _currentPlan_) {
        MyActiveSubscriptionsAdapter._currentPlan_ = _currentPlan_;
    }

    private static Integer _currentPlan_ = 0;

    public MyActiveSubscriptionsAdapter(Context mCtx, int resource, List<MyActiveSubscriptions> MyActiveSubscriptionsList) {
        super(mCtx, resource, MyActiveSubscriptionsList);
        this.mCtx = mCtx;
        this.resource = resource;
        this.MyActiveSubscriptionsList = MyActiveSubscriptionsList;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.manage_devices_list, null);

        TextView deviceName = view.findViewById(R.id._serialnumberTxt);
        TextView activatedSince = view.findViewById(R.id._activatedTxt);
        TextView plan = view.findViewById(R.id._planTxt);
        TextView amount = view.findViewById(R.id._amountTxt);

        // Declared final so the click listeners can capture the subscription of their own row.
        final MyActiveSubscriptions display = MyActiveSubscriptionsList.get(position);
        Button planChange = view.findViewById(R.id.planChangeBtn);
        Button deviceEditorBtn = view.findViewById(R.id.deviceEditorBtn);
        Button switchtoPrepayBtn = view.findViewById(R.id.switchtoPrepayBtn);
        String serialno = display.getSerialNo();
        // Needs a serial of at least five characters: a shorter one throws
        // StringIndexOutOfBoundsException and a null one throws NullPointerException, both out of
        // getView.
        String _deviceno_ = serialno.substring(0, 5);
        // With a five-character prefix each contains check is an exact match: serial 8881612345
        // gives 88816 and hides plan change and switch-to-prepay whatever its billing flag, while
        // 8881712345 falls through to the billing check.
        if (_deviceno_.contains("88816") || _deviceno_.contains("88826") || _deviceno_.contains("88877") || _deviceno_.contains("88862") || _deviceno_.contains("77701")) {
            // GONE removes both buttons from the layout; the amount stays visible on this branch.
            planChange.setVisibility(View.GONE);
            switchtoPrepayBtn.setVisibility(View.GONE);
        } else {
            if (!display.getisActiveBilling()) {
                // Billing not active: INVISIBLE hides the two buttons but keeps their space in the
                // row, while GONE takes the amount out of the layout entirely.
                planChange.setVisibility(View.INVISIBLE);
                switchtoPrepayBtn.setVisibility(View.INVISIBLE);
                amount.setVisibility(View.GONE);
            } else {
                planChange.setVisibility(View.VISIBLE);
                switchtoPrepayBtn.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
            }
        }


        // Stores the serial, the plan text and the numeric plan from the tapped row, then starts
        // PlanChange with no extras, so these three values reach it only through the static
        // fields.
        planChange.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                _serialno_ = display.getSerialNo();
                _trackingPlan_ = display.getPlan();
                _currentPlan_ = display.getTrackingPlan();
                Intent intent = new Intent(mCtx, PlanChange.class);
                mCtx.startActivity(intent);
            }
        });

        // Sets the static serial and also passes the same serial as the serialNo extra, with
        // fromDeviceList set to false.
        deviceEditorBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                _serialno_ = display.getSerialNo();
                Intent intent = new Intent(mCtx, device_editor.class);
                intent.putExtra("serialNo", display.getSerialNo());
                intent.putExtra("fromDeviceList", false);
                mCtx.startActivity(intent);
            }
        });

        // Sets the static serial and passes it as the serialNo extra as well.
        switchtoPrepayBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                _serialno_ = display.getSerialNo();
                Intent intent = new Intent(mCtx, activity_switch_to_prepay_plan.class);
                intent.putExtra("serialNo", display.getSerialNo());
                mCtx.startActivity(intent);
            }
        });

        // Looked up inline and wired for every row, whatever the prefix or billing state; the
        // serial reaches SwapUnit only through the static field.
        view.findViewById(R.id.swapUnitBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                _serialno_ = display.getSerialNo();
                mCtx.startActivity(new Intent(mCtx, SwapUnit.class));
            }
        });

        deviceName.setText(display.getDeviceName());
        // toString() is called on the activation date, plan and amount, so a null in any of them
        // throws NullPointerException out of getView.
        activatedSince.setText(display.getActivationDate().toString());
        plan.setText(display.getPlan().toString());
        amount.setText(display.getAmount().toString());

        return view;
    }


    /**
     * Posts params[1] to params[0] for a device removal. Both ok and non-ok replies show a dialog
     * whose OK dismisses the progress dialog and reopens ManageDevices; only the catch path leaves
     * the user on the current screen.
     */
    public class removeUnit extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection urlConnection = null;
            String result = "";
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("POST");
                // getOutputStream opens the connection and sends the headers, so the properties
                // and method above must already be set.
                DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
                dataOutputStream.write(params[1].getBytes(StandardCharsets.UTF_8));
                dataOutputStream.flush();
                dataOutputStream.close();

                // Get data from the result
                InputStream responseStream = urlConnection.getInputStream();
                // getInputStream throws for an HTTP error status, so such a reply leaves result
                // empty and ends in the catch of onPostExecute.
                InputStreamReader inputStreamReader = new InputStreamReader(responseStream);
                // Reads char by char until -1 marks end of stream, building the reply by
                // concatenation.
                int inputStreamData = inputStreamReader.read();
                while (inputStreamData != -1) {
                    char currentData = (char) inputStreamData;
                    inputStreamData = inputStreamReader.read();
                    result = result + currentData;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not the request threw; null here means the URL or connection was
                // never created.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject reply = new JSONObject(result);
                JSONObject message = reply.getJSONObject("message");
                String resultCode = message.getString("resultCode").trim();
                String resultText = message.getString("text").trim();
                // trim and toLowerCase make " OK " count as ok; anything else takes the Info
                // branch.
                if (resultCode.toLowerCase().equals("ok")) {
                    // getContext() returns the context given to the superclass, the same one held
                    // in mCtx.
                    final AlertDialog.Builder alert = new AlertDialog.Builder(getContext())
                            .setMessage("Device removed successfully.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialog.dismiss();
                                    Intent intent = new Intent(mCtx, ManageDevices.class);
                                    mCtx.startActivity(intent);
                                }
                            });

                    alert.show();
                } else {
                    // Non-ok: shows the server's text under the title Info, with the same OK
                    // action as the success dialog.
                    final AlertDialog.Builder alert = new AlertDialog.Builder(getContext())
                            .setTitle("Info")
                            .setMessage(resultText)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialog.dismiss();
                                    Intent intent = new Intent(mCtx, ManageDevices.class);
                                    mCtx.startActivity(intent);
                                }
                            });

                    alert.show();
                }
            } catch (Exception ex) {
                // Reached for an empty result from a failed request, non-JSON text or a message
                // missing resultCode or text; this dialog has no action, so no navigation follows.
                progressDialog.dismiss();
                new AlertDialog.Builder(mCtx).setTitle("Info").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }
        }
    }


    /**
     * Handles a deactivation reply. On ok, OK dismisses the progress dialog and reopens
     * ManageDevices. Otherwise the server text is shown and the progress dialog is dismissed at
     * once.
     */
    public class jsonProcessing extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection urlConnection = null;
            String result = "";
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                // The method and both JSON headers have to be set before getOutputStream below
                // opens the connection.
                urlConnection.setRequestMethod("POST");
                DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
                dataOutputStream.write(params[1].getBytes(StandardCharsets.UTF_8));
                dataOutputStream.flush();
                dataOutputStream.close();

                // Get data from the result
                InputStream responseStream = urlConnection.getInputStream();
                // HTTP error statuses make getInputStream throw, so only a successful response
                // body is ever read here.
                InputStreamReader inputStreamReader = new InputStreamReader(responseStream);
                int inputStreamData = inputStreamReader.read();
                while (inputStreamData != -1) {
                    char currentData = (char) inputStreamData;
                    inputStreamData = inputStreamReader.read();
                    result = result + currentData;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path out of the try, releasing the connection even after a
                // failure.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // An empty or non-JSON result throws here and is caught below, which shows
                // request_failed.
                JSONObject reply = new JSONObject(result);
                JSONObject message = reply.getJSONObject("message");
                String resultCode = message.getString("resultCode").trim();
                String resultText = message.getString("text").trim();
                // A resultCode of "Ok" or " ok" passes after trimming and lowercasing; the
                // deactivation dialog then waits for OK before leaving this screen.
                if (resultCode.toLowerCase().equals("ok")) {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(getContext())
                            .setTitle("Deactived")
                            .setMessage(R.string.deactivation_final_message)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialog.dismiss();
                                    Intent intent = new Intent(mCtx, ManageDevices.class);
                                    mCtx.startActivity(intent);
                                }
                            });
                    alert.show();

                } else {
                    AlertDialog.Builder builder;

                    builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Info");
                    builder.setMessage(resultText);
                    builder.setPositiveButton("OK", null);
                    builder.create().show();
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
                // An empty or malformed reply dismisses the progress dialog and shows
                // request_failed without leaving the screen.
                progressDialog.dismiss();
                new AlertDialog.Builder(mCtx).setTitle("Info").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }
        }
    }

}
