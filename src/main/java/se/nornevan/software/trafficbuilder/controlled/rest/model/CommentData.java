/*
 * Request body of CommentHandler.addComment: the comment text and whether it was written in a
 * right-to-left language, so that readers can show it the right way round.
 */
package se.nornevan.software.trafficbuilder.controlled.rest.model;

public class CommentData {

    private String content;
    private boolean rtl;

    public void setContent(String content) {
        this.content = content;
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }
}
