/*
 * Resolves a building name through the BuildingContainer singleton, then returns the
 * ProductionChainContainer's chain for that building and faction.
 */
package dk.obdabex.anno2070utility.ctr;

import dk.obdabex.anno2070utility.model.Building;
import dk.obdabex.anno2070utility.model.BuildingContainer;
import dk.obdabex.anno2070utility.model.Population;
import dk.obdabex.anno2070utility.model.ProductionChain;
import dk.obdabex.anno2070utility.model.ProductionChainContainer;

public class ChainCtr {

    public ProductionChain getChain(Population.Type faction, String name) {
        BuildingContainer containerB = BuildingContainer.getInstance();

        Building building = containerB.getBuildingByName(name);

        ProductionChainContainer pc = ProductionChainContainer.getInstance();

        return pc.getProductionChain(faction, building);
    }
}
