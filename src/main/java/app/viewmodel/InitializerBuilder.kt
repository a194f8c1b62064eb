package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

class InitializerBuilder {

    private val initializers = arrayListOf<Initializer<*>>()

    /**
     * Provide initialization code for [VM] with the [initializer] lambda.
     *
     * @param VM the type of ViewModel to be built
     * @param initializer [CreationExtras] parameter [initializer] lambda to provide creation code
     */
    fun <VM : ViewModel> addInitializer(
        clazz: KClass<VM>,
        initializer: CreationExtras.() -> VM
    ) {
        // Duplicates are not rejected; InitializerFactory keeps the result of the last one added
        // for a class.
        initializers.add(Initializer(clazz.java, initializer))
    }

    /**
     * Builds an instance of ViewModelProvider.Factory with the list of initializers
     * added to this builder
     *
     * @return A ViewModelProvider.Factory with initializers added for various
     * model classes when creating corresponding view models
     */
    fun build(): ViewModelProvider.Factory {
        // The array is a snapshot, so initializers added after build never reach the returned
        // factory.
        return InitializerFactory(*initializers.toTypedArray())
    }
}
