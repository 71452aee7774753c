/*
 * Exposes work-spec reads and writes as blocking calls. Each public method first rejects a null
 * id. It then hands a lambda carrying its arguments to UuidKt.performBlocking on the stored
 * database and casts the result. Reads pass the flags true, false and writes pass false, true.
 */
package androidx.work.impl.model;

import androidx.compose.material3.IconKt$$ExternalSyntheticLambda1;
import androidx.room.RoomDatabase;
import androidx.work.WorkInfo$State;

import coil3.compose.internal.UtilsKt$$ExternalSyntheticLambda0;

import java.util.List;

import kotlin.text.StringsKt__IndentKt$$ExternalSyntheticLambda0;
import kotlin.uuid.UuidKt;

import me.quanebex.ai.util.LruKeyRoulette$$ExternalSyntheticLambda0;

public final class WorkSpecDao_Impl {
    /**
     * Every call goes through performBlocking with this database; no method touches the database
     * directly.
     */
    public final RoomDatabase __db;
    public final WorkTagDao_Impl$1 __insertAdapterOfWorkSpec = new WorkTagDao_Impl$1(5);
    public final WorkSpecDao_Impl$2 __updateAdapterOfWorkSpec;

    public WorkSpecDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__updateAdapterOfWorkSpec = new WorkSpecDao_Impl$2(0);
    }

    public final void delete(final String str) {
        // Calling getClass on a null id throws NullPointerException before any database work
        // starts; each method here begins the same way.
        str.getClass();
        UuidKt.performBlocking(this.__db, false, true, new StringsKt__IndentKt$$ExternalSyntheticLambda0(str, 3));
    }

    public final WorkInfo$State getState(final String str) {
        str.getClass();
        return (WorkInfo$State) UuidKt.performBlocking(this.__db, true, false, new IconKt$$ExternalSyntheticLambda1(str, 25));
    }

    public final WorkSpec getWorkSpec(final String str) {
        str.getClass();
        return (WorkSpec) UuidKt.performBlocking(this.__db, true, false, new IconKt$$ExternalSyntheticLambda1(str, 24));
    }

    public final List getWorkSpecIdAndStatesForName(final String str) {
        str.getClass();
        return (List) UuidKt.performBlocking(this.__db, true, false, new StringsKt__IndentKt$$ExternalSyntheticLambda0(str, 4));
    }

    public final void markWorkSpecScheduled(final long j, final String str) {
        str.getClass();
        ((Number) UuidKt.performBlocking(this.__db, false, true, new LruKeyRoulette$$ExternalSyntheticLambda0(j, str, 1))).intValue();
    }

    public final void resetWorkSpecNextScheduleTimeOverride(final int i, final String str) {
        str.getClass();
        // classId 3 selects the generation-guarded override reset in
        // WorkSpecDao_Impl$$ExternalSyntheticLambda3.
        UuidKt.performBlocking(this.__db, false, true, new WorkSpecDao_Impl$$ExternalSyntheticLambda3(str, i, 3));
    }

    public final void setLastEnqueueTime(final long j, final String str) {
        str.getClass();
        UuidKt.performBlocking(this.__db, false, true, new LruKeyRoulette$$ExternalSyntheticLambda0(j, str, 2));
    }

    public final void setState(final WorkInfo$State state, final String str) {
        str.getClass();
        ((Number) UuidKt.performBlocking(this.__db, false, true, new UtilsKt$$ExternalSyntheticLambda0(12, state, str))).intValue();
    }

    public final void setStopReason(final int i, final String str) {
        str.getClass();
        // The two-argument constructor fixes classId at 0, which selects the stop_reason update
        // with i as the reason and str as the id.
        UuidKt.performBlocking(this.__db, false, true, new WorkSpecDao_Impl$$ExternalSyntheticLambda3(i, str));
    }
}
