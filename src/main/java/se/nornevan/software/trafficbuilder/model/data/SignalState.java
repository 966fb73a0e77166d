/*
 * How the vehicles of one spawn lane behave at junctions and behind others: whether they book
 * their passage with the junction scheduler, may use blocked segments, keep following a leader,
 * brake softly near blocked segments, and are held when they have to yield. Fixed when made.
 */
package se.nornevan.software.trafficbuilder.model.data;

public final class SignalState {
    private final boolean scheduling;
    private final boolean blockedAllowed;
    private final boolean followingLeader;
    private final boolean softBraking;
    private final boolean forceWait;

    public SignalState(boolean scheduling, boolean blockedAllowed, boolean followingLeader,
                       boolean softBraking, boolean forceWait) {
        this.scheduling = scheduling;
        this.blockedAllowed = blockedAllowed;
        this.followingLeader = followingLeader;
        this.softBraking = softBraking;
        this.forceWait = forceWait;
    }

    /** Vehicles book their way through junctions with the scheduler. */
    public boolean isScheduling() {
        return scheduling;
    }

    /** Vehicles may enter and reserve blocked segments. */
    public boolean allowsBlocked() {
        return blockedAllowed;
    }

    /** Vehicles keep following the vehicle they queued behind. */
    public boolean isFollowingLeader() {
        return followingLeader;
    }

    /** Vehicles slow down gently instead of stopping dead near blocked segments. */
    public boolean isSoftBraking() {
        return softBraking;
    }

    /** A vehicle that has to yield is held until it is told to go. */
    public boolean isForceWaitEnabled() {
        return forceWait;
    }
}
