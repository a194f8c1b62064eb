/*
 * Builds an InputViewModelImpl around the given repository for any requested class; the unchecked
 * cast to T holds only for compatible classes.
 */
package app.input

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import app.drafts.Repository

class InputViewModelFactory(private val repository: Repository) :
    ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return InputViewModelImpl(repository) as T
    }
}
