/*
 * Draws one small, fixed piece of skills-page UI, chosen by the integer classId given at
 * construction, whenever the instance is invoked with a composer and a changed-flags value. invoke
 * casts both arguments and branches on classId. Each branch first asks the composer whether it
 * must run and otherwise skips to the end of its group. A branch that runs emits exactly one Text,
 * Icon or BackButton. Cases 3, 4 and 5 share state through the _Plus, _FilePen and _Trash2 fields:
 * the first run builds the vector and stores it, and every later run of any instance reuses it.
 */
package me.quanebex.rikkahub.ui.pages.extensions

import androidx.compose.foundation.layout.padding_VpY3zN4
import androidx.compose.foundation.layout.size_3ABfNKs
import androidx.compose.material3.Icon_ww6aTOc_2
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text_Nvy7gAk
import androidx.compose.material3._localMaterialTheme
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.text.font.FontFamily
import com.adobe.internal.xmp.XMPUtils
import com.composables.icons.lucide._FilePen
import com.composables.icons.lucide._Plus
import com.drew.metadata.Metadata
import com.google.android.gms.common.zzz
import kotlin.collections.stringResource
import me.quanebex.hugeicons.stroke._Trash2
import me.quanebex.hugeicons.stroke.download01
import me.quanebex.hugeicons.stroke.fileImport
import me.quanebex.hugeicons.stroke.moreVertical
import me.quanebex.rikkahub.pm.R
import me.quanebex.rikkahub.ui.components.nav.BackButton
import org.slf4j.event.`Level$EnumUnboxingLocalUtility`

/**
 * Shared composable lambda bodies; [classId] selects which one is run.
 */
class ComposableSingletonsSkillsPageKtExternalSyntheticLambda0(@JvmField val classId: Int) : Function2<Any?, Any?, Any?> {

