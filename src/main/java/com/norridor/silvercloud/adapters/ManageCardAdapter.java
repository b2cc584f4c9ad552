/*
 * Shows a user's payment cards as list rows and lets each non-primary card be removed or made the
 * primary one. getView binds a row to its card and wires two actions, a confirmed remove button
 * and a set-primary checkbox. Both actions show the shared progress dialog, build the same JSON
 * body from the stored credentials and the card's last four digits, and start an AsyncTask that
 * posts it off the UI thread. Back on the UI thread, onPostExecute parses the reply and dismisses
 * the progress dialog. It then restarts ManageCardsActivity on an ok result, or shows an error
 * dialog otherwise.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norridor.silvercloud.R;
import com.norridor.silvercloud.classes.PaymentCard;
import com.norridor.silvercloud.util.AppPreferences;
import com.norridor.silvercloud.view.managecards.ManageCardsActivity;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

public class ManageCardAdapter extends ArrayAdapter<PaymentCard> {

    /**
     * Used to inflate rows, build the reply dialogs and start ManageCardsActivity, so it has to be
     * a context that can show dialogs and start activities.
     */
    Context mCtx;
    int resource;
    /**
     * getView reads rows from this list by position, so every position the list view asks for must
     * be below its size.
     */
    List<PaymentCard> PaymentCardList;
    /**
     * This runs after the super constructor, so getContext() already returns the context passed
     * in. One dialog is shared by every row and both actions, and every reply dismisses it.
     */
    ProgressDialog progressDialog = new ProgressDialog(this.getContext(), R.style.ProgressBar);

    public ManageCardAdapter(Context mCtx, int resource, List<PaymentCard> paymentCardList) {
        super(mCtx, resource, paymentCardList);
        this.mCtx = mCtx;
        this.resource = resource;
        this.PaymentCardList = paymentCardList;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.manage_cards_list, null);

        TextView txtCardNum = view.findViewById(R.id.cardnum_);
        TextView txtCardExp = view.findViewById(R.id.cardexpiring_);

        // Declared final so the anonymous listeners below can capture it; each listener sends the
        // digits of the card in its own row, not of whichever row is tapped last.
        final PaymentCard display = PaymentCardList.get(position);
        Button btnremove = view.findViewById(R.id.removeBtn);

        CheckBox cbxisprimary = view.findViewById(R.id.setPrimaryBox);

        // A primary card can't be removed from this screen: its remove button is taken out of the
        // layout here, and its checkbox is hidden further down.
        if (display.getIsPrimarySelected()) {
            view.findViewById(R.id.removeBtn).setVisibility(View.GONE);
        }

        btnremove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Nothing is sent until the user confirms; the negative button has a null
                // listener, so NO only closes this dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle("Remove")
                        .setMessage(R.string.confirm_payment_rem)
                        .setPositiveButton("YES. REMOVE THIS CARD", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Shown before the request starts and left up until onPostExecute
                                // dismisses it, which happens on every reply path.
                                progressDialog.setMessage("Processing");
                                progressDialog.show();

                                JSONObject send = new JSONObject();
                                JSONObject cardDetails = new JSONObject();
                                // Body shape is {clienttoken, username, password,
                                // carddetails:{last4digits}}. JSONObject.put with a null value
                                // removes the key instead of writing null, so an unset username or
                                // password is simply absent from the body.
                                try {
                                    send.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                                    send.put("username", AppPreferences.username_);
                                    send.put("password", AppPreferences.password_);

                                    cardDetails.put("last4digits", display.getlast4DigitsSelected());
                                    send.put("carddetails", cardDetails);
                                } catch (Exception ex) {

                                }
                                // execute passes the URL as params[0] and the JSON text as
                                // params[1]; doInBackground reads them in that order.
                                new jsonProcessing().execute("https://gateway.tracker.example/activate/RemoveCard", send.toString());
                            }
                        })
                        .setNegativeButton("NO. DO NOT REMOVE THIS CARD", null)
                        .show();
            }
        });

        // Unchecking sends nothing. The box is hidden for the primary card, so in practice only a
        // non-primary card can start this request.
        cbxisprimary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked) {
                    progressDialog.setMessage("Processing");
                    progressDialog.show();

                    JSONObject send = new JSONObject();
                    JSONObject cardDetails = new JSONObject();
                    try {
                        send.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                        send.put("username", AppPreferences.username_);
                        send.put("password", AppPreferences.password_);

                        cardDetails.put("last4digits", display.getlast4DigitsSelected());
                        send.put("carddetails", cardDetails);
                    } catch (Exception ex) {

                    }
                    // Same body as removal; only the endpoint and the task class differ, and both
                    // tasks handle the reply the same way.
                    new jsonProcessing2().execute("https://gateway.tracker.example/activate/SetPrimaryPaymentMethod", send.toString());
                }
            }
        });

        txtCardNum.setText(display.getCardNumSelected());
        txtCardExp.setText(display.getCardExpSelected());
        // Primary card: the checkbox is removed from the layout and a check icon is drawn at the
        // end side of the card number, the right in left-to-right layouts and the left in
        // right-to-left ones.
        if (display.getIsPrimarySelected()) {
            view.findViewById(R.id.setPrimaryBox).setVisibility(View.GONE);
            txtCardNum.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, txtCardNum.getContext().getResources().getDrawable(R.drawable.ic_white_check_), null);
        }
        return view;
    }


    /**
     * Posts params[1] as a UTF-8 JSON body to params[0] and hands the whole reply text to
     * onPostExecute, or an empty or partial string if anything throws.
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
                urlConnection.setRequestMethod("POST");
                // getOutputStream opens the connection and sends the headers, so the request
                // properties and the POST method have to be set before this line.
                DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
                dataOutputStream.write(params[1].getBytes(StandardCharsets.UTF_8));
                dataOutputStream.flush();
                dataOutputStream.close();

                // Get data from the result
                InputStream responseStream = urlConnection.getInputStream();
                // HttpURLConnection.getInputStream throws for 4xx and 5xx statuses, so an error
                // response body is never read; result stays empty and the reply handler falls into
                // request_failed.
                InputStreamReader inputStreamReader = new InputStreamReader(responseStream);
                // Reads one char at a time until read returns -1 at end of stream, appending each
                // one; a reply of {} takes two reads that yield chars and a third that returns -1.
                int inputStreamData = inputStreamReader.read();
                while (inputStreamData != -1) {
                    char currentData = (char) inputStreamData;
                    inputStreamData = inputStreamReader.read();
                    result = result + currentData;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike; urlConnection is still null only when URL
                // parsing or openConnection threw.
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
                // Expected reply is {"message":{"resultCode":..,"text":..}}. An empty or non-JSON
                // result throws here and is caught below, which shows request_failed.
                JSONObject reply = new JSONObject(result);
                JSONObject message = reply.getJSONObject("message");
                // trim and toLowerCase make the check ignore case and surrounding spaces: " OK "
                // becomes "ok" and succeeds, while "okay" does not.
                String resultCode = message.getString("resultCode").trim();
                String resultText = message.getString("text").trim();
                if (resultCode.toLowerCase().equals("ok")) {

                    // Restarting ManageCardsActivity is how the list shows the change; this
                    // adapter never edits PaymentCardList itself.
                    progressDialog.dismiss();
                    Intent intent = new Intent(mCtx, ManageCardsActivity.class);
                    mCtx.startActivity(intent);
                } else {
                    AlertDialog.Builder builder;

                    builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Error");
                    // A rejected request shows the reply's own text field as the error message.
                    builder.setMessage(resultText);
                    builder.setPositiveButton("OK", null);
                    builder.create().show();
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
                // Reached for an empty or non-JSON result and for a message object without
                // resultCode or text; the screen stays where it is.
                progressDialog.dismiss();
                new AlertDialog.Builder(mCtx).setTitle("Error").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }
        }
    }

    /**
     * Same transport and reply handling as jsonProcessing, run for the set-primary request.
     */
    public class jsonProcessing2 extends AsyncTask<String, Void, String> {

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
                DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
                dataOutputStream.write(params[1].getBytes(StandardCharsets.UTF_8));
                dataOutputStream.flush();
                dataOutputStream.close();

                // Get data from the result
                InputStream responseStream = urlConnection.getInputStream();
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
                // An empty result from a failed request throws here, and the catch below shows
                // request_failed.
                JSONObject reply = new JSONObject(result);
                JSONObject message = reply.getJSONObject("message");
                String resultCode = message.getString("resultCode").trim();
                String resultText = message.getString("text").trim();
                // Case and spacing are ignored, so "Ok" and "ok " both count as success.
                if (resultCode.toLowerCase().equals("ok")) {

                    progressDialog.dismiss();
                    Intent intent = new Intent(mCtx, ManageCardsActivity.class);
                    mCtx.startActivity(intent);
                } else {
                    AlertDialog.Builder builder;

                    builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Error");
                    builder.setMessage(resultText);
                    builder.setPositiveButton("OK", null);
                    builder.create().show();
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
                progressDialog.dismiss();
                new AlertDialog.Builder(mCtx).setTitle("Error").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }
        }
    }

}
