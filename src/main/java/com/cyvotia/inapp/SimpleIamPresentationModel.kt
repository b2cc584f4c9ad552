/*
 * Holds the texts, optional image and colors, and buttons of a simple in-app message.
 */
package com.cyvotia.inapp

class SimpleIamPresentationModel(
    val titleText: String,
    val bodyText: String?,
    val imageUrl: String?,
    val ctas: List<ButtonIamCta>,
    val textColor: String?,
    val backgroundColor: String?,
    report: Map<String, String>
) : IamPresentationModel(report)
