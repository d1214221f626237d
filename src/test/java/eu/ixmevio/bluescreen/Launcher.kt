package eu.ixmevio.bluescreen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start (start.sh), not part of `mvn test`: the host's part for the app. It opens
 * MainActivity as a user opens the app, lets the app's timers and loaders run in real time while
 * the main looper is idled, plays the device's media player, then prints what the screen shows
 * and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val video = activity.findViewById<VideoView>(R.id.video_view)
        renderFirstFrame(video)
        val end = System.currentTimeMillis() + Integer.getInteger("launcher.seconds", 8) * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }

        val screen: View = activity.window.decorView
        println("Title: ${activity.supportActionBar!!.title}")
        val tabs = activity.findViewById<BottomNavigationView>(R.id.nav_view).menu
        println("Tabs: " + (0 until tabs.size()).joinToString { tabs.getItem(it).run { if (isChecked) "[$title]" else "$title" } })
        println("Video stream: ${shadowOf(video).videoPath}")
        for (row in children(screen, R.id.channels_layout)) {
            println("Channel: " + row.findViewById<TextView>(R.id.channel_name).text + " | " +
                children(row, R.id.program_dir_linear).joinToString(" | ") { cell ->
                    "${cell.findViewById<TextView>(R.id.program_directory_item_name).text} (${cell.findViewById<TextView>(R.id.program_directory_start_time).text})"
                })
        }

        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: target/screen.png")
    }
}
