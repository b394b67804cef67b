/*
 * Holds a payment-order reply: shared order and user fields, plus one nullable block for each
 * gateway, each holding that gateway's own parameters as a data class. Every setter is private, so
 * outside code can only read these properties, and each one stays null until it is filled.
 */
package com.garrovik.androidplugin.model

class CFTokenResponse {
    var notify_url: String? = null
        private set
    var pg_type: String? = null
        private set
    var amount: Int? = null
        private set
    var order_id: String? = null
        private set
    var user_name: String? = null
        private set
    var user_phone: String? = null
        private set
    var user_email: String? = null
        private set
    /**
     * Each gateway block is independently nullable, so a reader must null-check the block it needs
     * rather than assume one is present.
     */
    var cashfree: CashFreePGResponse? = null
        private set
    var subpaisa: SabPaisaPGResponse? = null
        private set
    var daltemex: DaltemexPGResponse? = null
        private set
    var phonepe: PhonePe? = null
        private set
    var spi: SPI? = null
        private set

    data class CashFreePGResponse(
        val payment_session_id: String
    )

    data class SabPaisaPGResponse(
        val client_code: String,
        val username: String,
        val password: String,
        val auth_key: String,
        val auth_iv: String
    )

    data class DaltemexPGResponse(
        val pay_id: String,
        val client_salt: String
    )

    /**
     * The PhonePe redirect is reached through temp.data.instrumentResponse.redirectInfo, which
     * holds the url and method, separate from the top-level url field here.
     */
    data class PhonePe(
        val base64_body: String,
        val checksum: String,
        val api_endpoint: String,
        val url: String,
        val temp: Temp
    )

    data class SPI(
        val qr_string: String
    )

    data class Temp(
        val success: Boolean,
        val code: String,
        val message: String,
        val data: Data
    )

    data class Data(
        val merchantId: String,
        val merchantTransactionId: String,
        val instrumentResponse: InstrumentResponse
    )

    data class InstrumentResponse(
        val type: String,
        val redirectInfo: RedirectInfo
    )

    data class RedirectInfo(
        val url: String,
        val method: String
    )
}
