/*
 * A stand-in for the language-model service (an OpenAI-compatible server), used by the start
 * command and the tests; not part of the app. It answers from the request itself: a chat reply is
 * "回复：" and the text of the last user message, unless a replies file supplies the next reply.
 * A reply `@tool NAME ARGS-JSON` is served as one call of the tool NAME with those arguments, and
 * `@slow MS TEXT` as TEXT streamed slowly (not streamed: held MS milliseconds before the answer).
 */
package me.quanebex.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.sqrt

/**
 * Serves chat completions (plain and streamed), embeddings and the model list of the OpenAI
 * protocol on 127.0.0.1, under `/v1` and also without it.
 *
 * @param port the port to listen on; 0 takes any free port.
 * @param replies replies served in order, one per chat-completions request, before the echo rule.
 */
class LlmStandIn(port: Int = 0, replies: List<String> = emptyList()) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val replies = ConcurrentLinkedQueue(replies)

    /** The bodies of the chat-completions requests received, in order. */
    val requests = ConcurrentLinkedQueue<JsonObject>()
    /** The text of the last user message of each chat request, in order (tests read what was asked). */
    val prompts = ConcurrentLinkedQueue<String>()

    /** The base URL that clients put before `/chat/completions`, e.g. `http://127.0.0.1:PORT/v1`. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/v1"

    fun start(): LlmStandIn {
        server.executor = executor
        server.createContext("/") { exchange ->
            try {
                when (exchange.requestURI.path.removePrefix("/v1").trimEnd('/')) {
                    "/chat/completions" -> chat(exchange)
                    "/embeddings" -> embeddings(exchange)
                    "/models" -> send(exchange, buildJsonObject {
                        put("object", "list")
                        putJsonArray("data") { addJsonObject { put("id", "stand-in"); put("object", "model") } }
                    })
                    else -> exchange.sendResponseHeaders(404, -1)
                }
            } finally {
                exchange.close()
            }
        }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun chat(exchange: HttpExchange) {
        val request = readJson(exchange)
        requests += request
        val messages = request["messages"]?.jsonArray.orEmpty().map { it.jsonObject }
        val lastUser = messages.lastOrNull { it["role"]?.jsonPrimitive?.contentOrNull == "user" }
        prompts.add(textOf(lastUser?.get("content")))
        val next = replies.poll() ?: ("回复：" + textOf(lastUser?.get("content")))
        // "@slow MS TEXT": TEXT, streamed with a pause of MS milliseconds before each piece after the
        // first, or not streamed, answered after MS milliseconds.
        val (pause, text) = Regex("^@slow\\s+(\\d+)\\s+(.*)$", RegexOption.DOT_MATCHES_ALL).find(next)?.destructured
            ?.let { (ms, rest) -> ms.toLong() to rest } ?: (0L to next)
        // "@tool NAME ARGS-JSON": one call of the tool NAME.
        val toolCall = Regex("^@tool\\s+(\\S+)\\s*(.*)$", RegexOption.DOT_MATCHES_ALL).find(text)?.destructured
            ?.let { (name, arguments) -> name to arguments.trim().ifBlank { "{}" } }
        val model = request["model"]?.jsonPrimitive?.contentOrNull ?: "stand-in"
        val id = "chatcmpl-" + System.nanoTime()
        val created = System.currentTimeMillis() / 1000
        val promptTokens = messages.sumOf { tokens(textOf(it["content"])) }
        val usage = buildJsonObject {
            put("prompt_tokens", promptTokens)
            put("completion_tokens", tokens(text))
            put("total_tokens", promptTokens + tokens(text))
        }
        if (request["stream"]?.jsonPrimitive?.booleanOrNull != true) {
            Thread.sleep(pause)
            send(exchange, buildJsonObject {
                put("id", id)
                put("object", "chat.completion")
                put("created", created)
                put("model", model)
                putJsonArray("choices") {
                    addJsonObject {
                        put("index", 0)
                        putJsonObject("message") {
                            put("role", "assistant")
                            if (toolCall == null) {
                                put("content", text)
                            } else {
                                put("content", null as String?)
                                putJsonArray("tool_calls") { add(toolCallJson(id, toolCall, 0, whole = true)) }
                            }
                        }
                        put("finish_reason", if (toolCall == null) "stop" else "tool_calls")
                    }
                }
                put("usage", usage)
            })
            return
        }
        exchange.responseHeaders.add("Content-Type", "text/event-stream")
        exchange.sendResponseHeaders(200, 0)
        val out = exchange.responseBody
        fun event(data: String) {
            out.write("data: $data\n\n".toByteArray())
            out.flush()
        }
        fun chunk(delta: JsonObject, finish: String?, usage: JsonObject?) = buildJsonObject {
            put("id", id)
            put("object", "chat.completion.chunk")
            put("created", created)
            put("model", model)
            putJsonArray("choices") {
                addJsonObject { put("index", 0); put("delta", delta); put("finish_reason", finish) }
            }
            if (usage != null) put("usage", usage)
        }.toString()
        if (toolCall != null) {
            // The call's id and name first, then its arguments in two pieces.
            val (name, arguments) = toolCall
            event(chunk(buildJsonObject {
                put("role", "assistant")
                putJsonArray("tool_calls") { add(toolCallJson(id, name to "", 0, whole = true)) }
            }, null, null))
            arguments.chunked(maxOf(1, (arguments.length + 1) / 2)).forEach { piece ->
                event(chunk(buildJsonObject {
                    putJsonArray("tool_calls") { add(toolCallJson(id, name to piece, 0, whole = false)) }
                }, null, null))
            }
            event(chunk(JsonObject(emptyMap()), "tool_calls", usage))
            event("[DONE]")
            return
        }
        // Four pieces, whatever the script (Chinese has no spaces to split words at).
        text.chunked(maxOf(1, (text.length + 3) / 4)).forEachIndexed { i, piece ->
            if (i > 0) Thread.sleep(pause)
            event(chunk(buildJsonObject { if (i == 0) put("role", "assistant"); put("content", piece) }, null, null))
        }
        event(chunk(JsonObject(emptyMap()), "stop", usage))
        event("[DONE]")
    }

    /**
     * One tool call of a message ([whole]: with its id, type and name) or a later piece of a
     * streamed one (its arguments only); [call] is the name and the arguments.
     */
    private fun toolCallJson(id: String, call: Pair<String, String>, index: Int, whole: Boolean) = buildJsonObject {
        put("index", index)
        if (whole) {
            put("id", "call_$id")
            put("type", "function")
        }
        putJsonObject("function") {
            if (whole) put("name", call.first)
            put("arguments", call.second)
        }
    }

    private fun embeddings(exchange: HttpExchange) {
        val request = readJson(exchange)
        val inputs = when (val input = request["input"]) {
            is JsonArray -> input.map { it.jsonPrimitive.content }
            else -> listOf(input?.jsonPrimitive?.content.orEmpty())
        }
        val promptTokens = inputs.sumOf { tokens(it) }
        send(exchange, buildJsonObject {
            put("object", "list")
            putJsonArray("data") {
                inputs.forEachIndexed { i, text ->
                    addJsonObject {
                        put("object", "embedding")
                        put("index", i)
                        putJsonArray("embedding") { embed(text).forEach { add(it) } }
                    }
                }
            }
            put("model", request["model"]?.jsonPrimitive?.contentOrNull ?: "stand-in")
            putJsonObject("usage") { put("prompt_tokens", promptTokens); put("total_tokens", promptTokens) }
        })
    }

    /** A 64-dimension unit vector of hashed character trigrams, so that similar texts lie close. */
    private fun embed(text: String): FloatArray {
        val vector = FloatArray(64)
        " ${text.lowercase()} ".windowed(3).forEach { vector[Math.floorMod(it.hashCode(), 64)] += 1f }
        val norm = sqrt(vector.sumOf { it.toDouble() * it }).toFloat()
        if (norm > 0) vector.indices.forEach { vector[it] /= norm }
        return vector
    }

    /** The text of a message content: a string, or the text parts of an array of parts. */
    private fun textOf(content: JsonElement?): String = when (content) {
        is JsonPrimitive -> content.contentOrNull.orEmpty()
        is JsonArray -> content.map { it.jsonObject }
            .filter { it["type"]?.jsonPrimitive?.contentOrNull == "text" }
            .joinToString("") { it["text"]?.jsonPrimitive?.contentOrNull.orEmpty() }
        else -> ""
    }

    /** A rough token count: one per four characters. */
    private fun tokens(text: String) = (text.length + 3) / 4

    private fun readJson(exchange: HttpExchange): JsonObject =
        Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject

    private fun send(exchange: HttpExchange, body: JsonObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

/**
 * Runs the stand-in on its own: `--port N` (default any free port), `--replies FILE` (replies
 * separated by lines holding only `---`). Prints the base URL.
 */
fun main(args: Array<String>) {
    val port = args.indexOf("--port").takeIf { it >= 0 }?.let { args[it + 1].toInt() } ?: 0
    val replies = args.indexOf("--replies").takeIf { it >= 0 }?.let { readReplies(File(args[it + 1])) }.orEmpty()
    println(LlmStandIn(port, replies).start().baseUrl)
}

/** The replies of a replies file: entries separated by lines holding only `---`. */
fun readReplies(file: File): List<String> =
    file.readText().split(Regex("^---$", RegexOption.MULTILINE))
        .map { it.trim() }
        .filter { it.isNotEmpty() }
