/*
 * Shows one list row per pending subscription and wires each row's buttons to POST requests that
 * cancel a deactivation request or renew a prepaid plan. getView picks the renew button's action
 * from the row's prepay month. A value of 1 sends a cancel request through jsonProcessing. Any
 * other value starts a two-step renewal: jsonProcessing2 asks for the fee without charging, and a
 * confirmed dialog then sends the charging request through jsonProcessing3. Request clicks show
 * the shared dialog2 progress dialog and the reply handlers dismiss it; removeUnit follows the
 * same request-and-reply pattern for a device removal.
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
import com.norridor.silvercloud.classes.MyPendingSubscriptions;
import com.norridor.silvercloud.util.AppPreferences;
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
 * Keeps the constructor's context and list in its own fields because getView and the nested tasks
 * read mCtx and the list directly; getView inflates a fixed layout rather than the stored resource
 * id.
 */
public class MyPendingSubscriptionsAdapter extends ArrayAdapter<MyPendingSubscriptions> {
    Context mCtx;
    int resource;
    List<MyPendingSubscriptions> MyPendingSubscriptionsList;
    /**
     * One progress dialog shared by every row and every task of this adapter. The field
     * initializer runs after the ArrayAdapter constructor has stored the context, so getContext()
     * here already returns the adapter's context.
     */
    ProgressDialog dialog2 = new ProgressDialog(getContext(), R.style.ProgressBar);
    /**
     * Static, so the value is shared by every instance of the adapter; getView overwrites it each
     * time a row is built.
     */
    private static String _serialno_ = "";
    /**
     * Static expiry text for the renewal confirmation message; it is set when a row's renew button
     * is tapped and read later by jsonProcessing2 when the fee reply arrives.
     */
    private static String _deactivationDate_ = "";

    /**
     * Returns the serial number of whichever row getView built most recently, which depends on the
     * order in which the list asks for rows, not on which row the user touched.
     */
    public static String getserialno() {
        return _serialno_;
    }

    public MyPendingSubscriptionsAdapter(Context mCtx, int resource, List<MyPendingSubscriptions> myPendingSubscriptions) {
        super(mCtx, resource, myPendingSubscriptions);
        this.mCtx = mCtx;
        this.resource = resource;
        this.MyPendingSubscriptionsList = myPendingSubscriptions;
    }



    /**
     * Builds a fresh row for the given position on every call, ignoring convertView. The click
     * handlers capture this row's subscription object, so each button acts on its own row rather
     * than on the shared static serial.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.manage_pendingdevices_list,null);

        TextView textViewSerialNumber = view.findViewById(R.id.serialnumberTxt);
        TextView textViewDeactivationDate = view.findViewById(R.id.deactivationdateTxt);
        TextView textViewPlan = view.findViewById(R.id.intervalplanTxt);

        MyPendingSubscriptions subscription = MyPendingSubscriptionsList.get(position);
        Button btnRenew = view.findViewById(R.id.renewBtn);
        Button btnEditor = view.findViewById(R.id.deviceEditorButton);


        // getPrepayMonth returns an Integer that the comparison below unboxes, so a null value
        // throws NullPointerException while the row is being built.
        Integer prepayMonth = subscription.getPrepayMonth();
        _serialno_ = subscription.getSerialNo();
        if (prepayMonth == 1) {
            // In this branch the renew button is relabelled and cancels a pending deactivation
            // instead of renewing.
            btnRenew.setText("Cancel Request");
            btnRenew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.setMessage("Processing");
                    dialog2.show();

                    // The cancel body carries only the client token, the stored user name and this
                    // row's serial; no password is sent with this request.
                    String url = "https://gateway.example/activate/CancelDeactivationRequest";
                    JSONObject dataObj = new JSONObject();
                    try {
                        dataObj.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                        dataObj.put("username", AppPreferences.username_);
                        dataObj.put("serialno", subscription.getSerialNo());

                    } catch (Exception e) {
                    }

                    // A new task instance is made per click because an AsyncTask can be executed
                    // only once; args[0] is the URL and args[1] the JSON body.
                    jsonProcessing asyncTask = new jsonProcessing();
                    asyncTask.execute(url, dataObj.toString());
                }
            });
        } else {
            btnRenew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.setMessage("Processing");
                    // Touches outside the progress dialog are ignored, so it stays up until a
                    // reply handler dismisses it; the cancel branch does not set this.
                    dialog2.setCanceledOnTouchOutside(false);
                    dialog2.show();
                    // Keeps the text from index 13 on when it is longer than 13 characters: a
                    // 23-character date string becomes its last 10 characters, while a string of
                    // 13 or fewer is used whole. The result is stored statically for the
                    // confirmation dialog.
                    _deactivationDate_ = subscription.getActivationDate().toString();
                    if (_deactivationDate_.length() > 13) _deactivationDate_ = _deactivationDate_.substring(13);

                    String url = "https://gateway.example/activate/PrepayRenewal";
                    JSONObject dataObj = new JSONObject();
                    try {
                        dataObj.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                        dataObj.put("username", AppPreferences.username_);
                        dataObj.put("password", AppPreferences.password_);
                        dataObj.put("serialno", subscription.getSerialNo());
                        // processpayment false makes this first call a quote step: the reply
                        // supplies the serial and fee shown in the confirmation dialog, and the
                        // charging request is only sent after CONFIRM resends with true.
                        dataObj.put("processpayment", false);


                    } catch (Exception e) {
                    }

                    jsonProcessing2 asyncTask = new jsonProcessing2();
                    asyncTask.execute(url, dataObj.toString());
                }
            });
        }

        btnEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the device editor for this row's serial, taken from the captured
                // subscription rather than from the static field.
                Intent intent = new Intent(mCtx, device_editor.class);
                intent.putExtra("serialNo", subscription.getSerialNo());
                intent.putExtra("fromDeviceList", false);
                mCtx.startActivity(intent);
            }
        });


        // The serial-number view shows the device name and the deactivation-date view shows the
        // activation date; toString throws NullPointerException if the date or plan getter returns
        // null.
        textViewSerialNumber.setText(subscription.getDeviceName());
        textViewDeactivationDate.setText(subscription.getActivationDate().toString());
        textViewPlan.setText(subscription.getPlan().toString());

        return view;
    }



    /**
     * Sends the cancel-deactivation request and reports its result; on success the dialog's button
     * returns to ManageDevices.
     */
    public class jsonProcessing extends AsyncTask<String, Void, String> {

