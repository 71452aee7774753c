/*
 * Turns the app's messages and parameters into OpenAI-style chat and embedding requests and turns
 * the JSON replies back into message chunks and vectors. Outgoing data goes through chatBody,
 * which calls requestMessages (then userContent and imageUrl) for each message and toolDeclaration
 * for each tool; url and request address, authorise and send every call. Incoming JSON goes
 * through checked, then messageOf and usageOf. In streamText the toolCalls map is shared by the
 * parsing loop and takeToolCalls, which empties it, so each gathered call is handed on once.
 */
@file:OptIn(ExperimentalTime::class)

package me.quanebex.ai.provider

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import io.ktor.utils.io.readUTF8Line
import java.io.File
import java.net.URI
import java.net.URLConnection
import java.util.Base64
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.float
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import me.quanebex.ai.core.InputSchema
import me.quanebex.ai.core.MessageRole
import me.quanebex.ai.core.ReasoningLevel
import me.quanebex.ai.core.TokenUsage
import me.quanebex.ai.core.Tool
import me.quanebex.ai.ui.MessageChunk
import me.quanebex.ai.ui.UIMessage
import me.quanebex.ai.ui.UIMessageChoice
import me.quanebex.ai.ui.UIMessagePart

/**
 * The OpenAI-compatible API: chat completions (whole or streamed as server-sent events) and
 * embeddings under the setting's base URL, authorised by its API key as a bearer token.
 */
class OpenAIProvider(private val client: HttpClient) : Provider<ProviderSetting.OpenAI> {
    override suspend fun generateText(
        providerSetting: ProviderSetting.OpenAI,
        messages: List<UIMessage>,
        params: TextGenerationParams,
    ): MessageChunk {
        // The request is sent in full, and a failed status throws from checked before any field is
        // read.
        val response = client.post(url(providerSetting, "chat/completions")) {
            request(providerSetting, params.customHeaders, chatBody(messages, params, stream = false))
        }
        val json = checked(response)
        // Usage is parsed once and copied onto each choice's message, so the stored message
        // carries its own token counts as well as the chunk.
        val usage = json["usage"]?.let(::usageOf)
        return MessageChunk(
            id = json.text("id").orEmpty(),
            model = json.text("model") ?: params.model.modelId,
            choices = json.choices().map { choice ->
                UIMessageChoice(
                    index = choice["index"]?.jsonPrimitive?.intOrNull ?: 0,
                    message = messageOf(choice["message"]?.jsonObject, finished = true)?.copy(usage = usage),
                    finishReason = choice.text("finish_reason"),
                )
            },
            usage = usage,
        )
    }

