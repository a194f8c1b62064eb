package app.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import app.editor.EditorViewModelFactory
import app.image.ImageLoader
import app.poster.editor.PosterRepository
import app.randomize.TemplateApplier
import dagger.Module
import dagger.Provides
import font.download.FontDownloader
import poster.template.TemplateConfig
import poster.template.TemplateFactory
import fonts.di.FontDownloaderModule

/**
 * Bindings of the repositories and helpers that the screens' view models are built from.
 * FontDownloaderModule binds the FontDownloader.
 */
@Module(includes = [FontDownloaderModule::class])
class RepositoryModule {

    /**
     * Unscoped: each injection gets a new TemplateConfig, so the sharing below holds only within
     * one factory.
     */
    @Provides
    fun provideTemplateConfig(): TemplateConfig = TemplateConfig()

    /**
     * Also unscoped; within one factory call the same loader goes to both TemplateFactory and the
     * factory.
     */
    @Provides
    fun provideImageLoader(context: Context): ImageLoader = ImageLoader(context)

    /**
     * The repository, the template factory and the randomizer share one TemplateConfig (the recent
     * and photo colours), and photos load through the loader whose palettes the view model hears.
     */
    @Provides
    fun provideEditorViewModelFactory(
        application: Application,
        fontDownloader: FontDownloader,
        preferences: SharedPreferences,
        @FileProviderAuthority authority: String,
        configuration: TemplateConfig,
        imageLoader: ImageLoader
    ): EditorViewModelFactory = EditorViewModelFactory(
        PosterRepository(fontDownloader, preferences, application, authority, configuration),
        TemplateFactory(configuration, imageLoader),
        application,
        imageLoader,
        TemplateApplier(configuration)
    )
}
