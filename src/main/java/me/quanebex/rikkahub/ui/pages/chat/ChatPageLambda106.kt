/*
 * Turns one chat-page callback value into a settings or model change, with classId fixing which
 * change an instance makes. Each branch casts p1 to the type it expects, so any other type throws
 * ClassCastException. Each change is built from the settings captured at construction, so repeated
 * calls on one instance all start from that same snapshot.
 */
package me.quanebex.rikkahub.ui.pages.chat

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import me.quanebex.ai.provider.Model
import me.quanebex.rikkahub.data.datastore.Settings
import me.quanebex.rikkahub.data.datastore.getCurrentAssistant
import me.quanebex.rikkahub.data.model.Assistant
import me.quanebex.rikkahub.data.model.Avatar

class ChatPageLambda106(
    private val vm: ChatVM,
    private val settings: Settings,
    private val classId: Int,
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        // classId picks which of the merged callbacks runs
        when (classId) {
            0 -> {
                val currentModel = p1 as Model
                val assistant = settings.getCurrentAssistant()
                // setChatModel runs in a coroutine on the view model's scope, so invoke returns
                // Unit before the model change is applied. The assistant passed is the current one
                // in the captured settings.
                vm.viewModelScope.launch {
                    vm.setChatModel(assistant, currentModel)
                }
                return Unit
            }
            1 -> {
                val avatar = p1 as Avatar
                vm.updateSettings(settings.copy(displaySetting = settings.displaySetting.copy(avatar = avatar)))
                return Unit
            }
            2 -> {
                val content = p1 as String
                vm.updateSettings(settings.copy(displaySetting = settings.displaySetting.copy(userNickname = content)))
                return Unit
            }
            3 -> {
                val updatedAssistant = p1 as Assistant
                // Every assistant whose id matches is replaced and the rest keep their order. With
                // no match the list comes back unchanged.
                val newAssistants = settings.assistants.map { assistant ->
                    if (assistant.id == updatedAssistant.id) {
                        updatedAssistant
                    } else {
                        assistant
                    }
                }
                vm.updateSettings(settings.copy(assistants = newAssistants))
                return Unit
            }
            else -> {
                // Any classId other than 0 to 3 lands here and expects an Int sort id.
                val sortId = p1 as Int
                vm.updateSettings(settings.copy(selectedChatSortId = sortId))
                return Unit
            }
        }
    }
}
