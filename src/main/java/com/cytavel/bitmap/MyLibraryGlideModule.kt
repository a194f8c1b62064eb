/*
 * Registers two decoders with Glide so that a File decodes into BitmapFactory.Options, and those
 * options in turn decode into a Poster.Size, which chains a file-to-size decode path.
 */
package com.cytavel.bitmap

import android.content.Context
import android.graphics.BitmapFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import com.cytavel.data.files.Poster
import app.image.BitmapFileDecoder
import app.image.PosterSizeDecoder
import java.io.File

@GlideModule
class MyLibraryGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.append(File::class.java, BitmapFactory.Options::class.java, BitmapFileDecoder())
        registry.register(BitmapFactory.Options::class.java, Poster.Size::class.java, PosterSizeDecoder())
    }
}
