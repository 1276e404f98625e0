/*
 * Pages the glucose readings tutorial in a ViewPager2, taking both the page count and each page's
 * step from SensorTutorialFragment's step list for ACTION.
 */
package unnamed

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The pages of the glucose readings tutorial. */
class SensorTutorialsPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    /**
     * Two pages, as the glucoseReadings list holds two strings.
     */
    override fun getItemCount(): Int = SensorTutorialFragment.getSensorTutorialResIds(ACTION).size

    override fun createFragment(position: Int): Fragment = SensorTutorialFragment().apply {
        arguments = Bundle().apply {
            putInt("stepNumber", position)
            putString("action", ACTION)
        }
    }

    companion object {
        const val ACTION = "glucoseReadings"
    }
}
