/*
 * Sets up the app's single activity. It stores itself in UIS and CommonURIs so those helpers can
 * reach it, inflates the layout and ties the bottom bar and action bar to one navigation
 * controller with five top-level tabs. It then requests portrait and sets the default title. On a
 * configuration change it hides both bars in landscape and shows them in any other orientation.
 */
package eu.ixmevio.bluescreen

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import eu.ixmevio.bluescreen.common.CommonURIs
import eu.ixmevio.bluescreen.common.DEFAULT_CHANNEL_NAME
import eu.ixmevio.bluescreen.utilities.UIS
import eu.ixmevio.bluescreen.utilities.hideActionBar
import eu.ixmevio.bluescreen.utilities.setTitle
import eu.ixmevio.bluescreen.utilities.showActionBar

class MainActivity : AppCompatActivity() {

    private lateinit var _rootView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before anything else so that the UIS.setTitle call at the end and any emptyPicture
        // call find an activity, because CommonURIs.packageName stays null until this runs.
        UIS.activity = this
        CommonURIs.activity = this
        setContentView(R.layout.activity_main)

        // Kept so onConfigurationChanged can look up the bottom bar later.
        _rootView = findViewById(R.id.the_main)

        val  navView: BottomNavigationView = findViewById(R.id.nav_view)

        val navController: NavController = findNavController(R.id.nav_host_fragment)
        // Passing each top level graph as a top level destination
        val appBarConfiguration: AppBarConfiguration = AppBarConfiguration
            .Builder(R.id.living_tab, R.id.on_demand_tab, R.id.movies_tab,
                R.id.search_tab, R.id.setting_tab)
            .setFallbackOnNavigateUpListener({ false })
            .setDrawerLayout(null)
            .build()
        // Set up the action bar for use with the NavController
        setupActionBarWithNavController(navController, appBarConfiguration)
        // Main navigation bar
        navView.setupWithNavController(navController)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        UIS.setTitle(DEFAULT_CHANNEL_NAME)
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A nullable lookup, so a layout without nav_view makes the visibility calls below do
        // nothing instead of failing.
        val bottomNavBar:BottomNavigationView? =  _rootView.findViewById(R.id.nav_view)

        // Only landscape hides the bars, and portrait or undefined orientations show them again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomNavBar?.setVisibility(View.GONE);
            UIS.hideActionBar()
        } else {
            bottomNavBar?.setVisibility(View.VISIBLE);
            UIS.showActionBar()
        }
    }
}
