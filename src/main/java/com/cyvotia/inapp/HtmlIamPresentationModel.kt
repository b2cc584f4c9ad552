package com.cyvotia.inapp

import android.net.Uri

class HtmlIamPresentationModel(
    val htmlContent: String,
    val htmlCtas: List<HtmlIamCta>?,
    report: Map<String, String>): IamPresentationModel(report) {

    // Every quoted "cplt:" link in the HTML must have a matching CTA redirect id
    fun validateModel(): Boolean {
        // The lazy quantifier stops at the first closing quote, so "cplt:a" "cplt:b" yields two
        // entries.
        val htmlCtaRegex = "\"cplt:.+?\"".toRegex()
        val htmlCtaMatches = htmlCtaRegex.findAll(htmlContent)
        // HTML with no cplt links is invalid, as is a null CTA list.
        if (htmlCtaMatches.toList().isNullOrEmpty()) return false
        val htmlCtaEntries = htmlCtaMatches.mapNotNull { Uri.parse(it.value.removeSurrounding("\"")).authority }.toSet()
        val ctas =  htmlCtas?.map { it.redirectId }?.toSet()
        return ctas?.containsAll(htmlCtaEntries) ?: false
    }
}
