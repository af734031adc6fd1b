/*
 * Checks the main screen grid: each faction tab fills it anew, the selected tab comes back after
 * the activity is recreated, and each cell opens the production chain at the same position. Each
 * test clears the app's singletons first. The last test takes the list of chains from MainCtr for
 * each tab and compares the opened screen's first row with the final building of the matching
 * chain, so the grid order and the controller's order must agree.
 */
package dk.obdabex.anno2070utility;

import android.widget.GridView;

import dk.obdabex.anno2070utility.ctr.MainCtr;
import dk.obdabex.anno2070utility.model.Building;
import dk.obdabex.anno2070utility.model.Data;
import dk.obdabex.anno2070utility.model.Population;
import dk.obdabex.anno2070utility.model.ProductionChain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        FreshApp.clear();
    }

    @Test
    public void tabChangeRebuildsTheGridAndTheTabSurvivesRecreation() {
        // The controller is kept so the same activity can be recreated below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals("Wood", Ui.cellText(Ui.grid(main, 0), 4));
        assertEquals("Concrete", Ui.cellText(Ui.grid(main, 1), 4));
        GridView grid = Ui.grid(main, 2);
        assertEquals(14, grid.getAdapter().getCount());

        // recreate() destroys the activity and builds a new one from its saved state; the Tech
        // tab, index 2, must be restored along with its 14 cells.
        main = controller.recreate().get();
        Ui.idle();
        assertEquals(2, main.getSupportActionBar().getSelectedNavigationIndex());
        grid = (GridView) main.findViewById(R.id.gridViewProductions);
        assertEquals(14, grid.getAdapter().getCount());
        assertEquals("Functional food", Ui.cellText(grid, 4));
    }

    @Test
    public void everyCellOpensItsChain() {
        MainActivity main = Ui.startMain();
        for (int tab = 0; tab < 3; tab++) {
            GridView grid = Ui.grid(main, tab);
            // Tab index 0, 1 or 2 becomes the faction type; cell i must open chain i of this list.
            ArrayList<ProductionChain> chains = new MainCtr().getBuildings(Population.Type.getEnum(tab));
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                grid.performItemClick(null, i, i);
                ProductionChainActivity chain = Ui.open(main, ProductionChainActivity.class);
                Building building = chains.get(i).getFinalBuilding();
                // The same object, not an equal copy: both screens reach one shared building from
                // the model.
                assertSame(building, chain.productionChain.getProduction().get(0).getBuilding());
                // The title shows the localized name after Data.parseLocal, not the raw name.
                assertEquals(new Data().parseLocal(building.getLocalName()), Ui.text(Ui.row(chain, 0), R.id.txtTitle));
            }
        }
    }
}
