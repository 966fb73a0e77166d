package se.nornevan.software.trafficbuilder.panels;

import com.badlogic.gdx.f.a.a.d;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Comment;
import se.nornevan.software.trafficbuilder.ui.graphics.Drawing;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;

/**
 * A comment cell. Its size follows the comment text, which starts 26 from the top below the name
 * and date line.
 */
public class CommentRow extends ToolItem {
    private final Actor background;
    private final TextLabel usernameLabel, dateLabel;
    private final d textLabel;
    private Comment comment;


    public CommentRow(float width)
    {
	d(width);

	background = new Image(Assets.get().baseTexture);
	background.setColor(Assets.normalBackground);
	b(background);

	usernameLabel = new TextLabel(Assets.get().labelFont);
	usernameLabel.a(5, 8);
	b(usernameLabel);

	dateLabel = new TextLabel(Assets.get().labelFont);
	dateLabel.a(5, 8);
	b(dateLabel);

	textLabel = new d("NA", Assets.get().textFont);
	textLabel.a(5, 26);
	b(textLabel);

	// initialize runs only after all children are added.
	initialize();
    }

    @Override
    public void K() {
	super.K();
	background.c(k(), l());
    }

    /**
     * The date label must be placed before the username label, because the username's d() depends
     * on dateLabel.i().
     */
    public void setComment(Comment comment)
    {
	dateLabel.a(Strings.formatDate(comment.getDatePosted()));

	Units.setRtl(textLabel, comment.isRtl());
	// Right-to-left comments are flipped before display, and the label is switched to RTL to
	// match.
	textLabel.a(comment.isRtl() ? Strings.flipRtl(comment.getComment()) : comment.getComment());
	// Leaves a 5 margin on each side. A k() of 300 gives 290.
	textLabel.d(k() - 10.0f);
	textLabel.c(true);
	textLabel.x();
	textLabel.e(textLabel.B() + 10.0f);
	e(textLabel.j() + textLabel.l());

	dateLabel.x();
	// Puts the date 5 from the right edge.
	dateLabel.b(k() - dateLabel.e_() - 5);

	usernameLabel.a(comment.getUsername());
	usernameLabel.x();
	// The username fills the space up to the date with a 5 gap. Changing the order of these steps
	// breaks that gap.
	usernameLabel.d(dateLabel.i() - 5 - usernameLabel.i());
	usernameLabel.k(usernameLabel.k());

	this.comment = comment;
    }

    @Override
    protected void highlight() {
	background.setColor(Assets.highlightBackground);
    }

    @Override
    protected void unhighlight() {
	background.setColor(Assets.normalBackground);
    }


    public Comment getComment()
    {
	return this.comment;
    }


    @Override
    protected void drawBackground() {
	super.drawBackground();
	Drawing.fillRect(Units.stageX(this), Units.stageY(this), k(), l());
    }

    @Override
    protected void drawSelection() {
	super.drawSelection();
	Drawing.strokeRect(Units.stageX(this), Units.stageY(this), k(), l());
    }

    @Override
    protected void drawOverlay() {
	super.drawOverlay();
	// The frame is ended after the overlay drawn by super.
	Drawing.endFrame();
    }
}
