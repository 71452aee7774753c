package me.quanebex.rikkahub.ui.pages.extensions

import me.quanebex.rikkahub.data.db.entity.RelationshipFactEntity
import me.quanebex.rikkahub.data.db.entity.SceneStateEntity
import me.quanebex.rikkahub.data.db.entity.StoryEventEntity

/** The story memory still to review ("pending"), as the workbench reads it from its repositories. */
data class PendingStoryMemoryEntities(
    val relationships: List<RelationshipFactEntity>,
    val events: List<StoryEventEntity>,
    val scenes: List<SceneStateEntity>,
)
