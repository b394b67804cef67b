/*
 * Lazily builds one shared Retrofit instance on first use. Its OkHttp client has 60-second
 * timeouts, a logging interceptor, and an interceptor that adds JSON and auth headers to every
 * request. getApiInterface triggers the build. getConverter reads the cached instance directly, so
 * it throws unless getApiInterface has run first.
 */
package com.garrovik.androidplugin.retrofit

import com.garrovik.androidplugin.PluginInterface
import com.garrovik.androidplugin.model.ApiError
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private var retrofit: Retrofit? = null

    private const val API_CALL_TIMEOUT = 60L
    fun getApiInterface(): ApiInterface {
        return getApiClientServer().create(ApiInterface::class.java)
    }

    /**
     * Parses an error response body into ApiError with the same Gson setup as successful
     * responses.
     */
    fun getConverter(): Converter<ResponseBody, ApiError> {
        return retrofit!!.responseBodyConverter(ApiError::class.java, arrayOfNulls(0))
    }

    private fun getApiClientServer(): Retrofit {
        if (retrofit == null) {
            val builder = OkHttpClient().newBuilder()
                .connectTimeout(API_CALL_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(API_CALL_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(API_CALL_TIMEOUT, TimeUnit.SECONDS)
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS
            // Bodies carry gateway credentials and payer data: a production client logs headers only.
            if (!PluginInterface.IS_PRODUCTION) httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            // Redacted headers appear in the log with their values masked.
            httpLoggingInterceptor.redactHeader("Authorization")
            httpLoggingInterceptor.redactHeader("x-api-token")
            builder.addInterceptor(httpLoggingInterceptor)
            // The token values are read from PluginInterface each time a request runs, so token
            // changes after the build still apply. The logging interceptor was added first, so it
            // runs first and logs each request without these headers.
            builder.addInterceptor { chain -> chain.proceed(chain.request().newBuilder().addHeader("Content-Type", "application/json").addHeader("Accept", "application/json").addHeader("x-api-token", PluginInterface.X_API_TOKEN).addHeader("Authorization", "Bearer ${PluginInterface.USER_API_TOKEN}").build()) }

            val okHttpClient = builder.build()
            // API_BASE_URL is read only at this first build, so later changes to it are not picked
            // up.
            retrofit = Retrofit.Builder().client(okHttpClient).addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder().setLenient().create())).baseUrl(PluginInterface.API_BASE_URL).build()

        }
        return retrofit!!
    }

}
