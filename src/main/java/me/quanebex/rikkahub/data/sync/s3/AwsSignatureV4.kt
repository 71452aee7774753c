package me.quanebex.rikkahub.data.sync.s3

import java.net.URLEncoder
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * AWS Signature Version 4 for S3 requests: the canonical request (method, path, query, headers,
 * payload hash), the string to sign over its hash, and the signing key derived from the secret
 * key, date, region and service.
 */
object AwsSignatureV4 {
    private val AMZ_DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC)

    /** Percent-encodes all but the unreserved characters (A–Z, a–z, 0–9, '-', '_', '.', '~'), as SigV4 requires. */
    fun urlEncode(value: String): String =
        URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")

    /** The path with each segment encoded; empty segments are kept as they are. */
    fun canonicalPath(path: String): String =
        path.split('/').joinToString("/") { if (it.isEmpty()) it else urlEncode(it) }

    /** The query as SigV4 sorts and encodes it, which is also how the request must send it. */
    fun canonicalQuery(query: Map<String, String>): String =
        query.entries.sortedBy { it.key }.joinToString("&") { (key, value) -> "${urlEncode(key)}=${urlEncode(value)}" }

    /** The lowercase hex SHA-256 of [bytes]. */
    fun sha256Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /**
     * The headers that sign a request: x-amz-date, x-amz-content-sha256 and Authorization. [host]
     * is the Host header as sent (with the port when it is not the default one); it is signed with
     * the two x-amz headers.
     */
    fun sign(
        method: String,
        host: String,
        path: String,
        query: Map<String, String>,
        payload: ByteArray,
        region: String,
        accessKeyId: String,
        secretAccessKey: String,
        time: Instant = Instant.now(),
        service: String = "s3",
    ): Map<String, String> {
        val amzDate = AMZ_DATE.format(time)
        val date = amzDate.take(8)
        val payloadHash = sha256Hex(payload)
        val headers = sortedMapOf(
            "host" to host,
            "x-amz-content-sha256" to payloadHash,
            "x-amz-date" to amzDate,
        )
        val signedHeaders = headers.keys.joinToString(";")
        val canonicalRequest = listOf(
            method,
            canonicalPath(path),
            canonicalQuery(query),
            headers.entries.joinToString("") { (key, value) -> "$key:${value.trim()}\n" },
            signedHeaders,
            payloadHash,
        ).joinToString("\n")
        val scope = "$date/$region/$service/aws4_request"
        val stringToSign = listOf("AWS4-HMAC-SHA256", amzDate, scope, sha256Hex(canonicalRequest.toByteArray())).joinToString("\n")
        val signingKey = listOf(date, region, service, "aws4_request")
            .fold("AWS4$secretAccessKey".toByteArray()) { key, part -> hmac(key, part) }
        val signature = hmac(signingKey, stringToSign).joinToString("") { "%02x".format(it) }
        return mapOf(
            "x-amz-date" to amzDate,
            "x-amz-content-sha256" to payloadHash,
            "Authorization" to "AWS4-HMAC-SHA256 Credential=$accessKeyId/$scope, SignedHeaders=$signedHeaders, Signature=$signature",
        )
    }

    private fun hmac(key: ByteArray, data: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data.toByteArray())
}
