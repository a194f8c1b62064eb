package app.editor

import androidx.lifecycle.ViewModelProviders
import com.cytavel.postwrap.design.ui.DesignFragment
import dagger.Module
import dagger.Provides

@Module
class DesignModule {

    /**
     * Scoped to the fragment: the same fragment gets the same view model back across
     * configuration changes.
     */
    @Provides
    fun provideViewModel(factory: EditorViewModelFactory, fragment: DesignFragment): PosterEditor {
        // The factory must be able to build DesignViewModelImpl; it is handed out as PosterEditor.
        return ViewModelProviders.of(fragment, factory).get(DesignViewModelImpl::class.java)
    }
}
