/*
 * Declares the gateway endpoints, and both paths are relative, so with a base ending in pgws/ the
 * intent call posts to pgws/upi/intent. generateIntentString returns a Call that the caller must
 * execute, while notifyDaltemex suspends and returns the Response.
 */
@file:JvmName("ApiServiceKt")

package com.daltemex.sdk.upi.network

import com.daltemex.sdk.upi.model.IntentStringRequest
import com.daltemex.sdk.upi.model.IntentStringResponse
import com.daltemex.sdk.upi.model.NotifyRequest
import com.daltemex.sdk.upi.model.PaymentResult
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {

    @POST(GENERATE_INTENT_STRING)
    fun generateIntentString(@Body intentStringRequest: IntentStringRequest): Call<IntentStringResponse>

    @POST(NOTIFY_DALTEMEX)
    suspend fun notifyDaltemex(@Body notifyRequest: NotifyRequest): Response<PaymentResult>
}

const val GENERATE_INTENT_STRING = "upi/intent"

const val NOTIFY_DALTEMEX = "transact"
