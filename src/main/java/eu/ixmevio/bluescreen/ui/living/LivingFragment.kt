/*
 * Shows the living_space layout and adjusts the screen while it is on display. Rotation is enabled
 * once the view exists and set back to portrait-only when the view goes away. On each
 * configuration change in landscape, the menu_place view is hidden and the UIS full-screen and
 * hide-navigation-keys calls run; any other orientation shows the menu and runs the reverse calls.
 * The root view is kept from onCreateView so the later callbacks can reach it.
 */
package eu.ixmevio.bluescreen.ui.living

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import eu.ixmevio.bluescreen.R
import eu.ixmevio.bluescreen.utilities.UIS
import eu.ixmevio.bluescreen.utilities.defullScreen
import eu.ixmevio.bluescreen.utilities.enableRotation
import eu.ixmevio.bluescreen.utilities.fullScreen
import eu.ixmevio.bluescreen.utilities.hideKeyboard
import eu.ixmevio.bluescreen.utilities.hideVirtualNavigationKeys
import eu.ixmevio.bluescreen.utilities.portraitOnly
import eu.ixmevio.bluescreen.utilities.showVirtualNavigationKeys

class LivingFragment : Fragment() {
    private lateinit var _rootView: View
    private var _originalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        return super.onGetLayoutInflater(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _rootView = inflater.inflate(R.layout.living_space, container, false)

        return _rootView
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any orientation other than landscape, including square or undefined, counts as portrait
        // here.
        _rootView.findViewById<View>(R.id.menu_place).visibility =
                if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) View.VISIBLE else View.GONE

        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            UIS.defullScreen()
            UIS.showVirtualNavigationKeys()
        } else {
            UIS.fullScreen()
            UIS.hideVirtualNavigationKeys()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with portraitOnly in onDestroyView, so rotation stays allowed only while this
        // view exists.
        _originalOrientation = UIS.enableRotation()
        UIS.hideKeyboard(_rootView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        UIS.portraitOnly()
    }

}
