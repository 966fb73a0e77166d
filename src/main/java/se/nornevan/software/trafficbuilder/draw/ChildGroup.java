/*
 * A scene2d Group whose overrides push every change to its children before applying it to itself,
 * passing each child the difference from the group's current value, and which brings a newly added
 * actor to the group's values.
 */
package se.nornevan.software.trafficbuilder.draw;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ai;

public class ChildGroup extends Group {

    public ChildGroup() {
        c(false);
    }

    /**
     * The loop must run before super.g, since t() still returns the old value there: with t() at
     * 30, g(90) hands each child h(60).
     */
    @Override
    public void g(float degrees) {

        ai<Actor> children = A();
        for (int i = 0; i < children.b; i++) {
            Actor actor = children.a(i);
            actor.h(degrees - t());
        }

        super.g(degrees);
    }

    @Override
    public void h(float degreeDelta) {

        g(t() + degreeDelta);
    }

    @Override
    public void b(float x, float y) {
        a(i() + x, j() + y);
    }

    @Override
    public void a(float x, float y) {

        ai<Actor> children = A();
        for (int i = 0; i < children.b; i++) {
            Actor actor = children.a(i);
            actor.b(x - i(), y - j());
        }

        super.a(x, y);
    }

    @Override
    public void b(float x) {
        ai<Actor> children = A();
        for (int i = 0; i < children.b; i++) {
            Actor actor = children.a(i);
            actor.b(x - i(), 0);
        }

        super.b(x);
    }

    @Override
    public void c(float y) {
        ai<Actor> children = A();
        for (int i = 0; i < children.b; i++) {
            Actor actor = children.a(i);
            actor.b(0, y - j());
        }

        super.c(y);
    }

    @Override
    public void b(Actor actor) {

        // An actor already in this group is skipped, so adding it twice does not apply i(), j()
        // and t() to it again.
        if (actor.f() != this) {
            super.b(actor);
            actor.b(i(), j());
            actor.h(t());
        }
    }

}
