/*
 * Models a pole drawn as a four-sided road shape that hangs two parallel wires between itself and
 * other wire attachables. Link storage, selection reset, persistence and attach handling are all
 * delegated to one WiredPoleSupport, while this class draws the wires and works out their
 * geometry. computeBounds rebuilds each link's vertices and grows the bounding box to reach the
 * far ends of the wires this pole owns. The drawing methods then use those vertices. Each wire is
 * drawn only by the pole marked as its link owner, so a wire shared by two poles is rendered once.
 */
package se.nornevan.software.trafficbuilder.roadside;

import java.util.List;

import com.badlogic.gdx.math.Vector2;

import se.storage.data.io.DataWriter;
import se.storage.data.io.DataReader;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.Road;
import se.nornevan.software.trafficbuilder.entity.Node;
import se.nornevan.software.trafficbuilder.entity.LinkGroup;
import se.nornevan.software.trafficbuilder.entity.Road.Segment;
import se.nornevan.software.trafficbuilder.entity.Road.Junction;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * A pole that carries wires to other wire attachables
 */
public class WiredPole extends Road implements Node {
	private static final long serialVersionUID = 1L;

	/**
	 * Scratch vector shared by every pole; its contents only matter within one loop step of
	 * computeBounds.
	 */
	private static final Vector2 TEMP_VECTOR = new Vector2();

	private final LinkGroup mWiredPoleSupport;

	public WiredPole(LightType lightType) {
		super(lightType);

		// The four segments trace a closed rectangle. The top and bottom edges run from x -29 to
		// 29 at y ±4.5 in opposite directions, and short sides at x 7 and -7 join them.
		Segment[] segments = { new Segment(Assets.getInstance().horizontalBody, Assets.getInstance().horizontalEnd, -29, 4.5f, 29, 4.5f, 63), new Segment(Assets.getInstance().verticalBody, Assets.getInstance().verticalEnd, 7, 4.5f, 7, -4.5f, 63), new Segment(Assets.getInstance().horizontalBody, Assets.getInstance().horizontalEnd, 29, -4.5f, -29, -4.5f, 63), new Segment(Assets.getInstance().verticalBody, Assets.getInstance().verticalEnd, -7, -4.5f, -7, 4.5f, 63) };

		setSides(segments);

		Junction[] junctions = { new Junction(), new Junction(), new Junction(), new Junction() };

		setShadows(junctions);

		// Created after the segments and junctions are set, and given this pole at construction.
		mWiredPoleSupport = new LinkGroup(this);

		setLayer(24);
	}

	@Override
	public void setPlaying(boolean sel) {
		mWiredPoleSupport.disconnectAll();
	}

	@Override
	public void updateBounds() {
		super.updateBounds();
		mWiredPoleSupport.updateAll();
	}

	@Override
	public void drawFront(DrawContext target) {
		target.pushState();
		// Each owned link is drawn twice, at vertical offsets -41 and -55, giving two parallel
		// wires. Links owned by the other end are skipped here.
		for (int i = 0; i < getConnections().size(); i++) {
			Connection link = getConnections().get(i);
			if (link.start == this) {
				MeshBuilder.drawOffsetVertices(target.getBatch(), 0, -41, link.coords, Assets.getInstance().wireTexture);
				MeshBuilder.drawOffsetVertices(target.getBatch(), 0, -55, link.coords, Assets.getInstance().wireTexture);
			}
		}
		draw(target);
	}

	@Override
	public void drawBack(DrawContext target) {
		target.popState();
		drawShadows(target);

		if (target.shadowsEnabled()) {
			target.pushState();
			target.useShadowColor();

			// When selected, the same two wire heights are scaled by the camera value and passed
			// as horizontal offsets after the transform reset.
			float p1 = 41 * target.getRenderContext().getShadowLength();
			float p2 = 55 * target.getRenderContext().getShadowLength();
			for (int i = 0; i < getConnections().size(); i++) {
				Connection link = getConnections().get(i);
				if (link.start == this) {
					MeshBuilder.drawOffsetVertices(target.getBatch(), p1, 0, link.coords, Assets.getInstance().wireTexture);
					MeshBuilder.drawOffsetVertices(target.getBatch(), p2, 0, link.coords, Assets.getInstance().wireTexture);
				}
			}
		}
	}

