/*
 * Drives the login screen's register, forgot-username and forgot-password flows under Robolectric
 * and checks field errors, dialog messages, the requests the gateway recorded and the activities
 * each screen asks Android to start. A typical step taps a button on one screen, then calls next
 * so the activity that the tap asked for is actually created. Dialogs are read with message() and
 * answered with press, which idles the main looper so the click's follow-up has run before the
 * test goes on. Network replies arrive on other threads, so every check that depends on a reply
 * goes through waitFor.
 */
package com.norridor.silvercloud

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.norridor.silvercloud.AccountScreens.error
import com.norridor.silvercloud.AccountScreens.message
import com.norridor.silvercloud.AccountScreens.press
import com.norridor.silvercloud.AccountScreens.tap
import com.norridor.silvercloud.AccountScreens.type
import com.norridor.silvercloud.AppTestSupport.closeAll
import com.norridor.silvercloud.AppTestSupport.failing
import com.norridor.silvercloud.AppTestSupport.gateway
import com.norridor.silvercloud.AppTestSupport.next
import com.norridor.silvercloud.AppTestSupport.start
import com.norridor.silvercloud.AppTestSupport.waitFor
import com.norridor.silvercloud.view.activate.AddPhoneActivity
import com.norridor.silvercloud.view.activate.ForgotPassword_input_pin
import com.norridor.silvercloud.view.activate.Forgotpassword_input_username
import com.norridor.silvercloud.view.activate.RegisterActivity
import com.norridor.silvercloud.view.login.ForgotUsername_input_email
import com.norridor.silvercloud.view.login.ForgotUsername_input_pin
import com.norridor.silvercloud.view.login.LoginActivity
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
import stubs.Gateway

/** Register (L4), forgot username (L5) and forgot password (L6), from the login screen's buttons. */
@RunWith(RobolectricTestRunner::class)
class RegisterAndRecoverTest {
    /**
     * Reassigned in forgotUsernameForAnAccountWithoutPinIsMailed, because gateway() starts a new
     * gateway that drops the failing routes, and later requests() calls must read that new one.
     */
    private lateinit var gw: Gateway

    /**
     * A fresh gateway per test starts with no recorded requests, so single() and isEmpty() checks
     * count only this test's traffic.
     */
    @Before fun setUp() { gw = gateway() }

    @After fun tearDown() {
        closeAll()
        RegisterActivity.set_fromRegister(false) // the register screen's statics outlive the test
    }

    /**
     * Any other activity the login screen asks for is skipped by next, so only the screen of the
     * given type is created.
     */
    private fun <T : android.app.Activity> fromLogin(button: Int, type: Class<T>): T {
        tap(start(LoginActivity::class.java), button)
        return next(type)
    }

    /**
     * Fills all seven fields with a valid form, applies the overrides in fields, and taps Next
     * without waiting for any network reply.
     */
    private fun register(vararg fields: Pair<String, String>): RegisterActivity {
        val reg = fromLogin(R.id.register_button, RegisterActivity::class.java)
        // getValue throws on an unknown key, so a mistyped override fails the test at once instead
        // of being ignored.
        val ids = mapOf("user" to R.id.usernametxt, "pw" to R.id.passwordtxt, "email" to R.id.emailtxt, "first" to R.id.firstNameTxt,
            "last" to R.id.lastNameTxt, "pin" to R.id.PinTxt, "phone" to R.id.PhoneTxt)
        // Map plus pairs lets the right side win, so register("pw" to "") blanks only the password
        // and keeps the other six defaults.
        val form = mapOf("user" to "newuser", "pw" to "Secret123", "email" to "new.user@mail.example", "first" to "Nia",
            "last" to "User", "pin" to "4321", "phone" to "5555550199") + fields
        type(reg, *form.map { ids.getValue(it.key) to it.value }.toTypedArray())
        tap(reg, R.id.registerNextBtn)
        return reg
    }

    /** Each failing check flags its own field with its message, the first in the code's order wins, and nothing is sent. */
    private fun assertRejected(field: Int, msg: String, vararg fields: Pair<String, String>) {
        // trim makes the comparison ignore any whitespace around the error text.
        val reg = register(*fields)
        assertEquals(msg, error(reg, field)?.trim())
        // No dialog means validation stopped before the confirmation prompt that precedes any
        // register request.
        assertNull(message())
        // Destroys the screens, so the next call in the same test starts again from a new login
        // screen and a new register screen.
        closeAll()
    }

