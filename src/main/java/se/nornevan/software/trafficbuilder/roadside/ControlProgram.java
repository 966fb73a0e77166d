/*
 * Runs a timed signal program that steps through an ordered list of phases, each naming a set of
 * light nodes, and releases those lights when its phase starts. setPlaying resets the cycle and
 * enters phase 0, then update advances a tick counter against mTimeMax and calls switchPhase to
 * move on. switchPhase shares mPhase, mTimeTick, mTimeMax and mIsDelay with update: a phase with a
 * delay first waits for that delay, then runs for its duration. Phases are saved by onCreated and
 * read back in two steps, load storing link ids and resolveReferences turning them into nodes,
 * which must run in that order.
 */
package se.nornevan.software.trafficbuilder.roadside;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.entity.BaseSegment;
import se.nornevan.software.trafficbuilder.model.objects.ISpeedSign;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.draw.RoadSegmentState;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;

/**
 * "Traffic Light" Control Program.
 * Cycles through a list of phases, each holding a set of linked lights.
 */
public class ControlProgram
        extends BaseSegment implements ISpeedSign {

	private static boolean defaultEnabled = true;
	private static final long serialVersionUID = 4771842649781729094L;
	
	/**
	 * One phase: after an optional delay it runs for duration seconds and owns the listed light
	 * nodes; linkIds holds saved ids only between load and resolveReferences.
	 */
	public static class Phase {
		private float delay	  	  =  0f;
		private float duration 	  =  6f;
		private boolean active;
		private List<RoadNode> links = new ArrayList<RoadNode>();
		private List<Integer>linkIds = new ArrayList<Integer>();

		public float getDuration() {
			return duration;
		}

		public void setDuration(float value) {
			duration = value;
		}

		public float getDelay() {
			return delay;
		}

		public void setDelay(float value) {
			delay = value;
		}

		public boolean getActive() {
			return active;
		}

		public void setActive(boolean value) {
			this.active = value;
		}

		public List<RoadNode> getLinks() {
			return links;
		}

		/**
		 * The index advances only when a link is kept, because removing at i shifts the next link
		 * into slot i.
		 */
		public void pruneInactive() {
			// Remove all invalidated / removed links
			for (int i = 0 ; i < links.size() ; ) {
				if (!links.get(i).isLight()) {
					links.remove(i);
				} else {
					i++;
				}
			}
		}

		/**
		 * Matches by id rather than by reference; returns true when the node was added and false
		 * when it was removed.
		 */
		public boolean toggleLink(RoadNode b) {
			int ix = -1;
			for (int i = 0 ; i < links.size() ; i++) {
				if (links.get(i).getId() == b.getId()) {
					ix=i;
					break;
				}
			}
			if (ix != -1) {
				links.remove(ix);
				return false;
			} else {
				links.add(b);
				return true;
			}
		}

	}

	/**
	 * Index into mPhases of the current phase; -1 means no phase has started yet.
	 */
	private List<Phase> mPhases = new ArrayList<Phase>();

	private float mTimeTick;
	private float mTimeMax;
	private int   mPhase = -1;
	private boolean mIsDelay;
	private boolean mEnabled = defaultEnabled;

	/* The phase whose connections are drawn */
	private Phase mRenderConnections = null;

	public ControlProgram(LightType type) {
		super(type);
		setRenderMask(16);
	}

    /**
     * Every start or stop prunes dead links and clears the current phase, so each play session
     * begins from phase 0.
     */
    @Override
    public void setPlaying(boolean playing) {
		super.setPlaying(playing);
        resetPhases();
        mPhase = -1;
        if (isEnabled() && playing) {
            // Reset, start up
            mIsDelay = true;
            switchPhase(0);
        }
    }

    @Override
	public void update(float dt) {
		// Reached when setPlaying could not start phase 0, for example because the list was empty;
		// the start is retried with mIsDelay cleared, so a delay on phase 0 now applies.
		if (mIsDelay && mPhase == -1) {
			// Hanging delay
			mIsDelay = false;
			switchPhase(0);
			return;
		}

        if (!isEnabled()) {
            return;
        }

		mTimeTick += dt;
		if (mTimeTick >= mTimeMax) {
			mTimeTick = 0;
			if (!mIsDelay) {
				int prevPhase = mPhase;
				// Next in line
				for (int i = 1 ; i < mPhases.size() ; i++) {
					// Steps forward with wrap-around: with 3 phases and mPhase 2, i = 1 gives
					// phase 0 and i = 2 gives phase 1, and the current phase itself is never
					// tested.
					int ni = (mPhase + i) % mPhases.size();

					if (mPhases.get(ni).getActive() && !hasConflict(mPhases.get(ni))) {
						continue;
					}

					switchPhase(ni);
					break;
				}

				if (mPhase == prevPhase) {
					// There are no other active phases
					mTimeMax = 0;
				}
				return;
			} else {
				// The delay has run out, so the same phase is entered again to start its duration.
				switchPhase(mPhase);
			}
		}
	}

	private boolean hasConflict(Phase p) {
		// True when an occupied light of the phase is below either threshold
		for (int i = 0 ; i < p.getLinks().size() ; i++) {
			RoadSegmentState light = p.getLinks().get(i).getLight();
			if (light.isOccupied()) {
				// Threshold example: with max speed 50 the first test is speed below 25, so the
				// fixed 40 decides; with max speed 100 the first test is speed below 100.
				if (light.getSpeed() < 0.01f * light.getMaxSpeed() * light.getMaxSpeed() ||
					light.getSpeed() < 40) {
					return true;
				}
			}
		}
		return false;
	}

    @Override
    public void drawBack(DrawContext c) {
		// Lines go from this object to the stop and yield lines of each light in the phase picked
		// through setRenderConnections.
		if (mRenderConnections != null &&
				Game.getInstance().isConsVisible()) {
			for (int i = 0 ; i < mRenderConnections.links.size() ; i++) {
				RoadSegmentState light = mRenderConnections.links.get(i).getLight();				
				if (light == null)
					continue;
				if (light.getStopLine() != null) {
					MeshBuilder.drawContextLine(c, this, light.getStopLine());
                }
                if (light.getYieldLine() != null) {
                    MeshBuilder.drawContextLine(c, this, light.getYieldLine());
                }
			}
		}

        if (!isPlaying()) {
            drawHighlight2(c);
        } else {
            // While playing, the object is drawn only in render passes whose mask shares a bit
            // with getCollisionMask.
            if ((c.getFilter().getMask() & getCollisionMask()) != 0) {
                // Draw me
                drawHighlight2(c);
            }
        }
	}

	private void switchPhase(int index   ) {
		// Re-entering the current phase is ignored, except while a delay is pending.
		if (!mIsDelay && mPhase == index) return;
		if (index < 0 || index >= mPhases.size()) {
			return;
		}

		if (!mIsDelay) {
			// Release lights of the previous phase that the new phase does not share
			if (mPhase >= 0 && mPhase >= 0 && mPhase < mPhases.size()) {
				Phase activePhase = mPhases.get(index);
				Phase prevPhase = mPhases.get(mPhase);
				for (int i = 0 ; i < prevPhase.getLinks().size() ; i++) {
					RoadNode b = prevPhase.getLinks().get(i);
					if (!b.getLight().isHeld() && !activePhase.getLinks().contains(b)) {
						b.getLight().toggle();
					}
				}
			}
		}

		mPhase = index;
		Phase p = mPhases.get(index);
		// Delay example: a phase with delay 2 and duration 6 first sets mTimeMax 2 with mIsDelay
		// true; when update sees that expire, it calls back here and the else branch is skipped,
		// so mTimeMax becomes 6 and the phase's held lights are released.
		if (mIsDelay || p.getDelay() <= 0.01f) {
			mTimeMax = p.getDuration();
			mTimeTick = 0;
			/* Unhold active */
			for (int i = 0 ; i < p.getLinks().size() ; i++) {
				if (p.getLinks().get(i).getLight().isHeld()) {
					p.getLinks().get(i).getLight().toggle();
				}
			}
			mIsDelay = false;
		} else {
			mTimeMax = p.getDelay();
			mTimeTick = 0;
			mIsDelay = true;
		}
	}

    @Override
    public int getCollisionMask() {
        return super.getCollisionMask() | 8;
    }

    @Override
    public TextureRegion getSprite() {
        return Assets.getInstance().controlProgramIcon;
    }

    public List<Phase> getPhases() {
		return mPhases;
	}

	public void resetPhases() {
		for (int i = 0 ; i < mPhases.size() ; i++) {
			mPhases.get(i).pruneInactive();
		}
	}

	@Override
	public void save(DataWriter data) {
        super.save(data);
		// Keys hold the phase index, so phase 1's third link is written as p1l2.
		data.put("pc", mPhases.size() );
		for (int i = 0 ; i < mPhases.size() ; i++) {
			Phase p = mPhases.get(i);
			data.put("p" + i + "t", p.getDuration() );
			data.put("p" + i + "d", p.getDelay() );
			data.put("p" + i + "s", p.getActive() );
			data.put("p" + i + "c", p.getLinks().size() );
			for (int l = 0 ; l < p.getLinks().size() ; l++) {
				data.put("p" + i + "l" + l, p.getLinks().get(l).getId() );
			}
		}
		data.putWithDefault("e", mEnabled, defaultEnabled);
	}

	@Override
	public void load(DataReader<Integer> readData, DataWriter writeData) {
        super.load(readData, writeData);

        // The default of 6 for duration and 0 for delay match the Phase field defaults, so a
        // missing key gives a plain new phase.
        int pcount = writeData.getInt("pc", 0);
		for (int i = 0 ; i < pcount ; i++) {
			Phase p = new Phase();
			p.setDuration( writeData.getFloat("p" + i + "t", 6.0f) );
			p.setDelay( writeData.getFloat("p" + i + "d", 0f ) );

			p.setActive( writeData.getBoolean("p" + i + "s", p.getActive()) );
			int lc = writeData.getInt("p" + i + "c", 0);
			for (int l = 0 ; l < lc ; l++) {
				int value = writeData.getInt("p" + i + "l" + l, -1);
				p.linkIds.add(value);
			}
			mPhases.add(p);
		}

		mEnabled = writeData.getBoolean("e", defaultEnabled);
	}

	@Override
	public void resolveReferences(DataReader<Integer> readData) {
        super.resolveReferences(readData);

        for (int i = 0 ; i < mPhases.size() ; i++) {
			Phase p = mPhases.get(i);
			for (int l = 0 ; l < p.linkIds.size() ; l++) {
				// Ids that do not resolve, or that no longer point at a light, are dropped
				// silently.
				RoadNode b = readData.resolve(p.linkIds.get(l), RoadNode.class);
				if (b != null && b.isLight()) {
					p.links.add(b);
				}
			}
		}
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	/**
	 * Only sets which phase drawBack draws connections for; null turns the drawing off.
	 */
	public void setRenderConnections(Phase phase) {
		mRenderConnections = phase;
	}

    @Override
    public int getLayer() {
        return 0;
    }

    @Override
    public boolean isMoveable() {
        return true;
    }

    @Override
    public boolean canCollideWith(int otherMask) {
        return true;
    }


}
