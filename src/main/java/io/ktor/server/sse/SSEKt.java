/*
 * Defines a logger under a fixed SSE name and an application plugin named "SSE". The plugin is
 * created once, during class initialization, from two lambda objects constructed with arguments 2
 * and 14, and is stored in SSE.
 */
package io.ktor.server.sse;

import androidx.compose.material3.AppBarKt$$ExternalSyntheticLambda0;

import io.ktor.server.application.CreatePluginUtilsKt;

import kotlin.time.InstantKt$$ExternalSyntheticLambda0;

import okhttp3.MultipartBody$Builder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SSEKt {
   public static final Logger LOGGER = LoggerFactory.getLogger("io.ktor.server.plugins.sse.SSE");
   public static final MultipartBody$Builder SSE;

   static {
      InstantKt$$ExternalSyntheticLambda0 body = new InstantKt$$ExternalSyntheticLambda0(14);
      SSE = CreatePluginUtilsKt.createApplicationPlugin("SSE", new AppBarKt$$ExternalSyntheticLambda0(2), body);
   }
}
