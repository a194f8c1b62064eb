/*
 * Creates view models by matching the requested class against the recorded initializers and
 * running the match with the given CreationExtras, or with Empty when none are given.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Factory implementation which uses the "initializer" lambdas recorded
 * for each `modelClass` by the [InitializerBuilder].
 */
internal class InitializerFactory(
    private vararg val initializers: Initializer<*>
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        create(modelClass, CreationExtras.Empty)

    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {
        var viewModel: T? = null
        // Every entry is scanned, so with duplicate classes each matching initializer runs and the
        // last one's result wins.
        initializers.forEach {
            if (it.clazz == modelClass) {
                viewModel = it.initializer(extras) as? T
            }
        }

        // Thrown when no entry's class equals modelClass exactly; subclasses do not count as a
        // match.
        return viewModel
            ?: throw IllegalArgumentException(
                "No initializer set for given class " +
                        modelClass.name
            )
    }
}
