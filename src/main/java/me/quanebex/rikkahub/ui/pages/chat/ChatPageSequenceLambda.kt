/*
 * Combines two no-argument callbacks into one action. classId is stored, but every branch, else
 * included, makes the same two calls, so any id gives the same result.
 */
package me.quanebex.rikkahub.ui.pages.chat

// Runs both callbacks in order
internal class ChatPageSequenceLambda(
    private val first: () -> Unit,
    private val second: () -> Unit,
    private val classId: Int
) : Function0<Unit> {
    /**
     * The calls run in sequence with no try block, so if first throws, second never runs.
     */
    override fun invoke() {
        when (classId) {
            0 -> {
                first()
                second()
            }
            1 -> {
                first()
                second()
            }
            2 -> {
                first()
                second()
            }
            3 -> {
                first()
                second()
            }
            4 -> {
                first()
                second()
            }
            5 -> {
                first()
                second()
            }
            6 -> {
                first()
                second()
            }
            7 -> {
                first()
                second()
            }
            else -> {
                first()
                second()
            }
        }
    }
}
