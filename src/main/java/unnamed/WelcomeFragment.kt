/*
 * Builds the welcome settings page from the fragment_welcome layout and answers the setting
 * screen's validity and save queries with a single true each, with OK as the save label;
 * injectDependencies only sets analytics from the app component's provider.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.freestylelibre.app.es.R
import com.torvodor.app.ui.settings.SettingItem
import io.reactivex.Observable

/** The welcome page, opened from its settings row: it only shows, and OK closes it. */
class WelcomeFragment : SettingItem.SettingFragment() {

    override fun injectDependencies(appComponent: AppComponent) {
        analytics = appComponent.analyticsProvider.get()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_welcome, container, false)

    override fun observeValidity(): Observable<Boolean> = Observable.just(true)

    override fun observeSave(): Observable<Boolean> = Observable.just(true)

    override fun getSaveTextResId(): Int = R.string.ok
}
