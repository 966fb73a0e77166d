/*
 * Builds and submits textured vertex data for lines, quads, junction pieces, outlines and text.
 * Quad data holds four vertices of five floats each (x, y, packed color, u, v), written by
 * setQuadVertex. Junction data holds four vertices of three floats (x, y, v), written by
 * setTriangleVertex and widened to five floats by drawTriangles before submission. The static
 * scratch objects are shared by every call, so an array one call fills is overwritten by the next
 * such call and must be copied to be kept.
 */
package se.nornevan.software.trafficbuilder.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.world.shape.geom.Path;
import se.nornevan.software.trafficbuilder.world.shape.geom.Point;
import se.nornevan.software.trafficbuilder.world.shape.geom.Segment;

public class MeshBuilder {

    private static final Vector2 tmpVector = new Vector2();

    /**
     * drawLine writes its vertices here, so every drawLine call rewrites this same 20-float array.
     */
    private static final float[] emptyQuad      = newQuadArray();
    private static final float[] tmpVertex      = new float[5];
    /**
     * Twenty floats hold exactly four five-float vertices, the most drawOffsetVertices and
     * drawTriangles can stage at once, and both submit the full array.
     */
    private static final float[] tmpVertices    = new float[20];

    public static void drawLine(Batch batch, float x1, float y1, float x2, float y2, float thickness, TextureRegion region) {
        drawLine(batch, x1, y1, x2, y2, thickness, region, false);
    }

    /**
     * Fills the shared emptyQuad, using batch.getColor() as the color, and submits it straight
     * away.
     */
    public static void drawLine(Batch batch, float x1, float y1, float x2, float y2, float thickness, TextureRegion region, boolean lengthenTexture) {
        drawVertices(batch, buildLineVertices(batch.getColor(), x1, y1, x2, y2, thickness, region, emptyQuad, lengthenTexture), region);
    }

    public static float[] newQuadArray() {
        return new float[5 * 4];
    }

    /**
     * Four junction vertices of three floats each (x, y, v), the layout that buildJunctionVertices
     * writes and drawTriangles reads.
     */
    public static float[] newTriangleArray() {
        return new float[3 * 4];
    }

    public static float[] buildLineVertices(Color color, float x1, float y1, float x2, float y2, float thickness, TextureRegion region, float[] store) {
        return buildLineVertices(color, x1, y1, x2, y2, thickness, region, store, false);
    }

    /**
     * Turns a segment into a rectangle of the given thickness: (dx, dy) is scaled to length
     * thickness / 2, and its perpendicular (yCorrect, -xCorrect) is added and subtracted at both
     * ends.
     */
    public static float[] buildLineVertices(Color color, float x1, float y1, float x2, float y2, float thickness, TextureRegion region, float[] store, boolean lengthenTexture) {

        float xCorrect;
        float yCorrect;
        {
            float dx = (x2 - x1);
            float dy = (y2 - y1);

            float length = (float) (1 / Math.sqrt((dx * dx + dy * dy)));
            float d2 = thickness / 2 * length;

            xCorrect = dx * d2;
            yCorrect = dy * d2;
        }

        // For (0, 0) to (10, 0) with thickness 4, d2 is 0.2, xCorrect is 2 and yCorrect is 0,
        // giving corners (0, -2), (0, 2), (10, 2) and (10, -2) in order around the rectangle.
        float xa1 = x1 + yCorrect;
        float ya1 = y1 - xCorrect;

        float xa = x1 - yCorrect;
        float ya = y1 + xCorrect;

        float xb = x2 - yCorrect;
        float yb = y2 + xCorrect;

        float xb1 = x2 + yCorrect;
        float yb1 = y2 - xCorrect;

        float packedColor = color.toFloatBits();
        float lengthenY = region.getV2();

        // With lengthenTexture, the far-end v is scaled by segment length over
        // region.getRegionHeight(), so a segment three times region.getRegionHeight() long triples
        // region.getV2(). Without it, every segment gets the same v range.
        if (lengthenTexture) {
            float length = Geometry.distance(x1, y1, x2, y2);
            lengthenY *= length / region.getRegionHeight();
        }


        // Vertices 0 and 3 take u from region.getU() and vertices 1 and 2 from region.getU2(). The
        // start pair takes v from region.getV() and the end pair takes lengthenY.
        setQuadVertex(store, 0, xa1, ya1, packedColor, region.getU(), region.getV());
        setQuadVertex(store, 1, xa, ya, packedColor, region.getU2(), region.getV());
        setQuadVertex(store, 2, xb, yb, packedColor, region.getU2(), lengthenY);
        setQuadVertex(store, 3, xb1, yb1, packedColor, region.getU(), lengthenY);

        return store;
    }

