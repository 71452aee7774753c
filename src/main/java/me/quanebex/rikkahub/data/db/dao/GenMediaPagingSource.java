/*
 * Pairs a raw Room query with an invalidation latch so that paged readers can be told when their
 * data goes stale. The constructor hands a string array, this source and a convertRows reference
 * to CommonLimitOffsetImpl, which drives the limit/offset loading. invalidate opens the latch at
 * most once and runs every callback queued before that. registerInvalidatedCallback either queues
 * a callback or, if the latch is already open, runs it right away, so each registered callback
 * runs once.
 */
package me.quanebex.rikkahub.data.db.dao;

import android.os.Build;
import android.util.Log;

import androidx.compose.runtime.Latch;
import androidx.paging.PagingSource$$ExternalSyntheticLambda0;
import androidx.room.RoomDatabase;
import androidx.room.RoomRawQuery;
import androidx.room.paging.CommonLimitOffsetImpl;
import androidx.room.paging.LimitOffsetPagingSource$implementation$1;
import androidx.work.impl.AutoMigration_19_20;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class GenMediaPagingSource {
    public final int variant;
    public final Object owner;
    public final CommonLimitOffsetImpl implementation;
    public final RoomDatabase db;
    public final RoomRawQuery sourceQuery;
    public final Latch invalidateCallbackTracker;

    public GenMediaPagingSource(final RoomRawQuery roomRawQuery, final Object owner, final RoomDatabase db, final String[] array, int variant) {
        this.variant = variant;
        this.owner = owner;
        this.invalidateCallbackTracker = new Latch(new PagingSource$$ExternalSyntheticLambda0(0));
        this.sourceQuery = roomRawQuery;
        this.db = db;
        // Passes the string array and this source to CommonLimitOffsetImpl, along with a function
        // reference that names convertRows taking a RoomRawQuery, an int and a continuation.
        this.implementation = new CommonLimitOffsetImpl(array, this, new LimitOffsetPagingSource$implementation$1(3, this, GenMediaPagingSource.class, "convertRows", "convertRows(Landroidx/room/RoomRawQuery;ILkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 0));
    }

    public final void invalidate() {
        final Latch invalidateCallbackTracker = this.invalidateCallbackTracker;
        boolean invalidated = false;
        // The unlocked check is a fast path: once the latch is open, later invalidate calls do
        // nothing and log nothing.
        if (!invalidateCallbackTracker._isOpen) {
            Iterable<Object> iterable = null;
            synchronized ((AutoMigration_19_20)invalidateCallbackTracker.spareList) {
                // Rechecked under the monitor so that when two threads race, only one opens the
                // latch and takes the queued callbacks.
                if (!invalidateCallbackTracker._isOpen) {
                    invalidateCallbackTracker._isOpen = true;
                    // Copying and then clearing the queue inside the lock means each queued
                    // callback is handed off once, and callbacks added after this point are not in
                    // the snapshot.
                    iterable = CollectionsKt.toList((ArrayList)invalidateCallbackTracker.awaiters);
                    ((ArrayList)invalidateCallbackTracker.awaiters).clear();
                }
            }
            // Callbacks run outside the lock, only when this call opened the latch.
            if (iterable != null) {
                final PagingSource$$ExternalSyntheticLambda0 lock = (PagingSource$$ExternalSyntheticLambda0)invalidateCallbackTracker.lock;
                final Iterator<Object> iterator = iterable.iterator();
                while (iterator.hasNext()) {
                    lock.invoke(iterator.next());
                }
                invalidated = true;
            }
        }
        // Logs at debug level (3) under the Paging tag only when this call did the invalidation.
        if (invalidated && Build.ID != null && Log.isLoggable("Paging", 3)) {
            Log.d("Paging", "Invalidated PagingSource " + this, null);
        }
    }

    public final void registerInvalidatedCallback(final Function0 function) {
        final Latch invalidateCallbackTracker = this.invalidateCallbackTracker;
        // Already invalidated: the callback runs at once on the caller's thread instead of being
        // queued.
        if (invalidateCallbackTracker._isOpen) {
            ((PagingSource$$ExternalSyntheticLambda0)invalidateCallbackTracker.lock).invoke(function);
            return;
        }
        boolean open;
        synchronized ((AutoMigration_19_20)invalidateCallbackTracker.spareList) {
            // This recheck covers an invalidate that opened the latch between the unlocked test
            // and taking the monitor. Without it, the callback would be queued after the queue was
            // drained and would never run.
            if (invalidateCallbackTracker._isOpen) {
                open = true;
            }
            else {
                ((ArrayList)invalidateCallbackTracker.awaiters).add(function);
                open = false;
            }
        }
        // Runs outside the monitor, as invalidate does, so a callback doing slow work holds no
        // lock.
        if (open) {
            ((PagingSource$$ExternalSyntheticLambda0)invalidateCallbackTracker.lock).invoke(function);
        }
    }
}
