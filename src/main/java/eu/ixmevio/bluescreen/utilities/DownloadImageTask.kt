/*
 * Downloads a bitmap off the UI thread and sets it on the given ImageView, caching results per URL
 * in a map shared by every task. doInBackground checks the cache, decodes on a miss and stores the
 * result; onPostExecute applies it.
 */
package eu.ixmevio.bluescreen.utilities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.util.Log
import android.widget.ImageView
import java.net.URL
import java.util.WeakHashMap

class DownloadImageTask(val imageView: ImageView) : AsyncTask<String, Any, Bitmap?>() {

    companion object {
        /**
         * Weak keys let entries drop once the URL string is unreferenced elsewhere; a failure is
         * stored as null, read later as a miss, and fetched again.
         */
        val resources = WeakHashMap<String, Bitmap?>()
    }

    override fun doInBackground(vararg params: String): Bitmap? {
        val url = params[0]
        var bitmap: Bitmap? = resources[url]
        if (bitmap != null) {
            return bitmap
        }
        try {
            URL(url).openStream().use { inputStream ->
                bitmap = BitmapFactory.decodeStream(inputStream)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("Error", e.message ?: "Some mistake occured when download image task")
        }
        resources[url] = bitmap
        return bitmap
    }

    override fun onPostExecute(result: Bitmap?) {
        // Runs on the UI thread. A failed download keeps the image shown before it.
        result?.let { imageView.setImageBitmap(it) }
    }
}
