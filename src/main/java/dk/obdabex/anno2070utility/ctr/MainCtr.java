/*
 * Supplies a faction's list of production chains and answers whether a building is required.
 * getBuildings picks a fixed, ordered list of building GUIDs per faction. It resolves each GUID
 * through BuildingContainer and fetches its chain from the shared ProductionChainContainer.
 * isBuildingRequired gets the faction's maximum level from the chain container and passes it to
 * PopulationContainer.
 */
package dk.obdabex.anno2070utility.ctr;

import dk.obdabex.anno2070utility.model.Building;
import dk.obdabex.anno2070utility.model.BuildingContainer;
import dk.obdabex.anno2070utility.model.Population;
import dk.obdabex.anno2070utility.model.PopulationContainer;
import dk.obdabex.anno2070utility.model.ProductionChain;
import dk.obdabex.anno2070utility.model.ProductionChainContainer;

import java.util.ArrayList;

public class MainCtr {

    private ProductionChainContainer pcc;

    public MainCtr() {
        this.pcc = ProductionChainContainer.getInstance();
    }

    /**
     * The first four GUIDs are the same for all three factions. Any other faction leaves the list
     * empty, so the result is an empty list.
     */
    public ArrayList<ProductionChain> getBuildings(Population.Type faction) {
        ArrayList<Integer> buildings = new ArrayList<Integer>();

        if (faction == Population.Type.ECO) {
            buildings.add(10045);
            buildings.add(10056);
            buildings.add(10120);
            buildings.add(10262);

            buildings.add(10037);
            buildings.add(10114);

            buildings.add(10048);

            buildings.add(10176);
            buildings.add(10186);
            buildings.add(10185);
            buildings.add(10180);
            buildings.add(10187);
            buildings.add(10191);
        } else if (faction == Population.Type.TYCOON) {
            buildings.add(10045);
            buildings.add(10056);
            buildings.add(10120);
            buildings.add(10262);

            buildings.add(10025);
            buildings.add(10046);

            buildings.add(10148);
            buildings.add(10152);
            buildings.add(10159);
            buildings.add(10057);
            buildings.add(10156);
            buildings.add(10050);
            buildings.add(10158);
            buildings.add(10081);
            buildings.add(10163);
            buildings.add(10168);
        } else if (faction == Population.Type.TECH) {
            buildings.add(10045);
            buildings.add(10056);
            buildings.add(10120);
            buildings.add(10262);

            buildings.add(10194);
            buildings.add(10197);
            buildings.add(10112);
            buildings.add(10086);
            buildings.add(10201);
            buildings.add(10100);

            buildings.add(40000019);
            buildings.add(40000012);
            buildings.add(40000017);
            buildings.add(40000016);
        }

        ArrayList<ProductionChain> chains = new ArrayList<ProductionChain>();

        for (int guid : buildings) {
            Building building = BuildingContainer.getInstance().getBuilding(guid);

            ProductionChain chain = pcc.getProductionChain(faction, building);

            // Chains are added as returned, one per GUID, so the result matches the GUID list in
            // length and order.
            chains.add(chain);
        }

        return chains;
    }

    public boolean isBuildingRequired(Population.Type faction, Building building) {
        Population.Level acendLevel = pcc.getMaxLevel(faction);
        
        // When the container reports no maximum level, the answer is false and PopulationContainer
        // is not consulted.
        if(acendLevel == null){
            return false;
        }
        
        return PopulationContainer.getInstance().isBuildingRequired(building, faction, acendLevel);
    }
}
