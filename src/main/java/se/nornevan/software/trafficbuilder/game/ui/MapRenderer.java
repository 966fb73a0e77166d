/*
 * Renders the traffic map each frame as a stack of level columns, then draws vehicles, markers,
 * labels, effects, the snap grid, debug views, the selected vehicle's route and lighting on top.
 * renderFrame sets up the shared DrawContext (zoom, detail flags, tint, viewport) once per frame.
 * It then walks column indices and calls drawColumn, which runs drawNodes, drawLinks, terrain,
 * drawSignals, overlay tops and drawLabels in a fixed order, so later passes sit above earlier
 * ones. Column indices are twice a level minus one up to twice a level plus one, and overlays are
 * looked up only for even columns, at half the index. When useFramebuffer is set, columns above
 * the current level go through a separate pass into the frame buffer and are composited shaded,
 * and a set screenshot name turns the next frame into a capture that forces every level and
 * overlay on, writes a square thumbnail, then restores lighting and clears the name.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.game.view.Projection;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.roadside.StencilMask;
import se.nornevan.software.trafficbuilder.particles.Particle;
import se.nornevan.software.trafficbuilder.roadelement.Connector;
import se.nornevan.software.trafficbuilder.roadelement.OccupancySlot;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.road.node.ColorModel;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.route.lookahead.Track;
import se.nornevan.software.trafficbuilder.world.road.route.demand.DensityMap;
import se.nornevan.software.trafficbuilder.world.road.LaneMarking;

public class MapRenderer extends BaseGroup {
	/**
	 * Static, so it applies to every renderer; when true, renderFrame takes the branch that turns
	 * every detail flag on regardless of zoom.
	 */
	public static boolean lowDetail = false;
	
	private static final Color ROAD_COLOR = ColorEffect.fromBytes(0, 179, 253, 255);
	private static final Color SHADE_COLOR = new Color(0.0f, 0.0f, 0.0f, 0.40f);
	private static final Color WHITE_COLOR = new Color(1.0f, 1.0f, 1.0f, 1.0f);

	/**
	 * Evaluates to 36 / 4 = 9 when Game.DEBUG is set and 36 / 2 = 18 otherwise; gridSize starts at
	 * twice this, so 18 or 36 world units.
	 */
	public static final int VIEW_RADIUS = 36 / ( Game.DEBUG ? 4 : 2 );
	
	private boolean drawOverlay = false;
	private boolean useFramebuffer = false;
	private boolean snapToGrid = false;
	/**
	 * Spacing used by snapX, snapY and the drawn grid; with Game.DIAGONAL_GRID the step becomes
	 * gridSize times the square root of two instead.
	 */
	private int gridSize = VIEW_RADIUS * 2;
	/**
	 * Handed to the DrawContext each frame through setViewport and queried for the current level,
	 * marker visibility and the hovered vehicle kind.
	 */
	private Viewport viewport = new Viewport();
	private boolean highlight = false;
	private boolean sketchMode = false;
	private boolean overlayHighlight = false;
	private boolean showTraces = false;
	/**
	 * One DrawContext reused for every draw call; renderFrame refreshes its zoom, pulse, lighting,
	 * detail flags and tint at the start of each frame, so state left from the previous frame
	 * lasts only until then.
	 */
	private DrawContext batch = new DrawContext();
	/**
	 * Holds the vehicle whose remaining track is drawn after the map; set through select.
	 */
	private OccupancySlot selection = new OccupancySlot();
	
	private final GameContext model;
	/**
	 * Fixed 512 by 512 RGBA target used only when useFramebuffer is set, whatever the view size;
	 * its texture is stretched across the view when composited.
	 */
	private FrameBuffer frameBuffer = new FrameBuffer( Pixmap.Format.RGBA8888, 512, 512, false );
	/**
	 * Built with null and initialized first in the constructor; its bounds come from updateBounds
	 * and it is drawn only in the theme type 4 branch of renderFrame.
	 */
	private final StencilMask stencilMask = new StencilMask( null );
	private final Projection projection;
	
	/**
	 * Accumulates dt scaled by pulseSpeed and is never reset, so the pulse phase advances three
	 * times faster than elapsed time.
	 */
	private float animTime = 0; // Animation time
	/**
	 * Derived from animTime in update and used both for the highlight color and, shifted up by 1,
	 * as the DrawContext pulse.
	 */
	private float pulse;
	private final float pulseSpeed = 3.0f; 		// Pulse speed by this amount
	/**
	 * Lowest and highest level drawn outside captures and outside the frame buffer path, set by
	 * setVisibleRange; each is doubled to get column indices.
	 */
	private int minVisibleIndex;
	private int maxVisibleIndex;
	/**
	 * Non-null only from setScreenshotName until the end of the next rendered frame; isCapturing
	 * reads it.
	 */
	private String screenshotName;
	
	public MapRenderer( final GameContext s ) {
		// The mask is initialized before anything else, and projection is built with this instance
		// so it maps through the renderer's own view.
		stencilMask.updateBounds();
		setClip( false );
		this.model = s;
		projection = new Projection( this );
		startLayout();
	}
	
	@Override
	public void act( float dt ) {
		// The base group update runs before the pulse advances.
		super.act( dt );
		animTime += dt * pulseSpeed;
		// Halving the wave and adding 0.5 centres pulse on 0.5; a wave value of 0 gives 0.5 and a
		// value of 1 gives 1.0.
		pulse = Units.wave( animTime ) * 0.5f + 0.5f;
		// The four values passed are red always 0, green (124 + 58 * pulse) / 255, blue 1 and
		// alpha 0.2 + 0.5 * (1 - pulse); with pulse 0.5 that is green 153/255 = 0.6 and alpha
		// 0.45, so the highlight grows greener as it grows fainter.
		DrawContext.HIGHLIGHT_STYLE.getColor().set((0 + pulse * (0))/255, (124 + pulse * (58 )) / 255, 1.0f, 0.20f + 0.50f * ( 1 - pulse ) );
	}
	
	public void updateBounds() {
		// Maps the view corners (0, 0) and (getWidth(), getHeight()) through projection into world
		// coordinates for the stencil mask; nothing else in this class refreshes those bounds.
		stencilMask.setBounds( projection.screenToWorldX( 0, 0 ), projection.screenToWorldY( 0, 0 ), projection.screenToWorldX( getWidth(), getHeight() ), projection.screenToWorldY( getWidth(), getHeight() ) );
	}

	/**
	 * Draws one column index in a fixed order: nodes of the next column up, links and road bodies,
	 * terrain, vehicles, overlay tops, and last the labels of the column below, so they land above
	 * this column's surfaces.
	 */
	private void drawColumn( final com.badlogic.gdx.graphics.g2d.Batch batch, final Color color, float scale, int level, boolean active, boolean withLabels )  {
		// For column 3 the labels drawn are those of column 2, and when active the nodes drawn are
		// those of column 4.
		int labelLevel = level - 1;

		if ( active ) {
			// Nodes come from level + 1, so they are drawn one column early, beneath this column's
			// roads.
			this.drawNodes( batch, color, scale, level + 1 );
		}
		
		drawLinks( batch, color, scale, level );
		
		this.batch.beginRoads();

		drawSignals( batch, color, scale, level );
		
		// Draw overlays
		List<OverlayBase> overlays = this.model.getOverlaysAtLevel( level % 2 == 0 ? level / 2 : -100 );
		// Even columns map to overlay level index / 2, so column 4 reads overlay level 2, while
		// odd columns query -100; the null check covers a level with no list.
		if ( null != overlays ) {
			for (int k = 0; k < overlays.size(); k++) {
				// beginOverlay is called again before each overlay, so every overlay starts from
				// the overlay stage whatever the previous one did to the context.
				this.batch.beginOverlay();
				overlays.get(k).drawFront(this.batch);
			}
		}
		
		if ( withLabels ) {
			drawLabels( batch, color, scale, labelLevel );
		}
	}

	/**
	 * beginNodes runs before the enabled check, so the context is in the node stage even when
	 * nothing is drawn.
	 */
	private void drawNodes(final com.badlogic.gdx.graphics.g2d.Batch batch, final Color color, float scale, int level) {
		this.batch.beginNodes();
		final List<ColorModel> nodes = this.model.getRoadsAtLevel( level );
		if ( this.batch.isNodesEnabled() ) {
			if ( null != nodes ) {
				batch.setColor(color);
				for (int j = 0; j < nodes.size(); ++j) {
					ColorModel node = nodes.get(j);
					// Only nodes that are shown and on the ground are drawn.
					if (node.isShown() && node.isOnGround()) {
						node.onDisconnect(this.batch);
					}
				}
			}
		}
	}

	/**
	 * relativeIndex is a column index; overlays use the same even-column mapping as drawColumn.
	 * When the column has no road list nothing is drawn, particles included.
	 */
	private void drawLinks(final com.badlogic.gdx.graphics.g2d.Batch batch, final Color color, float scale, int relativeIndex) {
		// Draw links and base geometry
		List<ColorModel> road = this.model.getRoadsAtLevel( relativeIndex );
		List<OverlayBase> overlays = this.model.getOverlaysAtLevel( relativeIndex % 2 == 0 ? relativeIndex / 2 : -100 );

		if ( null != road ) {
			if ( null != overlays ) {
				// Overlay bases go beneath every road layer of the column.
				for (int k = 0; k < overlays.size(); k++) {
					batch.setColor(color);
					overlays.get( k ).drawBack( this.batch );
				}
			}

			this.batch.beginRoads();
			// Shadows and outlines are both skipped when road base drawing is disabled, but
			// surfaces and markings still draw.
			if ( this.batch.isRoadBaseEnabled() ) {
				// Shadows run from the last road to the first, the reverse of the other passes,
				// and all shadows finish before any outline, so no later road's shadow covers an
				// outline.
				for ( int k = road.size() - 1; k >= 0 ; k--) {
					ColorModel node = road.get( k );
					if ( node.isShown() && node.isOnGround() ) {
						batch.setColor(color);
						node.onUpdate( this.batch );
					}
				}
				for ( int k = 0; k < road.size(); k++) {
					ColorModel node = road.get(k);
					if (node.isShown() && node.isOnGround()) {
						batch.setColor(color);
						node.onRender(this.batch);
					}
				}
			}

			// Surfaces come after every outline, so a neighbouring outline cannot paint over a
			// road body.
			for (int k = 0; k < road.size(); k++) {
				ColorModel node = road.get(k);
				if (node.isShown() && node.isOnGround()) {
					batch.setColor( color );
					node.onEnter(this.batch);
				}
			}


			for (int k = 0; k < road.size(); k++) {
				ColorModel node = road.get(k);
				// Markings check only isShown, not isOnGround, so roads skipped by the shadow,
				// outline and surface passes still get markings.
				if (node.isShown()) {
					batch.setColor(color);
					node.onExit(this.batch);
				}
			}

			// Overlay middles sit above the markings and beneath particles and vehicles.
			if ( null != overlays ) {
				for (int k = 0; k < overlays.size(); k++) {
					batch.setColor(color);
					overlays.get(k).drawSide(this.batch);
				}
			}

			// Particle effects
			for (int j = 0; j < this.model.getParticles().size(); j++) {
				Particle particle = this.model.getParticles().get(j);

				// Each particle decides its own column through isOnLevel, and the overlay stage is
				// begun again for each one.
				if ( particle.isOnLevel( relativeIndex ) ) {
					this.batch.beginOverlay();
					particle.draw( this.batch );
				}
			}
		}
	}

	/**
	 * Draws the vehicles of one column in three full passes, shadows, bodies and roofs, so every
	 * roof lies above every body and every body above every shadow in that column.
	 */
	private void drawSignals(final com.badlogic.gdx.graphics.g2d.Batch spriteBatch, final Color color, float scale, int level) {
		// In sketch mode with overlay highlight, the default shader is passed in for the vehicles
		// and the sketch shader is passed back at the end, keeping vehicles out of the sketch
		// look.
		if ( this.sketchMode && this.overlayHighlight ) {
			spriteBatch.setShader( Assets.getInstance().defaultShader );
		}
		
		this.batch.beginRoads();
		for (int k = 0; k < this.model.getVehicles().size(); ++k) {
			Vehicle vehicle = this.model.getVehicles().get(k);
			// Shadows use getLevel() == level while bodies and roofs use isOnLevel(level), so a
			// vehicle can show a body on a column where its shadow is not drawn.
			if (vehicle.isActive() && vehicle.getLane() == level) {
				spriteBatch.setColor(color);
				vehicle.drawSprites( level, this.batch );
			}
		}
		
		for (int k = 0; k < this.model.getVehicles().size(); ++k) {
			Vehicle vehicle = this.model.getVehicles().get(k);
			if (vehicle.isActive() && vehicle.isOnLayer( level ) ) {
				spriteBatch.setColor(color);
				vehicle.applyLighting(level, this.batch);
			}
		}
		
		for (int k = 0; k < this.model.getVehicles().size(); ++k) {
			Vehicle vehicle = this.model.getVehicles().get(k);
			if (vehicle.isActive() && vehicle.isOnLayer( level ) ) {
				spriteBatch.setColor(color);
				vehicle.drawBrakeGlow( level, this.batch );
			}
		}
		
		if ( this.sketchMode && this.overlayHighlight ) {
			spriteBatch.setShader( Assets.getInstance().sketchShader );
		}		
	}

	/**
	 * relativeIndex here is the column below the one drawColumn is processing. Decals depend on
	 * isRoadLabelsEnabled, while signs and tops always draw for shown roads.
	 */
	private void drawLabels(final com.badlogic.gdx.graphics.g2d.Batch batch, final Color color, float scale, int relativeIndex) {
		List<ColorModel> road = this.model.getRoadsAtLevel( relativeIndex );
		if ( null != road ) {
			this.batch.beginRoads();
			
			if ( this.batch.isRoadLabelsEnabled() ) {
				for (int k = 0; k < road.size(); k++ ) {
					ColorModel node = road.get( k );
					if (node.isShown()) {
						batch.setColor( color );
						node.onConnect(this.batch);
					}
				}
			}
				
			for (int k = 0; k < road.size(); k++ ) {
				ColorModel node = road.get( k );
				if (node.isShown()) {
					batch.setColor( color );
					node.onTrigger(this.batch);
				}
			}
			
			for (int k = 0; k < road.size(); k++ ) {
				ColorModel node = road.get( k );
				if (node.isShown()) {
					batch.setColor( color );
					node.onFrame(this.batch);
				}
			}
		}
		
		// Overlay details for the whole column finish before any overlay's main draw, so details
		// never cover another overlay.
		List<OverlayBase> overlays = this.model.getOverlaysAtLevel( relativeIndex % 2 == 0 ? relativeIndex / 2 : -100 );
		if ( null != overlays ) {
			for (int k = 0; k < overlays.size(); k++) {
				this.batch.beginOverlay();
				overlays.get(k).drawSelection( this.batch );
			}
			
			for (int k = 0; k < overlays.size(); k++) {
				this.batch.beginOverlay();
				overlays.get(k).drawLabel(this.batch);
			}
		}
	}
	
	@Override
	public void draw( com.badlogic.gdx.graphics.g2d.Batch spriteBatch, float parentAlpha ) {
		// Nothing is drawn while isVisible() is false.
		if ( !isVisible() ) return;
		// Any exception from a frame is printed and swallowed, so one bad frame does not stop
		// later rendering.
		try {
			renderFrame( spriteBatch, parentAlpha );
		}
		catch ( Exception ex) {
			// renderFrame passes a null ShaderProgram only near its end; an exception may skip
			// that step, so sketch mode repeats it here.
			if ( sketchMode ) {
				spriteBatch.setShader((ShaderProgram)null);
			}
			
			ex.printStackTrace();
		}
	}

	/**
	 * Builds one frame in order: capture setup, shader choice, DrawContext setup, clearing, the
	 * column pass (direct or through the frame buffer), background overlays, traces, vehicles,
	 * markers, labels, debug roads, arrows, effects, grid, debug views, the selected route,
	 * foreground overlays, lighting and the optional capture. The stencil test stays enabled from
	 * the clear until after the selected route.
	 */
	private void renderFrame(final com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		// At capture time, enable all overlays and keep the light state to restore it afterwards
		long state = 0;
		if ( isCapturing() ) {
			// A failure here is printed and the frame continues, so a capture can go ahead with
			// only some overlays forced on.
			try {
				state = this.model.getLighting().getState();	// Store value to be able to restore when done...
				// During a capture the lighting follows the map's time instead of the live state,
				// and refresh runs before the overlays are forced on.
				this.model.getLighting().setState( this.model.getMapSettings().getStartTime() );
				this.model.getLighting().onTimeChanged();
				for (int i = 0; i < this.model.getOverlays().size(); i++) {
					this.model.getOverlays().get(i).setPlaying( true );
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		
		// The shader is picked per frame: the sketch shader in sketch mode, the default shader
		// otherwise.
		if ( sketchMode ) {
			batch.setShader(Assets.getInstance().sketchShader);
		}
		else {
			batch.setShader(Assets.getInstance().defaultShader );
		}

		// getLevel returns the override level when it is non-zero, else the default level of -5;
		// markers later draw only when this value is non-zero.
		int elementLevel = this.viewport.getLevel();
		this.viewport.getCurrentLevel();
		
		this.batch.setZoom( getScaleX() );
		this.batch.setPulse( this.pulse + 1.0f );
		this.batch.setEnvironment( this.model.getEnvironment() );
		this.batch.setRenderContext( this.model.getLighting() );
		this.batch.setViewport( this.viewport );
		this.batch.setSpriteBatch( batch );
		this.batch.setHighlight( this.highlight );
		// Detail flags follow getScaleX(), the same value given to setZoom. For getScaleX() = 0.5,
		// shadows, signs, lights and decorations are on while textures, edges, markings and fine
		// detail are off; base drawing is on at every value.
		if ( !Game.FULL_DETAIL && !lowDetail ) {
			this.batch.setDrawShadows( getScaleX() > 0.3f );
			this.batch.setDrawTextures( getScaleX() > 0.6f );
			this.batch.setDrawBase( true );
			this.batch.setDrawEdges( getScaleX() > 0.6f );
			this.batch.setDrawMarkings( getScaleX() > 0.6f );
			this.batch.setDrawFineDetail( getScaleX() > 0.8f );
			this.batch.setDrawSigns( getScaleX() > 0.4f );
			this.batch.setDrawLights( getScaleX() > 0.4f );
			this.batch.setDrawDecorations( getScaleX() > 0.4f );
		} else {
			this.batch.setDrawShadows( true );
			this.batch.setDrawTextures( true );
			this.batch.setDrawBase( true );
			this.batch.setDrawEdges( true );
			this.batch.setDrawMarkings( true );
			this.batch.setDrawFineDetail( true );
			this.batch.setDrawSigns( true );
			this.batch.setDrawLights( true );
			this.batch.setDrawDecorations( true );
		}

		Color defaultColor = this.model.getLighting().getColor();
		// Sketch mode replaces the lighting color with Color.WHITE as the frame tint, and this base
		// color is reused for every later pass.
		Color baseColor = this.sketchMode ? Color.WHITE : defaultColor;
		this.batch.setTint( baseColor );

		// Theme type 4 sets no clear color here and draws the stencil mask instead of a flat
		// background; the mask is drawn in both frame buffer states.
		if ( this.model.getMapSettings().getTrafficSet().getId() == 4 ) {
			applyTransform( batch, computeTransform() );

			Gdx.gl.glClearStencil( 0 );
			// Color, depth and stencil buffer bits
			Gdx.gl.glClear( 17664 );
			// GL_STENCIL_TEST
			Gdx.gl.glEnable( 2960 );

			if ( this.useFramebuffer) {
				this.batch.setTint( baseColor );
				this.stencilMask.draw( this.batch );
			} else {
				this.stencilMask.draw( this.batch );
			}
		} else {
			// Clear map
			final Color clear = this.model.getMapSettings().getTrafficSet().getColor();
			// The clear color is the theme background multiplied channel by channel with the base
			// color, so the tint also shifts the background; base red 0.5 with background red 0.8
			// gives 0.4.
			float r = baseColor.r * clear.r;
			float g = baseColor.g * clear.g;
			float b = baseColor.b * clear.b;
			
			if ( sketchMode ) {
				// Sketch mode clears to a gray built from the red product alone and lifted into
				// 0.6 to 1.0; r = 0.5 gives 0.8 on all three channels.
				float bright = r * 0.4f + 0.6f;
				Gdx.gl.glClearColor( bright, bright, bright, 1.0f );
			}
			else {
				Gdx.gl.glClearColor( r, g, b, 1.0f );
			}
			
			applyTransform( batch, computeTransform() );
			
			Gdx.gl.glClearStencil( 0 );
			// Same stencil clear and enable as the themed branch, done after the clear color is
			// set.
			Gdx.gl.glClear( 17664 );
			Gdx.gl.glEnable( 2960 );
		}
		
		batch.setColor( baseColor );
		
		// Traces need both sketch mode and showTraces.
		final boolean doTrace = this.sketchMode && this.showTraces;
		
		// For current level L, columns below 2L - 1 draw straight to the screen, then the labels
		// of column 2L - 2, a darkening quad when L > 0, and columns 2L - 1, 2L and 2L + 1. With L
		// = 1 that is every column up to 0, the labels of 0, then columns 1, 2 and 3.
		if ( this.useFramebuffer ) {
			// render bottom layer
			for (int k = (Game.MIN_LEVEL * 2) -1; k < (this.viewport.currentLevel * 2) - 1; k++ ) {
				// Bottom columns pass active and withLabels as true, so each also draws the next
				// column's nodes and the labels of the column beneath.
				drawColumn(batch, baseColor, 1.0f, k, true, true);
			}
			// Column 2L - 1 is drawn below with withLabels false, so the labels of column 2L - 2
			// that it would carry are drawn here instead, beneath the darkening quad.
			this.drawLabels(batch, baseColor, 1.0f, this.viewport.currentLevel * 2 - 2);
			
			// Darken the layers below the current level
			if (this.viewport.currentLevel > 0) {
				// The quad spans the view corners mapped through projection from (0, 0) to
				// (getWidth(), getHeight()), dimming everything drawn so far evenly.
				batch.setColor( 0.0f, 0.0f, 0.0f, 0.6f );
				float x1 = this.getProjection().screenToWorldX( 0, 0 );
				float y1 = this.getProjection().screenToWorldY( 0, 0 );
				float dx = this.getProjection().screenToWorldX( getWidth(), getHeight() ) - x1;
				float dy = this.getProjection().screenToWorldY( getWidth(), getHeight() ) - y1;
				batch.draw( Assets.getInstance().pixel, x1, y1, dx, dy );
			}
			
			this.batch.setTint( baseColor );
			drawColumn(batch, baseColor, 1.0f, this.viewport.currentLevel * 2 - 1, true, false);
			drawColumn(batch, baseColor, 1.0f, this.viewport.currentLevel * 2 - 0, true, true);
			// Column 2L + 1 passes active as false, so the nodes of column 2L + 2 are left to the
			// frame buffer pass.
			drawColumn(batch, baseColor, 1.0f, this.viewport.currentLevel * 2 + 1, false, true);

			batch.flush();
			this.frameBuffer.begin();

			// clear it
			Gdx.gl.glClearColor( 0, 0, 0, 0);
			Gdx.gl.glClear( 17664 );
			
			// GL_ONE, GL_ONE_MINUS_SRC_ALPHA
			batch.setBlendFunction( 1, 771 );

			// Render the upper layers into the frame buffer
			this.batch.setTint( WHITE_COLOR );
			// Upper columns run from 2L + 2 through Game.MAX_LEVEL * 2 + 1 inclusive; with L = 1
			// they start at column 4. They use a white tint, so SHADE_COLOR alone sets their look
			// when composited.
			int fo = this.viewport.currentLevel * 2 + 2;
			int fe = Game.MAX_LEVEL * 2 + 1;
			for (int k = fo; k <= fe; k++ ) {
				drawColumn(batch, WHITE_COLOR, 1.0f, k, false, true);
			}
			
			this.batch.setTint( baseColor );

			batch.flush();
			this.frameBuffer.end();
			
			// The DrawContext is reset before the composited texture is drawn.
			this.batch.reset();

			final Texture framebufferTexture = (Texture) this.frameBuffer.getColorBufferTexture();
			// Linear filtering smooths the stretch from the 512 by 512 target to the view.
			framebufferTexture.setFilter( Texture.TextureFilter.Linear, Texture.TextureFilter.Linear );
			
			// The composite is drawn with SHADE_COLOR, black at 0.4 alpha, across the view mapped
			// from (0, 0) to (Gdx.graphics.getWidth(), Gdx.graphics.getHeight()).
			batch.setColor( SHADE_COLOR );
			batch.draw( framebufferTexture, this.projection.screenToWorldX( 0, 0 ), this.projection.screenToWorldY( 0, 0 ), this.projection.screenToWorldX( Gdx.graphics.getWidth(), Gdx.graphics.getHeight() ) - this.projection.screenToWorldX( 0, 0 ), this.projection.screenToWorldY( Gdx.graphics.getWidth(), Gdx.graphics.getHeight() ) - this.projection.screenToWorldY( 0, 0 ) );
			// GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
			batch.setBlendFunction( 770, 771 );
		}
		else {
			// Captures draw every level from Game.MIN_LEVEL to Game.MAX_LEVEL, other frames only
			// the visible range; a range of 0 to 1 gives columns -1 through 3, both ends
			// inclusive.
			int base = ( isCapturing() ? Game.MIN_LEVEL : this.minVisibleIndex ) * 2 - 1;
			int range = ( isCapturing() ? Game.MAX_LEVEL : this.maxVisibleIndex ) * 2 + 1;
			
			for ( int k = base; k <= range; k++ ) {
				drawColumn(batch, baseColor, 1.0f, k, true, true);
			}
		}

		// render background objects
		if ( !isCapturing() ) {
			// Background overlays are left out of captures here, though the trace block below
			// draws them again whenever traces are on.
			for (int k = 0; k < this.model.getBackgroundOverlays().size(); k++) {
				OverlayBase overlay = this.model.getBackgroundOverlays().get(k);
				this.batch.beginOverlay();
				overlay.draw( this.batch );
			}
		}
		
		// Traces are drawn with the default shader after a DrawContext reset, and the sketch
		// shader is passed back afterwards.
		if ( doTrace ) {
			batch.setShader(Assets.getInstance().defaultShader);
			this.batch.reset();
			for (int j = 0; j < this.model.getTraceNodes().size(); j++) {
				RoadNode node = this.model.getTraceNodes().get(j);
				node.drawBackground( this.batch, null );
				node.drawForeground( this.batch, null );
				node.drawRender( this.batch, null );
			}
			
			for (int l = 0; l < this.model.getBackgroundOverlays().size(); l++) {
				// Overlay objects
				this.batch.beginOverlay();
				this.model.getBackgroundOverlays().get(l).draw( this.batch );
			}
			
			batch.setShader(Assets.getInstance().sketchShader);
		}

		// render vehicles
		if ( this.sketchMode && this.overlayHighlight ) {
			// Vehicles are drawn once more outside the column pass, with the same default shader
			// swap as drawSignals when overlay highlight is on in sketch mode.
			batch.setShader(Assets.getInstance().defaultShader);
		}
		for (int i = 0; i < this.model.getVehicles().size(); i++) {
			Vehicle vehicle = this.model.getVehicles().get(i);
			batch.setColor( baseColor );
			vehicle.drawArrow(this.batch);
		}
		if ( this.sketchMode && this.overlayHighlight ) {
			batch.setShader(Assets.getInstance().sketchShader);
		}
		
		batch.setColor( baseColor );

		// Marks...
		if ( elementLevel != 0) {
			// Markers draw only when the viewport level is non-zero and the marker reports itself
			// visible in the viewport.
			for (int j = 0; j < this.model.getMarkers().size(); j++) {
				Marker mark = this.model.getMarkers().get(j);
				if ( mark.matchesFilter( this.viewport ) ) {
					mark.drawHighlight(this.batch);
				}
			}
		}

		for (int j = 0; j < this.model.getMarkers().size(); j++) {
			Marker lab = this.model.getMarkers().get(j);
			// Every label is drawn with HIGHLIGHT_STYLE, whose color update changes each frame.
			this.batch.setColor( DrawContext.HIGHLIGHT_STYLE );
			lab.drawHighlight(this.batch);
		}
		
		// draw debug display
		for (int i = 0; i < this.model.getDebugRoads().size(); i++) {
			RoadElement node = this.model.getDebugRoads().get(i);
			this.batch.setColor( DrawContext.HIGHLIGHT_STYLE );

			// Walks consecutive node pairs, so a road with n nodes gives n - 1 segments and a
			// single-node road gives none.
			int k2 = 0;
			while (k2 < node.getNodeCount() - 1) {
				RoadNode route = node.getNode(k2);
				++k2;
				route.drawLink( batch, node.getNode( k2 ) );
			}
		}
		
		if ( this.drawOverlay ) {
			// With no hovered kind every arrow uses this 0.4-alpha black; otherwise each road
			// switches to blue when it allows the hovered kind and back to the shade when it does
			// not.
			batch.setColor( 0.0f, 0.0f, 0.0f, 0.4f );
			for ( int j = 0; j < this.model.getRoadElements().size(); j++ ) {
				RoadElement road = this.model.getRoadElements().get( j );
				if (this.viewport.hoveredItem != null ) {
					if ( road.isLaneEnabled( this.viewport.hoveredItem ) ) {
						batch.setColor(0.0f, 0.0f, 1.0f, 1.0f);
					} else {
						batch.setColor( 0.0f, 0.0f, 0.0f, 0.4f );
					}
				}
				// Two-way roads use the two-way arrow texture, all others the one-way one.
				if ( !road.getNetwork().isOneWay() ) {
					road.drawBackground( Assets.getInstance().twoWayArrow, this.batch );
				} else {
					road.drawBackground( Assets.getInstance().oneWayArrow, this.batch );
				}
			}
		}
		
		for (int j = 0; j < this.model.getEffects().size(); j++) {
			this.model.getEffects().get(j).draw(batch);
		}
		
		if ( this.isSnapToGrid() ) {
			// Draw grid
			float stepSize = Game.DIAGONAL_GRID ? (float) Math.sqrt( getGridSize() * getGridSize() * 2 ) : getGridSize();
			
			// The step is gridSize, or gridSize times the square root of two on a diagonal grid,
			// so 36 gives about 50.9. The start is snapped from the point mapped half a step
			// before (0, 0), the end is not snapped, and each line is 2 units thick, centred on
			// its grid coordinate.
			batch.setColor( 0.0f, 0.0f, 0.0f, 0.09f );
			int minX = (int)snapX(this.projection.screenToWorldX( -stepSize/2, -stepSize/2 ));
			// snapY also subtracts 7 per current level, so the grid rows shift with the level.
			int minY = (int)snapY(this.projection.screenToWorldY( -stepSize/2, -stepSize/2 ));
			int maxX = (int)this.projection.screenToWorldX( getWidth() + stepSize/2, getHeight() + stepSize/2 );
			int maxY = (int)this.projection.screenToWorldY( getWidth() + stepSize/2, getHeight() + stepSize/2 );
			int dx = maxX - minX;
			int dy = maxY - minY;
			
			// Horizontal
			for (float y = minY; y < maxY; y += stepSize) {
				batch.draw( Assets.getInstance().pixel, minX - 1, y - 1, dx, 2);
			}
			
			// Vertical
			for (float x = minX; x < maxX; x += stepSize) {
				batch.draw( Assets.getInstance().pixel, x - 1, minY - 1, 2, dy );
			}
		}

		// Debug lines
		batch.setColor( baseColor );
		// Everything from here to the shader reset is debug drawing, switched by Game flags.
		if ( Game.DEBUG ) {
			
			if ( Game.DEBUG_CONNECTORS ) {
				new com.badlogic.gdx.scenes.scene2d.ui.Label("", Assets.getInstance().debugStyle);
				
				for (int k = 0; k < this.model.getConnectors().size(); k++ ) {
					Connector con = this.model.getConnectors().get( k );
					
					// Incoming vehicles are joined to the connector start and outgoing ones to its
					// end, with null slots skipped.
					Vehicle incoming[] = con.getEastWestVehicles();
					
					if ( incoming != null ) {
						batch.setColor( Color.BLUE );
						for (int j = 0; j < incoming.length; j++) {
							if ( incoming[ j ] != null ) {
								MeshBuilder.drawLine( batch, con.getStartX(), con.getStartY(), incoming[j].getX(), incoming[j].getY(), 1, Assets.getInstance().line );
							}
						}
					}
					
					Vehicle outgoing[] = con.getNorthSouthVehicles();
					if ( outgoing != null ) {
						batch.setColor( Color.RED );
						for (int j = 0; j < outgoing.length; j++) {
							if ( outgoing[ j ] != null ) {
								MeshBuilder.drawLine( batch, con.getEndX(), con.getEndY(), outgoing[j].getX(), outgoing[j].getY(), 1, Assets.getInstance().line );							
							}
						}
					}
					
					final int hwOver = 3;
					final int hwNorm = 1; 
					int width;
					// A non-zero intake load draws the intake span 3 wide, otherwise 1 wide; the
					// road load sets the exit span the same way below.
					if ( con.getNorthQueue() != 0 ) {
						width = hwOver;
						batch.setColor( Color.RED );
					}
					else {
						batch.setColor( Color.GREEN );
						width = hwNorm;
					}
					
					MeshBuilder.drawLine( batch, 
							con.getFirstIntake().getStartX() + 1, 
							con.getFirstIntake().getStartY() + 1, 
							con.getLastIntake().getStartX() - 1, 
							con.getLastIntake().getStartY() - 1, 
							width, Assets.getInstance().line );
					
					if ( con.getSouthQueue() != 0 ) {
						width = hwOver;
						batch.setColor( Color.RED );
					}
					else {
						batch.setColor( Color.GREEN );
						width = hwNorm;
					}
					MeshBuilder.drawLine( batch, 
							con.getFirstExit().getEndX() + 1, 
							con.getFirstExit().getEndY() + 1, 
							con.getLastExit().getEndX() - 1, 
							con.getLastExit().getEndY() - 1, 
							width, Assets.getInstance().line );
				}
			}
			
			// Connector to node connection
			if ( Game.DEBUG_CONNECTOR_LINKS ) {
				for (int k = 0; k < this.model.getConnectors().size(); k++ ) {
					Connector con = this.model.getConnectors().get( k );
					
					// Linked connectors get a line from start to end, and a linked vehicle gets a
					// line from its back to the connector end.
					if ( con.isFinished() ) {
						batch.setColor( Color.PINK );
						MeshBuilder.drawLine( batch, con.getStartX(), con.getStartY(), con.getEndX(), con.getEndY(), 2, Assets.getInstance().line );	
					}
					
					if ( con.getReservation() != null ) {
						batch.setColor( Color.RED );
						MeshBuilder.drawLine( batch, con.getReservation().getRearPosition().x, con.getReservation().getRearPosition().y, con.getEndX(), con.getEndY(), 2, Assets.getInstance().line );	
					}
				}
			}
			
			if ( Game.DEBUG_VEHICLES ) {
				batch.setColor( Color.WHITE );
				com.badlogic.gdx.scenes.scene2d.ui.Label label = new com.badlogic.gdx.scenes.scene2d.ui.Label("", Assets.getInstance().debugStyle);
				for (int k = 0; k < this.model.getVehicles().size(); k++ ) {
					Vehicle vehicle = this.model.getVehicles().get( k );
					MeshBuilder.drawText( batch, vehicle.getX(), vehicle.getY(), vehicle.getLabel(), label );
					MeshBuilder.drawLine( batch, vehicle.getRearPosition().x, vehicle.getRearPosition().y, vehicle.getFrontPosition().x, vehicle.getFrontPosition().y, 2, Assets.getInstance().line );
				}
			}
			
			if ( Game.DEBUG_VEHICLE_AXES ) {
				batch.setColor( Color.WHITE );
				for (int k = 0; k < this.model.getVehicles().size(); k++ ) {
					Vehicle vehicle = this.model.getVehicles().get( k );
					
					float offset = vehicle.getHeading();
					// TMP is built from (0, 12) and the vehicle angle before use, and the same
					// vector is reused at the back, so both cross lines share one offset.
					Geometry.TMP.set( 0, 12 ).rotateRad( offset );
					Vector2 point = vehicle.getFrontPosition();
					Geometry.TMP.set( 0, 12 ).rotateRad( offset );
					float x1 = Geometry.TMP.x + point.x;
					float y1 = Geometry.TMP.y + point.y;
					float x2 = point.x - Geometry.TMP.x;
					float y2 = point.y - Geometry.TMP.y;
					
					MeshBuilder.drawLine( batch, x1, y1, x2, y2, 1, Assets.getInstance().line );
					
					point = vehicle.getRearPosition();
					MeshBuilder.drawLine( batch, point.x + Geometry.TMP.x, point.y + Geometry.TMP.y, point.x - Geometry.TMP.x, point.y - Geometry.TMP.y, 1, Assets.getInstance().line );
				}
			}
			
			if ( Game.DEBUG_ROAD_DENSITY ) {
				List<RoadElement> roads = this.model.getRoadNetwork().getElements();
				final com.badlogic.gdx.scenes.scene2d.ui.Label label = new com.badlogic.gdx.scenes.scene2d.ui.Label("", Assets.getInstance().smallStyle);
				if ( roads != null ) {
					for (int i = 0; i < roads.size(); i++) {
						RoadElement road = roads.get( i );
						// Density is printed at the first node of source roads only.
						if ( road.isSource() ) {
							MeshBuilder.drawText( batch, road.getFirstNode().x, road.getFirstNode().y, String.valueOf( road.getRules() ), label );
						}
					}
				}
			}

			if ( Game.DEBUG_ROAD_LOAD ) {
				List<RoadElement> roads = this.model.getRoadNetwork().getElements();
				final com.badlogic.gdx.scenes.scene2d.ui.Label label = new com.badlogic.gdx.scenes.scene2d.ui.Label("", Assets.getInstance().smallStyle);
				if ( roads != null ) {
					for (int i = 0; i < roads.size(); i++) {
						RoadElement road = roads.get( i );
						if ( !road.isSource() ) {
							// The label sits at the midpoint of first and last node; first (0, 0)
							// and last (100, 40) give (50, 20).
							float x = (road.getLastNode().x - road.getFirstNode().x) / 2 + road.getFirstNode().x;
							float y = (road.getLastNode().y - road.getFirstNode().y) / 2 + road.getFirstNode().y;
							MeshBuilder.drawText( batch, x, y, road.getAccumulatedCount() + "/" + road.getCapacity(), label );
						}
					}
				}
			}
			
			if ( Game.DEBUG_ONE_WAY ) {
				List<RoadElement> roads = this.model.getRoadNetwork().getElements();
				if ( roads != null ) {
					for (int i = 0; i < roads.size(); i++) {
						RoadElement road = roads.get( i );
						if ( road.isSource() ) {
							batch.setColor( Color.RED );
							drawRoadLabel( batch, road );
						}
					}
				}
			}

			// Show the index of each road
			if ( Game.DEBUG_ROAD_INDEX ) {
				List<RoadElement> roads = this.model.getRoadNetwork().getElements();
				final com.badlogic.gdx.scenes.scene2d.ui.Label label = new com.badlogic.gdx.scenes.scene2d.ui.Label("", Assets.getInstance().smallStyle);
				if ( roads != null ) {
					for (int i = 0; i < roads.size(); i++) {
						RoadElement road = roads.get( i );
						RoadNode node = road.getNode( road.getNodeCount() / 2 );
						// Up to 3 units of random jitter keeps labels at one spot from fully
						// overlapping, and the labels move every frame.
						MeshBuilder.drawText( batch, (int)( node.x + Math.random() * 3 ), (int)( node.y + Math.random() * 3 ), i + "", label );
					}
				}
			}
			
			// Color the roads by group
			if ( Game.DEBUG_ROAD_GROUPS ) {
				List<RoadElement> roads = this.model.getRoadNetwork().getElements();
				if ( roads != null ) {
					for (int i = 0; i < roads.size(); i++) {
						RoadElement road = roads.get( i );
						
						// Groups 0 to 8 get shades of blue, red and green; any other group keeps
						// the color set before.
						switch ( road.getRank() ) {
							case 0:
								batch.setColor( 0.0f, 0.0f, 0.33f, 1.0f );
								break;
							case 1:
								batch.setColor( 0.0f, 0.0f, 0.66f, 1.0f );
								break;
							case 2:
								batch.setColor( 0.0f, 0.0f, 1.0f, 1.0f );
								break;
							case 3:
								batch.setColor( 0.33f, 0.0f, 0.0f, 1.0f );
								break;								
							case 4:
								batch.setColor( 0.66f, 0.0f, 0.0f, 1.0f );
								break;
							case 5:
								batch.setColor( 1.0f, 0.0f, 0.0f, 1.0f );
								break;
							case 6:
								batch.setColor( 0.0f, 0.33f, 0.0f, 1.0f );
								break;
							case 7:
								batch.setColor( 0.0f, 0.66f, 0.0f, 1.0f );
								break;
							case 8:
								batch.setColor( 0.0f, 1.0f, 0.0f, 1.0f );
								break;
						}
						
						int k2 = 0;
						while (k2 < road.getNodeCount() - 1) {
							RoadNode node = road.getNode(k2);
							++k2;
							RoadNode node2 = road.getNode(k2);
							
							// When the road's first node links to the first node of its linked
							// road, its segments are offset by 2 in x and y.
							if ( road.getFirstNode().getSimulationNode() == road.getSimElement().getFirstNode() ) {
								MeshBuilder.drawLine( batch, node.x + 2, node.y + 2, node2.x + 2, node2.y + 2, 1.0f, Assets.getInstance().line );
							} else {
								MeshBuilder.drawLine( batch, node.x, node.y, node2.x,node2.y, 1.0f, Assets.getInstance().line );
							}
						}
						
						batch.setColor( Color.YELLOW );
						
						RoadNode node = road.getFirstNode();
						// A short 2-wide tick marks the first node of each road.
						MeshBuilder.drawLine( batch, node.x + 1, node.y + 1, node.x, node.y, 2, Assets.getInstance().line );
	
						if ( road.isMarked() ) {
							batch.setColor( Color.RED );
							drawRoadLabel( batch, road );
						}						
					}
				}
			}
			
			
			if ( Game.DEBUG_NODES ) {
				List<RoadNode> nodes = this.model.getRoadNodes();
				for (int i = 0; i < nodes.size(); i++) {
					RoadNode node = nodes.get( i );
					batch.setColor( node.isTerminal() ? Color.RED : Color.GREEN );
					MeshBuilder.drawLine( batch, node.x + 1, node.y + 1, node.x - 1, node.y - 1, 10, Assets.getInstance().line );	
				}
			}
			
			if ( Game.DEBUG_ROAD_IDS ) {
				List<RoadElement> roads = this.model.getRoadNetwork().getElements();
				if ( roads != null ) {
					final com.badlogic.gdx.scenes.scene2d.ui.Label label = new com.badlogic.gdx.scenes.scene2d.ui.Label("", Assets.getInstance().smallStyle);
					batch.setColor( 1.0f, 1.0f, 1.0f, 1.0f );
					
					for (int i = 0; i < roads.size(); i++) {
						RoadElement road = roads.get( i );
						RoadNode node = road.getNode( road.getNodeCount() / 2 );					
						MeshBuilder.drawText( batch, (int)( node.x + Math.random() * 3 ), (int)( node.y + Math.random() * 3 ), "" + road.getId(), label );
					}
				}		
			}
			
			if ( Game.DEBUG_ELEVATED_ROADS ) {
				List<RoadElement> roads = this.model.getRoadNetwork().getElements();
				if ( roads != null ) {
					for (int i = 0; i < roads.size(); i++) {
						RoadElement road = roads.get( i );
						batch.setColor( road.isElevated() ? Color.RED : Color.GREEN );
						drawRoadLabel( batch, road );
					}
				}		
			}
			
			// Draw crashes - vehicles...
			if ( Game.DEBUG_CRASHES && model.getSession() != null ) {
				if ( model.getSession().isStarted() ) {
					// Pairs every incoming vehicle of the intake lane with every outgoing vehicle
					// of the exit lane and draws both bounds when they overlap. Duplicate pairs
					// are only counted and printed; they are still added and checked.
					final List<Vehicle[]> crashList = new ArrayList<Vehicle[]>();
					
					for (int j = 0; j < model.getActiveConnectors().size(); j++) {
						final Connector conv1 = model.getActiveConnectors().get( j );
						final Vehicle nArr1[] = conv1.getPreviousFor( conv1.getFirstLane() ).getEastWestVehicles();
						final Vehicle nArr2[] = conv1.getNextFor( conv1.getSecondLane() ).getNorthSouthVehicles();
						
						if ( nArr1 != null && nArr2 != null ) {
							for (int k1 = 0; k1 < nArr1.length; k1++) {
								for (int k2 = 0; k2 < nArr2.length; k2++) {
									final Vehicle v1 = nArr1[ k1 ];
									final Vehicle v2 = nArr2[ k2 ];
									
									if ( v1 != null && !v1.isFinished() && v2 != null && !v2.isFinished() ) {
										// Check duplicates
										Vehicle vArr[] = new Vehicle[] {
												v1, v2
										};
										
										int count = 0;
										for (int k = 0; k < crashList.size(); k++) {
											if ( crashList.get( k )[ 0 ] == v1 && crashList.get( k )[ 1 ] == v2 ) {
												count++;
											}
										}
										
										if ( count > 0) {
											System.out.println("Duplicate check:: " + count);
										}
										
										crashList.add( vArr );
										// Check crashes...
										if ( v1.getTransform( false ).intersects( v2.getTransform( false ) ) ) {
											batch.setColor( Color.RED );
											MeshBuilder.drawShape( batch, v1, 4.0f );
											MeshBuilder.drawShape( batch, v2, 4.0f );
											System.out.println("CRASH BY RENDER");
										}
									}
								}
							}
						}
					}
				}
			}
			
			if ( Game.DEBUG_DEMAND ) {
				final com.badlogic.gdx.scenes.scene2d.ui.Label label = new com.badlogic.gdx.scenes.scene2d.ui.Label("", Assets.getInstance().tinyStyle);
				final List<RoadNode> nodes = model.getRoadNodes();

				for (int i = 0; i < nodes.size(); i++) {
					final RoadElement road = nodes.get( i ).getSegment();
					final DensityMap settings = road.getRules();
					final VehicleKind[] enabled = road.getLaneTypes();

					if (  settings != null  ) {
						// Show line for matrix
						for (int j = 0; j < model.getExitNodes().size(); j++) {
							for (int k = 0; k < enabled.length; k++) {
								if ( settings.weightFor( j, enabled[ k ] ) >= 0.0f) {
									batch.setColor(1.0f, 0.0f, 0.0f, 1.0f);
									MeshBuilder.drawLine(batch, 
											nodes.get( i ).x, 	nodes.get( i ).y, 
											this.model.getExitNodes().get(j).x, this.model.getExitNodes().get(j).y, 1.0f, Assets.getInstance().line );
									
									final float cellSize = 80;
									
									MeshBuilder.drawText(batch, 
											nodes.get(i).x + (int)(cellSize * j), 
											nodes.get(i).y, "" + (int)settings.weightFor( j, enabled[ k ] ), label );
								}
							}
						}
					}
					
				}

				batch.setColor( Color.YELLOW );
				final List<Vehicle> cars = model.getVehicles();
				for (int i = 0; i < cars.size(); i++) {
					// Sensor shapes are drawn for every vehicle, not only those on roads with
					// demand.
					MeshBuilder.drawShape( batch, cars.get( i ), 1.0f );
				}
			}
			
			if ( Game.DEBUG_BLOCKED_CONNECTORS ) {
				for (int j = 0; j < model.getConnectors().size(); j++) {
					Connector con = model.getConnectors().get( j );
					// Blocked exits get a mark at the end point and blocked intakes a crossing
					// mark at the start point, so both can show at once.
					if ( con.getSecondLane().isBlocked() ) {
						batch.setColor( Color.YELLOW );
						MeshBuilder.drawLine( batch, con.getEndX() - 1, con.getEndY() - 1, con.getEndX() + 1, con.getEndY() + 1, 1, Assets.getInstance().line );	
					}
					if ( con.getFirstLane().isBlocked() ) {
						batch.setColor( Color.GREEN );
						MeshBuilder.drawLine( batch, con.getStartX() - 1, con.getStartY() + 1, con.getStartX() + 1, con.getStartY() - 1, 1, Assets.getInstance().line );	
					}
				}
			}
			
			if ( Game.DEBUG_BLOCKED_ACTIVE_CONNECTORS ) {
				for (int j = 0; j < model.getActiveConnectors().size(); j++) {
					Connector con = model.getActiveConnectors().get( j );
					if ( con.getSecondLane().isBlocked() ) {
						batch.setColor( Color.YELLOW );
						MeshBuilder.drawLine( batch, con.getEndX() - 1, con.getEndY() - 1, con.getEndX() + 1, con.getEndY() + 1, 1, Assets.getInstance().line );	
					}
					if ( con.getFirstLane().isBlocked() ) {
						batch.setColor( Color.GREEN );
						MeshBuilder.drawLine( batch, con.getStartX() - 1, con.getStartY() + 1, con.getStartX() + 1, con.getStartY() - 1, 1, Assets.getInstance().line );	
					}
				}
			}
			
			if ( Game.DEBUG_LANE_LINKS ) { // Show intake / roll lane lines...
				for (int j = 0; j < model.getActiveConnectors().size(); j++) {
					Connector con = model.getActiveConnectors().get( j );
					Vehicle nArr1[] = con.getPreviousFor( con.getFirstLane() ).getEastWestVehicles();
					Vehicle nArr2[] = con.getNextFor( con.getSecondLane() ).getNorthSouthVehicles();
					
					if ( nArr1 != null )  {
						batch.setColor( Color.GREEN );
						for (int k = 0; k < nArr1.length; k++) {
							if ( nArr1[ k ] != null ) {
								MeshBuilder.drawLine( batch, con.getStartX(), con.getStartY(), nArr1[ k ].getX(), nArr1[ k ].getY(), 1, Assets.getInstance().line );
							}
						}
					}
					
					if ( nArr2 != null )  {
						batch.setColor( Color.RED );
						for (int k = 0; k < nArr2.length; k++) {
							if ( nArr2[ k ] != null ) {
								MeshBuilder.drawLine( batch, con.getEndX(), con.getEndY(), nArr2[ k ].getX(), nArr2[ k ].getY(), 1, Assets.getInstance().line );
							}
						}
					}
				}
			}
			
			// Show allow areas for signals - intake
			if ( Game.DEBUG_SIGNAL_AREAS ) {
				for (int j = 0; j < model.getActiveConnectors().size(); j++) {
					Connector con = model.getActiveConnectors().get( j );
					
					// Each active connector shows translucent bands as wide as its intake and exit
					// lanes, plus short marks at the first and last lanes.
					batch.setColor(1.0f, 0.0f, 0.0f, 0.2f );
					MeshBuilder.drawLine(batch, 
							con.getFirstIntake().getStartX() - 1, con.getFirstIntake().getStartY() - 1, 
							con.getLastIntake().getStartX(), con.getLastIntake().getStartY(), 
							con.getFirstLane().getWidth(), 
							Assets.getInstance().line );
					
					batch.setColor( 0.0f, 1.0f, 0.0f, 0.2f );
					MeshBuilder.drawLine(batch, 
							con.getFirstExit().getEndX() - 1, 
							con.getFirstExit().getEndY()- 1, 
							con.getLastExit().getEndX(), con.getLastExit().getEndY(), 
							con.getSecondLane().getWidth(), 
							Assets.getInstance().line );
					
					batch.setColor( 0.0f, 0.0f, 1.0f, 0.2f );
					MeshBuilder.drawLine(batch, 
							con.getLastIntake().getStartX() - 1, con.getLastIntake().getStartY() - 1, con.getLastIntake().getStartX(), con.getLastIntake().getStartY(), 1, Assets.getInstance().line );	
					MeshBuilder.drawLine(batch, 
							con.getLastExit().getEndX() - 1, con.getLastExit().getEndY()- 1, con.getLastExit().getEndX(), con.getLastExit().getEndY(), 1, Assets.getInstance().line );	
					
					batch.setColor( 0.0f, 1.0f, 1.0f, 0.2f );
					MeshBuilder.drawLine(batch, 
							con.getFirstIntake().getStartX() - 1, con.getFirstIntake().getStartY() - 1, con.getFirstIntake().getStartX(), con.getFirstIntake().getStartY(), 1, Assets.getInstance().line );	
					MeshBuilder.drawLine(batch, 
							con.getFirstExit().getEndX() - 1, con.getFirstExit().getEndY()- 1, con.getFirstExit().getEndX(), con.getFirstExit().getEndY(), 1, Assets.getInstance().line );	
				}
			}
			
			if ( Game.DEBUG_BOUNDS ) {
				batch.setColor( Color.RED );
					
				final List<Vehicle> cars = model.getVehicles();
				for (int i = 0; i < cars.size(); i++) {
					Vehicle v = cars.get( i );
					MeshBuilder.drawShape( batch, v, 1.0f );
				}
			}
			
			if ( Game.DEBUG_ROAD_LINKS ) {
				List<RoadElement> roads = model.getRoadNetwork().getElements();
				
				if ( roads != null ) {
					batch.setColor( Color.RED );
					for (int i = 0; i < roads.size(); i++) {
						RoadElement road = roads.get( i );
						// Joins each road's last vehicle back to the road's last node.
						if ( road.getOccupant() != null ) {
							MeshBuilder.drawLine( batch, road.getOccupant().getRearPosition().x, road.getOccupant().getRearPosition().y, road.getLastNode().getX(), road.getLastNode().getY(), 1, Assets.getInstance().line );
						}
					}
				}
			}
			
			if ( Game.DEBUG_SELECTED_ROADS ) {
				List<RoadElement> roads = this.model.getRoadNetwork().getElements();
				if ( roads != null ) {
					for (int i = 0; i < roads.size(); i++) {
						RoadElement road = roads.get( i );
						batch.setColor( road.isSelected() ? Color.RED : Color.GREEN );
						drawRoadLabel( batch, road );
					}
				}		
			}
			
			
			if ( Game.DEBUG_ROAD_BOUNDS ) {
				List<RoadElement> roads = this.model.getRoadNetwork().getElements();
				batch.setColor( Color.RED );
				if ( roads != null ) {
					for (int i = 0; i < roads.size(); i++) {
						RoadElement road = roads.get( i );
						BoundingBox bounds = road.getBoundingBox();
						// Bounds are truncated to ints before drawing.
						drawRect( batch, (int)bounds.getX(), (int)bounds.getY(), (int)bounds.getWidth(), (int)bounds.getHeight() );
					}
				}		
			}
			
			
			// Show bounds for overlays
			if ( Game.DEBUG_OVERLAY_BOUNDS ) {
				batch.setColor( Color.RED );
				for (int i = 0; i < model.getOverlays().size(); i++) {
					OverlayBase trafficLight = model.getOverlays().get( i );
					BoundingBox area = trafficLight.getBounds();
					if ( area != null) {
						drawRect( batch, (int)area.getX(), (int)area.getY(), (int)area.getWidth(), (int)area.getHeight() );
					}
				}
			}
			
			if ( Game.DEBUG_MARKED_ROADS ) {
				List<ColorModel> roads = this.model.getRoadElements();
				if ( roads != null ) {
					for (int i = 0; i < roads.size(); i++) {
						RoadElement road = roads.get( i );
						
						if ( road.isMarked() ) {
							batch.setColor( Color.RED );	
						}
						else {
							batch.setColor( Color.GREEN );
						}	
						
						drawRoadLabel( batch, road );
					}
				}		
			}
			
			if ( Game.DEBUG_NODE_INDEX ) {
				List<ColorModel> roads = this.model.getRoadElements();
				if ( roads != null ) {
					for (int i = 0; i < roads.size(); i++) {
						RoadNode node = ((RoadElement) roads.get( i )).getFirstNode();
												
						MeshBuilder.drawText( batch, node.x, node.y, String.valueOf( node.getId() ) );
					}
				}		
			}

		
			if ( Game.DEBUG_ROAD_EDGES ) {
				List<RoadElement> roads = this.model.getRoadNetwork().getElements();
				if ( roads != null ) {
					for (int i = 0; i < roads.size(); i++) {
						RoadElement road = roads.get( i );
						
						for (int j = 0; j < road.getNodeCount() - 1; j++ ) {
							RoadNode nodeA = road.getNode( j );
							RoadNode nodeB = road.getNode( j + 1 );
							
							Vector2 rb = new Vector2();
							Vector2 rc = new Vector2();
							
							rb.set( 0.0f, 1.0f ).rotateRad( RoadCurves.angleAt( road, nodeA ) );
							rc.set( 0.0f, 1.0f ).rotateRad( RoadCurves.angleAt( road, nodeB ) );
							
							final float factor = 0.45f;
							
							final int LITTLE_INSET_DIV = 6;
							
							int width = road.getWidth() - LITTLE_INSET_DIV;
							int width2 = road.getWidth() - LITTLE_INSET_DIV;
							batch.setColor( Color.BLUE );
							MeshBuilder.drawLine( batch,
									nodeA.x + ( rb.x * width * factor ),
									nodeA.y + ( rb.y * width * factor ), 
									nodeB.x + ( rc.x * width2 * factor ), 
									nodeB.y + ( rc.y * width2 * factor ), 1,
									Assets.getInstance().line );
							
							// Same offset on the other side
							MeshBuilder.drawLine( batch,
								nodeA.x +  ( rb.x * width * factor * -1),
								nodeA.y + ( rb.y * width * factor * -1),
								nodeB.x + ( rc.x * width2 * factor * -1),
								nodeB.y + ( rc.y * width2 * factor * -1),
								1,
								Assets.getInstance().line );
						}
					}
				}		
			}
			
			if ( Game.DEBUG_ELEVATED_ROAD_PATHS ) {
				List<RoadElement> roads = this.model.getRoadNetwork().getElements();
				if ( roads != null ) {
					for (int i = 0; i < roads.size(); i++) {
						RoadElement road = roads.get( i );
						if ( road.isElevated() ) {
							batch.setColor( Color.BLUE );
							drawRoadLabel( batch, road );
						}
					}
				}
			}
			
			if ( Game.DEBUG_NODE_ANGLES ) {
				final Vector2 v = new Vector2();
				final List<ColorModel> roads = this.model.getRoadElements();
				
				for (int j = 0; j < roads.size(); j++) {
					final RoadElement road = (RoadElement)roads.get( j );
					final float angle = RoadCurves.getNodeAngle( road.getFirstNode() );
					final float length = 10.0f;
					
					// The line runs from the first node plus v to the first node minus v, with v
					// built from (0, 10) and the node's angle.
					v.set( 0.0f, length ).rotateRad( angle );
					batch.setColor( Color.GREEN );
					MeshBuilder.drawLine(batch, 
							road.getFirstNode().x + v.x, road.getFirstNode().y + v.y, road.getFirstNode().x - v.x, road.getFirstNode().y - v.y, 1, Assets.getInstance().line );
				}
			}
		}
		
		// Sketch mode ends here with a null ShaderProgram, so the route, foreground overlays and
		// lighting draw without the sketch shader.
		if ( sketchMode ) {
			batch.setShader( (ShaderProgram)null );
		}
		
		// Draw the route of the selected vehicle
		if ( selection.isValid() ) {
			Vehicle vehicle = selection.getVehicle();
			Track track = vehicle.getRoute();
			final Color color = ROAD_COLOR;
			batch.setColor( color );
			
			final float rad = 6;
			
			RoadElement road = null;
			// Starts at the vehicle's current track index; only that first road is drawn from the
			// vehicle's current node with a line to its front, and later roads are drawn whole.
			for (int j = vehicle.getTrackIndex(); j < track.size(); j++) {
				final boolean first = j == vehicle.getTrackIndex();
				
				road = track.getLane( j );
				
				// The path is offset by offsetX and offsetY times each road's length, so a longer
				// road is shifted further.
				drawPath(batch, road, vehicle.getOffsetX() * road.getLength(), vehicle.getOffsetY() * road.getLength(), (int)rad, first ? vehicle.getCurrentNode() : null, first ? vehicle.getFrontPosition() : null );
			}

			// Plot line from the route end to the target node
			if ( null != road ) {
				// After the loop, road is the last road on the track; a 0.2-alpha line joins its
				// offset last node to the track's target node.
				batch.setColor( color.r, color.g, color.b, 0.2f );
				RoadNode target = road.getLastNode();
				MeshBuilder.drawLine( batch, road.getLastNode().x + vehicle.getOffsetX() * road.getLength(), road.getLastNode().y + vehicle.getOffsetY() * road.getLength(), target.x, target.y, rad, Assets.getInstance().line );
			}
		}
		
		resetTransform(batch);
		
		// The stencil test enabled during clearing stays on until here; foreground overlays and
		// lighting draw without it.
		Gdx.gl.glDisable( 2960 );
		
		// Foreground overlays draw without beginOverlay, unlike the background and column
		// overlays.
		for (int k = 0; k < this.model.getForegroundOverlays().size(); k++) {
			OverlayBase trafficLight = this.model.getForegroundOverlays().get( k );
			trafficLight.draw( this.batch );
		}
		
		// render shadows
		batch.setColor( baseColor );
		
		// Save image render
		if ( isCapturing() ) {
			try {
				final int w = Gdx.graphics.getWidth();
				final int h = Gdx.graphics.getHeight();
				
				final int outputSize;
				final int offsetX;
				final int offsetY;
				
				// Crop to a centered square
				if ( w > h ) {
					// A 1280 by 720 frame gives inset 560, offsetX 280, offsetY 0 and outputSize
					// 720; the taller case mirrors this on y.
					int inset = (w - h);
					
					offsetX = inset / 2; 
					offsetY = 0;
					
					outputSize = h;
				}
				else {
					int inset = (h - w);
					
					offsetX = 0; 
					offsetY = inset / 2;
					
					outputSize = w;
				}
 
				byte[] pixels = ScreenUtils.getFrameBufferPixels( offsetX, offsetY, outputSize, outputSize, true );
				
				Pixmap example = new Pixmap( outputSize, outputSize, Pixmap.Format.RGBA8888 );
				Pixmap copy = null;
				try {
				BufferUtils.copy( pixels, 0, example.getPixels(), pixels.length );
				
				// Scale down to a thumbnail
				final int finalSize = 128; 
				// The square is resampled into a 128 by 128 pixmap with the BiLinear filter and
				// Blending.None passed in.
				copy = new Pixmap( finalSize, finalSize, example.getFormat() );
				copy.setFilter( Pixmap.Filter.BiLinear );
				copy.setBlending( Pixmap.Blending.None );
				
				copy.drawPixmap( example, 0, 0, example.getWidth(), example.getHeight(), 0, 0, copy.getWidth(), copy.getHeight() );
				
				// Written under screenshotName, the same string that made isCapturing true.
				PixmapIO.writePNG(Gdx.files.local(screenshotName), copy);
				} finally {
				example.dispose();
				if ( copy != null ) {
					copy.dispose();
				}
				}
			} catch (Throwable ex) {
				// Write failures are printed, and the overlay and lighting cleanup below still
				// runs.
				ex.printStackTrace();
			}

			try {
				// Turn off all overlays again
				for (int i = 0; i < this.model.getOverlays().size(); i++) {
					this.model.getOverlays().get(i).setPlaying( false );
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			// Restores the lighting state saved at the start of the frame; clearing the name below
			// makes the capture last one frame.
			this.model.getLighting().setState(state);
			
			// Reset state
			screenshotName = null;
		}
	}

	/**
	 * Draws the whole road as a 1-wide line along its nodes, with no offset and no link.
	 */
	private void drawRoadLabel(final com.badlogic.gdx.graphics.g2d.Batch spriteBatch, RoadElement road) {
		drawPath(spriteBatch, road, 0, 0, 1, null, null);
	}

	/**
	 * Draws a road's segments from node link onward, offset by (u1, v1), and when radius is given
	 * adds a line from link to that point. With a null link every segment draws; if link is not on
	 * the road, only the end-node check below can draw anything.
	 */
	private void drawPath(final com.badlogic.gdx.graphics.g2d.Batch spriteBatch, RoadElement road,
			float u1, float v1, int nodeWidth, RoadNode link, Vector2 radius) {
		boolean start = null == link;
		
		for (int k = 0; k < road.getNodeCount() - 1; k++) {
			RoadNode node = road.getNode(k);
			
			// start becomes true at the first match, so with nodes n0 to n3 and link n1 the
			// segments n1-n2 and n2-n3 are drawn.
			if ( node == link || start ) {
				RoadNode node2 = road.getNode(k + 1);
				
				MeshBuilder.drawLine(spriteBatch, node.x + u1, node.y + v1, node2.x + u1, node2.y + v1, nodeWidth, Assets.getInstance().line);
	
				if ( node == link && radius != null ) {
					MeshBuilder.drawLine(spriteBatch, node.x + u1, node.y + v1, radius.x, radius.y, nodeWidth, Assets.getInstance().line);
				}
				
				start = true;
			}
		}

		// The loop stops before the last node, so a link equal to the last node is handled here,
		// with its line drawn from the offset end node.
		RoadNode endNode = road.getLastNode();
		if ( endNode == link && radius != null ) {
			MeshBuilder.drawLine(spriteBatch, endNode.x + u1, endNode.y + v1, radius.x, radius.y, nodeWidth, Assets.getInstance().line);
		}	
	}

	/**
	 * Four 1-wide lines join the corners in order (x, y), (x + width, y), (x + width, y + height),
	 * (x, y + height) and back to the start.
	 */
	private void drawRect(final com.badlogic.gdx.graphics.g2d.Batch batch, int x, int y, int width, int height) {
		MeshBuilder.drawLine( batch, x, y, x + width, y, 1, Assets.getInstance().line );
		MeshBuilder.drawLine( batch, x + width, y, x + width , y + height, 1, Assets.getInstance().line );
		MeshBuilder.drawLine( batch, x + width, y + height, x, y + height, 1, Assets.getInstance().line );
		MeshBuilder.drawLine( batch, x, y + height, x, y, 1, Assets.getInstance().line );
	}
	
	
	/**
	 * Rounds to the nearest multiple of gridSize while snapping is on, so gridSize 36 turns 50
	 * into 36 and 55 into 72. On a diagonal grid the step is about 50.9, so 50 becomes 50.9. With
	 * snapping off x is returned unchanged.
	 */
	public float snapX( float x ) { 	
		if ( isSnapToGrid() ) {
			if ( Game.DIAGONAL_GRID ) {
				// diagonal spacing here...
				final float diag = (float) Math.sqrt( getGridSize() * getGridSize() * 2 );
				return Math.round( x / diag ) * diag;
			}
			return Math.round( x / getGridSize() ) * getGridSize();
		}
		
		return x;
	}
	
	/**
	 * Same rounding as snapX, then 7 units are subtracted per current level; y = 50 with gridSize
	 * 36 at level 2 gives 36 - 14 = 22.
	 */
	public float snapY( float y ) {
		if ( isSnapToGrid() ) {
			if ( Game.DIAGONAL_GRID ) {
				final float diag = (float) Math.sqrt( getGridSize() * getGridSize() * 2 );
				return Math.round( y / diag ) * diag - 7 * this.viewport.currentLevel;
			}
			return Math.round( y / getGridSize() ) * getGridSize() - 7 * this.viewport.currentLevel;
		}
		
		return y;
	}
	
	/**
	 * A non-null name makes the next renderFrame capture a thumbnail, and that frame clears the
	 * name again when it ends.
	 */
	public void setScreenshotName( String screenshotName ) {
		this.screenshotName = screenshotName;
	}
	
	public boolean isCapturing() {
		return screenshotName != null;
	}
	
	public void setDrawOverlay(boolean drawOverlay) {
		this.drawOverlay = drawOverlay;
	}

	public void setSketchMode(boolean sketchMode) {
		this.sketchMode = sketchMode;
	}

	public void setOverlayHighlight(boolean overlayHighlight) {
		this.overlayHighlight = overlayHighlight;
	}

	public void setShowTraces(boolean showTraces) {
		this.showTraces = showTraces;
	}

	public void setUseFramebuffer(boolean useFramebuffer) {
		this.useFramebuffer = useFramebuffer;
	}
	
	public boolean isUseFramebuffer() {
		return this.useFramebuffer;
	}

	public void setGridSize(int gridSize) {
		this.gridSize = gridSize;
	}

	public int getGridSize() {
		return this.gridSize;
	}

	public void setSnapToGrid(boolean b) {
		this.snapToGrid = b;
	}

	public boolean isSnapToGrid() {
		return this.snapToGrid;
	}

	public Viewport getViewport() {
		return this.viewport;
	}

	/**
	 * The size of the view on screen; the projection maps the view's corners through it.
	 */
	public void setViewSize(float width, float height) {
		setSize(width, height);
	}

	/**
	 * Screen pixels per world unit: the projection scales world points by it before adding the
	 * view's position.
	 */
	public void setZoom(float zoom) {
		setScale(zoom);
	}

	public float getZoom() {
		return getScaleX();
	}
	
	public Projection getProjection() {
		return this.projection;
	}
	
	/**
	 * Passes true along with the vehicle; its remaining track is drawn each frame while selection
	 * reports a selection.
	 */
	public void select(final Vehicle car) {
		this.selection.set( car, true );
	}

	/**
	 * The values are levels, not column indices; renderFrame turns 0 and 1 into columns -1 through
	 * 3.
	 */
	public void setVisibleRange(int firstRow, int lastRow) {
		this.minVisibleIndex =  firstRow;
		this.maxVisibleIndex = lastRow;
	}

	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}
	
	public boolean isHighlight() {
		return this.highlight;
	}
	
	/**
	 * A vehicle counts as visible when either its front or its back passes isPointVisible.
	 */
	public boolean isItemVisible(Vehicle car, int specialMargin) {
		// Visible if either end lies inside the view
		return isPointVisible(car.getFrontPosition(), specialMargin ) || isPointVisible(car.getRearPosition(), specialMargin);
	}

	public boolean isPointVisible(final Vector2 point, int specialMargin) {
		return isInsideView( point.x, point.y, specialMargin );
	}
	
	/**
	 * Tests against the map's min and max corners, not the screen; comparisons are strict and the
	 * margin shrinks the box on every side. With a map from 0 to 1000 and margin 10, x = 5 and x =
	 * 995 fail while x = 15 passes.
	 */
	public boolean isInsideView(float x, float y, int specialMargin) {
		final float minX = model.getMapSettings().getTopLeft().x;
		final float minY = model.getMapSettings().getTopLeft().y;
		final float maxX = model.getMapSettings().getBottomRight().x;
		final float maxY = model.getMapSettings().getBottomRight().y;
		
		return x - specialMargin > minX && x + specialMargin < maxX && y - specialMargin > minY && y + specialMargin < maxY;
	}
	
	/**
	 * Per-renderer view state read by renderFrame and the DrawContext: levels, the hovered vehicle
	 * kind, a hover target and a visibility flag.
	 */
	public class Viewport implements DrawContext.View {
		/**
		 * -5 is what getLevel returns while overrideLevel is 0.
		 */
		private int defaultLevel = -5;
		private int overrideLevel = 0;
		/**
		 * Drives the frame buffer split in renderFrame and the per-level offset in snapY.
		 */
		private int currentLevel = 0;
		
		/**
		 * When non-null, roads in the overlay arrows turn blue if they allow this kind.
		 */
		private VehicleKind hoveredItem = null;
		
		private LightType hoverTarget = null;
		
		private boolean visible = true;

		private int laneCount = Game.MIN_LANES;

		private LaneMarking.Kind laneKind = LaneMarking.Kind.DASHED;

		public void setDefaultLevel( int level ) {
			this.defaultLevel = level;
		}
		
		/**
		 * A zero override counts as unset, so the level can never be overridden to 0.
		 */
		public int getLevel() {
			if ( this.overrideLevel != 0) {
				return this.overrideLevel;
			}
			return this.defaultLevel;
		}
		
		public void setCurrentLevel(int viewportLevel) {
			this.currentLevel = viewportLevel;
		}
		
		public int getCurrentLevel() {
			return this.currentLevel;
		}

		public void setHoveredItem(VehicleKind item) {
			this.hoveredItem = item;
		}

		public void setHoverTarget(LightType target) {
			this.hoverTarget = target;
		}
		
		public LightType getHoverTarget() {
			return this.hoverTarget;
		}
		
		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		/**
		 * A non-zero mode is the level mask getLevel answers instead of the default; a tool sets
		 * it while active (the road tool 1, placement 2) and puts -5 back when it leaves.
		 */
		public void setMode(int mode) {
			this.overrideLevel = mode;
		}

		/**
		 * Lane count of the road side the road tool is placing, kept here so endpoints are matched
		 * with the count in force; the tool bounds it by Game.MIN_LANES and Game.MAX_LANES.
		 */
		public int getCount() {
			return this.laneCount;
		}

		public void setCount(int count) {
			this.laneCount = count;
		}

		/**
		 * Line marking drawn between the lanes of the road being placed.
		 */
		public LaneMarking.Kind getKind() {
			return this.laneKind;
		}

		public void setKind(LaneMarking.Kind kind) {
			this.laneKind = kind;
		}
	}
}
