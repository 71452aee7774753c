package me.quanebex.rikkahub.data.datastore

import kotlinx.serialization.Serializable
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.Lorebook
import me.quanebex.rikkahub.data.model.PromptInjection
import me.quanebex.rikkahub.data.model.QuickMessage
import kotlin.uuid.Uuid

/** The id of the assistant that a new installation starts with. */
val DEFAULT_ASSISTANT_ID = Uuid.parse("0950e2dc-9bd5-4801-afa3-aa887aa36b4e")

/**
 * The app's settings, kept by [SettingsStore].
 *
 * @property assistantId the assistant that new conversations use.
 * @property chatModelId the chat model chosen by the user; null until one is chosen.
 * @property ocrModelId the model that reads the text of images for models without image input;
 * null leaves images as they are.
 * @property modeInjections the writing modes that assistants and conversations may select.
 * @property lorebooks the world books that assistants and conversations may select.
 * @property embeddingModelId the model that embeds story events for retrieval; null embeds nothing.
 * @property storyMemoryScanProgress the chunks each story-memory scan has done, by
 * storyMemoryScanProgressKey, so that a stopped scan goes on where it stopped.
 * @property activeSafetySnapshotId the safety snapshot the current data last matched (the one
 * restored, or the one taken before a restore); null when none.
 * @property fastModelId the model of the quick background agents (the local critic, the
 * preference analysis); null falls back to the chat model.
 */
@Serializable
data class Settings(
    val assistantId: Uuid = DEFAULT_ASSISTANT_ID,
    val assistants: List<Assistant> = listOf(Assistant(id = DEFAULT_ASSISTANT_ID, name = "默认助手")),
    val providers: List<ProviderSetting> = emptyList(),
    val chatModelId: Uuid? = null,
    val displaySetting: DisplaySetting = DisplaySetting(),
    val selectedChatSortId: Int = 0,
    val ocrModelId: Uuid? = null,
    val modeInjections: List<PromptInjection.ModeInjection> = emptyList(),
    val lorebooks: List<Lorebook> = emptyList(),
    val embeddingModelId: Uuid? = null,
    val storyMemoryScanProgress: Map<String, StoryMemoryScanProgress> = emptyMap(),
    val quickMessages: List<QuickMessage> = emptyList(),
    val webDavConfig: WebDavConfig = WebDavConfig(),
    val s3Config: S3Config = S3Config(),
    val backupReminderConfig: BackupReminderConfig = BackupReminderConfig(),
    val safetySnapshotSettings: SafetySnapshotSettings = SafetySnapshotSettings(),
    val activeSafetySnapshotId: String? = null,
    val fastModelId: Uuid? = null,
)

/** The current assistant, or the first one when the current id names none. */
fun Settings.getCurrentAssistant(): Assistant =
    assistants.find { it.id == assistantId } ?: assistants.first()

fun Settings.getAssistantById(id: Uuid?): Assistant? = assistants.find { it.id == id }

/** The model with [id] among all providers' models, else the one with [fallbackId]. */
fun Settings.findModelById(id: Uuid?, fallbackId: Uuid? = null): Model? {
    val models = providers.flatMap { it.models }
    return models.find { it.id == id } ?: models.find { it.id == fallbackId }
}

/** The current assistant's chat model, else the globally chosen one; null when none is chosen. */
fun Settings.getCurrentChatModel(): Model? =
    findModelById(getCurrentAssistant().chatModelId, chatModelId)

/**
 * The enabled provider that offers this model. [checkOverwrite] is kept for callers; a model
 * here carries no provider override of its own.
 */
fun Model.findProvider(providers: List<ProviderSetting>, checkOverwrite: Boolean = true): ProviderSetting? =
    providers.find { provider -> provider.enabled && provider.models.any { it.id == id } }

/** The embedding model chosen in [Settings.embeddingModelId], or null when none is chosen. */
fun Settings.resolveEmbeddingModel(): Model? = embeddingModelId?.let { findModelById(it) }

/** The scan progress without the entry [key]: that scan starts again from its first chunk. */
fun Map<String, StoryMemoryScanProgress>.resetStoryMemoryScanProgress(key: String): Map<String, StoryMemoryScanProgress> =
    this - key
