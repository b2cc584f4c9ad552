/*
 * Logs in through the login screen, switches the bottom navigation to resources, and tests the
 * resources hub and the screens it opens: contact details, help videos, account management behind
 * a password-or-PIN prompt, password and PIN changes, account deletion, service cancellation and
 * sign-out. The helpers chain: resources() logs in and returns the hub, and account() gets past
 * the hub's prompt and returns account management. Checks cover dialog messages, field errors, the
 * intents the screens ask for, and the requests and state that the gateway recorded. failing()
 * routes chosen gateway paths to bare errors so tests can check that spinners close and
 * request_failed is shown.
 */
package com.norridor.silvercloud

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.cyvotia.core.Copilot
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import com.norridor.silvercloud.AccountScreens.dialog
import com.norridor.silvercloud.AccountScreens.error
import com.norridor.silvercloud.AccountScreens.message
import com.norridor.silvercloud.AccountScreens.press
import com.norridor.silvercloud.AccountScreens.tap
import com.norridor.silvercloud.AccountScreens.text
import com.norridor.silvercloud.AccountScreens.type
import com.norridor.silvercloud.AccountScreens.typeInDialog
import com.norridor.silvercloud.AppTestSupport.closeAll
import com.norridor.silvercloud.AppTestSupport.failing
import com.norridor.silvercloud.AppTestSupport.gateway
import com.norridor.silvercloud.AppTestSupport.logIn
import com.norridor.silvercloud.AppTestSupport.next
import com.norridor.silvercloud.AppTestSupport.start
import com.norridor.silvercloud.AppTestSupport.waitFor
import com.norridor.silvercloud.util.AppPreferences
import com.norridor.silvercloud.view.activate.AccountManagement
import com.norridor.silvercloud.view.activate.ChangePasswordActivity
import com.norridor.silvercloud.view.activate.ContactUsActivity
import com.norridor.silvercloud.view.activate.ResourcesActivity
import com.norridor.silvercloud.view.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.Gateway

/** The resources hub and account management (R1-R8, L7), from the bottom tab "resources" after logging in. */
@RunWith(RobolectricTestRunner::class)
class ResourcesAndAccountTest {
    private lateinit var gw: Gateway

    @Before fun setUp() { gw = gateway() }

    @After fun tearDown() = closeAll()

    /**
     * Selecting the resources tab makes the main screen ask for the hub, which next then creates;
     * the default credentials are the ones the other tests log in with.
     */
    private fun resources(user: String = "jsample", password: String = "Tracker2024"): ResourcesActivity {
        logIn(user, password).findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.resources
        return next(ResourcesActivity::class.java)
    }

    /** Account management through the hub's password-or-PIN prompt. */
    private fun account(res: ResourcesActivity, secret: String): AccountManagement {
        // The hub's prompt opens as a dialog; typeInDialog fills the first EditText inside it.
        tap(res, R.id.changePwdTxt)
        typeInDialog(secret)
        press(BUTTON_POSITIVE)
        // next times out and fails the test if the prompt rejected the secret.
        return next(AccountManagement::class.java)
    }