    @Test fun registersANewAccountAndLandsLoggedInOnTheDeviceList() {
        val reg = register()
        // The confirmation dialog must echo the typed phone number before anything is sent.
        assertTrue(message()!!.contains("5555550199"))
        press(BUTTON_POSITIVE) // Confirm
        waitFor { message() == "Your account was successfully created." }
        // single() fails if the confirm tap sent the registration twice or not at all.
        val sent = gw.requests("activate/Register").single().getAsJsonObject("RegistrationDetails")
        assertEquals("newuser", sent["username"].asString)
        assertEquals("4321", sent["pin"].asString)
        press(BUTTON_POSITIVE)
        // After OK the app returns to the login screen, which then opens the main screen by
        // itself, so both next calls are needed in this order.
        next(LoginActivity::class.java)
        next(MainActivity::class.java)
        // The automatic login must send the password that was just registered.
        assertEquals("Secret123", gw.requests("activate/Login").single().getAsJsonObject("logindetails")["password"].asString)
    }

    @Test fun usernameFieldChecksAvailabilityWhenItLosesFocus() {
        val reg = fromLogin(R.id.register_button, RegisterActivity::class.java)
        val user = reg.findViewById<EditText>(R.id.usernametxt)
        // Setting text and then moving focus from the username to the email field is what triggers
        // the availability check.
        fun leave(name: String) {
            user.setText(name)
            user.requestFocus()
            reg.findViewById<EditText>(R.id.emailtxt).requestFocus()
        }
        leave("JSample")
        waitFor { user.error != null }
        assertEquals(reg.getString(R.string.username_exists), user.error.toString())
        // Index 2 of compoundDrawablesRelative is the end drawable, which stays empty while the
        // name is taken.
        assertNull(user.compoundDrawablesRelative[2])
        leave("freename")
        // A free name gets an end drawable instead of an error.
        waitFor { user.compoundDrawablesRelative[2] != null }
    }

    @Test fun missingFieldsAreFlaggedInTheCodesOrder() {
        // Each call leaves two checks failing, and only the earlier one in the screen's order gets
        // an error; an empty username, for example, wins over an empty password.
        assertRejected(R.id.usernametxt, "Missing Username", "user" to "", "pw" to "")
        assertRejected(R.id.passwordtxt, "Missing Password", "pw" to "", "email" to "")
        // An empty email is reported before the too-short password.
        assertRejected(R.id.emailtxt, "Missing Email Address", "email" to "", "pw" to "short")
        assertRejected(R.id.firstNameTxt, "Missing FirstName", "first" to "", "last" to "")
        // A missing last name wins over the malformed email.
        assertRejected(R.id.lastNameTxt, "Missing LastName", "last" to "", "email" to "bad")
    }

    @Test fun tooShortFieldsAreFlagged() {
        assertRejected(R.id.usernametxt, "Must be atleast 4 characters long", "user" to "abc")
        assertRejected(R.id.passwordtxt, "Must be atleast 8 characters long", "pw" to "Ab1")
        assertRejected(R.id.PinTxt, "Incorrect format", "pin" to "123")
        assertRejected(R.id.PhoneTxt, "Please verify your phone number.", "phone" to "555012")
        // None of the four rejected forms above may have reached the gateway.
        assertTrue(gw.requests("activate/Register").isEmpty())
    }

    @Test fun patternChecksRejectAndHandOnNoLoginBeforeARegistrationCompletes() {
        // An all-lowercase password passes the length check but fails the pattern check.
        assertRejected(R.id.passwordtxt, "Password doesn't match the requirements. Please input a different password.", "pw" to "secret123")
        // A bad email wins over the bad username that is also in this form.
        assertRejected(R.id.emailtxt, "Invalid Email Address", "email" to "new.user", "user" to "bad name!")
        assertRejected(R.id.usernametxt, "Invalid Username format. Special characters are not allowed in the username.", "user" to "bad name!")
        start(LoginActivity::class.java) // a later login screen logs nobody in with the rejected form
        // A fixed sleep instead of waitFor, because the test checks that nothing happens, not that
        // something eventually does.
        Thread.sleep(500)
        assertTrue(gw.requests("activate/Login").isEmpty())
    }

    @Test fun forgotUsernameByEmailThenPin() {
        val email = fromLogin(R.id.forgot_username, ForgotUsername_input_email::class.java)
        // An empty address is flagged locally with the missing_value text.
        tap(email, R.id.next_button)
        assertEquals(email.getString(R.string.missing_value), error(email, R.id.emailaddress))
        type(email, R.id.emailaddress to "nobody@mail.example")
        tap(email, R.id.next_button)
        waitFor { message() == "We couldn't find an account associated with nobody@mail.example. Please try with an alternate email address." }
        type(email, R.id.emailaddress to "jordan.sample@mail.example")
        tap(email, R.id.next_button)
        // A known address moves on to the PIN screen.
        val pin = next(ForgotUsername_input_pin::class.java)
        type(pin, R.id.pin to "9999")
        tap(pin, R.id.getUsername_button)
        waitFor { message() == "The PIN you entered is incorrect." }
        type(pin, R.id.pin to "1234")
        tap(pin, R.id.getUsername_button)
        waitFor { message()?.startsWith("Found username") == true }
        // The reply must name the account's username.
        assertTrue(message()!!.contains("jsample"))
        press(BUTTON_POSITIVE)
        next(LoginActivity::class.java)
    }

