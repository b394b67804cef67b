package com.daltemex.sdk.upi.network

import com.daltemex.sdk.upi.model.MerchantRequest
import com.daltemex.sdk.upi.model.MerchantResponse
import com.daltemex.sdk.upi.model.NotifyRequest
import com.daltemex.sdk.upi.model.PaymentResult
import com.daltemex.sdk.upi.model.ResultStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

class PaymentsRepository(
    val merchantService: MerchantService,
    val apiService: ApiService,
){

    /**
     * Retrofit gives a null body for non-2xx responses, so those also become failures, as do
     * network errors such as a timeout or no connection.
     */
    suspend fun notifyDaltemex(notifyRequest: NotifyRequest): ResultStatus<PaymentResult> =
        withContext(Dispatchers.IO) {
            val response = try { apiService.notifyDaltemex(notifyRequest) } catch (e: IOException) { return@withContext ResultStatus.failure(e) }
            val resp = response.body()
            if(resp != null) {
                ResultStatus.success(resp)
            } else {
                ResultStatus.failure(Exception("Api Error: No Data Found"))
            }
        }

    /**
     * This follows the same null-body rule as notifyDaltemex. An absolute url bypasses the
     * configured base URL.
     */
    suspend fun notifyMerchant(url: String, merchantRequest: MerchantRequest): ResultStatus<MerchantResponse> =
        withContext(Dispatchers.IO) {
            val response = try { merchantService.notifyMerchant(url, merchantRequest) } catch (e: IOException) { return@withContext ResultStatus.failure(e) }
            val resp = response.body()
            if(resp != null) {
                ResultStatus.success(resp)
            } else {
                ResultStatus.failure(Exception("Api Error: No Data Found"))
            }
        }
}
