/*
 * Models a tram wire support node that links to other nodes through mWireSupport and draws its
 * axles, post and wire meshes. disconnect rebuilds all geometry from the current links: it picks
 * the axle angle from the first one or two links, sorts each link onto one of two axles with
 * placeAxle, fills the mesh kept on each connection and grows the bounds. drawBack draws the
 * ground parts in the background pass, and drawLabel draws the raised parts in the foreground
 * pass, shifted by wireInset. Saving, loading and reference resolution pass to mWireSupport after
 * the base class.
 */
package se.nornevan.software.trafficbuilder.roadside;

import java.util.List;

import com.badlogic.gdx.math.Vector2;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.LinkGroup;
import se.nornevan.software.trafficbuilder.entity.Node;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Tram extends OverlayBase implements Node {
	private static final long serialVersionUID = 4969563310190222170l;
	private static final Vector2 scratch = new Vector2();
	/**
	 * Read once when the class loads; wireInset is 98% of it truncated, so a value of 50 gives 49.
	 */
	private static final int wireHeight = Assets.getInstance().wireTexture.getRegionHeight();
	private static final int wireInset = (int) (wireHeight * 0.98f);
	
	/**
	 * How many links sit on each axle, rebuilt in disconnect; an axle is drawn only when its count
	 * is positive.
	 */
	private int mAxle1;
	private int mAxle2;
	/**
	 * Axle 1's angle in degrees; axle 2 is always drawn at this value plus 90.
	 */
	private float mAxleAngle1;
	

	private final LinkGroup mWireSupport = new LinkGroup(this);
	
	public Tram(LightType options) {
		super(options);
		// label and back passes
		setRenderMask( 20 );
	}

	@Override
	public void updateBounds() {
		super.updateBounds();
		
		mWireSupport.updateAll();
	}
	
	@Override
	public BoundingBox getBounds() {
		return mBoundingBox;
	}
	
	@Override
	public void drawLabel(DrawContext draw) {
		
		// Raised parts draw only in the foreground pass, with the axles shifted along x by
		// wireInset times the camera scale.
		if (draw.isShadowPass()) {
			draw.useShadowColor();
			draw.pushState();
			if (mAxle1 > 0) {
				final com.badlogic.gdx.graphics.g2d.TextureRegion a = Assets.getInstance().axleTexture;
				final com.badlogic.gdx.graphics.g2d.Batch batch = draw.getBatch();
				
				float xx = getX() - a.getRegionWidth() / 2f;
				batch.draw(a,
							xx + wireInset * draw.getRenderContext().getShadowLength(), 
							getY() - a.getRegionHeight() / 2f,
							a.getRegionWidth() / 2f, a.getRegionHeight() / 2f,
							a.getRegionWidth(), a.getRegionHeight(),
							1, 1, 
							mAxleAngle1);
			}
			
			if (mAxle2 > 0) {
				final com.badlogic.gdx.graphics.g2d.TextureRegion a = Assets.getInstance().axleTexture;
				final com.badlogic.gdx.graphics.g2d.Batch batch = draw.getBatch();
				
				float xx = getX() - a.getRegionWidth() / 2f;
				batch.draw(a,
							xx + wireInset * draw.getRenderContext().getShadowLength(), 
							getY() - a.getRegionHeight() / 2f,
							a.getRegionWidth() / 2f, a.getRegionHeight() / 2f,
							a.getRegionWidth(), a.getRegionHeight(),
							1, 1, 
							mAxleAngle1 + 90);
			}
			
			
			final com.badlogic.gdx.graphics.g2d.TextureRegion wire = Assets.getInstance().wireTexture;
			final com.badlogic.gdx.graphics.g2d.Batch batch = draw.getBatch();
			
			float xx = getX() - 1;
			float yy = getY() - 1;
			batch.draw(wire, xx, yy, draw.getRenderContext().getShadowLength() * wireHeight,  wire.getRegionWidth());
			
			// Each connection's mesh is drawn only by the node at its start, so a link shared by
			// two nodes is drawn once.
			for (int i = 0; i < getConnections().size(); i++) {
				Connection conn = getConnections().get(i);
				
				if (conn.start == this) {
					MeshBuilder.drawOffsetVertices(draw.getBatch(), wireInset * draw.getRenderContext().getShadowLength(), wireInset, conn.coords, Assets.getInstance().fillTexture);
				}
			}
			
			
		}
	}
	
	@Override
	public void drawBack(DrawContext draw) {
		// Background pass: axles are lowered by wireInset, the post is drawn wireHeight + 1 tall,
		// and meshes are drawn without an offset.
		if (draw.isObjectPass()) {
			draw.pushState();
			if (mAxle1 > 0) {
				final com.badlogic.gdx.graphics.g2d.TextureRegion a = Assets.getInstance().axleTexture;
				draw.getBatch().draw(a,
							getX() - a.getRegionWidth() / 2f, 
							getY() - a.getRegionHeight() / 2f - wireInset,
							a.getRegionWidth() / 2f, a.getRegionHeight() / 2f,
							a.getRegionWidth(), a.getRegionHeight(),
							1, 1, 
							mAxleAngle1);
			}
			
			if (mAxle2 > 0) {
				final com.badlogic.gdx.graphics.g2d.TextureRegion a = Assets.getInstance().axleTexture;
				draw.getBatch().draw(a,
							getX() - a.getRegionWidth() / 2f, 
							getY() - a.getRegionHeight() / 2f - wireInset,
							a.getRegionWidth() / 2f, a.getRegionHeight() / 2f,
							a.getRegionWidth(), a.getRegionHeight(),
							1, 1, 
							mAxleAngle1 + 90);
			}
			
			
			final com.badlogic.gdx.graphics.g2d.TextureRegion wire = Assets.getInstance().wireTexture;
			draw.getBatch().draw(wire, getX() - 1, getY() - wireHeight, wire.getRegionWidth(), wireHeight + 1);
			
			for (int i = 0; i < getConnections().size(); i++) {
				Connection conn = getConnections().get(i);
				
				if (conn.start == this) {
					MeshBuilder.drawVertices(draw.getBatch(), conn.coords, Assets.getInstance().fillTexture);
				}
			}
			
			
		}
	}

	@Override
	public void setPlaying(boolean playing) {
		// Flushes the wire links whatever the flag is.
		mWireSupport.flush();
	}
	
	@Override
	public void save(DataWriter out) {
		super.save(out);
		mWireSupport.save(out);
	}
	
	@Override
	public void load(DataReader<Integer> reader, DataWriter out) {
		super.load(reader, out);
		mWireSupport.load(reader, out);
	}
	
	@Override
	public void resolveReferences(DataReader<Integer> reader) {
		super.resolveReferences(reader);
		mWireSupport.resolveReferences(reader);
	}

	@Override
	public void onCreated(OverlayBase base) {
		super.onCreated(base);
		
		if (base instanceof Tram) {
		}
	}
	
	
	@Override
	public int getCollisionMask() {
		// getConnectionCount always returns 16, so that bit is always set in the mask.
		return super.getCollisionMask() | getConnectionCount();
	}
	
	// recomputes the axle orientation, the wire meshes and the bounds from the current connections
	@Override
	public void disconnect() {
		mAxle1 = 0;
		mAxle2 = 0;
		// Bounds start as a box 180 wide and 70 tall around the node and grow to cover the end of
		// every link this node starts.
		float minX = getX() - 90;
		float maxX = getX() + 90;
		float minY = getY() - 35;
		float maxY = getY() + 35;
		
		// With one link the axle takes that link's angle; with two or more it takes the first
		// link's angle plus half the angleDeltaDegrees to the second, plus 90, kept below 360 by
		// the modulo.
		if (getConnections().size() == 1) {
			mAxleAngle1 = scratch.set( (Vector2) getConnections().get(0).otherEnd(this) ).sub(this).angleDeg();
		}
		else if (getConnections().size() >= 2) {
			float a = scratch.set( (Vector2) getConnections().get(0).otherEnd(this) ).sub(this).angleDeg();
			mAxleAngle1 = (a + Geometry.angleDeltaDegrees(a, scratch.set( (Vector2) getConnections().get(1).otherEnd(this) ).sub(this).angleDeg()) / 2) + 90;	
			mAxleAngle1 %= 360;
		}
		
		
		for (int i = 0; i < getConnections().size(); i++) {
			Connection conn = getConnections().get(i);
			
			// placeAxle leaves the wire's attachment offset in scratch; the quad edges then lie at
			// the node plus and minus that offset, lowered by wireInset.
			placeAxle( scratch.set( (Vector2) conn.otherEnd(this) ).sub( this ).angleDeg(), scratch );

			// Only the starting node fills the middle of the mesh and grows the bounds, and the
			// far node fills the ends of the same mesh.
			if (conn.start == this) {
				MeshBuilder.fillQuadMiddle( com.badlogic.gdx.graphics.Color.WHITE, Assets.getInstance().fillTexture, conn.coords, getX() + scratch.x, getY() + scratch.y - wireInset, getX() - scratch.x, getY() - scratch.y - wireInset);
				minX = Math.min(minX, ((Vector2) conn.end).x - wireInset);
				maxX = Math.max(maxX, ((Vector2) conn.end).x);
				minY = Math.min(minY, ((Vector2) conn.end).y - wireInset);
				maxY = Math.max(maxY, ((Vector2) conn.end).y);
			}
			else {
				MeshBuilder.fillQuadEnds( com.badlogic.gdx.graphics.Color.WHITE, Assets.getInstance().fillTexture, conn.coords, getX() - scratch.x, getY() - scratch.y - wireInset, getX() + scratch.x, getY() + scratch.y - wireInset);
			}
		}
		
		mBoundingBox.set(minX, minY, maxX - minX, maxY - minY);
		
	}

	// counts the connection on one of the two axles and writes the wire's attachment offset into target
	private void placeAxle(float degrees, Vector2 target) {
		// Links within 45 degrees of the axle, or more than 135 degrees from it (with the offset
		// negated), go on axle 1; the rest go on axle 2 with the offset turned by -90 or +90
		// depending on the sign of delta, so a delta of 100 gives d = 100 and axle 2.
		float delta = Geometry.angleDeltaDegrees(degrees, mAxleAngle1);
		float d = Math.abs(delta);

		if (d <= 45) {
			mAxle1++;
			target.set(0, 7).rotateDeg( mAxleAngle1 );
		}
		else if (d < 135) {
			mAxle2++;
			if (delta > 0) {
				target.set(0, 7).rotateDeg( mAxleAngle1 - 90 );
			}
			else{
				target.set(0, 7).rotateDeg( mAxleAngle1 + 90 );
			}
		}
		else {
			mAxle1++;
			target.set(0, -7).rotateDeg( mAxleAngle1 );
		}
	}

	@Override
	public void update(float dt) {
		
	}

	@Override
	public void connect(Node connection) {
		// Only records the link in mWireSupport; no meshes, axles or bounds are rebuilt here.
		mWireSupport.connect(connection);
		
	}

	@Override
	public void onReset() {
		super.onReset();
		// A reset drops every wire link.
		mWireSupport.disconnectAll();
	}

	@Override
	public List<Connection> getConnections() {
		return mWireSupport.getConnections();
	}

	@Override
	public int getConnectionCount() {
		return 16;
	}
}
