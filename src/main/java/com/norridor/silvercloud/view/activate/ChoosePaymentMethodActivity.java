/*
 * Shows the user's saved payment cards and records which one is chosen. onCreate shows a progress
 * bar and posts the stored username and password through the inner task. On an "ok" reply, the
 * PaymentDetails string is parsed as a JSON array into PaymentCard rows, and the list is sized to
 * fit every row. Tapping a row copies its number, expiry and last four digits into static fields
 * and opens the order summary. Those statics outlive this activity; other screens read them or, as
 * on password change, clear them through the static accessors.
 */
package com.norridor.silvercloud.view.activate;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norridor.silvercloud.MainActivity;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.adapters.PaymentCardAdapter;
import com.norridor.silvercloud.classes.PaymentCard;
import com.norridor.silvercloud.util.AppPreferences;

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

public class ChoosePaymentMethodActivity extends AppCompatActivity {
    Context mContext;
    /**
     * Static, so one value is shared by all instances and kept after this screen closes. It is
     * written on row tap and reset to "" on logout.
     */
    private static String cardNumber_="";
    private static String last4DigitsOfCard="";
    private static String cardExpiration_="";

    public static String getCardNumber() {
        return cardNumber_;
    }

    public static void setCardNumber(String cardNumber) {
        cardNumber_ = cardNumber;
    }

    public static String getCardExpiration() {
        return cardExpiration_;
    }

    public static void setCardExpiration(String cardExpiration) {
        cardExpiration_ = cardExpiration;
    }
    public static String getLast4DigitsofCard() {
        return last4DigitsOfCard;
    }

    public static void setLast4DigitsOfCard(String last4DigitsOfCard) {
        ChoosePaymentMethodActivity.last4DigitsOfCard = last4DigitsOfCard;
    }

    // Redirects user to AddNewCardActivity when tapped on add a new card
    public void addCard(View view){
        Intent intent =new Intent(getApplicationContext(),AddNewCardActivity.class);
        startActivity(intent);
    }

    // Adjusts the size of view based on the no.of items
    public void justifyListViewHeightBasedOnChildren (ListView listView) {
        // Without an adapter, the height is left as it is.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built and measured with a zero MeasureSpec, which is UNSPECIFIED,
            // so it reports its natural height.
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams par = listView.getLayoutParams();
        // Adds dividers between rows. Example: 3 rows of 100px with a 2px divider give 300 + 2*2 =
        // 304. Math.max keeps an empty list at 0 instead of subtracting a divider.
        par.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
        listView.setLayoutParams(par);
        // Applies the new height so the list takes the space of all rows instead of scrolling.
        listView.requestLayout();
    }

