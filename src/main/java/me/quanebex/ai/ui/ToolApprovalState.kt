package me.quanebex.ai.ui

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Where a tool call stands with the user: Auto needs no approval, Pending waits for the user,
 * Approved and Denied record the answer (Denied with the user's reason).
 */
@Serializable
sealed class ToolApprovalState {
    @Serializable
    @SerialName("auto")
    data object Auto : ToolApprovalState()

    @Serializable
    @SerialName("pending")
    data object Pending : ToolApprovalState()

    @Serializable
    @SerialName("approved")
    data object Approved : ToolApprovalState()

    @Serializable
    @SerialName("denied")
    data class Denied(val reason: String = "") : ToolApprovalState()
}