    public static float[] buildQuadVertices(Color color, float x1, float y1, float x2, float y2, float x3, float y3, TextureRegion region, float[] store) {

        float packedColor = color.toFloatBits();
        setQuadVertex(store, 0, x1, y1, packedColor, region.getU(), region.getV());
        // Vertices 0 and 1 both sit at (x1, y1), so the four-vertex quad covers only the triangle
        // x1, x2, x3 while keeping the u/v corners of a full quad.
        setQuadVertex(store, 1, x1, y1, packedColor, region.getU2(), region.getV());
        setQuadVertex(store, 2, x2, y2, packedColor, region.getU2(), region.getV2());
        setQuadVertex(store, 3, x3, y3, packedColor, region.getU(), region.getV2());

        return store;
    }

    /**
     * Each angle argument comes from tmpVector built from two points shifted by the matching Y
     * offset. It is read out with angleRad() before tmpVector is reused for the next argument, and
     * noSkew is always false here.
     */
    public static float buildJunctionVertices(Color color, Vector2 cutPointL, Vector2 cutPointR, Vector2 prevPoint, Vector2 nextPoint, int roadWidth, TextureRegion region, float vOffset, float[] store, float startOffsetY, float endOffsetY, float textureLength) {
        return buildJunctionVertices(color, cutPointL, cutPointR,
                tmpVector.set(cutPointL.x, cutPointL.y + startOffsetY).sub(prevPoint.x, prevPoint.y + startOffsetY).angleRad(),
                tmpVector.set(nextPoint.x, nextPoint.y + endOffsetY).sub(cutPointR.x, cutPointR.y + endOffsetY).angleRad(),
                roadWidth, region, vOffset, store, startOffsetY, endOffsetY, textureLength, false);
    }

    public static float buildJunctionVertices(Color color, Vector2 cutPointL, Vector2 cutPointR, Vector2 prevPoint, float endAngle, int roadWidth, TextureRegion region, float vOffset, float[] store, float startOffsetY, float endOffsetY, float textureLength) {
        return buildJunctionVertices(color, cutPointL, cutPointR,
                tmpVector.set(cutPointL.x, cutPointL.y + startOffsetY).sub(prevPoint.x, prevPoint.y + startOffsetY).angleRad(),
                endAngle, roadWidth, region, vOffset, store, startOffsetY, endOffsetY, textureLength, false);
    }

    public static float buildJunctionVertices(Color color, Vector2 cutPointL, Vector2 cutPointR, float startAngle, Vector2 nextPoint, int roadWidth, TextureRegion region, float vOffset, float[] store, float startOffsetY, float endOffsetY, float textureLength) {
        return buildJunctionVertices(color, cutPointL, cutPointR, startAngle,
                tmpVector.set(nextPoint.x, nextPoint.y + endOffsetY).sub(cutPointR.x, cutPointR.y + endOffsetY).angleRad(),
                roadWidth, region, vOffset, store, startOffsetY, endOffsetY, textureLength, false);
    }