    /**
     * Only VISIBLE counts, so both INVISIBLE and GONE give false.
     */
    private fun visible(a: android.app.Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    @Test fun supportDetailsLoadAndContactSupportShowsThem() {
        val res = resources()
        assertEquals("Jordan Sample", text(res, R.id.name))
        // tap checks that performClick returned true, which needs a click listener, so the test
        // waits until one is attached after the support details load.
        waitFor { res.findViewById<View>(R.id.ContactSupportTxt).hasOnClickListeners() }
        tap(res, R.id.ContactSupportTxt)
        val contact = next(ContactUsActivity::class.java)
        assertEquals(listOf("555-555-0100", "support@tracker.example", "555-555-0101", "HELP",
            "Text HELP to 555-555-0101 and a support agent will reply.", "100 Example Way, Springfield, IL 62701"),
            listOf(R.id.callUsTxt, R.id.emailAddressTxt, R.id.textSupportNumberTxt, R.id.textSupportKeywordTxt,
                R.id.textSupportMessageTxt, R.id.locationTxt).map { text(contact, it) })
        tap(contact, R.id.callBtn)
        // The call button asks for ACTION_DIAL with the support number as a tel: URI, rather than
        // placing the call.
        shadowOf(contact).nextStartedActivity.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:555-555-0100", it.dataString) }
        tap(contact, R.id.emailBtn)
        // The email button asks for a mailto: URI to the support address.
        assertEquals("mailto:support@tracker.example", shadowOf(contact).nextStartedActivity.dataString)
    }

    @Test fun helpVideosOpenThePlayerWithTheirTitlesAndUrls() {
        val res = resources()
        tap(res, R.id.videoTxt)
        val videos = next(HelpfulVideos::class.java)
        // The second entry opens the in-app player with its title and video URL as extras.
        tap(videos, R.id.tx2)
        val play = next(video_player::class.java).intent
        assertEquals("Powering On/Off", play.getStringExtra("title"))
        assertTrue(play.getStringExtra("url")!!.endsWith("/02_PowerOnOff_LASTutorials_2021.mov"))
        tap(videos, R.id.tx5)
        // The fifth entry shows a dialog instead of a video.
        assertTrue(message()!!.startsWith("Cancel the service via Resources"))
        tap(videos, R.id.tx15)
        // The fifteenth entry asks Android to open a YouTube link.
        assertTrue(shadowOf(videos).nextStartedActivity.dataString!!.startsWith("https://www.youtube.com/"))
    }

    @Test fun accountManagementOpensOnlyWithTheRightPasswordOrPin() {
        val res = resources()
        tap(res, R.id.changePwdTxt)
        typeInDialog("Wrong1234")
        press(BUTTON_POSITIVE)
        waitFor { message() == "Incorrect password. Please try again." }
        // Drains every activity the hub asked for and checks that none was account management
        // after the wrong password.
        assertTrue(generateSequence { shadowOf(res).nextStartedActivity }.none { it.component?.className == AccountManagement::class.java.name })
        account(res, "Tracker2024")
        // The account's PIN opens the screen just as its password does.
        val acct = account(res, "1234")
        assertEquals(listOf("Jordan Sample", "jsample", "jordan.sample@mail.example", "1234"),
            listOf(R.id.name, R.id.username, R.id.email, R.id.pin).map { text(acct, it) })
        // pinLayout is shown because this account has a PIN.
        assertTrue(visible(acct, R.id.pinLayout))
        assertFalse(visible(acct, R.id.changePinBtn) || visible(acct, R.id.accountdeleteBtn)) // a PIN, and 4 units
    }

    @Test fun changePasswordChecksThenTheNewPasswordLogsIn() {
        val acct = account(resources(), "Tracker2024")
        tap(acct, R.id.changePwdBtn)
        val change = next(ChangePasswordActivity::class.java)
        // Fills all three fields on each call, so a value left over from an earlier attempt never
        // carries into the next.
        fun submit(old: String, new: String, confirm: String = new) {
            type(change, R.id.oldPassword to old, R.id.newPassword to new, R.id.cnewPassword to confirm)
            tap(change, R.id.changePwd_button)
        }
        submit("", "Newpass123")
        // An empty current password is flagged first, before the new password is looked at.
        assertEquals("Missing Value", error(change, R.id.oldPassword))
        submit("Tracker2024", "Newpass123", "")
        assertEquals("Missing Value", error(change, R.id.cnewPassword))
        submit("Tracker2024", "Ab1")
        assertEquals("Must be atleast 8 characters long", error(change, R.id.newPassword)?.trim())
        submit("Tracker2024", "Newpass{123")
        // A '{' in the new password gets its own error naming that character.
        assertEquals("Special character '{' is not allowed", error(change, R.id.newPassword))
        submit("Tracker2024", "newpass123")
        assertTrue(error(change, R.id.newPassword)!!.contains("1 uppercase character"))
        submit("Tracker2024", "Newpass123", "Newpass124")
        // A mismatch between the new password and its confirmation is reported in a dialog, not as
        // a field error.
        assertEquals("Passwords do not match.", message())
        submit("Tracker2024", "Tracker2024")
        assertEquals("Your new password is same as your current password.", message())
        // None of the attempts above may have reached the gateway; the current-password check
        // happens on the server.
        assertTrue(gw.requests("activate/ChangePassword").isEmpty())
        submit("Wrong1234", "Newpass123")
        waitFor { message() == "Your current password is incorrect." }
        submit("Tracker2024", "Newpass123 ", "Newpass123 ") // the same entry with a trailing space
        waitFor { message() == "Your password has been successfully changed. Please re-login with the new password." }
        // The sent password has lost the trailing space.
        assertEquals("Newpass123", gw.requests("activate/ChangePassword").last()["newpassword"].asString)
        press(BUTTON_POSITIVE)
        // After the change the app returns to the login screen with a logout extra.
        assertEquals("Received", next(LoginActivity::class.java).intent.getStringExtra("logout"))
        // Closing everything lets logIn prove that the new password now works from a fresh login
        // screen.
        closeAll()
        logIn("jsample", "Newpass123")
    }

    @Test fun addsAPin() {
        val acct = account(resources("latepayer", "Overdue2024"), "Overdue2024")
        // This account has no PIN, so its PIN row is hidden and the add-PIN button is offered.
        assertFalse(visible(acct, R.id.pinLayout))
        tap(acct, R.id.changePinBtn)
        val pin = next(ChangePin::class.java)
        type(pin, R.id.cnewPin to "12")
        tap(pin, R.id.saveBtn)
        // A two-digit PIN is rejected locally.
        assertEquals("Pin must have 4 digits.", message())
        type(pin, R.id.cnewPin to "4321")
        tap(pin, R.id.saveBtn)
        waitFor { message() == "Your PIN 4321 was saved." }
        press(BUTTON_POSITIVE)
        next(ResourcesActivity::class.java)
        // single() shows the rejected "12" was never sent.
        assertEquals("4321", gw.requests("activate/AddPin").single()["pin"].asString)
    }

    @Test fun deletesAnAccountAndSignsOut() {
        // Adds an account to this test's gateway data before logging in as it: one user, no
        // devices, no PIN.
        gw.state().getAsJsonArray("accounts").add(JsonParser.parseString("""{"username":"solo","password":"Solo12345","pin":"",
            "firstName":"Sol","LastName":"O","email":"solo@mail.example","accountId":1009,"userId":2009,"users":1,
            "cards":[],"subscriptions":[],"devices":[]}"""))
        val acct = account(resources("solo", "Solo12345"), "Solo12345")
        tap(acct, R.id.accountdeleteBtn)
        press(BUTTON_POSITIVE) // Delete
        waitFor { message() == "The account solo was deleted." }
        press(BUTTON_POSITIVE)
        assertEquals("Received", next(LoginActivity::class.java).intent.getStringExtra("logout"))
        // The deletion must have removed the account from the gateway's data.
        assertTrue(gw.state().getAsJsonArray("accounts").none { it.asJsonObject["username"].asString == "solo" })
    }

    @Test fun cancelServiceSendsTheDeactivationAfterTheWarningAndReason() {
        val acct = account(resources(), "Tracker2024")
        tap(acct, R.id.cancelServiceBtn)
        val cancel = next(CancelService::class.java)
        val list = cancel.findViewById<ListView>(R.id.manageActiveDevicesList_)
        // The device list fills only after a reply, so the test waits for both rows before reading
        // them.
        waitFor { list.adapter?.count == 2 }
        // Row 1, the second device, is the one deactivated.
        val row = list.adapter.getView(1, null, list)
        assertEquals("Work Truck", row.findViewById<android.widget.TextView>(R.id._serialnumberTxt).text.toString())
        row.findViewById<View>(R.id.deactivateBtn).performClick()
        // Deactivation starts with a warning dialog; its positive button opens the list of
        // reasons.
        assertEquals(cancel.getString(R.string.deactivate_message), message())
        press(BUTTON_POSITIVE)
        (dialog() as AlertDialog).listView.performItemClick(null, 2, 2) // "Price Too High"
        waitFor { message() == cancel.getString(R.string.deactivation_final_message) }
        val sent = gw.requests("activate/DeactivationRequest").single()
        // The request carries the username and the chosen device's serial number.
        assertEquals(listOf("jsample", "8881600002"), listOf(sent["username"].asString, sent["serialno"].asString))
        press(BUTTON_POSITIVE)
        next(ResourcesActivity::class.java)
    }

    @Test fun signOutEndsTheSessionAndClearsTheStoredLogin() {
        // Robolectric keeps statics between tests: let this test's Application build the SDK anew.
        Copilot::class.java.getDeclaredField("msInstance").apply { isAccessible = true }.set(null, null)
        ApplicationProvider.getApplicationContext<SilverCloudApplication>().onCreate()
        val res = resources()
        val sdk = res.getSharedPreferences("com.cyvotia.core.prefs", Context.MODE_PRIVATE)
        // After login the SDK's preferences hold an external user id, and sign-out must remove it.
        assertTrue(sdk.contains("external_user_id"))
        tap(res, R.id.SignOutTxt)
        assertEquals(res.getString(R.string.sure_signout), message())
        press(BUTTON_POSITIVE)
        assertFalse(sdk.contains("external_user_id"))
        next(LoginActivity::class.java)
        // Sign-out leaves the stored username and password empty and the biometric username null.
        assertEquals(listOf("", "", null), listOf(AppPreferences.memberUserName, AppPreferences.memberPassword, AppPreferences.biometricUserName))
    }

    @Test fun cancelServiceFailuresCloseTheProgressAndSaySo_andARetryLeavesNoProgress() {
        val acct = account(resources(), "Tracker2024")
        failing(gw, "activate/DeactivationRequest")
        tap(acct, R.id.cancelServiceBtn)
        val cancel = next(CancelService::class.java)
        val list = cancel.findViewById<ListView>(R.id.manageActiveDevicesList_)
        waitFor { list.adapter?.count == 2 }
        // Each attempt repeats the warning and reason steps, then checks that no progress dialog
        // is left showing.
        fun deactivate(answer: Int) {
            list.adapter.getView(1, null, list).findViewById<View>(R.id.deactivateBtn).performClick()
            press(BUTTON_POSITIVE)
            (dialog() as AlertDialog).listView.performItemClick(null, 2, 2) // "Price Too High"
            waitFor { message() == cancel.getString(answer) }
            assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing })
        }
        deactivate(R.string.request_failed)
        press(BUTTON_POSITIVE)
        // Restores normal replies so the retry succeeds.
        gateway()
        deactivate(R.string.deactivation_final_message)

