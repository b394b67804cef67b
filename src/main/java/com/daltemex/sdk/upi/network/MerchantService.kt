/*
 * Posts a merchant request to a URL the caller supplies, and because of @Url, a full URL overrides
 * the Retrofit base URL.
 */
package com.daltemex.sdk.upi.network

import com.daltemex.sdk.upi.model.MerchantRequest
import com.daltemex.sdk.upi.model.MerchantResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface MerchantService {

    @POST
    suspend fun notifyMerchant(@Url url: String,@Body merchantRequest: MerchantRequest): Response<MerchantResponse>
}
