/*
 * Provides two static helpers, one that creates an attribute map and one that assembles an
 * embedded web server. startWebServer builds a single connector from port and host, then an
 * environment holding the class loader, a logger, a registry and extras. A configuration gathers
 * that environment, a one-entry list holding the stop listener, the list made from the
 * working-directory path and the development-mode flag. It then chooses the coroutine context and
 * pairs the configuration with an engine factory over the connectors.
 */
package io.ktor.util;

import coil3.ImageLoader$Builder;
import coil3.util.AndroidSystemCallbacks;

import com.google.zxing.WriterException;

import io.ktor.client.statement.HttpStatement;
import io.ktor.events.Events;
import io.ktor.http.cio.CIOHeaders$$ExternalSyntheticLambda1;
import io.ktor.server.application.ClassLoaderAwareContinuationInterceptor;
import io.ktor.server.engine.EmbeddedServer;
import io.ktor.server.engine.EngineConnectorBuilder;
import io.ktor.server.engine.EngineConnectorConfig;
import io.ktor.server.engine.ServerEngineUtilsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import me.quanebex.hugeicons.stroke.GitForkKt;
import me.quanebex.rikkahub.web.WebServerManager$stop$1;
import me.quanebex.tts.controller.TtsController$1$1;

import okhttp3.sse.EventSourceListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AttributesJvmKt {
   /**
    * Passes 1 to the constructor when concurrent is true and 0 otherwise.
    */
   public static final HashMapAttributes Attributes(boolean concurrent) {
      if (concurrent) {
         return new HashMapAttributes(1);
      }
      return new HashMapAttributes(0);
   }

   public static final EmbeddedServer startWebServer(int port, String host, TtsController$1$1 controller) throws WriterException {
      // The only entry added to procedureConfigs, so it becomes the single element of the list
      // stored in config.activityCallbacks.
      WebServerManager$stop$1 stopListener = new WebServerManager$stop$1(controller, null, 29);
      String workingDirectoryPath = ServerEngineUtilsKt.WORKING_DIRECTORY_PATH;
      // Stored in config.componentCallbacks; the interceptor is used only when this list is
      // non-empty.
      List environmentDevelopmentUrlPrefixes = EventSourceListener.listOf(workingDirectoryPath);
      EngineConnectorBuilder connector = new EngineConnectorBuilder();
      connector.port = port;
      connector.host = host;
      // Arrays.copyOf with length 1 gives a new one-element array holding the connector.
      EngineConnectorConfig[] connectors = Arrays.copyOf(new EngineConnectorConfig[]{connector}, 1);
      ClassLoader classloader = GitForkKt.class.getClassLoader();
      LoggerFactory.getLogger("io.ktor.server.Application");
      HttpStatement registry = new HttpStatement(6);
      Logger defaults = LoggerFactory.getLogger("io.ktor.server.Application");
      Events extras = new Events(0);
      ImageLoader$Builder environment = new ImageLoader$Builder();
      environment.application = classloader;
      environment.defaults = defaults;
      environment.componentRegistry = registry;
      environment.extras = extras;
      ArrayList procedureConfigs = new ArrayList<>();
      EventSourceListener.listOf(workingDirectoryPath);
      boolean developmentModeKey = PlatformUtils.IS_DEVELOPMENT_MODE;
      procedureConfigs.add(stopListener);
      List list = CollectionsKt.toList(procedureConfigs);
      AndroidSystemCallbacks config = new AndroidSystemCallbacks();
      config.imageLoader = environment;
      config.activityCallbacks = list;
      config.componentCallbacks = environmentDevelopmentUrlPrefixes;
      config.shutdown = developmentModeKey;
      // Read back from config.shutdown, which was just set from PlatformUtils.IS_DEVELOPMENT_MODE.
      boolean developmentMode = config.shutdown;
      CoroutineContext context = EmptyCoroutineContext.INSTANCE;
      // Outside development mode, or when the list is empty, the context stays
      // EmptyCoroutineContext. Otherwise context is replaced by the interceptor itself.
      if (developmentMode && !((List) config.componentCallbacks).isEmpty()) {
         CoroutineContext interceptor = ClassLoaderAwareContinuationInterceptor.INSTANCE;
         context.plus(interceptor);
         context = interceptor;
      }
      config.application = context;
      // The engine factory receives the one-connector array built above.
      CIOHeaders$$ExternalSyntheticLambda1 engineFactory = new CIOHeaders$$ExternalSyntheticLambda1(connectors, 6);
      return new EmbeddedServer(config, engineFactory);
   }
}
