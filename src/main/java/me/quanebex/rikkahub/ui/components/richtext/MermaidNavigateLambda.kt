/*
 * Wraps one navigation step as a no-argument function so it can be passed as a click handler, with
 * classId choosing the destination screen and route supplying that screen's argument.
 */
package me.quanebex.rikkahub.ui.components.richtext

import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.ui.context.Navigator
import me.quanebex.rikkahub.utils.base64Encode

class MermaidNavigateLambda(val navigator: Navigator, val route: String, val classId: Int) : Function0<Unit> {
  override fun invoke() {
    // Any classId outside 0 to 5, negatives included, opens the local tool screen.
    when (classId) {
      // Only the web view receives route Base64-encoded; the assistant screens receive it
      // unchanged.
      0 -> navigator.navigate(Screen.WebView(content = route.base64Encode()))
      1 -> navigator.navigate(Screen.AssistantBasic(route))
      2 -> navigator.navigate(Screen.AssistantPrompt(route))
      3 -> navigator.navigate(Screen.AssistantInjections(route))
      4 -> navigator.navigate(Screen.AssistantRequest(route))
      5 -> navigator.navigate(Screen.AssistantMcp(route))
      else -> navigator.navigate(Screen.AssistantLocalTool(route))
    }
  }
}
