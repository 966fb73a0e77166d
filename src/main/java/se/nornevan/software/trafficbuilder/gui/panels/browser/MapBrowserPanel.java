/*
 * The online map browser's panel: a row of tabs, the filters of the current tab (the sources of
 * the tab, the game-type categories and a search button), the grid of maps and the paging
 * buttons. Every choice is only reported to the Listener; the browser screen loads the page and
 * tells the panel what to show through setCategory, setPaging and the filters.
 */
package se.nornevan.software.trafficbuilder.gui.panels.browser;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.maps.MapLoader;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.core.browse.MapTab;
import se.nornevan.software.trafficbuilder.game.ControllerType;
import se.nornevan.software.trafficbuilder.mapdialogs.MapList;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class MapBrowserPanel extends BaseScreen {

    public interface Listener {
        void onCategory(ControllerType category);

        void onSource(MapLoader source);

        void onSearch(String query);

        void onTab(MapTab tab);

        void onPrevPage();

        void onNextPage();
    }

    /** Room left around the grid for the rows above and below it. */
    private static final float ROWS_HEIGHT = 330;

    private final MapList grid;
    private final Filters filters;

    private final ButtonGroup tabRow;
    private final ButtonGroup sourceRow;
    private final ButtonGroup categoryRow;
    private final ButtonGroup searchRow;
    private final ButtonGroup gridRow;

    private final IconButton[] categoryButtons;
    private final IconButton prevPageButton;
    private final IconButton nextPageButton;

    private IconButton[] tabButtons = new IconButton[0];
    private MapLoader[] loaders = new MapLoader[0];
    private IconButton[] sourceButtons = new IconButton[0];

    private Listener listener;

    private boolean prevEnabled;
    private boolean nextEnabled;

    private float viewWidth;
    private float viewHeight;
    private float viewScale = 1;

    private final Input.TextInputListener searchInput = new Input.TextInputListener() {
        @Override
        public void input(String text) {
            if (listener != null && text != null) {
                listener.onSearch(text.trim());
            }
        }

        @Override
        public void canceled() {
        }
    };

    public MapBrowserPanel() {
        super(false);

        setWidth(440);

        grid = new MapList();
        grid.setSize(420, 420);
        filters = new Filters();

        tabRow = addFlowRow();

        sourceRow = addFlowRow();
        sourceRow.setVisible(false);

        final ControllerType[] categories = ControllerType.values();
        categoryButtons = new IconButton[categories.length];
        for (int i = 0; i < categories.length; i++) {
            final ControllerType category = categories[i];
            categoryButtons[i] = createLabel(Assets.getInstance().mapsIcon, category.getDisplayName(), true, false);
            categoryButtons[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (listener != null) {
                        listener.onCategory(category);
                    }
                }
            });
        }
        categoryRow = addFlowRow(categoryButtons);
        categoryRow.setVisible(false);

        final IconButton searchButton = createLabel("?", Strings.get("mm_search"), true, false);
        searchButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                AccountManager.getInstance().getView().showTextInput(searchInput, Strings.get("mm_search"), "", "", 64);
            }
        });
        searchRow = addFlowRow(searchButton);
        searchRow.setVisible(false);

        addDefaultSpacer();
        gridRow = addFlowRow(grid);
        addDefaultSpacer();

        prevPageButton = createLabel(Assets.getInstance().prevIcon, Strings.get("mm_prevpage"), true, false);
        prevPageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null && prevEnabled) {
                    listener.onPrevPage();
                }
            }
        });
        nextPageButton = createLabel(Assets.getInstance().nextIcon, Strings.get("mm_nextpage"), true, false);
        nextPageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null && nextEnabled) {
                    listener.onNextPage();
                }
            }
        });
        addFlowRow(prevPageButton, nextPageButton);

        setPaging(false, false);
        refreshLayout();
    }

    @Override
    public void resize(float width, float height, float scale) {
        viewWidth = width;
        viewHeight = height;
        viewScale = scale;

        // The grid takes the height the rows leave, and never less than one map row.
        grid.setSize(420, Math.max(120, height - ROWS_HEIGHT));
        gridRow.replaceItems(grid);

        super.resize(width, height, scale);
        centerOn(width, height, scale);
    }

    /** The width of the view the panel was last laid out for. */
    public float getViewWidth() {
        return viewWidth;
    }

    /** The height of the view the panel was last laid out for. */
    public float getViewHeight() {
        return viewHeight;
    }

    public MapList grid() {
        return grid;
    }

    public Filters filters() {
        return filters;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Enables the previous and next page buttons. */
    public void setPaging(boolean prev, boolean next) {
        prevEnabled = prev;
        nextEnabled = next;
        prevPageButton.setEnabled(prev);
        nextPageButton.setEnabled(next);
    }

    /** Marks the category whose maps are shown. */
    public void setCategory(ControllerType category) {
        final ControllerType[] categories = ControllerType.values();
        for (int i = 0; i < categories.length; i++) {
            categoryButtons[i].setActive(categories[i] == category);
        }
    }

    /** Shows the panel's content while no other screen is laid over the browser. */
    public void showLoading() {
        setVisible(true);
    }

    /** Hides the panel's content while another screen is laid over the browser. */
    public void hideLoading() {
        setVisible(false);
    }

    private void refreshRows() {
        refreshLayout();
        if (viewWidth > 0) {
            resize(viewWidth, viewHeight, viewScale);
        }
    }

    /**
     * What the current tab offers to narrow the list: its sources, the categories and the search.
     */
    public class Filters {

        /** The sources offered as buttons, one for each loader. */
        public void setLoaders(MapLoader[] sources) {
            loaders = sources;
            sourceButtons = new IconButton[sources.length];
            for (int i = 0; i < sources.length; i++) {
                final MapLoader source = sources[i];
                sourceButtons[i] = createLabel(Assets.getInstance().mapsIcon, source.getName(), true, false);
                sourceButtons[i].addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (listener != null) {
                            listener.onSource(source);
                        }
                    }
                });
            }
            sourceRow.replaceItems(sourceButtons);
            refreshRows();
        }

        /** The tabs offered as buttons, in this order. */
        public void setTabs(MapTab[] newTabs) {
            tabButtons = new IconButton[newTabs.length];
            for (int i = 0; i < newTabs.length; i++) {
                final MapTab tab = newTabs[i];
                tabButtons[i] = createLabel(Assets.getInstance().mapsIcon, tab.getName(), true, false);
                tabButtons[i].addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (listener != null) {
                            listener.onTab(tab);
                        }
                    }
                });
            }
            tabRow.replaceItems(tabButtons);
            refreshRows();
        }

        /** Shows the sources and the categories (the top rated tab has them). */
        public void setCategoriesVisible(boolean visible) {
            sourceRow.setVisible(visible && loaders.length > 1);
            categoryRow.setVisible(visible);
            refreshRows();
        }

        public void setSearchVisible(boolean visible) {
            searchRow.setVisible(visible);
            refreshRows();
        }

        /** Marks the source whose maps are shown; a source of another tab marks no button. */
        public void setSource(MapLoader source) {
            for (int i = 0; i < sourceButtons.length; i++) {
                sourceButtons[i].setActive(loaders[i] == source);
            }
        }
    }
}
