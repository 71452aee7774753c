package me.quanebex.rikkahub.service

import android.util.Log
import io.ktor.serialization.kotlinx.encodeEmbeddingBlob
import io.ktor.serialization.kotlinx.isBranchCompatible
import kotlinx.coroutines.flow.first
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.datastore.findModelById
import me.quanebex.rikkahub.data.datastore.findProvider
import me.quanebex.rikkahub.data.datastore.getCurrentChatModel
import me.quanebex.rikkahub.data.db.dao.StoryEventVectorHit
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.repository.StoryEventRepository

/**
 * Handles story-mode memory updates.
 */
class StoryMemoryUpdateHandler(
    val storyEventRepository: StoryEventRepository,
    val settingsStore: SettingsStore,
) {
    suspend fun resolveBackgroundModel(assistant: Assistant): Triple<Settings, Model, ProviderSetting>? {
        val settings = settingsStore.settingsFlow.first()
        // Uses the assistant's model id, else the settings chat model id. If neither resolves,
        // falls back to the current chat model.
        val model = findModelById(settings, assistant.chatModelId ?: settings.chatModelId, null)
            ?: getCurrentChatModel(settings)
            ?: return null
        // Returns null when the model has no matching provider.
        val provider = findProvider(model, settings.providers, true) ?: return null
        return Triple(settings, model, provider)
    }

    suspend fun runVectorEventSearch(
        query: String,
        queryEmbedding: List<Float>,
        currentBranchId: List<String>,
    ): List<StoryEventEntity> {
        // A failed encode or vector search yields no results instead of failing the caller
        val hits: List<StoryEventVectorHit> = try {
            val blob = encodeEmbeddingBlob(queryEmbedding)
            storyEventRepository.runVectorSearch(query, blob)
        } catch (e: Throwable) {
            Log.w("StoryMemoryUpdate", "runVectorEventSearch failed: ${e.message}")
            return emptyList()
        }
        if (hits.isEmpty()) return emptyList()
        // Keyed by id so the result order comes from the hits, not from the order listByIds
        // returns.
        val entitiesById = storyEventRepository.listByIds(hits.map { it.id }).associateBy { it.id }
        // Output follows hit order, drops hits with no stored entity, and filters by branch before
        // taking 12, so up to 12 branch-compatible events are returned.
        return hits.mapNotNull { entitiesById[it.id] }
            .filter { isBranchCompatible(it.branchPath, currentBranchId) }
            .take(12)
    }
}
