/*
 * Dagger module that supplies the gallery view model for a GalleryFragment.
 */
package gallery

import androidx.lifecycle.ViewModelProviders
import app.drafts.Repository
import com.cytavel.gallery.ui.GalleryFragment
import dagger.Module
import dagger.Provides

@Module
class GalleryModule {

    @Provides
    fun provideViewModelFactory(): GalleryViewModel.Factory = GalleryViewModel.Factory(Repository())

    @Provides
    fun provideViewModel(factory: GalleryViewModel.Factory, fragment: GalleryFragment): GalleryViewModel {
        // ViewModelProviders returns the instance already stored for this fragment, so the factory
        // and its new Repository are used only the first time.
        return ViewModelProviders.of(fragment, factory).get(GalleryViewModel::class.java)
    }
}
