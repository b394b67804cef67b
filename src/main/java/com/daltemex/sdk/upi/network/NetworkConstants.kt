/*
 * Keeps response code "800" as a compile-time constant named CODE_VALID_TOKEN.
 */
package com.daltemex.sdk.upi.network

object NetworkConstants {
    const val CODE_VALID_TOKEN = "800"
}
