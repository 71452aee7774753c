/*
 * Holds a set of Jetpack Compose content bodies behind one three-argument function object. invoke
 * switches on classId and runs the body for that id, with the captured value cast to the type that
 * body expects. The bodies cover a character-card diff review, a story-plan review, several
 * story-memory cards and chip rows, an image-generation new-session button, a card group built
 * from a Context, MCP transport and tool-schema chips, a font sample, two speech-setting tabs, a
 * provider name field, and a chat heatmap with a legend. Every body runs only when shouldExecute
 * allows it and otherwise calls skipToGroupEnd. Bodies that build their own Column or Row open a
 * reusable node and close it with endNode in the same call; the others emit straight into the
 * caller's layout scope.
 */
package me.quanebex.rikkahub.ui.pages.chat

import android.content.Context
import androidx.compose.foundation.ScrollKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainerKt
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CardKt
import androidx.compose.material3.IconButtonKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MaterialThemeKt
import androidx.compose.material3.NavigationBarKt
import androidx.compose.material3.OutlinedTextFieldKt
import androidx.compose.material3.`SnackbarKt$$ExternalSyntheticLambda5`
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.StringResources_androidKt
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import me.quanebex.ai.core.InputSchema
import me.quanebex.asr.ASRProviderSetting
import me.quanebex.rikkahub.data.ai.mcp.McpServerConfig
import me.quanebex.rikkahub.data.datastore.ChatFontFamily
import me.quanebex.rikkahub.data.model.Lorebook
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.ui.components.ui.FormKt
import me.quanebex.rikkahub.ui.components.ui.TagKt
import me.quanebex.rikkahub.ui.components.ui.TagType
import me.quanebex.rikkahub.ui.pages.extensions.BookChapterItem
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemoryChapterIntentItem
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemoryPendingItem
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemoryRelationshipItem
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemorySceneItem
import me.quanebex.rikkahub.ui.pages.extensions.StoryMemoryWorkbenchPageKt
import me.quanebex.rikkahub.ui.pages.favorite.NodeFavoriteListItem
import me.quanebex.rikkahub.ui.pages.imggen.ImgGenPageKt
import me.quanebex.rikkahub.ui.pages.imggen.ImgGenVM
import me.quanebex.rikkahub.ui.pages.log.LogPageLambda1
import me.quanebex.rikkahub.ui.pages.log.LogPageLambda2
import me.quanebex.rikkahub.ui.pages.setting.SettingPageKt
import me.quanebex.rikkahub.ui.pages.setting.SettingSpeechPageLambda6
import me.quanebex.rikkahub.ui.pages.stats.StatsPageKt
import org.koin.android.ext.koin.`KoinExtKt$$ExternalSyntheticLambda0`

