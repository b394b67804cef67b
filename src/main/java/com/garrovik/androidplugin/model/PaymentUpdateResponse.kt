/*
 * Maps a payment-update reply onto Kotlin names through Gson SerializedName keys. Numeric fields
 * default to 0.0 and strings to null, and setters are private.
 */
package com.garrovik.androidplugin.model

import com.google.gson.annotations.SerializedName

class PaymentUpdateResponse {
    @SerializedName("order_id")
    var orderId: String? = null
        private set

    @SerializedName("wallet")
    var wallet = 0.0
        private set

    @SerializedName("wallet_win")
    var walletWin = 0.0
        private set

    @SerializedName("transaction_status")
    var transactionStatus: String? = null
        private set

    @SerializedName("transaction_amount")
    var transactionAmount = 0.0
        private set
}