    /**
     * Called with a composer and changed flags; the result is always Unit, whether the branch
     * emitted content or skipped.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        // The cast throws if the caller passes anything other than a GapComposer, so every branch
        // can rely on the concrete type.
        val composer = composerArg as GapComposer
        // The changed flags arrive boxed; a null or non-Int value throws here before any branch
        // runs.
        val dirty = changedArg as Int
        // Cases 0 to 28 are independent. Some are exact copies: 2 and 6, 8 and 22, and 10 and 14.
        // Editing one copy leaves its twin unchanged.
        when (classId) {
            0 -> {
                // Every branch opens with this guard. It passes the low bit of dirty and whether
                // the two low bits differ from 2. For dirty = 2 the arguments are 0 and false; for
                // dirty = 3 they are 1 and true. When shouldExecute declines, skipToGroupEnd skips
                // the group and nothing new is emitted.
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    // The title comes from string resources looked up through the composer, so it
                    // follows the app's resources rather than a literal.
                    Text_Nvy7gAk(stringResource(R.string.skills_page_title, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                }
                return Unit
            }
            1 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    // Shows a fixed sample path in a monospace font. Cases 7 and 19 use the same
                    // pattern with other literal text.
                    Text_Nvy7gAk("examples/basic.md", null, 0L, null, 0L, null, FontFamily.Monospace, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262014)
                }
                return Unit
            }
            2 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    Text_Nvy7gAk(stringResource(R.string.skill_detail_page_content, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                }
                return Unit
            }
            3 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    // Builds the icon once and caches it
                    var vector = _Plus
                    if (vector == null) {
                        // The vector uses a 24 by 24 viewport and is named "plus".
                        val builder = ImageVector.Builder("plus", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 224)
                        val color = SolidColor(Color(4278190080L))
                        val list = ArrayList<PathNode>(32)
                        // The first stroke starts at (5,12) and moves 14 units right, so it ends
                        // at (19,12).
                        list.add(PathNode.MoveTo(5.0f, 12.0f))
                        list.add(PathNode.RelativeHorizontalTo(14.0f))
                        // Each path is added with a solid colour and a stroke width of 2.0, and
                        // cases 4 and 5 repeat these settings.
                        ImageVector.Builder.`addPath_oIyEayM$default`(builder, list, null, color, 2.0f, 1, 1, 1.0f)
                        val color1 = SolidColor(Color(4278190080L))
                        val list1 = ArrayList<PathNode>(32)
                        // The second stroke starts at (12,5) and moves 14 units down to (12,19),
                        // crossing the first at (12,12).
                        list1.add(PathNode.MoveTo(12.0f, 5.0f))
                        list1.add(PathNode.RelativeVerticalTo(14.0f))
                        ImageVector.Builder.`addPath_oIyEayM$default`(builder, list1, null, color1, 2.0f, 1, 1, 1.0f)
                        vector = builder.build()
                        // Storing the vector here means the path lists above are built at most
                        // once while the field stays set.
                        _Plus = vector
                    }
                    // The null content description leaves this icon without a spoken label.
                    Icon_ww6aTOc_2(vector, null, null, 0L, composer, 48, 12)
                }
                return Unit
            }
            4 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    // Builds the icon once and caches it
                    var vector = _FilePen
                    if (vector == null) {
                        val builder = ImageVector.Builder("file-pen", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 224)
                        val color = SolidColor(Color(4278190080L))
                        val list = ArrayList<PathNode>(32)
                        // The outline trace runs from (12.5,22) right to x=18, arcs to (20,20),
                        // rises to y=7, and slopes to (15,2). It then crosses to x=6, arcs to
                        // (4,4), and drops 9.5 units to (4,13.5).
                        list.add(PathNode.MoveTo(12.5f, 22.0f))
                        list.add(PathNode.HorizontalTo(18.0f))
                        list.add(PathNode.RelativeArcTo(2.0f, 2.0f, 0.0f, false, false, 2.0f, -2.0f))
                        list.add(PathNode.VerticalTo(7.0f))
                        list.add(PathNode.RelativeLineTo(-5.0f, -5.0f))
                        list.add(PathNode.HorizontalTo(6.0f))
                        list.add(PathNode.RelativeArcTo(2.0f, 2.0f, 0.0f, false, false, -2.0f, 2.0f))
                        list.add(PathNode.RelativeVerticalTo(9.5f))
                        ImageVector.Builder.`addPath_oIyEayM$default`(builder, list, null, color, 2.0f, 1, 1, 1.0f)
                        val color1 = SolidColor(Color(4278190080L))
                        val list1 = ArrayList<PathNode>(32)
                        // The second path goes from (14,2) down to (14,6), arcs to (16,8), and
                        // then runs 4 right to (20,8).
                        list1.add(PathNode.MoveTo(14.0f, 2.0f))
                        list1.add(PathNode.RelativeVerticalTo(4.0f))
                        list1.add(PathNode.RelativeArcTo(2.0f, 2.0f, 0.0f, false, false, 2.0f, 2.0f))
                        list1.add(PathNode.RelativeHorizontalTo(4.0f))
                        ImageVector.Builder.`addPath_oIyEayM$default`(builder, list1, null, color1, 2.0f, 1, 1, 1.0f)
                        val color2 = SolidColor(Color(4278190080L))
                        // The third path starts at (13.378,15.626) and is built with relative arc
                        // and line steps, then closed.
                        val pathBuilder: Metadata = `Level$EnumUnboxingLocalUtility`.m(13.378f, 15.626f)
                        pathBuilder.arcToRelative(1.0f, 1.0f, true, false, -3.004f, -3.004f)
                        pathBuilder.lineToRelative(-5.01f, 5.012f)
                        pathBuilder.arcToRelative(2.0f, 2.0f, false, false, -0.506f, 0.854f)
                        pathBuilder.lineToRelative(-0.837f, 2.87f)
                        pathBuilder.arcToRelative(0.5f, 0.5f, false, false, 0.62f, 0.62f)
                        pathBuilder.lineToRelative(2.87f, -0.837f)
                        pathBuilder.arcToRelative(2.0f, 2.0f, false, false, 0.854f, -0.506f)
                        pathBuilder.close()
                        // The nodes collected by pathBuilder are passed to addPath with the same
                        // stroke settings as the other two paths.
                        ImageVector.Builder.`addPath_oIyEayM$default`(builder, pathBuilder._directories, null, color2, 2.0f, 1, 1, 1.0f)
                        vector = builder.build()
                        _FilePen = vector
                    }
                    // Unlike case 3, this icon has a resource-based content description and a
                    // fixed size of 16.
                    Icon_ww6aTOc_2(vector, stringResource(R.string.edit, composer), size_3ABfNKs(Modifier.Companion, 16.0f), 0L, composer, 384, 8)
                }
                return Unit
            }
            5 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    // Builds the icon once and caches it
                    var vector = _Trash2
                    if (vector == null) {
                        val builder = ImageVector.Builder("trash-2", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 224)
                        val color = SolidColor(Color(4278190080L))
                        val list = ArrayList<PathNode>(32)
                        // The top stroke runs from (3,6) 18 units right to (21,6).
                        list.add(PathNode.MoveTo(3.0f, 6.0f))
                        list.add(PathNode.RelativeHorizontalTo(18.0f))
                        ImageVector.Builder.`addPath_oIyEayM$default`(builder, list, null, color, 2.0f, 1, 1, 1.0f)
                        val color1 = SolidColor(Color(4278190080L))
                        val list1 = ArrayList<PathNode>(32)
                        // The body path goes from (19,6) down to (19,20), curves to (17,22),
                        // crosses to x=7, curves to (5,20), and rises back to y=6.
                        list1.add(PathNode.MoveTo(19.0f, 6.0f))
                        list1.add(PathNode.RelativeVerticalTo(14.0f))
                        list1.add(PathNode.RelativeCurveTo(0.0f, 1.0f, -1.0f, 2.0f, -2.0f, 2.0f))
                        list1.add(PathNode.HorizontalTo(7.0f))
                        list1.add(PathNode.RelativeCurveTo(-1.0f, 0.0f, -2.0f, -1.0f, -2.0f, -2.0f))
                        list1.add(PathNode.VerticalTo(6.0f))
                        ImageVector.Builder.`addPath_oIyEayM$default`(builder, list1, null, color1, 2.0f, 1, 1, 1.0f)
                        val color2 = SolidColor(Color(4278190080L))
                        val list2 = ArrayList<PathNode>(32)
                        // The handle path starts at (8,6), rises to y=4, curves to (10,2), and
                        // runs 4 right to (14,2). It then curves to (16,4) and ends 2 units lower
                        // at (16,6).
                        list2.add(PathNode.MoveTo(8.0f, 6.0f))
                        list2.add(PathNode.VerticalTo(4.0f))
                        list2.add(PathNode.RelativeCurveTo(0.0f, -1.0f, 1.0f, -2.0f, 2.0f, -2.0f))
                        list2.add(PathNode.RelativeHorizontalTo(4.0f))
                        list2.add(PathNode.RelativeCurveTo(1.0f, 0.0f, 2.0f, 1.0f, 2.0f, 2.0f))
                        list2.add(PathNode.RelativeVerticalTo(2.0f))
                        ImageVector.Builder.`addPath_oIyEayM$default`(builder, list2, null, color2, 2.0f, 1, 1, 1.0f)
                        val color3 = SolidColor(Color(4278190080L))
                        val list3 = ArrayList<PathNode>(32)
                        // list3 and list4 are filled through the helper using the coordinate pairs
                        // (10,11) to (10,17) and (14,11) to (14,17).
                        `Level$EnumUnboxingLocalUtility`.m(10.0f, 11.0f, list3, 10.0f, 17.0f)
                        ImageVector.Builder.`addPath_oIyEayM$default`(builder, list3, null, color3, 2.0f, 1, 1, 1.0f)
                        val color4 = SolidColor(Color(4278190080L))
                        val list4 = ArrayList<PathNode>(32)
                        `Level$EnumUnboxingLocalUtility`.m(14.0f, 11.0f, list4, 14.0f, 17.0f)
                        ImageVector.Builder.`addPath_oIyEayM$default`(builder, list4, null, color4, 2.0f, 1, 1, 1.0f)
                        vector = builder.build()
                        _Trash2 = vector
                    }
                    // The tint is the error colour read from the current theme each time the
                    // branch runs, so a theme change reaches this icon too.
                    Icon_ww6aTOc_2(vector, stringResource(R.string.delete, composer), size_3ABfNKs(Modifier.Companion, 16.0f), (composer.consume(_localMaterialTheme) as MaterialTheme.Values).colorScheme.error, composer, 384, 0)
                }
                return Unit
            }
            6 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    Text_Nvy7gAk(stringResource(R.string.skill_detail_page_content, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                }
                return Unit
            }
            7 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    Text_Nvy7gAk("https://github.com/owner/repo", null, 0L, null, 0L, null, FontFamily.Monospace, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262014)
                }
                return Unit
            }
            8 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    // BackButton takes null as its first argument here; case 22 makes the
                    // identical call.
                    BackButton(null, composer, 0)
                }
                return Unit
            }
            9 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    Text_Nvy7gAk(stringResource(R.string.skills_page_repo_url_hint, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                }
                return Unit
            }
            10 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    // Case 14 draws this same icon with the same arguments.
                    Icon_ww6aTOc_2(XMPUtils.getAdd01(), null, null, 0L, composer, 48, 12)
                }
                return Unit
            }
            11 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    // This content description is a literal string rather than a string resource,
                    // so changing resources does not change it.
                    Icon_ww6aTOc_2(moreVertical, "技能操作菜单", null, 0L, composer, 48, 12)
                }
                return Unit
            }
            12 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    // The delete label is drawn in the theme's error colour, which is passed as
                    // the text colour.
                    Text_Nvy7gAk(stringResource(R.string.delete, composer), null, (composer.consume(_localMaterialTheme) as MaterialTheme.Values).colorScheme.error, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262138)
                }
                return Unit
            }
            13 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    // The delete icon uses the same error tint as the delete label but has no
                    // content description.
                    Icon_ww6aTOc_2(zzz.getDelete01(), null, null, (composer.consume(_localMaterialTheme) as MaterialTheme.Values).colorScheme.error, composer, 48, 4)
                }
                return Unit
            }
            14 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    Icon_ww6aTOc_2(XMPUtils.getAdd01(), null, null, 0L, composer, 48, 12)
                }
                return Unit
            }
            15 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    Icon_ww6aTOc_2(fileImport, null, null, 0L, composer, 48, 12)
                }
                return Unit
            }
            16 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    Icon_ww6aTOc_2(download01, null, null, 0L, composer, 48, 12)
                }
                return Unit
            }
            17 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    Text_Nvy7gAk(stringResource(R.string.skills_page_add_title, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                }
                return Unit
            }
            18 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    Text_Nvy7gAk(stringResource(R.string.skills_page_skill_content_label, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                }
                return Unit
            }
            19 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    // The sample skill text holds a front-matter block between two --- lines with
                    // name and description keys, followed by body text. The \n escapes become real
                    // line breaks in the rendered monospace text.
                    Text_Nvy7gAk("---\nname: my-skill\ndescription: \"...\"\n---\n\n指令内容...", null, 0L, null, 0L, null, FontFamily.Monospace, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262014)
                }
                return Unit
            }
            20 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    Text_Nvy7gAk(stringResource(R.string.skills_page_import_from_github, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                }
                return Unit
            }
            21 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    Text_Nvy7gAk(stringResource(R.string.skills_page_repo_url_label, composer), null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142)
                }
                return Unit
            }
            22 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    BackButton(null, composer, 0)
                }
                return Unit
            }
            23 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    // Cases 23 to 28 show literal strings instead of string resources.
                    Text_Nvy7gAk("筛选书本 / 角色 / 摘要", null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142)
                }
                return Unit
            }
            24 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    Text_Nvy7gAk("修正当前时空", null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142)
                }
                return Unit
            }
            25 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    Text_Nvy7gAk("当前位置", null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142)
                }
                return Unit
            }
            26 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    Text_Nvy7gAk("如 马尔福庄园书房", null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142)
                }
                return Unit
            }
            27 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    Text_Nvy7gAk("只看高重要度", null, 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142)
                }
                return Unit
            }
            28 -> {
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                } else {
                    // This text gets padding of 12 and 8 and the theme's labelMedium style, so it
                    // differs from the other text cases in spacing and style.
                    Text_Nvy7gAk("以下事件尚未标注故事时间，会排在时间树末尾", padding_VpY3zN4(Modifier.Companion, 12.0f, 8.0f), 0L, null, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, (composer.consume(_localMaterialTheme) as MaterialTheme.Values).typography.labelMedium, composer, 54, 0, 131068)
                }
                return Unit
            }
            else -> {
                // Any classId outside 0 to 28 only runs the guard, emits nothing, and still
                // returns Unit.
                if (!composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
