/*
 * Supplies app-wide Dagger bindings taken from the bound Application: the context, a file-provider
 * authority string, shared preferences and two font directories under the app's files directory.
 */
package app.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import com.telvelio.postwrap.application.PWApplication

import dagger.Module
import dagger.Provides

import java.io.File

@Module
class AppModule {

    @Provides
    fun provideContext(application: Application): Context = application

    @Provides
    @FileProviderAuthority
    fun provideFileProviderAuthority(): String = "com.telvelio.postwrap.fileprovider"

    /**
     * Expects the bound Application to be a PWApplication; any other type makes this cast throw
     * ClassCastException.
     */
    @Provides
    fun providePreferences(application: Application): SharedPreferences =
        (application as PWApplication).appPreferences()

    /**
     * mkdirs runs on every provision, creating the directory if it is missing and leaving an
     * existing one as it is.
     */
    @FontsDir
    @Provides
    fun provideFontsDir(context: Context): File = File(context.filesDir, "Fonts").also { it.mkdirs() }

    @TempFontsDir
    @Provides
    fun provideTempFontsDir(context: Context): File = File(context.filesDir, "TempFonts").also { it.mkdirs() }
}
