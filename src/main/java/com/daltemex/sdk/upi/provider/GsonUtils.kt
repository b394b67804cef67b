/*
 * Gson helpers for pretty-printed JSON that keeps null fields, and for parsing JSON into a given
 * class.
 */
package com.daltemex.sdk.upi.provider

import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal fun Any.toJsonString(): String = GsonBuilder().serializeNulls().setPrettyPrinting().create().toJson(this)

internal fun String.toObject(clazz: Class<Any>): Any {
    return Gson().fromJson(this, clazz)
}