    // Writes four (x, y, v) vertices and returns the v coordinate reached at the end point
    public static float buildJunctionVertices(Color color, Vector2 cutPointL, Vector2 cutPointR, float startAngle, float endAngle, int roadWidth, TextureRegion region, float vOffset, float[] store, float startOffsetY, float endOffsetY, float textureLength, boolean noSkew) {
        // Both sides are offset by half the road width along the vector that Geometry.miterVector
        // writes into tmpVector.
        float xCorrect = roadWidth / 2f;
        // The v span follows the chord from cutPointL to cutPointR, e.g. a chord of 200 with
        // textureLength 2 and region.getRegionHeight() of 50 gives region.getV2() times 2.
        float lengthenY = region.getV2() * (Geometry.distance(cutPointL.x, cutPointL.y, cutPointR.x, cutPointR.y) / textureLength / region.getRegionHeight());

        float joinNarrowAngle = tmpVector.set(cutPointR).sub(cutPointL).angleRad();
        float fixedBoostLeft = startAngle;
        // Unless noSkew is set, the second miter argument is half the gap between the end's angle
        // and the chord's angle, e.g. start 0.6 and chord 0.2 give 0.2. With noSkew it is 0.
        float fixedBoostRight = noSkew ? 0f : (startAngle - joinNarrowAngle) / 2;
        {
            Geometry.miterVector(fixedBoostLeft, fixedBoostRight, tmpVector);
            // The start pair is cutPointL minus and then plus the scaled vector, both raised by
            // startOffsetY and given v of region.getV() plus vOffset.
            setTriangleVertex(store, 0, cutPointL.x - tmpVector.x * xCorrect, cutPointL.y - tmpVector.y * xCorrect + startOffsetY, region.getV() + vOffset);
            setTriangleVertex(store, 1, cutPointL.x + tmpVector.x * xCorrect, cutPointL.y + tmpVector.y * xCorrect + startOffsetY, region.getV() + vOffset);
        }

        {
            fixedBoostLeft = endAngle;
            fixedBoostRight = noSkew ? 0f : (endAngle - joinNarrowAngle) / 2;
            Geometry.miterVector(fixedBoostLeft, fixedBoostRight, tmpVector);
            // The end pair is written plus and then minus, the reverse of the start pair, so
            // vertices 0 to 3 run around the outline of the piece instead of crossing it.
            float x3 = cutPointR.x + tmpVector.x * xCorrect;
            float y3 = cutPointR.y + tmpVector.y * xCorrect + endOffsetY;
            float lengthenY2 = lengthenY + vOffset;
            setTriangleVertex(store, 2, x3, y3, lengthenY2);

            float x4 = cutPointR.x - tmpVector.x * xCorrect;
            float y4 = cutPointR.y - tmpVector.y * xCorrect + endOffsetY;
            setTriangleVertex(store, 3, x4, y4, lengthenY2);
        }

        return lengthenY + vOffset;
    }


    /**
     * Submits the whole array as it is, stored colors and u/v included, with region.getTexture().
     */
    public static void drawVertices(Batch batch, float[] vertices, TextureRegion region) {
        batch.draw(region.getTexture(), vertices, 0, vertices.length);
    }

    public static void drawOffsetVertices(Batch batch, float x, float y, float[] vertices, TextureRegion region) {
        drawOffsetVertices(batch, x, y, vertices, region, false);
    }

    /**
     * Copies up to four five-float vertices into tmpVertices, shifted by (x, y), and replaces each
     * color with batch.getPackedColor(). When lengthenY is true, region.getU() and region.getV()
     * are added to u and v, so stored u/v starting at zero move to the region's corner.
     */
    public static void drawOffsetVertices(Batch batch, float x, float y, float[] vertices, TextureRegion region, boolean lengthenY) {
        float baseColor = batch.getPackedColor();

        int numVertex = vertices.length / 5;
        for (int i = 0; i < numVertex; i++) {
            int vertexOffset = i * 5;
            tmpVertices[vertexOffset + 0] = vertices[vertexOffset + 0] + x; // X
            tmpVertices[vertexOffset + 1] = vertices[vertexOffset + 1] + y; // Y
            tmpVertices[vertexOffset + 2] = baseColor;
            if (lengthenY) {
                tmpVertices[vertexOffset + 3] = vertices[vertexOffset + 3] + region.getU();
                tmpVertices[vertexOffset + 4] = vertices[vertexOffset + 4] + region.getV();
            } else {
                tmpVertices[vertexOffset + 3] = vertices[vertexOffset + 3];
                tmpVertices[vertexOffset + 4] = vertices[vertexOffset + 4];
            }
        }

        batch.draw(region.getTexture(), tmpVertices, 0, tmpVertices.length);
    }

    public static void drawTriangles(Batch batch, float[] vertices, TextureRegion region) {
        drawTriangles(batch, 0f, 0f, vertices, region);
    }

