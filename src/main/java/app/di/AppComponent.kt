/*
 * Declares the Dagger root component that injects PWApplication from the repository, Android
 * injection, activity-builder and app modules. The builder must receive the Application through
 * application() before build(), because AppModule's providers depend on that instance.
 */
package app.di

import android.app.Application

import com.telvelio.postwrap.application.PWApplication

import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import dagger.android.AndroidInjector

@Component(
    modules = [
        RepositoryModule::class,
        AndroidInjectionModule::class,
        ActivityBuilder::class,
        AppModule::class
    ]
)
interface AppComponent : AndroidInjector<PWApplication> {

    override fun inject(app: PWApplication)

    @Component.Builder
    interface Builder {

        fun build(): AppComponent

        @BindsInstance
        fun application(application: Application): Builder
    }
}
