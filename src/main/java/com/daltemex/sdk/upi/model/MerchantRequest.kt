/*
 * Holds one payment transaction record for Gson to read or write, with each nullable String
 * property bound to the upper-case JSON key named in its SerializedName annotation rather than to
 * its Kotlin name. Every property is mutable and defaults to null, so a key missing from the JSON
 * leaves its field null.
 */
package com.daltemex.sdk.upi.model

import com.google.gson.annotations.SerializedName

/**
 * Amounts, dates and codes stay as raw strings with no parsing or checks, and the generated
 * equals, hashCode, toString and copy cover only these constructor properties.
 */
data class MerchantRequest(
    @SerializedName("RESPONSE_DATE_TIME") var responseDateTime: String? = null,
    @SerializedName("RESPONSE_CODE") var responseCode: String? = null,
    @SerializedName("TXN_ID") var txnId: String? = null,
    @SerializedName("MOP_TYPE") var mopType: String? = null,
    @SerializedName("ACQ_ID") var acqId: String? = null,
    @SerializedName("TXNTYPE") var txnType: String? = null,
    @SerializedName("CURRENCY_CODE") var currencyCode: String? = null,
    @SerializedName("PAYMENT_TYPE") var paymentType: String? = null,
    @SerializedName("PG_TXN_MESSAGE") var pgTxnMessage: String? = null,
    @SerializedName("STATUS") var status: String? = null,
    @SerializedName("PG_REF_NUM") var pgRefNum: String? = null,
    @SerializedName("PAY_ID") var payId: String? = null,
    @SerializedName("ORDER_ID") var orderId: String? = null,
    @SerializedName("AMOUNT") var amount: String? = null,
    @SerializedName("RESPONSE_MESSAGE") var responseMessage: String? = null,
    @SerializedName("TOTAL_AMOUNT") var totalAmount: String? = null,
    @SerializedName("CUST_NAME") var custName: String? = null,
    @SerializedName("CUST_ID") var custId: String? = null,
    @SerializedName("CUST_PHONE") var custPhone: String? = null,
    @SerializedName("CUST_EMAIL") var custEmail: String? = null,
    @SerializedName("CARD_MASK") var cardMask: String? = null,
    @SerializedName("RESPONSE_DATE") var responseDate: String? = null,
    @SerializedName("RRN") var rrn: String? = null,
    @SerializedName("CARD_HOLDER_NAME") var cardHolderName: String? = null,
    @SerializedName("PRODUCT_DESC") var productDesc: String? = null,
    @SerializedName("INTERNAL_CUST_DOMAIN") var internalCustDomain: String? = null,
    @SerializedName("RETURN_URL") var returnUrl: String? = null,
    @SerializedName("ORIG_TXN_ID") var origTxnId: String? = null
) {
    // Declared in the body, so it is left out of equality, copy and toString, while Gson still
    // maps it under the HASH key.
    @SerializedName("HASH")
    internal var hash: String? = null
}
