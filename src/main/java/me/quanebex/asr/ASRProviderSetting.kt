package me.quanebex.asr

import kotlinx.serialization.Serializable

/**
 * A configured speech-recognition provider. Its kinds come with the speech setting page, which is
 * not built here (SpeechProviderListBody/Content stay in compiled form).
 */
@Serializable
sealed class ASRProviderSetting
