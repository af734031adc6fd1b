/*
 * Works out which buildings are needed to supply a required amount per minute of one building's
 * product. The result is kept as a flat list of ChainPart entries, each with its depth, and the
 * final building always comes first. The constructor runs one discovery pass that searches every
 * known building for producers of each raw material. Later passes, started by update, setRate,
 * setBuildingNumber, changeStatus and resetRates, only revisit parts already in the chain. When
 * several buildings make the same material, the first one found is enabled and becomes that
 * material's dynamic producer, sized to cover what the other producers leave; later alternatives
 * start disabled.
 */
package dk.obdabex.anno2070utility.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class generates a production chain of a given building and sub-buildings
 */
public final class ProductionChain {
    /**
     * Parts in the order they were first reached. Index 0 is the final building, and the public
     * position arguments index this list.
     */
    private ArrayList<ChainPart> chain = new ArrayList<>();
    /**
     * For each material, the one producer whose count takes up the remaining demand; changeStatus
     * can hand this role to another producer.
     */
    private HashMap<Material, Building> dynamic = new HashMap<>();
    private ArrayList<ProductionChainListener> listeners = new ArrayList<>();
    private final Building finalBuilding;
    private final Material finalProduct;
    /**
     * Kilograms per minute the chain must supply at the top.
     */
    private int requiredMaterial;
    /**
     * False only during the constructor's pass. It switches producer lookup from all known
     * buildings to the parts already in the chain.
     */
    private final boolean chainsAdded;

    public ProductionChain(Building building, int requiredM) {
        finalBuilding = building;
        if (finalBuilding.getProduct() != null) {
            finalProduct = finalBuilding.getProduct();
        } else {
            finalProduct = null;
        }
        // A request of 0 sizes the chain for one final building's own output per minute.
        requiredMaterial = (requiredM == 0) ? finalBuilding.getProductionKgPerMin() : requiredM;
        // The first pass runs before the chain exists, so chainsAdded is still false here
        updateProductionChain();
        chainsAdded = true;
    }

    private void updateProductionChain() {
        getProductionChain(null, requiredMaterial, 0);
    }

    /**
     * Recomputes the counts for a new top-level requirement but does not notify listeners.
     */
    public void update(int requiredMaterial) {
        this.requiredMaterial = requiredMaterial;
        updateProductionChain();
    }

    public void update() {
        DataChangedRaiseEvent();
    }

    public Material getFinalProduct() {
        return finalProduct;
    }

    public Building getFinalBuilding() {
        return finalBuilding;
    }

    public double getProductionSpeed(int position) {
        return chain.get(position).getProductionSpeed();
    }

    public void setRate(int position, int rate, boolean notifyListeners) {
        ChainPart c = findChainPart(position);
        // Rate is a percentage: 50 becomes speed 0.5, which doubles the building count for the
        // same input.
        c.setProductionSpeed((double) rate / 100);
        updateProductionChain();

        if (notifyListeners) {
            DataChangedRaiseEvent();
        }
    }

    /**
     * Calculates the building cost of the given production chain
     */

    public Cost getCosts() {
        HashMap<Material, Integer> materialCost = new HashMap<>();
        Data dataUtility = new Data();
        int creditCost = 0;
        int activeCost = 0;
        int activeEcoCost = 0;
        int activeEnergyCost = 0;
        // Disabled parts add nothing to any total.
        for (ChainPart c : chain) {
            if (!c.isDisabled()) {
                Building b = c.getBuilding();

                // Fractional counts are rounded up, so 2.3 buildings are priced as 3.
                int requiredBuildingNum = (int) Math.ceil(c.getNumOfBuildings());
                creditCost += b.getCreditCost() * requiredBuildingNum;
                activeCost += b.getActiveCost() * requiredBuildingNum;
                activeEcoCost += b.getActiveEcoCost() * requiredBuildingNum;
                activeEnergyCost += b.getActiveEnergyCost() * requiredBuildingNum;
                // Each building's material costs are parsed into a map, multiplied by the building
                // count, and merged into the running total by material.
                HashMap<Material, Integer> tmp = dataUtility.parseDemand(b.getBuildingCosts());
                for (Map.Entry<Material, Integer> m : tmp.entrySet()) {
                    int count = 0;
                    if (materialCost.containsKey(m.getKey())) {
                        count = materialCost.get(m.getKey());
                    }
                    materialCost.put(m.getKey(), count + (m.getValue() * requiredBuildingNum));
                }
            }
        }

        Cost cost = new Cost();
        cost.creditCost = creditCost;
        // Running cost and energy cost are returned negated, while eco cost keeps its sign.
        cost.activeCost = -activeCost;
        cost.activeEcoCost = activeEcoCost;
        cost.activeEnergyCost = -activeEnergyCost;
        cost.materials = materialCost;

        return cost;
    }

