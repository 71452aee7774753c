package me.quanebex.rikkahub.data.repository

import me.quanebex.rikkahub.data.db.dao.ManagedFileDAO

/**
 * The repository for the app's managed files. Only the DI module constructs it so far; no code in the build calls
 * it yet.
 */
class FilesRepository(
    private val managedFileDAO: ManagedFileDAO,
)
