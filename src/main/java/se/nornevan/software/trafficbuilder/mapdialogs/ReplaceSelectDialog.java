/*
 * Shows a centred dialog that lists candidate MapFiles by title and reports the chosen one, or a
 * back request, through ReplaceSelectListener. setMaps preselects the first map, so select works
 * even without a pick from the list. Picking an item stores it and calls selector.detach(null).
 * Each frame the dialog centres itself and hands the frame on to the MapCanvas the list is attached
 * to.
 */
package se.nornevan.software.trafficbuilder.mapdialogs;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import java.util.List;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.maps.MapFile;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.widget.selection.ItemList;
import se.nornevan.software.trafficbuilder.widget.selection.MapCanvas;

public class ReplaceSelectDialog extends BaseScreen {

    private MapFile selectedMap;
    private ReplaceSelectListener listener;

    private final MapCanvas selector;
    private final IconButton selectButton;
    private final IconButton backButton;
    private final ItemList<MapFile> mapNameList;

    public ReplaceSelectDialog() {
        super();

        setWidth( 300 );

        selector = new MapCanvas( this );

        selectButton = createLabel( Assets.getInstance().confirmIcon, Strings.get( "qReplaceSelectY" ), true, false );
        selectButton.addListener( new ClickListener() {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                if ( listener != null ) {
                    // Sends whatever setMaps or the last list pick stored, which is null if
                    // setMaps has not run.
                    listener.onSelect( selectedMap );
                }
            }
        });

        backButton = createLabel( Assets.getInstance().prevIcon, Strings.get( "mm_back" ), true, false );
        backButton.addListener( new ClickListener() {
            @Override
            public void clicked( InputEvent event, float x, float y ) {
                if ( listener != null ) {
                    listener.onBack();
                }
            }
        });

        mapNameList = new ItemList<MapFile>( 50 ) {
            @Override
            public String labelFor( MapFile item ) {

                // A null item shows "NA"; a null or whitespace-only title shows the mm_noname
                // string in its place.
                if ( item == null ) {
                    return "NA";
                } else {
                    return (item.getTitle() == null || item.getTitle().trim().length() == 0) ?
                            Strings.get( "mm_noname" ) : item.getTitle();
                }
            }
        };
        mapNameList.setSize( 290, 50 );
        mapNameList.setIndicatorListener( selector );

        mapNameList.setChoiceListener( new ItemList.ListListener<MapFile>() {
            @Override
            public void onChoice( MapFile item ) {
                selector.detach( null );
                selectedMap = item;
            }
        });

        addTextItem( Strings.get( "qReplaceT" ), new Actor[0] );
        addDefaultSpacer();
        addCheckItem( Strings.get( "qReplaceSelect" ), Assets.getInstance().textStyle );
        addDefaultSpacer();
        addFlowRow( new Actor[]{ mapNameList } );
        addDefaultSpacer();
        addFlowRow( new Actor[]{ backButton, selectButton } );

        refreshLayout();
    }

    @Override
    public void resize( float w, float h, float delta ) {

        // Centres the dialog; for example, with w 800 and getWidth() 300, x is 250.
        setPosition( (w - getWidth()) / 2f, (h - getHeight()) / 2f );

        // The canvas gets the same frame arguments, since this override calls no super.
        selector.position( w, h, delta );
    }

    @Override
    public void resetState() {
        super.resetState();
        // Clears the canvas with detach(null), just as a list pick does.
        selector.detach( null );
    }

    public void setMaps( List<MapFile> maps ) {
        // The list must not be empty, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        selectedMap = maps.get( 0 );

        mapNameList.setChoices( maps.toArray( new MapFile[ maps.size() ] ) );
    }

    public void setListener( ReplaceSelectListener listener ) {
        this.listener = listener;
    }

    public static abstract class ReplaceSelectListener {
        public void onBack() {}
        public void onSelect( MapFile map ) {}
    }
}
