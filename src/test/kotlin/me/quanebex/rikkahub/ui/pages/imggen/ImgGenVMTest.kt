package me.quanebex.rikkahub.ui.pages.imggen

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import me.quanebex.rikkahub.data.db.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The generated-image card's delete, through the image-generation page's view model. */
@RunWith(RobolectricTestRunner::class)
class ImgGenVMTest {
    init {
        // the database of this test's app, not one a test before it opened in this process
        AppDatabase.closeInstance()
    }

    private val koin = GlobalContext.get()

    @Test
    fun deletingAGeneratedImageRemovesItsRecordAndItsFile() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val file = File(context.filesDir, "images/cat.png").apply {
            parentFile!!.mkdirs()
            writeBytes(byteArrayOf(1, 2, 3))
        }
        val other = File(context.filesDir, "images/dog.png").apply { writeBytes(byteArrayOf(4)) }
        val db = koin.get<AppDatabase>().openHelper.writableDatabase
        for ((id, path) in listOf(7 to file.path, 8 to other.path)) {
            db.execSQL(
                "INSERT INTO GenMediaEntity (id, path, model_id, prompt, create_at, type) VALUES (?, ?, ?, ?, ?, ?)",
                arrayOf<Any>(id, path, "image-model", "一只猫", 0L, "image"),
            )
        }

        ImgGenVM(koin.get(), koin.get()).deleteImage(GeneratedImage(7, "一只猫", file.path, "image-model"))
        withTimeout(5_000) { while (file.exists()) delay(10) }

        val left = db.query("SELECT id FROM GenMediaEntity").use { cursor ->
            buildList { while (cursor.moveToNext()) add(cursor.getInt(0)) }
        }
        assertEquals(listOf(8), left)
        assertEquals(true, other.exists())
    }
}