        /**
         * Runs off the main thread: posts args[1] as a UTF-8 JSON body to args[0] and returns the
         * whole reply body as text. Any failure is printed, and the text read so far is returned,
         * usually an empty string, which onPostExecute then fails to parse.
         */
        @Override
        protected String doInBackground(String... args) {
            String result = "";
            HttpURLConnection openConn = null;
            DataOutputStream wr = null;
            try {

                URL url = new URL(args[0]);
                openConn = (HttpURLConnection) url.openConnection();
                openConn.setDoInput(true);
                openConn.setDoOutput(true);
                openConn.setRequestProperty("Content-Type", "application/json");
                openConn.setRequestProperty("Accept", "application/json");
                openConn.setRequestMethod("POST");

                wr = new DataOutputStream(openConn.getOutputStream());
                wr.write(args[1].getBytes(StandardCharsets.UTF_8));
                wr.flush();
                // The body is closed before the reply is read, because the connection completes
                // the request when the response stream is first asked for.
                wr.close();

                // For an HTTP error status getInputStream throws, so an error reply's body is
                // never read and the result stays empty.
                InputStream in = openConn.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                // Reads one character at a time in the platform default charset and appends each
                // to result, so a reply of n characters builds n intermediate strings.
                int inputStreamData = inputStreamReader.read();
                while (inputStreamData != -1) {
                    char current = (char) inputStreamData;
                    result += current;
                    inputStreamData = inputStreamReader.read();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnecting in finally releases the connection whether the request succeeded
                // or threw.
                if (openConn != null) {
                    openConn.disconnect();
                }
            }
            return result;
        }


        /**
         * Runs on the main thread with doInBackground's text, so it can show dialogs; every path
         * ends with dialog2 dismissed.
         */
        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            try {
                // An empty or unparseable reply, or a missing key, throws here. The catch dismisses
                // dialog2 and shows request_failed.
                JSONObject reply = new JSONObject(jsonString);

                JSONObject message = reply.getJSONObject("message");
                String resultcode = message.getString("resultCode").trim();
                String text = message.getString("text").trim();

                // The code is trimmed and lower-cased before the comparison, so a resultCode of "
                // OK " counts as success; any other value shows the server's text instead.
                resultcode = resultcode.toLowerCase();

                // Both branches dismiss dialog2; on success the button opens ManageDevices.
                if (resultcode.equals("ok")) {
                    new AlertDialog.Builder(mCtx).setTitle("Successful")
                            .setMessage("Your auto charge has been reactivated. You will be charged on your normal billing date.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(mCtx, ManageDevices.class);
                                    mCtx.startActivity(intent);
                                }
                            }).show();
                    dialog2.dismiss();
                } else {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Info");
                    builder.setMessage(text);
                    builder.setPositiveButton("OK", null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    dialog2.dismiss();
                }

            } catch (Exception ex) {
                dialog2.dismiss();
                new AlertDialog.Builder(mCtx).setTitle("Info").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }
        }
    }

    /**
     * First renewal step: sends the quote request and, on success, asks the user to confirm the
     * fee before the charging request is sent through jsonProcessing3.
     */
    public class jsonProcessing2 extends AsyncTask<String, Void, String> {

        /**
         * Uses the same request routine as jsonProcessing: returns the reply text, or an empty or
         * partial string after a failure.
         */
        @Override
        protected String doInBackground(String... args) {
            String result = "";
            HttpURLConnection openConn = null;
            DataOutputStream wr = null;
            try {

                URL url = new URL(args[0]);
                openConn = (HttpURLConnection) url.openConnection();
                openConn.setDoInput(true);
                openConn.setDoOutput(true);
                openConn.setRequestProperty("Content-Type", "application/json");
                openConn.setRequestProperty("Accept", "application/json");
                openConn.setRequestMethod("POST");

                wr = new DataOutputStream(openConn.getOutputStream());
                wr.write(args[1].getBytes(StandardCharsets.UTF_8));
                wr.flush();
                wr.close();

                InputStream in = openConn.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                int inputStreamData = inputStreamReader.read();
                while (inputStreamData != -1) {
                    char current = (char) inputStreamData;
                    result += current;
                    inputStreamData = inputStreamReader.read();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (openConn != null) {
                    openConn.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            try {
                JSONObject reply = new JSONObject(jsonString);

                JSONObject msg = reply.getJSONObject("message");
                String resultcode = msg.getString("resultCode").trim();
                String text = msg.getString("text").trim();

                resultcode = resultcode.toLowerCase();
                // The progress dialog is dismissed before branching, so the confirmation or info
                // dialog is not covered by it; if a later getString throws, the catch dismisses it
                // again.
                dialog2.dismiss();
                if (resultcode.equals("ok")) {
                    // The charge request uses the serial returned by the server, not the row's
                    // serial. If serialno or amount is missing, getString throws and the catch
                    // shows request_failed instead of the confirmation.
                    String serialno = reply.getString("serialno");
                    String amount = reply.getString("amount");
                    // Ask for confirmation before the renewal is charged
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                            .setMessage("Your plan for unit " + serialno + " is expiring on " + _deactivationDate_ + " and the renewal fee is $" + amount + ". " + "Please confirm if you want to proceed further with the payment. If you have any questions, please feel free to contact us at 555-555-0100")
                            .setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // CONFIRM reopens the progress dialog for the charging
                                    // request, and jsonProcessing3 dismisses it when that reply
                                    // arrives.
                                    dialog2.setMessage("Processing");
                                    dialog2.setCanceledOnTouchOutside(false);
                                    dialog2.show();

                                    String url = "https://gateway.example/activate/PrepayRenewal";
                                    JSONObject dataObj = new JSONObject();
                                    try {
                                        dataObj.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                                        dataObj.put("username", AppPreferences.username_);
                                        dataObj.put("password", AppPreferences.password_);
                                        dataObj.put("serialno", serialno);
                                        // processpayment true is what separates this charging
                                        // request from the quote request made by the row's renew
                                        // button.
                                        dataObj.put("processpayment", true);

                                    } catch (Exception e) {
                                    }

                                    jsonProcessing3 asyncTask = new jsonProcessing3();
                                    asyncTask.execute(url, dataObj.toString());
                                }
                            })
                            .setNegativeButton("CANCEL", null);
                    // The expiry date shown is the tapped row's, set when its renewal was asked
                    // for. CANCEL closes without sending anything.
                    dialog.show();
                } else {
                    // A non-ok quote reply shows the server's text; no confirmation is offered and
                    // no charging request is sent.
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Info");
                    builder.setMessage(text);
                    builder.setPositiveButton("OK", null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }

            } catch (Exception ex) {
                dialog2.dismiss();
                new AlertDialog.Builder(mCtx).setTitle("Info").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }
        }
    }

    /**
     * Final renewal step: reports the result of the charging request and, on success, returns to
     * ManageDevices when Close is tapped.
     */
    public class jsonProcessing3 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            String result = "";
            HttpURLConnection openConn = null;
            DataOutputStream wr = null;
            try {

                URL url = new URL(args[0]);
                openConn = (HttpURLConnection) url.openConnection();
                openConn.setDoInput(true);
                openConn.setDoOutput(true);
                openConn.setRequestProperty("Content-Type", "application/json");
                openConn.setRequestProperty("Accept", "application/json");
                openConn.setRequestMethod("POST");

                wr = new DataOutputStream(openConn.getOutputStream());
                wr.write(args[1].getBytes(StandardCharsets.UTF_8));
                wr.flush();
                wr.close();

                InputStream in = openConn.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                int inputStreamData = inputStreamReader.read();
                while (inputStreamData != -1) {
                    char current = (char) inputStreamData;
                    result += current;
                    inputStreamData = inputStreamReader.read();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (openConn != null) {
                    openConn.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            try {
                JSONObject reply = new JSONObject(jsonString);

                JSONObject msg = reply.getJSONObject("message");
                String resultcode = msg.getString("resultCode").trim();
                String text = msg.getString("text").trim();

                resultcode = resultcode.toLowerCase();
                // Dismissed before either dialog appears, so the success button's later dismiss
                // call finds no progress dialog showing.
                dialog2.dismiss();
                if (resultcode.equals("ok")) {
                    new AlertDialog.Builder(getContext()).setTitle("Successful")
                            .setMessage("Your plan has been successfully renewed.")
                            .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog2.dismiss();
                                    Intent intent = new Intent(mCtx, ManageDevices.class);
                                    mCtx.startActivity(intent);
                                }
                            }).show();
                } else {
                    // The server's failure text is shown in an info dialog, and the user stays on
                    // the current screen.
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Info");
                    builder.setMessage(text);
                    builder.setPositiveButton("OK", null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }

            } catch (Exception ex) {
                dialog2.dismiss();
                new AlertDialog.Builder(mCtx).setTitle("Info").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }
        }
    }

    /**
     * Reports a device-removal request. Both ok and non-ok replies lead to ManageDevices once OK
     * is tapped, and dialog2 is dismissed only at that tap, or at once in the catch.
     */
    public class removeUnit extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            String result = "";
            HttpURLConnection openConn = null;
            DataOutputStream wr = null;
            try {

                URL url = new URL(args[0]);
                openConn = (HttpURLConnection) url.openConnection();
                openConn.setDoInput(true);
                openConn.setDoOutput(true);
                openConn.setRequestProperty("Content-Type", "application/json");
                openConn.setRequestProperty("Accept", "application/json");
                openConn.setRequestMethod("POST");

                wr = new DataOutputStream(openConn.getOutputStream());
                wr.write(args[1].getBytes(StandardCharsets.UTF_8));
                wr.flush();
                wr.close();

                InputStream in = openConn.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                int inputStreamData = inputStreamReader.read();
                while (inputStreamData != -1) {
                    char current = (char) inputStreamData;
                    result += current;
                    inputStreamData = inputStreamReader.read();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (openConn != null) {
                    openConn.disconnect();
                }
            }
            return result;
        }


        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            try {
                // A parse failure here skips both dialogs and goes to the catch, which shows
                // request_failed without navigating anywhere.
                JSONObject reply = new JSONObject(jsonString);

                JSONObject message = reply.getJSONObject("message");
                String resultcode = message.getString("resultCode").trim();
                String text = message.getString("text").trim();
                resultcode = resultcode.toLowerCase();

                if (resultcode.equals("ok")) {
                    new AlertDialog.Builder(getContext()).setMessage("Device removed successfully.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog2.dismiss();
                            Intent intent = new Intent(mCtx, ManageDevices.class);
                            mCtx.startActivity(intent);
                        }
                    }).show();
                } else {
                    new AlertDialog.Builder(getContext()).setTitle("Info").setMessage(text).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog2.dismiss();
                            Intent intent = new Intent(mCtx, ManageDevices.class);
                            mCtx.startActivity(intent);
                        }
                    }).show();
                }
            } catch (Exception ex) {
                dialog2.dismiss();
                new AlertDialog.Builder(mCtx).setTitle("Info").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }
        }
    }

}
