/*
 * Checks a first start: an empty database file under the older name is planted, then the main
 * activity starts and must copy the current database in and delete the old file. It then selects
 * each tab and checks the grid's cell count and a few cells, read through the adapter so
 * off-screen cells count too.
 */
package dk.obdabex.anno2070utility;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        FreshApp.clear();
    }

    private static String cell(ListAdapter adapter, int position, GridView grid) {
        return ((TextView) adapter.getView(position, null, grid).findViewById(R.id.textViewNumOfBuildings)).getText().toString();
    }

    @Test
    public void firstStartCopiesTheDatabaseAndFillsEachTab() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The file is left empty; only its name matters for the test.
        File old = app.getDatabasePath("anno2070staticv6.db");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A length above zero shows the database was copied, not just created empty.
        assertTrue(app.getDatabasePath("anno2070staticv7.db").length() > 0);
        assertFalse(old.exists());
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(3, bar.getTabCount());
        // Cells per tab: Eco 13, Tycoon 16, Tech 14.
        int[] cells = {13, 16, 14};
        String[] fifth = {"Wood", "Concrete", "Functional food"};
        for (int tab = 0; tab < 3; tab++) {
            bar.setSelectedNavigationItem(tab);
            GridView grid = (GridView) activity.findViewById(R.id.gridViewProductions);
            ListAdapter adapter = grid.getAdapter();
            assertEquals(cells[tab], adapter.getCount());
            // Each faction's grid starts with fish, whatever the faction.
            assertEquals("Fish", cell(adapter, 0, grid));
            // The power plant makes no product: its own name shows.
            assertEquals("Coal power plant", cell(adapter, 3, grid));
            assertEquals(fifth[tab], cell(adapter, 4, grid));
        }
    }
}