    public void resetRates() {
        for (ChainPart c : chain) {
            c.setProductionSpeed(1);
        }

        updateProductionChain();
        DataChangedRaiseEvent();
    }

    public void setBuildingNumber(int position, int buildingNumber) {
        ChainPart c = findChainPart(position);
        // The dynamic producer's count is always derived from leftover demand, so giving it a
        // fixed count raises an Error.
        if (getDynamicBuilding(c.getBuilding().getProduct()) == c.getBuilding()) {
            throw new Error("the building is dynamic?");
        }

        c.setNumOfBuildings(buildingNumber);
        updateProductionChain();
        DataChangedRaiseEvent();
    }

    /**
     * Disables the specified recipe (building)
     */
    public void changeStatus(int position) {
        ChainPart c = findChainPart(position);
        Building disablingBuilding = c.getBuilding();
        Material material = c.getBuilding().getProduct();
        // Picks another producer of the same material to fall back on: the first enabled one,
        // otherwise the first disabled one. With no other producer the call changes nothing, so a
        // sole producer can't be turned off.
        ArrayList<ChainPart> productionOfThisMaterial = getChainPartByProduction(material, disablingBuilding);
        Building backUp = null;
        for (ChainPart cp : productionOfThisMaterial) {
            if (!cp.isDisabled()) {
                backUp = cp.getBuilding();
                break;
            } else {
                if (backUp == null) {
                    backUp = cp.getBuilding();
                }
            }
        }

        if (backUp != null) {
            if (c.isEnabled())
                c.setDisabled();
            else
                c.setEnabled();

            // Is the building the dynamic one?
            if (getDynamicBuilding(material) == c.getBuilding()) {
                // The backup takes over the dynamic role, so the material's leftover demand still
                // has a producer.
                setDynamicBuilding(material, backUp);

            }

            ChainPart tmp = findChainPart(backUp);
            // The backup is enabled whatever the toggle did, so re-enabling this part leaves both
            // producers active.
            tmp.setEnabled();
            updateProductionChain();
            DataChangedRaiseEvent();
        }
    }

    public boolean isChainDynamic(int position) {
        return getDynamicBuilding(chain.get(position).getBuilding().getProduct()) == chain.get(position).getBuilding();
    }

    public double getNumberOfBuildings() {
        return chain.get(0).getNumOfBuildings();
    }

    public double getProductionSpeed() {
        return chain.get(0).getProductionSpeed();
    }

    /**
     * Calculates the number of buildings (in decimal numbers).
     */
    private double getNumberOfBuildings(int inputMaterial, Building building, double productionSpeed) {
        // We need to test if all the preliminary lists are already generated.
        double count;
        int inputMaterialByOtherFactories = 0;
        // On later passes the dynamic producer is sized to inputMaterial minus the output of the
        // other parts making its product. Any other producer's count comes from its own part's
        // current output, not from inputMaterial.
        if (chainsAdded) {
            if (getDynamicBuilding(building.getProduct()) == building) {
                ArrayList<ChainPart> list = getChainPartByProduction(building.getProduct(), building);
                for (ChainPart c : list) {
                    inputMaterialByOtherFactories += c.getProductionKgPerMin();
                }

                count = (building.getRequiredBuildings(inputMaterial - inputMaterialByOtherFactories) / productionSpeed);

            } else {
                ChainPart chainPart = findChainPart(building);
                count = building.getRequiredBuildings(chainPart.getProductionKgPerMin()) / productionSpeed;
            }
        } else {
            // During the first pass only enabled parts already added are subtracted. For example,
            // 100 kg needed, 40 kg from another producer and speed 0.5 gives buildings for 60 kg,
            // doubled.
            ArrayList<ChainPart> list = getChainPartByProduction(building.getProduct(), building);
            for (ChainPart c : list) {
                if (!c.isDisabled())
                    inputMaterialByOtherFactories += c.getProductionKgPerMin();
            }

            count = (building.getRequiredBuildings(inputMaterial - inputMaterialByOtherFactories) / productionSpeed);
        }

        return count;
    }

