/*
 * Checks the consumptions screen, which lists each faction's goods with one column per resident
 * level, and the settings screen, whose choices change the main grid and the chain screen. Each
 * test clears the app's singletons and starts a new main activity. The grid is read through its
 * adapter, so cells are built on demand whether or not the grid has laid them out. The settings
 * test switches the cost summary off and picks German, then checks that a newly built grid and a
 * newly opened chain screen show both choices.
 */
package dk.obdabex.anno2070utility;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ConsumptionsAndSettingsTest {

    @Before
    public void setUp() throws Exception {
        FreshApp.clear();
    }

    /**
     * Five cells per row: column 0 shows the good's image and columns 1 to 4 show the four levels,
     * so row 1, column 2 is position 7.
     */
    private static View cell(GridView grid, int row, int column) {
        return grid.getAdapter().getView(row * 5 + column, null, grid);
    }

    @Test
    public void consumptionsShowEachLevelsDemandPerGood() {
        MainActivity main = Ui.startMain();
        Ui.menu(main, R.id.consumptions);
        GridView grid = (GridView) Ui.open(main, ConsumptionsActivity.class).findViewById(R.id.gridViewConsumption);
        // Rows per faction, counting header rows: 26 rows of five cells each.
        assertEquals((3 + 8 + 8 + 7) * 5, grid.getAdapter().getCount());
        assertNotNull(((ImageView) cell(grid, 0, 4).findViewById(R.id.imageViewLayout)).getDrawable());
        // Eco fish for the four levels; health food from the second level on.
        String[] fish = {"30", "35", "40", "45"};
        for (int level = 1; level <= 4; level++)
            assertEquals(fish[level - 1], Ui.text(cell(grid, 1, level), R.id.textViewTitle));
        // A level that does not use a good hides its figure rather than showing 0.
        assertEquals(View.INVISIBLE, cell(grid, 3, 1).findViewById(R.id.textViewTitle).getVisibility());
        assertEquals("20", Ui.text(cell(grid, 3, 2), R.id.textViewTitle));
        // Tech: header after 2 + 8 + 8 rows, bio suits for the geniuses, no fourth level.
        assertEquals("10", Ui.text(cell(grid, 25, 3), R.id.textViewTitle));
        assertEquals(View.INVISIBLE, cell(grid, 25, 4).findViewById(R.id.textViewTitle).getVisibility());
        // Row 18 is the tech header, and a header has no image for the fourth level.
        assertEquals(View.INVISIBLE, cell(grid, 18, 4).findViewById(R.id.imageViewLayout).getVisibility());
    }

    @Test
    public void settingsHideTheCostsAndChangeTheLanguage() {
        MainActivity main = Ui.startMain();
        Ui.menu(main, R.id.settings);
        SettingsActivity settings = Ui.open(main, SettingsActivity.class);
        ListView list = settings.getListView();
        // The first item switches the cost summary off; the second opens the language list.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Deutsch", languages.getAdapter().getItem(1));
        // Picks the second entry, Deutsch.
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        // The list posts its dismissal to the dialog's window, which the host does not draw.
        ShadowDialog.getLatestDialog().dismiss();
        Ui.idle();

        // Back on the main screen the next grid is in German.
        GridView grid = Ui.grid(main, 1);
        assertEquals("Fisch", Ui.cellText(grid, 0));
        assertEquals("Kohlekraftwerk", Ui.cellText(grid, 3));
        grid.performItemClick(null, 0, 0);
        ProductionChainActivity chain = Ui.open(main, ProductionChainActivity.class);
        assertEquals("Fischerei", Ui.text(Ui.row(chain, 0), R.id.txtTitle));
        // The costs preference switched off above hides the summary here.
        assertEquals(View.GONE, chain.findViewById(R.id.costsContainer).getVisibility());
    }
}
