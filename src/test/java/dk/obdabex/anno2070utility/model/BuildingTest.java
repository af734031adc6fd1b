/*
 * Checks that a building's per-minute figures come from its 70000 ms cycle. The 1000 kg and 500 kg
 * a cycle give 857 and 428 kg a minute, each truncated.
 */
package dk.obdabex.anno2070utility.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BuildingTest {

    @Test
    public void perMinuteFiguresComeFromTheCycleTime() {
        Building building = new Building(1, "Mill", null, null, null, 70000, null, 1000, null, 500, null, 0, 0, 0, 0, null);
        // 1000 kg a cycle of 70 s: 857 kg a minute, truncated.
        assertEquals(857, building.getProductionKgPerMin());
        assertEquals(857, building.getRawNeeded1KgPerMin());
        assertEquals(428, building.getRawNeeded2KgPerMin());
        // 1286 kg over 857 kg a building is 1.5006, so the count stays a fraction and is not
        // rounded up.
        assertEquals(1.5, building.getRequiredBuildings(1285 + 1), 0.001);
    }
}
