package se.nornevan.software.trafficbuilder.panels;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.controlled.rest.model.Comment;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;

/**
 * Rows are stacked with a 5 gap, and the rows list stays in on-screen order from top to bottom.
 */
public class CommentList extends BaseGroup {
    private final List<CommentRow> comments;
    private CommentListener listener;


    public CommentList(float width)
    {
	comments = new ArrayList<CommentRow>();
	setSize(width, 5);
    }


    public void clearComments()
    {
	for(int i = 0; i < comments.size(); i++)
	{
	    removeActor(comments.get(i));
	}
	comments.clear();
	setHeight(5);
    }

    /**
     * Rows are matched by object id, and only the first match is removed. When nothing matches, no
     * row moves.
     */
    public void removeComment(final Comment comment)
    {
	float non = 0;
	float offset = non;
	boolean found = false;
	// Rows after the removed one are moved up by its height
	for(int i = 0; i < comments.size(); i++) {
	    if(found) {
		comments.get(i).moveBy(non, offset);
	    } else if(comments.get(i).getComment().getObjectId() == comment.getObjectId()) {
		offset = -(comments.get(i).getHeight() + 5);
		removeActor(comments.remove(i--));
		found = true;
	    }
	}

	if(comments.isEmpty()) {
	    setHeight(5);
	} else {
	    relayout();
	}
    }


    /**
     * Appends in list order, and relayout runs after each row.
     */
    public void addComments(List<Comment> range)
    {
	for(int i = 0; i < range.size(); i++)
	{
	    appendComment(range.get(i));
	}
    }


    public void prependComment(final Comment comment)
    {
	CommentRow row = new CommentRow(getWidth());
	row.addListener(new ClickListener() {
	    @Override
	    public void clicked(InputEvent event, float x, float y) {
		if(listener != null) {
		    listener.onCommentClick(comment);
		}
	    }
	});
	// The comment is set before row.getHeight() is used below, so the shift uses the row's filled
	// size.
	row.setComment(comment);
	row.setY(5);

	addActor(row);

	// Every existing row moves down by the new row's getHeight() plus the 5 gap.
	for(int i = 0; i < comments.size(); i++)
	{
	    comments.get(i).moveBy(0, row.getHeight() + 5);
	}

	comments.add(0, row);
	relayout();
    }

    public void appendComment(final Comment comment)
    {
	CommentRow row = new CommentRow(getWidth());
	row.addListener(new ClickListener() {
	    @Override
	    public void clicked(InputEvent event, float x, float y) {
		if(listener != null) {
		    listener.onCommentClick(comment);
		}
	    }
	});
	row.setComment(comment);
	// The new row starts at the list's current getHeight(), which relayout keeps 5 below the last
	// row.
	row.setY(getHeight());

	addActor(row);
	comments.add(row);

	relayout();
    }

    /**
     * Reads the last row, so the list must hold at least one row when this runs.
     */
    private void relayout()
    {
	CommentRow last = comments.get(comments.size() - 1);
	setHeight(last.getY() + last.getHeight() + 5);
    }


    /**
     * Callbacks default to no-ops, so a subclass overrides only the events it needs.
     */
    public abstract static class CommentListener {
	public void onCommentClick(Comment comment) {}
    }


    public void setListener(CommentListener listener)
    {
	this.listener = listener;
    }
}
