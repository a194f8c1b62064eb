package app.di

import dagger.Module
import fonts.di.FontRepositoryProvider

/**
 * Bindings of the repositories and helpers that the screens' view models are built from.
 * FontRepositoryProvider binds the FontDownloader.
 */
@Module(includes = [FontRepositoryProvider::class])
class RepositoryModule
