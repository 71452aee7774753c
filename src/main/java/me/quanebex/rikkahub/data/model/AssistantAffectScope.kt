/*
 * Names the message side a rule targets; replaceRegexes checks membership in affectingScope.
 */
package me.quanebex.rikkahub.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class AssistantAffectScope {
    USER, ASSISTANT
}
