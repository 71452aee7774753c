/*
 * Implements a single Function1 whose classId chooses between two behaviors over a captured map.
 * Case 0 turns a StoryEventEntity into a labeled text block and uses the map to look up source
 * message text. Any other classId checks an AndroidFrameMetadata against a map from CaptureResult
 * keys to allowed values. invoke casts its argument for the chosen case, so passing the wrong type
 * throws ClassCastException.
 */
package me.quanebex.rikkahub.service;

import android.hardware.camera2.CaptureResult;

import androidx.camera.camera2.pipe.compat.AndroidFrameMetadata;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import me.quanebex.rikkahub.data.db.entity.StoryEventEntity;

public final class StoryMemoryUpdateHandlerKt$$ExternalSyntheticLambda0 implements Function1 {
    public final int classId;
    public final Map map;

    /**
     * The map comes first and classId second, the reverse of the field order.
     */
    public StoryMemoryUpdateHandlerKt$$ExternalSyntheticLambda0(Map map, int classId) {
        this.classId = classId;
        this.map = map;
    }

    public final Object invoke(Object obj) {
        int i = this.classId;
        Map map = this.map;
        switch (i) {
            case 0:
                // Formats a story event as text, with an excerpt of its source message.
                StoryEventEntity entity = (StoryEventEntity) obj;
                // Looks up the text by sourceMessageId first and falls back to messageNodeId. If
                // neither key is present, it uses an empty string.
                String messageText = (String) map.get(entity.sourceMessageId);
                if (messageText == null) {
                    String text = (String) map.get(entity.messageNodeId);
                    messageText = text != null ? text : "";
                }
                StringBuilder sb = new StringBuilder();
                sb.append("EVENT:\n");
                sb.append("title: " + entity.title);
                sb.append('\n');
                sb.append("summary: " + entity.summary);
                sb.append('\n');
                // A blank storyStartTime prints "(unmarked)" and a blank locationLabel prints
                // "(unknown)", so every event block always has both lines.
                sb.append("currentStoryTime: " + (StringsKt.isBlank(entity.storyStartTime) ? "(unmarked)" : entity.storyStartTime));
                sb.append('\n');
                sb.append("currentLocation: " + (StringsKt.isBlank(entity.locationLabel) ? "(unknown)" : entity.locationLabel));
                sb.append('\n');
                // A blank message text leaves out the whole source section rather than printing an
                // empty one.
                if (!StringsKt.isBlank(messageText)) {
                    sb.append("source:\n");
                    // Keeps only the first 1400 characters. For example, a 2000-character message
                    // contributes 1400 and a 300-character message contributes all 300.
                    sb.append(StringsKt.take(messageText, 1400));
                    sb.append('\n');
                }
                // Trimming removes the final newline, so the block ends on its last value.
                return StringsKt.trim(sb.toString()).toString();
            default:
                // True when every key's captured value is among its allowed values.
                AndroidFrameMetadata androidFrameMetadata = (AndroidFrameMetadata) obj;
                // With an empty map the loop exits at once and returns true.
                Iterator it = map.entrySet().iterator();
                while (true) {
                    if (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        CaptureResult.Key key = (CaptureResult.Key) entry.getKey();
                        List allowedValues = (List) entry.getValue();
                        // CaptureResult.get returns null for a key absent from the frame. Such a
                        // key therefore passes only if its allowed list contains null. Matching
                        // uses element equality.
                        if (CollectionsKt.contains(allowedValues, androidFrameMetadata.captureResult.get(key))) {
                            continue;
                        } else {
                            return false;
                        }
                    } else {
                        return true;
                    }
                }
        }
    }
}
