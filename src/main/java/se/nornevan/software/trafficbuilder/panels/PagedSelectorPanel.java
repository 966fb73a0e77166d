/*
 * Wraps the SelectorPanel and InfoPanel taken from a ScreenStage with a bar of previous and next
 * page buttons. It relays every selector event and page click to one PageListener. attach puts
 * both panels on the stage and wires the selector to this page, and detach undoes both steps.
 * resize lays out the detail panel from the selector's current getHeight(), then positions the
 * selector from the same offset. The nav bar places its buttons from the detail panel's bounds.
 */
package se.nornevan.software.trafficbuilder.panels;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.game.ControllerType;
import se.nornevan.software.trafficbuilder.model.transit.Route;
import se.nornevan.software.trafficbuilder.model.transit.Stop;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.widget.ScreenStage;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.mapdialogs.MapList;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class PagedSelectorPanel extends BaseScreen {
	private final ScreenStage context;
	private PageListener listener;
	private final InfoPanel detailPanel;
	private final SelectorPanel selectorPanel;
	private final PageNavBar navBar;
	private final ButtonGroup navGroup;
	private boolean prevEnabled = true;
	private boolean nextEnabled = true;
	/**
	 * Each callback reads the listener field at call time, so setListener takes effect without
	 * rewiring the selector.
	 */
	private final SelectorPanel.SelectorListener selectorListener = new SelectorPanel.SelectorListener() {

		@Override
		public void onType( ControllerType type ) {
			if( listener != null ) listener.onType( type );
		}

		@Override
		public void onStop( Stop stop ) {
			if( listener != null ) listener.onStop( stop );
		}

		@Override
		public void onRoute( Route route ) {
			if( listener != null ) listener.onRoute( route );
		}

		@Override
		public void onSearch( String search ) {
			if( listener != null ) listener.onSearch( search );
		}
	};

	public PagedSelectorPanel( ScreenStage context ) {
		setPanelVisible( false );
		this.context = context;
		detailPanel = context.findActor( InfoPanel.class );
		selectorPanel = context.findActor( SelectorPanel.class );
		navBar = new PageNavBar();
		navGroup = addFlowRow( new Actor[] { navBar } );
		refreshLayout();
	}

	@Override
	public void resize( float x, float y, float panelAlpha ) {
		super.resize( x, y, panelAlpha );
		setSize( x, y );
		// With getHeight() of 600 and a selector getHeight() of 150, detailOffset is 160, the
		// detail panel's second setSize() argument is 600 - 160 - 80 = 360, and its second
		// setPosition() argument is 160.
		final float detailOffset = selectorPanel.getHeight() + 10;
		// The 80 here pairs with the 80 used in PageNavBar.layoutChildren to place the buttons, so
		// change both together.
		detailPanel.setSize( 420, getHeight() - detailOffset - 80 );
		detailPanel.setPosition( ( getWidth() - detailPanel.getWidth() ) / 2, detailOffset );
		navBar.setSize( getWidth(), getHeight() );
		navGroup.replaceItems( new Actor[] { navBar } );
		// setWidth() runs before the next line reads selectorPanel.getWidth(); with the selector
		// getHeight() of 150 its second coordinate is (160 - 150) / 2 = 5.
		selectorPanel.setWidth( detailPanel.getWidth() );
		selectorPanel.setPosition( ( getWidth() - selectorPanel.getWidth() ) / 2, ( detailOffset - selectorPanel.getHeight() ) / 2 );
	}

	public void attach() {
		context.addWidget( detailPanel );
		context.addWidget( selectorPanel );
		selectorPanel.setListener( selectorListener );
		navBar.setVisible( true );
	}

	public void detach() {
		context.removeActor( detailPanel );
		context.removeActor( selectorPanel );
		selectorPanel.setListener( null );
		navBar.setVisible( false );
	}

	public void setListener( PageListener pl ) {
		listener = pl;
	}

	public MapList getDetailPanel() {
		return detailPanel;
	}

	/**
	 * The flags are stored as well as passed to the buttons, because the click handlers check them
	 * again before calling the listener.
	 */
	public void setNavEnabled( boolean prev, boolean next ) {
		prevEnabled = prev;
		nextEnabled = next;
		navBar.prevButton.setEnabled( prevEnabled );
		navBar.nextButton.setEnabled( nextEnabled );
	}

	public void selectType( ControllerType type ) {
		selectorPanel.selectType( type );
	}

	public SelectorPanel getSelectorPanel() {
		return selectorPanel;
	}

	public static abstract class PageListener {

		public void onPrevPage() {}

		public void onSearch( String search ) {}

		public void onType( ControllerType type ) {}

		public void onStop( Stop stop ) {}

		public void onRoute( Route route ) {}

		public void onNextPage() {}
	}

	/**
	 * Button positions are computed from detailPanel's getX(), getY(), getWidth() and getHeight(),
	 * so they follow whatever resize last gave the detail panel.
	 */
	private class PageNavBar extends BaseGroup {
		private final IconButton prevButton;
		private final IconButton nextButton;

		public PageNavBar() {
			setClip( false );
			prevButton = createLabel( Assets.getInstance().prevPageIcon, Strings.get( "mm_prevpage" ), true, false );
			prevButton.addListener( new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {

				@Override
				public void clicked( com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y ) {
					// A click does nothing while the listener is unset or the matching flag from
					// setNavEnabled is false.
					if( listener != null && prevEnabled ) listener.onPrevPage();
				}
			} );
			addActor( prevButton );
			nextButton = createLabel( Assets.getInstance().nextPageIcon, Strings.get( "mm_nextpage" ), true, false );
			nextButton.addListener( new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {

				@Override
				public void clicked( com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y ) {
					if( listener != null && nextEnabled ) listener.onNextPage();
				}
			} );
			addActor( nextButton );
			startLayout();
		}

		@Override
		public void layoutChildren() {
			super.layoutChildren();
			// Both buttons share one row, aligned with the edges of the detail panel
			prevButton.setPosition( detailPanel.getX(), detailPanel.getY() + detailPanel.getHeight() + ( 80 - prevButton.getHeight() ) / 2 );
			// nextButton reuses prevButton.getY(), so prevButton must be placed first.
			nextButton.setPosition( detailPanel.getX() + detailPanel.getWidth() - nextButton.getWidth(), prevButton.getY() );
		}
	}
}
