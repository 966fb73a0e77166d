/*
 * Compiles the road network into simulation segments, nodes, crossings and paths in a long staged
 * pass, reporting each stage through StageProgress and returning early at its next check once
 * cancel() has set the flag. start() resets the world and runs build(); restart() runs rebuild(),
 * which unlinks the segments kept from the last build and recomputes intersections without the
 * full compile; reset() only restores runtime state. The lists segments, dividedSegments,
 * allSegments and simNodes are fields that persist between calls: build() refills them in order,
 * and rebuild() reads the allSegments left by the previous build. buildIntersections() is shared
 * by both build paths.
 */
package se.nornevan.software.trafficbuilder.controlled.build;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.GameMode;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.game.road.Crossing;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.road.node.ColorModel;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.controlled.StageProgress;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;

/**
 * Compiles the road network into simulation segments, nodes and paths,
 * reporting the progress of each stage.
 */
public class SimulationBuilder {

	/**
	 * List of all nodes used in the game sim.
	 */
	private final List<RoadNode> simNodes = new ArrayList<RoadNode>();

	/**
	 * Simulation segments built from the road elements.
	 */
	private final List<RoadElement> segments = new ArrayList<RoadElement>();

	/**
	 * Elements that have been added as "divisions"
	 */
	private final List<RoadElement> dividedSegments = new ArrayList<RoadElement>();

	/**
	 * All segments simulation can work with.
	 */
	private final List<RoadElement> allSegments = new ArrayList<RoadElement>();

	/**
	 * Becomes true if the builder has been cancelled.
	 */
	private boolean cancelled;

	/**
	 * Used for reporting progress back to front-end
	 */
	private final StageProgress progress = new StageProgress();

	protected final GameContext world;

	protected final MapViewport view;

	public SimulationBuilder (final MapViewport mapArea, final GameContext world) {
		this.world = world;
		this.view = mapArea;
	}

	/**
	 * Starts the builder
	 */
	public void start () {
		// The flag is cleared first because build checks it in nearly every loop; a cancel left
		// over from an earlier run would otherwise end the new build at its first check.
		this.cancelled = false;
		this.world.prepareBuild();
		// Only start() resets the world before compiling; restart() and reset() skip this call.
		this.world.reset();
		build();
	}

	public void restart () {
		this.cancelled = false;
		this.world.prepareBuild();
		rebuild();
	}

	/**
	 * Cancels any build that is active.
	 */
	public void cancel () {
		// Only sets the flag. Build returns at its next check and leaves whatever stages it
		// finished in place; nothing is rolled back.
		this.cancelled = true;
	}

	/**
	 * Resets the compiled state.
	 */
	public void reset () {
		this.cancelled = false;
		this.world.prepareBuild();
		// Restores runtime state only; the compiled lists and links from the last build stay as
		// they are.
		resetState();
	}

