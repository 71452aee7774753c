package me.quanebex.rikkahub

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The application's coroutine scope: work in it outlives any screen. One failed child does not
 * cancel the others.
 */
class AppScope : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default)
