@file:JvmName("AppModuleKt")

package me.quanebex.rikkahub.di

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.util.concurrent.TimeUnit
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import kotlinx.serialization.json.Json
import me.quanebex.ai.provider.ProviderManager
import me.quanebex.rikkahub.AppScope
import me.quanebex.rikkahub.data.ai.mcp.McpManager
import me.quanebex.rikkahub.data.ai.tools.StoryMemoryTools
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.db.AppDatabase
import me.quanebex.rikkahub.data.db.dao.BookChapterDAO
import me.quanebex.rikkahub.data.db.dao.BookChapterDAO_Impl
import me.quanebex.rikkahub.data.db.dao.ChapterIntentDAO
import me.quanebex.rikkahub.data.db.dao.ChapterIntentDAO_Impl
import me.quanebex.rikkahub.data.db.dao.CharacterStatusDAO
import me.quanebex.rikkahub.data.db.dao.CharacterStatusDAO_Impl
import me.quanebex.rikkahub.data.db.dao.ConversationDAO
import me.quanebex.rikkahub.data.db.dao.ConversationDAO_Impl
import me.quanebex.rikkahub.data.db.dao.FavoriteDAO
import me.quanebex.rikkahub.data.db.dao.FavoriteDAO_Impl
import me.quanebex.rikkahub.data.db.dao.GenMediaDAO
import me.quanebex.rikkahub.data.db.dao.GenMediaDAO_Impl
import me.quanebex.rikkahub.data.db.dao.ManagedFileDAO
import me.quanebex.rikkahub.data.db.dao.ManagedFileDAO_Impl
import me.quanebex.rikkahub.data.db.dao.MemoryDAO
import me.quanebex.rikkahub.data.db.dao.MemoryDAO_Impl
import me.quanebex.rikkahub.data.db.dao.MessageNodeDAO
import me.quanebex.rikkahub.data.db.dao.MessageNodeDAO_Impl
import me.quanebex.rikkahub.data.db.dao.ProfileInterviewSessionDAO
import me.quanebex.rikkahub.data.db.dao.ProfileInterviewSessionDAO_Impl
import me.quanebex.rikkahub.data.db.dao.RelationshipFactDAO
import me.quanebex.rikkahub.data.db.dao.RelationshipFactDAO_Impl
import me.quanebex.rikkahub.data.db.dao.SceneStateDAO
import me.quanebex.rikkahub.data.db.dao.SceneStateDAO_Impl
import me.quanebex.rikkahub.data.db.dao.StoryEventDAO
import me.quanebex.rikkahub.data.db.dao.StoryEventDAO_Impl
import me.quanebex.rikkahub.data.db.dao.UserPreferenceMemoryDAO
import me.quanebex.rikkahub.data.db.dao.UserPreferenceMemoryDAO_Impl
import me.quanebex.rikkahub.data.files.FilesManager
import me.quanebex.rikkahub.data.files.SkillManager
import me.quanebex.rikkahub.data.repository.BookChapterRepository
import me.quanebex.rikkahub.data.repository.ChapterIntentRepository
import me.quanebex.rikkahub.data.repository.CharacterStatusRepository
import me.quanebex.rikkahub.data.repository.ConversationRepository
import me.quanebex.rikkahub.data.repository.FavoriteRepository
import me.quanebex.rikkahub.data.repository.FilesRepository
import me.quanebex.rikkahub.data.repository.GenMediaRepository
import me.quanebex.rikkahub.data.repository.MemoryRepository
import me.quanebex.rikkahub.data.repository.ProfileInterviewSessionRepository
import me.quanebex.rikkahub.data.repository.RelationshipFactRepository
import me.quanebex.rikkahub.data.repository.SceneStateRepository
import me.quanebex.rikkahub.data.repository.StoryEventRepository
import me.quanebex.rikkahub.data.repository.UserPreferenceMemoryRepository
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
import me.quanebex.rikkahub.data.snapshot.SafetySnapshotService
import me.quanebex.rikkahub.data.sync.S3Sync
import me.quanebex.rikkahub.data.sync.webdav.WebDavSync
import me.quanebex.rikkahub.ui.pages.backup.BackupVM
import me.quanebex.rikkahub.ui.pages.chat.ChatVM
import me.quanebex.rikkahub.ui.pages.extensions.SkillDetailVM
import me.quanebex.rikkahub.ui.pages.extensions.SkillsVM
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemoryWorkbenchVM
import me.quanebex.rikkahub.ui.pages.setting.SettingVM
import me.quanebex.rikkahub.utils.JsonInstantPretty
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/*
 * The app's Koin modules, as AppModuleLambda0's bodies 0 (appModule), 14 (dataSourceModule) and
 * 17 (repositoryModule) declare them, and body 18's viewModelModule. That file stays out of the build until all the classes it
 * names exist; until then these modules hold its definitions whose classes do.
 */

