package com.daltemex.sdk.upi.model

import com.google.gson.annotations.SerializedName

/**
 * Sent to the gateway once the UPI app hands back, so it can confirm the payment. Gson writes each
 * field under its SerializedName key.
 */
data class NotifyRequest(
    @SerializedName("AMOUNT") val amount: String,
    @SerializedName("PAY_ID") val payId: String,
    @SerializedName("ORDER_ID") val orderId: String,
    @SerializedName("STATUS") val status: String,
    @SerializedName("CURRENCY_CODE") val currencyCode: String
) {
    // Set by the SDK; kept out of equals, hashCode, toString and copy
    @SerializedName("HASH")
    internal var hash: String? = null
}