    /**
     * Generates a production chain of the given building.
     */
    private void getProductionChain(Material material, int inputMaterial, int level) {
        // Only the root call passes a null material; it uses the final product and stays at depth
        // 0, while each recursive call goes one level deeper.
        if (material == null) {
            material = finalProduct;
        } else {
            level++;
        }

        // Find the factories that produce the chosen material; the first pass's root call takes the
        // final building alone, so it stays index 0 ahead of other producers of its product.
        ArrayList<Building> producingBuildings = getProducingBuildings(level == 0 && !chainsAdded ? null : material, this.chainsAdded);

        for (Building building : producingBuildings) {
            ChainPart c = findChainPart(building);
            double productionSpeed = 1;
            // Parts not yet in the chain start at speed 1. Disabled parts and the suppliers below
            // them are skipped in this pass.
            if (c != null) {
                productionSpeed = findChainPart(building).getProductionSpeed();
                if (c.isDisabled()) {
                    continue;
                }
            }


            double numberOfBuildings = getNumberOfBuildings(inputMaterial, building, productionSpeed);

            addChainPart(building, level, numberOfBuildings, productionSpeed);

            if (building.getRaw1() != null) {
                // Each raw input's demand is the fractional building count times the per-building
                // need, truncated to whole kilograms.
                getProductionChain(building.getRaw1(), (int) (numberOfBuildings * building.getRawNeeded1KgPerMin()), level);
            }

            if (building.getRaw2() != null) {
                getProductionChain(building.getRaw2(), (int) (numberOfBuildings * building.getRawNeeded2KgPerMin()), level);
            }
        }
    }

    public ArrayList<ChainPart> getProduction() {
        return chain;
    }

    private void addChainPart(Building building, int level, double numOfBuildings, double
            productionSpeed) {
        ChainPart c = findChainPart(building);
        if (c == null) {
            c = new ChainPart(building, level, numOfBuildings, productionSpeed);
            // The new part is not in the chain yet, so any match means an earlier producer of the
            // same product exists. The newcomer then starts disabled; otherwise it becomes the
            // dynamic producer.
            if (getChainPartByProduction(building.getProduct(), null).size() > 0)
                c.setDisabled();
            else
                dynamic.put(building.getProduct(), building);

            chain.add(c);
        } else {
            // An existing part keeps its place, level and status; only its count and speed change.
            c.setNumOfBuildings(numOfBuildings);
            c.setProductionSpeed(productionSpeed);
        }
    }

    private ChainPart findChainPart(Building building) {
        ChainPart ret = null;
        for (ChainPart c : chain) {
            // Matches by identity and returns null when the building has no part.
            if (c.getBuilding() == building) {
                ret = c;
                break;
            }
        }
        return ret;
    }

    private ChainPart findChainPart(int position) {
        return chain.get(position);
    }

    private ArrayList<ChainPart> getChainPartByProduction(Material product, Building excludeThis) {
        ArrayList<ChainPart> list = new ArrayList<>();
        for (ChainPart c : chain) {
            // Compares products by identity; a null excludeThis excludes nothing.
            if (c.getBuilding() != null && c.getBuilding() != excludeThis &&
                    c.getBuilding().getProduct() == product) {
                list.add(c);
            }
        }

        return list;
    }

    private Building getDynamicBuilding(Material product) {
        return dynamic.get(product);
    }

    private void setDynamicBuilding(Material product, Building building) {
        // Keeps a material's dynamic building one that actually makes that material.
        if (building.getProduct() != product)
            throw new Error("Wrong building/material!");

        dynamic.put(product, building);
    }

    private ArrayList<Building> getProducingBuildings(Material material, boolean chainAdded) {
        ArrayList<Building> buildings = new ArrayList<>();
        // On the first pass, the root call asks with null and gets the final building as held by
        // BuildingContainer, looked up by name. Other materials get every known building with that
        // product. Later passes return only buildings already in the chain.
        if (!chainAdded) {
            if (material != null) {
                for (Building b : BuildingContainer.getInstance().getBuildings()) {
                    if (b.getProduct() != null && b.getProduct() == material) {
                        buildings.add(b);
                    }
                }
            } else {
                buildings.add(BuildingContainer.getInstance().getBuildingByName(finalBuilding.getName()));
            }
        } else {
            for (ChainPart c : getChainPartByProduction(material, null)) {
                buildings.add(c.getBuilding());
            }
        }

        return buildings;
    }

    private void DataChangedRaiseEvent() {
        // Listeners are called in the order they were added.
        for (ProductionChainListener l : listeners) {
            l.OnDataChangedListener();
        }
    }

    // Listener
    public void addListener(ProductionChainListener listener) {
        listeners.add(listener);
    }

    public interface ProductionChainListener {
        void OnDataChangedListener();
    }

    /**
     * The totals returned by getCosts, with material amounts keyed by Material.
     */
    public static class Cost {
        public int creditCost;
        public int activeCost;
        public int activeEcoCost;
        public int activeEnergyCost;
        public HashMap<Material, Integer> materials;
    }


}
