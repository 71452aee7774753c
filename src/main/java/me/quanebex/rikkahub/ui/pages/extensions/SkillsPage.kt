/*
 * Shows the skill list and one skill's files, each page reading a view model's StateFlow and
 * sending its changes back through that view model. SkillsPage keeps which dialog is open in local
 * flags and in `menuFor`, sends add, import and delete actions to SkillsVM, and turns each outcome
 * into a success or error toast. SkillDetailPage loads a skill by name into SkillDetailVM and
 * draws its tree through FileTree, DirItem and FileItem, which recurse one level per folder. Below
 * the tree it shows the chosen file's text. The selected file and the file awaiting deletion live
 * in state holders that reset when the skill name changes.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.dokar.sonner.ToastType
import com.dokar.sonner.ToasterState
import me.quanebex.hugeicons.stroke.download01
import me.quanebex.rikkahub.Screen
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.ui.components.nav.BackButton
import me.quanebex.rikkahub.ui.context.NavContextKt.LocalNavController
import me.quanebex.rikkahub.ui.context.Navigator
import me.quanebex.rikkahub.ui.context.ToasterContextKt.LocalToaster
import me.quanebex.rikkahub.ui.theme.CustomColors
import org.koin.compose.viewmodel.koinViewModel

/*
 * The skills page of Screen.Skills and the skill detail view of Screen.SkillDetail, written from
 * their compiled form (ComposableSingletonsSkillsPageKtExternalSyntheticLambda0, SkillsPageLambda23
 * branch 0, the FileTree, DirItem and FileItem calls of TimePickerKtLambda30).
 */

/** The import dialog's confirm button text (SkillsPageLambda41 branch 0). */
val `lambda$1108419601`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.skills_page_import)) }

/**
 * The skills: each with its description, opened to its files by a tap, deleted from its menu;
 * the top bar adds a skill from its SKILL.md content or imports a repository's skills. The
 * skill's menu is a dialog (a drop-down menu's popup does not settle in the start command's host).
 */
@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SkillsPage(vm: SkillsVM = koinViewModel()) {
    // These casts throw if the provided composition locals are of any other type.
    val navigator = LocalNavController.current as Navigator
    val toaster = LocalToaster.current as ToasterState
    val skills by vm.skills.collectAsStateWithLifecycle()
    var showAdd by remember { mutableStateOf(false) }
    var showImport by remember { mutableStateOf(false) }
    // Holds the name of the skill whose menu dialog is open; null means no menu is open.
    var menuFor by remember { mutableStateOf<String?>(null) }
    // Shared by the add and import flows: success gives a Success toast and failure gives an Error
    // toast with the message.
    val report: (Boolean, String) -> Unit = { ok, message ->
        toaster.show(message, type = if (ok) ToastType.Success else ToastType.Error)
    }
    // Runs once each time the page enters composition, so returning to the list reloads the
    // skills.
    LaunchedEffect(Unit) { vm.refresh() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.skills_page_title)) },
                navigationIcon = { BackButton() },
                actions = {
                    IconButton(onClick = { showAdd = true }) {
                        Icon(Icons.Default.Add, contentDescription = stringResource(R.string.skills_page_add_title))
                    }
                    IconButton(onClick = { showImport = true }) {
                        Icon(download01, contentDescription = stringResource(R.string.skills_page_import_from_github))
                    }
                },
                colors = CustomColors.topBarColors,
            )
        },
    ) { innerPadding ->
        LazyColumn(contentPadding = innerPadding) {
            // Skills are keyed by name, so two skills with the same name would produce duplicate
            // keys, which LazyColumn rejects.
            items(skills, key = { it.name }) { skill ->
                ListItem(
                    headlineContent = { Text(skill.name) },
                    supportingContent = { Text(skill.description) },
                    trailingContent = {
                        IconButton(onClick = { menuFor = skill.name }) {
                            Icon(Icons.Default.MoreVert, contentDescription = "技能操作菜单")
                        }
                    },
                    modifier = Modifier.clickable { navigator.navigate(Screen.SkillDetail(skill.name)) },
                )
            }
        }
    }

    // The skill's menu, as a dialog holding its one action.
    menuFor?.let { name ->
        AlertDialog(
            onDismissRequest = { menuFor = null },
            title = { Text(name) },
            confirmButton = {
                TextButton(onClick = {
                    menuFor = null
                    vm.deleteSkill(name)
                }) {
                    // `menuFor` is cleared before `deleteSkill` is called, so the dialog closes at
                    // once whatever the outcome.
                    Icon(Icons.Default.Delete, contentDescription = null, tint = MaterialTheme.colorScheme.error)
                    Text(stringResource(R.string.delete), color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = { menuFor = null }) { Text(stringResource(R.string.cancel)) } },
        )
    }

    // The outcome of `addSkill` goes to the toast and then to the callback passed with the
    // content; the dialog stays open until that callback decides.
    if (showAdd) {
        SkillsPageLambda48(
            onDismiss = { showAdd = false },
            onResult = { content, onResult ->
                vm.addSkill(content as String) { ok, message ->
                    report(ok, message)
                    (onResult as (Boolean, String) -> Unit)(ok, message)
                }
            },
            unused = 0,
            classId = 0,
        )()
    }
    // `showImport` is cleared inside the import callback, so the dialog closes only when the
    // import finishes, on success or failure.
    if (showImport) {
        SkillsPageLambda43(
            onDismiss = { showImport = false },
            onResult = { url ->
                vm.importFromRepository(url as String) { ok, message ->
                    report(ok, message)
                    showImport = false
                }
            },
            unused = 0,
            classId = 0,
        )()
    }
}

