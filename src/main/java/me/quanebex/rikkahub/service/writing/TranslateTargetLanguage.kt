package me.quanebex.rikkahub.service.writing

/** The language that [translateText] writes in. */
enum class TranslateTargetLanguage {
    ZH_CN,
}