	private void build () {
		// Sixteen stages, matching the stage indexes 0 to 15 passed to setProgress below; each
		// loop reports its index within the list it walks.
		this.progress.setStageCount(16);

		if (this.cancelled) {
			return;
		}

		// 1. Apply theme and colors

		long start = System.currentTimeMillis();

		Assets.getInstance().applyTheme(this.world.getMapSettings().getTrafficSet());

		// Each call replaces one palette with the colours for the map's ids, looked up in
		// Settings2.COLORS. The bottom, top, top-non and top-active id lists feed palettes A to D
		// in that order.
		fillColors(this.world.getMapSettings().getBottomCodes(), Settings2.COLORS, ColorEffect.EMPTY_PALETTE_A.getColors());
		fillColors(this.world.getMapSettings().getTopCodes(), Settings2.COLORS, ColorEffect.EMPTY_PALETTE_B.getColors());
		fillColors(this.world.getMapSettings().getTopNonCodes(), Settings2.COLORS, ColorEffect.EMPTY_PALETTE_C.getColors());
		fillColors(this.world.getMapSettings().getTopActiveCodes(), Settings2.COLORS, ColorEffect.EMPTY_PALETTE_D.getColors());

		System.out.println("Colors: " + (System.currentTimeMillis() - start));

		// Each emergency vehicle kind has its pool cleared, and its texture set is then chosen
		// from the map's style number. Any number without its own case falls back to the default
		// set.
		VehicleClass.VehicleKind.AMBULANCE.clearPool();

		switch (this.world.getMapSettings().getAmbulanceStyle()) {
			case 1:
				Assets.getInstance().ambulanceTextures.set(Assets.getInstance().ambulanceVariant1);
				break;
			case 2:
				Assets.getInstance().ambulanceTextures.set(Assets.getInstance().ambulanceVariant2);
				break;
			case 3:
				Assets.getInstance().ambulanceTextures.set(Assets.getInstance().ambulanceVariant3);
				break;
			default:
				Assets.getInstance().ambulanceTextures.set(Assets.getInstance().ambulanceDefault);
				break;
		}

		VehicleClass.VehicleKind.POLICE.clearPool();

		// Police styles 1 to 4 each have a variant; 0 and any other value use the default set.
		switch (this.world.getMapSettings().getPoliceStyle()) {
			case 1:
				Assets.getInstance().policeTextures.set(Assets.getInstance().policeVariant1);
				break;
			case 2:
				Assets.getInstance().policeTextures.set(Assets.getInstance().policeVariant2);
				break;
			case 3:
				Assets.getInstance().policeTextures.set(Assets.getInstance().policeVariant3);
				break;
			case 4:
				Assets.getInstance().policeTextures.set(Assets.getInstance().policeVariant4);
				break;
			default:
				Assets.getInstance().policeTextures.set(Assets.getInstance().policeDefault);
				break;
		}

		VehicleClass.VehicleKind.FIRE_ENGINE.clearPool();

		// Style 0 picks the "none" set, and 2 and 3 pick variants. Style 1, like any unlisted
		// value, gets the default set.
		switch (this.world.getMapSettings().getFireEngineStyle()) {
			case 0:
				Assets.getInstance().fireTextures.set(Assets.getInstance().fireNone);
				break;
			case 2:
				Assets.getInstance().fireTextures.set(Assets.getInstance().fireVariant2);
				break;
			case 3:
				Assets.getInstance().fireTextures.set(Assets.getInstance().fireVariant3);
				break;
			default:
				Assets.getInstance().fireTextures.set(Assets.getInstance().fireDefault);
				break;
		}

		start = System.currentTimeMillis();

		// If cancelled inside, this call only returns from itself; build then stops at its own
		// next cancel check.
		this.buildIntersections();

		System.out.println("Soft decompile: " + (System.currentTimeMillis() - start));

		// 2. Clear previous "state ephemerals"
		this.world.getEntryNodes().clear();
		this.world.getExitNodes().clear();
		// Emptied after buildIntersections has run, so whatever that pass left in the list does
		// not reach step 11.
		this.world.getCrossings().clear();

		start = System.currentTimeMillis();

		// 3. Reset overlays
		for (int i = 0; i < this.world.getOverlays().size(); i += 1) {
			if (this.cancelled) {
				return;
			}

			this.progress.setProgress(0, i, this.world.getOverlays().size());
			// A full reset (argument true); rebuild() resets overlays with false instead.
			this.world.getOverlays().get(i).reset(true);
		}

		System.out.println("Reset effects: " + (System.currentTimeMillis() - start));

		start = System.currentTimeMillis();

		// 4. Build simulation road segments
		this.segments.clear();
		for (int i = 0; i < this.world.getRoadElements().size(); i += 1) {
			if (this.cancelled) {
				return;
			}

			this.progress.setProgress(1, i, this.world.getRoadElements().size());

			RoadElement seg = this.world.getRoadElements().get(i);

			// An element whose network is not its own actual type is replaced by generated copies:
			// a reverse copy first for two-way networks, then a centre copy. A two-way element
			// therefore adds two entries and a one-way element adds one. Other elements are used
			// as they are.
			if (seg.getNetwork().getActualType() != seg.getNetwork()) {

				// Backside swaps
				if (!seg.getNetwork().isOneWay()) {
					RoadElement segRev = RoadCurves.createReverse(seg);
					this.segments.add(segRev);
				}

				RoadElement segCenter = RoadCurves.createCenter(seg);
				this.segments.add(segCenter);
			} else {
				this.segments.add(seg);
			}
		}

		// Runs once all copies exist, so copies made from different elements can be joined to each
		// other.
		RoadCurves.joinCopies(this.segments);

		System.out.println("Build simulation segments: " + (System.currentTimeMillis() - start));

		// 5. Add all segments end/start-points as nodes
		start = System.currentTimeMillis();

		for (int i = 0; i < this.segments.size(); i += 1) {
			if (this.cancelled) {
				return;
			}

			this.progress.setProgress(2, i, this.segments.size());

			final RoadElement se = this.segments.get(i);

			// The test is on the editor's original node, but the node added is the segment's own
			// node, so the entry and exit lists hold compiled nodes.
			if (se.getFirstNode().getOriginalNode().isSpawnable()) {
				this.world.getEntryNodes().add(se.getFirstNode());
			}

			if (se.getFirstNode().getOriginalNode().isTerminal()) {
				this.world.getExitNodes().add(se.getFirstNode());
			}

			if (se.getLastNode().getOriginalNode().isSpawnable()) {
				this.world.getEntryNodes().add(se.getLastNode());
			}

			if (se.getLastNode().getOriginalNode().isTerminal()) {
				this.world.getExitNodes().add(se.getLastNode());
			}
		}

		System.out.println("End nodes: " + (System.currentTimeMillis() - start));

		// 6. Validate node-to-node connections
		start = System.currentTimeMillis();

		// Every ColorModel element has its verification cleared before the flood below. Elements
		// that are not ColorModels are never marked as unverified and so are never disabled in
		// step 6.2.
		for (int i = 0; i < this.world.getRoadElements().size(); i += 1) {
			final RoadElement se = this.world.getRoadElements().get(i);

			if (this.cancelled) {
				return;
			}

			this.progress.setProgress(3, i, this.world.getRoadElements().size());

			if (se instanceof ColorModel) {
				((ColorModel) se).resetVerification();
			}
		}

		for (int i = 0; i < this.world.getEntryNodes().size(); i += 1) {
			RoadNode firstNode = this.world.getEntryNodes().get(i).getOriginalNode();

			if (this.cancelled) {
				return;
			}

			this.progress.setProgress(4, i, this.world.getEntryNodes().size());

			// The flood starts from the editor graph: it uses the original node of each entry and
			// visits the segment behind each of its next links.
			for (int v = 0; v < firstNode.getNextCount(); v += 1) {
				if (!this.visitNode(firstNode.getNextLink(v).getNode().getSegment())) {
					// visitNode returns false only when cancelled, so this ends the whole build.
					return;
				}
			}
		}

		// 6.2 Disable all unverified elements and find the elevation range
		int min = 0;
		// Both bounds start at 0, so the visible range always includes layer 0. Integer division
		// truncates toward zero: rank 5 gives 2, and rank -3 gives -1.
		int max = 0;
		for (int i = 0; i < this.world.getRoadElements().size(); i += 1) {
			final RoadElement se = this.world.getRoadElements().get(i);
			if (this.cancelled) {
				return;
			}

			this.progress.setProgress(5, i, this.world.getRoadElements().size());

			if (se instanceof ColorModel && !(((ColorModel) se).isVerified())) {
				// An element that no flood from an entry reached is disabled.
				se.setEnabled(false);
			}

			min = Math.min(min, se.getRank() / 2);
			max = Math.max(max, se.getRank() / 2);
		}

		System.out.println("Validate texture: " + (System.currentTimeMillis() - start));

		// 8. Calc # chunks
		start = System.currentTimeMillis();

		for (int i = 0; i < this.segments.size(); i += 1) {
			if (this.cancelled) {
				return;
			}

			this.progress.setProgress(6, i, this.segments.size());

			final RoadElement simSeg = this.segments.get(i).getSimElement();
			final int chunkLength = this.segments.get(i).getNetwork().getCellLength();
			// A chunk length of zero or less, or a length at most twice the chunk length, gives one
			// chunk. Otherwise the length is cast to int before dividing: chunk length 10 and
			// length 35.7 give 35 / 10 = 3 chunks.
			simSeg.setChunks(chunkLength <= 0 || simSeg.getLength() <= chunkLength * 2 ? 1
				: (int) simSeg.getLength() / chunkLength);
		}

		System.out.println("Calc chunks: " + (System.currentTimeMillis() - start));

		// 9. Set next-element to one another if not set
		start = System.currentTimeMillis();

		for (int i = 0; i < this.segments.size(); i += 1) {
			if (this.cancelled) {
				return;
			}

			this.progress.setProgress(7, i, this.segments.size());

			RoadElement se = this.segments.get(i);
			RoadElement sim = se.getSimElement();

			// Get minimum # chunks down the chain of neighbours of the same type
			int numChunks = sim.getChunks();

			// Walks forward through shared roads while the neighbour is on the same network and
			// links back to the current element. It stops at a break or on returning to sim in a
			// loop, keeping the smallest chunk count seen. The second walk does the same in the
			// other direction. For a chain with chunk counts 4, 3 and 5, each segment ends with 3.
			RoadElement current = sim;
			do {
				numChunks = Math.min(current.getChunks(), numChunks);
				RoadElement next = RoadCurves.findSharedRoad(current);
				if (next != null && next.getNetwork() == sim.getNetwork()
					&& RoadCurves.findSharedRoadAtEnd(next) == current) {
					current = next;
				} else {
					current = null;
				}
			} while (current != null && current != sim);
			current = sim;
			do {
				numChunks = Math.min(current.getChunks(), numChunks);
				RoadElement next = RoadCurves.findSharedRoadAtEnd(current);
				if (next != null && next.getNetwork() == sim.getNetwork()
					&& RoadCurves.findSharedRoad(next) == current) {
					current = next;
				} else {
					current = null;
				}
			} while (current != null && current != sim);

			RoadElement nextLeft = RoadCurves.findSharedRoad(sim);
			RoadElement nextRight = RoadCurves.findSharedRoadAtEnd(sim);

			// These must be connected only if both ends connect back
			if (nextLeft != null && RoadCurves.findSharedRoadAtEnd(nextLeft) == sim) {
				se.setNextLeft(nextLeft.getSimElement());
			}
			if (nextRight != null && RoadCurves.findSharedRoad(nextRight) == sim) {
				se.setNextRight(nextRight.getSimElement());
			}

			// Connection counts are zeroed here, and both the segment and its simulation element
			// get the chain's minimum chunk count.
			sim.setConnections(0);
			se.setConnections(0);
			se.setChunks(numChunks);
			sim.setChunks(numChunks);

		}

		System.out.println("Set next to: " + (System.currentTimeMillis() - start));

		// 9.1 Divide regular segments
		start = System.currentTimeMillis();

		this.dividedSegments.clear();
		for (int i = 0; i < this.segments.size(); i += 1) {
			if (this.cancelled) {
				return;
			}

			this.progress.setProgress(8, i, this.segments.size());

			RoadElement se = this.segments.get(i);
			RoadElement sim = se.getSimElement();

			// The ramp and split flags are copied from the simulation element before the divide
			// decision, which reads them from the segment.
			se.setSplit(sim.isSplit());
			se.setMerge(sim.isMerge());
			se.setEntryRamp(sim.isEntryRamp());
			se.setExitRamp(sim.isExitRamp());

			// The segment itself goes into the list before divide is handed that list, so each
			// segment comes before anything divide adds.
			this.dividedSegments.add(se);

			if (se.isSplit() || se.isExitRamp() || se.isEntryRamp()) {
				// These segments are not divided
			} else {
				RoadCurves.divide(se, this.dividedSegments);
			}
		}

		System.out.println("Divide: " + (System.currentTimeMillis() - start));

		// 9.2 Add lane changes
		start = System.currentTimeMillis();

		// Lane-change segments are collected apart and appended after all divided segments, so
		// allSegments holds divided segments first and lane changes last.
		final List<RoadElement> laneChangeSegments = new ArrayList<RoadElement>();

		this.allSegments.clear();
		for (int i = 0; i < this.dividedSegments.size(); i += 1) {
			if (this.cancelled) {
				return;
			}

			this.progress.setProgress(9, i, this.dividedSegments.size());

			final RoadElement se = this.dividedSegments.get(i);

			this.allSegments.add(se);

			if (Game.laneChangeEnabled) {
				// Lane changes need the global switch and a positive cell length; split and ramp
				// segments never get them.
				if ((!se.isSplit()) && (!se.isExitRamp()) && (!se.isEntryRamp()) && se.getNetwork().getCellLength() > 0) {
					RoadCurves.addLaneChanges(se, laneChangeSegments);
				}
			}
		}

		this.allSegments.addAll(laneChangeSegments);

		System.out.println("Add lane changes: " + (System.currentTimeMillis() - start));

		// 9.3 Compile intersections
		start = System.currentTimeMillis();

		// Each unordered pair is intersected once: a is advanced before the inner loop starts at b
		// = a, so b is always greater than a. Four segments give 6 calls.
		for (int a = 0; a < this.allSegments.size();) {
			this.progress.setProgress(10, a, this.allSegments.size());

			final RoadElement segA = this.allSegments.get(a);
			a += 1;

			for (int b = a; b < this.allSegments.size(); b += 1) {
				if (this.cancelled) {
					return;
				}

				final RoadElement segB = this.allSegments.get(b);
				RoadCurves.intersect(this.world, segA, segB);
			}
		}

		for (int a = 0; a < this.allSegments.size(); a += 1) {
			if (this.cancelled) {
				return;
			}

			this.progress.setProgress(11, a, this.allSegments.size());

			// Runs only after every pair has been intersected.
			this.allSegments.get(a).prepare();
		}

		System.out.println("Create intersections: " + (System.currentTimeMillis() - start));

		if (this.cancelled) {
			return;
		}

		// 10. Transfer all-segments to actual simulation segments

		start = System.currentTimeMillis();

		this.simNodes.clear();
		for (int i = 0; i < this.allSegments.size(); i += 1) {
			if (this.cancelled) {
				return;
			}

			this.progress.setProgress(12, i, this.allSegments.size());

			final RoadElement seg = this.allSegments.get(i);

			// Each segment is reset, disabled and marked unreachable. A node is listed only by the
			// segment that owns it, so a node shared by two segments appears once.
			seg.reset();
			seg.setEnabled(false);

			if (seg.getFirstNode().getSegment() == seg) {
				this.simNodes.add(seg.getFirstNode());
			}

			if (seg.getLastNode().getSegment() == seg) {
				this.simNodes.add(seg.getLastNode());
			}

			seg.setReachable(false);
		}

		System.out.println("Add sim nodes: " + (System.currentTimeMillis() - start));

		// 10.1 Mark reachable segments when the game mode requires it
		if (this.world.getGameMode().getType().tracksReachability()
			|| this.world.getGameMode() == GameMode.SCORE_COUNTER) {

			if (!markReachable(this.allSegments)) {
				return;
			}
		}

		start = System.currentTimeMillis();

		// 11. Transfer collision list to simulation
		this.world.getActiveCrossings().clear();
		for (int i = 0; i < this.world.getCrossings().size(); i += 1) {
			if (this.cancelled) {
				return;
			}

			this.progress.setProgress(13, i, this.world.getCrossings().size());

			final Crossing ss = this.world.getCrossings().get(i);

			// Only pick crossings with at least one reachable element
			if (ss.getFirst().isReachable() || ss.getSecond().isReachable())
			{
				if (ss.appliesTo(ss.getFirst())) {
					this.world.getActiveCrossings().add(ss);
				}
			}
		}

		System.out.println("Cache collision: " + (System.currentTimeMillis() - start));

		start = System.currentTimeMillis();

		// 12. Update overlays against sim-elements
		for (int i = 0; i < this.world.getOverlays().size(); i += 1) {
			if (this.cancelled) {
				return;
			}

			this.progress.setProgress(14, i, this.world.getOverlays().size());

			final OverlayBase overlay = this.world.getOverlays().get(i);
			// Overlays read the compiled nodes and segments, and their layers widen the range
			// found in step 6.2. That range is applied to the view at the end.
			overlay.collectGeometry(this.world, this.simNodes, this.allSegments);

			min = Math.min(min, overlay.getLayer());
			max = Math.max(max, overlay.getLayer());
		}

		System.out.println("Post compile: " + (System.currentTimeMillis() - start));

		if (this.cancelled) {
			return;
		}

		start = System.currentTimeMillis();

		System.out.println("Before normal path finder");
		// 13. Process paths
		this.world.getRoadNetwork().compute(this.simNodes, this.allSegments, this.world.getEntryNodes(), this.world.getExitNodes());
		System.out.println("After normal path finder");

		if (this.cancelled) {
			return;
		}

		System.out.println("Before service path finder");
		this.world.getRoadNetwork().compute(this.simNodes, this.allSegments, this.world.getEntryNodes(), this.world.getExitNodes());
		System.out.println("After service path finder");

		if (this.cancelled) {
			return;
		}

		System.out.println("Path finding: " + (System.currentTimeMillis() - start));

		// 14. Rebuild the path cache
		this.world.getRoadNetwork().rebuild();

		if (this.cancelled) {
			return;
		}

		// 15. Mark entry nodes as compiled
		for (int i = 0; i < this.world.getEntryNodes().size(); i += 1) {
			if (this.cancelled) {
				return;
			}

			this.progress.setProgress(15, i, this.world.getEntryNodes().size());
			// Entry nodes are marked compiled only after paths and the cache exist.
			this.world.getEntryNodes().get(i).setCompiled(true);
		}

		if (this.cancelled) {
			return;
		}

		// Environment time, weather and season come from the map settings. Lighting is told about
		// the time change afterwards.
		this.world.getEnvironment().apply(this.world.getMapSettings().getStartTime(), false,
			this.world.getMapSettings().getWeather(), this.world.getMapSettings().getSeason());
		this.world.getLighting().onTimeChanged();
		this.view.getWorldView().setVisibleRange(min, max);
		this.view.sortAndRefresh();
	}

