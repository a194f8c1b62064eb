package com.cytavel.bitmap

import android.content.Context
import android.graphics.BitmapFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.cytavel.data.files.Poster
import app.image.BitmapFileDecoder
import app.image.PosterSizeDecoder
import m1.a_2
import java.io.File

/**
 * Glide module that registers decoders for poster files, each chained to the next through
 * BitmapFactory.Options.
 */
class MyLibraryGlideModule : a_2() {

    override fun a(context: Context, glide: Glide, registry: Registry) {
        // A File decodes to BitmapFactory.Options, which is the input type the registration below
        // expects.
        registry.o(File::class.java, BitmapFactory.Options::class.java, BitmapFileDecoder())
        registry.r(BitmapFactory.Options::class.java, Poster.Size::class.java, PosterSizeDecoder())
    }
}
