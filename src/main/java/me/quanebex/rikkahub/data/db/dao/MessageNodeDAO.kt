package me.quanebex.rikkahub.data.db.dao

import androidx.room.Dao

/**
 * Message-node rows of a conversation's message tree. Its queries come with the conversation repository, which needs the message model.
 */
@Dao
interface MessageNodeDAO
