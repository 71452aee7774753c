/*
 * Gathers three separate static helpers. A composable lays out a vertical staggered grid: when
 * defaults apply, it fills in a remembered fling behavior and overscroll effect, and it keeps the
 * slot layout cached per column spec. The three-argument build checks a list of keys and then
 * calls the five-argument build, which groups keys by their character at each depth and nests one
 * node per character to make a character tree. copyAssetDir copies an asset folder tree into a
 * directory on disk.
 */
package me.quanebex.rikkahub.data.db.fts;

import android.content.Context;

import androidx.compose.animation.SplineBasedFloatDecayAnimationSpec_androidKt;
import androidx.compose.animation.core.DecayAnimationSpecImpl;
import androidx.compose.foundation.AndroidEdgeEffectOverscrollEffect;
import androidx.compose.foundation.OverscrollKt;
import androidx.compose.foundation.gestures.DefaultFlingBehavior;
import androidx.compose.foundation.gestures.FlingBehavior;
import androidx.compose.foundation.layout.Arrangement$Horizontal;
import androidx.compose.foundation.layout.PaddingValuesImpl;
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridDslKt$$ExternalSyntheticLambda0;
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridSlotCache;
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState;
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells$Fixed;
import androidx.compose.material3.ButtonKt$$ExternalSyntheticLambda6;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.RecomposeScopeImpl;
import androidx.compose.ui.Modifier;

import io.ktor.events.Events;
import io.ktor.http.cio.internals.AsciiCharTree$Node;
import io.ktor.http.cio.internals.TokenizerKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.EmptyList;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import okhttp3.internal._UtilJvmKt$$ExternalSyntheticLambda0;

import org.intellij.markdown.flavours.gfm.StrikeThroughDelimiterParser;

