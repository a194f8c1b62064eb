package app.di

import com.cytavel.fonts.ui.add.AddFontsActivity
import com.cytavel.fonts.ui.add.AddFontsFragment
import com.cytavel.gallery.ui.GalleryFragment
import com.telvelio.postwrap.input.InputActivity
import com.telvelio.postwrap.settings.SettingsActivity
import com.telvelio.postwrap.settings.SettingsFragment
import dagger.Module
import dagger.android.ContributesAndroidInjector
import fonts.di.FontsModule
import gallery.GalleryModule

/**
 * One injector for every activity and fragment built on BaseActivity and ParentFragment.
 */
@Module
abstract class ActivityBuilder {

    @ContributesAndroidInjector
    abstract fun inputActivity(): InputActivity

    @ContributesAndroidInjector
    abstract fun settingsActivity(): SettingsActivity

    @ContributesAndroidInjector
    abstract fun settingsFragment(): SettingsFragment

    @ContributesAndroidInjector
    abstract fun addFontsActivity(): AddFontsActivity

    @ContributesAndroidInjector(modules = [FontsModule::class])
    abstract fun addFontsFragment(): AddFontsFragment

    @ContributesAndroidInjector(modules = [GalleryModule::class])
    abstract fun galleryFragment(): GalleryFragment
}
