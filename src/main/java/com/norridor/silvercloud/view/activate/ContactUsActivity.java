/*
 * Copies six support strings from the launching intent into fields and shows each in its own text
 * view. Two buttons then turn the callUs and emailAddress values into a tel: or mailto: Uri and
 * start an activity for it. The click handlers read those fields when clicked, so they use
 * whatever onCreate loaded.
 */
package com.norridor.silvercloud.view.activate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norridor.silvercloud.R;

/**
 * Support contacts handed on by ResourcesActivity from the fetchsupportdetailsv3 reply. Call and
 * email open the phone's dialer and mail app.
 */
public class ContactUsActivity extends AppCompatActivity {

    /**
     * The activity itself, used by the click listeners to start the dialer and mail intents.
     */
    private Context mContext;
    /**
     * Every field starts as "", so views and Uris get empty text rather than null when no extras
     * arrive.
     */
    private String textSupportKeyword = "";
    private String textSupportNumber = "";
    private String callUs = "";
    private String location = "";
    private String emailAddress = "";
    private String textsupportmessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        mContext = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getString with a default returns "" both when the key is missing and when it maps to
            // null.
            textSupportKeyword = extras.getString("textSupportKeyword", "");
            textSupportNumber = extras.getString("textSupportNumber", "");
            callUs = extras.getString("callUs", "");
            location = extras.getString("location", "");
            emailAddress = extras.getString("emailAddress", "");
            textsupportmessage = extras.getString("textsupportmessage", "");
        }

        ((TextView) findViewById(R.id.callUsTxt)).setText(callUs);
        ((TextView) findViewById(R.id.emailAddressTxt)).setText(emailAddress);
        ((TextView) findViewById(R.id.textSupportNumberTxt)).setText(textSupportNumber);
        ((TextView) findViewById(R.id.textSupportKeywordTxt)).setText(textSupportKeyword);
        ((TextView) findViewById(R.id.textSupportMessageTxt)).setText(textsupportmessage);
        ((TextView) findViewById(R.id.locationTxt)).setText(location);

        findViewById(R.id.callBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so the user still confirms it.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callUs));
                mContext.startActivity(intent);
            }
        });

        findViewById(R.id.emailBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: Uri offers only apps that handle email, with the
                // address filled in as the recipient.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress));
                mContext.startActivity(intent);
            }
        });
    }
}
