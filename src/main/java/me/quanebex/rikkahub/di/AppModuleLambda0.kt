/*
 * Provides one callable class whose integer tag, fixed at construction, picks which of several
 * small bodies `invoke` runs. The bodies fall into groups. Some fill a Koin `Module` with
 * singletons and view models. Some run Room-style queries on an open `SQLiteConnection` and map
 * the rows to entities. Some configure OkHttp. The rest are one-line mappers and key selectors
 * passed to collection or Compose helpers. No state is shared apart from the tag. Each body casts
 * its single argument to the type it expects, so passing any other type throws
 * `ClassCastException`. The Koin bodies only register definitions, and Koin builds each object the
 * first time its type is requested.
 */
package me.quanebex.rikkahub.di

import androidx.compose.ui.semantics.Role;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import androidx.compose.ui.semantics.role;
import androidx.room.util.getColumnIndexOrThrow;
import androidx.sqlite.SQLiteConnection;

import com.google.firebase.Firebase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.analytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.crashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.ktor.client.HttpClient;
import io.ktor.client.engine.okhttp.OkHttp;
import io.ktor.client.engine.okhttp.OkHttpConfig;
import io.pebbletemplates.pebble.PebbleEngine;

import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.serialization.json.Json;

import me.quanebex.ai.core.MessageRole;
import me.quanebex.ai.provider.ProviderManager;
import me.quanebex.ai.provider.ProviderSetting;
import me.quanebex.ai.ui.UIMessage;
import me.quanebex.ai.ui.UIMessagePart;
import me.quanebex.highlight.Highlighter;
import me.quanebex.rikkahub.AppScope;
import me.quanebex.rikkahub.data.ai.AILoggingManager;
import me.quanebex.rikkahub.data.ai.GenerationHandler;
import me.quanebex.rikkahub.data.ai.mcp.McpManager;
import me.quanebex.rikkahub.data.ai.tools.LocalTools;
import me.quanebex.rikkahub.data.ai.tools.StoryMemoryTools;
import me.quanebex.rikkahub.data.ai.transformers.AssistantTemplateLoader;
import me.quanebex.rikkahub.data.ai.transformers.TemplateTransformer;
import me.quanebex.rikkahub.data.api.RikkaHubAPI;
import me.quanebex.rikkahub.data.api.SponsorAPI;
import me.quanebex.rikkahub.data.datastore.SettingsStore;
import me.quanebex.rikkahub.data.db.AppDatabase;
import me.quanebex.rikkahub.data.db.dao.BookChapterDAO;
import me.quanebex.rikkahub.data.db.dao.BookChapterDAO_Impl;
import me.quanebex.rikkahub.data.db.dao.ChapterIntentDAO;
import me.quanebex.rikkahub.data.db.dao.ChapterIntentDAO_Impl;
import me.quanebex.rikkahub.data.db.dao.ConversationDAO;
import me.quanebex.rikkahub.data.db.dao.ConversationDAO_Impl;
import me.quanebex.rikkahub.data.db.dao.FavoriteDAO;
import me.quanebex.rikkahub.data.db.dao.FavoriteDAO_Impl;
import me.quanebex.rikkahub.data.db.dao.GenMediaDAO;
import me.quanebex.rikkahub.data.db.dao.GenMediaDAO_Impl;
import me.quanebex.rikkahub.data.db.dao.ManagedFileDAO;
import me.quanebex.rikkahub.data.db.dao.ManagedFileDAO_Impl;
import me.quanebex.rikkahub.data.db.dao.MemoryDAO;
import me.quanebex.rikkahub.data.db.dao.MemoryDAO_Impl;
import me.quanebex.rikkahub.data.db.dao.MessageNodeDAO;
import me.quanebex.rikkahub.data.db.dao.MessageNodeDAO_Impl;
import me.quanebex.rikkahub.data.db.dao.ProfileInterviewSessionDAO;
import me.quanebex.rikkahub.data.db.dao.ProfileInterviewSessionDAO_Impl;
import me.quanebex.rikkahub.data.db.dao.RelationshipFactDAO;
import me.quanebex.rikkahub.data.db.dao.RelationshipFactDAO_Impl;
import me.quanebex.rikkahub.data.db.dao.SceneStateDAO;
import me.quanebex.rikkahub.data.db.dao.SceneStateDAO_Impl;
import me.quanebex.rikkahub.data.db.dao.StoryEventDAO;
import me.quanebex.rikkahub.data.db.dao.StoryEventDAO_Impl;
import me.quanebex.rikkahub.data.db.dao.UserPreferenceMemoryDAO;
import me.quanebex.rikkahub.data.db.dao.UserPreferenceMemoryDAO_Impl;
import me.quanebex.rikkahub.data.db.entity.RelationshipFactEntity;
import me.quanebex.rikkahub.data.db.entity.UserPreferenceMemoryEntity;
import me.quanebex.rikkahub.data.db.fts.MessageFtsManager;
import me.quanebex.rikkahub.data.db.migrations.NodeRow;
import me.quanebex.rikkahub.data.event.AppEventBus;
import me.quanebex.rikkahub.data.files.FilesManager;
import me.quanebex.rikkahub.data.files.SkillManager;
import me.quanebex.rikkahub.data.files.SkillMetadata;
import me.quanebex.rikkahub.data.model.Assistant;
import me.quanebex.rikkahub.data.model.CharacterCard;
import me.quanebex.rikkahub.data.model.PromptInjection;
import me.quanebex.rikkahub.data.model.QuickMessage;
import me.quanebex.rikkahub.data.model.Tag;
import me.quanebex.rikkahub.data.repository.BookChapterRepository;
import me.quanebex.rikkahub.data.repository.ChapterIntentRepository;
import me.quanebex.rikkahub.data.repository.CharacterStatusRepository;
import me.quanebex.rikkahub.data.repository.ConversationRepository;
import me.quanebex.rikkahub.data.repository.FavoriteRepository;
import me.quanebex.rikkahub.data.repository.FilesRepository;
import me.quanebex.rikkahub.data.repository.GenMediaRepository;
import me.quanebex.rikkahub.data.repository.MemoryRepository;
import me.quanebex.rikkahub.data.repository.ProfileInterviewSessionRepository;
import me.quanebex.rikkahub.data.repository.RelationshipFactRepository;
import me.quanebex.rikkahub.data.repository.SceneStateRepository;
import me.quanebex.rikkahub.data.repository.StoryEventRepository;
import me.quanebex.rikkahub.data.repository.UserPreferenceMemoryRepository;
import me.quanebex.rikkahub.data.snapshot.SafetySnapshotService;
import me.quanebex.rikkahub.data.sync.AutoBackupScheduler;
import me.quanebex.rikkahub.data.sync.AutoBackupWorker;
import me.quanebex.rikkahub.data.sync.S3Sync;
import me.quanebex.rikkahub.data.sync.s3.AwsSignatureV4;
import me.quanebex.rikkahub.data.sync.webdav.WebDavSync;
import me.quanebex.rikkahub.service.BookStateResolver;
import me.quanebex.rikkahub.service.CharacterCardUpdateHandler;
import me.quanebex.rikkahub.service.ChatService;
import me.quanebex.rikkahub.service.MediumStoryPipeline;
import me.quanebex.rikkahub.service.PreferenceAnalysisAgent;
import me.quanebex.rikkahub.service.StoryMemoryUpdateHandler;
import me.quanebex.rikkahub.service.TimeBaseAgent;
import me.quanebex.rikkahub.service.writing.FastStoryPipeline;
import me.quanebex.rikkahub.service.writing.LightContinuityChecker;
import me.quanebex.rikkahub.service.writing.LocalCritic;
import me.quanebex.rikkahub.service.writing.LocalWritingWorkshop;
import me.quanebex.rikkahub.service.writing.RevisionWriter;
import me.quanebex.rikkahub.ui.pages.assistant.AssistantVM;
import me.quanebex.rikkahub.ui.pages.assistant.detail.AssistantDetailVM;
import me.quanebex.rikkahub.ui.pages.backup.BackupVM;
import me.quanebex.rikkahub.ui.pages.chat.ChatDrawerVM;
import me.quanebex.rikkahub.ui.pages.chat.ChatVM;
import me.quanebex.rikkahub.ui.pages.debug.DebugVM;
import me.quanebex.rikkahub.ui.pages.developer.DeveloperVM;
import me.quanebex.rikkahub.ui.pages.extensions.PromptVM;
import me.quanebex.rikkahub.ui.pages.extensions.QuickMessagesVM;
import me.quanebex.rikkahub.ui.pages.extensions.SkillDetailVM;
import me.quanebex.rikkahub.ui.pages.extensions.SkillsVM;
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemoryWorkbenchVM;
import me.quanebex.rikkahub.ui.pages.favorite.FavoriteVM;
import me.quanebex.rikkahub.ui.pages.history.HistoryVM;
import me.quanebex.rikkahub.ui.pages.imggen.ImgGenVM;
import me.quanebex.rikkahub.ui.pages.search.SearchVM;
import me.quanebex.rikkahub.ui.pages.setting.SettingVM;
import me.quanebex.rikkahub.ui.pages.share.handler.ShareHandlerVM;
import me.quanebex.rikkahub.ui.pages.stats.StatsVM;
import me.quanebex.rikkahub.ui.pages.translator.TranslatorVM;
import me.quanebex.rikkahub.utils.EmojiData;
import me.quanebex.rikkahub.utils.JsonInstantPretty;
import me.quanebex.rikkahub.utils.SoundEffectPlayer;
import me.quanebex.rikkahub.utils.UpdateChecker;
import me.quanebex.rikkahub.web.WebServerManager;
import me.quanebex.tts.provider.TTSManager;

