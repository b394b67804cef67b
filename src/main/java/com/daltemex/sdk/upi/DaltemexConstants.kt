/*
 * Shared string constants: transaction status labels, tilde, equals and empty-string tokens, and
 * two environment identifiers.
 */
package com.daltemex.sdk.upi

object DaltemexConstants {

    const val APPROVED = "Approved"
    const val DECLINED = "Declined"
    const val CAPTURED = "Captured"
    const val TILDA = "~"
    const val EMPTY_STRING = ""
    const val EQUALS = "="
    const val ENV_UAT = "ENV_UAT"
    const val ENV_PROD = "ENV_PROD"
}
