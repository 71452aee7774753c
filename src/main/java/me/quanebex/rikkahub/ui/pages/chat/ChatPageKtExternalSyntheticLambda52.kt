/*
 * Builds Compose column content for three screens and exposes each as a raw composable function
 * taking a ColumnScope, a Composer and change flags. Each secondary constructor hands its
 * arguments to a matching builder and stores the composable lambda that builder returns. invoke
 * then forwards every call to that stored lambda. One builder draws a selectable model row, and
 * another draws a generated-image card with copy, save and delete actions. The primary constructor
 * is private, so an instance can only come from one of the three secondary constructors.
 */
package me.quanebex.rikkahub.ui.pages.chat

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.dokar.sonner.ToasterState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.quanebex.ai.provider.Model
import me.quanebex.ai.provider.ProviderSetting
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.data.files.FilesManager
import me.quanebex.rikkahub.data.model.ClarificationAgentState
import me.quanebex.rikkahub.service.ProfileClarificationStatus
import me.quanebex.rikkahub.ui.context.Navigator
import me.quanebex.rikkahub.ui.pages.imggen.GeneratedImage
import me.quanebex.rikkahub.ui.pages.imggen.ImgGenVM

/**
 * The content lambda is built once, at construction, and reused on every invoke, so the values it
 * captures stay fixed for the life of the instance.
 */
class ChatPageKtExternalSyntheticLambda52 private constructor(
    private val content: @Composable ColumnScope.() -> Unit,
) : (ColumnScope, Composer, Int) -> Unit {

    /**
     * Builds a model-picker row through modelItemContent; a null tailContent leaves the outer row
     * holding only the clickable area.
     */
    constructor(
        interactionSource: MutableInteractionSource,
        onDismiss: () -> Unit,
        navigator: Navigator,
        providerSetting: ProviderSetting,
        onSelect: (Model) -> Unit,
        model: Model,
        tailContent: (@Composable RowScope.() -> Unit)?,
        extraContent: @Composable RowScope.() -> Unit,
    ) : this(
        modelItemContent(
            interactionSource,
            onDismiss,
            navigator,
            providerSetting,
            onSelect,
            model,
            tailContent,
            extraContent
        )
    )

    /**
     * Passes all eight arguments, in the same order, to clarificationAgentSheetContent and keeps
     * the lambda it returns.
     */
    constructor(
        state: ClarificationAgentState,
        inputText: MutableState<String>,
        onHeaderSubmit: (String) -> Unit,
        onHeaderConfigure: (String, String, Boolean) -> Unit,
        onHeaderClose: () -> Unit,
        status: ProfileClarificationStatus,
        onAnswer: (String) -> Unit,
        onSkip: () -> Unit,
    ) : this(
        clarificationAgentSheetContent(
            state,
            inputText,
            onHeaderSubmit,
            onHeaderConfigure,
            onHeaderClose,
            status,
            onAnswer,
            onSkip
        )
    )

    /**
     * Builds a generated-image card through generatedImageCardContent; the scope, context and view
     * model are captured for the button handlers.
     */
    constructor(
        image: GeneratedImage,
        showPreview: MutableState<Boolean>,
        clipboardManager: ClipboardManager,
        toaster: ToasterState,
        scope: CoroutineScope,
        filesManager: FilesManager,
        context: Context,
        vm: ImgGenVM,
    ) : this(
        generatedImageCardContent(
            image,
            showPreview,
            clipboardManager,
            toaster,
            scope,
            filesManager,
            context,
            vm
        )
    )

    // A composable lambda is compiled to a Function3 that also takes the composer and the change flags.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        (content as (ColumnScope, Composer, Int) -> Unit).invoke(scope, composer, changed)
    }
}

/**
 * The outer row splits into a clickable inner row weighted to fill the remaining width and an
 * optional tailContent placed after it, outside the click target.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
private fun modelItemContent(
    interactionSource: MutableInteractionSource,
    onDismiss: () -> Unit,
    navigator: Navigator,
    providerSetting: ProviderSetting,
    onSelect: (Model) -> Unit,
    model: Model,
    tailContent: (@Composable RowScope.() -> Unit)?,
    extraContent: @Composable RowScope.() -> Unit,
): @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A long press calls onDismiss before navigating to the provider's detail screen, passing
        // the provider id as a string; a plain tap only calls onSelect(model) and does not
        // dismiss.
        Row(
            modifier = Modifier
                .weight(1f)
                .combinedClickable(
                    interactionSource = interactionSource,
                    indication = LocalIndication.current,
                    onLongClick = {
                        onDismiss()
                        navigator.navigate(Screen.SettingProviderDetail(providerSetting.id.toString()))
                    },
                    onClick = { onSelect(model) },
                ),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(
                shape = MaterialTheme.shapes.small,
                color = MaterialTheme.colorScheme.secondaryContainer,
            ) {
                // The badge shows only the first character of the display name, so "Claude" shows
                // "C"; an empty displayName leaves the badge with no letter.
                Text(
                    text = model.displayName.take(1),
                    modifier = Modifier.padding(8.dp),
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            // The 1f weight lets this column shrink, so a long name is ellipsized on one line
            // instead of pushing extraContent out of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = model.displayName,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleSmall,
                )
                // Only the model id goes into this FlowRow, so it wraps to a second line only when
                // the id itself is too wide.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = model.modelId,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // extraContent sits inside the combinedClickable row, so a tap on it with no handler
            // of its own selects the model.
            extraContent()
        }
        // tailContent receives the outer RowScope and lies outside the click target, so taps on it
        // never reach onSelect or the long-press navigation.
        tailContent?.invoke(this)
    }
}

private fun generatedImageCardContent(
    image: GeneratedImage,
    showPreview: MutableState<Boolean>,
    clipboardManager: ClipboardManager,
    toaster: ToasterState,
    scope: CoroutineScope,
    filesManager: FilesManager,
    context: Context,
    vm: ImgGenVM,
): @Composable ColumnScope.() -> Unit = {
    Column {
        // The image is loaded from the local file path and cropped to a square. A tap sets
        // showPreview to true, and nothing in this card sets it back to false.
        AsyncImage(
            model = File(image.filePath),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clickable { showPreview.value = true },
            contentScale = ContentScale.Crop,
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Column {
                Text(
                    text = image.model,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelSmall,
                )
                // A prompt longer than 20 characters is cut to its first 20 plus "...". A
                // 25-character prompt shows 23 characters, while a prompt of exactly 20 is shown
                // unchanged.
                Text(
                    text = image.prompt.take(20) + if (image.prompt.length > 20) "..." else "",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Row {
                // The copy button puts the full prompt on the clipboard, not the shortened text
                // shown in the card.
                IconButton(
                    onClick = {
                        clipboardManager.setText(AnnotatedString(image.prompt))
                        toaster.show("Copied")
                    },
                    modifier = Modifier.size(32.dp),
                ) {
                    Icon(Icons.Outlined.ContentCopy, contentDescription = null)
                }
                IconButton(
                    onClick = {
                        scope.launch {
                            filesManager.saveImageToGallery(context, File(image.filePath))
                            toaster.show("Saved")
                        }
                    },
                    modifier = Modifier.size(32.dp),
                ) {
                    Icon(Icons.Outlined.Download, contentDescription = null)
                }
                // Deletion goes straight to the view model, with no confirmation step in this
                // card.
                IconButton(
                    onClick = { vm.deleteImage(image) },
                    modifier = Modifier.size(32.dp),
                ) {
                    Icon(Icons.Outlined.Delete, contentDescription = null)
                }
            }
        }
    }
}
