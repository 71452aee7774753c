/*
 * Holds one shared SQL constant for token statistics, wrapped in an AndroidSvg built with 18 and
 * null.
 */
package me.quanebex.rikkahub.data.db.dao;

import coil3.svg.internal.AndroidSvg;

public abstract class MessageNodeDAOKt {
    /**
     * json_each yields one row per element of each node's messages array, so totalMessages counts
     * array elements, not nodes. COALESCE turns the NULL sum over no rows into 0, and elements
     * lacking a usage field add nothing to the sums.
     */
    public static final AndroidSvg TOKEN_STATS_SQL = new AndroidSvg(18, "SELECT COUNT(*) AS totalMessages, COALESCE(SUM(CAST(json_extract(j.value, '$.usage.promptTokens') AS INTEGER)), 0) AS promptTokens, COALESCE(SUM(CAST(json_extract(j.value, '$.usage.completionTokens') AS INTEGER)), 0) AS completionTokens, COALESCE(SUM(CAST(json_extract(j.value, '$.usage.cachedTokens') AS INTEGER)), 0) AS cachedTokens FROM message_node mn, json_each(mn.messages) j", null);
}
