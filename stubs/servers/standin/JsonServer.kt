package standin

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * The HTTP part the two server stand-ins share: JSON in and out on 127.0.0.1, at a free port.
 * Each request is added to [received]; [answer] gets the exchange and the parsed JSON body and gives
 * the status code and the answer.
 */
internal fun startJsonServer(
    received: MutableList<Received>, answer: (HttpExchange, Map<String, Any?>) -> Pair<Int, Any>
): Int {
    val gson = Gson()
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
        val text = exchange.requestBody.reader().readText()
        val body: Map<String, Any?> =
            if (text.isBlank()) emptyMap() else gson.fromJson(text, object : TypeToken<Map<String, Any?>>() {}.type)
        received += Received(exchange.requestURI.path, body)
        val (code, reply) = try {
            answer(exchange, body)
        } catch (e: Exception) {
            500 to mapOf("message" to e.toString())
        }
        val bytes = gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
    return server.address.port
}

/** One request a stand-in received: its path and JSON body. */
data class Received(val path: String, val body: Map<String, Any?>)
