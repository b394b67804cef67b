/*
 * Process-wide holder for one PaymentStatusListener that can be set only within this module.
 */
package com.daltemex.sdk.upi.listener

object Singleton {
    internal var listener: PaymentStatusListener? = null
}