	/**
	 * Verifies an unverified ColorModel element, one traffic can reach, and walks on through the
	 * links of its end node. A verified element, or one that is not a ColorModel, ends that branch.
	 * Returns false only when cancelled.
	 */
	private boolean visitNode (final RoadElement element) {
		// The element is marked verified before recursing, so a cycle ends when it comes back to
		// an already verified element.
		if (element instanceof ColorModel && !(((ColorModel) element).isVerified())) {
			((ColorModel) element).setVerified(true);

			// Visit neighbours recursively
			for (int i = 0; i < element.getLastNode().getNextCount(); i += 1) {
				if (this.cancelled) {
					return false;
				}

				if (!this.visitNode(element.getLastNode().getNextLink(i).getNode().getSegment())) {
					return false;
				}
			}

		}
		return true;
	}

	/**
	 * Seeds from every segment whose first node holds a light or a sign. It always returns true.
	 */
	private static boolean markReachable (final List<RoadElement> segments) {
		for (int i = 0; i < segments.size(); i += 1) {
			RoadElement segment = segments.get(i);

			if (segment.getFirstNode().isLight()
				|| segment.getFirstNode().hasSign()) {
				markNode(segment);
			}
		}

		return true;
	}

	/**
	 * The reachable check ends cycles. From each element, only next elements that are splits are
	 * followed, so non-split successors are not marked by this walk.
	 */
	private static void markNode (final RoadElement element) {
		if (!element.isReachable()) {
			element.setReachable(true);

			// Walk all next elements recursively
			for (int i = 0; i < element.getLastNode().getNextCount(); i += 1) {
				RoadElement nextElement = element.getLastNode().getNextLink(i).getNode().getSegment();
				if (nextElement.isSplit()) {
					markNode(nextElement);
				}
			}
		}
	}

