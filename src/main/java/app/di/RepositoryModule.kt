package app.di

import dagger.Module

/**
 * Bindings of the repositories and helpers that the screens' view models are built from.
 */
@Module
class RepositoryModule
