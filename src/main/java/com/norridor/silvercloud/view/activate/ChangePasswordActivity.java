/*
 * Lets a signed-in user change their password. Pressing the button runs local checks on the three
 * fields in a fixed order and shows only the first failure, as a field error or a dialog. When
 * every check passes, it sends the stored username with the old and new passwords to the server
 * through the inner task. An "ok" reply clears the cached password and card data held in other
 * activities' statics and returns to login; any other reply shows the server's text. A checkbox
 * masks or unmasks all three fields together.
 */
package com.norridor.silvercloud.view.activate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.norridor.silvercloud.MainActivity;
import com.norridor.silvercloud.R;
import com.norridor.silvercloud.util.AppPreferences;
import com.norridor.silvercloud.view.login.LoginActivity;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    /**
     * Tracks whether the fields are currently unmasked. The listener flips it on every change
     * instead of reading isChecked, so it stays in step with the box only while every change goes
     * through that listener.
     */
    private Boolean isPwdVisible=false;
    /**
     * Set to this in onCreate before any listener is registered. The inner task and the listeners
     * build their dialogs and intents from it.
     */
    private Context mContext;

    /**
     * Posts one JSON body and turns the reply into a dialog. Call execute with the URL first and
     * the body second. It is a non-static inner class so it can reach mContext.
     */
    public class jsonProcessing extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Stays empty if any step below throws. onPostExecute then fails to parse it and falls
            // back to the generic failure dialog.
            String result= "";
            HttpURLConnection httpurlConnection = null;
            try{
                URL url = new URL(strings[0]);
                httpurlConnection = (HttpURLConnection)url.openConnection();
                httpurlConnection.setDoInput(true);
                // Needed so a request body can be written. The body is the UTF-8 bytes of
                // strings[1].
                httpurlConnection.setDoOutput(true);
                httpurlConnection.setRequestProperty("Content-Type", "application/json");
                httpurlConnection.setRequestProperty("Accept", "application/json");
                httpurlConnection.setRequestMethod("POST");

                DataOutputStream wr = new DataOutputStream(httpurlConnection.getOutputStream());
                wr.write(strings[1].getBytes(StandardCharsets.UTF_8));
                wr.flush();
                // Closing the stream ends the body before the response is read.
                wr.close();

                // For an HTTP error status, HttpURLConnection throws here. The reply body is then
                // not read and result stays empty.
                InputStream inputStream = httpurlConnection.getInputStream();

                // No charset is given, so the reader decodes with the platform default.
                InputStreamReader reader = new InputStreamReader(inputStream);

                // Reads one character ahead and appends the previous one, stopping when read
                // returns -1 at end of stream.
                int data = reader.read();
                while(data != -1) {
                    char current = (char)data;
                    data = reader.read();
                    result += current;
                }
            } catch (Exception e){
                e.printStackTrace();
            }finally {
                // Runs on success and failure alike. The null check covers failures before
                // openConnection, such as a malformed URL.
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
                // Expects {"message":{"resultCode":…,"text":…}}. Empty or non-JSON input, or a
                // missing key, throws into the catch below. "text" must be present even on
                // success.
                JSONObject result = new JSONObject(s);
                JSONObject message = result.getJSONObject("message");
                String resultCode = message.getString("resultCode");
                String text = message.getString("text");
                // Lower-casing first makes "OK", "Ok" and "ok" all count as success.
                if(resultCode.toLowerCase().equals("ok")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("Your password has been successfully changed. Please re-login with the new password.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logging out
                            AppPreferences.password_ = "";
                            // These statics outlive their activities, so they are reset to empty.
                            // The next user then starts with no cached credentials or card data.
                            RegisterActivity.set_username("");
                            RegisterActivity.set_password("");
                            ChoosePaymentMethodActivity.setCardNumber("");
                            ChoosePaymentMethodActivity.setLast4DigitsOfCard("");
                            ChoosePaymentMethodActivity.setCardExpiration("");
                            AddNewCardActivity.setCCHolderName("");
                            AddNewCardActivity.setCCNumber("");
                            AddNewCardActivity.setCCExp("");
                            AddNewCardActivity.setCvv("");
                            //Moving back to the login screen
                            Intent loginIntent = new Intent(mContext, LoginActivity.class);
                            // The login screen receives a "logout" extra with the value
                            // "Received".
                            loginIntent.putExtra("logout", "Received");
                            mContext.startActivity(loginIntent);
                        }
                    });
                    builder.show();
                }
                else{
                    //Displays the error message returned by the server
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(text);
                    // A null listener means the button only dismisses the dialog.
                    builder.setPositiveButton("Close", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
            catch (Exception e)
            {
                // Covers an empty reply from a failed request as well as malformed JSON.
                new AlertDialog.Builder(mContext).setMessage(R.string.request_failed).setPositiveButton("Close", null).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        mContext=this;

        //Toggles password visibility when the corresponding checkbox is changed
        CheckBox pwddisp = findViewById(R.id.showPwd);
        pwddisp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EditText oldPassword = findViewById(R.id.oldPassword);
                String old_Pwd = oldPassword.getText().toString();
                TextInputEditText newPassword = findViewById(R.id.newPassword);
                String new_Pwd = newPassword.getText().toString();
                TextInputEditText cnewPassword = findViewById(R.id.cnewPassword);
                String cnew_Pwd = cnewPassword.getText().toString();

                // Setting a null transformation shows plain text, and a new
                // PasswordTransformationMethod masks it again. All three fields change together.
                if (!isPwdVisible) {
                    oldPassword.setTransformationMethod(null);
                    newPassword.setTransformationMethod(null);
                    cnewPassword.setTransformationMethod(null);
                    isPwdVisible=true;
                }
                else if(isPwdVisible){
                    oldPassword.setTransformationMethod(new PasswordTransformationMethod());
                    newPassword.setTransformationMethod(new PasswordTransformationMethod());
                    cnewPassword.setTransformationMethod(new PasswordTransformationMethod());
                    isPwdVisible=false;
                }
            }});

        Button ok = findViewById(R.id.changePwd_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextInputEditText oldPassword = findViewById(R.id.oldPassword);
                String oldPwdText = oldPassword.getText().toString();
                TextInputEditText newPassword = findViewById(R.id.newPassword);
                String newPwdText = newPassword.getText().toString();
                TextInputEditText cnewPassword = findViewById(R.id.cnewPassword);
                String cnewPwdText = cnewPassword.getText().toString();

                // Checks stop at the first failure, so one tap shows at most one error. Example:
                // old "x", new "abc", confirm "abc" passes the empty checks and stops at the
                // length rule.
                if (oldPwdText.length() == 0) {
                    oldPassword.setError("Missing Value");
                } else if (newPwdText.length() == 0) {
                    newPassword.setError("Missing Value");
                } else if (cnewPwdText.length() == 0) {
                    cnewPassword.setError("Missing Value");
                }
                else if (newPwdText.length()<8){
                    newPassword.setError(" Must be atleast 8 characters long");
                } else {
                    Pattern pattern = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(newPwdText);
                    boolean containsSpecialChar = matcher.find();
                    Pattern pattern1 = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
                    Matcher matcher1 = pattern1.matcher(cnewPwdText);
                    boolean containsSpecialChar1 = matcher1.find();
                    // The three lookaheads each need at least one digit, one lowercase and one
                    // uppercase letter anywhere in the text. "Abcdefg1" matches; "abcdefg1" does
                    // not. Trimming later only removes edge whitespace, so it cannot change this
                    // result.
                    Pattern pwdPattern = Pattern.compile("(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).+");
                    Matcher pwdMatcher = pwdPattern.matcher(newPwdText);
                    boolean validPassword = pwdMatcher.find();
                    // Trimming comes after the length check but before the character checks and
                    // the send. Only interior spaces reach the space check below.
                    newPwdText = newPwdText.trim();

                    // Characters are tested in this listed order, and the first match decides the
                    // message. Example: "Ab1.c{xyz" reports '{' because '{' is checked before '.'.
                    if (newPwdText.contains("{")) {
                        newPassword.setError("Special character '{' is not allowed");
                    }
                    else if (newPwdText.contains("[")) {
                        newPassword.setError("Special character '[' is not allowed");
                    }
                    else if (newPwdText.contains("(")) {
                        newPassword.setError("Special character '(' is not allowed");
                    }
                    else if (newPwdText.contains("}")) {
                        newPassword.setError("Special character '}' is not allowed");
                    }
                    else if (newPwdText.contains(">")) {
                        newPassword.setError("Special character '>' is not allowed");
                    }
                    else if (newPwdText.contains("<")) {
                        newPassword.setError("Special character '<' is not allowed");
                    }
                    else if (newPwdText.contains("]")) {
                        newPassword.setError("Special character ']' is not allowed");
                    }
                    else if (newPwdText.contains(".")) {
                        newPassword.setError("Special character '.' is not allowed");
                    }
                    else if (newPwdText.contains(")")) {
                        newPassword.setError("Special character ')' is not allowed");
                    }
                    else if (newPwdText.contains("+")) {
                        newPassword.setError("Special character '+' is not allowed");
                    }
                    else if (newPwdText.contains("-")) {
                        newPassword.setError("Special character '-' is not allowed");
                    }
                    else if (newPwdText.contains("/")) {
                        newPassword.setError("Special character '/' is not allowed");
                    }
                    else if (newPwdText.contains(";")) {
                        newPassword.setError("Special character ';' is not allowed");
                    }
                    else if (newPwdText.contains(":")) {
                        newPassword.setError("Special character ':' is not allowed");
                    }
                    else if (newPwdText.contains(" ")) {
                        newPassword.setError("No spaces are not allowed");
                    }
                    else if (newPwdText.contains("=")) {
                        newPassword.setError("Special character '=' is not allowed");
                    }
                    else if (newPwdText.contains("?")) {
                        newPassword.setError("Special character '?' is not allowed");
                    }
                    else if (newPwdText.contains("'")) {
                        newPassword.setError("Special character ' is not allowed");
                    }
                    else if (newPwdText.contains("\"")) {
                        newPassword.setError("Special character \" is not allowed");
                    }
                    else if (!validPassword) {
                        newPassword.setError(" Must have atleast:\n1 uppercase character,\n1 lowercase character,\n1 numeric character");
                    }
                    else if(!newPwdText.equals(cnewPwdText.trim())){
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("Passwords do not match.");
                        builder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                    else if (newPwdText.equals(oldPwdText)){
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("Your new password is same as your current password.");
                        builder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                    else {
                        // The body carries a constant client token, the username from
                        // AppPreferences, and the old and new passwords. The new password is sent
                        // trimmed.
                        JSONObject request = new JSONObject();
                        try {
                            request.put("clienttoken", "9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6");
                            request.put("username", AppPreferences.username_);
                            request.put("oldpassword", oldPwdText);
                            request.put("newpassword", newPwdText);
                        } catch (Exception e) {

                        }

                        // A fresh task is created for each request because an AsyncTask instance
                        // can execute only once.
                        jsonProcessing server = new jsonProcessing();

                        // The two arguments become strings[0] and strings[1] in doInBackground.
                        server.execute("https://gateway.vendor.example/activate/ChangePassword", request.toString());
                    }
                }
            }});

        BottomNavigationView botnav = findViewById(R.id.bottomNav);
        // Marks the resources tab as the current one for this screen.
        botnav.getMenu().findItem(R.id.resources).setChecked(true);
        botnav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each tab starts its activity with a new intent. view_all and device_list both
                // open MainActivity, and view_all also adds "activitymain"="0". Unmatched ids
                // still return true.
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

    }

}
