/*
 * Collects card details from a form, fills the expiry field as MM-YY through a month-and-year
 * picker, checks the fields in a fixed order and then opens the order summary. The entered values
 * are copied into static fields, which other screens read through the static getters. saveNewCard
 * overwrites them on every call, even when a check fails. The expiry click listener builds a
 * dialog that uses mDS, which is assigned later in onCreate; clicks only arrive after onCreate
 * returns, so mDS is set by then. The bottom navigation bar marks the activate entry and starts
 * the matching screen for each item.
 */
package com.norridor.silvercloud.view.activate;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norridor.silvercloud.MainActivity;
import com.norridor.silvercloud.R;

import java.lang.reflect.Field;
import java.util.Calendar;

public class AddNewCardActivity extends AppCompatActivity {

    /**
     * These static fields keep the last entered card details for the whole process. They start as
     * empty strings, while isPrepaidCard stays null until saveNewCard first runs.
     */
    private static String CCHolderName="";
    private static String CCNumber="";
    private static String CCExp="";
    private static String cvv="";
    private static String zip="";
    private static Boolean isPrepaidCard;

    public static String getCCHolderName() { return CCHolderName; }
    public static void setCCHolderName(String ccHolderName) { CCHolderName = ccHolderName; }

    public static String getCCNumber() { return CCNumber;  }
    public static void setCCNumber(String ccnumber) { CCNumber = ccnumber; }

    public static String getCCExp() { return CCExp; }
    public static void setCCExp(String ccexp) { CCExp = ccexp;  }

    public static String getCvv() { return cvv; }
    public static void setCvv(String cvvTmp) { cvv = cvvTmp; }

    public static String getZip() { return zip;  }
    public static void setZip(String zipTmp) { zip = zipTmp; }

    /**
     * Returns null until saveNewCard has run, because isPrepaidCard has no initial value.
     */
    public static Boolean getIsPrepaidCard() { return isPrepaidCard; }

    /**
     * Set to this in onCreate so the anonymous navigation listener can start activities with it.
     */
    Context mContext;
    /**
     * Assigned at the end of onCreate; the expiry dialog passes it as its date-set callback, so it
     * must exist before the first click on the expiry field.
     */
    private DatePickerDialog.OnDateSetListener mDS;

