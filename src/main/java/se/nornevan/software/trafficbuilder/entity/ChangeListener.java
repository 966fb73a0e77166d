/*
 * Callback that a road element holds; SegmentEffectHelper installs one when it resolves its target
 * and clears it with null on unlink. The four draw methods share one signature and take a batch, a
 * parent alpha and the draw context.
 */
package se.nornevan.software.trafficbuilder.entity;

import com.badlogic.gdx.graphics.g2d.a;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;

/** Listener attached to a road element */
public interface ChangeListener {

  void setNode(RoadElement node);

  void drawSides(a spriteBatch, float parentAlpha, DrawContext ctx);
  void drawTops(a spriteBatch, float parentAlpha, DrawContext ctx);
  void drawShadows(a spriteBatch, float parentAlpha, DrawContext ctx);
  void drawLayer(a spriteBatch, float parentAlpha, DrawContext ctx);

  void onDetach();
}
