@file:JvmName("ApiServiceKt")

package com.daltemex.sdk.upi.network

/**
 * There is no leading slash, so the path is appended after /pgws/ instead of replacing it.
 */
const val GENERATE_INTENT_STRING = "upi/intent"

const val NOTIFY_DALTEMEX = "transact"
