/*
 * Holds the authentication state for one call: the call itself, a map of errors, a SetBuilder
 * created with arguments 2 and 0 and stored as _principal, and a challenge object. A static
 * attribute key named "AuthContext" carries TypeInfo for this class.
 */
package io.ktor.server.auth;

import dagger.internal.SetBuilder;

import io.ktor.server.application.ApplicationCall;
import io.ktor.util.AttributeKey;
import io.ktor.util.reflect.TypeInfo;

import java.util.HashMap;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlin.reflect.KType;

public final class AuthenticationContext {
   public static final AttributeKey AttributeKey;
   public ApplicationCall call;
   public final HashMap errors;
   public final SetBuilder _principal;
   public final AuthenticationProcedureChallenge challenge;

   public AuthenticationContext(ApplicationCall call) {
      this.call = call;
      this.errors = new HashMap<>();
      this._principal = new SetBuilder(2, (byte) 0);
      this.challenge = new AuthenticationProcedureChallenge();
   }

   static {
      KClass kotlinClass = Reflection.factory.getOrCreateKotlinClass(AuthenticationContext.class);
      KType type = null;

      // If building the Kotlin type throws, the key is still created, with a null type and only
      // the class reference.
      try {
         type = Reflection.typeOf(AuthenticationContext.class);
      } catch (Throwable ignored) {
      }

      TypeInfo info = new TypeInfo(kotlinClass, type);
      AttributeKey = new AttributeKey("AuthContext", info);
   }
}
