/*
 * Exception whose message names the missing UPI app's package when one is given, and otherwise
 * leaves it out.
 */
package com.daltemex.sdk.upi.exception

class AppNotFoundException(appPackage: String?) : Exception(
    """
    No UPI app${appPackage?.let { " with package name '$it'" } ?: ""} exists on this device to perform this transaction.
""".trimIndent()
)