    @Test fun forgotUsernameForAnAccountWithoutPinIsMailed() {
        val email = fromLogin(R.id.forgot_username, ForgotUsername_input_email::class.java)
        type(email, R.id.emailaddress to "casey.example@mail.example")
        // Only the email check fails; the other gateway paths still answer normally.
        AppTestSupport.failing(gw, "activate/validateEmailAddress")
        tap(email, R.id.next_button)
        waitFor { message() == email.getString(R.string.request_failed) }
        // The progress bar must be hidden again once the failure dialog shows.
        assertEquals(android.view.View.GONE, email.findViewById<android.view.View>(R.id.verifyEmailProgressBar).visibility)
        press(BUTTON_POSITIVE)
        // A new gateway restores normal replies for the retry.
        gw = gateway()
        tap(email, R.id.next_button)
        // This account has no PIN, so the app reports that the username was mailed instead of
        // asking for a PIN.
        waitFor { message() == "Please check your email for username." }
        press(BUTTON_POSITIVE)
        next(LoginActivity::class.java)
    }

    @Test fun forgotPasswordAsksThePinAndShowsTheReply() {
        val user = fromLogin(R.id.forgot_button, Forgotpassword_input_username::class.java)
        type(user, R.id.username to "nobody")
        tap(user, R.id.changePwd_button)
        waitFor { message() == "No account with this username was found. Please check your username and try again." }
        type(user, R.id.username to "JSAMPLE")
        tap(user, R.id.changePwd_button)
        val pin = next(ForgotPassword_input_pin::class.java)
        // The username typed in capitals reaches the PIN screen in lowercase.
        assertEquals("jsample", pin.intent.getStringExtra("username"))
        tap(pin, R.id.resetPassword_button)
        assertEquals(pin.getString(R.string.missing_value), error(pin, R.id.pin))
        type(pin, R.id.pin to "9999")
        tap(pin, R.id.resetPassword_button)
        waitFor { message() == "The PIN you entered is incorrect." }
        // A wrong PIN must not move on to any other screen.
        assertNull(shadowOf(pin).nextStartedActivity)
        type(pin, R.id.pin to "1234")
        tap(pin, R.id.resetPassword_button)
        waitFor { message() == "Your password was sent to jordan.sample@mail.example." }
        // last() because the rejected 9999 attempt was recorded as well.
        val sent = gw.requests("activate/validatePinByUsername").last()
        assertEquals("jsample", sent["username"].asString)
        assertNotNull(sent["clienttoken"])
        press(BUTTON_POSITIVE)
        next(LoginActivity::class.java)
    }

    @Test fun accentedNamesArriveIntact_andFailedRequestsSaySo() {
        val reg = register("first" to "Zoë", "last" to "Łukasiewicz")
        press(BUTTON_POSITIVE) // Confirm
        waitFor { message() == "Your account was successfully created." }
        // Joins first and last name from the latest register request, so each call reads the
        // newest send.
        fun sent() = gw.requests("activate/Register").last().getAsJsonObject("RegistrationDetails").let { it["firstname"].asString + " " + it["lastname"].asString }
        assertEquals("Zoë Łukasiewicz", sent())
        // The phone screen, started directly with accented extras, sends its own register request
        // when skipped, which is the second one.
        val phone = start(AddPhoneActivity::class.java, Intent().putExtra("firstname", "Renée").putExtra("lastname", "Ångström"))
        tap(phone, R.id.skipBtn)
        waitFor { gw.requests("activate/Register").size == 2 }
        assertEquals("Renée Ångström", sent())
        // From here on, registration, the PIN-presence check and PIN validation all answer with a
        // bare 500.
        failing(gw, "activate/Register", "activate/isPinPresent", "activate/validatePinByUsername")
        val failed = reg.getString(R.string.request_failed)
        tap(phone, R.id.continueBtn)
        waitFor { message() == failed }
        press(BUTTON_POSITIVE)
        // The register screen from the start of this test is still alive and can send again.
        tap(reg, R.id.registerNextBtn)
        press(BUTTON_POSITIVE) // Confirm
        waitFor { message() == failed }
        // After a failed send the loading panel must be gone.
        assertEquals(View.GONE, reg.findViewById<View>(R.id.registerloadingPanel).visibility)
        press(BUTTON_POSITIVE)
        val user = start(Forgotpassword_input_username::class.java)
        type(user, R.id.username to "jsample")
        tap(user, R.id.changePwd_button)
        waitFor { message() == failed }
        // This failure dialog is closed with its negative button.
        press(BUTTON_NEGATIVE)
        val pin = start(ForgotPassword_input_pin::class.java, Intent().putExtra("username", "jsample"))
        type(pin, R.id.pin to "1234")
        tap(pin, R.id.resetPassword_button)
        waitFor { message() == failed }
    }
}
