/*
 * Declares a mutable integer font, which GroupNode forwards to its Fontable children.
 */
package com.cytavel.data.data

interface Fontable {

    var font:Int
}
