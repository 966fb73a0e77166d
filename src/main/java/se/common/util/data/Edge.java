/*
 * A directed, weighted edge of a Graph between two vertex indices.
 */
package se.common.util.data;

public abstract class Edge {

    public abstract int getFrom();

    public abstract int getTo();

    public abstract int getCost();
}
