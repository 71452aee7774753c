package me.quanebex.rikkahub.data.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.runBlocking
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.utils.JsonInstant

/**
 * Keeps the app's [Settings] in a preferences DataStore, as JSON under one key.
 */
class SettingsStore(context: Context, val appScope: AppScope) {
    val dataStore: DataStore<Preferences> = PreferenceDataStoreFactory.create(scope = appScope) {
        context.preferencesDataStoreFile("settings")
    }

    /**
     * The current settings; its first value is read from disk, by the collection that then follows
     * the store, before the store is handed out: no write can fall between that first read and the
     * collection, where the store's flow would skip it.
     */
    val settingsFlow: StateFlow<Settings> = runBlocking { dataStore.data.map { it.toSettings() }.stateIn(appScope) }

    /** Replaces the settings. */
    suspend fun update(settings: Settings) {
        dataStore.edit { it[SETTINGS] = JsonInstant.encodeToString(Settings.serializer(), settings) }
    }

    /** Changes the settings from their stored value, atomically. */
    suspend fun update(function: (Settings) -> Settings) {
        dataStore.edit { it[SETTINGS] = JsonInstant.encodeToString(Settings.serializer(), function(it.toSettings())) }
    }

    /** The stored progress of the story-memory scan [key]; none done when there is none. */
    suspend fun getStoryMemoryScanProgress(key: String): StoryMemoryScanProgress =
        dataStore.data.first().toSettings().storyMemoryScanProgress[key] ?: StoryMemoryScanProgress()

    /** Changes the stored progress of the story-memory scan [key], atomically. */
    suspend fun updateStoryMemoryScanProgress(key: String, change: (StoryMemoryScanProgress) -> StoryMemoryScanProgress) {
        update { settings ->
            val progress = settings.storyMemoryScanProgress[key] ?: StoryMemoryScanProgress()
            settings.copy(storyMemoryScanProgress = settings.storyMemoryScanProgress + (key to change(progress)))
        }
    }

    private fun Preferences.toSettings(): Settings =
        this[SETTINGS]?.let { JsonInstant.decodeFromString(Settings.serializer(), it) } ?: Settings()

    private companion object {
        val SETTINGS = stringPreferencesKey("settings")
    }
}