    public static void drawTriangles(Batch batch, float x, float y, float[] vertices, TextureRegion region) {
        float baseColor = batch.getPackedColor();

        // Each three-float vertex becomes five floats: (x, y) plus the offset,
        // batch.getPackedColor() as the color, u of region.getU2() for vertices 1 and 2 or
        // region.getU() for 0 and 3 to match buildLineVertices' corners, and the stored v.
        int numVertex = vertices.length / 3;
        for (int i = 0; i < numVertex; i++) {
            int vertexOffsetFrom = i * 3;
            int vertexOffsetTo = i * 5;

            tmpVertices[vertexOffsetTo + 0] = vertices[vertexOffsetFrom + 0] + x;
            tmpVertices[vertexOffsetTo + 1] = vertices[vertexOffsetFrom + 1] + y;
            tmpVertices[vertexOffsetTo + 2] = baseColor;
            tmpVertices[vertexOffsetTo + 3] = i == 1 || i == 2 ? region.getU2() : region.getU();
            tmpVertices[vertexOffsetTo + 4] = vertices[vertexOffsetFrom + 2];
        }

        batch.draw(region.getTexture(), tmpVertices, 0, tmpVertices.length);
    }


    /**
     * Vertex n occupies floats 5n to 5n + 4, so vertex 3 ends at index 19 of a 20-float quad.
     */
    public static void setQuadVertex(float[] vertices, int vertex, float x, float y, float color, float u, float v) {
        vertices[vertex * 5 + 0] = x;
        vertices[vertex * 5 + 1] = y;
        vertices[vertex * 5 + 2] = color;
        vertices[vertex * 5 + 3] = u;
        vertices[vertex * 5 + 4] = v;
    }

    private static void setTriangleVertex(float[] vertices, int vertex, float x, float y, float v) {
        vertices[vertex * 3 + 0] = x;
        vertices[vertex * 3 + 1] = y;
        vertices[vertex * 3 + 2] = v;
    }

    /**
     * Builds a new Label with an empty string and Assets' labelStyle on every call. The overload
     * that takes a label avoids that allocation.
     */
    public static void drawText(Batch batch, float x, float y, String text) {
        drawText(batch, x, y, text, new Label("", Assets.getInstance().labelStyle));
    }

    /**
     * Hands the text, the position and batch.getColor() to the label, then calls it with the batch
     * and 1f, so the label is left holding this call's text.
     */
    public static void drawText(Batch batch, float x, float y, String text, Label label) {
        label.setText(text);
        label.setPosition(x, y);
        label.setColor(batch.getColor());
        label.draw(batch, 1f);
    }

    /**
     * Outlines a vehicle's body in the batch colour: the rectangle from its rear to its front
     * position, as wide as the vehicle, with edges of the given thickness.
     */
    public static void drawShape(Batch batch, Vehicle vehicle, float thickness) {
        final Vector2 front = vehicle.getFrontPosition();
        final Vector2 rear = vehicle.getRearPosition();
        // Half the width, at right angles to the vehicle's axis.
        tmpVector.set(front).sub(rear).nor().rotate90(1).scl(vehicle.getWidth() / 2f);
        final float frontLeftX = front.x + tmpVector.x;
        final float frontLeftY = front.y + tmpVector.y;
        final float frontRightX = front.x - tmpVector.x;
        final float frontRightY = front.y - tmpVector.y;
        final float rearLeftX = rear.x + tmpVector.x;
        final float rearLeftY = rear.y + tmpVector.y;
        final float rearRightX = rear.x - tmpVector.x;
        final float rearRightY = rear.y - tmpVector.y;
        final TextureRegion region = Assets.getInstance().line;
        drawLine(batch, frontLeftX, frontLeftY, frontRightX, frontRightY, thickness, region);
        drawLine(batch, frontRightX, frontRightY, rearRightX, rearRightY, thickness, region);
        drawLine(batch, rearRightX, rearRightY, rearLeftX, rearLeftY, thickness, region);
        drawLine(batch, rearLeftX, rearLeftY, frontLeftX, frontLeftY, thickness, region);
    }

