/*
 * Each helper builds an implicit intent and hands it to start, which returns whether an activity
 * took it; only rateMyApp acts on that result.
 */
package com.cyvotia.inapp.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Opens what a message's action names in another app. An intent no app can take is only logged.
 */
object IntentUtils {
    fun rateMyApp(activity: Activity) {
        // Tries the store app first through the market scheme.
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}"))
        if (!start(activity, store)) {
            // No store app: the same listing opens as a web page.
            openWithBrowser(activity, "https://play.google.com/store/apps/details?id=${activity.packageName}")
        }
    }

    /**
     * The build has no custom-tabs library, so the page opens in the browser.
     */
    fun openCustomChromeTab(activity: Activity, url: String) {
        openWithBrowser(activity, url)
    }

    fun openMailComposer(activity: Activity, mailTo: String?, subject: String?, body: String?) {
        // A null address leaves a bare "mailto:", so the user fills in the recipient.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (mailTo ?: "")))
        subject?.let { intent.putExtra(Intent.EXTRA_SUBJECT, it) }
        body?.let { intent.putExtra(Intent.EXTRA_TEXT, it) }
        start(activity, intent)
    }

    fun openShareInterface(activity: Activity, shareText: String?) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareText)
        // The chooser has no title, and the share text may be null.
        start(activity, Intent.createChooser(intent, null))
    }

    fun openDialer(activity: Activity, phoneNumber: String?) {
        // A null number opens the dialer empty; ACTION_DIAL does not place the call.
        start(activity, Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phoneNumber ?: ""))))
    }

    fun checkIfApplicationExists(activity: Activity, androidPackage: String): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // is the false case.
            activity.packageManager.getPackageInfo(androidPackage, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun forceOpenWithApp(activity: Activity, androidPackage: String, link: String) {
        // setPackage limits the intent to that one app; if it cannot open the link, start only
        // logs it.
        start(activity, Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(androidPackage))
    }

    fun openWithBrowser(activity: Activity, url: String) {
        start(activity, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Only ActivityNotFoundException is caught; any other failure of startActivity reaches the
     * caller.
     */
    private fun start(activity: Activity, intent: Intent): Boolean {
        return try {
            activity.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            // Logs the intent's data URI, or its action when it has none, as with the share
            // chooser.
            InappLog.log("No app can open ${intent.data ?: intent.action}")
            false
        }
    }
}
