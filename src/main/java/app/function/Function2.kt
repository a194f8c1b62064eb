/*
 * Declares a two-argument callable type whose invoke returns a covariant result.
 */
package app.function

interface Function2<P1, P2, out R> : Function<R> {
  operator fun invoke(p1: P1, p2: P2): R
}
