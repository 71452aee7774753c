/*
 * Serves two unrelated roles chosen by classId. When classId is 1, it prepares and runs one UPDATE
 * statement on a SQLiteConnection. When classId is 0 or any other value, it adds one item to a
 * CardGroupScopeImpl, built from two composable lambdas over the conversation id, branch path and
 * message id. Only the variant and the group keys differ between those two item branches.
 */
package me.quanebex.rikkahub.ui.pages.backup.tabs

import androidx.compose.material3.`DateInputKt$$ExternalSyntheticLambda1`
import androidx.compose.material3.`DateInputKt$$ExternalSyntheticLambda2`
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.sqlite.SQLiteConnection
import me.quanebex.rikkahub.ui.components.ui.CardGroupScopeImpl

class S3TabKtExternalSyntheticLambda17(
    private val conversationId: String,
    private val classId: Int,
    private val branchPath: String,
    private val messageId: String,
) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        when (classId) {
            0 -> {
                (p1 as CardGroupScopeImpl).item(null, null, ComposableLambdaImpl(`DateInputKt$$ExternalSyntheticLambda1`(conversationId, branchPath, 1), true, -801918350), null, null, ComposableLambdaImpl(`DateInputKt$$ExternalSyntheticLambda2`(messageId, 26), true, 1831741678))
            }
            // Only this case casts p1 to SQLiteConnection; every other case casts it to
            // CardGroupScopeImpl, so the wrong receiver throws.
            1 -> {
                // Clears the current flag on the other chapter intents of this branch
                val statement =
                    (p1 as SQLiteConnection).prepare(
                        "UPDATE chapter_intent SET is_current = 0 WHERE conversation_id = ? AND branch_path = ? AND id != ?"
                    )
                // Example: conversationId c1, branchPath 0/2 and messageId m5 clear is_current on
                // every c1 row with path 0/2 except m5. Row m5 itself is left as it was, not set
                // to 1.
                try {
                    statement.bindText(1, conversationId)
                    statement.bindText(2, branchPath)
                    statement.bindText(3, messageId)
                    // A single step runs the UPDATE, and since it returns no rows, the result is
                    // not read.
                    statement.step()
                } finally {
                    // The finally block closes the statement even when a bind or the step throws.
                    statement.close()
                }
            }
            else -> {
                (p1 as CardGroupScopeImpl).item(null, null, ComposableLambdaImpl(`DateInputKt$$ExternalSyntheticLambda1`(conversationId, branchPath, 2), true, 1707594807), null, null, ComposableLambdaImpl(`DateInputKt$$ExternalSyntheticLambda2`(messageId, 27), true, 2070588595))
            }
        }
    }
}
