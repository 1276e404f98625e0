/*
 * Holds one switch sensor state flag. Setting it logs the new value and then stores it.
 */
package unnamed;

public final class SwitchSensor {
	public boolean switchSensorState;
	
	public final void setSwitchSensorState(final boolean state) {
		Logger2.log("Setting switch sensor state to (%s)", state);
		switchSensorState = state;
	}
}