	/**
	 * Marks the path finder's segments as reachable when the game mode
	 * tracks reachability.
	 */
	public static void prepareRoutes (final GameContext world) {
		// Unlike build, this does not also accept SCORE_COUNTER. Every segment is cleared before
		// marking, so marks from an earlier pass do not remain.
		if (world.getGameMode().getType().tracksReachability()) {
			List<RoadElement> allSegments = world.getRoadNetwork().getElements();

			for (int i = 0, allSegmentsSize = allSegments.size(); i < allSegmentsSize; i++) {
				allSegments.get(i).setReachable(false);
			}

			markReachable(allSegments);
		}
	}

	private void fillColors (final List<Integer> src, final LaneColor[] lib,
		final List<Color> dst) {

		// The palette is replaced rather than extended: one colour per id, in the same order, with
		// duplicate ids giving duplicate colours.
		dst.clear();

		for (int i = 0; i < src.size(); i += 1) {
			LaneColor rgb = LaneColor.findById(lib, src.get(i));
			dst.add(rgb.getColor());
		}

	}

	private void resetState () {
		this.world.resetSimulation();

		for (int i = 0; i < this.world.getOverlays().size(); i += 1) {
			this.world.getOverlays().get(i).reset(true);
		}

		for (int i = 0; i < this.world.getTrafficLightNodes().size(); i += 1) {
			this.world.getTrafficLightNodes().get(i).getLight().reset();
		}

		// Every road element is cast to ColorModel here, so each one must be a ColorModel.
		for (int i = 0; i < this.world.getRoadElements().size(); i += 1) {
			((ColorModel) this.world.getRoadElements().get(i)).reset();
		}

		// The path finder's elements are reset only when the network and its list both exist.
		if (this.world.getRoadNetwork() != null && this.world.getRoadNetwork().getElements() != null) {
			for (int i = 0; i < this.world.getRoadNetwork().getElements().size(); i += 1) {
				this.world.getRoadNetwork().getElements().get(i).reset();
			}
		}

		this.world.getEnvironment().apply(this.world.getMapSettings().getStartTime(), false,
			this.world.getMapSettings().getWeather(), this.world.getMapSettings().getSeason());

		this.world.getLighting().onTimeChanged();
	}

