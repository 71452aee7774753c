package me.quanebex.rikkahub

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import me.quanebex.rikkahub.data.db.AppDatabase
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit.MILLISECONDS
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.awaitCancellation

/**
 * Drives the app as a person would: starts the launcher activity through the manifest, reads the
 * text on screen from the Compose semantics of every window, taps, types, goes back and draws
 * screenshots (with Robolectric's native graphics).
 */
@OptIn(InternalComposeUiApi::class)
class AppDriver {
    init {
        // Robolectric draws each frame as soon as it is asked for, so an endless animation (a
        // spinner) would keep the looper busy, and every step waiting, until it stops: it is held.
        WindowRecomposerPolicy.setFactory { it.createLifecycleAwareWindowRecomposer(HeldEndlessAnimations) }
        wakeComposeDispatcher()
        // the database of this test's app, not one a test before it opened in this process
        AppDatabase.closeInstance()
    }

    val activity: ComponentActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    init {
        settle()
    }

    /**
     * Compose's main-thread dispatcher is one object for the whole JVM, while Robolectric empties
     * the main looper after each test. A wake-up it had posted then is lost, it waits for it on and
     * runs nothing more (no recomposition, no effect) in any later test; so its callback is posted
     * again, as that lost message would have run it.
     */
    private fun wakeComposeDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        val callback = AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback")
            .apply { isAccessible = true }.get(dispatcher)
        Handler(Looper.getMainLooper()).post(callback as Runnable)
        dispatcher.choreographer.postFrameCallback(callback as Choreographer.FrameCallback)
    }

    /** Lets background work finish in real time while the main looper runs its frames. */
    fun settle(ms: Long = 200) {
        var left = ms
        do {
            Snapshot.sendApplyNotifications()
            ShadowLooper.idleMainLooper(50, MILLISECONDS)
            Thread.sleep(10)
            left -= 50
        } while (left > 0)
    }

    /**
     * Lets [ms] milliseconds pass in real time, as on a phone, the main looper's clock keeping pace
     * with it (so that the stand-ins, which answer in real time, have that time too).
     */
    fun pass(ms: Long) {
        val start = System.nanoTime()
        var passed = 0L
        while (passed < ms) {
            Thread.sleep(10)
            val now = (System.nanoTime() - start) / 1_000_000
            Snapshot.sendApplyNotifications()
            ShadowLooper.idleMainLooper(now - passed, MILLISECONDS)
            passed = now
        }
    }

    /** Lets the app run until [text] shows (the stand-in's replies come in real time), at most about 20 s. */
    fun settleUntil(text: String) {
        repeat(100) { if (text in texts()) return else settle(1000) }
    }

    /** The root views of all windows, the activity's first, dialogs and sheets after it. */
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val views = (field.get(instance) as List<View>).toList()
        return views.filter { it.isShown }
    }

    private fun View.composeRoots(): List<ViewRootForTest> =
        if (this is ViewRootForTest) listOf(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).composeRoots() } }
            .orEmpty()

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    /** The semantics nodes of all windows, those out of sight too. */
    private fun allNodes(): List<SemanticsNode> =
        windows().flatMap { it.composeRoots() }
            .onEach { it.measureAndLayoutForTest() }
            .flatMap { it.semanticsOwner.unmergedRootSemanticsNode.all() }

    /**
     * The semantics nodes on screen: those laid out outside the window (a closed drawer) or
     * scrolled out of their container are not.
     */
    private fun nodes(): List<SemanticsNode> =
        allNodes().filter { it.boundsInWindow.right > 0f && it.boundsInWindow.bottom > 0f }

    /** The node's text; a switch or checkbox shows its state as [开] or [关]. */
    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) }
            ?: config.getOrNull(SemanticsProperties.Text)?.map(AnnotatedString::text)
            ?: config.getOrNull(SemanticsProperties.ToggleableState)?.let { listOf(if (it == ToggleableState.On) "[开]" else "[关]") }
            ?: emptyList()

    /** The visible texts, top window last. */
    fun texts(): List<String> = nodes().flatMap { it.texts() }.filter { it.isNotBlank() }

    /**
     * Taps the node that shows [text] (or is described by it), through its nearest clickable
     * ancestor; of several, the last that can be tapped, as a label showing the same text can't.
     * A label that takes no click taps the control just before it (a checkbox by its label).
     * A node out of sight in a sideways-scrolling row is first scrolled into view, as a swipe
     * would bring it; a control that shows as disabled is not clicked, and the step says so.
     */
    fun tap(text: String) {
        val node = shown(text, nodes())
            ?: shown(text, allNodes().filter { it.sidewaysRow() != null })?.let { scrollIntoView(it) }
            ?: nodes().lastOrNull { n -> n.texts().any { text in it } }
            ?: error("no node shows \"$text\"; on screen: ${texts()}")
        val control = checkNotNull(node.clickable() ?: node.controlBefore()) { "\"$text\" is not clickable" }
        if (SemanticsProperties.Disabled in control.config) {
            println("\"$text\" is disabled: not tapped")
            return
        }
        control.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Of [nodes], the last that shows [text] (or is described by it) and can be tapped, else the last that shows it. */
    private fun shown(text: String, nodes: List<SemanticsNode>): SemanticsNode? {
        val shown = nodes.filter { n ->
            n.texts().any { it == text } ||
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { it == text }
        }
        return shown.lastOrNull { it.clickable() != null } ?: shown.lastOrNull()
    }

    /** The nearest ancestor that scrolls sideways (a scrollable tab row); null when none does. */
    private fun SemanticsNode.sidewaysRow(): SemanticsNode? =
        generateSequence(parent) { it.parent }.firstOrNull {
            it.config.getOrNull(SemanticsActions.ScrollBy) != null &&
                it.config.getOrNull(SemanticsProperties.HorizontalScrollAxisRange) != null
        }

    /** Scrolls [node]'s sideways row by as much as brings the node into its view; returns the node as it then shows. */
    private fun scrollIntoView(node: SemanticsNode): SemanticsNode? {
        val row = node.sidewaysRow() ?: return null
        val view = row.boundsInRoot
        val left = node.positionInRoot.x
        val right = left + node.size.width
        val by = if (right > view.right) right - view.right else minOf(left - view.left, 0f)
        row.config[SemanticsActions.ScrollBy].action!!.invoke(by, 0f)
        settle()
        return nodes().firstOrNull { it.id == node.id }
    }

    /** The node or its nearest ancestor that takes a click; null when none does. */
    private fun SemanticsNode.clickable(): SemanticsNode? =
        generateSequence(this) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }

    /** The sibling just before the node when it takes a click, as a checkbox before its label. */
    private fun SemanticsNode.controlBefore(): SemanticsNode? {
        val siblings = parent?.children ?: return null
        return siblings.getOrNull(siblings.indexOfFirst { it.id == id } - 1)
            ?.takeIf { it.config.getOrNull(SemanticsActions.OnClick) != null }
    }

    /** Types [text] into the focused text field, else into the last one on screen. */
    fun type(text: String) {
        val fields = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        val field = fields.lastOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true }
            ?: fields.lastOrNull() ?: error("no text field on screen")
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle()
    }

    /**
     * Scrolls the last scrollable container on screen on by half its height, as a swipe up would;
     * with a [text], again until it shows.
     */
    fun scroll(text: String = "") {
        repeat(30) {
            if (text.isNotEmpty() && texts().any { text in it }) return
            val node = nodes().lastOrNull { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
                ?: error("nothing on screen scrolls; on screen: ${texts()}")
            node.config[SemanticsActions.ScrollBy].action!!.invoke(0f, node.size.height / 2f)
            settle()
            if (text.isEmpty()) return
        }
        error("no node shows \"$text\" after scrolling; on screen: ${texts()}")
    }

    /** Moves the slider described by [text] to [value]. */
    fun slide(text: String, value: Float) {
        val slider = nodes().lastOrNull { n ->
            n.config.getOrNull(SemanticsActions.SetProgress) != null &&
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { it == text }
        } ?: error("no slider is described by \"$text\"; on screen: ${texts()}")
        slider.config[SemanticsActions.SetProgress].action!!.invoke(value)
        settle()
    }

    /**
     * Answers the picker the app launched (the activity's next started-for-result
     * intent) with RESULT_OK and [file]'s file:// Uri, as the system picker would.
     */
    fun pick(file: File) {
        val shadow = shadowOf(activity)
        val request = checkNotNull(shadow.nextStartedActivityForResult) { "no picker is waiting" }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        settle()
    }

    fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
    }

    /** Draws every window into one PNG. */
    fun screenshot(file: File): File {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (view in windows()) {
            val at = IntArray(2).also(view::getLocationOnScreen)
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    fun finish(): Activity = activity.also { it.finish() }
}

/** Holds an endless animation where it starts (a spinner stands still). */
private object HeldEndlessAnimations : InfiniteAnimationPolicy {
    override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = awaitCancellation()
}
