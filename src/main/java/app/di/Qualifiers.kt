/*
 * Dagger qualifiers that keep apart bindings of one type, such as the String marked
 * FileProviderAuthority.
 */
package app.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class FileProviderAuthority

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class FontsDir

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class TempFontsDir