/**
 * One skill's files as a tree, and the content of the file chosen (SKILL.md at first); the top
 * bar adds a file, each file's delete asks first.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SkillDetailPage(name: String, vm: SkillDetailVM = koinViewModel()) {
    // Unlike SkillsPage, this page shows only the add-file outcome as a toast.
    val toaster = LocalToaster.current as ToasterState
    val tree by vm.tree.collectAsStateWithLifecycle()
    // Keyed by name, so switching to another skill clears the selected file; the value is read
    // back by casting to `SkillFile?`.
    val selected = remember(name) { mutableStateOf<Any?>(null) }
    // Keyed by name as well; the delete dialog at the end of the page opens while this holds a
    // `SkillFile`.
    val pendingDelete = remember(name) { mutableStateOf<Any?>(null) }
    var showAddFile by remember { mutableStateOf(false) }
    // Calls `load` on first show and again on each name change; `load` empties the tree first when
    // the name differs, so the old skill's files are never shown under the new title.
    LaunchedEffect(name) { vm.load(name) }
    // With nothing selected, only top-level file nodes are searched. A tree of [folder `examples`,
    // file `SKILL.md`] shows `SKILL.md`, but a `SKILL.md` inside `examples` is never picked; with
    // no match, no content is shown.
    val shown = (selected.value as SkillFile?)
        ?: tree.firstNotNullOfOrNull { (it as? SkillFileNode.FileNode)?.file?.takeIf { file -> file.name == "SKILL.md" } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(name) },
                navigationIcon = { BackButton() },
                actions = {
                    IconButton(onClick = { showAddFile = true }) {
                        Icon(Icons.Default.Add, contentDescription = stringResource(R.string.skill_detail_page_add_file))
                    }
                },
                colors = CustomColors.topBarColors,
            )
        },
    ) { innerPadding ->
        Column(
            Modifier
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
        ) {
            // `select` and `askDelete` are built once per state holder; a new holder, after a name
            // change, builds them again.
            val select = remember(selected) { SkillsPageLambda3(selected, 5) }
            val askDelete = remember(pendingDelete) { SkillsPageLambda3(pendingDelete, 6) }
            // The tree starts at depth 0. A tap on a file calls `select` and its trash icon calls
            // `askDelete`, each with that row's SkillFile.
            FileTree(tree, 0, { select(it) }, { askDelete(it) })
            HorizontalDivider()
            Text(
                stringResource(R.string.skill_detail_page_content),
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(16.dp),
            )
            if (shown != null) {
                // Keyed on the tree as well, so the text is read again after each refresh; if the
                // read fails, for example because the file is gone, an empty text is shown.
                val text = remember(shown, tree) { runCatching { vm.readFile(shown) }.getOrDefault("") }
                Text(
                    text,
                    fontFamily = FontFamily.Monospace,
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
            }
        }
    }

    if (showAddFile) {
        // The dialog closes as soon as the path and content are handed over; the toast appears
        // later, when `addFile` finishes and the tree has been asked to refresh.
        SkillsPageLambda48(
            onDismiss = { showAddFile = false },
            onResult = { path, content ->
                vm.addFile(path as String, content as String) { ok, message ->
                    toaster.show(message, type = if (ok) ToastType.Success else ToastType.Error)
                }
                showAddFile = false
            },
            unused = 0,
            classId = 1,
        )()
    }
    (pendingDelete.value as SkillFile?)?.let { file ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            title = { Text(stringResource(R.string.delete)) },
            text = { Text(file.path) },
            confirmButton = {
                TextButton(onClick = {
                    pendingDelete.value = null
                    if (selected.value == file) selected.value = null
                    vm.deleteFile(file)
                }) { Text(stringResource(R.string.delete), color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete.value = null }) { Text(stringResource(R.string.cancel)) }
            },
        )
    }
}

/** The [nodes] of one folder level, indented by [depth]: folders as [DirItem], files as [FileItem]. */
@Composable
fun FileTree(
    nodes: List<SkillFileNode>,
    depth: Int,
    onFileClick: (SkillFile) -> Unit,
    onFileDelete: (SkillFile) -> Unit,
) {
    // Rows keep the order `buildTree` gives them: folders first, then files, each group sorted by
    // name.
    Column {
        nodes.forEach { node ->
            when (node) {
                is SkillFileNode.DirNode -> DirItem(node, depth, onFileClick, onFileDelete)
                is SkillFileNode.FileNode -> FileItem(node.file, depth, { onFileClick(node.file) }, { onFileDelete(node.file) })
            }
        }
    }
}

