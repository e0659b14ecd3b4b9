/* Stand-in for the maker's in-house library: loads an image from a URL into a view, through Glide. */
package com.alampata.common.lib

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

class GlideImageLoader(private val context: Context, private val placeholderRes: Int) {

    fun loadImage(view: ImageView, url: String?) {
        val request = Glide.with(context).load(url)
        if (placeholderRes != 0) request.placeholder(placeholderRes)
        request.into(view)
    }
}
