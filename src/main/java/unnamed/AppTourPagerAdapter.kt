package unnamed

import android.content.res.Resources
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.freestylelibre.app.es.R
import com.torvodor.app.ui.apptour.AppTourFirstFragment

/**
 * The pages of the app tour: the first page (logos and sensor), then one page for each entry of
 * the appTourPageTitles / appTourPageMessages arrays.
 */
class AppTourPagerAdapter(activity: FragmentActivity, owner: LifecycleOwner, resources: Resources) :
    FragmentStateAdapter(activity.supportFragmentManager, owner.lifecycle) {

    private val pageCount = resources.getStringArray(R.array.appTourPageTitles).size

    override fun getItemCount(): Int = 1 + pageCount

    override fun createFragment(position: Int): Fragment =
        if (position == 0) AppTourFirstFragment() else AppTourPageFragment.newInstance(position - 1)
}
