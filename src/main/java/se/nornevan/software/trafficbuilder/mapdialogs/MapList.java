/*
 * Shows up to twelve map entries as ItemWidget cells stacked in a scrolling pane, with a Divider
 * as the empty-state marker. The cells are made once, and they all report to one itemListener,
 * which passes selection and clicks on to the MapListListener when one is set. setMaps fills the
 * cells, clears the rest, sets the pane's size to the stacked height and scrolls to the top.
 * Thumbnails arrive later: by entry identity, by thumbnail name, or as a single tile sheet.
 */
package se.nornevan.software.trafficbuilder.mapdialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.graphics.Texture;

import java.util.List;

import se.nornevan.software.trafficbuilder.game.widget.Divider;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;

public class MapList extends BaseScreen {

    private MapListListener listener;
    /**
     * Flips on every layoutChildren call, so the layout block runs on the first call and then on
     * every second call.
     */
    private boolean flipped = true;

    private final ScrollArea scrollArea;
    private final ButtonGroup scrollPane2;
    private final Divider emptyLabel;

    private final ItemWidget.ItemListener itemListener = new ItemWidget.ItemListener() {
        @Override
        public void onItemSelected( ItemWidget cell, MapEntry entry ) {
            if ( listener != null ) { listener.onCellSelected( cell, entry ); }
        }

        @Override
        public void onItemClicked( MapEntry entry ) {
            if ( listener != null ) { listener.onMapSelected( entry ); }
        }
    };
    /**
     * The capacity is fixed at 12; setMaps drops longer lists, and addIconItem cuts a 4-by-3 grid
     * to match.
     */
    private final ItemWidget[] cells = new ItemWidget[ 12 ];

    public MapList() {
        for ( int i = 0; i < cells.length; i++ ) {
            cells[i] = new ItemWidget();
            cells[i].setListener( itemListener );
        }

        scrollArea = new ScrollArea();
        // A placeholder size until the first layoutChildren pass gives it the list's getWidth() and
        // getHeight().
        scrollArea.setSize( 1, 20 );

        scrollPane2 = addFlowRow( new Actor[]{ scrollArea } );

        refreshLayout();

        emptyLabel = new Divider();

        startLayout();
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();

        if ( flipped ) {
            flipped = false;

            setPanelSize( getWidth(), getHeight() );

            scrollArea.setSize( getWidth(), getHeight() );
            scrollPane2.replaceItems( new Actor[]{ scrollArea } );

            emptyLabel.setPosition( (getWidth() - emptyLabel.getWidth()) / 2, (getHeight() - emptyLabel.getHeight()) / 2 );
        } else {
            flipped = true;
        }
    }

    /**
     * The map menu that shows the list gives it its size and place (MapMenu2.resize); when shown,
     * the list keeps that size and its scroll area takes it.
     */
    @Override
    public void resize( float width, float height, float scale ) {
        scrollArea.setSize( getWidth(), getHeight() );
        scrollPane2.replaceItems( new Actor[]{ scrollArea } );
    }

    public void setListener( MapListListener listener ) {
        this.listener = listener;
    }

    public void setMaps( List<? extends MapEntry> maps ) {
        hideEmptyMessage();

        scrollArea.pane.clearChildren();

        // y starts at 5, and each cell moves it on by its getHeight() plus 5; for example, two
        // cells with getHeight() 80 sit at 5 and 90, and y ends at 175.
        int y = 5;
        // With an empty list max is 0, so every cell is cleared.
        int max = Math.min( maps.size(), cells.length );

        for ( int i = 0; i < cells.length; i++ ) {

            if ( i < max ) {

                cells[i].setItem( maps.get( i ) );
                cells[i].setWidth( scrollArea.getWidth() - 10 );
                cells[i].setPosition( 5, y );
                scrollArea.pane.addActor( cells[i] );

                y += cells[i].getHeight() + 5;

            } else {
                // Unused cells get a null item, which setCellTextureByName skips.
                cells[i].setItem( null );
            }
        }

        // The final y, trailing gap included, becomes the pane's second setSize argument.
        scrollArea.pane.setSize( getWidth(), y );
        scrollArea.layoutChildren();

        scrollArea.scrollToTop();
    }

    public void showEmptyMessage() {
        scrollArea.pane.clearChildren();
        addActor( emptyLabel );
    }

    public void hideEmptyMessage() {
        removeActor( emptyLabel );
    }

    public void setCellTexture( MapEntry entry, Texture texture ) {

        for ( int i = 0; i < cells.length; i++ ) {
            // Matches by identity, not equals, and only the first matching cell gets the texture.
            if ( cells[i].getItem() == entry ) {
                cells[i].fadeInThumbnail( texture );
                break;
            }
        }
    }

    public void setCellTextureByName( String name, Texture texture ) {

        for ( int i = 0; i < cells.length; i++ ) {
            // Cells without an item are skipped, and the first name that matches wins.
            if ( cells[i].getItem() != null && cells[i].getItem().getThumbnailName().equals( name ) ) {
                cells[i].fadeInThumbnail( texture );
                break;
            }
        }
    }

    /**
     * Cuts a sheet of 128px tiles, four per row, into the cell thumbnails
     */
    public void addIconItem( Texture texture ) {

        for ( int i = 0; i < cells.length; i++ ) {
            // The 1-pixel offset and 126 size leave a 1-pixel border inside each tile; for
            // example, i = 5 gives column 1 and row 1, so the region starts at 129, 129.
            com.badlogic.gdx.graphics.g2d.TextureRegion region = Assets.createRegion( texture, (i % 4) * 128 + 1, 1 + 128 * (i / 4), 126, 126 );
            cells[i].fadeInThumbnail( region );
        }
    }

    private class ScrollArea extends BaseGroup {

        private final com.badlogic.gdx.scenes.scene2d.Group pane;
        private final com.badlogic.gdx.scenes.scene2d.ui.ScrollPane table;

        public ScrollArea() {
            setClip( false );

            pane = new com.badlogic.gdx.scenes.scene2d.Group();

            table = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane( pane );
            table.setScrollingDisabled( true, false );
            table.setFadeScrollBars( false );
            addActor( table );

            startLayout();
        }

        @Override
        public void layoutChildren() {
            super.layoutChildren();
            // The table takes the group's current getWidth() and getHeight() on every layout pass.
            table.setSize( getWidth(), getHeight() );
            table.layout();
        }

        public void scrollToTop() {
            table.setScrollPercentY( 1f );
            table.updateVisualScroll();
        }
    }

    public interface MapListListener {
        void onMapSelected( MapEntry entry );
        void onCellSelected( ItemWidget cell, MapEntry entry );
    }

    public int getCapacity() {
        return cells.length;
    }
}
