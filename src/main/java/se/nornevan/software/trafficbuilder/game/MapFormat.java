/*
 * How the level files of a level pack are stored: as plain map text, or as the gzipped map text
 * the editor writes (files ending in "trzmap" or "auto"). IdGenerator tells the two apart by the
 * file extension when it reads a level.
 */
package se.nornevan.software.trafficbuilder.game;

public enum MapFormat {
    PLAIN_TEXT,
    GZIP_TEXT
}
