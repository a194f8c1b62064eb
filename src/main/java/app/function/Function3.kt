/*
 * Declares a three-parameter function type with no invoke member of its own.
 */
package app.function

interface Function3<P1, P2, P3, out R> : Function<R>
