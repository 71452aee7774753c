/*
 * Resolves, through the running global Koin context, every definition of the four application
 * modules that is a singleton or whose primary type is a ViewModel, once for its primary type and
 * once for each secondary type. Each instance must be of the type requested. Requiring more than
 * 80 such definitions keeps the loop from passing on an empty or wrongly filtered list.
 */
package me.quanebex.rikkahub.di

import androidx.lifecycle.ViewModel
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.ui.pages.chat.ChatVM
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.definition.Kind
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import kotlin.uuid.Uuid

/** The four modules that the application starts Koin with, as the app resolves them. */
@RunWith(RobolectricTestRunner::class)
class AppModulesTest {
    init {
        // the database of this test's app, not one a test before it opened in this process
        AppDatabase.closeInstance()
    }

    @OptIn(KoinInternalApi::class)
    @Test
    fun everySingleAndViewModelOfTheFourModulesResolves() {
        val koin = GlobalContext.get()
        // distinct drops a definition reached through more than one mapping key, so it is checked
        // only once.
        val definitions = listOf(appModule, dataSourceModule, RepositoryModuleKt.repositoryModule, viewModelModule)
            .flatMap { module -> module.mappings.values.map { it.beanDefinition } }
            .distinct()
            .filter { it.kind == Kind.Singleton || ViewModel::class.java.isAssignableFrom(it.primaryType.java) }
        assertTrue(definitions.size > 80)
        for (definition in definitions) {
            // A primaryType of Any means the definition was declared without a concrete type,
            // which would make the lookups below meaningless.
            assertNotEquals("an untyped definition", Any::class, definition.primaryType)
            for (type in listOf(definition.primaryType) + definition.secondaryTypes) {
                // ChatVM takes a conversation id string as a parameter, so a random Uuid is
                // passed; every other type resolves without parameters.
                val instance = if (type == ChatVM::class) {
                    koin.get<Any>(type, definition.qualifier) { parametersOf(Uuid.random().toString()) }
                } else {
                    koin.get<Any>(type, definition.qualifier)
                }
                assertTrue("$type", type.isInstance(instance))
            }
        }
    }
}
