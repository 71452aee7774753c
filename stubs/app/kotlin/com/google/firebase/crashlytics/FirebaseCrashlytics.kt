/*
 * Stand-in for Firebase Crashlytics, which is not rebuilt here: one process-wide instance that
 * records nothing.
 */
package com.google.firebase.crashlytics

import com.google.firebase.Firebase

class FirebaseCrashlytics private constructor() {
    companion object {
        private val instance = FirebaseCrashlytics()

        /** The process-wide instance. */
        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()
