/*
 * Robolectric tests for LoginActivity. Before each test a Gateway is taken from
 * AppTestSupport.gateway(), and its recorded requests are what the request counts below read.
 * Tests drive the screen either through AppTestSupport.logIn or through loginWith, which types
 * both fields and taps the button. They then check AppPreferences, the latest dialog or the next
 * started activity. Biometric tests must call allowBiometrics before starting the LoginActivity
 * they check, because the prompt is looked for straight after start.
 */
package com.norridor.silvercloud.view.login

import android.hardware.biometrics.BiometricManager
import android.os.SystemClock
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.norridor.silvercloud.AppTestSupport
import com.norridor.silvercloud.MainActivity
import com.norridor.silvercloud.R
import com.norridor.silvercloud.util.AppPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import stubs.Gateway

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var gateway: Gateway

    @Before fun setUp() { gateway = AppTestSupport.gateway() }

    @After fun tearDown() = AppTestSupport.closeAll()

    /**
     * Sets the shadowed BiometricManager system service to report that it can authenticate. It
     * must run before LoginActivity starts, since the prompt is checked immediately after start.
     */
    private fun allowBiometrics() = Shadow.extract<ShadowBiometricManager>(
        ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)

    /**
     * Starts a new LoginActivity, fills both fields and taps login without waiting for anything.
     * Callers wait for the outcome themselves, such as a dialog or a request count.
     */
    private fun loginWith(user: String, password: String): LoginActivity {
        val login = AppTestSupport.start(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.userName).setText(user)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<View>(R.id.login_button).performClick()
        return login
    }

    @Test
    fun loginStoresTheMemberAndOpensTheMainScreen() {
        AppTestSupport.logIn("jsample", "Tracker2024")
        assertEquals("jsample", AppPreferences.memberUserName)
        // The password is kept under biometricPassword, and biometricLoginUsesTheSavedLogin relies
        // on it later.
        assertEquals("Tracker2024", AppPreferences.biometricPassword)
        // The login reply's PaymentDetails (inside the XML wrapper) are kept for the payment screens.
        assertTrue(AppPreferences.paymentDetails_.contains("4242"))
        assertEquals("Jordan Sample", AppPreferences.fullName)
    }

    @Test
    fun wrongPasswordShowsItsMessageAndStays() {
        val login = loginWith("jsample", "wrong")
        AppTestSupport.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        assertEquals(login.getString(R.string.incorrect_username_password), message.toString())
        // A null nextStartedActivity shows that the rejected login opened no other screen.
        assertNull(shadowOf(login).nextStartedActivity)
        assertTrue(ShadowDialog.getLatestDialog() is AlertDialog)

        // A failing server hides the progress bar and says so.
        ShadowDialog.getLatestDialog().dismiss()
        // From here on the login path fails. The same tap on the same activity must now end in the
        // request_failed dialog instead of the credentials message.
        AppTestSupport.failing(gateway, "activate/Login")
        login.findViewById<View>(R.id.login_button).performClick()
        AppTestSupport.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val failed = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        assertEquals(login.getString(R.string.request_failed), failed.toString())
        // The progress bar must be GONE once the failure dialog is up, not left spinning.
        assertEquals(View.GONE, login.findViewById<View>(R.id.pbLoading).visibility)
    }

    @Test
    fun aBlankFieldSendsNothing() {
        // A password that is a single space is expected to count as blank, just like the empty
        // user name below.
        loginWith("jsample", " ")
        loginWith("", "Tracker2024")
        // The sleep gives any request the two taps might have started time to reach the gateway.
        // Without it, the zero count could pass too early.
        Thread.sleep(300)
        AppTestSupport.waitFor { true }
        assertEquals(0, gateway.requests("activate/Login").size)
    }

    @Test
    fun biometricLoginUsesTheSavedLogin() {
        // The first login is one activate/Login request and the biometric success sends the
        // second, so the count at the end is 2.
        AppTestSupport.logIn("jsample", "Tracker2024")
        allowBiometrics()
        AppTestSupport.start(LoginActivity::class.java)
        // A prompt appears on start only because a saved login exists and biometrics were allowed
        // above.
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt())
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        AppTestSupport.next(MainActivity::class.java)
        assertEquals(2, gateway.requests("activate/Login").size)
    }

    @Test
    fun signingOutClearsTheSavedLoginSoNoBiometricPromptIsOffered() {
        AppTestSupport.logIn("jsample", "Tracker2024")
        allowBiometrics()
        // Resetting first means getCurrentPrompt below can only report a prompt raised by this
        // start.
        ShadowBiometricPrompt.reset()
        AppTestSupport.start(LoginActivity::class.java,
            android.content.Intent(ApplicationProvider.getApplicationContext(), LoginActivity::class.java).putExtra("logout", "Received"))
        assertNull(ShadowBiometricPrompt.getCurrentPrompt())
        // After logout, memberUserName holds an empty string while biometricUserName is null.
        assertEquals("", AppPreferences.memberUserName)
        assertNull(AppPreferences.biometricUserName)
    }

    @Test
    fun theEyeIconShowsAndHidesThePassword() {
        val login = AppTestSupport.start(LoginActivity::class.java)
        val password = login.findViewById<EditText>(R.id.password)
        // Sends a down and an up event at the same time t, at x two pixels inside the field's
        // right edge and y 5, where the eye icon is expected to sit.
        fun tapEye() {
            val t = SystemClock.uptimeMillis()
            val x = (password.right - 2).toFloat()
            password.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5f, 0))
            password.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5f, 0))
        }
        // The field starts masked, the first tap removes the transformation (null) and the second
        // tap restores masking.
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        tapEye()
        assertNull(password.transformationMethod)
        tapEye()
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
    }
}
