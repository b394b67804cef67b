package com.daltemex.sdk.upi.provider

/**
 * isValidUpiDeeplink checks each entry as a substring of the deeplink.
 */
internal object Validations {
    // Required Fields:->
    val requiredFields = arrayOf("pa","pn","mc","tr","tr","am","mam","cu")

    //Response Codes:->
    //Success
    const val VALIDATION_SUCCESS = "SUCCESS"
}
