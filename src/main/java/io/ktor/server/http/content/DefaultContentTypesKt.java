/*
 * Declares one attribute key, "DefaultContentTypes", whose TypeInfo describes a List of
 * ContentType. The class reference is always set, and the full generic type is built inside a try.
 */
package io.ktor.server.http.content;

import androidx.compose.ui.unit.DensityKt;

import io.ktor.http.ContentType;
import io.ktor.util.AttributeKey;
import io.ktor.util.reflect.TypeInfo;

import java.util.List;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlin.reflect.KType;
import kotlin.reflect.KTypeProjection;

public abstract class DefaultContentTypesKt {
   public static final AttributeKey DefaultContentTypesAttribute;

   static {
      KClass kotlinClass = Reflection.factory.getOrCreateKotlinClass(List.class);
      KType type = null;

      // Any Throwable leaves type null, so the key then carries only the raw List class.
      try {
         KTypeProjection star = KTypeProjection.star;
         type = Reflection.typeOf(List.class, DensityKt.invariant(Reflection.typeOf(ContentType.class)));
      } catch (Throwable ignored) {
      }

      TypeInfo info = new TypeInfo(kotlinClass, type);
      DefaultContentTypesAttribute = new AttributeKey("DefaultContentTypes", info);
   }
}
