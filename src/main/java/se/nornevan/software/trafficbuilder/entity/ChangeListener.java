/*
 * Callback that a road element holds; SegmentEffectHelper installs one when it resolves its target
 * and clears it with null on unlink. The four draw methods share one signature and take a batch, a
 * parent alpha and the draw context.
 */
package se.nornevan.software.trafficbuilder.entity;

import com.badlogic.gdx.graphics.g2d.Batch;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;

/** Listener attached to a road element */
public interface ChangeListener {

  void setNode(RoadElement node);

  void drawSides(Batch spriteBatch, float parentAlpha, DrawContext ctx);
  void drawTops(Batch spriteBatch, float parentAlpha, DrawContext ctx);
  void drawShadows(Batch spriteBatch, float parentAlpha, DrawContext ctx);
  void drawLayer(Batch spriteBatch, float parentAlpha, DrawContext ctx);

  void onDetach();
}
