/*
 * Stand-in for Firebase Analytics, which is not rebuilt here: events are accepted and dropped.
 */
package com.google.firebase.analytics

import com.google.firebase.Firebase

class FirebaseAnalytics {
    /** Accepts an analytics event; nothing is sent anywhere. */
    fun logEvent(name: String) = Unit
}

private val instance = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics
    get() = instance
