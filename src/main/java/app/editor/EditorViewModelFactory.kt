/*
 * Builds the editor's view model for a ViewModelProvider from the repository, template factory,
 * image loader, template applier and application it is given.
 */
package app.editor

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.image.ImageLoader
import app.poster.editor.PosterRepository
import app.randomize.TemplateApplier
import poster.template.TemplateFactory

class EditorViewModelFactory(
        private val repository: PosterRepository,
        private val templateDecider: TemplateFactory,
        private val application: Application,
        private val graphic: ImageLoader,
        private val randomizer: TemplateApplier
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Every requested class gets a DesignViewModelImpl, so the unchecked cast only holds when
        // callers ask for a compatible type.
        return DesignViewModelImpl(repository, templateDecider, graphic, randomizer,application) as T
    }
}
