package io.fendetro.ncore.nuikit.ext

import android.widget.ImageView

fun ImageView.loadImage(url: String?, error: Int = 0, holder: Int = 0, ) {
    //TODO add image loading framework
}
