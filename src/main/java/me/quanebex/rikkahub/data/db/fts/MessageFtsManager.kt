package me.quanebex.rikkahub.data.db.fts

import me.quanebex.rikkahub.data.db.AppDatabase

/**
 * The full-text index of the messages (table message_fts) in [database], built by the DI module.
 */
class MessageFtsManager(
    val database: AppDatabase,
)
