/*
 * Lists the user's saved payment cards and records which one is tapped. onCreate builds a login
 * request from the credentials in AppPreferences and hands it to jsonProcessing, which posts it on
 * a background thread and parses the reply on the UI thread. When the reply's result code is ok,
 * displayCards fills the list. A tapped row's card number, expiry and last four digits go into
 * static fields read through the static getters, and addCard opens AddNewCardActivity.
 */
package com.norridor.silvercloud.view.ManagePaymentMethods;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norridor.silvercloud.R;
import com.norridor.silvercloud.adapters.PaymentCardAdapter;
import com.norridor.silvercloud.classes.PaymentCard;
import com.norridor.silvercloud.util.AppPreferences;
import com.norridor.silvercloud.view.activate.AddNewCardActivity;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagePaymentMethod extends AppCompatActivity {
    /**
     * Static and shared across instances; each stays empty until a row is tapped or a setter is
     * called.
     */
    private static String cardNumber_ = "";
    private static String cardExpiration_ = "";
    private static String last4DigitsOfCard = "";

    public static String getCardNumber() {
        return cardNumber_;
    }

    public static void setCardNumber(String cardNumber) { cardNumber_ = cardNumber; }

    public static String getCardExpiration() {
        return cardExpiration_;
    }

    public static String getLast4DigitsofCard() {
        return last4DigitsOfCard;
    }

    public static void setLast4DigitsOfCard(String digits) {
        last4DigitsOfCard = digits;
    }
    protected void displayCards(String paymentDetails) {
        // The cards are read from AppPreferences.paymentDetails_, which is expected to be a JSON
        // array of objects with cardnumber, cardexp and isprimary keys.
        String paymentDetails_ = AppPreferences.paymentDetails_;
        ListView paymentList = findViewById(R.id.paymentMethodList_);
        final List<PaymentCard> paymentlist = new ArrayList<>();

        try {
            JSONArray tempJSON = new JSONArray(paymentDetails_);

            // A missing key, a wrong type or a short expiry throws and ends the loop. Cards added
            // before that point stay, the error is only logged, and the adapter is still set,
            // possibly with an empty list.
            for (int k = 0; k < tempJSON.length(); k++) {
                JSONObject jsonObject = tempJSON.getJSONObject(k);
                String cardnumber = jsonObject.getString("cardnumber");
                String ccExp = jsonObject.getString("cardexp");
                Boolean isPrimary = jsonObject.getBoolean("isprimary");
                StringBuffer ccExp1 = new StringBuffer(ccExp);
                // Inserts after the first two characters, so 0930 is shown as 09/2030; an expiry
                // shorter than two characters throws StringIndexOutOfBoundsException into the
                // catch.
                ccExp1.insert(2, "/20");
                String cardEndingIn = getString(R.string.card_ending_in) + " " +  cardnumber;
                paymentlist.add(new PaymentCard(cardEndingIn, getString(R.string.expires_on)
                        + " " +  ccExp1.toString(), isPrimary, cardnumber, ""));
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        PaymentCardAdapter adapter = new PaymentCardAdapter(this, android.R.layout.simple_list_item_1, paymentlist);
        paymentList.setAdapter(adapter);
        paymentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // paymentlist is final, so this listener reads the same list the adapter shows,
                // and position indexes both.
                cardNumber_ = paymentlist.get(position).getCardNumSelected();
                cardExpiration_ = paymentlist.get(position).getCardExpSelected();
                last4DigitsOfCard = paymentlist.get(position).getlast4DigitsSelected();
            }
        });
    }

    public void addCard(View v) {
        Intent intent = new Intent(getApplicationContext(), AddNewCardActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_payment_method);

        // create JSON object to hold request params
        JSONObject request = new JSONObject();
        JSONObject loginDetails = new JSONObject();

        // A failed put is swallowed, and the request is sent with whatever keys were added.
        try {
            request.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
            loginDetails.put ("username", AppPreferences.username_);
            loginDetails.put ("password", AppPreferences.password_);
            request.put("logindetails", loginDetails);

        }
        catch(Exception ex){

        }

        String url = "https://gateway.vendor.example/activate/Loginv2";

        // The URL must come first and the body second, because doInBackground reads strings[0] and
        // strings[1]; onPostExecute then runs on the UI thread with the reply.
        jsonProcessing procReq = new jsonProcessing();
        procReq.execute(url, request.toString());

    }

    public class jsonProcessing extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String value = "";
            HttpURLConnection connection = null;

            // Any failure, including an HTTP error status that makes getInputStream throw, is only
            // logged. The method then returns whatever was read, usually an empty string.
            try {
                URL obj = new URL(strings[0]);
                connection = (HttpURLConnection)obj.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestMethod("POST");

                // send the request
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(strings[1].getBytes(StandardCharsets.UTF_8));
                wr.flush();
                wr.close();

                // receive response
                InputStream input = connection.getInputStream();
                // No charset is given, so the reply is decoded with the platform default and
                // appended to value one char at a time.
                InputStreamReader reader = new InputStreamReader(input);
                int data = reader.read();
                while (data != -1) {
                    char current = (char)data;
                    data = reader.read();
                    value += current;
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs on success and failure alike, so the connection is always released.
                if (null != connection) {
                    connection.disconnect();
                }
            }
            return  value;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            String jsonString = "";

            try {
                JSONObject jObj = new JSONObject(s);
                // PaymentDetails is read before the result code is checked. A response without it
                // throws, no cards are shown and the catch shows request_failed.
                jsonString = jObj.getString("PaymentDetails");
                JSONObject message = jObj.getJSONObject("message");
                String resultCode = message.getString("resultCode");
                // The text is not used, but a missing text key throws and leads to the failure
                // dialog.
                message.getString("text");

                // validate result code
                if (resultCode.toLowerCase().equals("ok")) {
                    displayCards(jsonString);
                }
            }
            catch (Exception ex) {
                new AlertDialog.Builder(ManagePaymentMethod.this).setTitle("Info").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }
        }
    }
}
