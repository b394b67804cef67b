/*
 * Holds one UPI app's package name, display name and icon drawable.
 */
package com.garrovik.androidplugin.activity

import android.graphics.drawable.Drawable

class UpiModel(val packageName: String, val appName: String, val appIcon: Drawable)
