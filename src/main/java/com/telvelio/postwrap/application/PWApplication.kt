/*
 * Sets up process-wide singletons at startup. Logger gets a Crashlytics sink and default tag.
 * AnalyticsTracker gets a Firebase Analytics listener. PreferencesManager gets the app's private
 * SharedPreferences. Dagger builds its component in applicationInjector and injects this instance,
 * and MultiDex is installed when the base context attaches.
 */
package com.telvelio.postwrap.application

import android.content.Context
import android.content.SharedPreferences
import app.analytics2.AnalyticsEventSink
import app.di.DaggerAppComponent
import app.tracking.AnalyticsTracker
import app.tracking.Logger
import androidx.multidex.MultiDex
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication
import support.CrashlyticsLogSink
import support.PreferencesManager

/**
 * Application entry point; the order is logging, then analytics, then preferences, so the later
 * steps can log through the Crashlytics sink.
 */
class PWApplication : DaggerApplication() {

    override fun onCreate() {
        // Runs before the init steps, so DaggerApplication's injection is done before any of them.
        super.onCreate()

        initLogging()
        initAnalytics()
        initPreferences()
    }

    private fun initPreferences() {
        PreferencesManager.getInstance().setPreferences(appPreferences())
    }

    private fun initAnalytics() {
        val firebase = FirebaseAnalytics.getInstance(this)
        AnalyticsTracker.setListener(AnalyticsEventSink(firebase))
        Logger.debugDefaultTag("Analytics initialized")
    }

    fun appPreferences(): SharedPreferences {
        // Every call opens the same private preferences file by name, so all callers read and
        // write one store.
        return getSharedPreferences("com.telvelio.postwrap.preferences.114323", Context.MODE_PRIVATE)
    }

    private fun initLogging() {
        val firebase = FirebaseCrashlytics.getInstance()
        Logger.setSink(CrashlyticsLogSink(firebase))
        Logger.setDefaultTag("PostWrap")
        // Debug output is switched off for the whole app from here on.
        Logger.setDebugEnabled(false)
        Logger.debugDefaultTag("Application created")
    }

    override fun applicationInjector(): AndroidInjector<out DaggerApplication> {
        val injector = DaggerAppComponent.builder()
            .application(this)
            .build()
        injector.inject(this)
        return injector
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext, before onCreate, so classes from secondary dex files can load
        // before any init code needs them.
        MultiDex.install(this)
    }

}
