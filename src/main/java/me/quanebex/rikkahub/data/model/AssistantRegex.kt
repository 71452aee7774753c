package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable
import kotlin.uuid.Uuid

/**
 * One find-and-replace rule of an assistant.
 *
 * @property findRegex the pattern; [replaceString] may use $1 and so on for its groups.
 * @property affectingScope whose messages the rule applies to.
 * @property visualOnly true for rules that change only what is shown, not what is sent.
 */
@Serializable
data class AssistantRegex(
    val id: Uuid = Uuid.random(),
    val name: String = "",
    val enabled: Boolean = true,
    val findRegex: String = "",
    val replaceString: String = "",
    val affectingScope: Set<AssistantAffectScope> = emptySet(),
    val visualOnly: Boolean = false,
)
