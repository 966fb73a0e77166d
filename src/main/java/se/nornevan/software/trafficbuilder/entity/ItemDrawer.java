/*
 * Builds its actor array once, by calling the subclass's createActors from the constructor, then
 * keeps a reference to whichever map item is currently bound through setOwner. Because
 * createActors runs before subclass field initializers, it cannot rely on those fields.
 */
package se.nornevan.software.trafficbuilder.entity;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.model.GameContext;

/** Holds actors that are bound to one map element at a time */
public abstract class ItemDrawer {

  private OverlayBase owner;
  private final Actor[] actors;

  public ItemDrawer() {
    actors = createActors();
  }

  public Actor[] getActors() {
    return actors;
  }

  /** Create array of actors */
  protected abstract Actor[] createActors();

  /**
   * The context is not used by this base version.
   */
  public void setOwner(OverlayBase owner, GameContext context) {
    this.owner = owner;
  }

  public OverlayBase getOwner() {
    return owner;
  }
}
