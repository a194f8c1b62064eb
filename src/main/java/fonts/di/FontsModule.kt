/*
 * Dagger module that supplies the fonts view model for AddFontsFragment. It builds a
 * FontsViewModelFactory around the injected FontDownloader. ViewModelProviders uses that factory
 * to obtain a fragment-scoped FontsViewModelImpl, exposed as FontsViewModel.
 */
package fonts.di

import androidx.lifecycle.ViewModelProviders
import com.cytavel.fonts.ui.add.AddFontsFragment
import dagger.Module
import dagger.Provides
import font.download.FontDownloader
import fonts.viewmodel.FontsViewModel
import fonts.viewmodel.FontsViewModelFactory
import fonts.viewmodel.FontsViewModelImpl

@Module
class FontsModule {

    @Provides
    fun provideFontsViewModel(factory: FontsViewModelFactory, fragment: AddFontsFragment): FontsViewModel {
        // ViewModelProviders returns the instance already stored for the fragment if there is one,
        // so the factory only runs on first creation.
        return ViewModelProviders.of(fragment, factory).get(FontsViewModelImpl::class.java)
    }

    @Provides
    fun provideViewModelFactory(fontDownloader: FontDownloader): FontsViewModelFactory {
        return FontsViewModelFactory(fontDownloader)
    }
}
