/*
 * Describes a fixed 60 by 16 house, 7 units high, built on Model. Its refresh adds a roof quad
 * raised by the height and two wall quads along the edges from mCorner3, and its computeShadow
 * turns the base side shadow values into the two wall colours. Forced shadow sides 1 and 2 keep
 * the side shadows on the same edges as the walls, whatever the light direction.
 */
package se.nornevan.software.trafficbuilder.roadside;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.game.color.ColorSet;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class House2 extends Model {
	private ColorSet mColor = new ColorSet(-1, ColorEffect.fromBytes(70, 70, 70, 255));
	private Color mSide1Color = new Color();
	private Color mSide2Color = new Color();
	private final float[] mVertsRoof = MeshBuilder.newQuadArray();
	private final float[] mVertsWall1 = MeshBuilder.newQuadArray();
	private final float[] mVertsWall2 = MeshBuilder.newQuadArray();

	public House2(LightType lightType) {
		super(lightType);
		mForcedTopShadow = true;
		// Side 1 follows mCorner2 to mCorner3 and side 2 follows mCorner3 to mCorner4, the edges
		// of wall 2 and wall 1, which is why the side textures below are swapped.
		mForcedShadowSide1 = 1;
		mForcedShadowSide2 = 2;
		mCorner1.set(-30, -8);
		mCorner2.set(30, -8);
		mCorner3.set(30, 8);
		mCorner4.set(-30, 8);
		// Only the house itself and the angle indicator are registered, not the four corner
		// handles the base registers.
		setEditorPoints(this, mAngleRotationVector);
		setRenderMask(24);
	}

	@Override
	public void drawSelection(DrawContext context) {
		// Shadow data is refreshed on every selection pass, but the shadow is drawn only while
		// selecting.
		updateShadow(context);
		if (context.shadowsEnabled()) {
			drawShadow(context, false);
		}
	}

	@Override
	public void drawBack(DrawContext context) {
		draw(context);
	}

	@Override
	protected void drawWalls(DrawContext context) {
		context.setColor(mSide1Color);
		MeshBuilder.drawOffsetVertices(context.getBatch(), 0, 0, mVertsWall1, Assets.getInstance().wall1Texture);
		context.setColor(mSide2Color);
		MeshBuilder.drawOffsetVertices(context.getBatch(), 0, 0, mVertsWall2, Assets.getInstance().wall2Texture);
	}

	@Override
	protected void drawRoof(DrawContext context) {
		context.setColor(mColor.getColor());
		MeshBuilder.drawOffsetVertices(context.getBatch(), 0, 0, mVertsRoof, Assets.getInstance().roofTexture);
	}

	@Override
	protected void refresh() {
		super.refresh();
		float height = getHeight();
		// Roof corners go in order 1, 2, 3, 4 lifted by the height; each wall spans from ground
		// level up to the roof along its edge.
		MeshBuilder.fillQuadVertices(Color.WHITE, Assets.getInstance().roofTexture, mVertsRoof, mCorner1.x,
				mCorner1.y - height, mCorner2.x, mCorner2.y - height, mCorner3.x, mCorner3.y - height,
				mCorner4.x, mCorner4.y - height);
		MeshBuilder.fillQuadVertices(Color.WHITE, Assets.getInstance().wall1Texture, mVertsWall1, mCorner3.x,
				mCorner3.y, mCorner4.x, mCorner4.y, mCorner4.x, mCorner4.y - height, mCorner3.x,
				mCorner3.y - height);
		MeshBuilder.fillQuadVertices(Color.WHITE, Assets.getInstance().wall2Texture, mVertsWall2, mCorner3.x,
				mCorner3.y, mCorner2.x, mCorner2.y, mCorner2.x, mCorner2.y - height, mCorner3.x,
				mCorner3.y - height);
	}

	@Override
	protected void computeShadow(RenderContext renderContext) {
		super.computeShadow(renderContext);
		// Wall colours depend on the side values the base call has just set, so the super call
		// must come first.
		ColorEffect.brightenInto(mColor.getColor(), mSide1Shadow, mSide1Color);
		ColorEffect.brightenInto(mColor.getColor(), mSide2Shadow, mSide2Color);
	}

	@Override
	protected TextureRegion getSide1Texture() {
		return Assets.getInstance().wall2Texture;
	}

	@Override
	protected TextureRegion getSide2Texture() {
		return Assets.getInstance().wall1Texture;
	}

	@Override
	protected TextureRegion getRoofTexture() {
		return Assets.getInstance().roofTexture;
	}

	@Override
	public float getHeight() {
		return 7f;
	}

	@Override
	protected boolean hasWalls() {
		return true;
	}
}
