/*
 * Keeps the RoomDatabase passed to the constructor together with a WorkTagDao_Impl$1 built with
 * argument 7, both held in public final fields.
 */
package me.quanebex.rikkahub.data.db.dao;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

public final class ChapterIntentDAO_Impl {
   public final RoomDatabase __db;
   public final WorkTagDao_Impl$1 __insertAdapterOfChapterIntentEntity;

   public ChapterIntentDAO_Impl(RoomDatabase __db) {
      this.__db = __db;
      this.__insertAdapterOfChapterIntentEntity = new WorkTagDao_Impl$1(7);
   }
}