import okhttp3.OkHttpClient;

import org.koin.android.ext.koin.androidContext;
import org.koin.androidx.workmanager.dsl.worker;
import org.koin.core.module.Module;
import org.koin.core.module.dsl.viewModel;
import org.koin.dsl.bind;

import retrofit2.Retrofit;

/**
 * Shared lambda implementation; [classId] selects which body runs.
 */
class AppModuleLambda0(private val classId: Int) : Function1<Any?, Any?> {
    /**
     * Dispatches on `classId` and returns the chosen body's result, or `Unit` for bodies that only
     * configure their argument. Any tag not matched below, including negative ones and tags above
     * 28, falls through to the `else` branch, which marks a Compose semantics node as a button.
     */
    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                // Body 0 registers the app-level services. Every `single` here is created lazily
                // on the first `get` and then reused for the life of the Koin container. Every
                // plain `get()` is resolved by parameter type alone, so each requested type needs
                // exactly one definition across the loaded modules.
                val module = p1 as Module
                with(module) {
                    // Every component that injects `Json` shares this one preconfigured instance
                    // rather than building its own serializer settings.
                    single<Json> { JsonInstantPretty };
                    single<Highlighter> { Highlighter(androidContext()) };
                    single<AppEventBus> { AppEventBus() };
                    // The second `LocalTools` argument is resolved by type, so it depends on
                    // whichever definition in the loaded modules matches the constructor's
                    // parameter type.
                    single<LocalTools> { LocalTools(androidContext(), get()) };
                    // `StoryMemoryTools` takes six positional dependencies, and each is resolved
                    // by its parameter type. Reordering its constructor parameters changes nothing
                    // here, but adding two parameters of the same type would make both receive the
                    // same singleton.
                    single<StoryMemoryTools> { StoryMemoryTools(get(), get(), get(), get(), get(), get()) };
                    // Named arguments tie each dependency to its parameter name, so a reordered
                    // constructor still compiles. `ProviderManager` comes from body 14 and the
                    // repository from body 17.
                    single<PreferenceAnalysisAgent> {
                        PreferenceAnalysisAgent(
                            providerManager = get(),
                            userPreferenceMemoryRepository = get()
                        )
                    };
                    single<LocalCritic> { LocalCritic(get(), get()) };
                    single<RevisionWriter> { RevisionWriter(get(), get()) };
                    single<LightContinuityChecker> { LightContinuityChecker(get(), get()) };
                    // The workshop's five dependencies probably include the critic, reviser and
                    // checker registered just above, but that depends on its constructor's
                    // parameter types.
                    single<LocalWritingWorkshop> { LocalWritingWorkshop(get(), get(), get(), get(), get()) };
                    // `FastStoryPipeline`, `MediumStoryPipeline` and `TimeBaseAgent` are wired the
                    // same way, from the shared `ProviderManager` and `SettingsStore`. None of
                    // them depends on another at creation time.
                    single<FastStoryPipeline> {
                        FastStoryPipeline(
                            providerManager = get(),
                            settingsStore = get()
                        )
                    };
                    single<MediumStoryPipeline> {
                        MediumStoryPipeline(
                            providerManager = get(),
                            settingsStore = get()
                        )
                    };
                    single<TimeBaseAgent> {
                        TimeBaseAgent(
                            providerManager = get(),
                            settingsStore = get()
                        )
                    };
                    single<UpdateChecker> { UpdateChecker(get()) };
                    single<AutoBackupScheduler> { AutoBackupScheduler(androidContext()) };
                    // Creating the snapshot service pulls in `WebDavSync` from body 14, which in
                    // turn resolves its own three dependencies. The first
                    // `get<SafetySnapshotService>()` can therefore build a chain of objects.
                    single<SafetySnapshotService> {
                        SafetySnapshotService(
                            context = androidContext(),
                            settingsStore = get(),
                            conversationDao = get(),
                            webDavSync = get()
                        )
                    };
                    // `AppScope` is registered without an explicit type, so Koin keys it by the
                    // `AppScope` class itself.
                    single { AppScope() };
                    // EmojiData is read from its asset by AppModuleLambda's factory 28. Koin resolves
                    // it once and then reuses the result.
                    single<EmojiData> { AppModuleLambda(28)(this, it) as EmojiData };
                    single<TTSManager> { TTSManager(androidContext()) };
                    // The three Firebase definitions wrap instances that the Firebase SDK already
                    // holds. Koin only caches the reference, so injection and direct SDK access
                    // reach the same object.
                    single<FirebaseCrashlytics> { Firebase.crashlytics };
                    single<FirebaseRemoteConfig> { FirebaseRemoteConfig.getInstance() };
                    single<FirebaseAnalytics> { Firebase.analytics };
                    single { SoundEffectPlayer(androidContext()) };
                    single { AILoggingManager() };
                    // ChatService takes 26 dependencies besides the context, each resolved by type.
                    // Adding a second definition for any of those types would make resolution
                    // ambiguous.
                    single { ChatService(androidContext(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) };
                    single { CharacterCardUpdateHandler(get(), get(), get()) };
                    single { BookStateResolver(get(), get(), get(), get(), get()) };
                    // The handler gets five repositories together with `AppDatabase` and
                    // `SettingsStore`. The repositories are defined in body 17, so body 17 must be
                    // loaded alongside this module, or the first resolution fails.
                    single { StoryMemoryUpdateHandler(
                        bookStateResolver = get(),
                        providerManager = get(),
                        database = get(),
                        settingsStore = get(),
                        characterStatusRepository = get(),
                        chapterIntentRepository = get(),
                        storyEventRepository = get(),
                        relationshipFactRepository = get(),
                        sceneStateRepository = get(),
                        userPreferenceMemoryRepository = get()
                    ) };
                    // `worker` registers `AutoBackupWorker` with Koin's WorkManager factory.
                    // WorkManager then builds it with these three injected dependencies whenever a
                    // backup job runs, including jobs queued by `AutoBackupScheduler`.
                    worker { AutoBackupWorker(get(), get(), get()) };
                    single { WebServerManager(androidContext(), get(), get(), get(), get(), get()) }
                }
                return Unit
            }

