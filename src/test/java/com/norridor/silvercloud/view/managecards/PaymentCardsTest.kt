/*
 * Tests the card list, the add-card form and the reinstatement form, each reached after
 * AppTestSupport.logIn. manageCards walks from the main screen through Resources to
 * ManageCardsActivity. Setting a primary card, removing one or adding one is expected to reopen
 * ManageCardsActivity, so tests read rows again from next(...) instead of reusing old views. rows
 * builds each row with the adapter's getView, so checks see bound rows whether or not the ListView
 * has laid them out. Request bodies recorded by the Gateway are read back to check what each
 * screen sent, and failing(...) is used to check the request_failed dialog and that no progress
 * indicator is left.
 */
package com.norridor.silvercloud.view.managecards

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norridor.silvercloud.AppTestSupport.closeAll
import com.norridor.silvercloud.AppTestSupport.failing
import com.norridor.silvercloud.AppTestSupport.gateway
import com.norridor.silvercloud.AppTestSupport.logIn
import com.norridor.silvercloud.AppTestSupport.next
import com.norridor.silvercloud.AppTestSupport.start
import com.norridor.silvercloud.AppTestSupport.waitFor
import com.norridor.silvercloud.R
import com.norridor.silvercloud.view.ManagePaymentMethods.ManagePaymentMethod
import com.norridor.silvercloud.view.activate.ResourcesActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubs.Gateway
import java.util.Calendar