        // Opening the cancel screen directly makes it load its devices, and that load now fails.
        failing(gw, "activate/Loginv2")
        val again = start(CancelService::class.java)
        waitFor { message() == again.getString(R.string.request_failed) }
        // The device progress bar must be hidden after the failure.
        assertFalse(visible(again, R.id.DevicesProgressBar))
    }

    @Test fun anAccentedNewPasswordIsSavedIntactAndThenOpensTheAccount() {
        val res = resources()
        tap(account(res, "Tracker2024"), R.id.changePwdBtn)
        val change = next(ChangePasswordActivity::class.java)
        type(change, R.id.oldPassword to "Tracker2024", R.id.newPassword to "Sécurité2025", R.id.cnewPassword to "Sécurité2025")
        tap(change, R.id.changePwd_button)
        waitFor { message()?.startsWith("Your password has been successfully changed") == true }
        assertEquals("Sécurité2025", gw.requests("activate/ChangePassword").last()["newpassword"].asString)
        // The hub's prompt must accept the new accented password.
        account(res, "Sécurité2025")
    }

    @Test fun aFailedDeletionOrPasswordChangeHidesTheSpinnerAndSaysSo() {
        logIn("jsample", "Tracker2024")
        failing(gw, "activate/AccountDeletion", "activate/ChangePassword")
        // Opens account management directly with the extras this test gives it, instead of going
        // through the hub's prompt.
        val acct = start(AccountManagement::class.java, Intent().putExtra("pin", "1234").putExtra("totalusers", 1).putExtra("totalunits", 1))
        val failed = acct.getString(R.string.request_failed)
        tap(acct, R.id.accountdeleteBtn)
        press(BUTTON_POSITIVE) // Delete
        waitFor { message() == failed }
        // After a failed deletion the loading panel must be gone.
        assertFalse(visible(acct, R.id.actmgmtloadingPanel))
        press(BUTTON_POSITIVE)
        val change = start(ChangePasswordActivity::class.java)
        type(change, R.id.oldPassword to "Tracker2024", R.id.newPassword to "Newpass123", R.id.cnewPassword to "Newpass123")
        tap(change, R.id.changePwd_button)
        waitFor { message() == failed }
    }
}
