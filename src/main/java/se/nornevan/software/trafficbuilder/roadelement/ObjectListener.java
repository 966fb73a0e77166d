/*
 * Callbacks for vehicles entering, exiting and stopping, plus queries on whether the listener is
 * active, paused or finished, or allows a vehicle in.
 */
package se.nornevan.software.trafficbuilder.roadelement;

public interface ObjectListener {
	/** Called when the vehicle reaches and passes the node. */
	void onPassed(final Vehicle car);

	/** True while the node must not send out new vehicles. */
	boolean blocksSpawning();

	/** Called when the vehicle leaves the node or is removed there. */
	void onRemoved(final Vehicle car);

	/** True when vehicles must give way at the node. */
	boolean isExclusive();

	/** True when vehicles must stop at the node. */
	boolean isBlocking();

	/** True when the given vehicle is to be held at the node. */
	boolean shouldStop(final Vehicle car);

	/** Called each frame while the vehicle stands waiting at the node. */
	void onWaiting(final Vehicle car);
}