    /**
     * The body is built when the flow is collected, so each collection sends a new request.
     */
    override fun streamText(
        providerSetting: ProviderSetting.OpenAI,
        messages: List<UIMessage>,
        params: TextGenerationParams,
    ): Flow<MessageChunk> = flow {
        val statement = client.preparePost(url(providerSetting, "chat/completions")) {
            request(providerSetting, params.customHeaders, chatBody(messages, params, stream = true))
        }
        // execute keeps the response open only for this block. A failed status goes to checked,
        // which reads the whole body and throws, before any line is read.
        statement.execute { response ->
            if (!response.status.isSuccess()) checked(response)
            val channel = response.bodyAsChannel()
            // Tool calls come in pieces by their index (id and name first, then the arguments);
            // each is handed on whole, with the chunk that finishes the choice.
            val toolCalls = sortedMapOf<Int, Triple<StringBuilder, StringBuilder, StringBuilder>>()
            // The map is sorted by index, so the calls come out in index order even when their
            // pieces arrive out of order; for example, pieces for 1 then 0 give [0, 1].
            fun takeToolCalls(): List<UIMessagePart> = toolCalls.values
                .map { (id, name, arguments) -> UIMessagePart.ToolCall(id.toString(), name.toString(), arguments.toString()) }
                .also { toolCalls.clear() }
            // The loop ends when the channel has no more lines or at the [DONE] marker.
            while (true) {
                val line = channel.readUTF8Line() ?: break
                // Only data lines carry chunks; comments, event names and blank separators are skipped.
                if (!line.startsWith("data:")) continue
                // Trimming lets both "data: {...}" and "data:{...}" parse the same way.
                val data = line.removePrefix("data:").trim()
                if (data == "[DONE]") break
                if (data.isEmpty()) continue
                // Each data line must hold one JSON object; malformed text throws and ends the
                // flow.
                val json = Json.parseToJsonElement(data).jsonObject
                // Tool call pieces are gathered before the chunk is built, so a piece that comes
                // with finish_reason is still part of the finished call.
                json.choices().forEach { choice ->
                    ((choice["delta"] as? JsonObject)?.get("tool_calls") as? JsonArray).orEmpty().forEach { piece ->
                        val call = piece.jsonObject
                        val function = call["function"] as? JsonObject
                        // A piece without an index counts as index 0.
                        val (id, name, arguments) = toolCalls.getOrPut(call["index"]?.jsonPrimitive?.intOrNull ?: 0) {
                            Triple(StringBuilder(), StringBuilder(), StringBuilder())
                        }
                        // Only the first id and name are kept, and repeats are ignored. Arguments
                        // are concatenated: "{\"q\":" then "\"x\"}" gives "{\"q\":\"x\"}".
                        call.text("id")?.let { if (id.isEmpty()) id.append(it) }
                        function?.text("name")?.let { if (name.isEmpty()) name.append(it) }
                        function?.text("arguments")?.let { arguments.append(it) }
                    }
                }
                emit(
                    MessageChunk(
                        id = json.text("id").orEmpty(),
                        model = json.text("model") ?: params.model.modelId,
                        choices = json.choices().map { choice ->
                            val finishReason = choice.text("finish_reason")
                            // finished = false leaves reasoning open and skips the delta's own
                            // tool_calls, which are taken from the map instead.
                            val delta = messageOf(choice["delta"]?.jsonObject, finished = false)
                            UIMessageChoice(
                                index = choice["index"]?.jsonPrimitive?.intOrNull ?: 0,
                                delta = if (finishReason != null && toolCalls.isNotEmpty()) {
                                    // A finishing choice without a delta still gets a new
                                    // assistant message to carry the gathered calls.
                                    val message = delta ?: UIMessage(role = MessageRole.ASSISTANT, parts = emptyList())
                                    message.copy(parts = message.parts + takeToolCalls())
                                } else {
                                    delta
                                },
                                finishReason = finishReason,
                            )
                        },
                        usage = json["usage"]?.let(::usageOf),
                    )
                )
            }
            // A stream that ends without finishing its choice still hands on its tool calls.
            if (toolCalls.isNotEmpty()) {
                // The finish reason "tool_calls" lets handleMessageChunk mark any open reasoning
                // as finished.
                emit(
                    MessageChunk(
                        id = "",
                        model = params.model.modelId,
                        choices = listOf(
                            UIMessageChoice(
                                delta = UIMessage(role = MessageRole.ASSISTANT, parts = takeToolCalls()),
                                finishReason = "tool_calls",
                            )
                        ),
                    )
                )
            }
        }
    }

    override suspend fun generateEmbedding(
        providerSetting: ProviderSetting.OpenAI,
        params: EmbeddingGenerationParams,
    ): EmbeddingGenerationResult {
        val body = buildJsonObject {
            put("model", params.model.modelId)
            putJsonArray("input") { params.input.forEach { add(it) } }
            // Custom keys are put after model and input, so a key with the same name replaces the
            // built one.
            params.customBody.forEach { (key, value) -> put(key, value) }
        }
        val response = client.post(url(providerSetting, "embeddings")) {
            request(providerSetting, params.customHeaders, body)
        }
        // A reply without a data array gives an empty list of embeddings.
        val data = checked(response)["data"]?.jsonArray.orEmpty().map { it.jsonObject }
        // Sorting by index restores input order if the service returns items out of order; an item
        // without an index counts as 0, and an item without an embedding throws.
        return EmbeddingGenerationResult(
            embeddings = data
                .sortedBy { it["index"]?.jsonPrimitive?.intOrNull ?: 0 }
                .map { item -> item["embedding"]!!.jsonArray.map { it.jsonPrimitive.float } },
        )
    }

    private fun url(setting: ProviderSetting.OpenAI, path: String) = "${setting.baseUrl.trimEnd('/')}/$path"

    private fun HttpRequestBuilder.request(
        setting: ProviderSetting.OpenAI,
        customHeaders: Map<String, String>,
        body: JsonObject,
    ) {
        header(HttpHeaders.Authorization, "Bearer ${setting.apiKey}")
        // Custom headers are added after Authorization, for every request this call builds.
        customHeaders.forEach { (name, value) -> header(name, value) }
        // The body is sent as ready-made JSON text with a JSON content type, so it does not depend
        // on how the client serializes bodies.
        setBody(TextContent(body.toString(), ContentType.Application.Json))
    }

