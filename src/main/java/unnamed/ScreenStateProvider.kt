/*
 * Declares a provider whose single method returns the screen state as a StateStream.
 */
package unnamed

public interface ScreenStateProvider : BaseProvider {
  public fun getScreenState(): StateStream
}
