/*
 * Implements the abstract AppDatabase on Room's runtime. It supplies the open delegate, the
 * invalidation tracker and clear routine over thirteen named tables, the auto-migration list, and
 * thirteen lazily built DAOs. Room calls the protected factory methods while it builds and opens
 * the database, and callers use the public DAO accessors afterwards. Each DAO receives this
 * database instance, so all of them share its connections and its invalidation tracker.
 */
package me.quanebex.rikkahub.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.work.impl.WorkDatabase_AutoMigration_14_15_Impl
import androidx.work.impl.`WorkDatabase_Impl$createOpenDelegate$_openDelegate$1`
import me.quanebex.rikkahub.data.db.dao.BookChapterDAO_Impl
import me.quanebex.rikkahub.data.db.dao.ChapterIntentDAO_Impl
import me.quanebex.rikkahub.data.db.dao.ConversationDAO_Impl
import me.quanebex.rikkahub.data.db.dao.FavoriteDAO_Impl
import me.quanebex.rikkahub.data.db.dao.GenMediaDAO_Impl
import me.quanebex.rikkahub.data.db.dao.ManagedFileDAO_Impl
import me.quanebex.rikkahub.data.db.dao.MemoryDAO_Impl
import me.quanebex.rikkahub.data.db.dao.MessageNodeDAO_Impl
import me.quanebex.rikkahub.data.db.dao.ProfileInterviewSessionDAO_Impl
import me.quanebex.rikkahub.data.db.dao.RelationshipFactDAO_Impl
import me.quanebex.rikkahub.data.db.dao.SceneStateDAO_Impl
import me.quanebex.rikkahub.data.db.dao.StoryEventDAO_Impl
import me.quanebex.rikkahub.data.db.dao.UserPreferenceMemoryDAO_Impl
import kotlin.reflect.KClass

