package standin

import com.daltemex.sdk.upi.provider.getHash
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the UPI SDK's payment gateway (a payment server, not rebuilt here): an in-process
 * HTTP server on 127.0.0.1, started once per JVM; the SDK reaches it through -Ddaltemex.baseUrl=[baseUrl].
 * - upi/intent: checks the request's HASH with the merchant's secret ([merchants]) and answers an
 *   INTENT_STRING for the order, or an empty one with the reason.
 * - transact: the order's PaymentResult, Pending until a test's own [capture] makes it Captured.
 * - merchant/notify ([merchantUrl]): a merchant's endpoint, answering a MerchantResponse.
 */
object PaymentGateway {
    /** PAY_ID to the merchant's client secret. */
    val merchants = ConcurrentHashMap(mapOf(GameBackend.DALTEMEX_PAY_ID to GameBackend.daltemexSalt))
    val received = CopyOnWriteArrayList<Received>()
    private val orders = ConcurrentHashMap<String, Map<String, Any?>>()
    private val captured = ConcurrentHashMap.newKeySet<String>()

    private val port = startJsonServer(received) { exchange, body ->
        val path = exchange.requestURI.path
        when (path) {
            "/pgws/upi/intent" -> 200 to intent(body)
            "/pgws/transact" -> transact(body)
            "/merchant/notify" -> 200 to mapOf("RESPONSE_CODE" to "000", "RESPONSE_MESSAGE" to "Notification received")
            else -> 404 to mapOf("RESPONSE_MESSAGE" to "Not found: $path")
        }
    }
    val baseUrl = "http://127.0.0.1:$port/pgws/"
    val merchantUrl = "http://127.0.0.1:$port/merchant/notify"

    /** Marks the order paid, as the bank's confirmation would. */
    fun capture(orderId: String) {
        captured += orderId
    }

    private fun hashError(body: Map<String, Any?>): String? {
        val secret = merchants[body["PAY_ID"]] ?: return "Unknown PAY_ID"
        return if (getHash(secret, body) == body["HASH"]) null else "Invalid HASH"
    }

    private fun intent(body: Map<String, Any?>): Map<String, Any?> {
        val orderId = body["ORDER_ID"] as String
        val error = hashError(body)
        if (error == null) orders[orderId] = body
        val amount = "%.2f".format((body["AMOUNT"] as String).toLong() / 100.0)
        val currency = if (body["CURRENCY_CODE"] == "356") "INR" else body["CURRENCY_CODE"]
        return mapOf(
            "RESPONSE_CODE" to if (error == null) "000" else "300",
            "RESPONSE_MESSAGE" to (error ?: "SUCCESS"),
            "ORDER_ID" to orderId, "PAY_ID" to body["PAY_ID"], "AMOUNT" to body["AMOUNT"],
            "INTENT_STRING" to if (error != null) "" else "upi://pay?pa=merchant${body["PAY_ID"]}@bank" +
                "&pn=Merchant${body["PAY_ID"]}&mc=5816&tr=$orderId&am=$amount&mam=$amount&cu=$currency"
        )
    }

    private fun transact(body: Map<String, Any?>): Pair<Int, Any> {
        val orderId = body["ORDER_ID"] as String
        val order = orders[orderId]
        val error = hashError(body) ?: if (order == null) "Unknown ORDER_ID" else null
        if (error != null) return 400 to mapOf("RESPONSE_CODE" to "300", "RESPONSE_MESSAGE" to error)
        val paid = orderId in captured
        return 200 to mapOf(
            "RESPONSE_CODE" to if (paid) "000" else "006",
            "RESPONSE_MESSAGE" to if (paid) "SUCCESS" else "Pending",
            "STATUS" to if (paid) "Captured" else "Pending",
            "ORDER_ID" to orderId, "PAY_ID" to body["PAY_ID"], "AMOUNT" to order!!["AMOUNT"],
            "TXN_ID" to "TXN$orderId", "IS_STATUS_FINAL" to if (paid) "Y" else "N"
        )
    }
}