    // Displays cards on the screen
    protected void displayCards(String cardDetails) {
        ListView paymentCard_list = findViewById(R.id.paymentMethodList_);
        final List<PaymentCard> paymentlist = new ArrayList<PaymentCard>();
        String cardNumber;
        String cardExpiration;
        Boolean isPrimary;
        StringBuffer formattedExpiration;
        //Parses the received card details into the list of payment cards
        try {
            // Each element needs cardnumber, cardexp and isprimary. An exception stops the loop,
            // and the cards parsed so far are still shown.
            JSONArray  data = new JSONArray(cardDetails);
            for(int z = 0; z < data.length(); z++) {
                JSONObject jsondata = data.getJSONObject(z);
                cardNumber = jsondata.getString("cardnumber");
                cardExpiration = jsondata.getString("cardexp");
                isPrimary = jsondata.getBoolean("isprimary");

                formattedExpiration = new StringBuffer(cardExpiration);
                // Inserts "/20" at index 2: "0427" becomes "04/2027". Text shorter than 2
                // characters throws and ends parsing.
                formattedExpiration.insert(2, "/20");

                String cardEndingIn = getString(R.string.card_ending_in);
                String expiresOn = getString(R.string.expires_on);
                String expiresOnDate = expiresOn + " " + formattedExpiration.toString();
                // The first argument is a label built from the card_ending_in string and the
                // number as received. The second is the formatted expiry text.
                paymentlist.add(new PaymentCard(cardEndingIn + " " + cardNumber,expiresOnDate ,isPrimary, cardNumber,""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is set even for an empty list, so the list is cleared rather than left
        // unset.
        paymentCard_list.setAdapter(new PaymentCardAdapter(this, android.R.layout.simple_list_item_1, paymentlist));

        paymentCard_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent showOrderSummaryForPayment = new Intent(getApplicationContext(),OrderSummaryActivity.class);
                // The statics are filled before startActivity so the order summary can read the
                // chosen card through the getters.
                cardNumber_=paymentlist.get(position).getCardNumSelected();
                ChoosePaymentMethodActivity.cardExpiration_=paymentlist.get(position).getCardExpSelected();
                last4DigitsOfCard = paymentlist.get(position).getlast4DigitsSelected();
                startActivity(showOrderSummaryForPayment);
            }
        });
        // Must run after setAdapter, because it measures the adapter's rows.
        justifyListViewHeightBasedOnChildren(paymentCard_list);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_payment_method);
        mContext=this;

        BottomNavigationView botnav = findViewById(R.id.bottomNav);
        // Highlights activate_new_device as the current tab.
        botnav.getMenu().findItem(R.id.activate_new_device).setChecked(true);
        botnav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each tab starts its activity with a new intent. view_all and device_list both
                // open MainActivity, and view_all also adds "activitymain"="0".
                switch (item.getItemId()) {
                    case R.id.view_all:
                        Intent intentdeviceList_activity = new Intent(mContext, MainActivity.class);
                        intentdeviceList_activity.putExtra("activitymain", "0");
                        mContext.startActivity(intentdeviceList_activity);
                        item.setChecked(true);
                        return true;
                    case R.id.activate_new_device:
                        Intent intentdeviceAdd_activity = new Intent(mContext, AddDeviceActivity.class);
                        mContext.startActivity(intentdeviceAdd_activity);
                        item.setChecked(true);
                        return true;
                    case R.id.device_list:
                        Intent intentdeviceList_activity1 = new Intent(mContext, MainActivity.class);
                        mContext.startActivity(intentdeviceList_activity1);
                        item.setChecked(true);
                        return true;
                    case R.id.resources:
                        Intent intentInformation_activity = new Intent(mContext, ResourcesActivity.class);
                        mContext.startActivity(intentInformation_activity);
                        item.setChecked(true);
                        return true;
                }
                return true;
            }
        });

        // Builds the body {clienttoken, logindetails:{username, password}} from the values cached
        // in AppPreferences.
        JSONObject request = new JSONObject();
        JSONObject userCredentials = new JSONObject();
        View progressBar = findViewById(R.id.CardsProgressBar);
        // Stays visible until onPostExecute hides it.
        progressBar.setVisibility(View.VISIBLE);
        try {
            request.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
            userCredentials.put("username", AppPreferences.username_);
            userCredentials.put("password", AppPreferences.password_);
            request.put("logindetails", userCredentials);
        } catch (Exception e) {

        }

        jsonProcessing server = new jsonProcessing();

        // The reply from this endpoint is expected to contain PaymentDetails as well as message.
        server.execute("https://gateway.vendor.example/activate/Loginv2", request.toString());
    }

    /**
     * Same POST and read sequence as the password task. An HTTP error or exception leaves the
     * result empty, which the parse below rejects.
     */
    public class jsonProcessing extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String result= "";
            HttpURLConnection httpurlConnection = null;
            try{
                URL url = new URL(strings[0]);
                httpurlConnection = (HttpURLConnection)url.openConnection();
                httpurlConnection.setDoInput(true);
                httpurlConnection.setDoOutput(true);
                httpurlConnection.setRequestProperty("Content-Type", "application/json");
                httpurlConnection.setRequestProperty("Accept", "application/json");
                httpurlConnection.setRequestMethod("POST");

                DataOutputStream wr = new DataOutputStream(httpurlConnection.getOutputStream());
                wr.write(strings[1].getBytes(StandardCharsets.UTF_8));
                wr.flush();
                wr.close();

                InputStream inputStream = httpurlConnection.getInputStream();

                InputStreamReader reader = new InputStreamReader(inputStream);

                int data = reader.read();
                while(data != -1) {
                    char current = (char)data;
                    data = reader.read();
                    result += current;
                }
            } catch (Exception e){
                e.printStackTrace();
            }finally {
                if(httpurlConnection != null){
                    httpurlConnection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try{
                JSONObject result = new JSONObject(s);
                // PaymentDetails is read before resultCode, so a reply without it goes to the
                // failure dialog whatever its code. A non-"ok" code shows nothing and leaves the
                // list empty.
                String cardDetails = result.getString("PaymentDetails");
                JSONObject message = result.getJSONObject("message");
                String resultCode = message.getString("resultCode");
                String text = message.getString("text");
                if(resultCode.toLowerCase().equals("ok")) {
                    displayCards(cardDetails);
                }
            }
            catch (Exception e)
            {
                new AlertDialog.Builder(mContext).setTitle("Info").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }
            // Runs after the try and catch, so the spinner hides on success, on a non-ok reply and
            // on failure.
            View progressBar = findViewById(R.id.CardsProgressBar);
            progressBar.setVisibility(View.GONE);
        }
    }
}
