/*
 * Opens MainActivity and checks how it starts: its title, five tabs, the living tab as the
 * navigation host's primary fragment with its menu place, and that choosing the movies tab goes
 * there and removes that menu place.
 */
package eu.ixmevio.bluescreen

import android.os.Looper
import androidx.navigation.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import eu.ixmevio.bluescreen.ui.living.LivingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun opensOnTheLivingTabAndSwitchesTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // At start, the title is the default channel's name.
        assertEquals("CGTN English", activity.supportActionBar!!.title)
        val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals(5, navView.menu.size())
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        assertTrue(host.childFragmentManager.primaryNavigationFragment is LivingFragment)
        assertNotNull(activity.findViewById(R.id.menu_place))

        navView.selectedItemId = R.id.movies_tab
        // Choosing a tab navigates through the main looper, which must be idled before the
        // destination is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.movies_tab, activity.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
        assertNull(activity.findViewById(R.id.menu_place))
    }
}
