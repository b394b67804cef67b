package com.daltemex.sdk.upi.model

import com.google.gson.annotations.SerializedName

/**
 * The merchant's answer to a MerchantRequest. Every field defaults to null, so keys missing from
 * the JSON stay null.
 */
data class MerchantResponse(
    @SerializedName("RESPONSE_CODE")
    var responseCode: String? = null,
    @SerializedName("RESPONSE_MESSAGE")
    var responseMessage: String? = null,
)
