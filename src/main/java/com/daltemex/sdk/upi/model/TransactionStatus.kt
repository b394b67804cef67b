/*
 * Lists the three outcomes a transaction can have, as carried in TransactionDetails.
 */
package com.daltemex.sdk.upi.model

enum class TransactionStatus {
    FAILURE,
    SUCCESS,
    SUBMITTED,
}
