/*
 * Tests the manage-devices screen and the screens its row buttons open, starting from a login as
 * jsample. openManageDevices goes through Resources and returns the screen once its active list
 * has rows. rows builds views through the adapter, while several tests click buttons on the
 * ListView's laid-out children via getChildAt. dialogAfter waits for a showing AlertDialog other
 * than the one passed in, so a test can follow a chain of quote, reply and failure dialogs.
 * Effects are checked through the JSON bodies the Gateway records per path and through
 * gateway.state().
 */
package com.norridor.silvercloud.view.managedevices

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.norridor.silvercloud.AppTestSupport
import com.norridor.silvercloud.AppTestSupport.next
import com.norridor.silvercloud.AppTestSupport.waitFor
import com.norridor.silvercloud.R
import com.norridor.silvercloud.activity_switch_to_prepay_plan
import com.norridor.silvercloud.view.activate.AddDeviceActivity
import com.norridor.silvercloud.view.activate.PlanChange
import com.norridor.silvercloud.view.activate.ResourcesActivity
import com.norridor.silvercloud.view.activate.SwapUnit
import com.norridor.silvercloud.view.energySaver.EnergySaverActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.Gateway

/** Manage devices (D1-D8) from Resources -> Manage devices after logging in, against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class ManageDevicesTest {
    private lateinit var gateway: Gateway

    @Before fun setUp() { gateway = AppTestSupport.gateway() }

    @After fun tearDown() = AppTestSupport.closeAll()

    /**
     * Selects the resources tab, taps manage devices and waits until the active list has rows
     * before returning.
     */
    private fun openManageDevices(): ManageDevices {
        val main = AppTestSupport.logIn("jsample", "Tracker2024")
        main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.resources
        val resources = next(ResourcesActivity::class.java)
        resources.findViewById<View>(R.id.manageDevicesTxt).performClick()
        return shown(next(ManageDevices::class.java))
    }

    /**
     * Also used after ManageDevices reopens, since its lists are filled asynchronously.
     */
    private fun shown(md: ManageDevices): ManageDevices = md.also { waitFor { rows(it, R.id.manageActiveDevicesList_).isNotEmpty() } }

    /** The rows a list shows. */
    private fun rows(activity: Activity, list: Int): List<View> {
        val lv = activity.findViewById<ListView>(list)
        // A missing adapter counts as zero rows, so the range is empty and no exception is thrown.
        return (0 until (lv.adapter?.count ?: 0)).map { lv.adapter.getView(it, null, lv) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Waits for an app dialog other than [before] and returns it. */
    private fun dialogAfter(before: Dialog?): AlertDialog {
        // The !== identity check means the dialog passed as before is never matched again, even
        // while it is still showing. With null, any showing AlertDialog matches.
        waitFor { ShadowDialog.getLatestDialog().let { it is AlertDialog && it !== before && it.isShowing } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Throws if the dialog has no message view.
     */
    private val AlertDialog.message get() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun AlertDialog.click(which: Int) { getButton(which).performClick() }

    /**
     * Reads the first account's subscriptions from the gateway state. first throws if no
     * subscription has this SerialNo.
     */
    private fun subscription(serial: String): JsonObject = gateway.state().getAsJsonArray("accounts")[0].asJsonObject
        .getAsJsonArray("subscriptions").map { it.asJsonObject }.first { it["SerialNo"].asString == serial }

    /**
     * The most recent body sent to the path. It throws if nothing was sent there.
     */
    private fun lastBody(path: String) = gateway.requests(path).last()

    @Test
    fun theThreeListsShowTheAccountsActivePendingAndInactiveDevices() {
        val md = openManageDevices()
        // Active rows show their label in _serialnumberTxt, while pending rows use
        // serialnumberTxt.
        assertEquals(listOf("Blue Van", "Work Truck"), rows(md, R.id.manageActiveDevicesList_).map { it.text(R.id._serialnumberTxt) })
        assertEquals(listOf("Dog Collar", "Trailer"), rows(md, R.id.managePendingDevicesList_).map { it.text(R.id.serialnumberTxt) })
        val inactive = rows(md, R.id.manageInactiveDevicesList_).single()
        assertEquals("8881100005", inactive.text(R.id.serialnumberTxt))
        assertTrue(inactive.text(R.id.deactivationdateTxt).startsWith("Deactivated: "))
        assertEquals("60 second updates", inactive.text(R.id.intervalplanTxt))
        // All three section headings are visible.
        listOf(R.id.textView2, R.id.textView3, R.id.textView4).forEach { assertEquals(View.VISIBLE, md.findViewById<View>(it).visibility) }
        // Units of the 88816 family get no plan change or prepay buttons.
        assertEquals(View.GONE, rows(md, R.id.manageActiveDevicesList_)[1].findViewById<View>(R.id.planChangeBtn).visibility)
    }

    @Test
    fun planChangeQuotesTheFeeAndAConfirmedChangeAnswersUnpaid() {
        val md = openManageDevices()
        md.findViewById<ListView>(R.id.manageActiveDevicesList_).getChildAt(0).findViewById<View>(R.id.planChangeBtn).performClick()
        val plan = next(PlanChange::class.java)
        assertEquals("8881100001", plan.findViewById<EditText>(R.id.serialnoTxt).text.toString())
        val choices = rows(plan, R.id.planChangeList_)
        assertEquals(listOf("3-Minute Updates", "30-Second Updates", "10-Second Updates", "5-Second Updates", "3-Second Updates"),
            choices.map { it.text(R.id.planDesc) })
        choices[1].findViewById<CheckBox>(R.id.setNewPlan).performClick()
        val quote = dialogAfter(null)
        // The message is passed as the failure text so a wrong quote is shown in the assertion.
        assertTrue(quote.message, quote.message.startsWith("YOU WILL BE CHARGED $5.0 FOR THIS UPGRADE AND YOUR NEW MONTHLY SERVICE WILL BE $29.95/MO."))
        quote.click(AlertDialog.BUTTON_POSITIVE)
        val reply = dialogAfter(quote)
        assertTrue(reply.message, reply.message.contains("declined"))
        // The 30-second choice sends new_interval 30. Because the payment is declined, the unit's
        // Interval stays at 60.
        assertEquals(30, lastBody("activate/MakePlanChange")["new_interval"].asInt)
        assertEquals(60, subscription("8881100001")["Interval"].asInt)
    }

    @Test
    fun thePrepaySwitchListsItsChoicesQuotesAFeeAndAnswersUnpaid() {
        val md = openManageDevices()
        rows(md, R.id.manageActiveDevicesList_)[0].findViewById<View>(R.id.switchtoPrepayBtn).performClick()
        val prepay = next(activity_switch_to_prepay_plan::class.java)
        // The prepay plans arrive asynchronously, so the test waits for all three before reading
        // them.
        waitFor { rows(prepay, R.id.prepayPlanList).size == 3 }
        val choices = rows(prepay, R.id.prepayPlanList)
        assertEquals(listOf("6 Months Prepaid", "12 Months Prepaid", "24 Months Prepaid"), choices.map { it.text(R.id.planDesc) })
        choices[1].findViewById<CheckBox>(R.id.setNewPlan).performClick()
        val quote = dialogAfter(null)
        assertTrue(quote.message, quote.message.startsWith("You will be charged $269.46 for this upgrade."))
        assertEquals("8881100001", lastBody("activate/MonthlyToPrepayPlanFee")["serialno"].asString)
        quote.click(AlertDialog.BUTTON_POSITIVE)
        assertTrue(dialogAfter(quote).message.contains("declined"))
        // Picking "12 Months Prepaid" sends newprepayplan 12. After the decline, isActiveBilling
        // is still true.
        assertEquals(12, lastBody("activate/UpdateFromMonthlyToPrepayPlan")["newprepayplan"].asInt)
        assertTrue(subscription("8881100001")["isActiveBilling"].asBoolean)
    }

    @Test
    fun aPendingDeactivationIsCancelled() {
        val md = openManageDevices()
        val row = md.findViewById<ListView>(R.id.managePendingDevicesList_).getChildAt(0)
        // The first pending unit's button reads "Cancel Request" instead of offering a renewal.
        assertEquals("Cancel Request", row.findViewById<Button>(R.id.renewBtn).text.toString())
        row.findViewById<View>(R.id.renewBtn).performClick()
        dialogAfter(null).click(AlertDialog.BUTTON_POSITIVE)
        assertEquals("active", subscription("8881100003")["status"].asString)
        // Once cancelled, the unit's status is active and it shows up third in the reopened active
        // list.
        assertEquals(listOf("Blue Van", "Work Truck", "Dog Collar"),
            rows(shown(next(ManageDevices::class.java)), R.id.manageActiveDevicesList_).map { it.text(R.id._serialnumberTxt) })
    }

    @Test
    fun aRenewalQuoteShowsTheTappedRowsDateAndAmountAndThePaymentAnswersUnpaid() {
        // Both pending units prepaid, so the tapped row (the first) is not the one bound last.
        subscription("8881100003").addProperty("PrepayMonth", 6)
        val md = openManageDevices()
        val row = md.findViewById<ListView>(R.id.managePendingDevicesList_).getChildAt(0)
        // The expected date is taken from the tapped row by removing the "Deactivates: " prefix,
        // so the quote must use this row's date.
        val date = row.text(R.id.deactivationdateTxt).removePrefix("Deactivates: ")
        row.findViewById<View>(R.id.renewBtn).performClick()
        val quote = dialogAfter(null)
        assertTrue(quote.message, quote.message.startsWith("Your plan for unit 8881100003 is expiring on $date and the renewal fee is $170.71."))
        quote.click(AlertDialog.BUTTON_POSITIVE)
        assertTrue(dialogAfter(quote).message.contains("declined"))
        // The confirmed renewal is sent with processpayment true.
        assertTrue(lastBody("activate/PrepayRenewal")["processpayment"].asBoolean)
    }

    @Test
    fun anInactiveDevicesReactivateOpensActivationWithItsSerial() {
        val md = openManageDevices()
        md.findViewById<ListView>(R.id.manageInactiveDevicesList_).getChildAt(0).findViewById<View>(R.id.ReactivateBtn).performClick()
        next(AddDeviceActivity::class.java)
        waitFor { gateway.requests("activate/GetPricingv3").isNotEmpty() }
        // Reactivation passes the inactive unit's serial into AddDeviceActivity, which puts it in
        // the GetPricingv3 body under devicedetails.
        assertEquals("8881100005", lastBody("activate/GetPricingv3").getAsJsonObject("devicedetails")["serialno"].asString)
    }

    @Test
    fun theDeviceEditorLoadsAndSavesANewNameAndIconAndTheListShowsIt() {
        val md = openManageDevices()
        md.findViewById<ListView>(R.id.manageActiveDevicesList_).getChildAt(0).findViewById<View>(R.id.deviceEditorBtn).performClick()
        val editor = next(device_editor::class.java)
        val label = editor.findViewById<EditText>(R.id.devicelabel)
        // The label is filled from the server asynchronously, and "Blue Van" shows that loading is
        // done.
        waitFor { label.text.toString() == "Blue Van" }
        val icons = editor.findViewById<Spinner>(R.id.selectIcon)
        assertEquals("car-0.png", icons.selectedItem)
        label.setText("Red Van")
        // Selects the spinner index whose item is "truck-0.png". first throws if that icon is not
        // offered.
        icons.setSelection((0 until icons.count).first { icons.getItemAtPosition(it) == "truck-0.png" })
        // Waits until save has its listener and the selection has taken effect, so the click below
        // sends the new icon.
        waitFor { editor.findViewById<View>(R.id.deviceInfoBtn).hasOnClickListeners() && icons.selectedItem == "truck-0.png" }
        editor.findViewById<View>(R.id.deviceInfoBtn).performClick()
        dialogAfter(null).click(AlertDialog.BUTTON_POSITIVE)
        val info = lastBody("activate/SetDeviceInfo").getAsJsonObject("deviceinfo")
        assertEquals(listOf("8881100001", "Red Van", "truck-0.png"), listOf("serialno", "devicename", "icon").map { info[it].asString })
        // After the save, the reopened list shows the new name in the first active row.
        assertEquals("Red Van", rows(shown(next(ManageDevices::class.java)), R.id.manageActiveDevicesList_)[0].text(R.id._serialnumberTxt))
    }

    @Test
    fun energySaverSendsTheChosenModeForThatDevice() {
        AppTestSupport.logIn("jsample", "Tracker2024")
        // Started with the extras the map's device menu gives it (that menu is the maps area's).
        val saver = AppTestSupport.start(EnergySaverActivity::class.java,
            Intent().putExtra("serialno", "8881600002").putExtra("interval", "180"))
        val options = saver.findViewById<ListView>(R.id.energySaverOptions)
        // Eight options are listed. Clicking position 1 (id 1) sends hr "1" along with the
        // deviceId taken from the serialno extra.
        assertEquals(8, options.adapter.count)
        options.performItemClick(options.getChildAt(1), 1, 1)
        val confirm = dialogAfter(null).also { it.click(AlertDialog.BUTTON_POSITIVE) }
        val sent = dialogAfter(confirm)
        assertEquals(listOf("8881600002", "1"), listOf("deviceId", "hr").map { lastBody("Track/LowPowerMode")[it].asString })
        // After confirming, the second dialog shows the command_sent string.
        assertEquals(saver.getString(R.string.command_sent), sent.message)
    }

    @Test
    fun swapUnitSendsTheOldAndNewSerials() {
        val md = openManageDevices()
        md.findViewById<ListView>(R.id.manageActiveDevicesList_).getChildAt(0).findViewById<View>(R.id.swapUnitBtn).performClick()
        val swap = next(SwapUnit::class.java)
        assertEquals("8881100001", swap.findViewById<EditText>(R.id.oldserialnoTxt).text.toString())
        swap.findViewById<EditText>(R.id.newserialnoTxt).setText("8881100010")
        swap.findViewById<View>(R.id.SubmitBtn).performClick()
        val confirm = dialogAfter(null).also { it.click(AlertDialog.BUTTON_POSITIVE) }
        // The reply dialog's title is read from the appcompat alertTitle view and must be
        // "Successful".
        assertEquals("Successful", dialogAfter(confirm).findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals(listOf("8881100001", "8881100010"), listOf("oldserialno", "newserialno").map { lastBody("activate/SwapUnit")[it].asString })
    }

    @Test
    fun failedRenewalAndPrepayRequestsCloseTheProgressAndSaySo() {
        val md = openManageDevices()
        /** Waits for the request_failed dialog after [before], with no progress dialog left. */
        fun failed(before: Dialog?) = dialogAfter(before).also {
            assertEquals(md.getString(R.string.request_failed), it.message)
            assertTrue(ShadowDialog.getShownDialogs().none { d -> d is ProgressDialog && d.isShowing })
        }
        val pending = md.findViewById<ListView>(R.id.managePendingDevicesList_)
        AppTestSupport.failing(gateway, "activate/CancelDeactivationRequest", "activate/PrepayRenewal")
        // Pending row 0 is the cancel-request row and row 1 the renewal, so each failing path is
        // hit once.
        pending.getChildAt(0).findViewById<View>(R.id.renewBtn).performClick()
        val cancelFailed = failed(null)
        pending.getChildAt(1).findViewById<View>(R.id.renewBtn).performClick()
        val quoteFailed = failed(cancelFailed)
        // Clears the failing paths so the renewal quote can load. PrepayRenewal is then made to
        // fail again for the payment step.
        AppTestSupport.gateway()
        pending.getChildAt(1).findViewById<View>(R.id.renewBtn).performClick()
        val quote = dialogAfter(quoteFailed)
        // MonthlyToPrepayPlanFee is added now so that the prepay fee quote below also fails.
        AppTestSupport.failing(gateway, "activate/PrepayRenewal", "activate/MonthlyToPrepayPlanFee")
        quote.click(AlertDialog.BUTTON_POSITIVE)
        val paymentFailed = failed(quote)

        rows(md, R.id.manageActiveDevicesList_)[0].findViewById<View>(R.id.switchtoPrepayBtn).performClick()
        val prepay = next(activity_switch_to_prepay_plan::class.java)
        waitFor { rows(prepay, R.id.prepayPlanList).size == 3 }
        rows(prepay, R.id.prepayPlanList)[1].findViewById<CheckBox>(R.id.setNewPlan).performClick()
        val feeFailed = failed(paymentFailed)
        // With the fee request working again, the fee dialog appears. Only
        // UpdateFromMonthlyToPrepayPlan then fails on confirm.
        AppTestSupport.gateway()
        rows(prepay, R.id.prepayPlanList)[1].findViewById<CheckBox>(R.id.setNewPlan).performClick()
        val fee = dialogAfter(feeFailed)
        AppTestSupport.failing(gateway, "activate/UpdateFromMonthlyToPrepayPlan")
        fee.click(AlertDialog.BUTTON_POSITIVE)
        failed(fee)
    }

    @Test
    fun anAccentedLabelIsSavedIntact_andFailedRequestsHideTheirProgressAndSaySo() {
        AppTestSupport.logIn("jsample", "Tracker2024")
        // The editor is started directly. Its extra key is "serialNo", not the "serialno" that
        // EnergySaverActivity uses.
        val editor = AppTestSupport.start(device_editor::class.java, Intent().putExtra("serialNo", "8881100001"))
        val label = editor.findViewById<EditText>(R.id.devicelabel)
        val save = editor.findViewById<View>(R.id.deviceInfoBtn)
        waitFor { label.text.toString() == "Blue Van" && save.hasOnClickListeners() }
        // The label holds an accented letter and a curly apostrophe to check the body keeps them
        // unchanged.
        label.setText("Zoë’s Van")
        save.performClick()
        // shown always holds the last dialog seen, so each failed() or confirmed() waits for a
        // newer one.
        var shown = dialogAfter(null)
        assertEquals("Zoë’s Van", lastBody("activate/SetDeviceInfo").getAsJsonObject("deviceinfo")["devicename"].asString)
        AppTestSupport.failing(gateway, "activate/SetDeviceInfo", "activate/Loginv2", "activate/SwapUnit", "Track/LowPowerMode")
        fun failed() { shown = dialogAfter(shown); assertEquals(editor.getString(R.string.request_failed), shown.message) }
        fun confirmed() { shown = dialogAfter(shown).also { it.click(AlertDialog.BUTTON_POSITIVE) } }
        save.performClick()
        failed()
        // The editor's loadingPanel must be hidden after its failed save.
        assertEquals(View.GONE, editor.findViewById<View>(R.id.loadingPanel).visibility)
        // Opening ManageDevices while activate/Loginv2 fails is expected to fail and hide
        // DevicesProgressBar.
        val md = AppTestSupport.start(ManageDevices::class.java)
        failed()
        assertEquals(View.GONE, md.findViewById<View>(R.id.DevicesProgressBar).visibility)
        // Submit is tapped with no new serial typed. A confirm dialog is still expected, then the
        // failure.
        AppTestSupport.start(SwapUnit::class.java).findViewById<View>(R.id.SubmitBtn).performClick()
        confirmed()
        failed()
        assertTrue(ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().none { it.isShowing })
        // Started without the interval extra. Choosing option 1 and confirming is expected to end
        // in the failure dialog.
        val options = AppTestSupport.start(EnergySaverActivity::class.java, Intent().putExtra("serialno", "8881600002"))
            .findViewById<ListView>(R.id.energySaverOptions)
        options.performItemClick(options.getChildAt(1), 1, 1)
        confirmed()
        failed()
    }
}
