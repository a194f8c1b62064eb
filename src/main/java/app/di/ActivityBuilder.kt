package app.di

import app.editor.DesignModule
import com.cytavel.postwrap.design.ui.DesignActivity
import com.cytavel.postwrap.design.ui.DesignFragment
import com.telvelio.postwrap.input.InputActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * One injector for every activity and fragment built on BaseActivity and ParentFragment.
 */
@Module
abstract class ActivityBuilder {

    @ContributesAndroidInjector
    abstract fun inputActivity(): InputActivity

    @ContributesAndroidInjector
    abstract fun designActivity(): DesignActivity

    @ContributesAndroidInjector(modules = [DesignModule::class])
    abstract fun designFragment(): DesignFragment
}
