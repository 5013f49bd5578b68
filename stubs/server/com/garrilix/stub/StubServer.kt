// Stand-in for the app's server: the same HTTP API on 127.0.0.1 at a free port, answering from the
// data files in stubs/server/data and serving the placeholder files in stubs/server/media.
package com.garrilix.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/** Each feature adds its endpoints (path without the leading slash → handler) in its own file. */
interface Feature {
    fun routes(): Map<String, (Call) -> Any?>
}

class ApiError(val status: Int, message: String) : RuntimeException(message)

class Call(val base: String, val params: Map<String, String>) {
    fun param(name: String) = params[name] ?: throw ApiError(400, "缺少参数 $name")

    fun intParam(name: String) = param(name).toIntOrNull() ?: throw ApiError(400, "参数 $name 不是数字")

    /** A data file's relative link made absolute on this server. */
    fun link(path: String) = if (path.isEmpty() || "://" in path) path else base + path
}

object StubServer {
    private val gson = Gson()
    private val features by lazy { listOf(MineApi, SoundApi, VideoApi, WalletApi, GameApi) }
    private var baseUrl: String? = null

    fun data(name: String): JsonObject =
        StubServer::class.java.getResourceAsStream("/data/$name.json")!!.reader().use { gson.fromJson(it, JsonObject::class.java) }

    /** Starts the server once; returns its base URL, ending with '/'. */
    @Synchronized
    fun start(): String = baseUrl ?: run {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val base = "http://127.0.0.1:${server.address.port}/"
        val routes = features.flatMap { it.routes().entries }.associate { it.key to it.value }
        server.createContext("/") { exchange ->
            try {
                handle(exchange, base, routes)
            } finally {
                exchange.close()
            }
        }
        server.start()
        base.also { baseUrl = it }
    }

    private fun handle(exchange: HttpExchange, base: String, routes: Map<String, (Call) -> Any?>) {
        val path = exchange.requestURI.path.removePrefix("/")
        if (path.startsWith("media/")) {
            val file = StubServer::class.java.getResourceAsStream("/$path")?.use { it.readBytes() }
            return reply(exchange, if (file == null) 404 else 200, file ?: ByteArray(0), mediaType(path))
        }
        val params = query(exchange.requestURI.rawQuery) + query(exchange.requestBody.reader().readText())
        val (status, body) = try {
            val handler = routes[path] ?: throw ApiError(404, "没有这个接口: $path")
            200 to mapOf("code" to 0, "msg" to "ok", "result" to handler(Call(base, params)))
        } catch (e: ApiError) {
            e.status to mapOf("code" to e.status, "msg" to e.message)
        }
        reply(exchange, status, gson.toJson(body).toByteArray(), "application/json; charset=utf-8")
    }

    private fun query(text: String?): Map<String, String> = text.orEmpty().split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun mediaType(path: String) = when (path.substringAfterLast('.')) {
        "png" -> "image/png"
        "html" -> "text/html; charset=utf-8"
        "mp3" -> "audio/mpeg"
        "mp4" -> "video/mp4"
        else -> "application/octet-stream"
    }

    private fun reply(exchange: HttpExchange, status: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong().takeIf { it > 0 } ?: -1)
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }
}
