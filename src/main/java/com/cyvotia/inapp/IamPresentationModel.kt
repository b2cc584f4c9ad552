/*
 * Base for in-app message presentation data: a report map plus a mutable assetFile value.
 */
package com.cyvotia.inapp

abstract class IamPresentationModel(val report: Map<String, String> = mapOf()) {
    var assetFile: String? = null
}
