/*
 * Holds one payment response as Gson maps it, each property bound by @SerializedName to an
 * upper-case JSON key rather than its Kotlin name. Every property is a nullable String defaulting
 * to null, so a key missing from the JSON leaves that property null instead of failing the parse.
 */
package com.daltemex.sdk.upi.model

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor. Amounts,
 * codes and IS_STATUS_FINAL all stay text, so callers must parse and null-check them before doing
 * arithmetic or comparisons.
 */
data class PaymentResult(
    @SerializedName("RESPONSE_DATE_TIME")
    var responseDateTime: String? = null,
    @SerializedName("RESPONSE_CODE")
    var responseCode: String? = null,
    @SerializedName("TXN_ID")
    var txnId: String? = null,
    @SerializedName("MOP_TYPE")
    var mopType: String? = null,
    @SerializedName("CARD_MASK")
    var cardMask: String? = null,
    @SerializedName("ACQ_ID")
    var acqId: String? = null,
    @SerializedName("TXNTYPE")
    var txnType: String? = null,
    @SerializedName("CURRENCY_CODE")
    var currencyCode: String? = null,
    @SerializedName("PAYMENT_TYPE")
    var paymentType: String? = null,
    @SerializedName("PG_TXN_MESSAGE")
    var pgTxnMessage: String? = null,
    @SerializedName("STATUS")
    var status: String? = null,
    @SerializedName("PG_REF_NUM")
    var pgRefNum: String? = null,
    @SerializedName("PAY_ID")
    var payId: String? = null,
    @SerializedName("ORDER_ID")
    var orderId: String? = null,
    @SerializedName("AMOUNT")
    var amount: String? = null,
    @SerializedName("RESPONSE_MESSAGE")
    var responseMessage: String? = null,
    @SerializedName("TOTAL_AMOUNT")
    var totalAmount: String? = null,
    @SerializedName("CUST_NAME")
    var custName: String? = null,
    @SerializedName("ORIGIN_TXN_ID")
    var originTxnId: String? = null,
    @SerializedName("IS_STATUS_FINAL")
    var isStatusFinal: String? = null,
    @SerializedName("RRN")
    var rrn: String? = null,
    @SerializedName("SURCHARGE_FLAG")
    var surchargeFlag: String? = null
)
