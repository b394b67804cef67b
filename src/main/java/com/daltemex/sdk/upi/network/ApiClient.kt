/*
 * Holds one shared Retrofit setup, and the services and repository built from it, choosing the
 * gateway base URL from the environment. Each rebuild makes a new Retrofit client, then both
 * service proxies, then a PaymentsRepository that wraps them, so the repository uses the services
 * of the same client. Read apiService, merchantService or paymentsRepository again after
 * updateRestClient, because references taken earlier still point at the old base URL.
 */
package com.daltemex.sdk.upi.network

import com.daltemex.sdk.upi.DaltemexConstants
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private lateinit var restClient: Retrofit
    lateinit var apiService: ApiService
    lateinit var merchantService: MerchantService
    lateinit var paymentsRepository: PaymentsRepository
    var env: String

    init {
        // The first client is built before env is set, so it falls back to the UAT base URL
        restClient = createRetrofitClient()
        apiService = restClient.create(ApiService::class.java)
        merchantService = restClient.create(MerchantService::class.java)
        paymentsRepository = PaymentsRepository(merchantService, apiService)
        env = DaltemexConstants.ENV_UAT
    }

    private fun createRetrofitClient(): Retrofit {
        val baseUrl = getBaseUrl(env)
        val logging = HttpLoggingInterceptor()

        logging.setLevel(HttpLoggingInterceptor.Level.BODY)

        val clientBuilder = OkHttpClient.Builder()
        val client = clientBuilder.build()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
    }

    private fun getBaseUrl(env: String): String {
        // The daltemex.baseUrl system property points every environment at another gateway.
        System.getProperty("daltemex.baseUrl")?.let { return it }
        // Only ENV_PROD selects the production URL, and any other value gets the UAT one.
        return if (env == DaltemexConstants.ENV_PROD) {
            "https://www.daltemex.com/pgws/"
        } else {
            "https://uat.daltemex.com/pgws/"
        }
    }

    internal fun updateRestClient(env: String) {
        // env has to be assigned before createRetrofitClient runs, because that call reads it to
        // pick the base URL.
        this.env = env
        restClient = createRetrofitClient()
        apiService = restClient.create(ApiService::class.java)
        merchantService = restClient.create(MerchantService::class.java)
        paymentsRepository = PaymentsRepository(merchantService, apiService)
    }
}
