/*
 * Gson-mapped envelope holding a message and a typed response, each null when absent from the
 * JSON.
 */
package com.garrovik.androidplugin.model

import com.google.gson.annotations.SerializedName

class BaseResponse<T> {
    @SerializedName("message")
    val message: String? = null

    @SerializedName("response")
    val response: T? = null

}
