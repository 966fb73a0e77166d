/*
 * Shows a comment, or a prompt when there is none, as a label on a coloured background, and
 * reports clicks to a CommentListener. setComment resizes the label and the panel to fit the text.
 * layoutChildren places the label at offset 5 inside the panel, and the painting overrides fill,
 * stroke and flush the panel's outline through Painter.
 */
package se.nornevan.software.trafficbuilder.panels;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.graphics.Painter;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class CommentPanel extends ToolItem {
	private CommentListener listener;
	private final Actor background;
	private final com.badlogic.gdx.scenes.scene2d.ui.Label commentLabel;

	public CommentPanel( float width ) {
		setWidth( width );
		background = new com.badlogic.gdx.scenes.scene2d.ui.Image( Assets.getInstance().panelBackground );
		background.setColor( Assets.normalColor );
		addActor( background );
		commentLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label( "NA", Assets.getInstance().labelStyle );
		commentLabel.setAlignment( 1 );
		// Only the label carries the click listener, and onClick is skipped while no listener is
		// set.
		commentLabel.addListener( new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {

			@Override
			public void clicked( com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y ) {
				if( listener != null ) listener.onClick();
			}
		} );
		addActor( commentLabel );
		startLayout();
	}

	@Override
	public void layoutChildren() {
		super.layoutChildren();
		background.setSize( getWidth(), getHeight() );
		commentLabel.setPosition( 5, 5 );
		commentLabel.setSize( getWidth() - 10, getHeight() - 10 );
	}

	public void setComment( String text ) {
		// Without a comment, a centered prompt to write one is shown instead
		final String realText = text == null ? "(" + Strings.get( "mm_write_comment" ) + ")" : text;
		// The label's getWidth() is saved before the text changes and handed back through
		// setWidth() afterwards.
		final float oldSize = commentLabel.getWidth();
		if( text == null ) commentLabel.setAlignment( 1 );
		else Units.alignText( commentLabel );
		commentLabel.setText( realText );
		commentLabel.setWidth( oldSize );
		commentLabel.setWrap( true );
		commentLabel.layout();
		if( text == null ) commentLabel.setHeight( 20 );
		else commentLabel.setHeight( commentLabel.getPrefHeight() + 10 );
		// The panel's setHeight() is at least 56: a label getHeight() of 30 gives max(40, 56) = 56
		// and one of 70 gives 80, and the added 10 matches the offset of 5 on each side in
		// layoutChildren.
		setHeight( Math.max( commentLabel.getHeight() + 10, 56 ) );
	}

	public void setListener( CommentListener pListener ) {
		listener = pListener;
	}

	@Override
	protected void applyPressedColor() {
		background.setColor( Assets.pressedColor );
	}

	@Override
	protected void applyNormalColor() {
		background.setColor( Assets.normalColor );
	}

	@Override
	protected void drawBackground() {
		super.drawBackground();
		Painter.fillRect( Units.getStageX( this ), Units.getStageY( this ), getWidth(), getHeight() );
	}

	@Override
	protected void drawSelection() {
		super.drawSelection();
		Painter.strokeRect( Units.getStageX( this ), Units.getStageY( this ), getWidth(), getHeight() );
	}

	@Override
	protected void drawOverlay() {
		super.drawOverlay();
		Painter.flush();
	}

	public static abstract class CommentListener {

		public void onClick() {}
	}
}
