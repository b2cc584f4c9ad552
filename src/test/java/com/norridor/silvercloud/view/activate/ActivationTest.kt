/*
 * Drives device activation through the real activities under Robolectric. It logs in, picks the
 * activate tab, types or scans a serial, then moves on through plans, intervals, order summary,
 * card choice and the new-card form. Each step starts the next activity, which next() waits for
 * and returns. The gateway records every request, so the tests check both what the screens show
 * and the JSON that was sent. Replies arrive asynchronously, so checks wait with waitFor. One test
 * changes the default Locale and restores it in finally, because the setting applies to the whole
 * process.
 */
package com.norridor.silvercloud.view.activate

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.norridor.silvercloud.AppTestSupport.closeAll
import com.norridor.silvercloud.AppTestSupport.failing
import com.norridor.silvercloud.AppTestSupport.gateway
import com.norridor.silvercloud.AppTestSupport.logIn
import com.norridor.silvercloud.AppTestSupport.next
import com.norridor.silvercloud.AppTestSupport.waitFor
import com.norridor.silvercloud.R
import com.norridor.silvercloud.video_player
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.Gateway
import java.util.Calendar
import java.util.Locale

/** Device activation, from the bottom tab "activate new device" against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class ActivationTest {
    /**
     * A gateway opened before each test and shut down by closeAll after it, so recorded requests
     * and failures never carry over between tests.
     */
    private lateinit var gw: Gateway

    @Before fun open() { gw = gateway() }

    @After fun close() = closeAll()

    /**
     * Logs in, selects the activate tab in the bottom navigation, and returns the
     * AddDeviceActivity that this selection starts.
     */
    private fun addDevice(): AddDeviceActivity {
        logIn("jsample", "Tracker2024").findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.activate_new_device
        return next(AddDeviceActivity::class.java)
    }

    /**
     * Clicks noScan, fills the serial field, then clicks the first child of cardView4. The tests
     * show this click sends the serial, after which either an error dialog or the next screen
     * follows.
     */
    private fun AddDeviceActivity.type(serial: String) {
        findViewById<View>(R.id.noScan).performClick()
        findViewById<EditText>(R.id.serialnumber_).setText(serial)
        findViewById<ViewGroup>(R.id.cardView4).getChildAt(0).performClick()
    }

    /**
     * Waits until the list's adapter is set, since the data loads asynchronously. It then has the
     * shadow lay out the items so that childCount covers them, and reads the TextView with the
     * given id from each row.
     */
    private fun texts(list: ListView, id: Int): List<String> {
        waitFor { list.adapter != null }
        shadowOf(list).populateItems()
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    /**
     * The most recently shown dialog, as an AppCompat AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Yields the text "null" when the dialog has no message view, because toString is called on
     * the null result.
     */
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)?.text.toString()
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test fun typedSerial_getsPlansOrIntervalsOrItsMessage_andTheVideoPlays() {
        val add = addDevice()
        // A five-digit serial gets serial_number_err_msg in a dialog. The 10-digit and 15-digit
        // serials below go on to the next screens.
        add.type("88811")
        assertEquals(add.getString(R.string.serial_number_err_msg), message())

        add.type("8881100010")
        // The 10-digit serial leads to the plans screen, which shows the serial and four prepay
        // plans in a fixed order.
        val plans = next(TrackingPlanActivity::class.java)
        assertEquals("8881100010", text(plans.window.decorView, R.id.serialno))
        assertEquals(listOf("Monthly", "6 Months Prepaid", "12 Months Prepaid", "24 Months Prepaid"),
            texts(plans.findViewById(R.id.trackingplanlist), R.id.prepayplan))

        // The 15-digit serial skips the plans and goes straight to intervals, with the 45-Day Free
        // Trial as the selected plan.
        add.type("888620000000012")
        val intervals = next(SelectIntervalActivity::class.java)
        assertEquals("45-Day Free Trial", text(intervals.window.decorView, R.id.prepaidPlanSelected))
        assertEquals("Free 45 Day Trial Period - $19.95 / mo. After Free Trial",
            texts(intervals.findViewById(R.id.intervalList_), R.id.intervalprice)[0])

        // After backview, clicking textView11 starts video_player, whose title must read "Activate
        // Device".
        add.findViewById<View>(R.id.backview).performClick()
        add.findViewById<View>(R.id.textView11).performClick()
        val video = next(video_player::class.java)
        assertEquals("Activate Device", text(video.window.decorView, R.id.videoTitle))
    }

    @Test fun scannedSerial_goesBackToAddDevice_andOnToItsPlans() {
        addDevice().findViewById<View>(R.id.scanBtn).performClick()
        // The scan result is handed to ScanActivity directly. It then starts AddDeviceActivity
        // with the serial in the "serialno" extra.
        next(ScanActivity::class.java).handleResult(Result("8881100013", null, null, BarcodeFormat.QR_CODE))
        val back = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("8881100013", back.getStringExtra("serialno"))
        // The pricing request is on its way: the loading panel shows until its reply.
        val add = Robolectric.buildActivity(AddDeviceActivity::class.java, back).create().get()
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.loadingPanel).visibility)
        assertEquals("8881100013", text(next(TrackingPlanActivity::class.java).window.decorView, R.id.serialno))
        assertEquals(View.GONE, add.findViewById<View>(R.id.loadingPanel).visibility)
    }

    @Test fun coupon_changesThePrice_aBadOneShowsItsMessage() {
        addDevice().type("8881100010")
        val plans = next(TrackingPlanActivity::class.java)
        val before = texts(plans.findViewById(R.id.trackingplanlist), R.id.prepayplandesc)
        // Opens the coupon dialog, types the code into the EditText inside the dialog's custom
        // frame, and confirms. Each click looks the dialog up again as the latest one shown.
        fun apply(code: String) {
            plans.findViewById<View>(R.id.couponBtn).performClick()
            (dialog().findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(code)
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        apply("SAVE10")
        // A valid coupon sends pricing again and starts a new TrackingPlanActivity, whose plan
        // descriptions must differ from the earlier ones.
        val after = texts(next(TrackingPlanActivity::class.java).findViewById(R.id.trackingplanlist), R.id.prepayplandesc)
        // The code is sent as devicedetails.couponcode in the latest GetPricingv3 request.
        assertEquals("SAVE10", gw.requests("activate/GetPricingv3").last().getAsJsonObject("devicedetails")["couponcode"].asString)
        assertNotEquals(before, after)
        assertTrue(after[0], after[0].startsWith("Plans start at $17.9"))

        apply("NOPE")
        // The wait needs both conditions, because the coupon dialog itself stays the latest dialog
        // until the reply brings up the error.
        waitFor { ShadowDialog.getLatestDialog().isShowing && message().startsWith("Invalid") }
        assertEquals("Invalid coupon code. Please try again.", message())
        // A rejected code leaves the stored coupon empty. getCouponCode is read from the class
        // rather than from a screen instance.
        assertEquals("", TrackingPlanActivity.getCouponCode())
    }

    @Test fun planIntervalAndCard_showInTheSummary_payingAnswersUnpaid_newCardFormChecks() {
        addDevice().type("8881100010")
        val plans = next(TrackingPlanActivity::class.java)
        // Called only for its wait: performItemClick needs the rows to be populated first.
        texts(plans.findViewById(R.id.trackingplanlist), R.id.prepayplan)
        // Row 2 is "12 Months Prepaid", the third of the four plans listed in the first test.
        shadowOf(plans.findViewById<ListView>(R.id.trackingplanlist)).performItemClick(2)
        val intervals = next(SelectIntervalActivity::class.java)
        assertEquals("12 Months Prepaid", text(intervals.window.decorView, R.id.prepaidPlanSelected))
        texts(intervals.findViewById(R.id.intervalList_), R.id.intervalvalue)
        // Interval row 0 is the one the summary shows as every 180 seconds.
        shadowOf(intervals.findViewById<ListView>(R.id.intervalList_)).performItemClick(0)
        val summary = next(OrderSummaryActivity::class.java).window.decorView
        assertEquals("Serial number: 8881100010", text(summary, R.id.orderSerial))
        assertEquals("Pay 12 months up front and save 10% - 12 months", text(summary, R.id.orderPlan))
        assertEquals("Tracking interval: every 180 seconds", text(summary, R.id.orderInterval))
        assertEquals("Total: $215.45, activation fee: $19.95", text(summary, R.id.orderFee))

        // changeCardBtn opens the saved-card list; row 1 is the card ending in 5100.
        summary.findViewById<View>(R.id.changeCardBtn).performClick()
        val cards = next(ChoosePaymentMethodActivity::class.java)
        assertEquals("Card ending in 5100", texts(cards.findViewById(R.id.paymentMethodList_), R.id.cardnum_)[1])
        shadowOf(cards.findViewById<ListView>(R.id.paymentMethodList_)).performItemClick(1)
        val paying = next(OrderSummaryActivity::class.java).window.decorView
        assertEquals("Card ending in 5100\nExpires on 06/2028", text(paying, R.id.orderCard))
        // Submitting sends ActivateDevice. The reply is a decline, and the result text names the
        // card's last four digits.
        paying.findViewById<View>(R.id.submitOrderBtn).performClick()
        waitFor { text(paying, R.id.orderResultTxt).isNotEmpty() }
        assertTrue(text(paying, R.id.orderResultTxt), text(paying, R.id.orderResultTxt).contains("declined for the card ending in 5100"))
        // There is exactly one order so far. It sends 12 prepaid months and a 180-second interval
        // under devicedetails, and only the last four digits of the saved card under carddetails.
        val order = gw.requests("activate/ActivateDevice").single()
        assertEquals(12, order.getAsJsonObject("devicedetails")["prepaymonth"].asInt)
        assertEquals(180, order.getAsJsonObject("devicedetails")["interval"].asInt)
        assertEquals("5100", order.getAsJsonObject("carddetails")["last4digits"].asString)

        paying.findViewById<View>(R.id.addCardBtn).performClick()
        val form = next(AddNewCardActivity::class.java)
        fun field(id: Int) = form.findViewById<EditText>(id)
        // Clicks Save and returns the error shown on the named field. The steps below fill the
        // fields in form order, so each save reports the next field that is empty or bad.
        fun save(id: Int): CharSequence? { form.findViewById<View>(R.id.cardSaveBtn).performClick(); return field(id).error }
        assertEquals(form.getString(R.string.missing_value), save(R.id.cardHolderNameTxt))
        field(R.id.cardHolderNameTxt).setText("Jördan Sample")
        // An eight-digit number is refused with "Invalid card number".
        field(R.id.cardNumberTxt).setText("41111111")
        assertEquals("Invalid card number", save(R.id.cardNumberTxt))
        field(R.id.cardNumberTxt).setText("4111111111111111")
        assertEquals(form.getString(R.string.missing_value), save(R.id.cardExpirationTxt))
        // "3-27" is refused. The picker below writes "03-30", so the field expects a two-digit
        // month and two-digit year joined by a dash.
        field(R.id.cardExpirationTxt).setText("3-27")
        assertEquals("Incorrect Format", save(R.id.cardExpirationTxt))
        // Clicking the expiry field opens a DatePickerDialog that starts on the current month.
        field(R.id.cardExpirationTxt).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), picker.datePicker.month)
        // Months in updateDate count from 0, so 2 is March. Year 2030 and March therefore become
        // "03-30" in the field.
        picker.updateDate(2030, 2, 1)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { field(R.id.cardExpirationTxt).text.toString() == "03-30" }
        assertEquals(form.getString(R.string.missing_value), save(R.id.cvvTxt))
        field(R.id.cvvTxt).setText("123")
        assertEquals("Missing Value", save(R.id.zipTxt))
        field(R.id.zipTxt).setText("62701")
        // With every field valid, Save starts a new OrderSummaryActivity with the new card
        // selected.
        form.findViewById<View>(R.id.cardSaveBtn).performClick()
        val withNew = next(OrderSummaryActivity::class.java).window.decorView
        assertEquals("Card ending in 1111", text(withNew, R.id.orderCard))
        withNew.findViewById<View>(R.id.submitOrderBtn).performClick()
        waitFor { text(withNew, R.id.orderResultTxt).isNotEmpty() }
        // For a new card, carddetails carries the full number and the holder's name as typed,
        // including the non-ASCII ö.
        assertEquals("4111111111111111", gw.requests("activate/ActivateDevice").last().getAsJsonObject("carddetails")["cardnumber"].asString)
        assertEquals("Jördan Sample", gw.requests("activate/ActivateDevice").last().getAsJsonObject("carddetails")["cardholdername"].asString)
    }

    /**
     * German formatting uses a comma as the decimal separator. The prices shown and read here must
     * still use a dot, as in $16.93.
     */
    @Test fun aCommaLocaleListsThePlansAndIntervals_aFailedPricingRequestSaysSo() {
        val saved = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            val add = addDevice()
            add.type("8881100010")
            val plans = next(TrackingPlanActivity::class.java)
            val list = plans.findViewById<ListView>(R.id.trackingplanlist)
            assertEquals("Effective monthly rate starts at $16.93/month", texts(list, R.id.prepayplandesc)[3])
            // Row 3 is the 24-month plan; interval row 1 of that plan shows $508.97.
            shadowOf(list).performItemClick(3)
            assertEquals("$508.97 for 24 months Unlimited Tracking",
                texts(next(SelectIntervalActivity::class.java).findViewById(R.id.intervalList_), R.id.intervalprice)[1])
            // From here on GetPricingv3 fails, so both the coupon dialog and a typed serial must
            // show request_failed.
            failing(gw, "activate/GetPricingv3")
            val failed = add.getString(R.string.request_failed)
            plans.findViewById<View>(R.id.couponBtn).performClick()
            // Confirming with no code typed still sends a pricing request, which now fails.
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor { dialog().isShowing && message() == failed }
            // The dialog is dismissed so the next wait sees the dialog raised by the typed serial,
            // not this one.
            dialog().dismiss()
            add.type("8881100010")
            waitFor { dialog().isShowing && message() == failed }
            // After the failure the loading panel is hidden and the entry card is shown again, so
            // the serial can be sent once more.
            assertEquals(View.GONE, add.findViewById<View>(R.id.loadingPanel).visibility)
            assertEquals(View.VISIBLE, add.findViewById<View>(R.id.cardView4).visibility)
        } finally {
            Locale.setDefault(saved)
        }
    }
}
