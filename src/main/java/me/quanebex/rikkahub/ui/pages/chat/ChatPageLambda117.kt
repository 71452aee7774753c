/*
 * Draws the update status bubble row from captured statuses, image flags and action callbacks. All
 * values are fixed when the instance is built and forwarded unchanged on each invoke, so showing
 * newer statuses needs a new instance. The row is drawn as a side effect, and the call itself only
 * returns Unit.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import me.quanebex.rikkahub.service.ChapterProgressStatus
import me.quanebex.rikkahub.service.CharacterCardReviewStatus
import me.quanebex.rikkahub.service.CharacterCardUpdateStatus
import me.quanebex.rikkahub.service.DynamicPromptUpdateStatus
import me.quanebex.rikkahub.service.ProfileClarificationStatus
import me.quanebex.rikkahub.service.StoryGenerationStatus
import me.quanebex.rikkahub.service.StoryMemoryUpdateStatus

/**
 * Acts as a two-argument composable body that takes the Composer first.
 */
class ChatPageLambda117(
    private val dynamicPromptStatus: DynamicPromptUpdateStatus,
    private val characterCardUpdateStatus: CharacterCardUpdateStatus,
    private val characterCardReviewStatus: CharacterCardReviewStatus,
    private val storyMemoryUpdateStatus: StoryMemoryUpdateStatus,
    private val storyGenerationStatus: StoryGenerationStatus,
    private val profileClarificationStatus: ProfileClarificationStatus,
    private val chapterProgressStatus: ChapterProgressStatus,
    private val isGeneratingImage: Boolean,
    private val hasPendingImagePrompt: Boolean,
    private val hasPendingImageResult: Boolean,
    private val content: (Any?, Any?) -> Any,
    private val onPushDynamicPrompt: () -> Unit,
    private val onRedrawDynamicPrompt: () -> Unit,
    private val onEditDynamicPrompt: () -> Unit,
    private val onPreviewPendingImage: () -> Unit,
    private val onSendPendingImage: () -> Unit,
    private val onCancelPendingImage: () -> Unit,
    private val onEditPendingImage: () -> Unit,
    private val onRegeneratePendingImage: () -> Unit,
    private val onCopyCharacterCardInjection: () -> Unit,
    private val onEditCharacterCardProfileInjection: () -> Unit,
    private val onEditCharacterCardFullInjection: () -> Unit,
    private val onSelect: (Any?) -> Unit,
    private val onDismiss: () -> Unit,
    changedFlags: Int,
) : (Any?, Any?) -> Any {
    override fun invoke(p1: Any?, p2: Any?): Any {
        // p1 must be the Composer; p2 is never read.
        val composer = p1 as Composer
        // The flags passed to the row come from a fixed constant and are the same on every call.
        val flags = updateChangedFlags(805306369)
        // content is passed as onPreviewDynamicPrompt, onSelect as onRequestReviewInjection and
        // onDismiss as onSendReviewInjection. Every other argument is passed under its own name.
        UpdateStatusBubbleRow(
            dynamicPromptStatus = dynamicPromptStatus,
            characterCardUpdateStatus = characterCardUpdateStatus,
            characterCardReviewStatus = characterCardReviewStatus,
            storyMemoryUpdateStatus = storyMemoryUpdateStatus,
            storyGenerationStatus = storyGenerationStatus,
            profileClarificationStatus = profileClarificationStatus,
            chapterProgressStatus = chapterProgressStatus,
            isGeneratingImage = isGeneratingImage,
            hasPendingImagePrompt = hasPendingImagePrompt,
            hasPendingImageResult = hasPendingImageResult,
            onPreviewDynamicPrompt = content,
            onPushDynamicPrompt = onPushDynamicPrompt,
            onRedrawDynamicPrompt = onRedrawDynamicPrompt,
            onEditDynamicPrompt = onEditDynamicPrompt,
            onPreviewPendingImage = onPreviewPendingImage,
            onSendPendingImage = onSendPendingImage,
            onCancelPendingImage = onCancelPendingImage,
            onEditPendingImage = onEditPendingImage,
            onRegeneratePendingImage = onRegeneratePendingImage,
            onCopyCharacterCardInjection = onCopyCharacterCardInjection,
            onEditCharacterCardProfileInjection = onEditCharacterCardProfileInjection,
            onEditCharacterCardFullInjection = onEditCharacterCardFullInjection,
            onRequestReviewInjection = onSelect,
            onSendReviewInjection = onDismiss,
            composer,
            flags,
        )
        // Returns Unit to fit the (Any?, Any?) -> Any shape of the class.
        return Unit
    }
}
