package me.quanebex.highlight

import android.content.Context

/**
 * The code highlighter of the message text. The DI module builds it with the app's context; the
 * highlighting itself comes with the code blocks that call it.
 */
class Highlighter(
    private val context: Context,
)