    public static float[] fillQuadVerticesFull(Color color, TextureRegion region, float[] vertices,
                                               float x1, float y1, float u1, float v1,
                                               float x2, float y2, float u2, float v2,
                                               float x3, float y3, float u3, float v3,
                                               float x4, float y4, float u4, float v4)
    {
        Color addColor = color == null ? Color.WHITE : color;

        float packedColor = addColor.toFloatBits();
        setQuadVertex(vertices, 0, x1, y1, packedColor, u1, v1);
        setQuadVertex(vertices, 1, x2, y2, packedColor, u2, v2);
        setQuadVertex(vertices, 2, x3, y3, packedColor, u3, v3);
        setQuadVertex(vertices, 3, x4, y4, packedColor, u4, v4);

        return vertices;
    }

    /**
     * Uses the same corner u/v pattern as buildLineVertices, but with the four corners given
     * directly. A null color falls back to Color.WHITE.
     */
    public static float[] fillQuadVertices(Color color, TextureRegion region, float[] vertices, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        Color addColor = color == null ? Color.WHITE : color;

        float packedColor = addColor.toFloatBits();
        setQuadVertex(vertices, 0, x1, y1, packedColor, region.getU(), region.getV());
        setQuadVertex(vertices, 1, x2, y2, packedColor, region.getU2(), region.getV());
        setQuadVertex(vertices, 2, x3, y3, packedColor, region.getU2(), region.getV2());
        setQuadVertex(vertices, 3, x4, y4, packedColor, region.getU(), region.getV2());

        return vertices;
    }

    /**
     * Writes only vertices 1 and 2, with u from region.getU2(). Vertices 0 and 3 keep what the
     * array held, so fillQuadEnds fills the other half.
     */
    public static float[] fillQuadMiddle(Color color, TextureRegion region, float[] vertices, float x1, float y1, float x2, float y2) {
        Color addColor = color == null ? Color.WHITE : color;

        float packedColor = addColor.toFloatBits();
        setQuadVertex(vertices, 1, x1, y1, packedColor, region.getU2(), region.getV());
        setQuadVertex(vertices, 2, x2, y2, packedColor, region.getU2(), region.getV2());

        return vertices;
    }

    /**
     * Writes only vertices 0 and 3, with u from region.getU(), as the counterpart of
     * fillQuadMiddle.
     */
    public static float[] fillQuadEnds(Color color, TextureRegion region, float[] vertices, float x1, float y1, float x2, float y2) {
        Color addColor = color == null ? Color.WHITE : color;

        float packedColor = addColor.toFloatBits();
        setQuadVertex(vertices, 0, x1, y1, packedColor, region.getU(), region.getV());
        setQuadVertex(vertices, 3, x2, y2, packedColor, region.getU(), region.getV2());

        return vertices;
    }

    public static void drawPath(Batch batch, Path path, float thickness) {
        for (Segment segment : path.getSegments()) {
            drawPolygon(batch, segment, thickness);
        }
    }

    /**
     * A Path recurses into its own segments, and any other segment is drawn as a closed outline.
     * The modulo joins the last point back to the first, so three points give edges 0-1, 1-2 and
     * 2-0. A null point array draws nothing.
     */
    public static void drawPolygon(Batch batch, Segment segment, float thickness) {
        if (segment instanceof Path) {
            drawPath(batch, (Path) segment, thickness);
            return;
        }

        Point[] points = segment.getPoints();
        if (points != null) {
            for (int i = 0; i < points.length; i++) {
                Point from = points[i];
                Point to = points[(i + 1) % points.length];
                drawLine(batch, from.getX(), from.getY(), to.getX(), to.getY(), thickness, Assets.getInstance().whitePixel);
            }
        }
    }

    /**
     * Prepares the batch and color through the context, then draws whitePixel at `to` using
     * tmpVector.len() and tmpVector.angleDeg() from the from/to vector. The 5f / zoom argument
     * shrinks as zoom grows, e.g. 2.5 at zoom 2.
     */
    public static void drawContextLine(DrawContext context, Vector2 from, Vector2 to) {
        context.beginSprites();
        context.setColor(DrawContext.LINE_COLOR);

        tmpVector.set(from).sub(to);
        context.getBatch().draw(
                Assets.getInstance().whitePixel, to.x, to.y,
                0f,                 0f,
                tmpVector.len(),        5f / context.getZoom(),
                1f, 1f,
                tmpVector.angleDeg()
        );
    }
}
