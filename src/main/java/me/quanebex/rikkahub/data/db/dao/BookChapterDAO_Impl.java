/*
 * Keeps the RoomDatabase passed to the constructor together with a WorkTagDao_Impl$1 built with
 * argument 6, both held in public final fields.
 */
package me.quanebex.rikkahub.data.db.dao;

import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkTagDao_Impl$1;

public final class BookChapterDAO_Impl {
   public final RoomDatabase __db;
   public final WorkTagDao_Impl$1 __insertAdapterOfBookChapterEntity;

   public BookChapterDAO_Impl(RoomDatabase __db) {
      this.__db = __db;
      this.__insertAdapterOfBookChapterEntity = new WorkTagDao_Impl$1(6);
   }
}
