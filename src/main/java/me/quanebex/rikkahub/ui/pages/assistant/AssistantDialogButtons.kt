package me.quanebex.rikkahub.ui.pages.assistant

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import me.quanebex.rikkahub.pm.R

/** The assistant pages' dialog confirm text (SkillsPageLambda41 branch 1). */
val `_lambda$_828360918`: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.confirm)) }
