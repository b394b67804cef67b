/*
 * Gson body that serializes the token under the AUTHENTICATION_TOKEN JSON key.
 */
package com.daltemex.sdk.upi.model

import com.google.gson.annotations.SerializedName

data class ValidateTokenRequest(
    @SerializedName("AUTHENTICATION_TOKEN")
    var authenticationToken: String? = null,
)