/** Payment cards and reinstatement, from Resources -> manage payment against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class PaymentCardsTest {
    private lateinit var gw: Gateway

    @Before fun open() { gw = gateway() }

    @After fun close() = closeAll()

    /**
     * Selecting the resources tab on the main screen's bottom navigation opens ResourcesActivity,
     * and its manage-payment text opens the card list.
     */
    private fun manageCards(): ManageCardsActivity {
        logIn("jsample", "Tracker2024").findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.resources
        next(ResourcesActivity::class.java).findViewById<View>(R.id.managePaymentTxt).performClick()
        return next(ManageCardsActivity::class.java)
    }

    private fun rows(screen: ManageCardsActivity): List<View> {
        // The adapter is set asynchronously, so rows waits for it. Passing a null convertView
        // makes getView inflate a fresh row for each position.
        val list = screen.findViewById<ListView>(R.id.manageCardsList)
        waitFor { list.adapter != null }
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
    }

    /**
     * The cardnum_ text holds "Card ending in ...", plus a status suffix on the reinstatement form
     * such as "  -  Declined".
     */
    private fun number(row: View) = row.findViewById<TextView>(R.id.cardnum_).text.toString()
    /**
     * Clicks a button on the latest dialog. If that dialog is not an AlertDialog, the cast throws.
     */
    private fun answer(button: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    /**
     * Matches on a substring of the dialog message, so callers pass only a distinctive part of the
     * text.
     */
    private fun waitMessage(part: String) =
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.contains(part) == true }

    /** Fills AddNewCard, checking its field checks on the way when [checks]; the expiry picker starts on this month. */
    private fun fill(form: AddNewCard, checks: Boolean) {
        fun field(id: Int) = form.findViewById<EditText>(id)
        // Taps save and returns the error set on the given field. Each check asserts only that
        // field's error, whatever the other fields show.
        fun save(id: Int): CharSequence? { form.findViewById<View>(R.id.cardSaveBtn).performClick(); return field(id).error }
        // With every field empty, the first save is expected to flag the holder name as
        // missing_value.
        if (checks) assertEquals(form.getString(R.string.missing_value), save(R.id.cardHolderNameTxt))
        field(R.id.cardHolderNameTxt).setText("Jordan Sample")
        // Eight digits are expected to be rejected as an invalid card number.
        field(R.id.cardNumberTxt).setText("41111111")
        if (checks) assertEquals("Invalid card number", save(R.id.cardNumberTxt))
        field(R.id.cardNumberTxt).setText("4111111111111111")
        // A single-digit month typed as "3-27" is expected to fail the format check. The valid
        // date is set through the picker below.
        field(R.id.cardExpirationTxt).setText("3-27")
        if (checks) assertEquals("Incorrect Format", save(R.id.cardExpirationTxt))
        field(R.id.cardExpirationTxt).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), picker.datePicker.month)
        // DatePicker months are zero-based, so month 2 is March. With year 2030, the field is
        // expected to read "03-30", a two-digit month and a two-digit year.
        picker.updateDate(2030, 2, 1)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { field(R.id.cardExpirationTxt).text.toString() == "03-30" }
        field(R.id.cvvTxt).setText("123")
        field(R.id.zipTxt).setText("62701")
        // Final save with every field valid. Callers wait for the "successfully added" message.
        form.findViewById<View>(R.id.cardSaveBtn).performClick()
    }

    @Test fun cards_showThePrimary_setAnotherPrimary_removeOne() {
        val first = rows(manageCards())
        // The primary card, ending in 4242, comes first.
        assertEquals(listOf("Card ending in 4242", "Card ending in 5100"), first.map(::number))
        // The primary row has no set-primary box and no remove button. Its end compound drawable
        // (index 2 of the relative drawables) is set.
        assertEquals(View.GONE, first[0].findViewById<View>(R.id.setPrimaryBox).visibility)
        assertEquals(View.GONE, first[0].findViewById<View>(R.id.removeBtn).visibility)
        assertNotNull(first[0].findViewById<TextView>(R.id.cardnum_).compoundDrawablesRelative[2])
        assertEquals(View.VISIBLE, first[1].findViewById<View>(R.id.setPrimaryBox).visibility)

        // Checking the box on the second card makes it primary. The list reopens with 5100's box
        // hidden and 4242 now removable.
        first[1].findViewById<CheckBox>(R.id.setPrimaryBox).performClick()
        val second = rows(next(ManageCardsActivity::class.java))
        assertEquals(View.GONE, second[1].findViewById<View>(R.id.setPrimaryBox).visibility)
        assertEquals(View.VISIBLE, second[0].findViewById<View>(R.id.removeBtn).visibility)

        second[0].findViewById<View>(R.id.removeBtn).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("Card ending in 5100"), rows(next(ManageCardsActivity::class.java)).map(::number))
        // The RemoveCard body names the card by its last four digits inside carddetails.
        assertEquals("4242", gw.requests("activate/RemoveCard").single().getAsJsonObject("carddetails")["last4digits"].asString)
    }

    @Test fun addCard_checksItsFields_thenItIsListed() {
        manageCards().findViewById<View>(R.id.manageCardsAddBtn).performClick()
        fill(next(AddNewCard::class.java), checks = true)
        waitMessage("successfully added")
        answer(DialogInterface.BUTTON_POSITIVE)
        // The added card, ending in 1111, is listed third, after the two existing cards.
        assertEquals("Card ending in 1111", number(rows(next(ManageCardsActivity::class.java))[2]))
    }

    @Test fun reinstatement_payingWithAnotherCardOrANewOne_answersUnpaid() {
        logIn("latepayer", "Overdue2024")
        // Nothing in the app opens the form with its charge: it is started as a suspended login would.
        val form = start(ReinstatementForm::class.java, Intent(RuntimeEnvironment.getApplication(), ReinstatementForm::class.java).putExtra("paymentId", 5501))
        // The first card is shown as declined and offers no box to pay with it.
        val cards = rows(form)
        assertEquals("Card ending in 0002  -  Declined", number(cards[0]))
        assertEquals(View.GONE, cards[0].findViewById<View>(R.id.setPrimaryBox).visibility)

        // Checking the second card and confirming pays with it. The reply is a decline for the
        // card ending in 1117.
        cards[1].findViewById<CheckBox>(R.id.setPrimaryBox).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        waitMessage("declined for the card ending in 1117")
        val pay = gw.requests("activate/RemoveSuspension").single()
        // paymentidx in the RemoveSuspension body is the paymentId extra, 5501, passed to the
        // form.
        assertEquals(5501, pay["paymentidx"].asInt)

        // After a new card is added, the form asks "ARE YOU SURE" before paying with it. That
        // payment is declined too and carries the same paymentidx.
        form.findViewById<View>(R.id.manageCardsAddBtn).performClick()
        fill(next(AddNewCard::class.java), checks = false)
        waitMessage("successfully added")
        answer(DialogInterface.BUTTON_POSITIVE)
        waitMessage("ARE YOU SURE")
        answer(DialogInterface.BUTTON_POSITIVE)
        waitMessage("declined for the card ending in 1111")
        assertEquals(5501, gw.requests("activate/RemoveSuspension").last()["paymentidx"].asInt)
    }

    /**
     * True when none of the shown dialogs is a ProgressDialog that is still showing.
     */
    private fun progressGone() = ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing }

    /** Waits for the request_failed dialog, checks no progress dialog is left and closes it. */
    private fun waitFailed() {
        val text = RuntimeEnvironment.getApplication().getString(R.string.request_failed)
        // takeIf(isShowing) keeps an earlier, dismissed failure dialog from matching. The whole
        // message must equal request_failed.
        waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString() == text }
        assertTrue(progressGone())
        answer(DialogInterface.BUTTON_POSITIVE)
    }

    @Test fun failedCardRequests_sayTheyFailed_andARetriedAccentedNameIsSavedIntact() {
        val screen = manageCards()
        val cards = rows(screen)
        // Four paths fail from here on. activate/Loginv2 is in the list for the
        // ManagePaymentMethod start below.
        failing(gw, "activate/SetPrimaryPaymentMethod", "activate/RemoveCard", "activate/AddNewCard", "activate/Loginv2")
        // The row views read before the failure are still used, because a failed request is not
        // expected to reopen the list.
        cards[1].findViewById<CheckBox>(R.id.setPrimaryBox).performClick()
        waitFailed()
        cards[1].findViewById<View>(R.id.removeBtn).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        waitFailed()
        // Starting ManagePaymentMethod while these paths fail is expected to end in the same
        // request_failed dialog.
        start(ManagePaymentMethod::class.java)
        waitFailed()

        screen.findViewById<View>(R.id.manageCardsAddBtn).performClick()
        val form = next(AddNewCard::class.java)
        // The expiry is typed directly as "03-30", so no date picker is involved. The name holds
        // non-ASCII letters to check they reach the body unchanged.
        listOf(R.id.cardHolderNameTxt to "Zoë Łukasiewicz", R.id.cardNumberTxt to "4111111111111111", R.id.cardExpirationTxt to "03-30",
            R.id.cvvTxt to "123", R.id.zipTxt to "62701").forEach { (id, text) -> form.findViewById<EditText>(id).setText(text) }
        form.findViewById<View>(R.id.cardSaveBtn).performClick()
        waitFailed()
        // After the failure, the form's own progress bar must be hidden as well.
        assertEquals(View.GONE, form.findViewById<View>(R.id.addCardProgressBar).visibility)
        // The return value is dropped. The retry below is expected to succeed and to be recorded
        // by gw.
        gateway()
        form.findViewById<View>(R.id.cardSaveBtn).performClick()
        waitMessage("successfully added")
        // single() holds only when exactly one AddNewCard body is recorded, so the failed first
        // attempt does not show up among gw's requests.
        assertEquals("Zoë Łukasiewicz", gw.requests("activate/AddNewCard").single().getAsJsonObject("carddetails")["cardholdername"].asString)
    }

    @Test fun failedReinstatementRequests_sayTheyFailed_andARemovedCardLeavesNoProgress() {
        logIn("latepayer", "Overdue2024")
        val form = start(ReinstatementForm::class.java, Intent(RuntimeEnvironment.getApplication(), ReinstatementForm::class.java).putExtra("paymentId", 5501))
        val cards = rows(form)
        // With RemoveSuspension and RemoveCard failing, paying and removing both fail. Adding a
        // card still works, but paying with it fails afterwards.
        failing(gw, "activate/RemoveSuspension", "activate/RemoveCard")
        cards[1].findViewById<CheckBox>(R.id.setPrimaryBox).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        waitFailed()
        cards[1].findViewById<View>(R.id.removeBtn).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        waitFailed()
        form.findViewById<View>(R.id.manageCardsAddBtn).performClick()
        fill(next(AddNewCard::class.java), checks = false)
        waitMessage("successfully added")
        answer(DialogInterface.BUTTON_POSITIVE)
        waitMessage("ARE YOU SURE")
        answer(DialogInterface.BUTTON_POSITIVE)
        waitFailed()

        gateway()
        // Removal now succeeds. The form is expected to reopen with no ProgressDialog left
        // showing.
        cards[1].findViewById<View>(R.id.removeBtn).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        next(ReinstatementForm::class.java)
        assertTrue(progressGone())
    }
}
