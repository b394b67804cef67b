package com.daltemex.sdk.upi.ui

/**
 * Values for PaymentViewModel.transactionState; cancelled is the starting value.
 */
internal const val TRANSACTION_STATE_SUCCESS = 3
internal const val TRANSACTION_STATE_CANCELLED = 2
