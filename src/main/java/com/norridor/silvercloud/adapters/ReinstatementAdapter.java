/*
 * Lists payment cards for an account and lets the user act on each row through confirmation
 * dialogs, leading toward making the account active again. getView builds each row. Tapping remove
 * posts a removal request through jsonProcessing, which reopens ReinstatementForm on success.
 * Checking the box posts a suspension-removal request for that card through jsonProcessing2, whose
 * success dialog leads to MainActivity. Both tasks POST a JSON body on a background thread, read
 * the reply as text, and then parse message.resultCode and message.text on the UI thread. One
 * progress dialog per adapter is shown before each request and dismissed in the task's
 * onPostExecute.
 */
package com.norridor.silvercloud.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import com.norridor.silvercloud.MainActivity;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.classes.PaymentCard;
import com.norridor.silvercloud.util.AppPreferences;
import com.norridor.silvercloud.view.managecards.ReinstatementForm;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

public class ReinstatementAdapter extends ArrayAdapter<PaymentCard> {
    /**
     * Used to inflate rows, to build every dialog, and to start activities from the tasks.
     */
    Context mCtx;
    int resource;
    /**
     * The same list handed to the superclass; getView reads each row's card from it by position.
     */
    List<PaymentCard> PaymentCardList;
    /**
     * Created in a field initializer, which runs after the super constructor has set the context
     * that getContext returns. This one instance is shared by every row and both tasks.
     */
    ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.ProgressBar);

    public ReinstatementAdapter (Context mCtx, int resource, List<PaymentCard> paymentCardList){
        super (mCtx, resource, paymentCardList);
        this.mCtx = mCtx;
        this.resource = resource;
        this.PaymentCardList = paymentCardList;
    }

    /**
     * Inflates a new row on every call instead of reusing convertView, so the listeners set below
     * always capture this position's card.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.manage_cards_reinstatement_form, null);

        TextView cardNum = view.findViewById(R.id.cardnum_);
        TextView cardExpiry = view.findViewById(R.id.cardexpiring_);

        // Final so the anonymous listeners below can capture it.
        final PaymentCard display = PaymentCardList.get(position);
        final Button removeButton = view.findViewById(R.id.removeBtn);
        final CheckBox setPrimary = view.findViewById(R.id.setPrimaryBox);

        // A card flagged as primary cannot be removed from this row, so its button is hidden.
        if(display.getIsPrimarySelected()){
            view.findViewById(R.id.removeBtn).setVisibility(View.GONE);
        }
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes out only from the YES button; NO passes a null listener, which
                // just closes the dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle("Remove")
                        .setMessage(R.string.confirm_payment_rem)
                        .setPositiveButton("YES. REMOVE THIS CARD", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Shown before the request starts; jsonProcessing.onPostExecute
                                // dismisses it on every path, including its catch.
                                progressDialog.setMessage("Processing");
                                progressDialog.show();

                                JSONObject jsonObject = new JSONObject();

                                JSONObject cardDetails = new JSONObject();

                                // A JSONException from any put is swallowed, and the request below
                                // is still sent with whatever keys were added before it.
                                try {
                                    jsonObject.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");

                                    jsonObject.put("username", AppPreferences.username_);
                                    jsonObject.put("password", AppPreferences.password_);

                                    // The card is identified to the server only by its last four
                                    // digits, nested under "carddetails".
                                    cardDetails.put("last4digits", display.getlast4DigitsSelected());

                                    jsonObject.put("carddetails", cardDetails);

                                } catch (Exception ex) {

                                }
                                String url = "https://gateway.tracking.example/activate/RemoveCard";
                                // Runs the POST off the UI thread; the reply is handled in
                                // jsonProcessing.onPostExecute.
                                new jsonProcessing().execute(url, jsonObject.toString());
                            }
                        })
                        .setNegativeButton("NO. DO NOT REMOVE THIS CARD",  null)
                        .show();
            }
        });

        // The box works as a one-shot trigger: checking it opens the confirmation, and unchecking
        // does nothing.
        setPrimary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                if(isChecked){
                    new AlertDialog.Builder(getContext())
                            .setMessage("ARE YOU SURE YOU WANT TO USE THIS PAYMENT METHOD TO MAKE THIS CHARGE? THIS CARD WILL BE SET AS A PRIMARY PAYMENT METHOD.")
                            .setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialog.setMessage("Processing");
                                    progressDialog.show();

                                    JSONObject jsonObject = new JSONObject();

                                    try {
                                        jsonObject.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");

                                        jsonObject.put("username", AppPreferences.username_);
                                        jsonObject.put("password", AppPreferences.password_);
                                        // The payment index is read from ReinstatementForm when
                                        // the user confirms, not when the row was built.
                                        jsonObject.put("paymentidx", ReinstatementForm.get_paymentId());
                                        jsonObject.put("last4digits", display.getlast4DigitsSelected());

                                        String url = "https://gateway.tracking.example/activate/RemoveSuspension";
                                        // This call sits inside the try, so the request is sent
                                        // only when every put above succeeded.
                                        new jsonProcessing2().execute(url, jsonObject.toString());
                                    } catch (Exception ex) {

                                    }
                                }
                            }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    // show() returns without waiting for the user, so the box is cleared at once.
                    // That fires this listener again with isChecked false, which the if skips.
                    setPrimary.setChecked(false);
                }
            }
        });


        // A row counts as the declined card when its last four digits equal getdeclinedCard(). For
        // example, last4 "1234" with declined "1234" gives a red row showing the card number plus
        // "  -  Declined", with both the primary box and the remove button hidden.
        if(display.getlast4DigitsSelected().equals( display.getdeclinedCard())){
            cardNum.setText(display.getCardNumSelected() + "  -  Declined");
            cardExpiry.setText(display.getCardExpSelected());
            view.findViewById(R.id.setPrimaryBox).setVisibility(View.GONE);
            view.setBackgroundColor(Color.parseColor("#e64d46"));
            view.findViewById(R.id.removeBtn).setVisibility(View.GONE);
        }else {
            cardNum.setText(display.getCardNumSelected());
            cardExpiry.setText(display.getCardExpSelected());
        }




        return view;
    }

    /**
     * Posts the suspension-removal request and reports the outcome; only success offers a way on
     * to MainActivity.
     */
    public class jsonProcessing2 extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... params) {
            String urlString = params[0];
            String body = params[1];
            // Starts empty, so a failure before or during the read returns "" or partial text,
            // which onPostExecute then fails to parse.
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


                // Writes the body as UTF-8 and closes the stream before getInputStream, which
                // completes the request and waits for the reply.
                os.write(body.getBytes(StandardCharsets.UTF_8));
                os.flush();
                os.close();
                // HttpURLConnection throws IOException here for HTTP error statuses, so error
                // replies end in the catch with output still empty.
                InputStream inputStream = httpURLConnection.getInputStream();

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                // Reads one char at a time using the platform default charset (UTF-8 on Android)
                // until read returns -1 at end of stream.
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
                // Runs whether or not the request failed, releasing the connection before the text
                // is returned.
                if(httpURLConnection != null) httpURLConnection.disconnect();
            }
            return output;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Dismissed before parsing, so the dialog closes whatever the reply holds.
            progressDialog.dismiss();
            try
            {
                // An empty or non-JSON reply, or one without message.resultCode or message.text,
                // throws here and falls to the catch.
                JSONObject reply = new JSONObject(s);
                JSONObject messageObject = reply.getJSONObject("message");
                String status = messageObject.getString("resultCode").trim();
                String textMessage = messageObject.getString("text").trim();

                // The status is trimmed and lower-cased first, so "OK", " Ok " and "ok" all count
                // as success.
                if(status.toLowerCase().equals("ok"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Successful");
                    builder.setMessage("Your payment has been processed. Your account is now active.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // MainActivity starts only when the user taps OK, not as soon as the
                            // reply arrives.
                            Intent intent = new Intent(mCtx, MainActivity.class);
                            mCtx.startActivity(intent);

                        }
                    });
                    builder.create().show();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Error");
                    // The server's own text is shown as the error.
                    builder.setMessage(textMessage);
                    builder.setPositiveButton("OK", null);
                    builder.create().show();
                    progressDialog.dismiss();
                }
            } catch (Exception ex)
            {
                // Covers network failures and malformed replies alike with the generic
                // request_failed message.
                new AlertDialog.Builder(mCtx).setTitle("Error").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }
        }
    }

    /**
     * Posts the card-removal request; on success it reopens ReinstatementForm directly, with no
     * success dialog.
     */
    public class jsonProcessing extends AsyncTask<String, Void, String>
    {


        /**
         * The same POST-and-read routine as jsonProcessing2: it returns "" or partial text on any
         * exception.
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
                JSONObject reply = new JSONObject(s);
                JSONObject messageObject = reply.getJSONObject("message");
                String status = messageObject.getString("resultCode").trim();
                String textMessage = messageObject.getString("text").trim();

                // Case-insensitive after trimming, matching the check in jsonProcessing2.
                if(status.toLowerCase().equals("ok")){

                    // No earlier dismissal runs in this task, so each branch below and the catch
                    // dismiss the dialog themselves.
                    progressDialog.dismiss();
                    // Opens ReinstatementForm again from mCtx.
                    Intent intent = new Intent(mCtx, ReinstatementForm.class);
                    mCtx.startActivity(intent);


                }
                else {
                    // On failure the server's text is shown and the user stays on the current
                    // screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setTitle("Error");
                    builder.setMessage(textMessage);
                    builder.setPositiveButton("OK", null);
                    builder.create().show();
                    progressDialog.dismiss();
                }
            } catch (Exception ex)
            {
                // An empty reply from a failed request, or a reply missing message fields, ends up
                // here.
                progressDialog.dismiss();
                new AlertDialog.Builder(mCtx).setTitle("Error").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }
        }
    }
}