public abstract class SimpleDictManager {
    public static final void LazyVerticalStaggeredGrid_6qCrX9Q(StaggeredGridCells$Fixed columns, Modifier modifier, LazyStaggeredGridState lazyStaggeredGridState, PaddingValuesImpl paddingValuesImpl, float f, Arrangement$Horizontal horizontalArrangement, FlingBehavior flingBehavior, boolean z, AndroidEdgeEffectOverscrollEffect androidEdgeEffectOverscrollEffect, Function1 content, GapComposer composer, int i) {
        composer.startRestartGroup(-578931208);
        // Only columns and state are compared; the remaining parameters are marked as static.
        int i6 = i | (composer.changed(columns) ? 4 : 2) | (composer.changed(lazyStaggeredGridState) ? 256 : 128) | 0x16406000;
        int contentChanged = composer.changedInstance(content) ? 4 : 2;
        FlingBehavior flingBehavior2;
        AndroidEdgeEffectOverscrollEffect androidEdgeEffectOverscrollEffect2;
        // The body runs unless the change flags show that nothing relevant changed, in which case
        // the group is skipped and the previous output is kept.
        if (composer.shouldExecute(i6 & 1, (0x12492493 & i6) != 306783378 || (contentChanged & 3) != 2)) {
            composer.startDefaults();
            NeverEqualPolicy empty = Composer$Companion.Empty;
            int i4;
            // When the caller supplied defaults and they are still valid, the given fling behavior
            // and overscroll effect are kept as they are. Otherwise both are created and
            // remembered, and z is forced to true.
            if ((i & 1) != 0 && !composer.getDefaultsInvalid()) {
                composer.skipToGroupEnd();
                i4 = i6 & 0x8e3fffff;
                flingBehavior2 = flingBehavior;
                androidEdgeEffectOverscrollEffect2 = androidEdgeEffectOverscrollEffect;
            } else {
                DecayAnimationSpecImpl rememberSplineBasedDecay = SplineBasedFloatDecayAnimationSpec_androidKt.rememberSplineBasedDecay(composer);
                boolean decayChanged = composer.changed(rememberSplineBasedDecay);
                Object rememberedValue = composer.rememberedValue();
                // A new DefaultFlingBehavior is built only when the spline decay changes or
                // nothing is stored yet, so the same instance carries over between recompositions.
                if (decayChanged || rememberedValue == empty) {
                    rememberedValue = new DefaultFlingBehavior(rememberSplineBasedDecay);
                    composer.updateRememberedValue(rememberedValue);
                }
                flingBehavior2 = (DefaultFlingBehavior) rememberedValue;
                androidEdgeEffectOverscrollEffect2 = OverscrollKt.rememberOverscrollEffect(composer);
                i4 = i6 & 0x8e3fffff;
                z = true;
            }
            composer.endDefaults();
            float spacing = horizontalArrangement.getSpacing_D9Ej5fM();
            int i5 = i4 & 0xe | 0x1b0;
            // The slot cache is rebuilt only when columns changes. Changes to padding or
            // arrangement alone reuse the cached cache.
            boolean changed = ((i5 & 0xe) ^ 6) > 4 && composer.changed(columns) || (i5 & 6) == 4;
            Object rememberedValue2 = composer.rememberedValue();
            if (changed || rememberedValue2 == empty) {
                rememberedValue2 = new LazyStaggeredGridSlotCache(new ButtonKt$$ExternalSyntheticLambda6(paddingValuesImpl, columns, horizontalArrangement));
                composer.updateRememberedValue(rememberedValue2);
            }
            TokenizerKt.LazyStaggeredGrid_w41Enmo(lazyStaggeredGridState, (LazyStaggeredGridSlotCache) rememberedValue2, modifier, paddingValuesImpl, flingBehavior2, z, androidEdgeEffectOverscrollEffect2, f, spacing, content, composer, ((i4 >> 6) & 0xe) | 0x30c36c30, (contentChanged << 3) & 0x70);
        } else {
            composer.skipToGroupEnd();
            flingBehavior2 = flingBehavior;
            androidEdgeEffectOverscrollEffect2 = androidEdgeEffectOverscrollEffect;
        }
        RecomposeScopeImpl endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            // Recomposition re-enters this function with the fling behavior and overscroll effect
            // that were resolved above, not the raw arguments, so remembered defaults are not
            // rebuilt.
            endRestartGroup.block = new LazyStaggeredGridDslKt$$ExternalSyntheticLambda0(columns, modifier, lazyStaggeredGridState, paddingValuesImpl, f, horizontalArrangement, flingBehavior2, z, androidEdgeEffectOverscrollEffect2, content, i);
        }
    }

    /**
     * function1 gives a key's length and function2 gives its character at a position. Keys are
     * grouped by their character at depth i, and LinkedHashMap keeps the groups in first-seen
     * order. For each group, the keys whose length is exactly i+1 end at that node, and the longer
     * ones are built into its children at depth i+1. Example with "ab", "abc" and "b" at depth 0:
     * node 'a' ends no key and has a child 'b', which ends "ab" and has a child 'c' that ends
     * "abc"; node 'b' ends "b" and has no children.
     */
    public static void build(ArrayList arrayList, List list, int i, Function1 function1, Function2 function2) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            Character ch = (Character) function2.invoke(next, Integer.valueOf(i));
            Object obj = linkedHashMap.get(ch);
            if (obj == null) {
                obj = new ArrayList();
                linkedHashMap.put(ch, obj);
            }
            ((List) obj).add(next);
        }
        Iterator it2 = linkedHashMap.entrySet().iterator();
        while (it2.hasNext()) {
            Map.Entry entry = (Map.Entry) it2.next();
            char charValue = ((Character) entry.getKey()).charValue();
            List list3 = (List) entry.getValue();
            int i2 = i + 1;
            ArrayList arrayList2 = new ArrayList();
            ArrayList longer = new ArrayList();
            Iterator it3 = list3.iterator();
            while (it3.hasNext()) {
                Object next2 = it3.next();
                // Only keys longer than the next depth go down, so function2 is never asked for a
                // position past the end of a key.
                if (((Number) function1.invoke(next2)).intValue() > i2) {
                    longer.add(next2);
                }
            }
            build(arrayList2, longer, i2, function1, function2);
            // The finished child list is trimmed to its size because it is not changed after this.
            arrayList2.trimToSize();
            ArrayList arrayList3 = new ArrayList();
            Iterator it4 = list3.iterator();
            while (it4.hasNext()) {
                Object next3 = it4.next();
                if (((Number) function1.invoke(next3)).intValue() == i2) {
                    arrayList3.add(next3);
                }
            }
            arrayList.add(new AsciiCharTree$Node(charValue, arrayList3, arrayList2));
        }
    }

    public static void copyAssetDir(Context context, String str, File file) throws IOException {
        // An entry whose own listing is non-empty is treated as a directory and copied
        // recursively. An entry whose listing is null or empty is opened as a file. Only
        // subdirectories are created here, so the destination directory must already exist.
        String[] list = context.getAssets().list(str);
        if (list != null) {
            for (String str2 : list) {
                String str3 = str + "/" + str2;
                File file2 = new File(file, str2);
                String[] list2 = context.getAssets().list(str3);
                if (list2 != null && list2.length != 0) {
                    file2.mkdirs();
                    copyAssetDir(context, str3, file2);
                } else {
                    InputStream open = context.getAssets().open(str3);
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(file2);
                        try {
                            StrikeThroughDelimiterParser.copyTo(open, fileOutputStream);
                        } catch (Throwable th) {
                            // If the copy throws, the output stream is closed with the original
                            // exception attached and that exception is rethrown. The input stream
                            // gets the same handling on the outer level.
                            try {
                                throw th;
                            } catch (Throwable th2) {
                                CloseableKt.closeFinally(fileOutputStream, th);
                                throw th2;
                            }
                        }
                        fileOutputStream.close();
                    } catch (Throwable th3) {
                        CloseableKt.closeFinally(open, th3);
                        throw th3;
                    }
                    open.close();
                }
            }
        }
    }

    /**
     * The loop finds the key whose function1 value is largest, keeping the first one on ties. An
     * empty list leaves next2 null and leads to the empty-list error below.
     */
    public static Events build(List list, Function1 function1, Function2 function2) {
        Object next2;
        if (list.isEmpty()) {
            next2 = null;
        } else {
            Iterator it = list.iterator();
            next2 = it.next();
            if (it.hasNext()) {
                Comparable comparable = (Comparable) function1.invoke(next2);
                do {
                    Object next3 = it.next();
                    Comparable comparable2 = (Comparable) function1.invoke(next3);
                    if (comparable.compareTo(comparable2) < 0) {
                        next2 = next3;
                        comparable = comparable2;
                    }
                } while (it.hasNext());
            }
        }
        if (next2 != null) {
            ((Number) function1.invoke(next2)).intValue();
            if (!list.isEmpty()) {
                Iterator it2 = list.iterator();
                while (it2.hasNext()) {
                    // A zero-length key could never end at any node, because the shallowest node
                    // ends length-1 keys, so any such key is rejected before building. null is
                    // returned only if the error helper returns.
                    if (((Number) function1.invoke(it2.next())).intValue() == 0) {
                        _UtilJvmKt$$ExternalSyntheticLambda0.m$3("There should be no empty entries");
                        return null;
                    }
                }
            }
            ArrayList arrayList = new ArrayList();
            build(arrayList, list, 0, function1, function2);
            arrayList.trimToSize();
            // The root uses character 0, ends no key and holds the depth-0 groups as its children.
            return new Events(new AsciiCharTree$Node((char) 0, EmptyList.INSTANCE, arrayList), 3);
        }
        _UtilJvmKt$$ExternalSyntheticLambda0.m("Unable to build char tree from an empty list");
        return null;
    }
}