// Shared composable lambda body; classId selects which body runs for the captured value.
class ChatPageLambda74(
    val value: Any?,
    val classId: Int,
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Renders the review of character-card edits held in a CharacterCardReviewSnapshot. The layout
     * is a scrollable column with a title, then either one placeholder card or one diff card per
     * updated pair followed by one card per new character, and finally the prompt-structure
     * disclosure placed between two 12dp spacers. The receiver argument is not read.
     */
    private fun characterCardPreview(
        receiver: Any?,
        composerArg: Any?,
        changedArg: Any?,
    ): Any {
        val snapshot = value as CharacterCardReviewSnapshot
        // updatedCards is used as pairs of (old card, new card). Only the name and the five
        // content fields of each card are read below.
        val cards = snapshot.updatedCards
        val composer = composerArg as GapComposer
        val changed = changedArg as Int
        // shouldExecute gets the low bit of changed and whether the bits under mask 0x11 differ
        // from 16. For example, changed = 16 gives 0 and false, so the composer may skip, while
        // changed = 17 sets the low bit. When the call returns false, the else branch must call
        // skipToGroupEnd so the group stays balanced.
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            // The modifier order matters here. Padding is applied after verticalScroll, so the
            // 16dp/8dp inset sits inside the scrolling content and moves with it. The scroll state
            // is remembered starting at offset 0, so the position survives recomposition.
            val modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(ScrollKt.rememberScrollState(0, 1, composer))
                .padding(horizontal = 16.dp, vertical = 8.dp)
            val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(
                Arrangement.Top,
                Alignment.Start,
                composer,
                0
            )
            // This block emits the Column's layout node by hand. It first reads the key hash, the
            // current composition locals and the materialized modifier. It then calls
            // startReusableNode and either createNode, when the composer is inserting new content,
            // or useNode, to reuse the node already stored. The node stays open until the endNode
            // at 266, so every child emitted in between becomes a child of this Column.
            val hashCode = composer.compositeKeyHashCode.hashCode()
            val currentCompositionLocalScope = composer.currentCompositionLocalScope()
            val materializeModifier = ComposedModifierKt.materializeModifier(composer, modifier)
            val factory = ComposeUiNode.Constructor
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            // The Updater calls write the measure policy, the locals, the key hash and the
            // modifier onto the node in this order. set_impl applies a value when the node is new
            // or the value differs from the stored one.
            Updater.set_impl(composer, columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(composer, currentCompositionLocalScope, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
            // Unlike the set_impl calls around it, reconcile_impl applies its block on every pass,
            // including passes where the node is reused.
            Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater.set_impl(composer, materializeModifier, ComposeUiNode.SetModifier)
            // The title text comes from a string resource, so it follows the app's locale. It uses
            // the theme's titleMedium style with 12dp of bottom padding.
            val stringResource = StringResources_androidKt.stringResource(
                R.string.character_card_review_title,
                composer
            )
            val titleMedium =
                (composer.consume(MaterialThemeKt._localMaterialTheme) as MaterialTheme.Values).typography.titleMedium
            // The zero and null arguments take Text's defaults. The three trailing integers are
            // the change flags and the default mask that match which arguments are supplied, so
            // adding or removing an argument means changing them as well.
            TextKt.Text(
                stringResource,
                Modifier.padding(bottom = 12.dp),
                0L,
                null,
                0L,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                titleMedium,
                composer,
                48,
                0,
                131068
            )
            val newCards = snapshot.newCards
            // The placeholder shows only when both lists are empty. If either list has entries,
            // the diff branch runs and the empty list simply renders nothing. For example, zero
            // updated pairs and one new card give one new-character card and no diff cards.
            if (cards.isEmpty() && newCards.isEmpty()) {
                // Each branch opens a replace group with its own key, so the runtime can tell the
                // two shapes apart when the snapshot switches between empty and non-empty. Every
                // path must close its group.
                composer.startReplaceGroup(1220333037)
                // The placeholder card is full width and uses the theme's surfaceContainerLow
                // color. Its content is the shared emptyReviewCardContent lambda from
                // BackgroundKt.
                CardKt.Card(
                    Modifier.fillMaxWidth(),
                    null,
                    CardDefaults.cardColors(
                        (composer.consume(MaterialThemeKt._localMaterialTheme) as MaterialTheme.Values).colorScheme
                            .surfaceContainerLow,
                        0L,
                        composer,
                        14
                    ),
                    null,
                    null,
                    BackgroundKt.emptyReviewCardContent,
                    composer,
                    196614,
                    26
                )
                composer.endReplaceGroup()
            } else {
                // The non-empty branch opens a nested Column node with 8dp vertical spacing. That
                // node is closed by the endNode at 260, before the replace group ends at 261, so
                // node and group nesting line up.
                composer.startReplaceGroup(1220933786)
                val modifier2 = Modifier.fillMaxWidth()
                val columnMeasurePolicy2 = ColumnKt.columnMeasurePolicy(
                    Arrangement.spacedBy(8.dp),
                    Alignment.Start, composer, 6
                )
                val hashCode2 = composer.compositeKeyHashCode.hashCode()
                val currentCompositionLocalScope2 = composer.currentCompositionLocalScope()
                val materializeModifier2 = ComposedModifierKt.materializeModifier(composer, modifier2)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                Updater.set_impl(composer, columnMeasurePolicy2, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(composer, currentCompositionLocalScope2, ComposeUiNode.SetResolvedCompositionLocals)
                Updater.set_impl(composer, hashCode2, ComposeUiNode.SetCompositeKeyHash)
                Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                Updater.set_impl(composer, materializeModifier2, ComposeUiNode.SetModifier)
                // The loop over updated pairs sits in its own replace group. This keeps its
                // variable number of children separate from the new-card loop that follows.
                composer.startReplaceGroup(1761915092)
                for (pair in cards) {
                    val oldCard = pair.first
                    val newCard = pair.second
                    // The card title uses the old card's name, so a renamed card shows its
                    // previous name. The change list compares the five content fields in a fixed
                    // order and adds only the fields whose text differs, each with its label, old
                    // text and new text. For example, a pair where only outfitContent changed
                    // yields one change. If no field differs, an empty list is still passed and
                    // the card is still drawn.
                    CharacterCardDiffReviewCard(
                        oldCard.name,
                        buildList {
                            // The comparison is plain string equality, so an edit that only
                            // changes whitespace still counts as a change.
                            if (oldCard.fixedContent != newCard.fixedContent) {
                                add(
                                    CharacterCardFieldChange(
                                        "档案",
                                        oldCard.fixedContent,
                                        newCard.fixedContent
                                    )
                                )
                            }
                            if (oldCard.relationshipContent != newCard.relationshipContent) {
                                add(
                                    CharacterCardFieldChange(
                                        "长期关系",
                                        oldCard.relationshipContent,
                                        newCard.relationshipContent
                                    )
                                )
                            }
                            if (oldCard.outfitContent != newCard.outfitContent) {
                                add(
                                    CharacterCardFieldChange(
                                        "衣着",
                                        oldCard.outfitContent,
                                        newCard.outfitContent
                                    )
                                )
                            }
                            if (oldCard.mentalContent != newCard.mentalContent) {
                                add(
                                    CharacterCardFieldChange(
                                        "心理",
                                        oldCard.mentalContent,
                                        newCard.mentalContent
                                    )
                                )
                            }
                            if (oldCard.dynamicContent != newCard.dynamicContent) {
                                add(
                                    CharacterCardFieldChange(
                                        "最后出场快照",
                                        oldCard.dynamicContent,
                                        newCard.dynamicContent
                                    )
                                )
                            }
                        },
                        composer,
                        0
                    )
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1761924816)
                // New cards are drawn in list order. Each title is the new-badge string resource
                // formatted with the card's name.
                val iterator2 = newCards.iterator()
                while (iterator2.hasNext()) {
                    val item = iterator2.next()
                    val stringResource2 = StringResources_androidKt.stringResource(
                        R.string.character_card_review_new_badge,
                        arrayOf(item.name),
                        composer
                    )
                    // Unlike the diff list, a new card drops fields that are empty or whitespace
                    // only. A card with only fixedContent set shows a single labelled row, and a
                    // card whose five fields are all blank gets a ReviewCard with an empty list.
                    val pairs = buildList {
                        if (!item.fixedContent.isBlank()) {
                            add("档案" to item.fixedContent)
                        }
                        if (!item.relationshipContent.isBlank()) {
                            add("长期关系" to item.relationshipContent)
                        }
                        if (!item.outfitContent.isBlank()) {
                            add("衣着" to item.outfitContent)
                        }
                        if (!item.mentalContent.isBlank()) {
                            add("心理" to item.mentalContent)
                        }
                        if (!item.dynamicContent.isBlank()) {
                            add("最后出场快照" to item.dynamicContent)
                        }
                    }
                    // ReviewCard gets the formatted title and the label-to-text pairs in the order
                    // they were added above.
                    ReviewCard(stringResource2, pairs, composer, 0)
                }
                composer.endReplaceGroup()
                composer.endNode()
                composer.endReplaceGroup()
            }
            // This spacer, the disclosure and the trailing spacer are emitted after both branches.
            // The prompt sections of snapshot.promptBuild therefore always show, even when there
            // are no cards to review.
            SpacerKt.Spacer(composer, SizeKt.height(Modifier.Companion, 12.dp))
            PromptStructureDisclosure(snapshot.promptBuild.sections, composer, 48)
            SpacerKt.Spacer(composer, SizeKt.height(Modifier.Companion, 12.dp))
            // Closes the outer Column node opened before the title. It must come after the last
            // child so that the disclosure and spacers stay inside the scrolling column.
            composer.endNode()
        } else {
            // When the body is skipped, no child is touched and the layout emitted earlier is
            // kept.
            composer.skipToGroupEnd()
        }
        return Unit
    }

    /**
     * Shows how many entries the captured Lorebook has. It formats a string resource with
     * entries.size as its only argument, so a lorebook with 3 entries formats the string with 3.
     * The text goes straight into the caller's scope without its own layout node, and the receiver
     * is not read.
     */
    private fun worldBookImportStatus(
        receiver: Any?,
        composerArg: Any?,
        changedArg: Any?,
    ): Any {
        val lorebook = value as Lorebook
        val composer = composerArg as GapComposer
        val changed = changedArg as Int
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            TextKt.Text(
                StringResources_androidKt.stringResource(
                    R.string.prompt_page_entries_count_format,
                    arrayOf(lorebook.entries.size),
                    composer
                ),
                null,
                0L,
                null,
                0L,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                composer,
                0,
                0,
                262142
            )
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }

    /**
     * Builds a padded Column card for one chapter-intent item, with 14dp padding and 10dp spacing.
     * It contains a header with the conversation title and the updated-at label, a chip row, the
     * short goal, and three labelled lists.
     */
    private fun storyMemoryChapterIntents(
        receiver: Any?,
        composerArg: Any?,
        changedArg: Any?,
    ): Any {
        val item = value as StoryMemoryChapterIntentItem
        val composer = composerArg as GapComposer
        val changed = changedArg as Int
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            val modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp)
            val arrangement = Arrangement.spacedBy(10.dp)
            val alignment = Alignment.Start
            val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(arrangement, alignment, composer, 6)
            val hashCode = composer.compositeKeyHashCode.hashCode()
            val currentCompositionLocalScope = composer.currentCompositionLocalScope()
            val materializeModifier = ComposedModifierKt.materializeModifier(composer, modifier)
            val factory = ComposeUiNode.Constructor
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(composer, currentCompositionLocalScope, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater.set_impl(composer, materializeModifier, ComposeUiNode.SetModifier)
            StoryMemoryWorkbenchPageKt.CardHeader(
                item.conversationTitle,
                item.updatedAtLabel,
                composer,
                0
            )
            StoryMemoryWorkbenchPageKt.MetaChipRow(
                buildList {
                    add("置信 ${item.confidenceLabel}")
                    if (item.isCurrent) {
                        add("当前")
                    }
                    if (!item.pacingState.isBlank()) {
                        add(item.pacingState)
                    }
                },
                composer,
                0
            )
            val titleMedium =
                (composer.consume(MaterialThemeKt._localMaterialTheme) as MaterialTheme.Values).typography.titleMedium
            TextKt.Text(
                item.shortGoal.ifBlank { "暂无短期目标" },
                null,
                0L,
                null,
                0L,
                FontWeight.SemiBold,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                titleMedium,
                composer,
                1572864,
                0,
                131006
            )
            // The three lists are passed as they stand on the item. How an empty list renders is
            // left to LabeledList.
            StoryMemoryWorkbenchPageKt.LabeledList("必经点", item.requiredBeats, composer, 6)
            StoryMemoryWorkbenchPageKt.LabeledList("关键决策限制", item.blockedDecisions, composer, 6)
            StoryMemoryWorkbenchPageKt.LabeledList("待确认问题", item.openQuestions, composer, 6)
            // Closes the card's Column node after the last labelled list.
            composer.endNode()
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }

    /**
     * Emits one or two MetaPill chips straight into the caller's scope, with no container node.
     * The status label is always shown. A second pill, with a fixed prefix, is added only when
     * completedAtLabel is not blank.
     */
    private fun storyMemoryOutlineStatus(
        receiver: Any?,
        composerArg: Any?,
        changedArg: Any?,
    ): Any {
        val item = value as BookChapterItem
        val composer = composerArg as GapComposer
        val changed = changedArg as Int
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            val statusLabel = item.statusLabel
            val completedAtLabel = item.completedAtLabel
            StoryMemoryWorkbenchPageKt.MetaPill(statusLabel, composer, 0)
            if (!completedAtLabel.isBlank()) {
                // The blank path still opens and closes an empty group under a different key, so
                // both paths leave a balanced group structure.
                composer.startReplaceGroup(-452086201)
                StoryMemoryWorkbenchPageKt.MetaPill("结束 ${completedAtLabel}", composer, 0)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-452017970)
                composer.endReplaceGroup()
            }
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }

    /**
     * Emits the pending item's type label as a pill, then one pill per meta string in order. The
     * pills go into the caller's scope.
     */
    private fun storyMemoryPendingEventTags(
        receiver: Any?,
        composerArg: Any?,
        changedArg: Any?,
    ): Any {
        val item = value as StoryMemoryPendingItem
        val composer = composerArg as GapComposer
        val changed = changedArg as Int
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            StoryMemoryWorkbenchPageKt.MetaPill(item.typeLabel, composer, 0)
            for (pill in item.meta) {
                // Blank meta strings produce only an empty group. For example, meta of "a", "",
                // "b" yields three pills in total: the type, a, and b.
                if (!pill.isBlank()) {
                    composer.startReplaceGroup(-679984355)
                    StoryMemoryWorkbenchPageKt.MetaPill(pill, composer, 0)
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(-679924773)
                    composer.endReplaceGroup()
                }
            }
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }

    /**
     * Renders a relationship card as a Column with 12dp padding and 8dp spacing. It shows the
     * target name in SemiBold titleSmall, a chip row, and then the summary, or a fixed placeholder
     * when the summary is blank.
     */
    private fun storyMemoryRelationship(
        receiver: Any?,
        composerArg: Any?,
        changedArg: Any?,
    ): Any {
        val item = value as StoryMemoryRelationshipItem
        val composer = composerArg as GapComposer
        val changed = changedArg as Int
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            val modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
            val arrangement = Arrangement.spacedBy(8.dp)
            val alignment = Alignment.Start
            val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(arrangement, alignment, composer, 6)
            val hashCode = composer.compositeKeyHashCode.hashCode()
            val currentCompositionLocalScope = composer.currentCompositionLocalScope()
            val materializeModifier = ComposedModifierKt.materializeModifier(composer, modifier)
            val factory = ComposeUiNode.Constructor
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(composer, currentCompositionLocalScope, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater.set_impl(composer, materializeModifier, ComposeUiNode.SetModifier)
            val titleSmall =
                (composer.consume(MaterialThemeKt._localMaterialTheme) as MaterialTheme.Values).typography.titleSmall
            TextKt.Text(
                item.targetName,
                null,
                0L,
                null,
                0L,
                FontWeight.SemiBold,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                titleSmall,
                composer,
                1572864,
                0,
                131006
            )
            StoryMemoryWorkbenchPageKt.MetaChipRow(
                buildList {
                    // relationType is added only when it is not blank. The confidence chip and
                    // updatedAtLabel are always added, even when the label is blank.
                    if (!item.relationType.isBlank()) {
                        add(item.relationType)
                    }
                    add("置信 ${item.confidenceLabel}")
                    add(item.updatedAtLabel)
                },
                composer,
                0
            )
            // The summary uses the theme's bodyMedium style with the default color.
            TextKt.Text(
                item.summary.ifBlank { "暂无关系摘要" },
                null,
                0L,
                null,
                0L,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                (composer.consume(MaterialThemeKt._localMaterialTheme) as MaterialTheme.Values).typography.bodyMedium,
                composer,
                0,
                0,
                131070
            )
            composer.endNode()
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }

    /**
     * Renders a scene-state card as a Column with 14dp padding and 10dp spacing. It holds a
     * header, a chip row, an optional row of present-character names, an optional situation
     * summary and an optional physical-state line. Each optional part is guarded by its own pair
     * of replace groups.
     */
    private fun storyMemorySceneState(
        receiver: Any?,
        composerArg: Any?,
        changedArg: Any?,
    ): Any {
        val item = value as StoryMemorySceneItem
        val composer = composerArg as GapComposer
        val changed = changedArg as Int
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            val modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp)
            val arrangement = Arrangement.spacedBy(10.dp)
            val alignment = Alignment.Start
            val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(arrangement, alignment, composer, 6)
            val hashCode = composer.compositeKeyHashCode.hashCode()
            val currentCompositionLocalScope = composer.currentCompositionLocalScope()
            val materializeModifier = ComposedModifierKt.materializeModifier(composer, modifier)
            val factory = ComposeUiNode.Constructor
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(composer, currentCompositionLocalScope, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater.set_impl(composer, materializeModifier, ComposeUiNode.SetModifier)
            StoryMemoryWorkbenchPageKt.CardHeader(
                item.conversationTitle,
                item.updatedAtLabel,
                composer,
                0
            )
            StoryMemoryWorkbenchPageKt.MetaChipRow(
                buildList {
                    // The time and location chips are added only when their labels are not blank.
                    if (!item.timeLabel.isBlank()) {
                        add(item.timeLabel)
                    }
                    if (!item.locationLabel.isBlank()) {
                        add(item.locationLabel)
                    }
                    // branchPath is compared with the exact text "[]". Any other text adds the
                    // branch chip, including an empty list written with spaces inside the
                    // brackets.
                    if (item.branchPath != "[]") {
                        add("分支快照")
                    }
                },
                composer,
                0
            )
            // The names get their own chip row only when the list has entries. An empty list emits
            // just an empty group.
            if (!item.presentCharacterNames.isEmpty()) {
                composer.startReplaceGroup(-1622971481)
                StoryMemoryWorkbenchPageKt.MetaChipRow(item.presentCharacterNames, composer, 0)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-1622894601)
                composer.endReplaceGroup()
            }
            // The situation summary is drawn in bodyMedium only when it is not blank.
            if (!item.situationSummary.isBlank()) {
                composer.startReplaceGroup(-1622838801)
                val situationSummary = item.situationSummary
                TextKt.Text(
                    situationSummary,
                    null,
                    0L,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    (composer.consume(MaterialThemeKt._localMaterialTheme) as MaterialTheme.Values).typography
                        .bodyMedium,
                    composer,
                    0,
                    0,
                    131070
                )
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-1622738857)
                composer.endReplaceGroup()
            }
            if (!item.physicalStateSummary.isBlank()) {
                composer.startReplaceGroup(-1622657761)
                // The physical state is prefixed with a fixed label and drawn in bodySmall with
                // the onSurfaceVariant color, which keeps it visually below the situation summary.
                val text = "物理状态：${item.physicalStateSummary}"
                val bodySmall =
                    (composer.consume(MaterialThemeKt._localMaterialTheme) as MaterialTheme.Values).typography.bodySmall
                TextKt.Text(
                    text,
                    null,
                    (composer.consume(MaterialThemeKt._localMaterialTheme) as MaterialTheme.Values).colorScheme
                        .onSurfaceVariant,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    bodySmall,
                    composer,
                    0,
                    0,
                    131066
                )
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-1622436297)
                composer.endReplaceGroup()
            }
            // Closes the scene card's Column after the optional lines. This call runs whichever
            // optional parts were emitted.
            composer.endNode()
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }

    /**
     * Wraps the favorite item's content in a SelectionContainer so its text can be selected. The
     * inner content is a composable lambda built from the captured item and the number 22. It is
     * remembered under a fixed key, so the same lambda object is reused across recompositions.
     */
    private fun favoriteNodeCard(
        receiver: Any?,
        composerArg: Any?,
        changedArg: Any?,
    ): Any {
        val item = value as NodeFavoriteListItem
        val composer = composerArg as GapComposer
        val changed = changedArg as Int
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            SelectionContainerKt.SelectionContainer(
                null,
                ComposableLambdaKt.rememberComposableLambda(
                    -1550552215,
                    LogPageLambda1(item, 22),
                    composer
                ),
                composer,
                48
            )
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }

    /**
     * Renders an icon button whose click runs the captured ImgGenVM's startNewSession, with
     * newSessionIcon as the button content. The receiver is not read.
     */
    private fun imageGenSettingsHealth(
        receiver: Any?,
        composerArg: Any?,
        changedArg: Any?,
    ): Any {
        val vm = value as ImgGenVM
        val changed = changedArg as Int
        val composer = composerArg as GapComposer
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            // The bound method reference is rebuilt only when a different view-model instance
            // arrives or nothing is stored yet. Recompositions with the same vm therefore hand
            // IconButton the same callback object.
            val changedInstance = composer.changedInstance(vm)
            var rememberedValue = composer.rememberedValue()
            if (changedInstance || rememberedValue == Composer.Empty) {
                val startNewSession = vm::startNewSession
                composer.updateRememberedValue(startNewSession)
                rememberedValue = startNewSession
            }
            @Suppress("UNCHECKED_CAST")
            IconButtonKt.IconButton(
                rememberedValue as () -> Unit,
                null,
                false,
                null,
                null,
                ImgGenPageKt.newSessionIcon,
                composer,
                1572864,
                62
            )
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }

    /**
     * Renders a FormKt.CardGroup with 8dp horizontal padding. Its function argument is built from
     * the captured Context.
     */
    private fun privacySettingsCardGroup(
        receiver: Any?,
        composerArg: Any?,
        changedArg: Any?,
    ): Any {
        val context = value as Context
        val changed = changedArg as Int
        val composer = composerArg as GapComposer
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            val modifier = Modifier.padding(horizontal = 8.dp)
            // This uses the same remember pattern as the button above. The function object created
            // from the context and the number 2 is stored in the slot and recreated only when the
            // Context instance changes.
            val changedInstance = composer.changedInstance(context)
            var rememberedValue = composer.rememberedValue()
            if (changedInstance || rememberedValue == Composer.Empty) {
                rememberedValue = `KoinExtKt$$ExternalSyntheticLambda0`(context, 2)
                composer.updateRememberedValue(rememberedValue)
            }
            FormKt.CardGroup(
                modifier,
                null,
                rememberedValue as Function1<*, *>,
                composer,
                6,
                2
            )
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }

    /**
     * Shows the transport type of the captured McpServerConfig as plain text, one fixed label per
     * known subtype.
     */
    private fun mcpTransportTypeChip(
        receiver: Any?,
        composerArg: Any?,
        changedArg: Any?,
    ): Any {
        val server = value as McpServerConfig
        val changed = changedArg as Int
        val composer = composerArg as GapComposer
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            // Each known subtype gets its own replace group key.
            if (server is McpServerConfig.SseTransportServer) {
                composer.startReplaceGroup(1577215958)
                TextKt.Text(
                    "SSE", null, 0L, null, 0L, null,
                    null, 0L, null, null, 0L, 0, false, 0, 0,
                    null, composer, 6, 0, 262142
                )
                composer.endReplaceGroup()
            } else {
                if (server is McpServerConfig.StreamableHTTPServer) {
                    composer.startReplaceGroup(1577218754)
                    TextKt.Text(
                        "Streamable HTTP",
                        null,
                        0L,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        6,
                        0,
                        262142
                    )
                    composer.endReplaceGroup()
                } else {
                    // Any other subtype opens and closes an empty group and then throws
                    // NoWhenBranchMatchedException. A new transport subtype reaching this body
                    // therefore fails at runtime.
                    composer.startReplaceGroup(1577213390)
                    composer.endReplaceGroup()
                    throw NoWhenBranchMatchedException()
                }
            }
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }

    /**
     * Emits one Tag for each property of the captured object schema. Each tag's content lambda is
     * built from the property key, and the entries follow the map's iteration order.
     */
    private fun mcpToolSchemaTags(
        receiver: Any?,
        composerArg: Any?,
        changedArg: Any?,
    ): Any {
        val schema = value as InputSchema.Obj
        val changed = changedArg as Int
        val composer = composerArg as GapComposer
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            for (entry in schema.properties.entries) {
                val key = entry.key
                // A key listed in required gets TagType.INFO. Any other key gets TagType.DEFAULT,
                // and so does every key when required is null. For example, properties a and b
                // with required = [b] give a DEFAULT tag followed by an INFO tag.
                val required = schema.required
                TagKt.Tag(
                    null,
                    if (required != null && required.contains(key)) TagType.INFO else TagType.DEFAULT,
                    null,
                    ComposableLambdaKt.rememberComposableLambda(
                        1989741947,
                        `SnackbarKt$$ExternalSyntheticLambda5`(key, 21),
                        composer
                    ),
                    composer,
                    3072,
                    5
                )
            }
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }

    /**
     * Shows the sample text "Aa" in the font picked by the ChatFontFamily receiver. For CUSTOM it
     * uses the captured FontFamily.
     */
    private fun chatFontFamilyPreview(
        receiver: Any?,
        composerArg: Any?,
        changedArg: Any?,
    ): Any? {
        val customFontFamily = value as FontFamily
        val chatFontFamily = receiver as ChatFontFamily
        var changed = changedArg as Int
        val composer = composerArg as GapComposer
        // This body reads its receiver, so it works out the receiver's change state itself when
        // the caller left the bits under mask 6 unset: 4 if the enum ordinal changed, 2 if it did
        // not. The skip check then compares the bits under mask 0x13 with 18. For example, an
        // incoming 16 with an unchanged ordinal becomes 18, which masks to 18, so the composer may
        // skip. A changed ordinal gives 20, which masks to 16, so the body runs.
        if ((changed and 6) == 0) {
            changed = changed or (if (composer.changed(chatFontFamily.ordinal)) 4 else 2)
        }
        if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
            // The when is an expression over all four enum values. Adding a ChatFontFamily value
            // will not compile until it is mapped here.
            val fontFamily = when (chatFontFamily) {
                ChatFontFamily.DEFAULT -> FontFamily.Default
                ChatFontFamily.SERIF -> FontFamily.Serif
                ChatFontFamily.MONOSPACE -> FontFamily.Monospace
                ChatFontFamily.CUSTOM -> customFontFamily
            }
            TextKt.Text(
                "Aa", null, 0L,
                null, 0L, null,
                fontFamily, 0L, null, null, 0L,
                0, false, 0, 0, null, composer, 6, 0, 262014
            )
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }

    /**
     * Emits two NavigationBarItem entries into the caller's RowScope and ties their selection to
     * the captured int state. The first item is selected when intValue is 0 and the second when it
     * is 1. Any other value leaves both unselected.
     */
    private fun sttNavigationItems(
        receiver: Any?,
        composerArg: Any?,
        changedArg: Any?,
    ): Any? {
        val tabIndex = value as ParcelableSnapshotMutableIntState
        var changed = changedArg as Int
        val rowScope = receiver as RowScope
        val composer = composerArg as GapComposer
        // The receiver is handled as in the font preview. The RowScope's change bit is computed
        // when the caller has not supplied it, and the result is then checked under mask 0x13.
        if ((changed and 6) == 0) {
            changed = changed or (if (composer.changed(rowScope)) 4 else 2)
        }
        if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
            val firstSelected = tabIndex.intValue == 0
            // The two click handlers sit in consecutive remembered slots, read in this order. Each
            // is created once, from the tab state and its own index (0 or 1), and no change check
            // ever replaces it. Reordering these reads would swap which stored handler each item
            // receives.
            var firstOnClick = composer.rememberedValue()
            if (firstOnClick == Composer.Empty) {
                firstOnClick = SettingSpeechPageLambda6(tabIndex, 0)
                composer.updateRememberedValue(firstOnClick)
            }
            val firstIcon = SettingPageKt.firstSpeechTabIcon
            val firstLabel = SettingPageKt.firstSpeechTabLabel
            // Keeps this body's receiver bits under mask 0xe and merges them with fixed flags. The
            // same value is passed to both items.
            val itemFlags = (changed and 0xe) or 0x180d80
            @Suppress("UNCHECKED_CAST")
            NavigationBarKt.NavigationBarItem(
                rowScope,
                firstSelected,
                firstOnClick as () -> Unit,
                firstIcon,
                null,
                false,
                firstLabel,
                false,
                null,
                composer,
                itemFlags
            )
            // Reading intValue here, and again for the first item, subscribes this body to the tab
            // state. A tab switch therefore recomposes it and moves the selection.
            val secondSelected = tabIndex.intValue == 1
            var secondOnClick = composer.rememberedValue()
            if (secondOnClick == Composer.Empty) {
                secondOnClick = SettingSpeechPageLambda6(tabIndex, 1)
                composer.updateRememberedValue(secondOnClick)
            }
            @Suppress("UNCHECKED_CAST")
            NavigationBarKt.NavigationBarItem(
                rowScope,
                secondSelected,
                secondOnClick as () -> Unit,
                SettingPageKt.secondSpeechTabIcon,
                null,
                false,
                SettingPageKt.secondSpeechTabLabel,
                false,
                null,
                composer,
                itemFlags
            )
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }

    /**
     * Shows a full-width text field whose text is the display name of the captured ASR provider
     * setting. The name is picked by a when over the three subtypes.
     */
    private fun sttProviderNameField(
        receiver: Any?,
        composerArg: Any?,
        changedArg: Any?,
    ): Any {
        val setting = value as ASRProviderSetting
        val changed = changedArg as Int
        val composer = composerArg as GapComposer
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            val text = when (setting) {
                is ASRProviderSetting.OpenAIRealtime -> {
                    "OpenAI Realtime"
                }
                is ASRProviderSetting.DashScope -> {
                    "DashScope"
                }
                is ASRProviderSetting.Volcengine -> {
                    "Volcengine"
                }
            }
            val modifier = SizeKt.fillMaxWidth(Modifier.Companion, 1f)
            // The value-change handler is built once from the number 25 and kept in the remembered
            // slot. No key is checked, so the same handler is reused on every recomposition.
            var onValueChange = composer.rememberedValue()
            if (onValueChange == Composer.Empty) {
                onValueChange = LogPageLambda2(25)
                composer.updateRememberedValue(onValueChange)
            }
            // The provider name is the field's value. The remaining zero, false and null slots
            // take defaults as described by the trailing masks.
            @Suppress("UNCHECKED_CAST")
            OutlinedTextFieldKt.OutlinedTextField(
                text, onValueChange as (String) -> Unit,
                modifier, false, true, null, null, null, null,
                null, null, false, null, null,
                null, false, 0, 0, null, null,
                composer, 25008, 0, 0, 8388584
            )
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }

    /**
     * Dispatches on classId. Each branch casts value, and for ids 13 and 14 also the receiver, to
     * the type its body expects. Pairing an id with a value of another type throws
     * ClassCastException at the first cast. Every body returns Unit.
     */
    override fun invoke(receiver: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val unit = Unit
        val condition = value
        when (classId) {
            0 -> return characterCardPreview(
                receiver,
                composerArg,
                changedArg
            )
            // The story-plan review body is a scrollable Column with 12dp spacing. It shows a
            // fixed heading, a card for the planner input, a card for the planner output, and a
            // notice when neither is present.
            1 -> {
                val plannerInput = (condition as StoryPlanReviewSnapshot).plannerInput
                val changed = changedArg as Int
                val composer = composerArg as GapComposer
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(ScrollKt.rememberScrollState(0, 1, composer))
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                    val arrangement = Arrangement.spacedBy(12.dp)
                    val alignment = Alignment.Start
                    val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(arrangement, alignment, composer, 6)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val currentCompositionLocalScope = composer.currentCompositionLocalScope()
                    val materializeModifier = ComposedModifierKt.materializeModifier(composer, modifier)
                    val factory = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(
                        composer,
                        currentCompositionLocalScope,
                        ComposeUiNode.SetResolvedCompositionLocals
                    )
                    Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materializeModifier, ComposeUiNode.SetModifier)
                    TextKt.Text(
                        "本轮剧情流程",
                        null,
                        0L,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        (composer.consume(MaterialThemeKt._localMaterialTheme) as MaterialTheme.Values).typography
                            .titleMedium,
                        composer,
                        6,
                        0,
                        131070
                    )
                    // Both planner values are read from the same captured snapshot. Either may be
                    // null, and each is checked on its own below.
                    val plannerOutput = (condition as StoryPlanReviewSnapshot).plannerOutput
                    // The null and non-null paths use different group keys, so the runtime can
                    // switch cleanly between showing and hiding the card.
                    if (plannerInput == null) {
                        composer.startReplaceGroup(-46028832)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-46028831)
                        // List fields are joined with newlines, and blank results are replaced by
                        // "-". An empty recentContext list therefore shows "-" rather than an
                        // empty row, and sceneFacts with two strings shows two lines. userIntent
                        // is a single string, so it only gets the blank fallback.
                        val pairs = listOf(
                            "用户意图" to plannerInput.userIntent.ifBlank { "-" },
                            "近期上下文" to plannerInput.recentContext.joinToString("\n").ifBlank { "-" },
                            "场景事实" to plannerInput.sceneFacts.joinToString("\n").ifBlank { "-" },
                            "角色事实" to plannerInput.activeCharacterFacts.joinToString("\n").ifBlank { "-" },
                            "世界书事实" to plannerInput.lorebookFacts.joinToString("\n").ifBlank { "-" },
                            "前情记忆" to plannerInput.recalledMemories.joinToString("\n").ifBlank { "-" }
                        )
                        ReviewCard("规划输入", pairs, composer, 6)
                        composer.endReplaceGroup()
                    }
                    if (plannerOutput == null) {
                        composer.startReplaceGroup(-45284119)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-45284118)
                        // The two boolean flags render as fixed yes/no labels. Focus characters
                        // and focus items are joined with the "、" separator on one line, while the
                        // other list fields use newlines. Every blank result becomes "-", so each
                        // of the twelve rows always has text.
                        val listOf2 = listOf(
                            "场景切换" to if (plannerOutput.sceneShift) "是" else "否",
                            "视角切换" to if (plannerOutput.viewpointShift) "是" else "否",
                            "核心戏剧问题" to plannerOutput.dramaticQuestion.ifBlank { "-" },
                            "聚焦角色" to plannerOutput.focusCharacters.joinToString("、").ifBlank { "-" },
                            "关键物品" to plannerOutput.focusItems.joinToString("、").ifBlank { "-" },
                            "必须发生的戏剧动作" to plannerOutput.requiredDramaticAction.ifBlank { "-" },
                            "必须保持的事实" to plannerOutput.mustKeepFacts.joinToString("\n").ifBlank { "-" },
                            "参考前情" to plannerOutput.recalledMemories.joinToString("\n").ifBlank { "-" },
                            "剧情提纲" to plannerOutput.storyOutline.joinToString("\n").ifBlank { "-" },
                            "结尾落点" to plannerOutput.endingBeat.ifBlank { "-" },
                            "禁止漂移" to plannerOutput.forbiddenDrift.joinToString("\n").ifBlank { "-" },
                            "写作目标" to plannerOutput.writingGoal.ifBlank { "-" }
                        )
                        ReviewCard("规划结果", listOf2, composer, 6)
                        composer.endReplaceGroup()
                    }
                    // The notice appears only when both input and output are null. If either is
                    // present, an empty group under a different key is emitted instead.
                    if (plannerInput == null && plannerOutput == null) {
                        composer.startReplaceGroup(-44054193)
                        val bodyMedium =
                            (composer.consume(MaterialThemeKt._localMaterialTheme) as MaterialTheme.Values).typography
                                .bodyMedium
                        TextKt.Text(
                            "本轮还没有可审阅的剧情提纲。",
                            null,
                            (composer.consume(MaterialThemeKt._localMaterialTheme) as MaterialTheme.Values).colorScheme
                                .onSurfaceVariant,
                            null,
                            0L,
                            null,
                            null,
                            0L,
                            null,
                            null,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            bodyMedium,
                            composer,
                            6,
                            0,
                            131066
                        )
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-43843300)
                        composer.endReplaceGroup()
                    }
                    // The trailing 12dp spacer leaves room under the last card at the end of the
                    // scroll.
                    SpacerKt.Spacer(composer, SizeKt.height(Modifier.Companion, 12.dp))
                    // Closes the review Column. It runs after the notice group on both paths.
                    composer.endNode()
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            2 -> return worldBookImportStatus(
                receiver,
                composerArg,
                changedArg
            )
            3 -> return storyMemoryChapterIntents(
                receiver,
                composerArg,
                changedArg
            )
            4 -> return storyMemoryOutlineStatus(
                receiver,
                composerArg,
                changedArg
            )
            5 -> return storyMemoryPendingEventTags(
                receiver,
                composerArg,
                changedArg
            )
            6 -> return storyMemoryRelationship(
                receiver,
                composerArg,
                changedArg
            )
            7 -> return storyMemorySceneState(
                receiver,
                composerArg,
                changedArg
            )
            8 -> return favoriteNodeCard(
                receiver,
                composerArg,
                changedArg
            )
            9 -> return imageGenSettingsHealth(
                receiver,
                composerArg,
                changedArg
            )
            10 -> return privacySettingsCardGroup(
                receiver,
                composerArg,
                changedArg
            )
            11 -> return mcpTransportTypeChip(
                receiver,
                composerArg,
                changedArg
            )
            12 -> return mcpToolSchemaTags(
                receiver,
                composerArg,
                changedArg
            )
            13 -> return chatFontFamilyPreview(
                receiver,
                composerArg,
                changedArg
            )
            14 -> return sttNavigationItems(
                receiver,
                composerArg,
                changedArg
            )
            15 -> return sttProviderNameField(
                receiver,
                composerArg,
                changedArg
            )
            else -> {
                // Any classId outside 0 to 15 reaches this heatmap body, which expects the
                // captured value to be a Map. It draws a Column with 16dp padding and 12dp
                // spacing, holding a title, the heatmap and a legend row.
                val heatmap = condition as Map<*, *>
                val changed = changedArg as Int
                val composer = composerArg as GapComposer
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val modifier = Modifier.padding(16.dp)
                    val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.spacedBy(12.dp),
                        Alignment.Start,
                        composer,
                        6
                    )
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val currentCompositionLocalScope = composer.currentCompositionLocalScope()
                    val materializeModifier = ComposedModifierKt.materializeModifier(composer, modifier)
                    val factory = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(
                        composer,
                        currentCompositionLocalScope,
                        ComposeUiNode.SetResolvedCompositionLocals
                    )
                    Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, materializeModifier, ComposeUiNode.SetModifier)
                    val title = StringResources_androidKt.stringResource(R.string.stats_page_heatmap_title, composer)
                    TextKt.Text(
                        title,
                        null,
                        0L,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        (composer.consume(MaterialThemeKt._localMaterialTheme) as MaterialTheme.Values).typography
                            .titleMedium,
                        composer,
                        0,
                        0,
                        131070
                    )
                    // ChatHeatmap gets the map as it stands. How the entries are laid out is
                    // decided there.
                    StatsPageKt.ChatHeatmap(heatmap, composer, 0)
                    val rowModifier = Modifier.fillMaxWidth()
                    // The legend row packs its children to the end with 4dp spacing and centers
                    // them vertically, so the labels and cells sit at the right edge.
                    val rowMeasurePolicy = RowKt.rowMeasurePolicy(
                        Arrangement.spacedBy(4.dp, Alignment.End),
                        Alignment.CenterVertically,
                        composer,
                        54
                    )
                    val rowHashCode = composer.compositeKeyHashCode.hashCode()
                    val rowCompositionLocalScope = composer.currentCompositionLocalScope()
                    val rowMaterializeModifier = ComposedModifierKt.materializeModifier(composer, rowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        // The row node reuses the same factory and is opened inside the still-open
                        // Column. The first endNode at 1333 therefore closes the row, and the
                        // second closes the column.
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, rowCompositionLocalScope, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, rowHashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(composer, rowMaterializeModifier, ComposeUiNode.SetModifier)
                    val lessLabel = StringResources_androidKt.stringResource(R.string.stats_page_heatmap_less, composer)
                    val labelSmall =
                        (composer.consume(MaterialThemeKt._localMaterialTheme) as MaterialTheme.Values).typography
                            .labelSmall
                    // The "less" label is drawn in labelSmall with the onSurfaceVariant color. The
                    // "more" label at the other end is styled the same way.
                    TextKt.Text(
                        lessLabel,
                        null,
                        (composer.consume(MaterialThemeKt._localMaterialTheme) as MaterialTheme.Values).colorScheme
                            .onSurfaceVariant,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        labelSmall,
                        composer,
                        0,
                        0,
                        131066
                    )
                    // The 2dp spacers on either side of the cells add to the row's 4dp spacing,
                    // setting the labels slightly further from the cells.
                    SpacerKt.Spacer(composer, SizeKt.width(Modifier.Companion, 2.dp))
                    composer.startReplaceGroup(-25220014)
                    // Legend cells from empty to full intensity.
                    for (level in listOf(0.0f, 0.25f, 0.5f, 0.75f, 1.0f)) {
                        // All five cells use the same size argument of 10 and differ only in
                        // level. The loop runs inside its own replace group.
                        StatsPageKt.HeatmapCell(level, 10, composer, 48)
                    }
                    composer.endReplaceGroup()
                    SpacerKt.Spacer(composer, SizeKt.width(Modifier.Companion, 2.dp))
                    val moreLabel = StringResources_androidKt.stringResource(R.string.stats_page_heatmap_more, composer)
                    val labelSmall2 =
                        (composer.consume(MaterialThemeKt._localMaterialTheme) as MaterialTheme.Values).typography
                            .labelSmall
                    TextKt.Text(
                        moreLabel,
                        null,
                        (composer.consume(MaterialThemeKt._localMaterialTheme) as MaterialTheme.Values).colorScheme
                            .onSurfaceVariant,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        labelSmall2,
                        composer,
                        0,
                        0,
                        131066
                    )
                    // The order must stay row first, then column, to match the two nested
                    // startReusableNode calls.
                    composer.endNode()
                    composer.endNode()
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