	private void rebuild () {
		// 1. Reset node states
		resetState();

		// Rebuild does not refill any of the compiled lists. Segments, dividedSegments and
		// simNodes keep their contents until the next build clears them.
		Assets.getInstance().applyTheme(this.world.getMapSettings().getTrafficSet());

		// 2. Recompile overlays
		this.world.resetSimulation();

		for (int i = 0; i < this.world.getOverlays().size(); i += 1) {
			// A partial reset (argument false), unlike the full reset used by build and
			// resetState.
			this.world.getOverlays().get(i).reset(false);
		}

		// 3. Unlink all nodes of the compiled segments
		for (int i = 0; i < this.allSegments.size(); i += 1) {
			final RoadElement element = this.allSegments.get(i);

			for (int e = 0; e < element.getNodeCount(); e += 1) {
				final RoadNode node = element.getNode(e);
				if (node.getOriginalNode() == null) {
					continue;
				}

				// The link is cleared in both directions: the original node forgets its simulation
				// node, and the compiled node forgets its original. Nodes without an original are
				// skipped.
				node.getOriginalNode().setSimulationNode(null);
				node.setOriginalNode(null);
			}

			element.setSource(null);
		}
		this.allSegments.clear();

		// 3.1 Clear the links to the simulation elements
		for (int i = 0; i < this.world.getRoadElements().size(); i += 1) {
			final RoadElement element = this.world.getRoadElements().get(i);
			// Clears each editor element's simulation element so none points at the discarded
			// segments.
			element.setSimElement(null);
		}

		// 4. Rebuild intersections
		this.buildIntersections();

		// 5. Reset the elements
		for (int i = 0; i < this.world.getRoadElements().size(); i += 1) {
			// Cancellation is checked only here and inside buildIntersections; the other steps
			// always run to the end.
			if (this.cancelled) {
				return;
			}

			final RoadElement se = this.world.getRoadElements().get(i);
			se.reset();
			se.setEnabled(false);
		}

		// 6. Clear the path cache
		this.world.getRoadNetwork().clear();

		this.world.onNetworkRebuilt();

		this.view.sortAndRefresh();
	}

