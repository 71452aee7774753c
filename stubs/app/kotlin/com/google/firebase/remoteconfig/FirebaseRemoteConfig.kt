/*
 * Stand-in for Firebase Remote Config, which is not rebuilt here: one process-wide instance that
 * fetches nothing.
 */
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig private constructor() {
    companion object {
        private val instance = FirebaseRemoteConfig()

        /** The process-wide instance. */
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
