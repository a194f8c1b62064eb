/*
 * Declares a mutable integer layout and a layout seed that implementers must hold.
 */
package com.cytavel.data.data

interface Layoutable {

    var layout: Int

    var layoutSeed: Int
}