	@Override
	public void update(float dt) {

	}

	@Override
	public void save(DataWriter data) {
		super.save(data);

		mWiredPoleSupport.save(data);
	}

	@Override
	public void load(DataReader<Integer> idMap, DataWriter data) {
		super.load(idMap, data);

		mWiredPoleSupport.load(idMap, data);
	}

	@Override
	public void resolveReferences(DataReader<Integer> idMap) {
		super.resolveReferences(idMap);

		mWiredPoleSupport.resolveReferences(idMap);
	}

	@Override
	public void onReset() {
		super.onReset();

		mWiredPoleSupport.flush();
	}

	@Override
	public int getCollisionMask() {
		// Adds the wire flag, 2 << 4 = 32, to whatever flags the base class reports.
		return super.getCollisionMask() | getConnectionCount();
	}

	@Override
	public void connect(Node other) {
		// Link bookkeeping happens in the support object, which also backs getLinks.
		mWiredPoleSupport.connect(other);
	}

	@Override
	public void disconnect() {
		// The starting box covers 250 either side of the pole in x and runs from y - 100 to y +
		// 10, even with no links.
		float minX = getX() - 250;
		float maxX = getX() + 250;
		float minY = getY() - 100;
		float maxY = getY() + 10;

		for (int i = 0; i < getConnections().size(); i++) {
			Connection link = getConnections().get(i);

			// The angle is computed into TEMP_VECTOR, and then the same vector is passed for
			// orientWire to overwrite with the end offset, so the order of these two uses matters.
			orientWire(TEMP_VECTOR.set((Vector2) link.otherEnd(this)).sub(this).angleDeg(), TEMP_VECTOR);

			if (link.start == this) {
				// The owner builds the vertex quad with ends at the position plus and minus the
				// offset. It grows the box to cover the target at x ± 30 and from target y - 70 to
				// target y + 20.
				MeshBuilder.fillQuadMiddle(com.badlogic.gdx.graphics.Color.WHITE, Assets.getInstance().wireTexture, link.coords, getX() + TEMP_VECTOR.x, getY() + TEMP_VECTOR.y, getX() - TEMP_VECTOR.x, getY() - TEMP_VECTOR.y);

				minX = Math.min(minX, ((Vector2) link.end).x - 30);
				maxX = Math.max(maxX, ((Vector2) link.end).x + 30);
				minY = Math.min(minY, ((Vector2) link.end).y - 70);
				maxY = Math.max(maxY, ((Vector2) link.end).y + 20);
			} else {
				// A link owned by the other end gets its ends filled with the two points in
				// reverse order and does not enlarge this pole's box.
				MeshBuilder.fillQuadEnds(com.badlogic.gdx.graphics.Color.WHITE, Assets.getInstance().wireTexture, link.coords, getX() - TEMP_VECTOR.x, getY() - TEMP_VECTOR.y, getX() + TEMP_VECTOR.x, getY() + TEMP_VECTOR.y);
			}
		}

		mBoundingBox.set(minX, minY, maxX - minX, maxY - minY);
	}

	// Sets the wire end offset along the pole, turned towards the side the target lies on
	private void orientWire(float targetAngle, Vector2 temp) {
		// The 18-unit offset turns to whichever side faces the target. If the target angle is
		// within 90 degrees of heading + 90, it points along the pole's angle; otherwise it is
		// flipped by π. With heading 0, a target at 45 degrees keeps the pole angle, and one at
		// 270 flips it.
		if (Math.abs(Geometry.angleDeltaDegrees(targetAngle, getAngleDegrees() + 90.0f)) < 90.0f) {
			temp.set(18, 0).rotateRad(getAngleRadians());
		} else {
			temp.set(18, 0).rotateRad(getAngleRadians() + (float) Math.PI);
		}
	}

	@Override
	public List<Connection> getConnections() {
		return mWiredPoleSupport.getConnections();
	}

	@Override
	public BoundingBox getBounds() {
		return mBoundingBox;
	}

	@Override
	public int getConnectionCount() {
		// 32, the bit getFlags adds.
		return 2 << 4;
	}
}
