/*
 * Contract for a screen that opens the UPI app chooser.
 */
package com.daltemex.sdk.upi.ui

interface AppChooserImpl {
    fun openUpiAppChooser()
}
