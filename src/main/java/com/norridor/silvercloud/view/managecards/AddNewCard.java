/*
 * Collects a payment card from a form and sends it as JSON in an HTTP POST, with an optional
 * second request that lifts an account suspension. onCreate reads two integer extras and attaches
 * a month-and-year picker to the expiration field, and the picker's listener writes MM-YY back
 * into that field. savecard validates the inputs and starts jsonProcessing. When that reply's
 * resultCode is ok and the accntSuspension extra was nonzero, the user is asked to confirm, and
 * jsonProcessing2 then posts paymentIdx with the card's last four digits. Both tasks share the
 * progress bar and the context in mCtx, and report results in alert dialogs.
 */
package com.norridor.silvercloud.view.managecards;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norridor.silvercloud.MainActivity;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.util.AppPreferences;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.json.JSONObject;

public class AddNewCard extends AppCompatActivity {

    /**
     * Set to the activity itself in onCreate; the async tasks and dialog listeners use it as the
     * context for dialogs and intents, so it must be assigned before any request starts.
     */
    private  Context mCtx;
    /**
     * Callback that writes MM-YY into the expiration field; it is assigned after the click
     * listener, which reads it only when the field is tapped, by which time onCreate has finished.
     */
    private DatePickerDialog.OnDateSetListener mDS;

    /**
     * Nonzero when the starting intent's accntSuspension extra is nonzero; Bundle.getInt yields 0
     * for a missing key, so a missing extra selects the plain add-card flow after a successful
     * save.
     */
    private Integer isReinstatement = 0;
    /**
     * Passed unchanged as paymentidx in the suspension request and as the paymentId extra to
     * ReinstatementForm; 0 when the extra is absent.
     */
    private Integer PaymentIdx = 0;

