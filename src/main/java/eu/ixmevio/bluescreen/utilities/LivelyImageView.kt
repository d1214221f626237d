package eu.ixmevio.bluescreen.utilities

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import eu.ixmevio.bluescreen.R

class LivelyImageView : ImageView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
            : super(context, attrs, defStyleAttr, defStyleRes)

    var defaultURI: String? = "android.resource://eu.ixmevio.bluescreen/" + R.drawable.default_image
    var uri: String? = null
        set(value) {
            // Shows the uri's image at once, or the default where it is not local. The download
            // replaces it when it finishes, and a null uri shows only the default.
            field = value
            setImageURI(Uri.parse(uri ?: defaultURI))
            if (drawable == null) setImageURI(Uri.parse(defaultURI))
            uri?.let { DownloadImageTask(this).execute(it) } ?: run { setImageURI(Uri.parse(defaultURI)) }
        }
}
