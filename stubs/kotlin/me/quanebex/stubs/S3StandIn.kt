/*
 * A stand-in for S3-compatible storage, used by the start command and the tests; not part of the
 * app. It is S3Proxy (org.gaul:s3proxy, test scope) over jclouds' filesystem blob store, checking
 * AWS Signature Version 4 with fixed keys, on 127.0.0.1.
 */
package me.quanebex.stubs

import org.gaul.s3proxy.AuthenticationType
import org.gaul.s3proxy.S3Proxy
import org.jclouds.ContextBuilder
import org.jclouds.blobstore.BlobStoreContext
import org.jclouds.filesystem.reference.FilesystemConstants
import java.io.File
import java.net.URI
import java.util.Properties

/**
 * Serves the S3 API at [endpoint], its buckets being folders of [root]; [bucket] is made at start.
 * Requests must be signed with [accessKey] and [secretKey].
 */
class S3StandIn(
    private val root: File,
    val bucket: String = "backups",
    val accessKey: String = "stand-in-access",
    val secretKey: String = "stand-in-secret",
    private val port: Int = 0,
) {
    private lateinit var proxy: S3Proxy

    val endpoint: String
        get() = "http://127.0.0.1:${proxy.port}"

    fun start(): S3StandIn {
        root.mkdirs()
        val blobStore = ContextBuilder.newBuilder("filesystem")
            .overrides(Properties().apply { setProperty(FilesystemConstants.PROPERTY_BASEDIR, root.absolutePath) })
            .build(BlobStoreContext::class.java)
            .blobStore
        blobStore.createContainerInLocation(null, bucket)
        proxy = S3Proxy.builder()
            .blobStore(blobStore)
            .endpoint(URI.create("http://127.0.0.1:$port"))
            .awsAuthentication(AuthenticationType.AWS_V4, accessKey, secretKey)
            .build()
        proxy.start()
        while (proxy.state != "STARTED") Thread.sleep(10)
        return this
    }

    fun stop() = proxy.stop()
}
