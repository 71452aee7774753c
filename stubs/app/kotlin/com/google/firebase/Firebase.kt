/*
 * Stand-in for Firebase, which is not rebuilt here: the entry object the app's calls start from.
 */
package com.google.firebase

/** The receiver of the app's Firebase service accessors. */
object Firebase
