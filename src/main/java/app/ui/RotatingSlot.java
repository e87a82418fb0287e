package app.ui;

import java.util.Calendar;

/**
 * This holds the rotation timer state for one slot; rotationStart is -1 until resetRotation is
 * first called.
 */
public abstract class RotatingSlot {
	
	public boolean active = false;

/** The time at which rotation timer was started **/
	public long rotationStart = -1;

	public boolean refreshing = false;

	/**
	 * Whether the rotation timer has run longer than the ad interval
	 */
	public boolean isRotationDue() {
		if (rotationStart == -1) return false;
		// The elapsed time is truncated to whole seconds and has to exceed the interval strictly,
		// so with a 30 second interval the rotation is due from 31 s.
		return (Calendar.getInstance().getTimeInMillis() - rotationStart) / 1000 > AudioAdManager.defaultInterval;
	}


	/** Start the timer for this ad's rotation */
	public void resetRotation() {

		rotationStart = Calendar.getInstance().getTimeInMillis();
		DebugLog2.info("Infeed", "Resetting RotationTime : " + rotationStart + "  pos: " 	+ "");
	}

	public String getTag() {
		return "";
	}

}
