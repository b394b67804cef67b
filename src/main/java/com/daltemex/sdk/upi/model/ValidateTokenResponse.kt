/*
 * Gson body of a token validation reply, in which each field stays null when its JSON key is
 * absent.
 */
package com.daltemex.sdk.upi.model

import com.google.gson.annotations.SerializedName

data class ValidateTokenResponse(
    @SerializedName("RESPONSE_CODE")
    var responseCode: String? = null,
    @SerializedName("PG_TXN_MESSAGE")
    var pgTxnMessage: String? = null,
    @SerializedName("RESPONSE_MESSAGE")
    var responseMessage: String? = null,
)
