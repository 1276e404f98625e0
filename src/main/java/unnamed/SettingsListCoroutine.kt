/*
 * Builds the list of help menu entries for the insulin pen settings help screen on the IO
 * dispatcher. It reads the titles from resources and creates entries whose click lambdas navigate
 * through the fragment's nav controller or start the pen guide activity. The lambdas capture the
 * fragment and run only when invoked, outside this withContext block. The compatible-pen entry is
 * added only when the insulin pen feature flag is enabled.
 */
package unnamed

import androidx.navigation.fragment.findNavController
import com.freestylelibre.app.es.R
import com.torvodor.app.core.App
import com.torvodor.app.ui.insulinpens.penlist.settings.IPSettingsHelpFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun settingsListCoroutine(fragment: IPSettingsHelpFragment): List<SettingsItem> 
    = withContext(Dispatchers.IO)
{
    val resources = fragment.resources

    val title1 = resources.getString(R.string.novo_helpMenu_howtoscan_title)
    resources.getString(R.string.novo_helpMenu_instructions_title)
    val title3 = resources.getString(R.string.novo_helpMenu_contact_title)
    val title4 = resources.getString(R.string.novo_helpMenu_compatible_pen_title)

    // The contact entry reads contactKey from helpState when it is clicked, not when the list is
    // built.
    val list = mutableListOf(
        SettingsItem(
            title = title1,
            visibility = 8,
            iconRes = 0,
            onClick = {
                fragment.findNavController()
                    .navigate(
                        ScanHelpScreen()
                    )
            }
        ),
        SettingsItem(
            title = title3,
            visibility = 8,
            iconRes = 0,
            onClick = {
                fragment.findNavController()
                    .navigate(
                        HelpNavigation.Contact(contactKey = fragment.helpState.value.contactKey)
                    )
            }
        ),
    )
    // The flag is checked once per build, so the list reflects a later change only after it is
    // rebuilt.
    if (App.featureFlags.isEnabled(FeatureFlag.InsulinPenFeature)) {
        list.add(
            SettingsItem(
                title = title4,
                visibility = 8,
                iconRes = 0,
                onClick = {
                    val context = fragment.context
                    if (context != null) {
                        // If the fragment has no context, for example after it is detached, the
                        // click does nothing.
                        context.startActivity(PreferenceEditors.penGuideIntent(context))
                    }
                }
            )
        )
    }
    // The mutable list is returned typed as List.
    return@withContext list
}
