/*
 * Stand-in for the app's backend (the hosts of newApi/liveApi) and for WeChat's OAuth API
 * (getOtherApi): an HTTP server on 127.0.0.1 whose answers are computed from each request and the
 * state it keeps in memory (Store), first loaded from seed.json.
 */
package server

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.UUID

/** A refused request: [code] and a readable message go back in the envelope. */
class ApiError(val code: Int, message: String) : Exception(message)

/** Page [page] (from 1) of [size] items. */
internal fun <T> List<T>.page(page: Int, size: Int): List<T> = drop((page - 1).coerceAtLeast(0) * size).take(size)

class Upload(val fileName: String, val bytes: ByteArray)

/** One request: its query, form and multipart fields, its files and its login token. */
class Call(val backend: Backend, val params: Map<String, String>, val files: Map<String, Upload>, val token: String?) {
    val store get() = backend.store

    /** The logged-in user; 4040 when the token is missing or expired. */
    val user: User by lazy {
        store.userByToken(token) ?: throw ApiError(4040, "登录已过期，请重新登录")
    }

    fun param(name: String): String = params[name]?.takeIf { it.isNotEmpty() } ?: throw ApiError(1002, "缺少参数 $name")

    fun opt(name: String): String = params[name] ?: ""
}

/**
 * Starts with [start] (port 0 takes any free port, then [port] tells which) and ends with [stop].
 * Endpoint groups register in Routes.kt: `/api/<name>` answers {code, message, data}.
 */
class Backend(seed: File? = File("stubs/server/seed.json").takeIf { it.exists() },
              val imAppId: Int = Integer.getInteger("im.app.id", 0)) {
    val gson = Gson()
    /** The server's clock in milliseconds; tests may move it on. */
    var now: () -> Long = System::currentTimeMillis
    val store = Store(seed?.readText()) { now() }
    private val routes = HashMap<String, (Call) -> Any?>()
    /** Uploaded files, served back as they came at their path (`/files/<name>`). */
    private val stored = HashMap<String, ByteArray>()
    private var http: HttpServer? = null

    val port: Int get() = http!!.address.port
    val url: String get() = "http://127.0.0.1:$port/"

    init {
        registerRoutes()
    }

    /** `/api/[name]`: the handler's result is the envelope's data; [login] first requires a valid token. */
    fun route(name: String, login: Boolean = true, handler: Call.() -> Any?) {
        routes["/api/$name"] = { call -> if (login) call.user; call.handler() }
    }

    /** A path answered with the handler's result as the whole JSON body (WeChat's API), or as HTML when it is a [Page]. */
    fun rawRoute(path: String, handler: Call.() -> Any) {
        routes[path] = { call -> RawJson(call.handler()) }
    }

    fun start(port: Int = 0): Backend {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange ->
                try {
                    answer(exchange)
                } finally {
                    exchange.close()
                }
            }
            start()
        }
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    /** The last SMS code sent to [phone], as the SMS gateway would show it. */
    @Synchronized
    fun lastSms(phone: String): String? = store.sms[phone]?.code

    /** Keeps [upload] under a new name with its extension and answers the URL that serves it. */
    fun storeFile(upload: Upload): String {
        val ext = upload.fileName.substringAfterLast('.', "").takeIf { it.length in 1..5 && '/' !in it }
        val path = "/files/" + UUID.randomUUID().toString().replace("-", "") + (ext?.let { ".$it" } ?: "")
        stored[path] = upload.bytes
        return url + path.substring(1)
    }

    private class RawJson(val body: Any)

    @Synchronized
    private fun answer(exchange: HttpExchange) {
        stored[exchange.requestURI.path]?.let {
            return send(exchange, URLConnection.guessContentTypeFromName(exchange.requestURI.path) ?: "application/octet-stream", it)
        }
        val params = HashMap<String, String>()
        val files = HashMap<String, Upload>()
        exchange.requestURI.rawQuery?.let { parseForm(it, params) }
        val body = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        when {
            type.startsWith("multipart/form-data") -> parseMultipart(body, type.substringAfter("boundary=").trim('"'), params, files)
            type.startsWith("application/json") && body.isNotEmpty() ->
                gson.fromJson<Map<String, Any?>>(String(body), object : TypeToken<Map<String, Any?>>() {}.type)
                    .forEach { (k, v) -> if (v != null) params[k] = if (v is Double && v % 1 == 0.0) v.toLong().toString() else v.toString() }
            else -> parseForm(String(body), params)
        }
        val token = exchange.requestHeaders.getFirst("token") ?: params["token"]
        val path = exchange.requestURI.path
        val result: Any = try {
            val handler = routes[path] ?: throw ApiError(404, "没有这个接口：$path")
            when (val data = handler(Call(this, params, files, token))) {
                is RawJson -> data.body
                else -> Envelope(1001, "成功", data)
            }
        } catch (e: ApiError) {
            Envelope(e.code, e.message, null)
        } catch (e: Exception) {
            e.printStackTrace()
            Envelope(500, "服务器出错了：$e", null)
        }
        if (result is Page) send(exchange, "text/html; charset=utf-8", result.html.toByteArray())
        else send(exchange, "application/json; charset=utf-8", gson.toJson(result).toByteArray())
    }

    private fun send(exchange: HttpExchange, type: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private class Envelope(val code: Int, val message: String?, val data: Any?)

    private fun parseForm(text: String, into: MutableMap<String, String>) {
        for (pair in text.split('&')) {
            if (pair.isEmpty()) continue
            val k = pair.substringBefore('=')
            into[URLDecoder.decode(k, "UTF-8")] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }
    }

    private fun parseMultipart(body: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableMap<String, Upload>) {
        val data = "\r\n".toByteArray() + body
        val delimiter = "\r\n--$boundary".toByteArray()
        var at = indexOf(data, delimiter, 0)
        while (at >= 0) {
            val start = at + delimiter.size + 2
            val next = indexOf(data, delimiter, start)
            if (next < 0) break
            val headerEnd = indexOf(data, "\r\n\r\n".toByteArray(), start)
            val headers = String(data, start, headerEnd - start)
            val content = data.copyOfRange(headerEnd + 4, next)
            val name = Regex("[; ]name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: ""
            val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            if (fileName != null) files[name] = Upload(fileName, content) else params[name] = String(content)
            at = next
        }
    }

    private fun indexOf(data: ByteArray, part: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - part.size) {
            for (j in part.indices) if (data[i + j] != part[j]) continue@outer
            return i
        }
        return -1
    }
}
