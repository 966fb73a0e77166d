/*
 * Shows one comment as a clickable row, with the username on the left and the date on the right
 * along the top and the wrapped comment text beneath them. A tinted background switches to a
 * highlight tint while pressed. setComment fills the labels and sets the row's height from the
 * wrapped text, so the height only fits the content after it has been called.
 */
package se.nornevan.software.trafficbuilder.panels;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Comment;
import se.nornevan.software.trafficbuilder.ui.graphics.Painter;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;

public class CommentRow extends ToolItem {
    private final Actor background;
    private final TextLabel usernameLabel, dateLabel;
    private final Label textLabel;
    /**
     * Null until setComment is first called, so getComment returns null before then.
     */
    private Comment comment;


    public CommentRow(float width)
    {
	setWidth(width);

	background = new Image(Assets.getInstance().baseTexture);
	background.setColor(Assets.normalBackground);
	addActor(background);

	usernameLabel = new TextLabel(Assets.getInstance().labelFont);
	usernameLabel.setPosition(5, 8);
	addActor(usernameLabel);

	dateLabel = new TextLabel(Assets.getInstance().labelFont);
	dateLabel.setPosition(5, 8);
	addActor(dateLabel);

	textLabel = new Label("NA", Assets.getInstance().textFont);
	textLabel.setPosition(5, 26);
	addActor(textLabel);

	startLayout();
    }

    @Override
    public void layoutChildren() {
	super.layoutChildren();
	background.setSize(getWidth(), getHeight());
    }

    /**
     * The date label must be placed before the username label, because the username's setWidth()
     * depends on dateLabel.getX().
     */
    public void setComment(Comment comment)
    {
	dateLabel.setText(Strings.formatDate(comment.getDatePosted()));

	// For right-to-left comments the label is switched to RTL and the text passes through
	// Strings.flipRtl before display.
	Units.setRtl(textLabel, comment.isRtl());
	textLabel.setText(comment.isRtl() ? Strings.flipRtl(comment.getComment()) : comment.getComment());
	// Leaves a 5 margin on each side. A getWidth() of 300 gives 290.
	textLabel.setWidth(getWidth() - 10.0f);
	textLabel.setWrap(true);
	textLabel.layout();
	// Height comes from the wrapped text plus 10, and the row ends at the text's top. A preferred
	// height of 40 with Y at 26 gives a text height of 50 and a row height of 76.
	textLabel.setHeight(textLabel.getPrefHeight() + 10.0f);
	setHeight(textLabel.getY() + textLabel.getHeight());

	dateLabel.layout();
	// Right-aligns the date with a 5 margin: a width of 300 and a preferred width of 80 put it at
	// 215.
	dateLabel.setX(getWidth() - dateLabel.getPrefWidth() - 5);

	usernameLabel.setText(comment.getUsername());
	usernameLabel.layout();
	// The username fills the space up to 5 before the date, so with X at 5 and the date at 215 it
	// gets 205.
	usernameLabel.setWidth(dateLabel.getX() - 5 - usernameLabel.getX());
	usernameLabel.fitToWidth(usernameLabel.getWidth());

	this.comment = comment;
    }

    @Override
    protected void applyPressedColor() {
	background.setColor(Assets.highlightBackground);
    }

    @Override
    protected void applyNormalColor() {
	background.setColor(Assets.normalBackground);
    }


    public Comment getComment()
    {
	return this.comment;
    }


    @Override
    protected void drawBackground() {
	super.drawBackground();
	Painter.fillRect(Units.getStageX(this), Units.getStageY(this), getWidth(), getHeight());
    }

    @Override
    protected void drawSelection() {
	super.drawSelection();
	Painter.strokeRect(Units.getStageX(this), Units.getStageY(this), getWidth(), getHeight());
    }

    @Override
    protected void drawOverlay() {
	super.drawOverlay();
	Painter.flush();
    }
}
