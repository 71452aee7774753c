/*
 * Plays three roles: a log store that keeps nothing (writes and close do nothing, reads give
 * null), a registrar processor that copies named components around a delegating factory, and a
 * factory that wraps a container provider in a model manager registration. The companion adds a
 * markdown check of whether a node's content is split by blank lines.
 */
package org.slf4j.helpers

import androidx.work.impl.AutoMigration_19_20

import com.google.firebase.components.Component
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.components.ComponentRegistrarProcessor
import com.google.firebase.crashlytics.internal.metadata.FileLogStore
import com.google.mlkit.common.model.RemoteModelManager

import io.ktor.util.date.GMTDateBuilder

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager

import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNodeImpl

class NOPMDCAdapter : FileLogStore, ComponentRegistrarProcessor, ComponentFactory {
    constructor(manager: LockBasedStorageManager) {
        val packageName = LockBasedStorageManager.PACKAGE_NAME
        ConcurrentHashMap<Any, Any>(3, 1.0f, 2)
    }

    constructor()

    public override fun closeLogFile() {
    }

    public override fun create(container: GMTDateBuilder): Any {
        // Asks the container for the provider keyed by the AutoMigration_19_20 class and wraps it
        // in a new registration on each call.
        return RemoteModelManager.RemoteModelManagerRegistration(container.getProvider(AutoMigration_19_20::class.java))
    }

    public override fun writeToLog(timestamp: Long, rollOverFlag: String) {
    }

    public override fun getLogAsString(): String? {
        return null
    }

    // Named components are rebuilt around a factory that delegates to the original one.
    public override fun processRegistrar(registrar: ComponentRegistrar): List<Component<*>> {
        val components: MutableList<Component<*>> = ArrayList<Component<*>>()
        // Output keeps input order and size: unnamed components pass through as the same object,
        // and named ones become copies that keep every field except the factory.
        for (component in registrar.components) {
            var result: Component<*> = component
            val name = component.name
            if (name != null) {
                // The lambda captures the original component and calls its factory on every
                // create, so what gets built is unchanged.
                val factory = ComponentFactory { container -> component.factory.create(container) }
                result = Component(
                    name, component.providedInterfaces, component.dependencies,
                    component.instantiation, component.type, factory, component.publishedEvents
                )
            }
            components.add(result)
        }
        return components
    }

    companion object {
        // True when content follows earlier content after more than one line break.
        @JvmStatic
        fun hasLooseContent(node: ASTNodeImpl): Boolean {
            var breakCount = 0
            var seenContent = false
            for (child in node.children) {
                // EOL children are counted, and bullets, numbers and whitespace are skipped
                // without resetting the count. Example: TEXT, EOL, EOL, TEXT returns true at the
                // second TEXT, while one EOL between them gives false.
                val elementType = child.type
                if (elementType == MarkdownTokenTypes.EOL) {
                    breakCount++
                    continue
                }
                if (elementType != MarkdownTokenTypes.LIST_BULLET && elementType != MarkdownTokenTypes.LIST_NUMBER && elementType != MarkdownTokenTypes.WHITE_SPACE) {
                    if (seenContent && breakCount > 1) {
                        return true
                    }
                    // Breaks before the first content never count, because any content resets the
                    // count.
                    breakCount = 0
                    seenContent = true
                }
            }
            return false
        }
    }
}
