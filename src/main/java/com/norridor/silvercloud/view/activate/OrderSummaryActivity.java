/*
 * Gathers the activation choices that earlier screens keep behind static getters, shows them on
 * the order summary layout, and on submit builds one JSON request that an AsyncTask POSTs off the
 * main thread. onCreate reads two values once: whether a saved card applies, and the typed card
 * number. The submit listener captured in onCreate uses those same two values. The background task
 * returns the raw reply body. onPostExecute, back on the main thread, hides the progress bar and
 * shows the reply's message text.
 */
package com.norridor.silvercloud.view.activate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norridor.silvercloud.R;
import com.norridor.silvercloud.util.AppPreferences;

import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Last activation step: shows the serial, plan, interval, fee and card chosen on the earlier
 * screens (read from their static getters) and submits the activation with the payment. A saved
 * card chosen in ChoosePaymentMethodActivity is sent by its last digits; otherwise the card typed
 * in AddNewCardActivity is sent whole.
 */
public class OrderSummaryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary);

        // A saved card counts as chosen only when its last-four string is non-empty. This flag
        // picks both the card line shown below and which card fields the request carries.
        final boolean savedCard = ChoosePaymentMethodActivity.getLast4DigitsofCard().length() > 0;
        final String newCard = AddNewCardActivity.getCCNumber();

        ((TextView) findViewById(R.id.orderSerial)).setText("Serial number: " + AddDeviceActivity.get_serialnumb());
        ((TextView) findViewById(R.id.orderPlan)).setText(SelectIntervalActivity.getSelectedPrepayPlanDesc()
                + " - " + SelectIntervalActivity.getNumOfMonths() + " months");
        ((TextView) findViewById(R.id.orderInterval)).setText("Tracking interval: every " + SelectIntervalActivity.getSelectedInterval() + " seconds");
        ((TextView) findViewById(R.id.orderFee)).setText("Total: $" + SelectIntervalActivity.getTotalFee()
                + ", activation fee: $" + TrackingPlanActivity.getActivationfee());
        TextView card = findViewById(R.id.orderCard);
        // The saved card's number and expiry take priority over a typed card; with neither, the
        // card line keeps the layout's own text.
        if (savedCard) {
            card.setText(ChoosePaymentMethodActivity.getCardNumber() + "\n" + ChoosePaymentMethodActivity.getCardExpiration());
        } else if (newCard.length() > 4) {
            // Only typed numbers longer than four characters reach here. substring keeps the last
            // four, so a 16-character number shows its characters 12 to 15 after the
            // card_ending_in text.
            card.setText(getString(R.string.card_ending_in) + " " + newCard.substring(newCard.length() - 4));
        }

        // Neither button finishes this activity, so Back from the payment screens returns to this
        // summary.
        findViewById(R.id.changeCardBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ChoosePaymentMethodActivity.class));
            }
        });
        findViewById(R.id.addCardBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AddNewCardActivity.class));
            }
        });
        findViewById(R.id.submitOrderBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The top level holds the token and credentials, with devicedetails and
                // carddetails nested under their own keys.
                JSONObject jsonParam = new JSONObject();
                JSONObject devicedetails = new JSONObject();
                JSONObject carddetails = new JSONObject();
                try {
                    // The activation request and the card list request in ManageCardsActivity send
                    // the same client token value.
                    jsonParam.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                    jsonParam.put("username", AppPreferences.username_);
                    jsonParam.put("password", AppPreferences.password_);
                    devicedetails.put("serialno", AddDeviceActivity.get_serialnumb());
                    devicedetails.put("devicetype", AddDeviceActivity.get_Devicetype());
                    devicedetails.put("prepayplan", TrackingPlanActivity.getPrepayPlan());
                    devicedetails.put("prepaymonth", SelectIntervalActivity.getNumOfMonths());
                    devicedetails.put("interval", SelectIntervalActivity.getSelectedInterval());
                    devicedetails.put("totalfee", SelectIntervalActivity.getTotalFee());
                    devicedetails.put("couponcode", TrackingPlanActivity.getCouponCode());
                    jsonParam.put("devicedetails", devicedetails);
                    // A saved card is identified by last4digits alone. A typed card sends the full
                    // number, holder, expiry, cvv, zip and prepaid flag.
                    if (savedCard) {
                        carddetails.put("last4digits", ChoosePaymentMethodActivity.getLast4DigitsofCard());
                    } else {
                        carddetails.put("cardholdername", AddNewCardActivity.getCCHolderName());
                        carddetails.put("cardnumber", newCard);
                        carddetails.put("cardexpiration", AddNewCardActivity.getCCExp());
                        carddetails.put("cvv", AddNewCardActivity.getCvv());
                        carddetails.put("zip", AddNewCardActivity.getZip());
                        // Boolean.TRUE.equals yields false when the getter gives null as well as
                        // false, so a missing answer is sent as not prepaid.
                        carddetails.put("isprepaid", Boolean.TRUE.equals(AddNewCardActivity.getIsPrepaidCard()));
                    }
                    jsonParam.put("carddetails", carddetails);
                } catch (Exception e1) {
                }

                // The bar stays visible until onPostExecute hides it, whatever the reply.
                findViewById(R.id.orderProgressBar).setVisibility(View.VISIBLE);
                // execute hands the URL to doInBackground as params[0] and the JSON text as
                // params[1].
                new jsonProcessing().execute("https://gateway.tracker.example/activate/ActivateDevice", jsonParam.toString());
            }
        });
    }

    /**
     * POSTs params[1] as JSON to params[0]; the reply's message text is shown on the screen.
     */
    public class jsonProcessing extends AsyncTask<String, Void, String> {

        /**
         * Returns the reply body, or an empty string when opening, writing or reading fails.
         * Headers and setDoOutput must be set before getOutputStream, which opens the connection.
         */
        protected String doInBackground(String... params) {
            String line = "";
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(params[0]).openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("POST");

                // The JSON is written as UTF-8 bytes, and closing the stream ends the request body
                // before the reply is read.
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.write(params[1].getBytes(StandardCharsets.UTF_8));
                wr.flush();
                wr.close();

                // The reader decodes with the platform default charset, which is UTF-8 on Android,
                // one char at a time until read returns -1. getInputStream throws on an HTTP error
                // status, so such a reply leaves line empty.
                InputStreamReader isw = new InputStreamReader(urlConnection.getInputStream());
                int data = isw.read();
                while (data != -1) {
                    line += (char) data;
                    data = isw.read();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not the exchange succeeded.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return line;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The bar is hidden before parsing, so it goes away even when the reply is empty or
            // lacks the expected fields. In that case the result text is left as it was.
            findViewById(R.id.orderProgressBar).setVisibility(View.GONE);
            try {
                // Expected shape is {"message":{"text":...}}, and the text is trimmed before
                // display.
                JSONObject msg = new JSONObject(result).getJSONObject("message");
                ((TextView) findViewById(R.id.orderResultTxt)).setText(msg.getString("text").trim());
            } catch (Exception e) {
            }
        }
    }
}
