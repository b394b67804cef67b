package standin

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * Stand-in for the game backend that the plug-in's baseUrl names (a game's server, not rebuilt
 * here): an in-process HTTP server on 127.0.0.1, started once per JVM, for one user and wallet.
 * - GET payment_gateway/config: the [pgType] it runs with.
 * - POST payment_gateway/order/create {amount, target_app}: an order of that pg_type with the block
 *   its gateway reads, or {"message": …} for an amount past [MAX_DEPOSIT].
 * - POST payment_gateway/order/status {order_id, pg_client_response}: PENDING until a test's own
 *   [settle] makes it SUCCESS (the wallet grows by the amount) or FAILED.
 * Every call needs an x-api-token and a Bearer token, as the real backend does.
 */
object GameBackend {
    const val MAX_DEPOSIT = 100000
    const val USER_NAME = "Asha"
    const val USER_PHONE = "9876543210"
    const val USER_EMAIL = "asha@example.com"

    /** The UPI SDK merchant this backend's daltemex orders are paid to (see [PaymentGateway]). */
    const val DALTEMEX_PAY_ID = "1001"
    val daltemexSalt = UUID.randomUUID().toString()

    /** SabPaisa credentials: AES key and IV of 16 bytes each. */
    val sabPaisaKey = UUID.randomUUID().toString().replace("-", "").take(16)
    val sabPaisaIv = UUID.randomUUID().toString().replace("-", "").take(16)

    @Volatile
    var pgType = 4
    @Volatile
    var wallet = 0.0
    val received = CopyOnWriteArrayList<Received>()

    private class Order(val amount: Int, var status: String = "PENDING")

    private val orders = ConcurrentHashMap<String, Order>()
    private val nextOrder = AtomicInteger(1000)

    val baseUrl: String = "http://127.0.0.1:${startJsonServer(received) { exchange, body ->
        val path = exchange.requestURI.path
        val headers = exchange.requestHeaders
        val bearer = headers.getFirst("Authorization")?.removePrefix("Bearer ")
        when {
            headers.getFirst("x-api-token").isNullOrEmpty() || bearer.isNullOrEmpty() || bearer == "null" ->
                401 to mapOf("message" to "Unauthenticated.")
            path.endsWith("/payment_gateway/config") -> 200 to mapOf("response" to mapOf("pg_type" to pgType))
            path.endsWith("/payment_gateway/order/create") -> createOrder(body)
            path.endsWith("/payment_gateway/order/status") -> orderStatus(body)
            else -> 404 to mapOf("message" to "Not found: $path")
        }
    }}/"

    /** Settles an order as SUCCESS or FAILED, as the payment gateway's notice to the backend would. */
    fun settle(orderId: String, status: String) {
        val order = orders.getValue(orderId)
        if (status == "SUCCESS" && order.status != "SUCCESS") wallet += order.amount
        order.status = status
    }

    private fun createOrder(body: Map<String, Any?>): Pair<Int, Any> {
        val amount = (body["amount"] as? Number)?.toInt() ?: return 422 to mapOf("message" to "The amount field is required.")
        if (amount <= 0 || amount > MAX_DEPOSIT) return 422 to mapOf("message" to "The amount must be between 1 and $MAX_DEPOSIT.")
        val orderId = "ORD" + nextOrder.incrementAndGet()
        orders[orderId] = Order(amount)
        val upi = "pay?pa=deposits@bank&pn=GameDeposits&mc=5816&tr=$orderId&am=$amount.00&cu=INR"
        val gateway: Pair<String, Any> = when (pgType) {
            1 -> "cashfree" to mapOf("payment_session_id" to "session_$orderId")
            2 -> "daltemex" to mapOf("pay_id" to DALTEMEX_PAY_ID, "client_salt" to daltemexSalt)
            3 -> "subpaisa" to mapOf(
                "client_code" to "GAME01", "username" to "game_user", "password" to "game_pass",
                "auth_key" to sabPaisaKey, "auth_iv" to sabPaisaIv
            )
            4 -> "phonepe" to mapOf("url" to "ppesim://$upi")
            else -> "spi" to mapOf("qr_string" to "upi://$upi")
        }
        return 200 to mapOf(
            "response" to mapOf(
                "order_id" to orderId, "pg_type" to pgType.toString(), "amount" to amount,
                "user_name" to USER_NAME, "user_phone" to USER_PHONE, "user_email" to USER_EMAIL, gateway
            )
        )
    }

    private fun orderStatus(body: Map<String, Any?>): Pair<Int, Any> {
        val orderId = body["order_id"] as? String
        val order = orders[orderId] ?: return 404 to mapOf("message" to "Order $orderId not found.")
        return 200 to mapOf(
            "response" to mapOf(
                "order_id" to orderId, "wallet" to wallet, "wallet_win" to 0.0,
                "transaction_status" to order.status, "transaction_amount" to order.amount
            )
        )
    }
}
