package me.quanebex.rikkahub.data.repository

import me.quanebex.rikkahub.data.db.dao.MemoryDAO

/**
 * The repository for assistant memories. Only the DI module constructs it so far; no code in the build calls
 * it yet.
 */
class MemoryRepository(
    private val memoryDAO: MemoryDAO,
)
