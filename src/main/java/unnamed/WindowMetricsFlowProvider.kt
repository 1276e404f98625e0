/*
 * Supplies presenters per activity: each call wraps a new ActivityFlowBlock, bound to this
 * provider and that activity, in a BlockFlow.
 */
package unnamed

import android.app.Activity

internal class WindowMetricsFlowProvider(
  windowMetricsCalculator: MetricsCalculator,
  val backend: WindowLayoutBackend
) : ActivityPresenterProvider {

  override fun createPresenter(
    activity: Activity
  ): BlockFlow<*> {
    return BlockFlow(
      ActivityFlowBlock(this, activity, null)
    )
  }
}
