/*
 * Lists the pending items of a character card review draft for decision. Keyword candidates and
 * field conflicts each become a ReviewDecisionCard whose confirm and dismiss handlers wrap one of
 * four ChatPageActions callbacks. Edits go straight to chatService.updateCharacterCardReviewDraft.
 * Card names are looked up in cards by the candidate's cardId. The conversation id is read once
 * per composition and captured by every edit handler.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.service.CharacterCardReviewDraft
import me.quanebex.rikkahub.service.ChatServiceLambda11
import me.quanebex.rikkahub.service.ReviewAction

/**
 * The review sheet of a card update: a [ReviewDecisionCard] per pending keyword candidate
 * (采用/拒绝, [ChatPageKeywordCandidateClick]) and per pending field conflict (采用/保留原值,
 * [ChatPageFieldConflictCandidateClick]) of [draft]; an edited text is taken through
 * [ChatServiceLambda11]. [cards] give the card names; the buttons work while [actionsEnabled].
 */
@Composable
fun CharacterCardReviewSheet(
    vm: ChatVM,
    draft: CharacterCardReviewDraft,
    cards: List<CharacterCard>,
    actionsEnabled: Boolean,
) {
    val service = vm.chatService
    // The edit handlers capture this value, so an edit targets the conversation id read when the
    // sheet was last composed.
    val id = vm._conversationId
    // Keyword candidates are the Extract drafts (whole-card review), field conflicts the Heal drafts.
    val actions = remember(vm) { ChatPageActions(vm) }
    // All four callbacks come from one ChatPageActions remembered per vm, so recomposition does
    // not rebuild them; a different vm builds a new one.
    val acceptKeyword = actions.saveExtractReviewDraft
    val rejectKeyword = actions.cancelExtractReviewDraft
    val acceptField = actions.saveHealReviewDraft
    val keepField = actions.cancelHealReviewDraft
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("角色卡待复核", style = MaterialTheme.typography.titleMedium)
        // key(candidate.id) ties each card's composition state to its candidate, so removing a
        // decided candidate does not shift state onto the next one.
        draft.getPendingKeywords().forEach { candidate ->
            key(candidate.id) {
                // The card name falls back to empty when no card matches cardId, which leaves the
                // subtitle starting with " · ". Before is empty because a new keyword has no old
                // value.
                ReviewDecisionCard(
                    title = "新关键词：${candidate.term}",
                    subtitle = "${cards.firstOrNull { it.id == candidate.cardId }?.name.orEmpty()} · ${candidate.candidateType.displayName}",
                    summary = candidate.reason,
                    detail = candidate.source,
                    before = "",
                    after = candidate.term,
                    confirmText = "采用",
                    dismissText = "拒绝",
                    actionsEnabled = actionsEnabled,
                    onConfirm = ChatPageKeywordCandidateClick(acceptKeyword, candidate, 0),
                    onDismiss = ChatPageKeywordCandidateClick(rejectKeyword, candidate, 1),
                    onEdit = { value -> service.updateCharacterCardReviewDraft(id, ChatServiceLambda11(ReviewAction.Accept, value, candidate.id, 0)) },
                )
            }
        }
        // Conflict cards come after all keyword cards and show the field's old and new values; the
        // dismiss button, 保留原值, uses the Heal cancel callback.
        draft.getPendingConflicts().forEach { candidate ->
            key(candidate.id) {
                // Confirm and dismiss pass the same candidate with 0 and 1, the same split the
                // keyword cards use. Edits always send ReviewAction.Accept with the typed value
                // and differ from keyword edits only in the final 1.
                ReviewDecisionCard(
                    title = "${cards.firstOrNull { it.id == candidate.cardId }?.name.orEmpty()} · ${candidate.field.label}",
                    subtitle = "字段冲突",
                    summary = candidate.reason,
                    detail = "",
                    before = candidate.oldValue,
                    after = candidate.newValue,
                    confirmText = "采用",
                    dismissText = "保留原值",
                    actionsEnabled = actionsEnabled,
                    onConfirm = ChatPageFieldConflictCandidateClick(acceptField, candidate, 0),
                    onDismiss = ChatPageFieldConflictCandidateClick(keepField, candidate, 1),
                    onEdit = { value -> service.updateCharacterCardReviewDraft(id, ChatServiceLambda11(ReviewAction.Accept, value, candidate.id, 1)) },
                )
            }
        }
    }
}
