/*
 * Lists the route keys as serializable NavKeys, so a back stack of them can be saved and restored.
 * Data objects are routes with no arguments, and data classes carry the id or text that their page
 * opens with. Both compare by value, so two keys with equal fields are equal keys.
 */
package me.quanebex.rikkahub

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

/**
 * The app's navigation routes. Each one is a key on the navigation3 back stack that
 * [me.quanebex.rikkahub.ui.context.Navigator] holds; the first key is always a [Chat].
 */
@Serializable
sealed interface Screen : NavKey {
    /** One conversation, by its id; a new id opens an empty conversation. */
    @Serializable
    data class Chat(val id: String) : Screen

    /**
     * Like the other data objects, this key is a single instance, so every push of History is the
     * same key.
     */
    @Serializable
    data object History : Screen

    @Serializable
    data object MessageSearch : Screen

    @Serializable
    data object Favorite : Screen

    @Serializable
    data object Stats : Screen

    @Serializable
    data object Backup : Screen

    @Serializable
    data object Prompts : Screen

    @Serializable
    data object Skills : Screen

    /** One skill's files, by its name. */
    @Serializable
    data class SkillDetail(val name: String) : Screen

    @Serializable
    data object QuickMessages : Screen

    /**
     * Opened for one conversation. currentBranchPath defaults to empty, and AppRoutes hands both
     * fields to the workbench page.
     */
    @Serializable
    data class StoryMemoryWorkbench(
        val conversationId: String,
        val currentBranchPath: List<String> = emptyList(),
    ) : Screen

    @Serializable
    data object Assistant : Screen

    /**
     * Each Assistant… route carries the id of the assistant it opens, one route per section.
     */
    @Serializable
    data class AssistantBasic(val id: String) : Screen

    @Serializable
    data class AssistantPrompt(val id: String) : Screen

    @Serializable
    data class AssistantInjections(val id: String) : Screen

    @Serializable
    data class AssistantRequest(val id: String) : Screen

    @Serializable
    data class AssistantMcp(val id: String) : Screen

    @Serializable
    data class AssistantLocalTool(val id: String) : Screen

    /**
     * The content is kept in the key itself, so it is saved and restored along with the back
     * stack.
     */
    @Serializable
    data class WebView(val content: String) : Screen

    @Serializable
    data object Debug : Screen

    @Serializable
    data object Developer : Screen

    @Serializable
    data object Setting : Screen

    @Serializable
    data object SettingModels : Screen

    @Serializable
    data object SettingProvider : Screen

    /**
     * Opens one provider's settings, found by providerId.
     */
    @Serializable
    data class SettingProviderDetail(val providerId: String) : Screen

    @Serializable
    data object SettingSearch : Screen

    @Serializable
    data object SettingSpeech : Screen

    @Serializable
    data object SettingMcp : Screen

    @Serializable
    data object SettingWeb : Screen

    @Serializable
    data object SettingAbout : Screen
}
