package me.quanebex.rikkahub.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import me.quanebex.rikkahub.data.db.dao.BookChapterDAO
import me.quanebex.rikkahub.data.db.dao.ChapterIntentDAO
import me.quanebex.rikkahub.data.db.dao.CharacterStatusDAO
import me.quanebex.rikkahub.data.db.dao.ConversationDAO
import me.quanebex.rikkahub.data.db.dao.FavoriteDAO
import me.quanebex.rikkahub.data.db.dao.GenMediaDAO
import me.quanebex.rikkahub.data.db.dao.ManagedFileDAO
import me.quanebex.rikkahub.data.db.dao.MemoryDAO
import me.quanebex.rikkahub.data.db.dao.MessageNodeDAO
import me.quanebex.rikkahub.data.db.dao.ProfileInterviewSessionDAO
import me.quanebex.rikkahub.data.db.dao.RelationshipFactDAO
import me.quanebex.rikkahub.data.db.dao.SceneStateDAO
import me.quanebex.rikkahub.data.db.dao.StoryEventDAO
import me.quanebex.rikkahub.data.db.dao.UserPreferenceMemoryDAO
import me.quanebex.rikkahub.data.db.entity.BookChapterEntity
import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity
import me.quanebex.rikkahub.data.db.entity.CharacterStatusEntity
import me.quanebex.rikkahub.data.db.entity.ConversationEntity
import me.quanebex.rikkahub.data.db.entity.FavoriteEntity
import me.quanebex.rikkahub.data.db.entity.GenMediaEntity
import me.quanebex.rikkahub.data.db.entity.ManagedFileEntity
import me.quanebex.rikkahub.data.db.entity.MemoryEntity
import me.quanebex.rikkahub.data.db.entity.MessageNodeEntity
import me.quanebex.rikkahub.data.db.entity.ProfileInterviewSessionEntity
import me.quanebex.rikkahub.data.db.entity.RelationshipFactEntity
import me.quanebex.rikkahub.data.db.entity.SceneStateEntity
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity
import me.quanebex.rikkahub.data.db.entity.UserPreferenceMemoryEntity

/**
 * The app's Room database: conversations and their message nodes, assistant memories, generated
 * media, managed files, favorites and the story memory (scenes, relationship facts, events,
 * chapter intents, book chapters, user preferences, profile interviews, tracked character status).
 */
@Database(
    entities = [
        ConversationEntity::class,
        MemoryEntity::class,
        GenMediaEntity::class,
        MessageNodeEntity::class,
        ManagedFileEntity::class,
        FavoriteEntity::class,
        SceneStateEntity::class,
        RelationshipFactEntity::class,
        StoryEventEntity::class,
        ChapterIntentEntity::class,
        BookChapterEntity::class,
        UserPreferenceMemoryEntity::class,
        ProfileInterviewSessionEntity::class,
        CharacterStatusEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun conversationDao(): ConversationDAO

    abstract fun memoryDao(): MemoryDAO

    abstract fun genMediaDao(): GenMediaDAO

    abstract fun messageNodeDao(): MessageNodeDAO

    abstract fun managedFileDao(): ManagedFileDAO

    abstract fun favoriteDao(): FavoriteDAO

    abstract fun sceneStateDao(): SceneStateDAO

    abstract fun relationshipFactDao(): RelationshipFactDAO

    abstract fun storyEventDao(): StoryEventDAO

    abstract fun chapterIntentDao(): ChapterIntentDAO

    abstract fun bookChapterDao(): BookChapterDAO

    abstract fun userPreferenceMemoryDao(): UserPreferenceMemoryDAO

    abstract fun profileInterviewSessionDao(): ProfileInterviewSessionDAO

    abstract fun characterStatusDao(): CharacterStatusDAO

    companion object {
        /** The database file's name, in the app's databases folder. */
        const val DATABASE_NAME = "rikka_hub"

        @Volatile
        private var instance: AppDatabase? = null

        /**
         * The one database of the app, stored in the file "rikka_hub" (with rikka_hub-wal and
         * rikka_hub-shm beside it, as backups hold them) and opened on first call.
         */
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, DATABASE_NAME)
                    .build()
                    .also { instance = it }
            }

        /**
         * Closes the database and forgets it, so that the next [getInstance] opens the file anew
         * (a restore replaces the file while it is closed).
         */
        fun closeInstance() = synchronized(this) {
            instance?.close()
            instance = null
        }
    }
}
