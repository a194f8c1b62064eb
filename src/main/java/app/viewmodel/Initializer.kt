package app.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Initializer implementation to be used with [InitializerFactory]
 */
internal class Initializer<VM : ViewModel>(
    internal val clazz: Class<VM>,
    internal val initializer: (CreationExtras) -> VM
)
