/*
 * Fetches the signed-in account's saved cards by sending the stored credentials to a login
 * endpoint, then fills a list from the PaymentDetails array of a successful reply. onCreate wires
 * the add button and starts the request task. The task's onPostExecute checks the resultCode and
 * passes the array text to displayCards. displayCards builds PaymentCard rows for
 * ManageCardAdapter. ReinstatementForm overrides displayCards to use its own row data and adapter.
 */
package com.norridor.silvercloud.view.managecards;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.norridor.silvercloud.R;
import com.norridor.silvercloud.adapters.ManageCardAdapter;
import com.norridor.silvercloud.classes.PaymentCard;
import com.norridor.silvercloud.util.AppPreferences;

import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the account's saved cards from the login reply's PaymentDetails. Each row can be removed
 * or made primary through ManageCardAdapter; the add button opens AddNewCard.
 */
public class ManageCardsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_cards);

        // accntSuspension 0 marks an ordinary add. ReinstatementForm replaces this listener with
        // one that sends 1 and a paymentIdx.
        findViewById(R.id.manageCardsAddBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AddNewCard.class);
                intent.putExtra("accntSuspension", 0);
                startActivity(intent);
            }
        });

        // Unlike the activation request, the credentials are nested under logindetails rather than
        // placed at the top level.
        JSONObject request = new JSONObject();
        JSONObject userCredentials = new JSONObject();
        try {
            request.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
            userCredentials.put("username", AppPreferences.username_);
            userCredentials.put("password", AppPreferences.password_);
            request.put("logindetails", userCredentials);
        } catch (Exception e) {
        }

        // onPostExecute hides the bar in every outcome, including a failed or non-ok reply.
        findViewById(R.id.manageCardsProgressBar).setVisibility(View.VISIBLE);
        new jsonProcessing().execute("https://gateway.vendor.example/activate/Loginv2", request.toString());
    }

    /**
     * Parses the PaymentDetails array into rows labelled as the other card screens label them.
     */
    protected void displayCards(String cardDetails) {
        // If parsing stops partway, the rows built so far are still shown. Text that is not an
        // array leaves the list empty, but an adapter is still set.
        List<PaymentCard> paymentlist = new ArrayList<PaymentCard>();
        try {
            JSONArray data = new JSONArray(cardDetails);
            for (int z = 0; z < data.length(); z++) {
                JSONObject jsondata = data.getJSONObject(z);
                String cardNumber = jsondata.getString("cardnumber");
                StringBuffer cardExpiration = new StringBuffer(jsondata.getString("cardexp"));
                // cardexp is expected as two month digits then two year digits; "0527" becomes
                // "05/2027". Fewer than two characters makes insert throw, ending the loop at that
                // card.
                cardExpiration.insert(2, "/20");
                // The label is card_ending_in followed by the cardnumber value unchanged. The
                // fourth argument keeps that value, and the last is empty here, where
                // ReinstatementForm puts the number of a declined card.
                paymentlist.add(new PaymentCard(getString(R.string.card_ending_in) + " " + cardNumber,
                        getString(R.string.expires_on) + " " + cardExpiration, jsondata.getBoolean("isprimary"), cardNumber, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ListView list = findViewById(R.id.manageCardsList);
        list.setAdapter(new ManageCardAdapter(this, android.R.layout.simple_list_item_1, paymentlist));
    }

    /**
     * Same POST as in OrderSummaryActivity: strings[0] is the URL, strings[1] the JSON body, and
     * the result is the reply text or empty on failure.
     */
    public class jsonProcessing extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            HttpURLConnection httpurlConnection = null;
            try {
                httpurlConnection = (HttpURLConnection) new URL(strings[0]).openConnection();
                httpurlConnection.setDoInput(true);
                httpurlConnection.setDoOutput(true);
                httpurlConnection.setRequestProperty("Content-Type", "application/json");
                httpurlConnection.setRequestProperty("Accept", "application/json");
                httpurlConnection.setRequestMethod("POST");

                DataOutputStream wr = new DataOutputStream(httpurlConnection.getOutputStream());
                wr.write(strings[1].getBytes(StandardCharsets.UTF_8));
                wr.flush();
                wr.close();

                // Reads one char at a time in the default charset. An HTTP error status makes
                // getInputStream throw, leaving result empty.
                InputStreamReader reader = new InputStreamReader(httpurlConnection.getInputStream());
                int data = reader.read();
                while (data != -1) {
                    result += (char) data;
                    data = reader.read();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpurlConnection != null) {
                    httpurlConnection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Runs on the main thread. An empty or non-JSON reply throws here and skips
                // straight to hiding the bar.
                JSONObject result = new JSONObject(s);
                JSONObject message = result.getJSONObject("message");
                // Cards are shown only when resultCode equals ok, ignoring case and surrounding
                // spaces.
                if (message.getString("resultCode").trim().toLowerCase().equals("ok")) {
                    // getString returns an array value as its JSON text, so displayCards parses it
                    // again whether the server sent an array or a string holding one.
                    displayCards(result.getString("PaymentDetails"));
                }
            } catch (Exception e) {
            }
            findViewById(R.id.manageCardsProgressBar).setVisibility(View.GONE);
        }
    }
}
