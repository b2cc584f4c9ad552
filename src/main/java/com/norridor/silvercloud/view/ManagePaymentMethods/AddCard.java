/*
 * Collects a new card's holder name, number, expiry and CVV from a form, checks them and, when
 * every check passes, opens ManagePaymentMethod. Tapping the expiry field opens a month-and-year
 * picker whose listener, mDS, writes the chosen value back as MM-YY. saveNewCard copies the form
 * into static fields before checking it. The static getters therefore return the last submitted
 * values, valid or not, for as long as the class stays loaded.
 */
package com.norridor.silvercloud.view.ManagePaymentMethods;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.norridor.silvercloud.R;

import java.lang.reflect.Field;
import java.util.Calendar;

public class AddCard extends AppCompatActivity {
    /**
     * Static, so these values outlive this activity instance and are shared with every caller of
     * the getters; each starts empty and changes only in saveNewCard.
     */
    private static String CCHolderName = "";
    private static String CCNumber = "";
    private static String CCExp = "";
    private static String cvv = "";
    /**
     * Null until saveNewCard first runs, unlike the string fields, which start empty.
     */
    private static Boolean isPrepaidCard;
    private DatePickerDialog.OnDateSetListener mDS;

    public AddCard() {
    }

    public static String getCCHolderName(){
        return CCHolderName;
    }

    public static String getCCNumber(){
        return CCNumber;
    }

    public static String getCCExp(){
        return CCExp;
    }

    public static String getCvv(){
        return cvv;
    }

    public static Boolean getIsPrepaidCard(){
        return isPrepaidCard;
    }

    // builds a date picker dialog whose day spinner is hidden via reflection
    private DatePickerDialog createDialogWithoutDateField() {
        // The listener is null and the start date is fixed, so a date picked in this dialog
        // reaches no callback. The nested loops find the dialog's private picker field and that
        // picker's private day spinner by name. If either is absent or any reflective step throws,
        // the exception is swallowed and the dialog is returned with its day spinner still shown.
        DatePickerDialog dpd = new DatePickerDialog(this, null, 2014, 1, 24);
        try {
            Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
            for (Field datePickerDialogField : datePickerDialogFields) {
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
                    Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
                    for (Field datePickerField : datePickerFields) {
                        if ("mDaySpinner".equals(datePickerField.getName())) {
                            datePickerField.setAccessible(true);
                            Object dayPicker = datePickerField.get(datePicker);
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
        setContentView(R.layout.activity_add_new_card);
        // Keeps the soft keyboard hidden when the form first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        EditText cardExp = (EditText) findViewById(R.id.cardExpirationTxt);
        cardExp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();

                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);

                // mDS is read here at click time; it is assigned later in onCreate, which has
                // finished before any click can arrive. The picker opens on the current year and
                // month with day 1.
                DatePickerDialog dialog = new DatePickerDialog(
                        AddCard.this,
                        android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth,
                        mDS, year, month, 1);

                DatePicker picker = (DatePicker) dialog.getDatePicker();
                // The platform's own day view id is looked up by name at runtime and that view is
                // hidden, so only month and year can be chosen.
                picker.findViewById(getResources().getIdentifier("day", "id", "android" )).setVisibility(View.GONE);
                // A transparent window background leaves only the themed picker content drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        mDS = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int yearOfCentury, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so 1 is added before padding; for example monthOfYear
                // 8 gives 9, which is padded to 09.
                String monthStr = monthOfYear + 1 + "";
                if (monthStr.length() == 1){
                    monthStr = "0" + monthStr;
                }
                String yearStr = yearOfCentury + "";
                // A four-digit year keeps only its last two digits. A year of any other length is
                // kept whole, which makes the text longer or shorter than the five characters
                // saveNewCard accepts.
                if (yearStr.length() == 4) {
                    yearStr = yearStr.substring(yearStr.length() - 2);
                }
                String finalstr = monthStr + "-" + yearStr;
                EditText et = (EditText)findViewById(R.id.cardExpirationTxt);
                et.setText(finalstr);
            }
        };
    }

    public void showDatePicker(View view) {
    }

    public void saveNewCard(View v) {
        final EditText loginCCHolderName = (EditText) findViewById(R.id.cardHolderNameTxt);
        final EditText loginCCNumber = (EditText) findViewById(R.id.cardNumberTxt);
        final EditText loginCCExp = (EditText) findViewById(R.id.cardExpirationTxt);
        final EditText loginCvv = (EditText) findViewById(R.id.cvvTxt);
        final CheckBox checkBox = (CheckBox) findViewById(R.id.isPrepaidCheckBox);
        // Every field is stored before validation, so even a rejected form overwrites the static
        // values.
        isPrepaidCard = checkBox.isChecked();

        CCHolderName = loginCCHolderName.getText().toString();
        CCNumber = loginCCNumber.getText().toString();
        CCExp = loginCCExp.getText().toString();
        cvv = loginCvv.getText().toString();

        // The checks run in order and only the first failing one marks its field; later fields are
        // not checked until it passes. A 14-character card number, for example, is flagged with
        // the missing-value message even though text is present.
        if (CCHolderName.length() == 0) {
            loginCCHolderName.setError(getString(R.string.missing_value));
        }
        else if (CCNumber.length() < 15) {
            loginCCNumber.setError(getString(R.string.missing_value));
        }
        else if (CCExp.length() == 0) {
            loginCCExp.setError(getString(R.string.missing_value));
        }
        else if (CCExp.length() != 5) {
            loginCCExp.setError("Incorrect Format");
        }
        else if (cvv.length() == 0) {
            loginCvv.setError(getString(R.string.missing_value));
        }
        else {
            // Reached only when all five checks pass.
            Intent intent = new Intent(getApplicationContext(), ManagePaymentMethod.class);
            startActivity(intent);
        }
    }
}
