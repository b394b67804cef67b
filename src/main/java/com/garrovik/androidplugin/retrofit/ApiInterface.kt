/*
 * Declares the Retrofit endpoints. Both POST calls take their target URL at call time through @Url
 * and send the map as a JSON body. getPGType fetches the gateway config from a fixed path under
 * the base URL. Every response is wrapped in BaseResponse.
 */
package com.garrovik.androidplugin.retrofit

import com.garrovik.androidplugin.model.BaseResponse
import com.garrovik.androidplugin.model.CFTokenResponse
import com.garrovik.androidplugin.model.PaymentUpdateResponse
import com.garrovik.androidplugin.model.PgTypeResponse

import java.util.HashMap

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiInterface {

    @POST
    fun paymentUpdate(
        @Url url: String,
        @Body requestMap: HashMap<String, String>
    ): Call<BaseResponse<PaymentUpdateResponse>>


    @POST
    fun getCFToken(
        @Url url: String,
        @Body requestMap: HashMap<String, Any>
    ): Call<BaseResponse<CFTokenResponse>>

    @GET("payment_gateway/config")
    fun getPGType(
    ): Call<BaseResponse<PgTypeResponse>>

}
