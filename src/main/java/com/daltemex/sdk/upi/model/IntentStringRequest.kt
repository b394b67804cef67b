/*
 * Gson-serialisable request whose fields map to upper-case JSON keys such as AMOUNT and ORDER_ID
 * through @SerializedName. Amount, currency code, email, phone, order id and pay id are required.
 * The remaining fields default to null and stay mutable after construction.
 */
package com.daltemex.sdk.upi.model

import com.google.gson.annotations.SerializedName

/**
 * With Gson's default settings null fields are omitted, so any optional value left unset drops its
 * key from the JSON unless serializeNulls is enabled.
 */
data class IntentStringRequest(
    @SerializedName("AMOUNT") val amount: String,
    @SerializedName("CURRENCY_CODE") val currencyCode: String,
    @SerializedName("CUST_EMAIL") val custEmail: String,
    @SerializedName("CUST_ID") var custId: String? = null,
    @SerializedName("CUST_NAME") var custName: String? = null,
    @SerializedName("CUST_PHONE") val custPhone: String,
    @SerializedName("CUST_SHIP_NAME") var custShipName: String? = null,
    @SerializedName("CUST_SHIP_PHONE") var custShipPhone: String? = null,
    @SerializedName("CUST_STREET_ADDRESS1") var custStreetAddress1: String? = null,
    @SerializedName("MDF1") var mdf1: String? = null,
    @SerializedName("MDF2") var mdf2: String? = null,
    @SerializedName("MERCHANT_PAYMENT_TYPE") var merchantPaymentType: String? = null,
    @SerializedName("ORDER_ID") val orderId: String,
    @SerializedName("PAY_ID") val payId: String,
    @SerializedName("PRODUCT_DESC") var productDesc: String? = null
) {
    // Set by the SDK; kept out of equals, hashCode, toString and copy
    @SerializedName("HASH")
    internal var hash: String? = null
}
