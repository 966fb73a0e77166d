/*
 * A scene2d Group whose overrides push every change to its children before applying it to itself,
 * passing each child the difference from the group's current value, and which brings a newly added
 * actor to the group's values.
 */
package se.nornevan.software.trafficbuilder.draw;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;

public class ChildGroup extends Group {

    public ChildGroup() {
        setTransform(false);
    }

    /**
     * The loop must run before super.setRotation, since getRotation() still returns the old value
     * there: with getRotation() at 30, setRotation(90) hands each child rotateBy(60).
     */
    @Override
    public void setRotation(float degrees) {

        SnapshotArray<Actor> children = getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor actor = children.get(i);
            actor.rotateBy(degrees - getRotation());
        }

        super.setRotation(degrees);
    }

    @Override
    public void rotateBy(float degreeDelta) {

        setRotation(getRotation() + degreeDelta);
    }

    @Override
    public void moveBy(float x, float y) {
        setPosition(getX() + x, getY() + y);
    }

    @Override
    public void setPosition(float x, float y) {

        SnapshotArray<Actor> children = getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor actor = children.get(i);
            actor.moveBy(x - getX(), y - getY());
        }

        super.setPosition(x, y);
    }

    @Override
    public void setX(float x) {
        SnapshotArray<Actor> children = getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor actor = children.get(i);
            actor.moveBy(x - getX(), 0);
        }

        super.setX(x);
    }

    @Override
    public void setY(float y) {
        SnapshotArray<Actor> children = getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor actor = children.get(i);
            actor.moveBy(0, y - getY());
        }

        super.setY(y);
    }

    @Override
    public void addActor(Actor actor) {

        // An actor already in this group is skipped, so adding it twice does not apply getX(),
        // getY() and getRotation() to it again.
        if (actor.getParent() != this) {
            super.addActor(actor);
            actor.moveBy(getX(), getY());
            actor.rotateBy(getRotation());
        }
    }

}
