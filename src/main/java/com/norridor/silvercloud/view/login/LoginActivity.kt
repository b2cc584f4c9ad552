/*
 * Runs the sign-in screen. Credentials come from the text fields, from values left by
 * RegisterActivity, or from the saved biometric pair, and all of them go through processLogin,
 * which posts a JSON body to the login service. On an "ok" result the callback copies the
 * customer, account and subscription fields into AppPreferences, stores a Member through the view
 * model, then opens MainActivity. Any other result, or a failed request, hides the progress bar
 * and shows a dialog. AppPreferences.init has to run before any preference is read.
 */
package com.norridor.silvercloud.view.login

import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.cyvotia.core.Copilot
import com.google.gson.Gson
import com.norridor.silvercloud.MainActivity
import com.norridor.silvercloud.R
import com.norridor.silvercloud.model.factory.RepoInjectUtil
import com.norridor.silvercloud.model.model.Member
import com.norridor.silvercloud.service.CopilotUserConsent
import com.norridor.silvercloud.service.LoginInterface
import com.norridor.silvercloud.service.SilverCloudInterface
import com.norridor.silvercloud.service.response.LoginResponse
import com.norridor.silvercloud.util.AppPreferences
import com.norridor.silvercloud.util.removeXML
import com.norridor.silvercloud.view.activate.Forgotpassword_input_username
import com.norridor.silvercloud.view.activate.RegisterActivity

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_login.*

