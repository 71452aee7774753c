/*
 * Shows one conversation's character cards and their editor, and hands every change to the
 * caller's callbacks instead of changing the cards itself. The only state held here is `editing`:
 * while it is non-null, CharacterCardEditDialog is shown for that card. The dialog keeps its own
 * text state. On 保存 it builds an edited copy of the card and passes it through `editing` to
 * onSaveCard, then closes. Whether the dialog counts as 添加 or 编辑 depends only on whether the
 * card's id is already in `cards`.
 */
package me.quanebex.rikkahub.ui.components.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import me.quanebex.rikkahub.data.model.CharacterCard
import me.quanebex.rikkahub.service.CharacterCardField
import me.quanebex.rikkahub.service.CharacterCardUpdateStatus

/**
 * The character cards of one conversation, as the workbench's 人物 tab shows them: the
 * conversation's switch ([enabled], [onToggleEnabled]), 添加人物 and the generate button
 * ([onGenerate]), the card update's status line, then each card with its own on/off switch
 * ([onToggleCard]), 上移 / 下移 ([onMoveCard] with the positions), 编辑 and 删除. The add / edit
 * dialog hands the card to [onSaveCard]; a new card keeps the fresh id it was made with.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CharacterCardsContent(
    cards: List<CharacterCard>,
    enabled: Boolean,
    modifier: Modifier,
    onToggleEnabled: (Boolean) -> Unit,
    onSaveCard: (CharacterCard) -> Unit,
    onDeleteCard: (CharacterCard) -> Unit,
    onToggleCard: (CharacterCard) -> Unit,
    onGenerate: () -> Unit,
    onMoveCard: (Int, Int) -> Unit,
    status: CharacterCardUpdateStatus,
) {
    // The card the dialog edits: a blank new card for 添加人物, null while the dialog is closed.
    var editing by remember { mutableStateOf<CharacterCard?>(null) }
    // The items are shown in this order: the conversation switch, the button and status block, the
    // empty placeholder when there are no cards, then the cards.
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("启用人物卡", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                Switch(checked = enabled, onCheckedChange = onToggleEnabled)
            }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The new card's id is not in `cards`, so the dialog opens in 添加人物 mode and
                    // the card only joins the list once the caller saves it.
                    Button(onClick = { editing = CharacterCard() }) { Text("添加人物") }
                    // The generate button is disabled while an update is running, so this screen
                    // cannot start a second update on top of the first.
                    OutlinedButton(onClick = onGenerate, enabled = status != CharacterCardUpdateStatus.Updating) {
                        Text("生成人物卡")
                    }
                }
                // Every status gets its own text. Idle maps to an empty string, which the check
                // below hides.
                val statusText = when (status) {
                    CharacterCardUpdateStatus.Idle -> ""
                    CharacterCardUpdateStatus.Updating -> "正在更新…"
                    CharacterCardUpdateStatus.Skipped -> "没有变化"
                    CharacterCardUpdateStatus.Failed -> "更新失败"
                    CharacterCardUpdateStatus.Timeout -> "更新超时"
                    is CharacterCardUpdateStatus.Updated -> "已更新"
                }
                if (statusText.isNotEmpty()) {
                    Text(
                        text = statusText,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        // Only the placeholder replaces the card list. The switch and buttons above it stay
        // visible.
        if (cards.isEmpty()) {
            item {
                Text("暂无人物卡", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        // Each item is keyed by its card id, so Compose keeps each card's item state when cards
        // are moved. LazyColumn requires these keys to be unique.
        itemsIndexed(cards, key = { _, card -> card.id.toString() }) { index, card ->
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer)) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = card.name.ifBlank { "未命名人物" },
                            modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleSmall,
                        )
                        // The callback gets the card, not the new switch value, so the caller
                        // decides how to flip it.
                        Switch(checked = card.enabled, onCheckedChange = { onToggleCard(card) })
                    }
                    // Aliases come first, then keywords, and duplicates are shown once. For
                    // example, aliases [甲, 乙] and keywords [乙, 丙] show as "甲、乙、丙".
                    val names = (card.aliases + card.keywords).distinct()
                    if (names.isNotEmpty()) {
                        Text(
                            text = names.joinToString("、"),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                    // Only fields with non-blank text get a line, so an empty card shows just its
                    // name and buttons.
                    CharacterCardField.entries.filter { it.read(card).isNotBlank() }.forEach { field ->
                        Text("${field.label}：${field.read(card)}", style = MaterialTheme.typography.bodySmall)
                    }
                    FlowRow {
                        // The buttons keep the target index inside 0..lastIndex. For example, with
                        // four cards, the card at index 2 can move to 1 or 3, the first card
                        // cannot move up and the last cannot move down.
                        TextButton(onClick = { onMoveCard(index, index - 1) }, enabled = index > 0) { Text("上移") }
                        TextButton(onClick = { onMoveCard(index, index + 1) }, enabled = index < cards.lastIndex) {
                            Text("下移")
                        }
                        TextButton(onClick = { editing = card }) { Text("编辑") }
                        TextButton(onClick = { onDeleteCard(card) }) { Text("删除") }
                    }
                }
            }
        }
    }
    // The dialog sits outside the LazyColumn, so scrolling does not remove it. Both cancel and a
    // successful save set `editing` back to null, which closes the dialog.
    editing?.let { card ->
        CharacterCardEditDialog(
            card = card,
            isNew = cards.none { it.id == card.id },
            onDismiss = { editing = null },
            onSave = { edited ->
                onSaveCard(edited)
                editing = null
            },
        )
    }
}

/**
 * Edits [card]'s name, aliases and keywords (separated by commas or 、) and its text fields
 * ([CharacterCardField]); 保存 needs a name.
 */
