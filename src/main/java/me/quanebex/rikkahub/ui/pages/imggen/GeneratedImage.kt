package me.quanebex.rikkahub.ui.pages.imggen

/**
 * One image of the image-generation gallery, as its card shows it: the gallery record [id], the
 * [prompt], the stored file at [filePath] and the [model] that made it.
 */
data class GeneratedImage(
    val id: Int,
    val prompt: String,
    val filePath: String,
    val model: String,
)
