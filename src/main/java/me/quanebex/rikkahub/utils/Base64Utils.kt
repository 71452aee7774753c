package me.quanebex.rikkahub.utils

import android.util.Base64

/** This text's UTF-8 bytes in Base64, on one line. */
fun String.base64Encode(): String = Base64.encodeToString(toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
