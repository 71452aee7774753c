package me.quanebex.rikkahub.data.sync.s3

/**
 * Shared lambda implementation; [classId] selects which body runs. Bodies 15 to 20 are the
 * default factories of the app's composition locals: they run only when no value was provided.
 */
class S3ConfigLambdas(private val classId: Int) : () -> Any {
    override fun invoke(): Any = when (classId) {
        15 -> error("No ASR state provided")
        16 -> error("No settings provided")
        17 -> error("No TTS state provided")
        18 -> error("No Navigator provided")
        19 -> error("No SharedTransitionScope provided")
        else -> error("No Toaster provided")
    }
}