    /** The response's JSON body; a failed status throws with the status and the body's text. */
    private suspend fun checked(response: HttpResponse): JsonObject {
        val text = response.bodyAsText()
        // check throws IllegalStateException; its message holds the status code and the raw body.
        check(response.status.isSuccess()) { "HTTP ${response.status.value}: $text" }
        // A successful body that is not a JSON object throws here.
        return Json.parseToJsonElement(text).jsonObject
    }

    /**
     * The keys are written in order, and customBody comes last, so it can replace any built key;
     * for example, {"temperature":1} replaces params.temperature.
     */
    private fun chatBody(messages: List<UIMessage>, params: TextGenerationParams, stream: Boolean) =
        buildJsonObject {
            put("model", params.model.modelId)
            // One UI message may become several API messages (an assistant message followed by
            // tool messages), so the lists are flattened.
            put("messages", JsonArray(messages.flatMap(::requestMessages)))
            params.temperature?.let { put("temperature", it) }
            params.maxTokens?.let { put("max_tokens", it) }
            // Only LOW, MEDIUM and HIGH send reasoning_effort; MEDIUM, for example, gives
            // "reasoning_effort":"medium".
            when (params.reasoningLevel) {
                ReasoningLevel.LOW -> put("reasoning_effort", "low")
                ReasoningLevel.MEDIUM -> put("reasoning_effort", "medium")
                ReasoningLevel.HIGH -> put("reasoning_effort", "high")
                ReasoningLevel.OFF, ReasoningLevel.AUTO -> Unit
            }
            // The tools key is left out when no tools are given.
            if (params.tools.isNotEmpty()) put("tools", JsonArray(params.tools.map(::toolDeclaration)))
            if (stream) {
                put("stream", true)
                // include_usage asks for token counts in the stream, which streamText reads with
                // usageOf.
                putJsonObject("stream_options") { put("include_usage", true) }
            }
            params.customBody.forEach { (key, value) -> put(key, value) }
        }

    /**
     * A tool as the API declares it: a function with its name, description and the JSON schema
     * of its arguments (an object without properties when it takes none).
     */
    private fun toolDeclaration(tool: Tool) = buildJsonObject {
        put("type", "function")
        putJsonObject("function") {
            put("name", tool.name)
            put("description", tool.description)
            // parameters() runs each time a request is built, so the schema can change between
            // requests.
            put("parameters", Json.encodeToJsonElement(InputSchema.serializer(), tool.parameters() ?: InputSchema.Obj(JsonObject(emptyMap()))))
        }
    }

    /**
     * The API messages for one [message]: tool calls of an assistant message become its
     * tool_calls, each followed by a tool message with the output of the call where the part
     * holds one; reasoning is not sent back.
     */
    private fun requestMessages(message: UIMessage): List<JsonObject> = when (message.role) {
        // A system message sends only its text parts, joined by line breaks.
        MessageRole.SYSTEM -> listOf(roleMessage("system", JsonPrimitive(message.toText())))
        MessageRole.USER -> listOf(roleMessage("user", userContent(message.parts)))
        MessageRole.TOOL -> message.parts.filterIsInstance<UIMessagePart.ToolResult>().map {
            // A string result is sent as its raw text; other JSON, such as an object {"a":1}, is
            // sent as its JSON text; JSON null becomes the text "null".
            toolMessage(it.toolCallId, (it.content as? JsonPrimitive)?.contentOrNull ?: it.content.toString())
        }
        MessageRole.ASSISTANT -> {
            // Both ToolCall parts and Tool parts (using their input) become tool_calls entries, in
            // part order.
            val calls = message.parts.mapNotNull { part ->
                when (part) {
                    is UIMessagePart.ToolCall -> toolCall(part.toolCallId, part.toolName, part.arguments)
                    is UIMessagePart.Tool -> toolCall(part.toolCallId, part.toolName, part.input)
                    else -> null
                }
            }
            val assistant = buildJsonObject {
                put("role", "assistant")
                // Content is the joined text parts, or an empty string when there are none.
                put("content", message.toText())
                if (calls.isNotEmpty()) put("tool_calls", JsonArray(calls))
            }
            // Only Tool parts add a tool message here, from the text parts of their output;
            // ToolCall parts add none.
            val outputs = message.parts.filterIsInstance<UIMessagePart.Tool>().map { tool ->
                toolMessage(tool.toolCallId, tool.output.filterIsInstance<UIMessagePart.Text>().joinToString("\n") { it.text })
            }
            // The assistant message comes first so each tool message follows the call it answers.
            listOf(assistant) + outputs
        }
    }

    private fun roleMessage(role: String, content: JsonElement) = buildJsonObject {
        put("role", role)
        put("content", content)
    }