val appModule = module {
    single<Json> { JsonInstantPretty }
    single { AppScope() }
    single<FirebaseAnalytics> { Firebase.analytics }
    // ChatService takes what it uses of AppModuleLambda0's nine dependencies, each resolved by type.
    single { ChatService(androidContext(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    // AppModuleLambda bodies 10, 11, 15 and 23 (StoryMemoryTools as body 15 builds it, not as
    // AppModuleLambda0's three-argument call).
    single { BookStateResolver(get(), get(), get(), get(), get()) }
    single { StoryMemoryUpdateHandler(get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    single { TimeBaseAgent(get(), get()) }
    single { StoryMemoryTools(get(), get(), get(), get(), get(), get()) }
    single { CharacterCardUpdateHandler(get(), get(), get()) }
    single { SafetySnapshotService(androidContext(), get(), get(), get()) }
    // AppModuleLambda bodies 16 to 22: the story agents.
    single { PreferenceAnalysisAgent(get(), get()) }
    single { LocalCritic(get(), get()) }
    single { RevisionWriter(get(), get()) }
    single { LightContinuityChecker(get(), get()) }
    single { LocalWritingWorkshop(get(), get(), get(), get(), get()) }
    single { FastStoryPipeline(get(), get()) }
    single { MediumStoryPipeline(get(), get()) }
}

val dataSourceModule = module {
    single { SettingsStore(androidContext(), get()) }
    single { AppDatabase.getInstance(androidContext()) }
    single<ConversationDAO> { ConversationDAO_Impl(get<AppDatabase>()) }
    single<MemoryDAO> { MemoryDAO_Impl(get<AppDatabase>()) }
    single<GenMediaDAO> { GenMediaDAO_Impl(get<AppDatabase>()) }
    single<MessageNodeDAO> { MessageNodeDAO_Impl(get<AppDatabase>()) }
    single<ManagedFileDAO> { ManagedFileDAO_Impl(get<AppDatabase>()) }
    single<FavoriteDAO> { FavoriteDAO_Impl(get<AppDatabase>()) }
    single<SceneStateDAO> { SceneStateDAO_Impl(get<AppDatabase>()) }
    single<RelationshipFactDAO> { RelationshipFactDAO_Impl(get<AppDatabase>()) }
    single<StoryEventDAO> { StoryEventDAO_Impl(get<AppDatabase>()) }
    single<ChapterIntentDAO> { ChapterIntentDAO_Impl(get<AppDatabase>()) }
    single<BookChapterDAO> { BookChapterDAO_Impl(get<AppDatabase>()) }
    single<UserPreferenceMemoryDAO> { UserPreferenceMemoryDAO_Impl(get<AppDatabase>()) }
    single<ProfileInterviewSessionDAO> { ProfileInterviewSessionDAO_Impl(get<AppDatabase>()) }
    single<CharacterStatusDAO> { CharacterStatusDAO_Impl(get<AppDatabase>()) }
    single { ProviderManager(get()) }
    single { McpManager(get<SettingsStore>().appScope) }
    // Body 15's engine settings: 20 s to connect, 10 min between reads, 120 s per write.
    single {
        HttpClient(OkHttp) {
            engine {
                config {
                    followRedirects(true)
                    followSslRedirects(true)
                    retryOnConnectionFailure(true)
                    connectTimeout(20, TimeUnit.SECONDS)
                    readTimeout(10, TimeUnit.MINUTES)
                    writeTimeout(120, TimeUnit.SECONDS)
                }
            }
        }
    }
    single { WebDavSync(androidContext(), get(), get()) }
    single { S3Sync(androidContext(), get()) }
}

val repositoryModule = module {
    single { ConversationRepository(get(), get(), get(), get()) }
    single { MemoryRepository(get<AppDatabase>().memoryDao()) }
    single { GenMediaRepository(get<AppDatabase>().genMediaDao()) }
    single { FilesRepository(get<AppDatabase>().managedFileDao()) }
    single { FavoriteRepository(get<AppDatabase>().favoriteDao()) }
    single { SceneStateRepository(get<AppDatabase>().sceneStateDao()) }
    single { RelationshipFactRepository(get<AppDatabase>().relationshipFactDao()) }
    single { StoryEventRepository(get<AppDatabase>().storyEventDao()) }
    single { ChapterIntentRepository(get<AppDatabase>().chapterIntentDao()) }
    single { BookChapterRepository(get<AppDatabase>().bookChapterDao()) }
    single { UserPreferenceMemoryRepository(get<AppDatabase>().userPreferenceMemoryDao()) }
    single { ProfileInterviewSessionRepository(get<AppDatabase>().profileInterviewSessionDao()) }
    single { CharacterStatusRepository(get<AppDatabase>().characterStatusDao()) }
    single { FilesManager(androidContext(), get()) }
    single { SkillManager(androidContext(), get()) }
}

val viewModelModule = module {
    // ChatVM takes the conversation id from the parameters passed at lookup.
    viewModel<ChatVM> { params ->
        ChatVM(
            id = params.get(),
            conversationRepo = get(),
            settingsStore = get(),
        )
    }
    viewModel { SettingVM(get(), get(), get(), get()) }
    viewModel { SkillsVM(androidContext(), get(), get<FilesManager>()) }
    viewModel { SkillDetailVM(androidContext(), get()) }
    viewModel { BackupVM(get(), get<WebDavSync>(), get<S3Sync>()) }
    viewModel { StoryMemoryWorkbenchVM(get(), get(), get(), get(), get(), get(), get(), get()) }
}
