/*
 * Collects a new user's sign-up fields, checks them in a fixed order on the UI thread, and after a
 * confirm dialog posts them as JSON to a remote registration endpoint, leading to LoginActivity on
 * success. When the username field loses focus, jsonProcessing posts the name to an availability
 * check and marks the field with a check icon or an error. nextbtn stores the username and
 * password in static fields, and jsonProcessing_register sets _register to true when the reply's
 * resultCode is ok. The static getters hand those values out only while that flag is true. Both
 * AsyncTask subclasses share the same POST-and-read logic and differ only in how onPostExecute
 * reads the reply.
 */
package com.norridor.silvercloud.view.activate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyvotia.core.Copilot;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.util.AppPreferences;
import com.norridor.silvercloud.view.login.LoginActivity;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Records which of the two states unhidePassword last applied; false matches the masked field
     * shown at start.
     */
    private boolean isPasswordVisible = false;
    /**
     * Set to this activity in onCreate so the anonymous listeners and inner tasks can build
     * dialogs with it.
     */
    private Context mContext;
    /**
     * Static, so the value outlives this activity instance and can be read from other screens
     * through get_username.
     */
    private static String _username = "";
    private static String _password = "";
    /**
     * Cleared at the start of each nextbtn press and set true only on an ok registration reply;
     * both getters unbox it, so it must not be set to null.
     */
    private static Boolean _register = false;

    /**
     * Returns "" until a registration succeeds; for example, after typing amy_1 with _register
     * still false, the result is "".
     */
    public static String get_username()
    {
        return _register ? _username : "";
    }

    public static String get_password()
    {
        return _register ? _password : "";
    }

    public static Boolean fromRegister() { return _register; }

    public static void set_fromRegister(Boolean registered) { _register = registered; }

    public static void set_username(String username)
    {
        _username = username;
    }

    public static void set_password(String password)
    {
        _password = password;
    }

    /**
     * Toggles the password field: a null transformation shows plain text, a new
     * PasswordTransformationMethod masks it again, and the eye icon is swapped to match.
     */
    public void unhidePassword (View v)
    {
        EditText tvPassword = findViewById(R.id.passwordtxt);
        ImageView iv2 = findViewById(R.id.imageView2);
        if (!isPasswordVisible) {
            tvPassword.setTransformationMethod(null);
            iv2.setBackgroundResource(R.drawable.ic_eye_icon_pwdshow);
            isPasswordVisible = true;
        } else if (isPasswordVisible) {
            tvPassword.setTransformationMethod(new PasswordTransformationMethod());
            iv2.setBackgroundResource(R.drawable.ic_eye_icon);
            isPasswordVisible = false;

        }
    }

    /**
     * Checks stop at the first failing field, so only one error shows per press. For example,
     * username ab with an empty password reports the 4-character error first. The request is sent
     * only after the user presses Confirm in the dialog.
     */
    public void nextbtn(View v)
    {
        EditText usernameTV  = findViewById(R.id.usernametxt);
        EditText passwordTV  = findViewById(R.id.passwordtxt);
        EditText emailTV  = findViewById(R.id.emailtxt);
        EditText firstNameTV = findViewById(R.id.firstNameTxt);
        EditText lastNameTV = findViewById(R.id.lastNameTxt);
        EditText PinTV = findViewById(R.id.PinTxt);
        EditText phoneTV = findViewById(R.id.PhoneTxt);

        // Reset first, so a success from an earlier attempt can't expose these new, unregistered
        // credentials through the getters.
        _register = false;
        _username = usernameTV.getText().toString().trim();
        _password = passwordTV.getText().toString().trim();
        final String _email = emailTV.getText().toString().trim();
        final String _firstName = firstNameTV.getText().toString().trim();
        final String _lastName = lastNameTV.getText().toString().trim();
        // PIN and phone are not trimmed, so spaces count toward the length checks below.
        final String _pin = PinTV.getText().toString();
        final String _phone = phoneTV.getText().toString();
        _password = _password.trim();

        // One or more letters, digits, dots or underscores; both cases are already listed, so
        // CASE_INSENSITIVE doesn't change what matches.
        Pattern usernamePattern = Pattern.compile("^[a-zA-Z0-9._]+$",Pattern.CASE_INSENSITIVE);
        // The lookaheads require at least one lowercase letter, one uppercase letter and one
        // digit. The body allows only those plus ! @ $ & * and needs 8 or more characters.
        // Passw0rd matches, Passw0rd# fails on the #, and password1 fails for lack of an uppercase
        // letter.
        Pattern passwordPattern = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])[A-Za-z0-9!@$&*]{8,}$");
        // Both patterns are anchored with ^ and $, so find here needs the whole string to match.
        Boolean validUsername = usernamePattern.matcher(_username).find();
        Boolean validPassword = passwordPattern.matcher(_password).find();

        // Order of checks: username empty, then shorter than 4, password empty, email empty,
        // password shorter than 8, password pattern, first name, last name, email format, username
        // format, PIN exactly 4 characters, phone at least 10. So ab! fails on length before its
        // format is checked.
        if(_username.length() == 0)
        { usernameTV.setError("Missing Username"); }
        else if(_username.length() < 4){usernameTV.setError("Must be atleast 4 characters long");}
        else if(_password.length() == 0)
        { passwordTV.setError("Missing Password"); }
        else if(_email.length() == 0)
        { emailTV.setError("Missing Email Address"); }
        else if(_password.length() < 8){passwordTV.setError(" Must be atleast 8 characters long");}
        else if (!validPassword) {passwordTV.setError("Password doesn't match the requirements. Please input a different password."); }
        else if(_firstName.length() == 0)
        { firstNameTV.setError("Missing FirstName"); }
        else if(_lastName.length() == 0) { lastNameTV.setError("Missing LastName"); }
        else if (!Patterns.EMAIL_ADDRESS.matcher(_email).matches()) {emailTV.setError("Invalid Email Address"); }
        else if (!validUsername){usernameTV.setError("Invalid Username format. Special characters are not allowed in the username."); }
        else if (_pin.length() != 4) { PinTV.setError("Incorrect format"); }
        else if(_phone.length() <10) { phoneTV.setError("Please verify your phone number."); }
        else
        {
            // The Edit button has no listener, so it only closes the dialog and leaves the fields
            // for editing.
            AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(mContext);
            myAlertDialog.setTitle("NOTE");
            myAlertDialog.setMessage("Please make sure your phone number " + _phone + " is valid. If outside the United States, please provide your country code. You may need to verify a One-Time Passcode sent to this number for authentication purposes.");
            myAlertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The body carries clienttoken at the top level and nests the user's fields
                    // under RegistrationDetails.
                    JSONObject jsonHead = new JSONObject();
                    JSONObject registrationDetails = new JSONObject();

                    try
                    {
                        jsonHead.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                        registrationDetails.put("username", _username);
                        registrationDetails.put("password", _password);
                        registrationDetails.put("email", _email);
                        registrationDetails.put("firstname", _firstName);
                        registrationDetails.put("lastname", _lastName);
                        registrationDetails.put("phone", _phone);
                        registrationDetails.put("pin", _pin);
                        jsonHead.put("RegistrationDetails",registrationDetails);

                    }
                    catch (Exception e){}
                    // Shown here; jsonProcessing_register.onPostExecute hides it again whatever
                    // the outcome.
                    findViewById(R.id.registerloadingPanel).setVisibility(View.VISIBLE);
                    // Arguments are read by position in doInBackground: index 0 is the URL and
                    // index 1 is the JSON body.
                    new jsonProcessing_register().execute("https://gateway.tracker.example/activate/Register", jsonHead.toString());

                }
            });
            myAlertDialog.setNegativeButton("Edit", null);
            myAlertDialog.create().show();


        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mContext = this;
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The panel starts hidden and is shown only while a registration request runs.
        findViewById(R.id.registerloadingPanel).setVisibility(View.GONE);
        EditText pin = findViewById(R.id.PinTxt);
        String pinText = pin.getText().toString();
        final EditText username = findViewById(R.id.usernametxt);
        // Clears any end icon, so the check mark appears only after an availability reply.
        username.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);

        // Check username availability when the field loses focus
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String _usernametxt = username.getText().toString();
                // Runs only when focus leaves a non-empty field; each such blur starts a new task,
                // so repeated blurs send repeated checks.
                if(!hasFocus &&_usernametxt.length() != 0) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                        json.put("username", _usernametxt);
                    } catch (Exception e) {
                    }
                    new jsonProcessing().execute("https://gateway.tracker.example/activate/CheckUsernameAvail", json.toString());
                }
            }
        });

    }


    /**
     * Inner, non-static class, so onPostExecute can reach the activity's findViewById.
     */
    public class jsonProcessing extends AsyncTask<String, Void, String> {

        public jsonProcessing() {
        }

        @Override
        protected String doInBackground(String ... strings) {
            String response = "";

            HttpURLConnection urlConnection = null;

            try {
                URL httpURL = new URL(strings[0]);
                urlConnection = (HttpURLConnection) httpURL.openConnection();

                urlConnection.setDoInput(true);
                // setDoOutput(true) is needed before getOutputStream can send the request body.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("POST");
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.write(strings[1].getBytes(StandardCharsets.UTF_8));
                wr.flush();
                wr.close();

                InputStream in = urlConnection.getInputStream();
                // No charset is given, so the reply is decoded with the platform default charset.
                InputStreamReader isw = new InputStreamReader(in);

                // Reads one character ahead before appending the previous one, so the -1 end
                // marker is never added to the response.
                int data = isw.read();
                while (data != -1)
                {
                    int current = data;
                    data = isw.read();
                    response+=(char) current;
                } return response;

            }

            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally {
                if(urlConnection!=null){
                    urlConnection.disconnect();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // An empty or non-JSON body throws here and is caught silently, so the field stays
                // unmarked.
                JSONObject json = new JSONObject(s);
                Boolean isAvailable=false;
                // getBoolean throws if IsAvailable is absent; then neither the icon nor the error
                // is shown.
                isAvailable = json.getBoolean("IsAvailable");

                EditText myTextBox = findViewById(R.id.usernametxt);

                if(isAvailable)
                {
                    // Puts the check icon in the end position of the username field.
                    myTextBox.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                            myTextBox.getContext().getResources().getDrawable(R.drawable.ic_white_check_,null),
                            null);
                }

                else{myTextBox.setError(getString(R.string.username_exists));}
            }
            catch (Exception e){}

        }
    }

    /**
     * Same transport as jsonProcessing; only the handling of the reply differs.
     */
    public class jsonProcessing_register extends AsyncTask<String, Void, String> {

        public jsonProcessing_register() {
        }

        @Override
        protected String doInBackground(String ... strings) {
            String response = "";

            HttpURLConnection urlConnection = null;

            try {
                URL httpURL = new URL(strings[0]);
                urlConnection = (HttpURLConnection) httpURL.openConnection();

                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("POST");
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.write(strings[1].getBytes(StandardCharsets.UTF_8));
                wr.flush();
                wr.close();

                InputStream in = urlConnection.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);

                int data = isw.read();
                while (data != -1)
                {
                    int current = data;
                    data = isw.read();
                    response+=(char) current;
                } return response;

            }

            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally {
                if(urlConnection!=null){
                    urlConnection.disconnect();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The reply is expected to hold a message object and, on success, a
                // CustomerDetails object with accountId.
                final JSONObject response = new JSONObject(s);
                String resultCode="";
               final JSONObject message = response.getJSONObject("message");
                // Both "resultCode" and "text" must be present under "message"; if either is
                // missing, the catch says the request failed and the loading panel is hidden.
                resultCode = message.getString("resultCode").trim();
                String text = message.getString("text").trim();

                // Lower-casing makes OK, Ok and ok all count as success; any other code shows the
                // generic failure dialog.
                if(resultCode.toLowerCase().equals("ok"))
                {
                   // Set before calling get_username, which would otherwise return "".
                   _register = true;
                   AppPreferences.username_ = get_username();
                    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(mContext);
                    myAlertDialog.setTitle("Successful");
                    myAlertDialog.setMessage("Your account was successfully created.");
                    myAlertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The intent is built before the account lookup, so a missing
                            // CustomerDetails or accountId skips sessionStarted but still opens
                            // LoginActivity.
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            try {
                                JSONObject customerDetails = response.getJSONObject("CustomerDetails");
                                String accountid = customerDetails.getString("accountId");
                                Copilot.getInstance().Manage.YourOwn.sessionStarted(accountid, true);
                            } catch (JSONException e) {
                            }


                            startActivity(intent);
                        }
                    });
                    myAlertDialog.create().show();

                }

                else
                {
                    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(mContext);
                    myAlertDialog.setTitle("Error");
                    myAlertDialog.setMessage("Failed to register new user.");
                    myAlertDialog.setPositiveButton("OK", null);
                    myAlertDialog.create().show();

                }

            }
            catch (Exception e){
                // Reached when the body can't be parsed or the message fields are missing; shows
                // the request_failed string.
                new AlertDialog.Builder(mContext).setTitle("Error").setMessage(R.string.request_failed).setPositiveButton("OK", null).show();
            }
            // Runs after every branch, including the catch, so the loading panel is hidden whether
            // the result was success, failure or an exception.
            findViewById(R.id.registerloadingPanel).setVisibility(View.GONE);
        }
    }
}
