/*
 * Checks that CalculatorCtr keeps one saved calculator dialog for each population type. A second
 * save for ECO replaces the first, and a type that was never saved still loads null. setUp calls
 * FreshApp.clear before each test.
 */
package dk.obdabex.anno2070utility.ctr;

import dk.obdabex.anno2070utility.FreshApp;
import dk.obdabex.anno2070utility.model.Population;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalculatorCtrTest {

    @Before
    public void setUp() throws Exception {
        FreshApp.clear();
    }

    @Test
    public void stateIsSavedOncePerFactionAndLoadedBack() {
        CalculatorCtr eco = new CalculatorCtr(Population.Type.ECO);
        // Nothing has been saved for ECO yet, so load gives null.
        assertNull(eco.load());
        eco.save(new CalculatorCtr.CalculatorDialog(7, Population.Level.ONE, false, true, 1, 70, 0, 0, 0));
        // This is a second save for the same type, and the assertions below expect its values
        // rather than the first save's.
        eco.save(new CalculatorCtr.CalculatorDialog(100, Population.Level.THREE, true, false, 42, 500, 0, 450, 0));

        CalculatorCtr.CalculatorDialog loaded = eco.load();
        assertEquals(100, loaded.getBuildings());
        assertEquals(Population.Level.THREE, loaded.getMaxAcendLevel());
        assertTrue(loaded.extraLivingSpace());
        assertFalse(loaded.autoFill());
        assertEquals(42, loaded.getFocus());
        // Zeros are stored as NULL and read back as 0.
        assertArrayEquals(new int[] {500, 0, 450, 0}, loaded.getInhabitants());
        // The ECO saves do not carry over to TECH.
        assertNull(new CalculatorCtr(Population.Type.TECH).load());
    }
}
