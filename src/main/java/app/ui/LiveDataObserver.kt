/*
 * Shorthand LiveData observers: one skips null values, and the other unwraps Event values so each
 * one is delivered once.
 */
package app.ui

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

fun <T> LiveData<T>.observeNonNull(owner: LifecycleOwner, observer: (t: T) -> Unit) =
    observe(owner) { it?.let(observer) }

fun <T> LiveData<Event<T>>.observeEventContent(
    owner: LifecycleOwner, observer: (t: T) -> Unit,
) = observe(owner, EventObserver(observer))
