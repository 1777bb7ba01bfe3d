package io.fendetro.ncore.nuikit.ext

import android.graphics.BitmapFactory
import android.widget.ImageView
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Shows holder (when not 0) while the image at url loads over HTTP, then the image, or error (when
 * not 0) if the url is empty or bad, the request fails or the body is not an image.
 */
fun ImageView.loadImage(url: String?, error: Int = 0, holder: Int = 0, ) {
    if (holder != 0) setImageResource(holder)
    val request = try {
        Request.Builder().url(url ?: "").build()
    } catch (e: IllegalArgumentException) {
        if (error != 0) setImageResource(error)
        return
    }
    OkHttpClient().newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            post { if (error != 0) setImageResource(error) }
        }

        override fun onResponse(call: Call, response: Response) {
            val bitmap = response.body()?.use { body ->
                if (response.isSuccessful) BitmapFactory.decodeStream(body.byteStream()) else null
            }
            // The view changes on the main thread; the callback runs on OkHttp's.
            post {
                if (bitmap != null) setImageBitmap(bitmap)
                else if (error != 0) setImageResource(error)
            }
        }
    })
}