    private fun toolMessage(toolCallId: String, content: String) = buildJsonObject {
        put("role", "tool")
        put("tool_call_id", toolCallId)
        put("content", content)
    }

    private fun toolCall(id: String, name: String, arguments: String) = buildJsonObject {
        put("id", id)
        put("type", "function")
        putJsonObject("function") {
            put("name", name)
            put("arguments", arguments)
        }
    }

    /**
     * Plain text when the message has only text; else text and image parts, where a local file
     * image is sent inline as a data URL. Other attachments are not sent.
     */
    private fun userContent(parts: List<UIMessagePart>): JsonElement {
        // No parts at all also passes this test and sends an empty string.
        if (parts.all { it is UIMessagePart.Text }) {
            return JsonPrimitive(parts.joinToString("\n") { (it as UIMessagePart.Text).text })
        }
        // Parts other than text and images are dropped, as are images whose URL imageUrl cannot
        // use.
        return buildJsonArray {
            parts.forEach { part ->
                when (part) {
                    is UIMessagePart.Text -> add(buildJsonObject {
                        put("type", "text")
                        put("text", part.text)
                    })
                    is UIMessagePart.Image -> imageUrl(part.url)?.let { url ->
                        add(buildJsonObject {
                            put("type", "image_url")
                            putJsonObject("image_url") { put("url", url) }
                        })
                    }
                    else -> Unit
                }
            }
        }
    }

    /** A URL the service can read: web and data URLs as they are, file URLs inlined; else null. */
    private fun imageUrl(url: String): String? = when {
        url.startsWith("http://") || url.startsWith("https://") || url.startsWith("data:") -> url
        url.startsWith("file:") -> {
            // The file is read whole into memory; a missing or unreadable file throws and the
            // request is not sent.
            val file = File(URI(url))
            // The type is guessed from the file name, so "cat.jpg" gives image/jpeg, and an
            // unknown extension falls back to image/png.
            val mime = URLConnection.guessContentTypeFromName(file.name) ?: "image/png"
            "data:$mime;base64," + Base64.getEncoder().encodeToString(file.readBytes())
        }
        else -> null
    }

    /**
     * An assistant message from a response message or delta: its reasoning (reasoning_content, or
     * reasoning), its text content and, in a whole message, its tool calls (a stream's come in
     * pieces that streamText joins). A streamed piece of reasoning is left unfinished.
     */
    private fun messageOf(json: JsonObject?, finished: Boolean): UIMessage? {
        json ?: return null
        // reasoning_content is preferred; reasoning is read only when it is absent.
        val reasoning = json.text("reasoning_content") ?: json.text("reasoning")
        val content = json.text("content")
        return UIMessage(
            role = MessageRole.ASSISTANT,
            parts = buildList {
                if (!reasoning.isNullOrEmpty()) {
                    // A whole message's reasoning is marked finished now; a streamed piece gets
                    // null and is closed later by handleMessageChunk.
                    add(UIMessagePart.Reasoning(reasoning, finishedAt = if (finished) Clock.System.now() else null))
                }
                if (!content.isNullOrEmpty()) add(UIMessagePart.Text(content))
                // Whole messages carry complete tool_calls; stream deltas are skipped here because
                // their pieces are joined in streamText.
                if (finished) {
                    (json["tool_calls"] as? JsonArray).orEmpty().forEach { call ->
                        val function = call.jsonObject["function"] as? JsonObject
                        add(
                            UIMessagePart.ToolCall(
                                toolCallId = call.jsonObject.text("id").orEmpty(),
                                toolName = function?.text("name").orEmpty(),
                                arguments = function?.text("arguments").orEmpty(),
                            )
                        )
                    }
                }
            },
        )
    }

    private fun usageOf(json: JsonElement): TokenUsage? {
        // Usage that is not an object, such as JSON null, gives no TokenUsage.
        val usage = json as? JsonObject ?: return null
        // A missing or non-integer count becomes 0.
        fun count(obj: JsonObject?, key: String) = obj?.get(key)?.jsonPrimitive?.intOrNull ?: 0
        return TokenUsage(
            promptTokens = count(usage, "prompt_tokens"),
            completionTokens = count(usage, "completion_tokens"),
            cachedTokens = count(usage["prompt_tokens_details"] as? JsonObject, "cached_tokens"),
        )
    }

    /**
     * A response without a choices array gives an empty list, so no choices are mapped.
     */
    private fun JsonObject.choices(): List<JsonObject> =
        (this["choices"] as? JsonArray).orEmpty().map { it.jsonObject }

    /** The string at [key], or null when it is absent or JSON null. */
    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
}
