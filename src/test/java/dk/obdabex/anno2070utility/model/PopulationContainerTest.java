/*
 * Tests how PopulationContainer spreads houses over the levels, converts between residents and
 * houses, and reports each level's demands. It also tests how ProductionChainContainer sizes a
 * type's chains from its population and derives its max level. Each test takes the singletons
 * after FreshApp.clear.
 */
package dk.obdabex.anno2070utility.model;

import dk.obdabex.anno2070utility.FreshApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static dk.obdabex.anno2070utility.model.Population.Level.FOUR;
import static dk.obdabex.anno2070utility.model.Population.Level.ONE;
import static dk.obdabex.anno2070utility.model.Population.Level.THREE;
import static dk.obdabex.anno2070utility.model.Population.Level.TWO;
import static dk.obdabex.anno2070utility.model.Population.Type.ECO;
import static dk.obdabex.anno2070utility.model.Population.Type.TECH;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Eco houses hold 10, 20, 30, 40 residents and half, half, 40 % of them move up; Tech 15, 25, 35 and half, 40 %. */
@RunWith(RobolectricTestRunner.class)
public class PopulationContainerTest {

    private PopulationContainer pops;

    @Before
    public void setUp() throws Exception {
        FreshApp.clear();
        pops = PopulationContainer.getInstance();
    }

    @Test
    public void housesSpreadOverTheLevelsUpToTheMaxLevel() {
        // From 100 houses, 50 move up and 50 stay at one. Half of those 50 stay at two. Of the
        // last 25, 40 % (10) reach four and 15 stay at three.
        assertArrayEquals(new int[] {50, 25, 15, 10}, pops.getBuildings(ECO, null, FOUR, 100, true));
        // With TWO as the max, all 50 houses that move up stop at level two.
        assertArrayEquals(new int[] {50, 50, 0, 0}, pops.getBuildings(ECO, null, TWO, 100, true));
        // Tech: 50 move up, and 40 % of them (20) reach three, so 30 stay at two.
        assertArrayEquals(new int[] {50, 30, 20, 0}, pops.getBuildings(TECH, null, THREE, 100, true));
        // Ten houses at the second level stand for forty in all.
        assertArrayEquals(new int[] {20, 10, 6, 4}, pops.getBuildings(ECO, TWO, FOUR, 10, false));
    }

    @Test
    public void residentsAndHousesConvertWithRoundingUp() {
        // 50 × 10, 25 × 20, 15 × 30 and 10 × 40.
        assertArrayEquals(new int[] {500, 500, 450, 400}, pops.getInhabitants(ECO, FOUR, new int[] {50, 25, 15, 10}, false));
        // Extra living space: 12 % more, rounded down; levels above the given one stay empty.
        assertArrayEquals(new int[] {550, 550, 0, 0}, pops.getInhabitants(ECO, TWO, new int[] {50, 25, 15, 10}, true));
        // 21 residents at 10 a house is 2.1 houses, rounded up to 3.
        assertEquals(3, pops.getNumberOfBuildings(ECO, ONE, false, 21));
        // With 11 residents a house, 22 residents fit exactly in 2 houses.
        assertEquals(2, pops.getNumberOfBuildings(ECO, ONE, true, 22));
        // 50 + 25 + 15 = 90. The 400 residents at level four are left out when the max is THREE.
        assertEquals(90, pops.getTotalNumOfBuildings(ECO, THREE, false, new int[] {500, 500, 450, 400}));
        // Each level is rounded up on its own: 31/15 gives 3, and 1/25 and 1/35 give 1 each.
        assertEquals(3 + 1 + 1, pops.getTotalNumOfBuildings(TECH, THREE, false, new int[] {31, 1, 1, 0}));
    }

    @Test
    public void demandsAndRequiredBuildingsFollowTheLevels() {
        Material fish = MaterialContainer.getInstance().findProduct("Fish");
        assertEquals(30, pops.getDemand(fish, ECO, ONE));
        // A product that level ONE does not demand gives 0.
        assertEquals(0, pops.getDemand(MaterialContainer.getInstance().findProduct("HealthFood"), ECO, ONE));
        // Tech has only three levels, and asking for a fourth gives -1.
        assertEquals(-1, pops.getDemand(fish, TECH, FOUR));
        BuildingContainer buildings = BuildingContainer.getInstance();
        assertTrue(pops.isBuildingRequired(buildings.getBuildingByName("Fishery"), ECO, ONE));
        assertFalse(pops.isBuildingRequired(buildings.getBuildingByName("HealthFoodFactory"), ECO, ONE));
    }

    @Test
    public void populationSizesTheFactionsChainsAndSetsItsMaxLevel() {
        ProductionChainContainer chains = ProductionChainContainer.getInstance();
        Building fishery = BuildingContainer.getInstance().getBuildingByName("Fishery");
        // No population has been set, so there is no max level yet.
        assertNull(chains.getMaxLevel(ECO));

        int[] population = {500, 250, 0, 0};
        chains.setPopulation(ECO, population);
        // Writing to the array after the call does not raise the max level to FOUR, as the next
        // assertion checks.
        population[3] = 100;
        assertEquals(TWO, chains.getMaxLevel(ECO));
        // 30 kg for each 100 of 500 and 35 kg for each 100 of 250, each truncated: 237 kg of 2000.
        assertEquals(237 / 2000.0, chains.getProductionChain(ECO, fishery).getNumberOfBuildings(), 0.0001);
        assertTrue(chains.containsProductionChain(ECO, BuildingContainer.getInstance().getBuildingByName("HealthFoodFactory")));
        assertFalse(chains.containsProductionChain(TECH, fishery));

        // An all-zero population removes the max level and the fishery chain.
        chains.setPopulation(ECO, new int[4]);
        assertNull(chains.getMaxLevel(ECO));
        assertFalse(chains.containsProductionChain(ECO, fishery));
        // getProductionChain still returns a chain after the population is removed, sized at one
        // building.
        assertEquals(1.0, chains.getProductionChain(ECO, fishery).getNumberOfBuildings(), 0.0001);
    }
}
