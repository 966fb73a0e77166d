/*
 * Shows a comment, or a prompt when there is none, as a label on a coloured background, and
 * reports clicks to a CommentListener. setComment resizes the label and the panel to fit the text.
 * K places the label at offset 5 inside the panel, and the painting overrides fill, stroke and
 * flush the panel's outline through Painter.
 */
package se.nornevan.software.trafficbuilder.panels;

import com.badlogic.gdx.f.a.b_2;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.graphics.Painter;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class CommentPanel extends ToolItem {
	private CommentListener listener;
	private final b_2 background;
	private final com.badlogic.gdx.f.a.a.d commentLabel;

	public CommentPanel( float width ) {
		d( width );
		background = new com.badlogic.gdx.f.a.a.b( Assets.getInstance().panelBackground );
		background.a( Assets.normalColor );
		b( background );
		commentLabel = new com.badlogic.gdx.f.a.a.d( "NA", Assets.getInstance().labelStyle );
		commentLabel.a( 1 );
		// Only the label carries the click listener, and onClick is skipped while no listener is
		// set.
		commentLabel.a( new com.badlogic.gdx.f.a.b.d() {

			@Override
			public void b( com.badlogic.gdx.f.a.f event, float x, float y ) {
				if( listener != null ) listener.onClick();
			}
		} );
		b( commentLabel );
		I();
	}

	@Override
	public void K() {
		super.K();
		background.c( k(), l() );
		commentLabel.a( 5, 5 );
		commentLabel.c( k() - 10, l() - 10 );
	}

	public void setComment( String text ) {
		// Without a comment, a centered prompt to write one is shown instead
		final String realText = text == null ? "(" + Strings.get( "mm_write_comment" ) + ")" : text;
		// The label's k() is saved before the text changes and handed back through d() afterwards.
		final float oldSize = commentLabel.k();
		if( text == null ) commentLabel.a( 1 );
		else Units.alignText( commentLabel );
		commentLabel.a( realText );
		commentLabel.d( oldSize );
		commentLabel.c( true );
		commentLabel.x();
		if( text == null ) commentLabel.e( 20 );
		else commentLabel.e( commentLabel.B() + 10 );
		// The panel's e() is at least 56: a label l() of 30 gives max(40, 56) = 56 and one of 70
		// gives 80, and the added 10 matches the offset of 5 on each side in K.
		e( Math.max( commentLabel.l() + 10, 56 ) );
	}

	public void setListener( CommentListener pListener ) {
		listener = pListener;
	}

	@Override
	protected void S() {
		background.a( Assets.pressedColor );
	}

	@Override
	protected void T() {
		background.a( Assets.normalColor );
	}

	@Override
	protected void L() {
		super.L();
		Painter.fillRect( Units.getStageX( this ), Units.getStageY( this ), k(), l() );
	}

	@Override
	protected void Q() {
		super.Q();
		Painter.strokeRect( Units.getStageX( this ), Units.getStageY( this ), k(), l() );
	}

	@Override
	protected void R() {
		super.R();
		Painter.flush();
	}

	public static abstract class CommentListener {

		public void onClick() {}
	}
}