    // Builds a date picker dialog whose day spinner is hidden through reflection
    private DatePickerDialog createDialogWithoutDateField() {
        // The initial date is 24 February 2014, because Calendar-style months start at 0. With a
        // null listener, choosing a date reports nothing. If either named field is missing,
        // nothing is hidden, and any reflection exception is swallowed, so the dialog is returned
        // unchanged.
        DatePickerDialog dpd = new DatePickerDialog(this, null, 2014, 1, 24);
        try {
            for (Field datePickerDialogField : dpd.getClass().getDeclaredFields()) {
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
                    // Searches the declared type of mDatePicker rather than the runtime class of
                    // the picker, so fields declared only on a subclass are not found.
                    for (Field datePickerField : datePickerDialogField.getType().getDeclaredFields()) {
                        if ("mDaySpinner".equals(datePickerField.getName())) {
                            datePickerField.setAccessible(true);
                            // The value is cast to View without a check; a failed cast lands in
                            // the empty catch.
                            Object dayPicker = datePickerField.get(datePicker);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return dpd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_card);

        mContext=this;
        BottomNavigationView bottomNav=findViewById(R.id.bottomNav);
        Menu menu=bottomNav.getMenu();
        // Marks the activate entry as selected so the bar matches this screen when it opens.
        MenuItem menuItem=menu.findItem(R.id.activate_new_device);
        menuItem.setChecked(true);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each branch starts a new activity without finishing this one. Unknown ids also
                // return true, so the tapped item is still shown as selected.
                switch (item.getItemId()){
                    case R.id.view_all:
                        Intent intent_all=new Intent(mContext, MainActivity.class);
                        // The view_all and device_list branches differ only by this "activitymain"
                        // extra.
                        intent_all.putExtra("activitymain","0");
                        mContext.startActivity(intent_all);
                        item.setChecked(true);
                        return true;
                    case R.id.device_list:
                        Intent intent_d=new Intent(mContext,MainActivity.class);
                        mContext.startActivity(intent_d);
                        item.setChecked(true);
                        return true;
                    case R.id.activate_new_device:
                        // Selecting the activate entry from this screen starts AddDeviceActivity
                        // rather than staying here.
                        Intent intent_a=new Intent(mContext, AddDeviceActivity.class);
                        mContext.startActivity(intent_a);
                        item.setChecked(true);
                        return true;
                    case R.id.resources:
                        Intent intent_r=new Intent(mContext, ResourcesActivity.class);
                        mContext.startActivity(intent_r);
                        item.setChecked(true);
                        return true;
                }
                return true;
            }
        });

        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        EditText cardExpTxt = (EditText) findViewById(R.id.cardExpirationTxt);
        cardExpTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                int mYear = cal.get(Calendar.YEAR);
                int mMonth = cal.get(Calendar.MONTH);
                // Day 1 keeps the picker on the current month (day 0 rolls back to the previous
                // one); the day column is hidden and onDateSet drops the day.
                int mDay = 1;
                // The anonymous subclass uses the Holo spinner theme and looks up the platform ids
                // android:id/day and android:id/month at runtime. It hides the day column and
                // shows months as two-digit numbers.
                DatePickerDialog dpd = new DatePickerDialog(AddNewCardActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth, mDS, mYear, mMonth, mDay) {

                    // getIdentifier returns 0 when the platform has no such id, and both uses
                    // below skip their step in that case.
                    final int month = getContext().getResources().getIdentifier("android:id/month", null, null);
                    final String[] monthNumbers = new String[] {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        super.onDateChanged(view, year, monthOfYear, dayOfMonth);
                        // Reapplied after every change so the month column keeps showing 01 to 12
                        // instead of month names.
                        if(month != 0) {
                            NumberPicker monthPicker = (NumberPicker) findViewById(month);
                            if(monthPicker != null)
                                monthPicker.setDisplayedValues(monthNumbers);
                        }
                    }

                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);

                        // Runs when the dialog is created, so the day column is already gone when
                        // the dialog first appears.
                        int day = getContext().getResources().getIdentifier("android:id/day", null, null);
                        if(day != 0){
                            NumberPicker dayPicker = (NumberPicker) findViewById(day);
                            if(dayPicker != null) {
                                dayPicker.setVisibility(View.GONE);
                            }
                        }

                        if(month != 0) {
                            NumberPicker monthPicker = (NumberPicker) findViewById(month);
                            if(monthPicker != null)
                                monthPicker.setDisplayedValues(monthNumbers);
                        }
                    }
                };
                dpd.show();
            }
        });

        // Turns the chosen values into MM-YY. For example, year 2027 with month 2 (March, counted
        // from 0) gives "3", padded to "03", and "2027" is cut to "27", giving "03-27". Only
        // four-digit years are shortened; any other length passes through, so the text is no
        // longer 5 characters long and saveNewCard rejects it as Incorrect Format.
        mDS = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String monthString = Integer.toString(month+1);
                if(monthString.length() == 1)
                    monthString = "0"+monthString;
                String yearString = Integer.toString(year);
                if(yearString.length() == 4)
                    yearString = yearString.substring(yearString.length() - 2);
                String date = monthString + "-" + yearString;
                EditText cardExp = (EditText) AddNewCardActivity.this.findViewById(R.id.cardExpirationTxt);
                cardExp.setText(date);
            }
        };
    }

    public void showDatePicker(View v) {

    }

    public void saveNewCard(View view) {
        EditText txtCCHolderName = findViewById(R.id.cardHolderNameTxt);
        EditText txtCCNumber = findViewById(R.id.cardNumberTxt);
        EditText txtCCExp = findViewById(R.id.cardExpirationTxt);
        EditText txtCVV = findViewById(R.id.cvvTxt);
        EditText txtZip = findViewById(R.id.zipTxt);

        CheckBox chkIsPrepaid = findViewById(R.id.isPrepaidCheckBox);
        // All values are copied into static state before any check, so the getters return them
        // even when a check below fails.
        isPrepaidCard = chkIsPrepaid.isChecked();

        CCHolderName = txtCCHolderName.getText().toString();
        CCNumber = txtCCNumber.getText().toString();
        CCExp = txtCCExp.getText().toString();
        cvv = txtCVV.getText().toString();
        zip = txtZip.getText().toString();

        // Checks run in order, and only the first failing field gets an error; later fields are
        // not checked until it passes. The card number needs at least 15 characters, and the
        // expiry must be exactly 5, which matches the "03-27" form from mDS. The cvv and zip only
        // need to be non-empty.
        if (CCHolderName.length() == 0) {
            txtCCHolderName.setError(getString(R.string.missing_value));
        }else if(CCNumber.length() < 15) {
            txtCCNumber.setError("Invalid card number");
        }else if (CCExp.length() == 0) {
            txtCCExp.setError(getString(R.string.missing_value));
        }else if (CCExp.length() != 5) {
            txtCCExp.setError("Incorrect Format");
        }else if (cvv.length() == 0) {
            txtCVV.setError(getString(R.string.missing_value));
        }else if (zip.length() == 0) {
            txtZip.setError("Missing Value");
        }else {
            Intent intent = new Intent(getApplicationContext(), OrderSummaryActivity.class);
            // Resets the card number and last-four values held by ChoosePaymentMethodActivity to
            // empty strings before the order summary opens.
            ChoosePaymentMethodActivity.setCardNumber("");
            ChoosePaymentMethodActivity.setLast4DigitsOfCard("");
            startActivity(intent);
        }
    }
}
