/*
 * Declares for Dagger's Android support which activities and fragments can be injected. Each
 * @ContributesAndroidInjector method makes Dagger generate a subcomponent for the type it returns.
 * A modules list gives that subcomponent extra bindings that only it sees. The methods are not
 * called by app code; their names only label the generated code.
 */
package app.di

import app.editor.DesignModule
import com.cytavel.postwrap.design.ui.DesignFragment
import com.cytavel.fonts.ui.add.AddFontsActivity
import com.cytavel.fonts.ui.add.AddFontsFragment
import com.cytavel.gallery.ui.GalleryFragment
import com.telvelio.postwrap.input.InputActivity
import com.telvelio.postwrap.settings.SettingsActivity
import com.telvelio.postwrap.settings.SettingsFragment
import com.cytavel.gallery.ui.GalleryActivity
import com.cytavel.postwrap.design.ui.DesignActivity
import com.telvelio.postwrap.input.InputFragment
import app.input.InputModule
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

    @ContributesAndroidInjector
    abstract fun designActivity(): DesignActivity

    @ContributesAndroidInjector
    abstract fun galleryActivity(): GalleryActivity

    @ContributesAndroidInjector(modules = [InputModule::class])
    abstract fun inputFragment(): InputFragment

    @ContributesAndroidInjector(modules = [GalleryModule::class])
    abstract fun galleryFragment(): GalleryFragment

    /**
     * DesignModule's view model provision needs the DesignFragment instance, which this generated
     * subcomponent binds as the fragment being injected.
     */
    @ContributesAndroidInjector(modules = [DesignModule::class])
    abstract fun designFragment(): DesignFragment
}
