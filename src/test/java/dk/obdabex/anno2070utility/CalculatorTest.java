/*
 * Drives the calculator dialog of the main screen through Robolectric and checks the figures it
 * writes into its building field and its four level fields. Each test clears the app's singletons,
 * starts a new main activity, picks a faction tab and opens the dialog through the options menu,
 * then finds it again by its fragment tag. Typing and clicking both idle the main looper, so the
 * dialog's listeners have run before any check. The fields helper joins the building field and the
 * level fields with single spaces, so an empty field shows as two spaces side by side.
 */
package dk.obdabex.anno2070utility;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /**
     * The order here is the order fields() reads them, so the second figure of its string is
     * always level 1.
     */
    private static final int[] LEVELS = {R.id.editTextLevel1, R.id.editTextLevel2, R.id.editTextLevel3, R.id.editTextLevel4};

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        FreshApp.clear();
        main = Ui.startMain();
    }

    /**
     * The tab is picked before the menu item: the dialog shows the faction of the selected tab,
     * with four levels on tab 0 and three on tab 2.
     */
    private Dialog open(int tab) {
        Ui.grid(main, tab);
        Ui.menu(main, R.id.calculator);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_calculator")).getDialog();
    }

    private static void type(Dialog dialog, int field, String text) {
        EditText edit = (EditText) dialog.findViewById(field);
        // Focus comes first: the reset test shows that the focused field is the one the dialog
        // treats as the user's source.
        edit.requestFocus();
        edit.setText(text);
        Ui.idle();
    }

    private static String fields(Dialog dialog) {
        StringBuilder s = new StringBuilder(((TextView) dialog.findViewById(R.id.editTextBuildings)).getText());
        for (int id : LEVELS)
            s.append(' ').append(((TextView) dialog.findViewById(id)).getText());
        return s.toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Ui.idle();
    }

    @Test
    public void residencesFillTheLevelsAndLivingSpaceAndMaxLevelChangeThem() {
        Dialog dialog = open(0);
        Spinner maxLevel = (Spinner) dialog.findViewById(R.id.spinnerMaxLevel);
        assertEquals(4, maxLevel.getCount());
        assertEquals("Elite", maxLevel.getSelectedItem());
        assertTrue(((ImageView) dialog.findViewById(R.id.imageViewLevel4)).getDrawable() != null);

        // Half of the houses move up at the first two levels, 40 % at the third; 10 to 40 residents a house.
        type(dialog, R.id.editTextBuildings, "100");
        // Living space raises every level by a tenth: 500 becomes 550, 450 becomes 495 and 400
        // becomes 440, while the building count stays at 100.
        assertEquals("100 500 500 450 400", fields(dialog));
        click(dialog, R.id.checkBoxLivingSpace);
        assertEquals("100 550 550 495 440", fields(dialog));
        click(dialog, R.id.checkBoxLivingSpace);

        // Index 1 makes the second level the top: its field takes 1000, levels 3 and 4 fall to 0
        // and their fields are disabled.
        maxLevel.setSelection(1);
        Ui.idle();
        assertEquals("100 500 1000 0 0", fields(dialog));
        assertTrue(dialog.findViewById(R.id.editTextLevel2).isEnabled());
        assertFalse(dialog.findViewById(R.id.editTextLevel3).isEnabled());
    }

    @Test
    public void levelFieldsFillTheOthersOnlyWithAutofill() {
        Dialog dialog = open(0);
        type(dialog, R.id.editTextBuildings, "100");
        click(dialog, R.id.checkBoxAutofill);
        // With autofill, 200 at level 2 scales the whole row to 0.4 of the 500 it had, so 100
        // buildings become 40 and levels 3 and 4 become 180 and 160.
        type(dialog, R.id.editTextLevel2, "200");
        assertEquals("40 200 200 180 160", fields(dialog));

        click(dialog, R.id.checkBoxAutofill);
        // Without autofill only the building count follows the level field: 300 gives 45, and an
        // emptied field, read as none, gives 30.
        type(dialog, R.id.editTextLevel2, "300");
        assertEquals("45 200 300 180 160", fields(dialog));
        type(dialog, R.id.editTextLevel2, "");
        assertEquals("30 200  180 160", fields(dialog));

        // Reset empties the focused field, and with it every figure that follows from it.
        type(dialog, R.id.editTextLevel2, "300");
        click(dialog, R.id.buttonReset);
        // Level 2 was focused, so its field empties while the others drop to 0, and autofill is
        // switched off again.
        assertEquals("0 0  0 0", fields(dialog));
        assertFalse(((CheckBox) dialog.findViewById(R.id.checkBoxAutofill)).isChecked());
    }

    @Test
    public void okSavesTheFactionsStateAndTheGridShowsTheNeededBuildings() {
        Dialog dialog = open(0);
        type(dialog, R.id.editTextBuildings, "100");
        // Cancel throws the typed count away: reopening the tab shows an empty building field and
        // zero at every level.
        click(dialog, R.id.buttonCancel);
        assertFalse(dialog.isShowing());
        assertEquals(" 0 0 0 0", fields(open(0)));

        dialog = open(0);
        type(dialog, R.id.editTextBuildings, "100");
        click(dialog, R.id.buttonOk);
        assertFalse(dialog.isShowing());
        GridView grid = (GridView) main.findViewById(R.id.gridViewProductions);
        // Fish for 500, 500, 450 and 400 residents: 685 kg a minute from fisheries of 2 t.
        assertEquals("0.3 @ 100.0%", Ui.cellText(grid, 0));
        assertEquals("Tools", Ui.cellText(grid, 1));
        // Goods that no resident level of this faction asks for show a count of 0.0.
        assertEquals("0.0 @ 100.0%", Ui.cellText(grid, 12));
        assertEquals("Fish", Ui.cellText(Ui.grid(main, 1), 0));

        // OK stores the figures per faction: tab 0 keeps them while tab 1 still starts empty.
        assertEquals("100 500 500 450 400", fields(open(0)));
        assertEquals(" 0 0 0 0", fields(open(1)));
    }

    @Test
    public void techHasThreeLevels() {
        Dialog dialog = open(2);
        Spinner maxLevel = (Spinner) dialog.findViewById(R.id.spinnerMaxLevel);
        assertEquals(3, maxLevel.getCount());
        assertEquals("Geniuses", maxLevel.getSelectedItem());
        // The fourth level field stays in the layout but is invisible, and its image has no
        // drawable.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.editTextLevel4).getVisibility());
        assertNull(((ImageView) dialog.findViewById(R.id.imageViewLevel4)).getDrawable());

        type(dialog, R.id.editTextBuildings, "100");
        // For this faction 100 buildings give 750, 750 and 700, and the hidden fourth level stays
        // at 0.
        assertEquals("100 750 750 700 0", fields(dialog));
    }
}