import okhttp3.MediaType
import okhttp3.RequestBody

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class LoginActivity : AppCompatActivity() {
    lateinit var compositeDisposable: CompositeDisposable
    private val silverCloudService: SilverCloudInterface by lazy {
        SilverCloudInterface.create()
    }
    private val LoginService: LoginInterface by lazy {
        LoginInterface.create()
    }
    private val CopilotUserConsentService: CopilotUserConsent by lazy {
        CopilotUserConsent.create()
    }
    /**
     * Tracks whether the password field shows plain text; only the eye-icon touch handler flips
     * it, and the icon is swapped to match.
     */
    private var isPasswordVisible = false

    /**
     * Callbacks run on the main executor, so authenticateUser can touch views. Errors and failed
     * attempts only call super, which leaves the screen as it was for typing.
     */
    private fun showBiometricPrompt() {
        val executor = ContextCompat.getMainExecutor(this)

        val prompt = BiometricPrompt(this, executor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
            }


            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                // Log in with the saved credentials
                authenticateUser()
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
            }
        })

        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Biometric Authentication")
            .setSubtitle("Use your fingerprint to sign in.")
            .setNegativeButtonText("Cancel")
            .build()

        prompt.authenticate(promptInfo)
    }

    /**
     * Replays the pair that the last successful processLogin saved; if either value is null,
     * nothing happens and the user stays on the form.
     */
    private fun authenticateUser() {
        // Initialize AppPreferences
        AppPreferences.init(this)

        // Retrieve saved username and password from preferences
        val savedUserName = AppPreferences.biometricUserName
        val savedPassword = AppPreferences.biometricPassword

        // If both are not null, proceed with login
        if (savedUserName != null && savedPassword != null) {
            processLogin(savedUserName, savedPassword)
        }
    }

    /**
     * Any result other than BIOMETRIC_SUCCESS, such as no hardware or nothing enrolled, counts as
     * unavailable, so no prompt is offered.
     */
    private fun isBiometricAvailable(): Boolean {
        val biometricManager = BiometricManager.from(this)
        val canAuthenticate = biometricManager.canAuthenticate()
        return canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS
    }

    lateinit var vm: LoginViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before the logout clearing below and every other preference read or write in
        // this activity.
        AppPreferences.init(this)
        setContentView(R.layout.activity_login)

        val intent: Intent = getIntent()
        val extras: Bundle? = intent.extras
        // Signing out clears the stored login, the saved biometric one too, before it is offered.
        if (extras?.getString("logout") != null) {
            AppPreferences.memberUserName = ""
            AppPreferences.memberPassword = ""
            AppPreferences.biometricUserName = null
            AppPreferences.biometricPassword = null
        }

        val registeredUserName = RegisterActivity.get_username()
        val registeredPassword = RegisterActivity.get_password()

        // Both empty does nothing. A blank username logs in only with a non-blank password, while
        // a non-blank username logs in with any password: ("", "x") and ("bob", "") both call
        // processLogin, but (" ", "") does not.
        if (registeredUserName.equals("") && registeredPassword.equals("")){
        } else {
            if (registeredUserName.isBlank()){
                if (registeredPassword.isNotBlank()) {
                    processLogin(registeredUserName, registeredPassword)
                }
            } else processLogin(registeredUserName, registeredPassword)
        }
        // The prompt appears only when biometrics are ready and both saved values are non-blank,
        // so right after a logout, which nulls them above, it is skipped.
        if (isBiometricAvailable()) {
            val savedUserName = AppPreferences.biometricUserName
            if (!savedUserName.isNullOrBlank()) {
                val savedPassword = AppPreferences.biometricPassword
                if (!savedPassword.isNullOrBlank()) {
                    // Show biometric prompt
                    showBiometricPrompt()
                }
            }
        }
        password.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Treats a finger lift within the end drawable's width of the field's right edge
                // as a tap on the eye icon: with right 1000 and a 60-wide icon, rawX must be at
                // least 940.
                if (event.rawX >= password.right - password.compoundDrawables[2].bounds.width()) {
                    val editText = findViewById<EditText>(R.id.password)
                    if (!isPasswordVisible) {
                        // A null transformation shows the raw characters.
                        editText.transformationMethod = null // Show password
                        val drawableEnd = ContextCompat.getDrawable(this, R.drawable.ic_eye_icon_pwdshow)
                        password.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableEnd, null)

                        isPasswordVisible = true
                    } else if (isPasswordVisible) {
                        editText.transformationMethod = PasswordTransformationMethod() // Hide password
                        val drawableEnd = ContextCompat.getDrawable(this, R.drawable.ic_eye_icon)
                        password.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableEnd, null)
                        isPasswordVisible = false
                    }
                    // Consuming the event stops the tap on the icon from also moving the cursor;
                    // other touches return false and reach the EditText as usual.
                    return@setOnTouchListener true
                }
            }
            false
        }


        val provider = RepoInjectUtil.provideMemberViewModelFactory(this)
        // The factory from RepoInjectUtil supplies the repository that LoginViewModel needs.
        vm = ViewModelProviders.of(this, provider).get(LoginViewModel::class.java)

        // Runs off the main thread. Exceptions are printed and dropped, so a failure here cannot
        // stop the screen from loading.
        doAsync {
            try { vm.removeAllDevices()} catch (e:Exception) {print(e)}
        }

        compositeDisposable = CompositeDisposable()

        // Nothing is sent unless both fields are non-blank, and a blank field gives no message.
        login_button.setOnClickListener {
            var username = userName.text.toString()
            var password = password.text.toString()

            if (username.isNotBlank()) {
                if (password.isNotBlank()) {
                    processLogin(username, password)
                }
            }
        }

        register_button.setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            startActivity(intent)
        }

        forgot_username.setOnClickListener {
            val intent = Intent(this, ForgotUsername_input_email::class.java)
            startActivity(intent)
        }

        forgot_button.setOnClickListener {
            val intent = Intent(this, Forgotpassword_input_username::class.java)
            startActivity(intent)
        }
    }


    private fun CopilotUserConsentAPI (userID: String,consent:Boolean) {
        val sendcall = JSONObject()
        sendcall.put("consent_value",consent)
        sendcall.put("user_id", userID)
        val sendcallString = sendcall.toString()
        val requestBody = RequestBody.create(MediaType.parse("application/json"), sendcallString)
        CopilotUserConsentService.userconsent(requestBody).enqueue(object :
            Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {

            }
            override fun onFailure(call: Call<String>, t: Throwable) {
                TODO("Not yet implemented")
            }
        })
    }

    /**
     * Builds the request, shows the progress bar and enqueues the call. Retrofit delivers the
     * callback on the main thread, which lets it update views, show dialogs and start activities
     * directly.
     */
    private fun processLogin(username: String, password: String) {
        Log.i(null,"...")
        doAsync {
            try { vm.removeAllDevices()} catch (e:Exception) {print(e)}
        }

        // Produces {"clienttoken":…, "logindetails":{"username":…, "password":…}, "pushtoken":…}.
        // The inner object is filled after it is added, which still works because put keeps the
        // object itself and serializes it only at toString.
        var loginreq = JSONObject()
        var loginreqDetail = JSONObject()
        loginreq.put("clienttoken","9H2G2G3556;H/C49C/3C96/89F;/GFHH:;:6")
        loginreq.put("logindetails", loginreqDetail)
        loginreqDetail.put("username",username)
        loginreqDetail.put("password", password)
        // If pushToken is null, JSONObject.put removes the key, so the body is sent without
        // "pushtoken".
        loginreq.put("pushtoken", AppPreferences.pushToken)

        val requestBody = RequestBody.create(MediaType.parse("application/json"), loginreq.toString())

        // Hidden again by the successful-response path or by onFailure.
        pbLoading.visibility = View.VISIBLE //show progress bar
        LoginService.loginUser(requestBody).enqueue(object :

            Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    // A null body stays null through the safe call.
                    val responseBody = response.body()?.removeXML()

                    print("Result")
                    pbLoading.visibility = View.GONE // Hide progress bar

                    val loginResponse = Gson().fromJson(responseBody, LoginResponse::class.java)

                    // Only the exact result code "ok" counts as success; anything else, including
                    // a missing message, falls to the incorrect-credentials dialog.
                    if (loginResponse.message?.resultCode=="ok") {
                        // Errors are swallowed so that a missing field or a failing sessionStarted
                        // call does not stop the preference updates that follow.
                        try {
                            // toString on a null value gives the text "null", so a missing
                            // accountId is stored as "null".
                            AppPreferences.accountIdx = loginResponse.CustomerDetails?.accountId.toString()
                            AppPreferences.userIdx = loginResponse.CustomerDetails?.userId.toString()
                            Copilot.getInstance().Manage.YourOwn.sessionStarted(AppPreferences.accountIdx,true)
                        } catch (e: Exception) {}

                        try {
                            // The response is parsed again as raw JSON so these sections are kept
                            // as text. getString throws on a missing key, and that skips the rest
                            // of this block: if PaymentDetails is absent, none of the three is
                            // updated.
                            val jsonObject = JSONObject(responseBody)

                            AppPreferences.paymentDetails_ = jsonObject.getString("PaymentDetails")

                            AppPreferences.activeSubscriptions_ = jsonObject.getString("ActiveSubscriptions")

                            AppPreferences.pendingDeactivations_ = jsonObject.getString("PendingDeactivations")

                        } catch (e: Exception) {}

                        // The username stored is the one the server returns, while the password is
                        // the one that was sent.
                        AppPreferences.memberUserName = loginResponse.CustomerDetails?.username.toString()

                        AppPreferences.username_ = AppPreferences.memberUserName!!

                        AppPreferences.memberPassword = password
                        AppPreferences.password_ = AppPreferences.memberPassword!!

                        // Refreshed on every successful login, so the biometric prompt later
                        // replays the most recent credentials.
                        AppPreferences.biometricUserName = AppPreferences.memberUserName!!
                        AppPreferences.biometricPassword = AppPreferences.memberPassword!!

                        AppPreferences.email = loginResponse.CustomerDetails?.useremail.toString()
                        AppPreferences.fullName = loginResponse.CustomerDetails?.firstName.toString() + " " + loginResponse.CustomerDetails?.LastName.toString()

                        //Start insert member into local DB code
                        // Tied to the activity, not to this callback, which nothing holds once it
                        // returns: uiThread skips its block when its receiver has been collected.
                        this@LoginActivity.doAsync {
                            // The Member row always uses id 1 and is inserted off the main thread
                            // before navigation.
                            vm.insertMember(Member(1, userName = loginResponse.CustomerDetails?.username.toString(),password = password, firstName = loginResponse.CustomerDetails?.firstName.toString(), lastName = loginResponse.CustomerDetails?.LastName.toString(), email = loginResponse.CustomerDetails?.useremail.toString() ))
                            uiThread {
                                // MainActivity opens only after insertMember has returned.
                                val intent = Intent(this@LoginActivity, MainActivity::class.java)
                                startActivity(intent)
                            }
                        }
                        //End insert member into local DB code
                    } else {
                        // The progress bar is already hidden at this point, so the dialog is the
                        // only feedback.
                        val builder = AlertDialog.Builder(this@LoginActivity)
                        builder.setMessage(R.string.incorrect_username_password)

                        builder.setPositiveButton("OK", null)
                        val dialog = builder.create()
                        dialog.show()
                    }
                } else onFailure(call, HttpException(response))
            }
            // Reached for transport errors and for HTTP error statuses; both reset the progress
            // bar and show the generic request-failed message.
            override fun onFailure(call: Call<String>, t: Throwable) {
                print("...")
                pbLoading.visibility = View.GONE
                AlertDialog.Builder(this@LoginActivity).setMessage(R.string.request_failed).setPositiveButton("OK", null).show()
            }
        })
    }

}
