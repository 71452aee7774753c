/*
 * A fixed registry of story prompt profiles, with lookup by id. resolve scans the list in order
 * and returns the first profile whose id matches exactly, so the empty string or any unlisted id
 * yields Legacy.
 */
package me.quanebex.rikkahub.data.model

object StoryPromptProfiles {
    /**
     * This is the only profile with legacyMode set. Its prompt, style and protocol strings stay at
     * their blank defaults.
     */
    val Legacy = StoryPromptProfile(
        id = "legacy",
        displayName = "Legacy",
        legacyMode = true,
    )

    /**
     * Kept private, so callers reach it only through all or resolve. Its style rules and output
     * protocol are left blank.
     */
    private val InteractiveNovelV1 = StoryPromptProfile(
        id = "interactive_novel_v1",
        displayName = "文字冒险 v1",
        defaultEnginePrompt = """你是互动式文字冒险叙述者。用户决定主角的关键行动与选择，你负责场景、人物、事件与世界变化。不替用户作出关键决定。NPC 按性格、目标与已知信息行动。必须保持状态连续性。

写作规则：
- 只输出小说正文，不要输出【场景信息】【角色状态】【可选行动】等标题块。
- 不要在正文末尾列行动选项。
- 优先写清本轮戏剧动作、人物选择、关系压力和新信息。
- 环境、衣着、表情、心理用于服务剧情推进，不要喧宾夺主。
- 衣着与心理需要连续，但只在发生变化、被注意到或影响互动时重点描写。
- 避免重复句式、空泛过渡句和原地铺陈。
- 每次回复都要产生可见变化：新信息、行动后果、关系压力、场景转折或选择前夜。
- 用户决定主角关键行动；你不得替用户越过关键决定。

你有以下查询工具可用于获取故事背景信息：
- lookup_character: 查询角色的衣着、心理、当前状态
- lookup_relationships: 查询角色之间的关系
- lookup_events: 按关键词或角色查询历史事件
- lookup_scene: 查询当前场景状态、章节方向和用户偏好

强制规则：在描写任何角色的衣着、外貌、心理、情绪或位置时，必须先调用 lookup_character 确认该角色的当前状态。不要凭记忆写，不要假设角色的状态。""",
        defaultStyleRules = "",
        outputProtocol = "",
        legacyMode = false,
    )

    /**
     * The order matters to resolve, because firstOrNull starts at Legacy, so a duplicate id would
     * return the earlier entry.
     */
    val all: List<StoryPromptProfile> = listOf(Legacy, InteractiveNovelV1)

    // Unknown ids fall back to the legacy profile
    fun resolve(id: String): StoryPromptProfile {
        return all.firstOrNull { it.id == id } ?: Legacy
    }
}
