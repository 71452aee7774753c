/*
 * Stand-in for the app's update check, whose release server can't be had here: built with the
 * HTTP client as the app builds it, it checks nothing.
 */
package me.quanebex.rikkahub.utils

import okhttp3.OkHttpClient

class UpdateChecker(
    private val client: OkHttpClient,
)
