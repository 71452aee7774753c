/*
 * Holds one full-text search hit: the node, message and conversation it points to, the
 * conversation title, its update time and a text snippet. Two hits are equal only when all six
 * fields are equal.
 */
package me.quanebex.rikkahub.data.db.fts;

import androidx.camera.core.impl.utils.Exif$$ExternalSyntheticOutline0;
import androidx.media3.common.Format$$ExternalSyntheticOutline0;

import java.time.Instant;

public final class MessageSearchResult {
    public final String conversationId;
    public final String messageId;
    public final String nodeId;
    public final String snippet;
    public final Instant updateAt;
    public final String title;

    /**
     * The argument order differs from the field order. Four of the arguments are Strings, so
     * passing nodeId, messageId, conversationId and title in the wrong order still compiles but
     * mixes the values up.
     */
    public MessageSearchResult(String nodeId, String messageId, String conversationId, String title, Instant updateAt, String snippet) {
        this.nodeId = nodeId;
        this.messageId = messageId;
        this.conversationId = conversationId;
        this.title = title;
        this.updateAt = updateAt;
        this.snippet = snippet;
    }

    @Override
    public final boolean equals(Object obj) {
        // The same reference returns true at once. Otherwise each field is compared with equals on
        // this object's value, so a null field here throws NullPointerException.
        if (this != obj) {
            if (!(obj instanceof MessageSearchResult)) {
                return false;
            }
            MessageSearchResult messageSearchResult = (MessageSearchResult) obj;
            if (!this.nodeId.equals(messageSearchResult.nodeId) || !this.messageId.equals(messageSearchResult.messageId) || !this.conversationId.equals(messageSearchResult.conversationId) || !this.title.equals(messageSearchResult.title) || !this.updateAt.equals(messageSearchResult.updateAt) || !this.snippet.equals(messageSearchResult.snippet)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the same six fields as equals, so equal hits hash alike, and the snippet is added
        // last. Any null field throws here too.
        return this.snippet.hashCode() + ((this.updateAt.hashCode() + Format$$ExternalSyntheticOutline0.m(Format$$ExternalSyntheticOutline0.m(Format$$ExternalSyntheticOutline0.m(this.nodeId.hashCode() * 31, 31, this.messageId), 31, this.conversationId), 31, this.title)) * 31);
    }

    @Override
    public final String toString() {
        // Produces text such as "MessageSearchResult(nodeId=n1, messageId=m1, conversationId=c1,
        // title=T, updateAt=..., snippet=...)". The helpers append the leading labels and values,
        // and the lines after them add the rest.
        StringBuilder builder = Exif$$ExternalSyntheticOutline0.m_4("MessageSearchResult(nodeId=", this.nodeId, ", messageId=", this.messageId, ", conversationId=");
        Exif$$ExternalSyntheticOutline0.m_5(builder, this.conversationId, ", title=", this.title, ", updateAt=");
        builder.append(this.updateAt);
        builder.append(", snippet=");
        builder.append(this.snippet);
        builder.append(")");
        return builder.toString();
    }
}
