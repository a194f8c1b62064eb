/*
 * Dagger bindings for the input screen. Each factory provision builds a fresh Repository, and the
 * view model is fetched through ViewModelProviders scoped to the fragment, so the factory is used
 * only when no instance exists yet.
 */
package app.input

import androidx.lifecycle.ViewModelProviders

import app.drafts.Repository

import com.telvelio.postwrap.input.InputFragment

import dagger.Module
import dagger.Provides

@Module
class InputModule {

    @Provides
    fun provideViewModelFactory(): InputViewModelFactory {
        val repository = Repository()
        return InputViewModelFactory(repository)
    }

    @Provides
    fun provideViewModel(factory: InputViewModelFactory, fragment: InputFragment): InputViewModel {
        return ViewModelProviders.of(fragment, factory).get(InputViewModelImpl::class.java)
    }
}