            1 -> {
                // Body 1 returns the number of rows in `conversationentity` as an `Int`. An
                // aggregate query with no `GROUP BY` yields one row, so the `0` branch applies
                // only if `step` finds no row. A count above `Int.MAX_VALUE` would wrap in
                // `toInt`.
                val connection = p1 as SQLiteConnection
                val _stmt = connection.prepare("SELECT COUNT(*) FROM conversationentity")
                try {
                    return if (_stmt.step()) {
                        _stmt.getLong(0).toInt()
                    } else {
                        0
                    }
                } finally {
                    // Closing in `finally` releases the prepared statement even when `step` or
                    // `getLong` throws, and the connection's owner can then reuse the connection.
                    _stmt.close()
                }
            }

            2 -> {
                val connection = p1 as SQLiteConnection
                // Body 2 lists relationship facts whose status is the bound text "pending", newest
                // `updated_at` first. No matching rows gives an empty list rather than null.
                val _stmt = connection.prepare("SELECT * FROM relationship_fact WHERE status = ? ORDER BY updated_at DESC")
                try {
                    // SQLite parameter indexes start at 1, so this binds the single `?` in the
                    // `WHERE` clause.
                    _stmt.bindText(1, "pending")
                    // Column positions are looked up once by name before the loop, so the `SELECT
                    // *` mapping survives column reordering. A renamed or dropped column throws
                    // here, before any row is read.
                    val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfConversationId = getColumnIndexOrThrow(_stmt, "conversation_id")
                    val _columnIndexOfBranchPath = getColumnIndexOrThrow(_stmt, "branch_path")
                    val _columnIndexOfSubjectCardId = getColumnIndexOrThrow(_stmt, "subject_card_id")
                    val _columnIndexOfSubjectName = getColumnIndexOrThrow(_stmt, "subject_name")
                    val _columnIndexOfTargetCardId = getColumnIndexOrThrow(_stmt, "target_card_id")
                    val _columnIndexOfTargetName = getColumnIndexOrThrow(_stmt, "target_name")
                    val _columnIndexOfRelationType = getColumnIndexOrThrow(_stmt, "relation_type")
                    val _columnIndexOfSummary = getColumnIndexOrThrow(_stmt, "summary")
                    val _columnIndexOfConfidence = getColumnIndexOrThrow(_stmt, "confidence")
                    val _columnIndexOfSourceEventId = getColumnIndexOrThrow(_stmt, "source_event_id")
                    val _columnIndexOfSourceMessageId = getColumnIndexOrThrow(_stmt, "source_message_id")
                    val _columnIndexOfStatus = getColumnIndexOrThrow(_stmt, "status")
                    val _columnIndexOfValidFrom = getColumnIndexOrThrow(_stmt, "valid_from")
                    val _columnIndexOfValidTo = getColumnIndexOrThrow(_stmt, "valid_to")
                    val _columnIndexOfIsCurrent = getColumnIndexOrThrow(_stmt, "is_current")
                    val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(_stmt, "updated_at")
                    val _result = mutableListOf<RelationshipFactEntity>()
                    while (_stmt.step()) {
                        val _item: RelationshipFactEntity
                        val _tmpId: String
                        _tmpId = _stmt.getText(_columnIndexOfId)
                        val _tmpConversationId: String
                        _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
                        val _tmpBranchPath: String
                        _tmpBranchPath = _stmt.getText(_columnIndexOfBranchPath)
                        val _tmpSubjectCardId: String?
                        if (_stmt.isNull(_columnIndexOfSubjectCardId)) {
                            _tmpSubjectCardId = null
                        } else {
                            _tmpSubjectCardId = _stmt.getText(_columnIndexOfSubjectCardId)
                        }
                        val _tmpSubjectName: String
                        _tmpSubjectName = _stmt.getText(_columnIndexOfSubjectName)
                        val _tmpTargetCardId: String?
                        if (_stmt.isNull(_columnIndexOfTargetCardId)) {
                            _tmpTargetCardId = null
                        } else {
                            _tmpTargetCardId = _stmt.getText(_columnIndexOfTargetCardId)
                        }
                        val _tmpTargetName: String
                        _tmpTargetName = _stmt.getText(_columnIndexOfTargetName)
                        val _tmpRelationType: String
                        _tmpRelationType = _stmt.getText(_columnIndexOfRelationType)
                        val _tmpSummary: String
                        _tmpSummary = _stmt.getText(_columnIndexOfSummary)
                        val _tmpConfidence: Float
                        // Confidence is read as a double and narrowed to `Float`. For example, a
                        // stored 0.85 becomes the nearest float, about 0.85000002.
                        _tmpConfidence = _stmt.getDouble(_columnIndexOfConfidence).toFloat()
                        val _tmpSourceEventId: String?
                        if (_stmt.isNull(_columnIndexOfSourceEventId)) {
                            _tmpSourceEventId = null
                        } else {
                            _tmpSourceEventId = _stmt.getText(_columnIndexOfSourceEventId)
                        }
                        val _tmpSourceMessageId: String?
                        if (_stmt.isNull(_columnIndexOfSourceMessageId)) {
                            _tmpSourceMessageId = null
                        } else {
                            _tmpSourceMessageId = _stmt.getText(_columnIndexOfSourceMessageId)
                        }
                        val _tmpStatus: String
                        _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                        val _tmpValidFrom: Long
                        _tmpValidFrom = _stmt.getLong(_columnIndexOfValidFrom)
                        val _tmpValidTo: Long?
                        if (_stmt.isNull(_columnIndexOfValidTo)) {
                            _tmpValidTo = null
                        } else {
                            _tmpValidTo = _stmt.getLong(_columnIndexOfValidTo)
                        }
                        val _tmpIsCurrent: Boolean
                        // Booleans are stored as integers, and any non-zero value maps to `true`.
                        // A stored 2, for example, still reads as current.
                        _tmpIsCurrent = _stmt.getLong(_columnIndexOfIsCurrent).toInt() != 0
                        val _tmpUpdatedAt: Long
                        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                        // The seventeen values are passed by position, so their order must match
                        // the `RelationshipFactEntity` constructor exactly. Swapping two
                        // same-typed arguments, such as the subject and target names, would
                        // compile silently.
                        _item = RelationshipFactEntity(_tmpId,_tmpConversationId,_tmpBranchPath,_tmpSubjectCardId,_tmpSubjectName,_tmpTargetCardId,_tmpTargetName,_tmpRelationType,_tmpSummary,_tmpConfidence,_tmpSourceEventId,_tmpSourceMessageId,_tmpStatus,_tmpValidFrom,_tmpValidTo,_tmpIsCurrent,_tmpUpdatedAt)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }

            3 -> {
                val connection = p1 as SQLiteConnection
                // Body 3 lists active user preference memories, newest first. The filter compares
                // `is_active` with the literal 1, so a row holding another non-zero value is
                // skipped even though the mapping below would read it as `true`.
                val _stmt = connection.prepare("SELECT * FROM user_preference_memory WHERE is_active = 1 ORDER BY updated_at DESC")
                try {
                    val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfScopeType = getColumnIndexOrThrow(_stmt, "scope_type")
                    val _columnIndexOfConversationId = getColumnIndexOrThrow(_stmt, "conversation_id")
                    val _columnIndexOfBranchPath = getColumnIndexOrThrow(_stmt, "branch_path")
                    val _columnIndexOfPreferenceType = getColumnIndexOrThrow(_stmt, "preference_type")
                    val _columnIndexOfCategory = getColumnIndexOrThrow(_stmt, "category")
                    val _columnIndexOfPreference = getColumnIndexOrThrow(_stmt, "preference")
                    val _columnIndexOfSummary = getColumnIndexOrThrow(_stmt, "summary")
                    val _columnIndexOfEvidence = getColumnIndexOrThrow(_stmt, "evidence")
                    val _columnIndexOfPositiveExamples = getColumnIndexOrThrow(_stmt, "positive_examples")
                    val _columnIndexOfNegativeExamples = getColumnIndexOrThrow(_stmt, "negative_examples")
                    val _columnIndexOfSignals = getColumnIndexOrThrow(_stmt, "signals")
                    val _columnIndexOfStrength = getColumnIndexOrThrow(_stmt, "strength")
                    val _columnIndexOfConfidence = getColumnIndexOrThrow(_stmt, "confidence")
                    val _columnIndexOfStatus = getColumnIndexOrThrow(_stmt, "status")
                    val _columnIndexOfApplicability = getColumnIndexOrThrow(_stmt, "applicability")
                    val _columnIndexOfSourceMessageId = getColumnIndexOrThrow(_stmt, "source_message_id")
                    val _columnIndexOfIsActive = getColumnIndexOrThrow(_stmt, "is_active")
                    val _columnIndexOfCreatedAt = getColumnIndexOrThrow(_stmt, "created_at")
                    val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(_stmt, "updated_at")
                    val _result = mutableListOf<UserPreferenceMemoryEntity>()
                    while (_stmt.step()) {
                        val _item: UserPreferenceMemoryEntity
                        val _tmpId: String
                        _tmpId = _stmt.getText(_columnIndexOfId)
                        val _tmpScopeType: String
                        _tmpScopeType = _stmt.getText(_columnIndexOfScopeType)
                        val _tmpConversationId: String
                        _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
                        val _tmpBranchPath: String
                        _tmpBranchPath = _stmt.getText(_columnIndexOfBranchPath)
                        val _tmpPreferenceType: String
                        _tmpPreferenceType = _stmt.getText(_columnIndexOfPreferenceType)
                        val _tmpCategory: String
                        _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                        val _tmpPreference: String
                        _tmpPreference = _stmt.getText(_columnIndexOfPreference)
                        val _tmpSummary: String
                        _tmpSummary = _stmt.getText(_columnIndexOfSummary)
                        val _tmpEvidence: String
                        _tmpEvidence = _stmt.getText(_columnIndexOfEvidence)
                        val _tmpPositiveExamples: String
                        _tmpPositiveExamples = _stmt.getText(_columnIndexOfPositiveExamples)
                        val _tmpNegativeExamples: String
                        _tmpNegativeExamples = _stmt.getText(_columnIndexOfNegativeExamples)
                        val _tmpSignals: String
                        _tmpSignals = _stmt.getText(_columnIndexOfSignals)
                        val _tmpStrength: Float
                        // Strength and confidence are both narrowed from double to `Float`, the
                        // same way as confidence in body 2.
                        _tmpStrength = _stmt.getDouble(_columnIndexOfStrength).toFloat()
                        val _tmpConfidence: Float
                        _tmpConfidence = _stmt.getDouble(_columnIndexOfConfidence).toFloat()
                        val _tmpStatus: String
                        _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                        val _tmpApplicability: String
                        _tmpApplicability = _stmt.getText(_columnIndexOfApplicability)
                        val _tmpSourceMessageId: String?
                        if (_stmt.isNull(_columnIndexOfSourceMessageId)) {
                            _tmpSourceMessageId = null
                        } else {
                            _tmpSourceMessageId = _stmt.getText(_columnIndexOfSourceMessageId)
                        }
                        val _tmpIsActive: Boolean
                        _tmpIsActive = _stmt.getLong(_columnIndexOfIsActive).toInt() != 0
                        val _tmpCreatedAt: Long
                        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                        val _tmpUpdatedAt: Long
                        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                        // The twenty arguments are passed by position in
                        // `UserPreferenceMemoryEntity`'s constructor order. Many of them are
                        // `String`, so a misordering would not fail to compile.
                        _item = UserPreferenceMemoryEntity(_tmpId,_tmpScopeType,_tmpConversationId,_tmpBranchPath,_tmpPreferenceType,_tmpCategory,_tmpPreference,_tmpSummary,_tmpEvidence,_tmpPositiveExamples,_tmpNegativeExamples,_tmpSignals,_tmpStrength,_tmpConfidence,_tmpStatus,_tmpApplicability,_tmpSourceMessageId,_tmpIsActive,_tmpCreatedAt,_tmpUpdatedAt)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }

            4 -> {
                val part = p1 as UIMessagePart.Text
                return part.text
            }

            5 -> {
                val row = p1 as NodeRow
                return row.messages
            }

            6 -> {
                val message = p1 as UIMessage
                return message.toText()
            }

            7 -> {
                val part = p1 as UIMessagePart.Text
                return part.text.trim()
            }

            8 -> {
                val provider = p1 as ProviderSetting
                // Returns a lazy sequence over the provider's models, so a caller that chains
                // sequence operations evaluates the models one at a time, as they are consumed.
                return provider.models.asSequence()
            }

            9 -> {
                // Body 9 formats one header-style line: the key, a colon, the trimmed value and a
                // newline. An entry ("content-type", "  text/plain ") becomes
                // "content-type:text/plain\n". The key is used as given, with no case change.
                val (key, value) = p1 as Map.Entry<Any?, String>
                return "$key:${value.trim()}\n"
            }

            10 -> {
                val (key, value) = p1 as Map.Entry<String, String>
                // Body 10 joins an encoded key and an encoded value with "=", giving one query
                // pair such as "a=b". Both sides go through `AwsSignatureV4.urlEncode`.
                return "${AwsSignatureV4.urlEncode(key)}=${AwsSignatureV4.urlEncode(value)}"
            }

            11 -> {
                val byte = p1 as Byte
                // `%02x` renders a byte as two lowercase hex digits, and a negative byte is taken
                // as unsigned. So 10 gives "0a" and -1 gives "ff", and joining these over a digest
                // yields a fixed-width hex string.
                return "%02x".format(byte)
            }

            12 -> {
                // Empty segments are kept as they are
                val segment = p1 as String
                return if (segment.isEmpty()) segment else AwsSignatureV4.urlEncode(segment)
            }

            13 -> {
                // Same two-digit lowercase hex formatting as body 11.
                val byte = p1 as Byte
                return "%02x".format(byte)
            }

            14 -> {
                // Body 14 registers storage, templating and networking singletons. The DAO
                // implementations are built directly from the shared `AppDatabase` singleton.
                val module = p1 as Module
                with(module) {
                    single { SettingsStore(androidContext(), get()) };
                    single { AppDatabase.getInstance(androidContext()) };
                    single { AssistantTemplateLoader(androidContext()) };
                    // The Pebble engine loads templates through `AssistantTemplateLoader`. With
                    // `newLineTrimming(false)`, the newline after a template tag stays in the
                    // output instead of being removed.
                    single { PebbleEngine.Builder().loader(get<AssistantTemplateLoader>()).newLineTrimming(false).build() };
                    single { TemplateTransformer(get(), androidContext()) };
                    // `bind` registers each implementation under both its concrete class and its
                    // DAO interface. `AssistantDetailVM` relies on this when it asks for
                    // `ManagedFileDAO_Impl` by its concrete type.
                    single { ConversationDAO_Impl(get<AppDatabase>()) } bind ConversationDAO::class;
                    single { MemoryDAO_Impl(get<AppDatabase>()) } bind MemoryDAO::class;
                    single { GenMediaDAO_Impl(get<AppDatabase>()) } bind GenMediaDAO::class;
                    single { MessageNodeDAO_Impl(get<AppDatabase>()) } bind MessageNodeDAO::class;
                    single { ManagedFileDAO_Impl(get<AppDatabase>()) } bind ManagedFileDAO::class;
                    single { FavoriteDAO_Impl(get<AppDatabase>()) } bind FavoriteDAO::class;
                    single { SceneStateDAO_Impl(get<AppDatabase>()) } bind SceneStateDAO::class;
                    single { RelationshipFactDAO_Impl(get<AppDatabase>()) } bind RelationshipFactDAO::class;
                    single { StoryEventDAO_Impl(get<AppDatabase>()) } bind StoryEventDAO::class;
                    single { ChapterIntentDAO_Impl(get<AppDatabase>()) } bind ChapterIntentDAO::class;
                    single { BookChapterDAO_Impl(get<AppDatabase>()) } bind BookChapterDAO::class;
                    single { UserPreferenceMemoryDAO_Impl(get<AppDatabase>()) } bind UserPreferenceMemoryDAO::class;
                    single { ProfileInterviewSessionDAO_Impl(get<AppDatabase>()) } bind ProfileInterviewSessionDAO::class;
                    single { MessageFtsManager(get<AppDatabase>()) };
                    // McpManager runs in the appScope owned by SettingsStore, so resolving
                    // McpManager also creates SettingsStore.
                    single { McpManager(get<SettingsStore>().appScope) };
                    // `GenerationHandler` takes the context plus five dependencies, each resolved
                    // by type.
                    single { GenerationHandler(androidContext(), get(), get(), get(), get(), get()) };
                    // This client reuses body 16, so it gets the same redirect, retry and
                    // timeout settings as bodies 15 and 16.
                    single<OkHttpClient> { OkHttpClient.Builder().apply { AppModuleLambda0(16).invoke(this) }.build() };
                    single { SponsorAPI.create() };
                    // `ProviderManager` is built from the single definition matching its
                    // constructor parameter type. Bodies 0 and 18 inject it into the story
                    // pipelines, the agents and `ChatVM`.
                    single { ProviderManager(get()) };
                    single { WebDavSync(get(), get(), get()) };
                    // The Ktor client uses the OkHttp engine, which body 15 configures. Ktor
                    // traffic and the injected `OkHttpClient` therefore share the same redirect,
                    // retry and timeout rules but not the same client instance.
                    single { HttpClient(OkHttp) { engine { AppModuleLambda0(15).invoke(this) } } };
                    single { S3Sync(androidContext(), get()) };
                    // Retrofit requires a base URL at build time. The `RikkaHubAPI` definition
                    // below derives its endpoints from this instance.
                    single { Retrofit.Builder().baseUrl("https://api.service.example").build() };
                    single { get<Retrofit>().create(RikkaHubAPI::class.java) }
                }
                return Unit
            }

            15 -> {
                val okHttpConfig = p1 as OkHttpConfig
                // Body 15 applies to Ktor's OkHttp engine. Redirects are followed, including
                // between http and https, and failed connections are retried. Connecting may take
                // up to 20 seconds, each read may wait up to 10 minutes, and each write up to 120
                // seconds.
                okHttpConfig.config {
                    followRedirects(true)
                    followSslRedirects(true)
                    retryOnConnectionFailure(true)
                    connectTimeout(20, TimeUnit.SECONDS)
                    readTimeout(10, TimeUnit.MINUTES)
                    writeTimeout(120, TimeUnit.SECONDS)
                }
                return Unit
            }

            16 -> {
                // Body 16 sets the same six options directly on an `OkHttpClient.Builder`.
                // Changing a value in only one of bodies 15 and 16 makes Ktor and OkHttp callers
                // behave differently.
                val builder = p1 as OkHttpClient.Builder
                builder.followRedirects(true)
                builder.followSslRedirects(true)
                builder.retryOnConnectionFailure(true)
                builder.connectTimeout(20, TimeUnit.SECONDS)
                // A 10-minute read timeout lets one response, such as a slow streamed one, go
                // quiet for a long time before OkHttp gives up.
                builder.readTimeout(10, TimeUnit.MINUTES)
                builder.writeTimeout(120, TimeUnit.SECONDS)
                return Unit
            }

            17 -> {
                val module = p1 as Module
                with(module) {
                    // Body 17 registers the repositories. Apart from `ConversationRepository`,
                    // each one is built from a DAO accessor on `AppDatabase`, not from the DAO
                    // singletons bound in body 14.
                    single { ConversationRepository(get(), get(), get(), get()) };
                    single { MemoryRepository(get<AppDatabase>().memoryDao()) };
                    single { GenMediaRepository(get<AppDatabase>().genMediaDao()) };
                    single { FilesRepository(get<AppDatabase>().managedFileDao()) };
                    single { FavoriteRepository(get<AppDatabase>().favoriteDao()) };
                    single { SceneStateRepository(get<AppDatabase>().sceneStateDao()) };
                    single { RelationshipFactRepository(get<AppDatabase>().relationshipFactDao()) };
                    single { StoryEventRepository(get<AppDatabase>().storyEventDao()) };
                    single { ChapterIntentRepository(get<AppDatabase>().chapterIntentDao()) };
                    single { BookChapterRepository(get<AppDatabase>().bookChapterDao()) };
                    single { UserPreferenceMemoryRepository(get<AppDatabase>().userPreferenceMemoryDao()) };
                    single { ProfileInterviewSessionRepository(get<AppDatabase>().profileInterviewSessionDao()) };
                    // StoryMemoryUpdateHandler keeps the characters' status through this one.
                    single { CharacterStatusRepository(get<AppDatabase>().characterStatusDao()) };
                    // `FilesManager` and `SkillManager` each take the context plus one dependency
                    // resolved by type.
                    single { FilesManager(androidContext(), get()) };
                    single { SkillManager(androidContext(), get()) }
                }
                return Unit
            }

            18 -> {
                val module = p1 as Module
                // Body 18 registers every view model through `viewModelModule`, so loading this
                // body is what makes the screens injectable.
                module.viewModelModule()
                return Unit
            }

            19 -> {
                val text = p1 as String
                // Body 19 prefixes the text with a fixed label and a full-width colon, with no
                // trimming or other change to the text.
                return "修复：$text"
            }

            20 -> {
                val msg = p1 as UIMessage
                // USER and ASSISTANT map to fixed display labels. Any other role falls back to its
                // enum name as it stands.
                val role = when (msg.role) {
                    MessageRole.USER -> "用户"
                    MessageRole.ASSISTANT -> "助手"
                    else -> msg.role.name
                }
                // The message text is trimmed before the cut, so leading whitespace does not use
                // up the limit. A 1,000-character message keeps its first 800 characters after
                // trimming, under a bracketed role header line.
                return "[$role]\n${msg.toText().trim().take(800)}"
            }

            21 -> {
                // Bodies 21 to 28 each extract one identifying field, probably as a key selector
                // for operations such as `distinctBy` or `associateBy`. Bodies 21 and 24 are
                // interchangeable, as are 22 and 23.
                val it = p1 as Tag
                return it.id
            }

            22 -> {
                val assistant = p1 as Assistant
                return assistant.id
            }

            23 -> {
                val it = p1 as Assistant
                return it.id
            }

            24 -> {
                val tag = p1 as Tag
                return tag.id
            }

            25 -> {
                val skill = p1 as SkillMetadata
                return skill.name
            }

            26 -> {
                // Only the second element of the pair is used. If it is not a `RegexInjection`,
                // the cast throws `ClassCastException`.
                val (_, injection) = p1 as Pair<*, *>
                return (injection as PromptInjection.RegexInjection).id
            }

            27 -> {
                val quickMessage = p1 as QuickMessage
                return quickMessage.id
            }

            28 -> {
                val it = p1 as CharacterCard
                return it.id
            }

            else -> {
                // The fallback for every unmatched tag sets the accessibility role to `Button`, so
                // screen readers announce the node as a button.
                val semantics = p1 as SemanticsPropertyReceiver
                semantics.role = Role.Button
                return Unit
            }
        }
    }

    private fun Module.viewModelModule() {
        // Each `viewModel` definition creates a new instance for every `ViewModelStoreOwner`
        // rather than a single shared one. `ChatVM` takes its `id` from the parameters given at
        // the injection site, so requesting it without parameters fails.
        viewModel<ChatVM> { params ->
            ChatVM(
                id = params.get(),
                context = androidContext(),
                conversationRepo = get(),
                memoryRepository = get(),
                generationHandler = get(),
                providerManager = get(),
                localTools = get(),
                settingsStore = get(),
                favoriteRepository = get(),
            )
        };
        viewModel { ChatDrawerVM(get(), get(), get(), get()) };
        viewModel { SettingVM(get(), get(), get(), get()) };
        viewModel { DebugVM(get()) };
        viewModel { HistoryVM(get(), get(), get(), get(), get()) };
        // Explicit type arguments here and below pin the resolved type. Plain `get()` would pick
        // the same definitions as long as each parameter type is unique.
        viewModel { AssistantVM(get(), get<McpManager>(), get<TTSManager>()) };
        // `AssistantDetailVM` asks for the concrete `ManagedFileDAO_Impl` rather than the
        // interface. This works only because body 14 registers the implementation class as its
        // primary type.
        viewModel { AssistantDetailVM(androidContext(), get(), get(), get(), get<McpManager>(), get(), get<ManagedFileDAO_Impl>()) };
        viewModel { TranslatorVM(get(), get()) };
        viewModel { ShareHandlerVM(get(), get(), get()) };
        viewModel { BackupVM(get(), get<WebDavSync>(), get<S3Sync>()) };
        viewModel { ImgGenVM(get(), get()) };
        viewModel { DeveloperVM(androidContext(), get(), get()) };
        viewModel { PromptVM(get(), get()) };
        viewModel { QuickMessagesVM(androidContext(), get(), get()) };
        viewModel { SkillsVM(androidContext(), get(), get<FilesManager>()) };
        viewModel { SkillDetailVM(androidContext(), get()) };
        // `StoryMemoryWorkbenchVM` takes eight positional dependencies resolved by type. These are
        // most likely the story repositories from body 17, but that depends on its constructor.
        viewModel { StoryMemoryWorkbenchVM(get(), get(), get(), get(), get(), get(), get(), get()) };
        viewModel { FavoriteVM(get(), get<ConversationRepository>()) };
        // `SearchVM` depends on settings alone.
        viewModel { SearchVM(get<SettingsStore>()) };
        viewModel { StatsVM(get(), get()) };
    }
}
