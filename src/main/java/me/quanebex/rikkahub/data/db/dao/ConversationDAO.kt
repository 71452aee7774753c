package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao

/**
 * Conversation rows. Its queries come with the conversation repository, which needs the message model.
 */
@Dao
interface ConversationDAO
