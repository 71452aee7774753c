package me.quanebex.rikkahub.utils

import kotlinx.serialization.json.Json

/**
 * The app's Json. Stored data outlives the classes that wrote it, so unknown keys are skipped
 * rather than failing the whole read.
 */
val JsonInstant: Json = Json {
    ignoreUnknownKeys = true
}

/**
 * Another spelling of [JsonInstant], the same instance.
 */
@get:JvmName("getLowerCaseJsonInstant")
val jsonInstant: Json
    get() = JsonInstant

/**
 * [JsonInstant] with indented output, for files a person may read.
 */
val JsonInstantPretty: Json = Json(JsonInstant) {
    prettyPrint = true
}
