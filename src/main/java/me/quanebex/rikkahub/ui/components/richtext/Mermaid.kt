package me.quanebex.rikkahub.ui.components.richtext

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** The Mermaid script the diagram page loads. */
private const val MERMAID_SCRIPT = "https://cdn.jsdelivr.net/npm/mermaid@11/dist/mermaid.min.js"

/**
 * Draws the Mermaid diagram [code] in a WebView block: a page holding the code, which the Mermaid
 * script turns into the diagram.
 */
@Composable
fun Mermaid(code: String, modifier: Modifier = Modifier) {
    val html = remember(code) {
        val escaped = code.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        """
        <!DOCTYPE html>
        <html><head><meta name="viewport" content="width=device-width, initial-scale=1"></head>
        <body><pre class="mermaid">$escaped</pre>
        <script src="$MERMAID_SCRIPT"></script>
        <script>mermaid.initialize({ startOnLoad: true });</script>
        </body></html>
        """.trimIndent()
    }
    SimpleHtmlBlock(html, modifier)
}
