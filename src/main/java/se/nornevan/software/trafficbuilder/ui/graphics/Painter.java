/*
 * Collects plain shapes that list items paint around themselves in stage coordinates: a soft
 * shadow under an item, a thin outline around it and tinted rectangles. The shapes are queued
 * while the sprite batch is drawing and drawn together by flush with one ShapeRenderer, using the
 * projection that ToolItem hands over before it calls flush with the batch ended.
 */
package se.nornevan.software.trafficbuilder.ui.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.FloatArray;

public final class Painter {
    private static final Color SHADOW_COLOR = new Color(0f, 0f, 0f, 0.25f);
    private static final Color OUTLINE_COLOR = new Color(1f, 1f, 1f, 0.35f);
    private static final float SHADOW_OFFSET = 3f;

    /** Queued rectangles, 9 floats each: filled flag, x, y, w, h, r, g, b, a. */
    private static final FloatArray shapes = new FloatArray();
    private static final Matrix4 projection = new Matrix4();
    private static ShapeRenderer renderer;

    private Painter() {
    }

    /** Queues a soft shadow just below and right of the rectangle. */
    public static void fillRect(float x, float y, float width, float height) {
        fill(x + SHADOW_OFFSET, y - SHADOW_OFFSET, width, height, SHADOW_COLOR);
    }

    /** Queues a thin outline around the rectangle. */
    public static void strokeRect(float x, float y, float width, float height) {
        queue(false, x, y, width, height, OUTLINE_COLOR);
    }

    /** Queues a filled rectangle in the given colour. */
    public static void fill(float x, float y, float width, float height, Color color) {
        queue(true, x, y, width, height, color);
    }

    public static boolean hasPending() {
        return shapes.size > 0;
    }

    /** The stage projection the queued coordinates are drawn with. */
    public static void setProjection(Matrix4 matrix) {
        projection.set(matrix);
    }

    /** Draws and clears the queue; the sprite batch must not be drawing. */
    public static void flush() {
        if (shapes.size == 0) return;
        if (renderer == null) renderer = new ShapeRenderer();

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        renderer.setProjectionMatrix(projection);
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        draw(true);
        renderer.end();
        renderer.begin(ShapeRenderer.ShapeType.Line);
        draw(false);
        renderer.end();
        shapes.clear();
    }

    private static void draw(boolean filled) {
        float[] s = shapes.items;
        for (int i = 0; i < shapes.size; i += 9) {
            if ((s[i] != 0) != filled) continue;
            renderer.setColor(s[i + 5], s[i + 6], s[i + 7], s[i + 8]);
            renderer.rect(s[i + 1], s[i + 2], s[i + 3], s[i + 4]);
        }
    }

    private static void queue(boolean filled, float x, float y, float width, float height, Color color) {
        shapes.addAll(filled ? 1f : 0f, x, y, width, height, color.r, color.g, color.b, color.a);
    }
}