/** A folder row that opens and closes on a tap, its content below it one level deeper. */
@Composable
fun DirItem(
    dir: SkillFileNode.DirNode,
    depth: Int,
    onFileClick: (SkillFile) -> Unit,
    onFileDelete: (SkillFile) -> Unit,
) {
    // Folders start open. The key ties the open state to the folder path, so a different folder
    // landing at this position starts open again rather than inheriting the old state.
    var expanded by remember(dir.path) { mutableStateOf(true) }
    // The start padding is 16 + 16 × depth: a top-level folder starts at 16dp, and one two levels
    // down starts at 48dp.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { expanded = !expanded }
            .padding(start = (16 + depth * 16).dp, end = 16.dp, top = 12.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            if (expanded) Icons.Default.KeyboardArrowDown else Icons.Default.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(8.dp))
        // The trailing slash marks the row as a folder.
        Text(dir.name + "/")
    }
    // Children are composed only while the folder is open, one level deeper, with the same
    // callbacks passed down unchanged.
    if (expanded) FileTree(dir.children, depth + 1, onFileClick, onFileDelete)
}

/** A file row: a tap shows its content, the trash icon deletes it. */
@Composable
fun FileItem(file: SkillFile, depth: Int, onClick: () -> Unit, onDelete: () -> Unit) {
    // The start padding is 40 + 16 × depth. A top-level file at 40dp lines up with a top-level
    // folder's name (16dp start, plus the 16dp arrow and the 8dp spacer). A file inside that
    // folder, at depth 1, starts at 56dp.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(start = (40 + depth * 16).dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the name take the free width, pushing the delete icon to the row's end.
        Text(file.name, fontFamily = FontFamily.Monospace, modifier = Modifier.weight(1f))
        IconButton(onClick = onDelete) {
            Icon(
                Icons.Default.Delete,
                contentDescription = stringResource(R.string.delete),
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.error,
            )
        }
    }
}

