package fonts.di

import android.content.Context
import app.di.FontsDir
import app.di.TempFontsDir
import dagger.Module
import dagger.Provides
import font.download.FontDownloader
import java.io.File

@Module
class FontRepositoryProvider {

    /**
     * Builds a new downloader on each call.
     */
    @Provides
    fun provideFontRepository(context: Context, @TempFontsDir internalDir: File, @FontsDir fontDirectory: File): FontDownloader {
        return FontDownloader(context, internalDir, fontDirectory)
    }
}
