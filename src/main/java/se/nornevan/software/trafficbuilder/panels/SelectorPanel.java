/*
 * Builds a stack of pickers that all share one MapCanvas: a type list, a route list, a stop list
 * and a search field. Each pick is turned into a call on a SelectorListener. Owners fill the route
 * and stop lists, preselect entries, and can hide the stop or search rows. Every selection clears
 * the canvas's open list before the listener is told.
 */
package se.nornevan.software.trafficbuilder.panels;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.game.ControllerType;
import se.nornevan.software.trafficbuilder.model.transit.Route;
import se.nornevan.software.trafficbuilder.model.transit.Stop;
import se.nornevan.software.trafficbuilder.widget.selection.ItemList;
import se.nornevan.software.trafficbuilder.widget.selection.MapCanvas;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.SpacerItem;
import se.nornevan.software.trafficbuilder.ui.layout.TextField;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class SelectorPanel extends BaseScreen {
	private SelectorListener listener;

	private final MapCanvas selection = new MapCanvas( this );
	private final ItemList<ControllerType> typeList = new ItemList<ControllerType>( 40 ) {

		@Override
		public String labelFor( ControllerType item ) {
			// A null item shows as the literal NA instead of failing on getDisplayName.
			return item == null ? "NA" : item.getDisplayName();
		}
	};
	private final ItemList<Route> routeList;
	private final ItemList<Stop> stopList;
	private final TextField searchField;
	private final ButtonGroup typeGroup;
	private final ButtonGroup routeGroup;
	private final ButtonGroup stopGroup;
	/**
	 * Spacer returned by addDefaultSpacer right after the stop row; setStopControlsEnabled toggles
	 * it together with stopGroup.
	 */
	private final SpacerItem stopButtons;
	private final ButtonGroup searchGroup;
	private final SpacerItem searchButtons;

	public SelectorPanel() {
		typeList.setSize( 290, 40 );
		// The type list always holds every ControllerType value, while the route and stop lists
		// get their items only through setRoutes and setStops.
		typeList.setChoices( ControllerType.values() );
		typeList.setIndicatorListener( selection );
		typeList.setChoiceListener( new ItemList.ListListener<ControllerType>() {

			@Override
			public void onChoice( ControllerType item ) {
				// The open list is cleared before the listener is told, and the route and stop
				// handlers repeat this order.
				selection.detach( null );
				if( listener != null ) listener.onType( item );
			}
		} );

		routeList = new ItemList<Route>( 40 );
		routeList.setSize( 290, 40 );
		routeList.setIndicatorListener( selection );
		routeList.setChoiceListener( new ItemList.ListListener<Route>() {

			@Override
			public void onChoice( Route item ) {
				selection.detach( null );
				if( listener != null ) listener.onRoute( item );
			}
		} );

		stopList = new ItemList<Stop>( 40 );
		stopList.setSize( 290, 40 );
		stopList.setIndicatorListener( selection );
		stopList.setChoiceListener( new ItemList.ListListener<Stop>() {

			@Override
			public void onChoice( Stop item ) {
				selection.detach( null );
				if( listener != null ) listener.onStop( item );
			}
		} );

		searchField = new TextField( "", Assets.getInstance().textFieldStyle );
		searchField.setSize( 290, 40 );
		searchField.addListener( new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {

			@Override
			public void clicked( com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y ) {
				// Ask for the search text and hand it on to the listener
				AccountManager.getInstance().getView().showTextInput( new com.badlogic.gdx.Input.TextInputListener() {

					@Override
					public void input( String result ) {
						// The result is written into the field before onSearch runs, and the
						// field's text is what show received as its third argument.
						searchField.setText( result );
						if( listener != null ) listener.onSearch( result );
					}

					@Override
					public void canceled() {
						// NOP
					}
				}, Strings.get( "mm_search" ), searchField.getText(), "", -1 );
			}
		} );

		// Rows are added in this order with a spacer before each; the spacers after the stop and
		// search rows are kept in fields.
		addDefaultSpacer();
		typeGroup = addFlowRow( new Actor[] { typeList } );
		addDefaultSpacer();
		// Only the route row uses addCenteredRow; the other pickers use addFlowRow.
		routeGroup = addCenteredRow( routeList );
		addDefaultSpacer();
		stopGroup = addFlowRow( new Actor[] { stopList } );
		stopButtons = addDefaultSpacer();
		searchGroup = addFlowRow( new Actor[] { searchField } );
		searchButtons = addDefaultSpacer();
		refreshLayout();
		startLayout();
	}

	@Override
	public void resize( float x, float y, float width ) {
		super.resize( x, y, width );
		setPanelSize( getWidth(), getHeight() );
		// After the base resize, the canvas gets the same x, y and width, then each group is
		// handed its widget again through replaceItems.
		selection.position( x, y, width );
		typeGroup.replaceItems( new Actor[] { typeList } );
		routeGroup.replaceItems( new Actor[] { routeList } );
		stopGroup.replaceItems( new Actor[] { stopList } );
		searchGroup.replaceItems( new Actor[] { searchField } );
	}

	@Override
	public void resetState() {
		super.resetState();
		// Any list left open on the shared canvas is cleared after the base resetState().
		selection.detach( null );
	}

	public void setStopControlsEnabled( final boolean i ) {
		stopGroup.setVisible( i );
		stopButtons.setVisible( i );
	}

	public void setSearchControlsEnabled( final boolean i ) {
		searchGroup.setVisible( i );
		searchButtons.setVisible( i );
	}

	public void setStops( Stop[] stops ) {
		stopList.setChoices( stops );
	}

	public void setRoutes( Route... routes ) {
		routeList.setChoices( routes );
	}

	public void selectType( ControllerType type ) {
		typeList.select2( type );
	}

	public void selectStop( Stop stop ) {
		stopList.select2( stop );
	}

	public void setListener( SelectorListener pl ) {
		listener = pl;
	}

	/**
	 * Every callback has an empty default, so a subclass overrides only the events it needs.
	 */
	public static abstract class SelectorListener {

		public void onSearch( String search ) {}

		public void onType( ControllerType type ) {}

		public void onStop( Stop stop ) {}

		public void onRoute( Route route ) {}
	}
}
