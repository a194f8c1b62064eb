package app.di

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
}
