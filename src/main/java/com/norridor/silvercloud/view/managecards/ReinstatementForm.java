/*
 * Reuses the card list screen and its login request for a suspended account, changing the title,
 * the add button's extras and the row data. The payment id comes from the launching intent. It is
 * stored before super.onCreate, so it is set before the parent starts the request. The overridden
 * displayCards parses rows as the parent does, but also marks declined cards and hands the rows to
 * ReinstatementAdapter.
 */
package com.norridor.silvercloud.view.managecards;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.silvercloud.R;
import com.norridor.silvercloud.adapters.ReinstatementAdapter;
import com.norridor.silvercloud.classes.PaymentCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shown while the account is suspended: lists the saved cards, the one marked "declined" in
 * PaymentDetails shown as declined, so that another card can pay the "paymentId" charge
 * (ReinstatementAdapter), or a new card can be added for it (AddNewCard).
 */
public class ReinstatementForm extends ManageCardsActivity {

    /**
     * Kept static: ReinstatementAdapter reads it, and restarts this screen without extras.
     */
    private static int _paymentId;

    /**
     * Read by ReinstatementAdapter. Holds 0 until a launch brings a paymentId extra.
     */
    public static int get_paymentId() { return _paymentId; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // Overwritten only when the extra is present. A launch without it keeps the value from the
        // previous launch in this process.
        if (extras != null && extras.containsKey("paymentId")) {
            _paymentId = extras.getInt("paymentId");
        }
        // After super.onCreate the layout is set, so the title lookup works, and the listener
        // below replaces the one the parent installed.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.manageCardsTitle)).setText(R.string.act_reinstatement);

        findViewById(R.id.manageCardsAddBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AddNewCard.class);
                intent.putExtra("accntSuspension", 1);
                // The payment id goes out under the key paymentIdx, beside accntSuspension 1.
                intent.putExtra("paymentIdx", _paymentId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void displayCards(String cardDetails) {
        List<PaymentCard> paymentlist = new ArrayList<PaymentCard>();
        try {
            JSONArray data = new JSONArray(cardDetails);
            for (int z = 0; z < data.length(); z++) {
                JSONObject jsondata = data.getJSONObject(z);
                String cardNumber = jsondata.getString("cardnumber");
                StringBuffer cardExpiration = new StringBuffer(jsondata.getString("cardexp"));
                cardExpiration.insert(2, "/20");
                paymentlist.add(new PaymentCard(getString(R.string.card_ending_in) + " " + cardNumber,
                        getString(R.string.expires_on) + " " + cardExpiration, jsondata.getBoolean("isprimary"), cardNumber,
                        jsondata.optBoolean("declined") ? cardNumber : ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ListView list = findViewById(R.id.manageCardsList);
        // Rows are built as in the parent, so labels and expiry formatting match the card list
        // screen.
        list.setAdapter(new ReinstatementAdapter(this, android.R.layout.simple_list_item_1, paymentlist));
    }
}