    // Builds a date picker dialog whose day spinner is hidden via reflection
    private DatePickerDialog createDialogWithoutDateField() {
        DatePickerDialog dpd = new DatePickerDialog(this, null, 2014, 1, 24);
        try {
            // Searches the dialog's declared fields for mDatePicker, then that field type's
            // declared fields for mDaySpinner, and hides that view; any reflection failure falls
            // into the empty catch and the dialog is returned as built.
            for (Field datePickerDialogField : dpd.getClass().getDeclaredFields()) {
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
                    Field datePickerField = null;
                    for (Field datePickerFields : datePickerDialogField.getType().getDeclaredFields()) {
                        if ("mDaySpinner".equals(datePickerFields.getName())) {
                            datePickerField = datePickerFields;
                            datePickerField.setAccessible(true);
                            Object dayPicker = new Object();
                            dayPicker = datePickerField.get(datePicker);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
        }
        return dpd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_cards_add);


        // Hidden until a request starts; savecard shows it and the tasks' onPostExecute methods
        // hide it.
        findViewById(R.id.addCardProgressBar).setVisibility(View.GONE);

        mCtx =this;

        // Extras are optional; without them both fields keep their 0 defaults.
        Bundle b = getIntent().getExtras();
        if (b!=null) {
            isReinstatement = b.getInt("accntSuspension");
            PaymentIdx = b.getInt("paymentIdx");
        }


        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        EditText et = (EditText)findViewById(R.id.cardExpirationTxt );

        // Tapping the expiration field opens the month/year picker, and onDateSet then replaces
        // the field's text.
        et.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                // The picker starts at the current month and year from the device calendar.
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);

                // Day 1 keeps the picker on the current month (day 0 rolls back to the previous
                // one); the day spinner is hidden and onDateSet ignores dayOfMonth.
                DatePickerDialog dialog = new DatePickerDialog(
                        AddNewCard.this,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth,
                        mDS,
                        year, month, 1) {
                    // Resolves the framework's month spinner id at run time; getIdentifier returns
                    // 0 when no such id exists, and the checks below then leave the spinner
                    // untouched.
                    final int monthPickerId = getContext().getResources()
                            .getIdentifier("android:id/month", null, null);
                    // Twelve labels, one per month value, replace month names with two-digit
                    // numbers so the spinner matches the MM text onDateSet writes.
                    final String[] monthNumbers = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

                    /** Reapplies the numeric month labels whenever the date changes */
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        super.onDateChanged(view, year, month, day);

                        if (monthPickerId != 0) {
                            // Inside this dialog subclass findViewById is the dialog's own, so the
                            // lookup searches the picker's view tree, not the activity layout.
                            NumberPicker monthPicker = (NumberPicker) findViewById(monthPickerId);
                            if (monthPicker != null) {
                                monthPicker.setDisplayedValues(monthNumbers);
                            }
                        }

                    }

                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);

                        // Hides the day spinner when the platform exposes it as android:id/day, so
                        // only month and year can change; a 0 id or a null view leaves the picker
                        // as it is.
                        int dayId = getContext().getResources()
                                .getIdentifier("android:id/day", null, null);
                        if (dayId != 0) {
                            NumberPicker dayPicker = (NumberPicker) findViewById(dayId);
                            if (dayPicker != null) {
                                dayPicker.setVisibility(View.GONE);
                            }
                        }

                        // Labels are set once here because onDateChanged runs only after the first
                        // change.
                        if (monthPickerId != 0) {
                            NumberPicker monthPicker = (NumberPicker) findViewById(monthPickerId);
                            if (monthPicker != null) {
                                monthPicker.setDisplayedValues(monthNumbers);
                            }
                        }
                    }


                };
                dialog.show();
            }
        });


        mDS = new DatePickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // monthOfYear is zero-based, so 1 is added and single digits are padded: index 2
                // becomes "03", index 11 becomes "12".
                String smonthOfYear = Integer.toString((int)monthOfYear+1);
                if (smonthOfYear.length() ==1){
                    smonthOfYear = "0" + smonthOfYear;
                }

                String syear = Integer.toString((int)year);
                // A four-digit year keeps its last two digits; a year of any other length is kept
                // whole, making the text longer than five characters so savecard's length check
                // rejects it.
                if (syear.length() ==4) {
                    syear = syear.substring(syear.length() - 2);
                }

                // Expiration is shown as MM-YY
                String mDate = smonthOfYear+"-"+syear;

                EditText et = (EditText)findViewById(R.id.cardExpirationTxt);
                et.setText(mDate);
            }

        };

    }



    /**
     * Checks the fields in a fixed order and marks only the first failing one, so each tap shows
     * at most one error; the JSON is built and jsonProcessing started only when every check
     * passes.
     */
    public void savecard(View v) {

        EditText cardHolderNameText = (EditText) findViewById(R.id.cardHolderNameTxt);
        EditText cardNumberText = (EditText) findViewById(R.id.cardNumberTxt);
        EditText expirationText = (EditText) findViewById(R.id.cardExpirationTxt);
        EditText cvvText = (EditText) findViewById(R.id.cvvTxt);
        EditText zipText = (EditText) findViewById(R.id.zipTxt);
        CheckBox isPrepaidText = (CheckBox) findViewById(R.id.isPrepaidCheckBox);

        Boolean isPrepaid_ = isPrepaidText.isChecked();
        String cardholdername = cardHolderNameText.getText().toString();
        String cardholdernumber = cardNumberText.getText().toString();
        String cardholdernexpiration = expirationText.getText().toString();
        String cvvCode = cvvText.getText().toString();
        String cardHolderZipCod = zipText.getText().toString();

        if (cardholdername.length() == 0) {
            cardHolderNameText.setError(getString(R.string.missing_value));
        } else if (cardholdernumber.length() < 15) {
            cardNumberText.setError("Invalid card number");
        } else if (cardholdernexpiration.length() == 0) {
            expirationText.setError(getString(R.string.missing_value));
        } else if (cardholdernexpiration.length() != 5) {
            expirationText.setError("Incorrect Format");
        } else if (cvvCode.length() == 0) {
            cvvText.setError(getString(R.string.missing_value));
        } else if (cardHolderZipCod.length() == 0) {
            zipText.setError(getString(R.string.missing_value));
        } else {

            try {
                // The request body holds the session fields at the top level and the card fields
                // in a nested carddetails object.
                JSONObject jsonObj = new JSONObject();
                JSONObject jSonCardDetails = new JSONObject();

                // If a put throws, the empty catch swallows it and the request is still sent with
                // whichever fields were already added.
                try {
                    jsonObj.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                    // Credentials are read from static AppPreferences fields at the moment of
                    // submitting.
                    jsonObj.put("username", AppPreferences.username_);
                    jsonObj.put("password", AppPreferences.password_);

                    jSonCardDetails.put("cardholdername", cardholdername);
                    jSonCardDetails.put("cardnumber", cardholdernumber);
                    jSonCardDetails.put("cardexpiration", cardholdernexpiration);
                    jSonCardDetails.put("cvv", cvvCode);
                    jSonCardDetails.put("zip",cardHolderZipCod);
                    jSonCardDetails.put("isprepaid",isPrepaid_);

                    jsonObj.put("carddetails", jSonCardDetails);
                } catch (Exception ex) {
                }

                // The bar stays visible until jsonProcessing's onPostExecute hides it.
                findViewById(R.id.addCardProgressBar).setVisibility(View.VISIBLE);
                // The arguments are the endpoint and the body, read by doInBackground as params[0]
                // and params[1].
                new jsonProcessing().execute("https://api.example/activate/AddNewCard", jsonObj.toString());
            } catch (Exception ex) {
            }

        }
    }








    /**
     * Posts the suspension-removal request built in the confirm dialog; an ok resultCode brings a
     * dialog whose button opens MainActivity, and any other code shows the server's text.
     */
    public class jsonProcessing2 extends AsyncTask<String , Void ,String> {

        @Override
        protected String doInBackground(String... params) {
            // Stays empty if anything fails. The JSONObject constructor then throws in
            // onPostExecute, and the catch there shows request_failed.
            String next="";

            HttpURLConnection urlConnection_ = null;

            // Runs off the main thread: sends a POST with a JSON body and reads the whole reply
            // into a string.
            try {
                URL url = new URL(params[0]);
                urlConnection_ = (HttpURLConnection) url.openConnection();
                urlConnection_.setDoInput(true);
                urlConnection_.setDoOutput(true);
                urlConnection_.setRequestProperty("Content-Type","application/json");
                urlConnection_.setRequestProperty("Accept", "application/json");
                urlConnection_.setRequestMethod("POST");

                // The body is written as UTF-8 bytes; closing the stream completes the upload
                // before the reply is read.
                DataOutputStream os = new DataOutputStream(urlConnection_.getOutputStream());
                os.write(params[1].getBytes(StandardCharsets.UTF_8));
                os.flush();
                os.close();

                // HttpURLConnection throws from getInputStream on an error status such as 4xx or
                // 5xx, so those replies also leave next empty.
                InputStream in = urlConnection_.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);

                // Reads one char at a time until -1 marks the end of the stream, appending each to
                // next.
                int data = isw.read();
                while (data != -1) {
                    char current = (char) data;
                    data = isw.read();
                    next = next + current;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Runs on success and on failure; the null check covers a failure before
                // openConnection returned.
                if (urlConnection_!=null) {
                    urlConnection_.disconnect();
                }

            }
            return next;
        }

        // Once data is retrieved call this method that will manipulate the UI elements.
        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);

            String resultCode = "";
            String resultMsg = "";


            // Hidden first so it goes away on every outcome, including a parse failure.
            findViewById(R.id.addCardProgressBar).setVisibility(View.GONE);

            try {
                JSONObject jsonObj = new JSONObject(response);
                // The reply must hold a message object with resultCode and text strings; a missing
                // key throws and leads to the request_failed dialog.
                JSONObject msg = jsonObj.getJSONObject("message");
                resultCode = msg.getString("resultCode").trim();
                resultMsg = msg.getString("text").trim();


                // Trimmed and then lowercased, so " OK" or "Ok" both count as success.
                String successReg = resultCode.toLowerCase();

                if (successReg.equals("ok")) {

                    AlertDialog.Builder builder2 = new AlertDialog.Builder(mCtx);
                    builder2.setTitle("Successful");
                    builder2.setMessage("Your payment has been processed. Your account is now active.");
                    builder2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(mCtx, MainActivity.class);

                            // Starts MainActivity from mCtx; this activity is not finished here.
                            mCtx.startActivity(intent);

                        }
                    });
                    builder2.create().show();


                } else {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(mCtx);
                    builder2.setTitle("Error");
                    // The server's own text is shown unchanged.
                    builder2.setMessage(resultMsg);
                    builder2.setPositiveButton("OK", null);
                    builder2.create().show();
                }
            }catch(Exception ex) {
                new AlertDialog.Builder(mCtx).setTitle("Error").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }




        }
    }













    /**
     * Posts the new card; on ok it either returns to ManageCardsActivity or, when isReinstatement
     * is nonzero, asks before charging the card and passes the next step to jsonProcessing2.
     */
    public class jsonProcessing extends AsyncTask<String , Void ,String> {

        @Override
        protected String doInBackground(String... params) {
            String next="";

            HttpURLConnection urlConnection_ = null;

            // Same POST-and-read sequence as jsonProcessing2; the result is empty on any failure,
            // and onPostExecute then treats the request as failed.
            try {
                URL url = new URL(params[0]);
                urlConnection_ = (HttpURLConnection) url.openConnection();
                urlConnection_.setDoInput(true);
                urlConnection_.setDoOutput(true);
                urlConnection_.setRequestProperty("Content-Type","application/json");
                urlConnection_.setRequestProperty("Accept", "application/json");
                urlConnection_.setRequestMethod("POST");

                DataOutputStream os = new DataOutputStream(urlConnection_.getOutputStream());
                os.write(params[1].getBytes(StandardCharsets.UTF_8));
                os.flush();
                os.close();

                InputStream in = urlConnection_.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);

                int data = isw.read();
                while (data != -1) {
                    char current = (char) data;
                    data = isw.read();
                    next = next + current;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (urlConnection_!=null) {
                    urlConnection_.disconnect();
                }

            }
            return next;
        }

        // Once data is retrieved call this method that will manipulate the UI elements.
        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);

            String resultCode = "";
            String resultMsg = "";
            Boolean success = false;


            try {
                JSONObject jsonObj = new JSONObject(response);
                JSONObject msg = jsonObj.getJSONObject("message");
                resultCode = msg.getString("resultCode").trim();
                resultMsg = msg.getString("text").trim();


                String successReg = resultCode.toLowerCase();

                // Only reached after the response parses and has both "resultCode" and "text".
                // Otherwise the catch hides the bar and shows request_failed.
                findViewById(R.id.addCardProgressBar).setVisibility(View.GONE);
                // The success dialog waits for the user; the next step is chosen only when Ok is
                // tapped.
                if (successReg.equals("ok")) {
                    new AlertDialog.Builder(mCtx)
                            .setTitle("Successful")
                            .setMessage("Your new payment was successfully added.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // 0 means the screen was not opened for a suspension, so the
                                    // user goes straight back to the card list.
                                    if (isReinstatement == 0  ){
                                        Intent intent = new Intent(mCtx, ManageCardsActivity.class);
                                        mCtx.startActivity(intent);

                                    } else {

                                        // Second confirmation for the reinstatement flow: CONFIRM
                                        // sends the suspension-removal request and CANCEL opens
                                        // ReinstatementForm.
                                        new AlertDialog.Builder(mCtx)
                                                .setMessage("ARE YOU SURE YOU WANT TO USE THIS PAYMENT METHOD TO MAKE THIS CHARGE? THIS CARD WILL BE SET AS A PRIMARY PAYMENT METHOD.")
                                                .setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // Shown again because this task's onPostExecute
                                                        // already hid it; jsonProcessing2's onPostExecute
                                                        // hides it when that request ends.
                                                        findViewById(R.id.addCardProgressBar).setVisibility(View.VISIBLE);


                                                        // The warning showed, click yes and send request to resume account
                                                        JSONObject jsonField = new JSONObject();
                                                        try{
                                                            // The number is read again from the form, which is
                                                            // still on screen, rather than kept from the earlier
                                                            // request.
                                                            EditText cardNumberText = (EditText) findViewById(R.id.cardNumberTxt);
                                                            String cardholdernumber = cardNumberText.getText().toString();
                                                            String last4digits = "";
                                                            // Only entries longer than 12 characters yield
                                                            // digits: a 16-character number sends its last 4
                                                            // characters, a shorter one sends an empty string.
                                                            if (cardholdernumber.length()>12) {
                                                                last4digits = cardholdernumber.substring(cardholdernumber.length() - 4);
                                                            }

                                                            jsonField.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                                                            jsonField.put("username", AppPreferences.username_);
                                                            jsonField.put("password", AppPreferences.password_);
                                                            jsonField.put("paymentidx",PaymentIdx);
                                                            jsonField.put("last4digits",last4digits);

                                                            // The return ends the handler just after starting
                                                            // the task; if a put threw, control reaches the
                                                            // empty catch instead and no request is sent.
                                                            new jsonProcessing2().execute("https://api.example/activate/RemoveSuspension",jsonField.toString());
                                                            return;
                                                        }catch (Exception ex) {
                                                            // Error trying to build JSON object
                                                        }




                                                    }
                                                })
                                                .setNegativeButton("CANCEL", new  DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // Leaves the charge undone and opens
                                                        // ReinstatementForm with the payment index and an
                                                        // activity tag of AddCard.
                                                        Intent intent = new Intent(mCtx, ReinstatementForm.class);
                                                        intent.putExtra("paymentId",PaymentIdx);
                                                        intent.putExtra("activity","AddCard");
                                                        mCtx.startActivity(intent);
                                                    }
                                                })
                                                .show();


                                    }

                                }
                            })
                            .show();
                } else {
                    // Any resultCode other than ok gets this fixed message instead of the server's
                    // text, and tapping Ok only closes the dialog.
                    new AlertDialog.Builder(mCtx)
                            .setTitle("Failed")
                            .setMessage("Your card could not be saved, please try again.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .show();
                }



            }catch(Exception ex) {
                findViewById(R.id.addCardProgressBar).setVisibility(View.GONE);
                new AlertDialog.Builder(mCtx).setTitle("Failed").setMessage(R.string.request_failed).setPositiveButton("Ok", null).show();
            }

        }
    }


}