	private void buildIntersections () {
		final long intStart = System.currentTimeMillis();
		// 1. Reset all intersection states
		this.world.getCrossings().clear();
		this.world.getConnectors().clear();
		this.world.getActiveConnectors().clear();

		for (int i = 0; i < this.world.getRoadElements().size(); i += 1) {
			((ColorModel) this.world.getRoadElements().get(i)).getIntersections().clear();
			((ColorModel) this.world.getRoadElements().get(i)).reset();
		}

		System.out.println("Reset effects: " + (System.currentTimeMillis() - intStart));

		// 2. Build the intersections between every pair of elements
		final long segStart = System.currentTimeMillis();

		// Same pairing as step 9.3, but over the editor's road elements: n elements give n(n-1)/2
		// intersect calls.
		for (int a = 0; a < this.world.getRoadElements().size();) {
			final RoadElement segA = this.world.getRoadElements().get(a);

			a += 1;

			for (int b = a; b < this.world.getRoadElements().size(); b += 1) {
				if (this.cancelled) {
					return;
				}

				final RoadElement segB = this.world.getRoadElements().get(b);
				RoadCurves.intersect(this.world, segA, segB);
			}
		}

		System.out.println("Build intersections: " + (System.currentTimeMillis() - segStart));

		final long stopStart = System.currentTimeMillis();

		// Rebuilt from every world node that holds a light, before elements that need lights are
		// given them.
		this.world.getTrafficLightNodes().clear();

		for (int i = 0; i < this.world.getNodes().size(); i += 1) {
			if (this.cancelled) {
				return;
			}

			final RoadNode node = this.world.getNodes().get(i);

			if (node.isLight()) {
				this.world.getTrafficLightNodes().add(node);
			}
		}

		// 3. Add traffic lights to elements that require them
		for (int i = 0; i < this.world.getRoadElements().size(); i += 1) {
			if (this.cancelled) {
				return;
			}

			final RoadElement element = this.world.getRoadElements().get(i);

			if (element.needsTrafficLights()) {
				element.addTrafficLights(this.world);
			}
		}

		System.out.println("Cache traffic lights: " + (System.currentTimeMillis() - stopStart));
	}

	/**
	 * The same instance is returned for every build; its stage count is set again when each build
	 * starts.
	 */
	public StageProgress getProgress () {
		return this.progress;
	}

}
