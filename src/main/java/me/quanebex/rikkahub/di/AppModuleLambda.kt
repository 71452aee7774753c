/*
 * Builds the object for one dependency-injection definition: each instance holds a fixed classId,
 * and when the Koin scope calls invoke, it picks the matching constructor or expression and
 * returns the result as Any?. Constructor arguments come from the same scope through get, so every
 * type asked for must be registered there. Services such as ChatService, WebServerManager and
 * StoryMemoryUpdateHandler set off further definitions, possibly other instances of this class,
 * before their own construction finishes. The ParametersHolder is ignored, so callers cannot pass
 * runtime arguments. One branch reads and parses an emoji catalogue from the app assets instead of
 * calling a constructor.
 */
package me.quanebex.rikkahub.di

import android.app.Application
import android.content.Context

import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import me.quanebex.ai.provider.ProviderManager
import me.quanebex.highlight.Highlighter
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.data.ai.AILoggingManager
import me.quanebex.rikkahub.data.ai.GenerationHandler
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.ai.tools.LocalTools
import me.quanebex.rikkahub.data.ai.tools.StoryMemoryTools
import me.quanebex.rikkahub.data.ai.transformers.TemplateTransformer
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.data.db.dao.ConversationDAO_Impl
import me.quanebex.rikkahub.data.db.fts.MessageFtsManager
import me.quanebex.rikkahub.data.event.AppEventBus
import me.quanebex.rikkahub.data.files.FilesManager
import me.quanebex.rikkahub.data.files.SkillManager
import me.quanebex.rikkahub.data.repository.BookChapterRepository
import me.quanebex.rikkahub.data.repository.ChapterIntentRepository
import me.quanebex.rikkahub.data.repository.CharacterStatusRepository
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.repository.MemoryRepository
import me.quanebex.rikkahub.data.repository.ProfileInterviewSessionRepository
import me.quanebex.rikkahub.data.repository.RelationshipFactRepository
import me.quanebex.rikkahub.data.repository.SceneStateRepository
import me.quanebex.rikkahub.data.repository.StoryEventRepository
import me.quanebex.rikkahub.data.repository.UserPreferenceMemoryRepository
import me.quanebex.rikkahub.data.snapshot.SafetySnapshotService
import me.quanebex.rikkahub.data.sync.AutoBackupScheduler
import me.quanebex.rikkahub.data.sync.webdav.WebDavSync
import me.quanebex.rikkahub.service.BookStateResolver
import me.quanebex.rikkahub.service.CharacterCardUpdateHandler
import me.quanebex.rikkahub.service.ChatService
import me.quanebex.rikkahub.service.MediumStoryPipeline
import me.quanebex.rikkahub.service.PreferenceAnalysisAgent
import me.quanebex.rikkahub.service.StoryMemoryUpdateHandler
import me.quanebex.rikkahub.service.TimeBaseAgent
import me.quanebex.rikkahub.service.writing.FastStoryPipeline
import me.quanebex.rikkahub.service.writing.LightContinuityChecker
import me.quanebex.rikkahub.service.writing.LocalCritic
import me.quanebex.rikkahub.service.writing.LocalWritingWorkshop
import me.quanebex.rikkahub.service.writing.RevisionWriter
import me.quanebex.rikkahub.utils.Emoji
import me.quanebex.rikkahub.utils.EmojiCategory
import me.quanebex.rikkahub.utils.EmojiData
import me.quanebex.rikkahub.utils.EmojiSubCategory
import me.quanebex.rikkahub.utils.SoundEffectPlayer
import me.quanebex.rikkahub.utils.UpdateChecker
import me.quanebex.rikkahub.utils.jsonInstant
import me.quanebex.rikkahub.web.WebServerManager
import me.quanebex.tts.provider.TTSManager

import okhttp3.OkHttpClient

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The selector is classId. Instances differ only in that integer, so the id-to-type mapping in
 * invoke alone decides what each id produces.
 */
class AppModuleLambda(private val classId: Int) : Function2<Scope, ParametersHolder, Any?> {

