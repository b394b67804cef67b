/*
 * Result of one transaction, where every field except the non-null status may be null.
 */
package com.daltemex.sdk.upi.model

data class TransactionDetails(
    val transactionId: String?,
    val responseCode: String?,
    val approvalRefNo: String?,
    val transactionStatus: TransactionStatus,
    val transactionRefId: String?,
    val amount: String?,
)
