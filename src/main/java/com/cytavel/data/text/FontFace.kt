/*
 * Pairs a Typeface with a file name, both read-only.
 */
package com.cytavel.data.text

import android.graphics.Typeface

class FontFace(
    val typeface: Typeface,
    val fileName: String
)
