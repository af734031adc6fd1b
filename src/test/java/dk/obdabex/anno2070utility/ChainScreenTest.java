/*
 * Opens production chain screens from cells of the main screen grid and checks their rows, their
 * cost summary and the gestures each row takes. Rows are found by list position through Ui.row,
 * which only reaches rows the list has laid out, and the rate text of a row pairs a building count
 * with the row's production rate. The constants name cells of the Eco tab and rows of the health
 * food chain, whose soy comes either from plantations or from greenhouses. Each test clears the
 * app's singletons first, so the database is set up again in the test's own data folder; the
 * layouts test relies on this when it rewrites a row.
 */
package dk.obdabex.anno2070utility;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;

import dk.obdabex.anno2070utility.model.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChainScreenTest {

    /** Eco tab cells: tools (four rows, no alternative), health food (soy from a plantation or a greenhouse). */
    private static final int TOOLS = 1, HEALTH_FOOD = 7;
    /** Rows of the health food chain. */
    private static final int FACTORY = 0, PLANTATION = 1, GREENHOUSE = 2;

    @Before
    public void setUp() throws Exception {
        FreshApp.clear();
    }

    /**
     * The text reads like "2.0 @ 50%": the buildings needed at the row's rate, then the rate, so
     * halving the rate doubles the count.
     */
    private static String rate(ProductionChainActivity chain, int row) {
        return Ui.text(Ui.row(chain, row), R.id.txtProductionRate);
    }

    /**
     * Looks only inside the cost summary, whose text views carry their own ids.
     */
    private static String text(ProductionChainActivity chain, int id) {
        return Ui.text(chain.findViewById(R.id.costsContainer), id);
    }

    @Test
    public void rowsShowTheChainAndTheCosts() {
        ProductionChainActivity chain = Ui.openChain(0, TOOLS);

        String[] titles = {"Tool factory", "Iron smelter", "Iron mine", "Coal mine"};
        String[] rates = {"1.0 @ 100%", "1.0 @ 100%", "0.7 @ 100%", "0.3 @ 100%"};
        // Depth of each row in the chain: the icon is indented 15 px per step, and both mines sit
        // one step below the smelter.
        int[] steps = {0, 1, 2, 2};
        for (int i = 0; i < 4; i++) {
            View row = Ui.row(chain, i);
            assertEquals(titles[i], Ui.text(row, R.id.txtTitle));
            assertEquals(rates[i], Ui.text(row, R.id.txtProductionRate));
            // Progress 10 is the bar's position for 100%.
            assertEquals(10, ((SeekBar) row.findViewById(R.id.seekBarProductionRate)).getProgress());
            RelativeLayout.LayoutParams icon = (RelativeLayout.LayoutParams) row.findViewById(R.id.imgIcon).getLayoutParams();
            assertEquals(steps[i] * 15, icon.leftMargin);
        }
        // The steel works layout lists the smelter and both mines.
        assertEquals(View.GONE, Ui.row(chain, 0).findViewById(R.id.textViewNumOfLayouts).getVisibility());
        // Rows with no layout hide the count, as the factory row does; the smelter row shows it.
        assertEquals("1", Ui.text(Ui.row(chain, 1), R.id.textViewNumOfLayouts));

        // The summary adds up the costs of every row of the chain; upkeep, eco and energy are
        // shown as negative figures.
        assertEquals("9000", text(chain, R.id.textViewCredits));
        assertEquals("-160", text(chain, R.id.textViewCost));
        assertEquals("-15", text(chain, R.id.textViewEco));
        assertEquals("-60", text(chain, R.id.textViewEnergy));
        // Tools 10 t, wood 4 t, concrete 12 t close up to the left; the other slots are hidden.
        assertEquals("10", text(chain, R.id.textViewM1));
        assertEquals("4", text(chain, R.id.textViewM2));
        assertEquals("12", text(chain, R.id.textViewM3));
        assertEquals(View.GONE, chain.findViewById(R.id.textViewM4).getVisibility());
        assertEquals(View.GONE, chain.findViewById(R.id.imageViewM7).getVisibility());
    }

    @Test
    public void costsPreferenceOffHidesTheSummary() {
        // commit() writes at once, so the preference is stored before the chain screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(SettingsActivity.KEY_PREF_PRODUCTION_CHAIN_COSTS, false).commit();
        ProductionChainActivity chain = Ui.openChain(0, TOOLS);
        assertEquals(View.GONE, chain.findViewById(R.id.costsContainer).getVisibility());
    }

    @Test
    public void draggingTheRateRecomputesTheRowsAndTheEndRefreshesTheCosts() {
        ProductionChainActivity chain = Ui.openChain(0, HEALTH_FOOD);
        assertEquals("5500", text(chain, R.id.textViewCredits));
        View seekBar = Ui.row(chain, FACTORY).findViewById(R.id.seekBarProductionRate);

        // The finger goes down at half the width and moves to the left end; progress 0 stands for
        // 50% here, as 10 stands for 100%, and the rows are already recomputed while the finger is
        // down.
        long down = Ui.drag(seekBar, 0.5f, 0f);
        assertEquals("2.0 @ 50%", rate(chain, FACTORY));
        assertEquals("5.3 @ 100%", rate(chain, PLANTATION));
        // Lifting the finger ends the drag; the idle that follows lets the cost summary refresh.
        // Costs count whole buildings, so 5.3 plantations cost as six.
        Ui.touch(seekBar, down, MotionEvent.ACTION_UP, 40, 0);
        Ui.idle();
        // Two factories and six plantations.
        assertEquals("11000", text(chain, R.id.textViewCredits));
        assertEquals(0, ((SeekBar) seekBar).getProgress());

        // Reset brings back 100% and one factory, and with them the first costs.
        Ui.menu(chain, R.id.chainReset);
        assertEquals("1.0 @ 100%", rate(chain, FACTORY));
        assertEquals("2.7 @ 100%", rate(chain, PLANTATION));
        assertEquals(10, ((SeekBar) Ui.row(chain, FACTORY).findViewById(R.id.seekBarProductionRate)).getProgress());
        assertEquals("5500", text(chain, R.id.textViewCredits));
    }

    @Test
    public void tappingAnIconSwitchesToTheOtherProducer() {
        ProductionChainActivity chain = Ui.openChain(0, HEALTH_FOOD);
        // At the start the plantation covers all the soy: the greenhouse row needs none and its
        // rate text is disabled.
        assertEquals("2.7 @ 100%", rate(chain, PLANTATION));
        assertEquals("0.0 @ 100%", rate(chain, GREENHOUSE));
        assertFalse(Ui.row(chain, GREENHOUSE).findViewById(R.id.txtProductionRate).isEnabled());

        // The first tap hands all the soy to the greenhouse: two greenhouses do the work of 2.7
        // plantations, and the plantation row is marked by a second icon layer and disabled.
        Ui.tap(Ui.row(chain, PLANTATION).findViewById(R.id.imgIcon));
        View plantation = Ui.row(chain, PLANTATION);
        assertEquals("2.0 @ 100%", rate(chain, GREENHOUSE));
        assertEquals(2, ((LayerDrawable) ((ImageView) plantation.findViewById(R.id.imgIcon)).getDrawable()).getNumberOfLayers());
        assertFalse(plantation.findViewById(R.id.txtTitle).isEnabled());
        assertFalse(plantation.findViewById(R.id.seekBarProductionRate).isEnabled());

        // The second tap fixes one plantation and leaves the rest to the greenhouse: 1.7 of 2.7
        // plantations' worth of soy needs 1.3 greenhouses.
        Ui.tap(plantation.findViewById(R.id.imgIcon));
        assertEquals("1.0 @ 100%", rate(chain, PLANTATION));
        assertEquals("1.3 @ 100%", rate(chain, GREENHOUSE));
        assertTrue(Ui.row(chain, PLANTATION).findViewById(R.id.seekBarProductionRate).isEnabled());

        // The factory has no alternative: nothing changes.
        Ui.tap(Ui.row(chain, FACTORY).findViewById(R.id.imgIcon));
        assertEquals("1.0 @ 100%", rate(chain, FACTORY));
        // One layer means the row is not marked as switched off.
        assertEquals(1, ((LayerDrawable) ((ImageView) Ui.row(chain, FACTORY).findViewById(R.id.imgIcon)).getDrawable()).getNumberOfLayers());
    }

    @Test
    public void flingsAndTheDialogSetTheBuildingCount() {
        ProductionChainActivity chain = Ui.openChain(0, HEALTH_FOOD);
        // One greenhouse now stands fixed and covers half the soy, leaving about 1.3 plantations
        // (2.7 / 2).
        Ui.tap(Ui.row(chain, GREENHOUSE).findViewById(R.id.imgIcon));
        assertEquals("1.0 @ 100%", rate(chain, GREENHOUSE));
        assertEquals("1.3 @ 100%", rate(chain, PLANTATION));

        // A swipe of 150 px to the right adds a greenhouse: two cover all the soy, so the
        // plantation row needs none.
        Ui.fling(Ui.row(chain, GREENHOUSE).findViewById(R.id.txtProductionRate), 150);
        assertEquals("2.0 @ 100%", rate(chain, GREENHOUSE));
        assertEquals("0.0 @ 100%", rate(chain, PLANTATION));
        // Two swipes would bring the count back to zero; the third shows that it stops there and
        // does not go below zero.
        for (int i = 0; i < 3; i++)
            Ui.fling(Ui.row(chain, GREENHOUSE).findViewById(R.id.txtProductionRate), -150);
        assertEquals("0.0 @ 100%", rate(chain, GREENHOUSE));
        assertEquals("2.7 @ 100%", rate(chain, PLANTATION));

        // The plantation is the dynamic producer: its rate text takes no gesture.
        Ui.fling(Ui.row(chain, PLANTATION).findViewById(R.id.txtProductionRate), 150);
        Ui.tap(Ui.row(chain, PLANTATION).findViewById(R.id.txtProductionRate));
        assertEquals("2.7 @ 100%", rate(chain, PLANTATION));
        assertNull(chain.getSupportFragmentManager().findFragmentByTag("fragment_buildings"));

        // A tap on a fixed producer's rate text opens the building count dialog, filled with its
        // current count.
        Ui.tap(Ui.row(chain, GREENHOUSE).findViewById(R.id.txtProductionRate));
        AlertDialog dialog = (AlertDialog) ((DialogFragment) chain.getSupportFragmentManager().findFragmentByTag("fragment_buildings")).getDialog();
        assertEquals("Insert number of buildings", shadowOf(dialog).getMessage().toString());
        EditText number = (EditText) dialog.findViewById(R.id.editTextBuildings);
        assertEquals("0", number.getText().toString());
        number.setText("3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals("3.0 @ 100%", rate(chain, GREENHOUSE));
        // Three greenhouses make more soy than the factory needs, and the plantation row shows the
        // surplus as a negative count: 4.0 plantations' worth of soy less the 2.7 needed leaves
        // -1.3.
        assertEquals("-1.3 @ 100%", rate(chain, PLANTATION));

        // An emptied field changes nothing.
        Ui.tap(Ui.row(chain, GREENHOUSE).findViewById(R.id.txtProductionRate));
        // The dialog is looked up again because the tap opens a new fragment under the same tag.
        dialog = (AlertDialog) ((DialogFragment) chain.getSupportFragmentManager().findFragmentByTag("fragment_buildings")).getDialog();
        ((EditText) dialog.findViewById(R.id.editTextBuildings)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals("3.0 @ 100%", rate(chain, GREENHOUSE));
    }

    @Test
    public void longPressOpensTheLayoutsWithTheirImages() throws Exception {
        // Port 0 lets the system pick a free port; the server answers one path with a PNG from the
        // app's own assets.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final byte[] png = Files.readAllBytes(Paths.get("src/main/assets/icons/icon_1_0.png"));
        server.createContext("/fishery.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/fishery.png";
            ProductionChainActivity chain = Ui.openChain(0, 0);
            // The chain screen is opened first so the database exists; then the layout rows with
            // guids 10045 are pointed at the local server.
            DatabaseHelper.getDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase()
                    .execSQL("UPDATE BuildingLayout SET imageUrl = ? WHERE guids = ?", new Object[] {url, "10045"});

            // A long press on the first row's icon opens the layouts of that building.
            Ui.longPress(Ui.row(chain, 0).findViewById(R.id.imgIcon));
            BuildingLayoutActivity layouts = Ui.open(chain, BuildingLayoutActivity.class);
            GridView grid = (GridView) layouts.findViewById(R.id.gridView);
            assertEquals(1, grid.getAdapter().getCount());
            View cell = grid.getChildAt(0);
            assertEquals("4x4", Ui.text(cell, R.id.textViewSize));
            ImageView image = (ImageView) cell.findViewById(R.id.imageViewLayout);
            // The image arrives asynchronously: this waits at most 250 rounds of 20 ms, about five
            // seconds, and idles the looper each round so a posted result can land.
            for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
                Thread.sleep(20);
                Ui.idle();
            }
            assertNotNull(image.getDrawable());

            // Tapping a layout hands its image URL to a viewer through an ACTION_VIEW intent.
            grid.performItemClick(cell, 0, 0);
            Intent view = shadowOf(layouts).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        } finally {
            // Stopping in finally frees the port even when a check fails.
            server.stop(0);
        }
    }

    @Test
    public void longPressWithoutLayoutsToasts() {
        ProductionChainActivity chain = Ui.openChain(0, HEALTH_FOOD);
        // The factory row has no layouts, so the long press shows a toast and starts no screen.
        Ui.longPress(Ui.row(chain, FACTORY).findViewById(R.id.imgIcon));
        assertEquals("No layouts available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chain).getNextStartedActivity());
    }
}
