/*
 * Callback contract that delivers two wallet amounts once a payment succeeds.
 */
package com.garrovik.androidplugin

interface PluginCallBack {
    fun onPaymentSuccess(wallet: Double, walletWin: Double)
}
