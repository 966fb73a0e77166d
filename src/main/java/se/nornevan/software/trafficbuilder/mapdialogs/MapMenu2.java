/*
 * Shows the shared MapList with two rows of six icon buttons above and below it, and forwards
 * button clicks to a replaceable MapMenuListener. The list comes from the ScreenStage given to the
 * constructor. show and hide pass that list to the stage and switch the bar with setVisible at the
 * same time. Paging flags are stored here and checked again in the click handlers. Each frame the
 * outer resize method sizes and places the list with 100-unit bands above and below it, and
 * ButtonBar.layoutChildren places every button from the list's current getX, getY, getWidth and
 * getHeight values.
 */
package se.nornevan.software.trafficbuilder.mapdialogs;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.widget.ScreenStage;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class MapMenu2 extends BaseScreen {

    /**
     * Null until setListener is called; every click handler tests for null, so clicks before that
     * do nothing.
     */
    private MapMenuListener listener;

    private final MapList mapList;
    /**
     * Both flags start true, so the page buttons fire before setPagingEnabled is first called.
     */
    private boolean prevEnabled = true;
    private boolean nextEnabled = true;

    private final ButtonBar buttons;
    private final ButtonGroup scroll;

    private final ScreenStage screens;

    public MapMenu2( ScreenStage stage ) {
        setPanelVisible( false );

        screens = stage;

        mapList = screens.findActor( MapList.class );

        buttons = new ButtonBar();

        scroll = addFlowRow( new Actor[]{ buttons } );

        refreshLayout();
    }

    @Override
    public void resize( float w, float h, float delta ) {
        super.resize( w, h, delta );

        setSize( w, h );

        // The list's height is getHeight() less 200, which leaves a 100-unit band for each button
        // row; for example, a getHeight() of 800 gives 600, with a fixed 420 as the other size.
        mapList.setSize( 420, getHeight() - 100 - 100 );
        // x is half the gap between this screen's getWidth() and the list's getWidth(); the y of
        // 100 leaves the top band free for the map-type row.
        mapList.setPosition( (getWidth() - mapList.getWidth()) / 2f, 100 );

        buttons.setSize( getWidth(), getHeight() );

        scroll.replaceItems( new Actor[]{ buttons } );
    }

    /**
     * Only setEnabled is called here; the shared-maps click handler also checks the button's
     * isEnabled() before it fires.
     */
    public void setSharedMapsEnabled( boolean enabled ) {
        buttons.sharedMapsButton.setEnabled( enabled );
    }

    public void show() {
        screens.addWidget( mapList );
        buttons.setVisible( true );
    }

    public void hide() {
        screens.removeActor( mapList );
        buttons.setVisible( false );
    }

    public void setListener( MapMenuListener listener ) {
        this.listener = listener;
    }

    public MapList getMapList() {
        return mapList;
    }

    public IconButton getSharedMapsButton() {
        return buttons.sharedMapsButton;
    }

    /**
     * The flags are kept in fields as well as applied with setEnabled, because the prev and next
     * click handlers test the fields, not the buttons.
     */
    public void setPagingEnabled( boolean prev, boolean next ) {
        prevEnabled = prev;
        nextEnabled = next;

        buttons.prevPageButton.setEnabled( prevEnabled );
        buttons.nextPageButton.setEnabled( nextEnabled );
    }

    /**
     * The argument order differs from the button order: groupenabled goes to the user-maps button,
     * NEAenabled to defined maps and DEAenabled to shared maps; these calls use setActive, where
     * paging uses setEnabled.
     */
    public void setActionsEnabled( boolean groupenabled, boolean NEAenabled, boolean DEAenabled ) {
        buttons.definedMapsButton.setActive( NEAenabled );
        buttons.userMapsButton.setActive( groupenabled );
        buttons.sharedMapsButton.setActive( DEAenabled );
    }

    /**
     * Every method has an empty default, so a subclass overrides only the events it handles.
     */
    public static abstract class MapMenuListener {
        public void onUserMaps() {}
        public void onDefinedMaps() {}
        public void onSharedMaps() {}
        public void onPrevPage() {}
        public void onNextPage() {}
        public void onNewMap() {}
    }

    /**
     * As an inner class it reads the outer listener, prevEnabled, nextEnabled and mapList, so
     * later changes to those fields take effect without rebuilding the bar.
     */
    private class ButtonBar extends BaseGroup {

        private final IconButton userMapsButton;
        private final IconButton definedMapsButton;
        private final IconButton sharedMapsButton;
        private final IconButton prevPageButton;
        private final IconButton nextPageButton;
        private final IconButton newMapButton;

        public ButtonBar() {
            setClip( false );

            userMapsButton = createLabel( Assets.getInstance().mapsIcon, Strings.get( "mm_usermaps" ), true, false );
            userMapsButton.addListener( new ClickListener() {
                @Override
                public void clicked( InputEvent event, float x, float y ) {
                    if ( listener != null ) {
                        listener.onUserMaps();
                    }
                }
            });
            // Only the three map-type buttons get setWidth(125); the page and new-map buttons keep
            // what createLabel gave them.
            userMapsButton.setWidth( 125 );
            addActor( userMapsButton );

            definedMapsButton = createLabel( Assets.getInstance().mapsIcon, Strings.get( "mm_definedmaps" ), true, false );
            definedMapsButton.addListener( new ClickListener() {
                @Override
                public void clicked( InputEvent event, float x, float y ) {
                    if ( listener != null ) {
                        listener.onDefinedMaps();
                    }
                }
            });
            definedMapsButton.setWidth( 125 );
            addActor( definedMapsButton );

            sharedMapsButton = createLabel( Assets.getInstance().mapsIcon, Strings.get( "mm_sharedmaps" ), true, false );
            sharedMapsButton.addListener( new ClickListener() {
                @Override
                public void clicked( InputEvent event, float x, float y ) {
                    // Unlike user and defined maps, this button also needs its own isEnabled() to
                    // be true before the listener hears of it.
                    if ( listener != null && sharedMapsButton.isEnabled() ) {
                        listener.onSharedMaps();
                    }
                }
            });
            sharedMapsButton.setWidth( 125 );
            addActor( sharedMapsButton );

            prevPageButton = BaseScreen.createLabel( Assets.getInstance().prevIcon, Strings.get( "mm_prevpage" ), true, false );
            prevPageButton.addListener( new ClickListener() {
                @Override
                public void clicked( InputEvent event, float x, float y ) {
                    // A disabled previous page is ignored here even if the button still takes the
                    // click.
                    if ( listener != null && prevEnabled ) {
                        listener.onPrevPage();
                    }
                }
            });
            addActor( prevPageButton );

            nextPageButton = BaseScreen.createLabel( Assets.getInstance().nextIcon, Strings.get( "mm_nextpage" ), true, false );
            nextPageButton.addListener( new ClickListener() {
                @Override
                public void clicked( InputEvent event, float x, float y ) {
                    if ( listener != null && nextEnabled ) {
                        listener.onNextPage();
                    }
                }
            });
            addActor( nextPageButton );
            
            newMapButton = BaseScreen.createLabel( "+", Strings.get( "mm_newmap" ), true, false );
            newMapButton.addListener( new ClickListener() {
                @Override
                public void clicked( InputEvent event, float x, float y ) {
                    if ( listener != null ) {
                        listener.onNewMap();
                    }
                }
            });
            addActor( newMapButton );

            startLayout();
        }

        @Override
        public void layoutChildren() {
            super.layoutChildren();
            
            // The top row starts at the list's getX(), and its y centres the button in the 100-unit
            // band; for example, a button getHeight() of 60 gives y 20.
            userMapsButton.setPosition( mapList.getX(), (100 - userMapsButton.getHeight()) / 2f );
            
            // Defined maps is centred on the bar's getWidth() and shares the user-maps button's
            // getY(), so the top row lines up.
            definedMapsButton.setPosition( (getWidth() - definedMapsButton.getWidth()) / 2f, userMapsButton.getY() );
            // The right edge of shared maps meets the list's right edge, getX() + getWidth().
            sharedMapsButton.setPosition( mapList.getX() + mapList.getWidth() - sharedMapsButton.getWidth(), userMapsButton.getY() );
            
            // The bottom row sits in the band that starts at the list's getY() + getHeight(),
            // centred the same way as the top row.
            prevPageButton.setPosition( mapList.getX(), mapList.getY() + mapList.getHeight() + (100 - prevPageButton.getHeight()) / 2f );
            nextPageButton.setPosition( mapList.getX() + mapList.getWidth() - nextPageButton.getWidth(), prevPageButton.getY() );
            newMapButton.setPosition( (getWidth() - newMapButton.getWidth()) / 2f, prevPageButton.getY() );
        }
    }
}