@Suppress("ktlint:standard:no-wildcard-imports")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Every DAO field below uses Kotlin's default synchronized lazy. Each DAO is therefore built at
   * most once per database instance, on first access, even when several threads ask at the same
   * time.
   */
  private val _conversationDAO: Lazy<ConversationDAO_Impl> = lazy {
    ConversationDAO_Impl(this)
  }

  private val _memoryDAO: Lazy<MemoryDAO_Impl> = lazy {
    MemoryDAO_Impl(this)
  }

  private val _genMediaDAO: Lazy<GenMediaDAO_Impl> = lazy {
    GenMediaDAO_Impl(this)
  }

  private val _messageNodeDAO: Lazy<MessageNodeDAO_Impl> = lazy {
    MessageNodeDAO_Impl(this)
  }

  private val _managedFileDAO: Lazy<ManagedFileDAO_Impl> = lazy {
    ManagedFileDAO_Impl(this)
  }

  private val _favoriteDAO: Lazy<FavoriteDAO_Impl> = lazy {
    FavoriteDAO_Impl(this)
  }

  private val _sceneStateDAO: Lazy<SceneStateDAO_Impl> = lazy {
    SceneStateDAO_Impl(this)
  }

  private val _relationshipFactDAO: Lazy<RelationshipFactDAO_Impl> = lazy {
    RelationshipFactDAO_Impl(this)
  }

  private val _storyEventDAO: Lazy<StoryEventDAO_Impl> = lazy {
    StoryEventDAO_Impl(this)
  }

  private val _chapterIntentDAO: Lazy<ChapterIntentDAO_Impl> = lazy {
    ChapterIntentDAO_Impl(this)
  }

  private val _bookChapterDAO: Lazy<BookChapterDAO_Impl> = lazy {
    BookChapterDAO_Impl(this)
  }

  private val _userPreferenceMemoryDAO: Lazy<UserPreferenceMemoryDAO_Impl> = lazy {
    UserPreferenceMemoryDAO_Impl(this)
  }

  private val _profileInterviewSessionDAO: Lazy<ProfileInterviewSessionDAO_Impl> = lazy {
    ProfileInterviewSessionDAO_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Room asks for this delegate when it opens the database and calls it to create the schema on
    // first open and to check it on later opens. The delegate is given this instance to work
    // against.
    val _openDelegate: RoomOpenDelegate = `WorkDatabase_Impl$createOpenDelegate$_openDelegate$1`(this)
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps stay empty because no shadow tables and no views are declared. The tracker
    // therefore watches only the table names passed below.
    val _shadowTablesMap_workDatabase: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Observable queries re-run when a write touches one of these names, so a table left out of
    // this list would never notify its observers.
    return InvalidationTracker(this, _shadowTablesMap_workDatabase, _viewTables, "ConversationEntity", "MemoryEntity", "GenMediaEntity", "message_node", "managed_files", "favorites", "scene_state", "relationship_fact", "story_event", "chapter_intent", "book_chapter", "user_preference_memory", "profile_interview_session")
  }

  public override fun clearAllTables() {
    // Deletes the rows of every listed table, and true tells Room the schema has foreign keys. A
    // new table needs its name added both here and in the tracker above.
    super.performClear(true, "ConversationEntity", "MemoryEntity", "GenMediaEntity", "message_node", "managed_files", "favorites", "scene_state", "relationship_fact", "story_event", "chapter_intent", "book_chapter", "user_preference_memory", "profile_interview_session")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    // Maps each DAO class to the type converters it needs supplied at build time. Every list is
    // empty, so the builder does not have to be given any converter instances.
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ConversationDAO_Impl::class, emptyList())
    _typeConvertersMap.put(MemoryDAO_Impl::class, emptyList())
    _typeConvertersMap.put(GenMediaDAO_Impl::class, emptyList())
    _typeConvertersMap.put(MessageNodeDAO_Impl::class, emptyList())
    _typeConvertersMap.put(ManagedFileDAO_Impl::class, emptyList())
    _typeConvertersMap.put(FavoriteDAO_Impl::class, emptyList())
    _typeConvertersMap.put(SceneStateDAO_Impl::class, emptyList())
    _typeConvertersMap.put(RelationshipFactDAO_Impl::class, emptyList())
    _typeConvertersMap.put(StoryEventDAO_Impl::class, emptyList())
    _typeConvertersMap.put(ChapterIntentDAO_Impl::class, emptyList())
    _typeConvertersMap.put(BookChapterDAO_Impl::class, emptyList())
    _typeConvertersMap.put(UserPreferenceMemoryDAO_Impl::class, emptyList())
    _typeConvertersMap.put(ProfileInterviewSessionDAO_Impl::class, emptyList())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // The set is empty, so no AutoMigrationSpec instance has to be registered on the builder.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    // Room keys each returned Migration by its start and end versions and merges them with any
    // migrations given to the builder. On upgrade it chains steps from the stored version to the
    // current one, and opening fails if no chain exists unless destructive fallback is allowed.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl(1, 2, 0))
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl(2, 3, 9))
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl(3, 4, 11))
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl(4, 5, 12))
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl(5, 6, 13))
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl(7, 8, 14))
    _autoMigrations.add(WorkDatabase_AutoMigration_14_15_Impl(3))
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl(9, 10, 15))
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl(10, 11, 1))
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl(12, 13, 2))
    _autoMigrations.add(WorkDatabase_AutoMigration_14_15_Impl(2))
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl(17, 18, 3))
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl(18, 19, 4))
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl(19, 20, 5))
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl(20, 21, 6))
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl(21, 22, 7))
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl(22, 23, 8))
    _autoMigrations.add(AppDatabase_AutoMigration_1_2_Impl(31, 32, 10))
    return _autoMigrations
  }

  /**
   * Each accessor returns the shared lazy instance, so repeated calls give back the same DAO
   * object.
   */
  public override fun conversationDao(): ConversationDAO_Impl = _conversationDAO.value

  public override fun genMediaDao(): GenMediaDAO_Impl = _genMediaDAO.value

  public override fun messageNodeDao(): MessageNodeDAO_Impl = _messageNodeDAO.value

  public override fun managedFileDao(): ManagedFileDAO_Impl = _managedFileDAO.value

  public override fun favoriteDao(): FavoriteDAO_Impl = _favoriteDAO.value

  /**
   * The accessors are declared in a different order from the fields, which has no effect because
   * each one reads only its own lazy.
   */
  public override fun sceneStateDao(): SceneStateDAO_Impl = _sceneStateDAO.value

  public override fun relationshipFactDao(): RelationshipFactDAO_Impl = _relationshipFactDAO.value

  public override fun storyEventDao(): StoryEventDAO_Impl = _storyEventDAO.value

  public override fun chapterIntentDao(): ChapterIntentDAO_Impl = _chapterIntentDAO.value

  public override fun bookChapterDao(): BookChapterDAO_Impl = _bookChapterDAO.value

  public override fun memoryDao(): MemoryDAO_Impl = _memoryDAO.value

  /**
   * This accessor follows the same pattern and creates its DAO on the first call.
   */
  public override fun userPreferenceMemoryDao(): UserPreferenceMemoryDAO_Impl =
      _userPreferenceMemoryDAO.value

  /**
   * This is the last accessor; its DAO is likewise created once and then reused for the life of
   * this database object.
   */
  public override fun profileInterviewSessionDao(): ProfileInterviewSessionDAO_Impl =
      _profileInterviewSessionDAO.value
}