/**
 * 添加技能: the SKILL.md content, with the front-matter example as placeholder. [onConfirm] gets
 * the content and a callback for its outcome: the dialog closes when it worked, else shows why.
 */
@Composable
fun AddSkillDialog(
    onDismiss: () -> Unit,
    onConfirm: (String, (Boolean, String) -> Unit) -> Unit,
) {
    // Typed content lives only in this dialog; it starts empty each time the dialog enters
    // composition.
    var content by remember { mutableStateOf("") }
    // Set to the failure message from `onConfirm`'s callback; while set, the field is drawn in its
    // error state with the message below it.
    var error by remember { mutableStateOf<String?>(null) }
    // Confirm is enabled only for non-blank content. On success the callback calls `onDismiss`; on
    // failure the dialog stays open and shows the message.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.skills_page_add_title)) },
        text = {
            OutlinedTextField(
                value = content,
                onValueChange = { content = it },
                label = { Text(stringResource(R.string.skills_page_skill_content_label)) },
                placeholder = {
                    Text("---\nname: my-skill\ndescription: \"...\"\n---\n\n指令内容...", fontFamily = FontFamily.Monospace)
                },
                supportingText = error?.let { { Text(it, color = MaterialTheme.colorScheme.error) } },
                isError = error != null,
                minLines = 6,
                modifier = Modifier.fillMaxWidth(),
            )
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(content) { ok, message -> if (ok) onDismiss() else error = message } },
                enabled = content.isNotBlank(),
            ) { Text(stringResource(R.string.add)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

/** 添加文件: a path in the skill's folder (such as examples/basic.md) and its content. */
@Composable
fun AddFileDialog(onDismiss: () -> Unit, onConfirm: (String, String) -> Unit) {
    // The path is passed on as typed, without trimming.
    var path by remember { mutableStateOf("") }
    // The content may be empty; only the path is checked before confirming.
    var content by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.skill_detail_page_add_file)) },
        text = {
            Column {
                OutlinedTextField(
                    value = path,
                    onValueChange = { path = it },
                    label = { Text(stringResource(R.string.skill_detail_page_file_path)) },
                    placeholder = { Text("examples/basic.md", fontFamily = FontFamily.Monospace) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = content,
                    onValueChange = { content = it },
                    label = { Text(stringResource(R.string.skill_detail_page_content)) },
                    minLines = 4,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(path, content) }, enabled = path.isNotBlank()) {
                // The button is enabled once the path has any non-blank character.
                Text(stringResource(R.string.add))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}

/**
 * 从 GitHub 导入: the repository's address. The import button stays disabled once pressed; the
 * page closes the dialog when the import ends.
 */
@Composable
fun ImportSkillDialog(onDismiss: () -> Unit, onImport: (String) -> Unit) {
    // The address typed into the field; it is trimmed only when handed to `onImport`.
    var url by remember { mutableStateOf("") }
    // Kept as a MutableState object rather than a delegated variable, because the state holder
    // itself is passed to `SkillsPageLambda41` with the confirm action.
    val importing: MutableState<Boolean> = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.skills_page_import_from_github)) },
        text = {
            OutlinedTextField(
                value = url,
                onValueChange = { url = it },
                label = { Text(stringResource(R.string.skills_page_repo_url_label)) },
                placeholder = { Text("https://github.com/owner/repo", fontFamily = FontFamily.Monospace) },
                supportingText = { Text(stringResource(R.string.skills_page_repo_url_hint)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        },
        confirmButton = {
            SkillsPageLambda41({
                // The flag is set before `onImport` runs, so it is already true by the time the
                // import starts.
                importing.value = true
                onImport(url.trim())
            }, importing, 0)()
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
    )
}
