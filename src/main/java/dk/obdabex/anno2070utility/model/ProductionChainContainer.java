/*
 * Keeps, for each population type, the number of inhabitants at each level and one ProductionChain
 * per building whose product those inhabitants demand. setPopulation stores a copy of the level
 * counts and then walks every known building. For each one it sums the demand over levels and
 * creates, resizes or drops that building's chain, so the map follows the latest population.
 * getProductionChain builds a missing chain on request, sized for one building.
 */
package dk.obdabex.anno2070utility.model;

import java.util.HashMap;

/**
 * Manages all the production chains of the different populations that are required to fulfill their needs.
 */
public class ProductionChainContainer {
    private static ProductionChainContainer instance;
    /**
     * For each type, the inhabitant count at each level index, as copied in setPopulation.
     */
    private HashMap<Population.Type, int[]> populations = new HashMap<Population.Type, int[]>();
    private HashMap<Population.Type, HashMap<Building, ProductionChain>> buildings = new HashMap<Population.Type,
            HashMap<Building, ProductionChain>>();

    private ProductionChainContainer() {
    }

    public static ProductionChainContainer getInstance() {
        if (instance == null) {
            instance = new ProductionChainContainer();
        }

        return instance;
    }

    /**
     * Returns the highest level index with a nonzero count, or null when the type is unset or all
     * counts are zero.
     */
    public Population.Level getMaxLevel(Population.Type type) {
        int[] values = populations.get(type);
        if (values != null) {
            for (int i = values.length - 1; i >= 0; i--) {
                if (values[i] != 0)
                    return Population.Level.getEnum(i);
            }
        }

        return null;
    }

    public void setPopulation(Population.Type type, int[] population) {
        // Cloned so later changes to the caller's array don't alter the stored counts.
        populations.put(type, population.clone());
        updateProductionChains(type);
    }

    private void updateProductionChains(Population.Type type) {
        int[] amountOfPopLevels = populations.get(type);

        for (Building building : BuildingContainer.getInstance().getBuildings()) {
            int kgRequired = 0;
            // We iterate through the amount of each level of this type.
            for (int i = 0; i < amountOfPopLevels.length; i++) {
                // Each level adds demand times inhabitants divided by 100, truncated per term:
                // demand 12 with 250 inhabitants adds 30. getDemand returns -1 for a missing type
                // and level.
                kgRequired += PopulationContainer.getInstance().getDemand(building.getProduct(), type, Population.Level.getEnum(i)) * amountOfPopLevels[i] / 100;
            }

            // Check if this specific material is needed by the inhabitants.
            if (kgRequired != 0) {
                // An existing chain is resized in place and keeps its rates and disabled parts; a
                // total of zero removes the chain instead.
                createProductionChain(type, building, kgRequired);
            } else {
                deleteProductionChain(type, building);
            }
        }
    }

    private void deleteProductionChain(Population.Type type, Building building) {
        HashMap<Building, ProductionChain> buildings = this.buildings.get(type);

        if(buildings != null)
            buildings.remove(building);
    }

    public void createProductionChain(Population.Type type, Building building, int kgAmount) {
        HashMap<Building, ProductionChain> buildings = getFactionChains(type);
        ProductionChain chain = buildings.get(building);
        if (chain == null) {
            chain = new ProductionChain(building, kgAmount);
            buildings.put(building, chain);
        } else {
            chain.update(kgAmount);
        }
    }

    public ProductionChain getProductionChain(Population.Type type, Building building) {
        HashMap<Building, ProductionChain> buildings = getFactionChains(type);
        ProductionChain chain = buildings.get(building);

        if (chain == null) {
            // A size of 0 makes the new chain cover one building's own output.
            createProductionChain(type, building, 0);
            return buildings.get(building);
        } else {
            return chain;
        }
    }

    public boolean containsProductionChain(Population.Type type, Building building) {
        HashMap<Building, ProductionChain> buildings = this.buildings.get(type);
        if (buildings != null) {
            return buildings.containsKey(building);
        }

        return false;
    }

    private HashMap<Building, ProductionChain> getFactionChains(Population.Type type) {
        HashMap<Building, ProductionChain> list = buildings.get(type);
        // Creates the type's map on first use so callers can insert into it directly.
        if (buildings.get(type) == null) {
            list = new HashMap<>();
            buildings.put(type, list);
        }

        return list;
    }
}
