/*
 * One comment on a shared map as the server lists it: its id (also the paging cursor), the text,
 * when it was posted (epoch milliseconds), the author's name and user id, and its writing
 * direction.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class Comment {

    private long objectId;
    private String comment;
    private long datePosted;
    private String username;
    private long user;
    private boolean rtl;

    public long getObjectId() {
        return objectId;
    }

    public String getComment() {
        return comment;
    }

    public long getDatePosted() {
        return datePosted;
    }

    public String getUsername() {
        return username;
    }

    /** The author's user id, compared with Accounts.getUserId() to find the player's own. */
    public long getUser() {
        return user;
    }

    public boolean isRtl() {
        return rtl;
    }
}