@Composable
private fun CharacterCardEditDialog(
    card: CharacterCard,
    isNew: Boolean,
    onDismiss: () -> Unit,
    onSave: (CharacterCard) -> Unit,
) {
    // The state is remembered per card id, so if `editing` switches to another card while the
    // dialog is open, the fields are reloaded from that card instead of keeping the old text.
    var name by remember(card.id) { mutableStateOf(card.name) }
    var aliases by remember(card.id) { mutableStateOf(card.aliases.joinToString("、")) }
    var keywords by remember(card.id) { mutableStateOf(card.keywords.joinToString("、")) }
    // The map holds an entry for every CharacterCardField, and `getValue` below relies on that.
    var fields by remember(card.id) { mutableStateOf(CharacterCardField.entries.associateWith { it.read(card) }) }
    // Names may be separated by an ASCII comma, a full-width comma or 、. Parts are trimmed, and
    // empty parts and repeats are dropped. For example, "甲, 乙、、甲" gives [甲, 乙].
    fun splitNames(text: String) = text.split(',', '，', '、').map { it.trim() }.filter { it.isNotEmpty() }.distinct()
    // 保存 starts from a copy of the original card, so its id and anything not edited here carry
    // over. It trims the name, splits aliases and keywords, then writes each field's trimmed text
    // in entry order. The button stays disabled while the name is blank.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    val edited = card.copy(name = name.trim(), aliases = splitNames(aliases), keywords = splitNames(keywords))
                    onSave(fields.entries.fold(edited) { acc, (field, value) -> field.write(acc, value.trim()) })
                },
                enabled = name.isNotBlank(),
            ) {
                Text("保存")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
        title = { Text(if (isNew) "添加人物" else "编辑人物") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("名称") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Aliases and keywords are edited as one joined string and are only split into a
                // list on save.
                OutlinedTextField(
                    value = aliases,
                    onValueChange = { aliases = it },
                    label = { Text("别名") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = keywords,
                    onValueChange = { keywords = it },
                    label = { Text("关键词") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Each edit replaces the whole map with an updated copy, so Compose sees a new
                // state value and recomposes.
                CharacterCardField.entries.forEach { field ->
                    OutlinedTextField(
                        value = fields.getValue(field),
                        onValueChange = { fields = fields + (field to it) },
                        label = { Text(field.label) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        },
    )
}