    /**
     * Returns the object chosen by classId. Whether that object is cached as a singleton or
     * rebuilt on each request depends on how the definition was registered with Koin, not on this
     * method.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any? {
        // with(scope) makes the unqualified get calls below resolve from the scope passed in, so
        // nested dependencies come from the same scope that asked for this one.
        return with(scope) {
            // Ids 0 to 28 have explicit branches. Any other value, such as 29 or -1, falls through
            // to else and yields a MessageFtsManager built on AppDatabase, so an unmatched id
            // never throws here but quietly produces that type.
            when (classId) {
                // Returns the shared jsonInstant value itself rather than a new object; the emoji
                // branch below parses with the same instance.
                0 -> jsonInstant
                1 -> TTSManager(
                    get<Context>(),
                )
                // The Firebase objects in ids 2, 4 and 5 come from Firebase's own static accessors
                // rather than from the scope, so they need no dependencies.
                2 -> FirebaseCrashlytics.getInstance()
                3 -> Highlighter(
                    get<Context>(),
                )
                4 -> FirebaseRemoteConfig.getInstance()
                5 -> Firebase.analytics
                6 -> SoundEffectPlayer(get<Context>())
                7 -> AILoggingManager()
                // ChatService takes 27 arguments, resolved in order. Asking for
                // LocalWritingWorkshop (id 20), for example, first builds LocalCritic,
                // RevisionWriter and LightContinuityChecker (ids 17 to 19). A missing registration
                // for any argument fails the whole construction.
                8 -> ChatService(
                    get<Application>(),
                    get<AppScope>(),
                    get<SettingsStore>(),
                    get<ConversationRepository>(),
                    get<MemoryRepository>(),
                    get<GenerationHandler>(),
                    get<TemplateTransformer>(),
                    get<ProviderManager>(),
                    get<LocalTools>(),
                    get<StoryMemoryTools>(),
                    get<LocalWritingWorkshop>(),
                    get<FastStoryPipeline>(),
                    get<MediumStoryPipeline>(),
                    get<TimeBaseAgent>(),
                    get<PreferenceAnalysisAgent>(),
                    get<McpManager>(),
                    get<FilesManager>(),
                    get<SkillManager>(),
                    get<CharacterCardUpdateHandler>(),
                    get<StoryMemoryUpdateHandler>(),
                    get<ChapterIntentRepository>(),
                    get<BookChapterRepository>(),
                    get<UserPreferenceMemoryRepository>(),
                    get<ProfileInterviewSessionRepository>(),
                    get<SceneStateRepository>(),
                    get<RelationshipFactRepository>(),
                    get<StoryEventRepository>(),
                )
                9 -> CharacterCardUpdateHandler(
                    get<SettingsStore>(),
                    get<ProviderManager>(),
                    get<ConversationRepository>(),
                )
                10 -> BookStateResolver(
                    get<SceneStateRepository>(),
                    get<RelationshipFactRepository>(),
                    get<StoryEventRepository>(),
                    get<ChapterIntentRepository>(),
                    get<UserPreferenceMemoryRepository>(),
                )
                // Needs BookStateResolver, which id 10 builds from five of the same repositories,
                // so both objects share those repositories through the scope.
                11 -> StoryMemoryUpdateHandler(
                    get<SettingsStore>(),
                    get<ProviderManager>(),
                    get<SceneStateRepository>(),
                    get<RelationshipFactRepository>(),
                    get<StoryEventRepository>(),
                    get<ChapterIntentRepository>(),
                    get<UserPreferenceMemoryRepository>(),
                    get<AppDatabase>(),
                    get<BookStateResolver>(),
                    get<CharacterStatusRepository>(),
                )
                // Depends on ChatService, so resolving the web server also resolves the whole
                // ChatService graph of id 8 if the scope does not already hold it.
                12 -> WebServerManager(
                    get<Context>(),
                    get<AppScope>(),
                    get<ChatService>(),
                    get<ConversationRepository>(),
                    get<SettingsStore>(),
                    get<FilesManager>(),
                )
                13 -> AppEventBus()
                // Receives the AppEventBus that id 13 creates, through the scope.
                14 -> LocalTools(
                    get<Context>(),
                    get<AppEventBus>(),
                )
                15 -> StoryMemoryTools(
                    get<ConversationRepository>(),
                    get<RelationshipFactRepository>(),
                    get<SceneStateRepository>(),
                    get<StoryEventRepository>(),
                    get<ChapterIntentRepository>(),
                    get<UserPreferenceMemoryRepository>(),
                )
                16 -> PreferenceAnalysisAgent(
                    get<ProviderManager>(),
                    get<UserPreferenceMemoryRepository>(),
                )
                17 -> LocalCritic(
                    get<ProviderManager>(),
                    get<SettingsStore>(),
                )
                18 -> RevisionWriter(
                    get<ProviderManager>(),
                    get<SettingsStore>(),
                )
                19 -> LightContinuityChecker(
                    get<ProviderManager>(),
                    get<SettingsStore>(),
                )
                20 -> LocalWritingWorkshop(
                    get<LocalCritic>(),
                    get<RevisionWriter>(),
                    get<LightContinuityChecker>(),
                    get<SettingsStore>(),
                    get<ProviderManager>(),
                )
                21 -> FastStoryPipeline(
                    get<ProviderManager>(),
                    get<SettingsStore>(),
                )
                22 -> MediumStoryPipeline(
                    get<ProviderManager>(),
                    get<SettingsStore>(),
                )
                23 -> TimeBaseAgent(
                    get<ProviderManager>(),
                    get<SettingsStore>(),
                )
                // Needs an OkHttpClient from the scope; none of the branches in this when builds
                // one.
                24 -> UpdateChecker(
                    get<OkHttpClient>(),
                )
                25 -> AutoBackupScheduler(get<Context>())
                26 -> SafetySnapshotService(
                    get<Context>(),
                    get<SettingsStore>(),
                    get<ConversationDAO_Impl>(),
                    get<WebDavSync>(),
                )
                // This is the AppScope that ChatService and WebServerManager receive when they ask
                // for AppScope.
                27 -> AppScope()
                28 -> {
                    // Opens the bundled asset through the injected Context. use closes the stream
                    // even when reading or parsing throws, and a missing asset file raises an
                    // IOException out of this definition.
                    get<Context>().assets.open("emoji/categories.with.modifiers.min.json").use { inputStream ->
                        val jsonString = inputStream.bufferedReader().use { it.readText() }
                        // The top level must be a JSON object, otherwise jsonObject throws. It is
                        // read for an "@version" string and an "emojis" object.
                        val jsonObject = jsonInstant.parseToJsonElement(jsonString).jsonObject

                        // 提取版本
                        val version = jsonObject["@version"]?.jsonPrimitive?.content ?: "unknown"

                        // 提取表情
                        val emojis = jsonObject["emojis"]!!.jsonObject.map { (key, value) ->
                            val categoryObject = value.jsonObject
                            // Each key of "emojis" becomes one category, and each key inside that
                            // category's object becomes a subcategory whose value must be an
                            // array. Because "emojis" is read with !!, a file without that key
                            // throws a NullPointerException, while a missing "@version" only gives
                            // "unknown".
                            EmojiCategory(
                                category = key,
                                subCategories = categoryObject.map { (sKey, sValue) ->
                                    val subCategoryList = sValue.jsonArray
                                    EmojiSubCategory(
                                        subCategory = sKey,
                                        emojis = subCategoryList.map {
                                            val emojiObject = it.jsonObject
                                            // A missing name or emoji field becomes the text
                                            // "unknown", and a missing code array becomes an empty
                                            // list. For example, {"name":"x"} still yields an
                                            // Emoji with emoji "unknown" and no codes, but a field
                                            // of the wrong JSON kind throws.
                                            Emoji(
                                                name = emojiObject["name"]?.jsonPrimitive?.content ?: "unknown",
                                                emoji = emojiObject["emoji"]?.jsonPrimitive?.content ?: "unknown",
                                                code = emojiObject["code"]?.jsonArray?.map { it.jsonPrimitive.content }
                                                    ?: emptyList()
                                            )
                                        }
                                    )
                                }
                            )
                        }

                        // This EmojiData is the value of use and so the branch's result; the
                        // stream is already closed by the time the scope hands it out.
                        EmojiData(
                            version = version,
                            emojis = emojis
                        )
                    }
                }
                else -> MessageFtsManager(get<AppDatabase>())
            }
        }
    }
}
