/*
 * Tests a ProductionChain headed by HealthFoodFactory with a demand of 4000 kg a minute. It checks
 * how the demand sizes each part, and how the rate, fixed building numbers and disabled parts
 * change those counts. It also checks when listeners are told of changes and how the costs add up.
 * setUp counts each listener call in changes.
 */
package dk.obdabex.anno2070utility.model;

import dk.obdabex.anno2070utility.FreshApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The health food chain: a factory (2 t a minute, 4 t soy), a soy plantation (1.5 t) and a soy greenhouse (2 t). */
@RunWith(RobolectricTestRunner.class)
public class ProductionChainTest {

    private ProductionChain chain;
    /**
     * Starts at 0 in every test, because JUnit makes a new instance for each test method.
     */
    private int changes;

    @Before
    public void setUp() throws Exception {
        FreshApp.clear();
        chain = new ProductionChain(BuildingContainer.getInstance().getBuildingByName("HealthFoodFactory"), 4000);
        chain.addListener(new ProductionChain.ProductionChainListener() {
            @Override
            public void OnDataChangedListener() {
                changes++;
            }
        });
    }

    /**
     * Indexes follow getProduction: 0 is the factory, 1 the plantation and 2 the greenhouse.
     */
    private double count(int part) {
        return chain.getProduction().get(part).getNumOfBuildings();
    }

    @Test
    public void demandSizesTheDynamicProducersAndTheSecondProducerStartsDisabled() {
        ArrayList<ChainPart> parts = chain.getProduction();
        assertEquals("HealthFoodFactory", parts.get(0).getBuilding().getName());
        assertEquals(1, parts.get(2).getStep());
        assertEquals(2.0, count(0), 0.001);
        // Two factories need 8 t of soy, which is 5.333 plantations at 1.5 t each.
        assertEquals(5.333, count(1), 0.001);
        assertTrue(parts.get(2).isDisabled());
        assertEquals(0.0, count(2), 0.001);
        assertTrue(chain.isChainDynamic(1));
        assertFalse(chain.isChainDynamic(2));

        // Halving the demand halves every count. update does not notify the listeners.
        chain.update(2000);
        assertEquals(1.0, count(0), 0.001);
        assertEquals(2.667, count(1), 0.001);
        assertEquals(0, changes);

        // The second producer's own chain leads with it, not with the first producer.
        ProductionChain soy = new ProductionChain(BuildingContainer.getInstance().getBuildingByName("SoyGreenhouse"), 0);
        assertEquals("SoyGreenhouse", soy.getProduction().get(0).getBuilding().getName());
        assertTrue(soy.isChainDynamic(0));
        // A demand of 0 still gives one building at the head.
        assertEquals(1.0, soy.getNumberOfBuildings(), 0.001);
    }

    @Test
    public void rateAndBuildingNumberRecomputeAndNotifyAsAsked() {
        // At a rate of 50 the factory count doubles to 4, and the soy count becomes 16 t / 1.5 =
        // 10.667. The false argument means no notification.
        chain.setRate(0, 50, false);
        assertEquals(4.0, count(0), 0.001);
        assertEquals(10.667, count(1), 0.001);
        assertEquals(0, changes);
        chain.setRate(0, 100, true);
        assertEquals(1, changes);
        assertEquals(2.0, count(0), 0.001);

        // A dynamic building's number is computed, never set.
        boolean refused = false;
        try {
            // The refusal is caught as an Error, not an Exception.
            chain.setBuildingNumber(1, 3);
        } catch (Error expected) {
            refused = true;
        }
        assertTrue(refused);
        // The greenhouse takes over when the plantation is disabled, and gives the role back.
        chain.changeStatus(1);
        assertTrue(chain.isChainDynamic(2));
        // The greenhouse covers all 8 t at 2 t each.
        assertEquals(4.0, count(2), 0.001);
        chain.changeStatus(1);
        // The plantation's 2 buildings make 3 t, and the greenhouse covers the other 5 t at 2 t
        // each.
        chain.setBuildingNumber(1, 2);
        assertEquals(2.5, count(2), 0.001);
        // The count is one from setRate with true, two from changeStatus and one from
        // setBuildingNumber. The refused call adds none.
        assertEquals(4, changes);
    }

    @Test
    public void costsRoundEachPartUpAndSkipDisabledParts() {
        ProductionChain.Cost cost = chain.getCosts();
        // Two factories and six plantations; the disabled greenhouse costs nothing.
        assertEquals(2 * 2500 + 6 * 1000, cost.creditCost);
        // The sums match an upkeep of 45 a factory and 10 a plantation, reported as negative.
        assertEquals(-(2 * 45 + 6 * 10), cost.activeCost);
        // The sums match -1 eco a factory and +1 a plantation.
        assertEquals(2 * -1 + 6, cost.activeEcoCost);
        assertEquals(-(2 * 10), cost.activeEnergyCost);
        MaterialContainer materials = MaterialContainer.getInstance();
        assertEquals(2 * 2000 + 6 * 1000, (int) cost.materials.get(materials.findProduct("Tools")));
        assertEquals(2 * 4000 + 6 * 2000, (int) cost.materials.get(materials.findProduct("Wood")));
        // A material that none of the enabled parts uses has no entry in the map, rather than an
        // entry of 0.
        assertNull(cost.materials.get(materials.findProduct("Glass")));
    }
}
