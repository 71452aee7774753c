/*
 * Supplies named loggers by fetching the SLF4J logger for the given name and wrapping it in a
 * DelegateFactory built with that logger and the constant 7; one shared INSTANCE is exposed for
 * callers.
 */
package io.github.oshai.kotlinlogging.slf4j.internal;

import dagger.internal.DelegateFactory;

import io.github.oshai.kotlinlogging.KLogger;
import io.github.oshai.kotlinlogging.KLoggerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Slf4jLoggerFactory implements KLoggerFactory {
   public static final Slf4jLoggerFactory INSTANCE = new Slf4jLoggerFactory();

   @Override
   public final KLogger logger(String name) {
      Logger logger = LoggerFactory.getLogger(name);
      return new DelegateFactory(logger, 7);
   }
}
