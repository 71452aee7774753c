package me.quanebex.rikkahub.ui.pages.imggen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.quanebex.rikkahub.data.datastore.SettingsStore
import me.quanebex.rikkahub.data.repository.GenMediaRepository

/**
 * The image-generation page's view model, built by the DI module; the generated-image card deletes
 * through it.
 */
class ImgGenVM(
    private val settingsStore: SettingsStore,
    private val genMediaRepository: GenMediaRepository,
) : ViewModel() {
    /** Removes [image] from the gallery and deletes its file. */
    fun deleteImage(image: GeneratedImage) {
        viewModelScope.launch(Dispatchers.IO) {
            genMediaRepository.deleteMedia(image.id)
            File(image.filePath).delete()
        }
    }
}
