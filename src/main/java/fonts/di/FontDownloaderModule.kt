/*
 * Dagger module that builds a FontDownloader from the context, the TempFontsDir-qualified
 * directory and the FontsDir-qualified directory.
 */
package fonts.di

import android.content.Context
import app.di.FontsDir
import app.di.TempFontsDir
import dagger.Module
import dagger.Provides
import font.download.FontDownloader
import java.io.File

@Module
class FontDownloaderModule {

    @Provides
    fun provideFontDownloader(context: Context, @TempFontsDir tempDir: File, @FontsDir fontDirectory: File): FontDownloader {
        return FontDownloader(context, tempDir, fontDirectory)
    }
}
