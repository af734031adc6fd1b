/*
 * Loads one Population record per database row that joins population names with their residence
 * buildings. Lookups then search that list linearly by type and level. The instance is built on
 * the first getInstance call, and the query runs only then. Building counts come from upgrade
 * percentages: getTotalNumOfBuildings scales a level's count back to a base total, and
 * getBuildings splits that total across the levels again. When no population matches, lookups fall
 * back to null, false, 0 or -1, depending on the method.
 */
package dk.obdabex.anno2070utility.model;

import android.database.Cursor;

import dk.obdabex.anno2070utility.AppData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class contains all the population objects and retrieves the population data from the database.
 */
public class PopulationContainer {
    /**
     * Created by the first getInstance call; later calls reuse it, and the data is not reloaded.
     */
    private static PopulationContainer instance;
    private ArrayList<Population> populations = new ArrayList<>();

    private PopulationContainer() {
        Data data = new Data();
        DatabaseHelper dbHelper = DatabaseHelper.getDatabase(AppData.getAppContext());
        Cursor resultSet = dbHelper.getCursor("SELECT P.name, P.upgradeAmountMaxPercent, R.maxResidentCount, P.demand FROM Population as P, " +
                "ResidenceBuilding as R WHERE P.name = R.population");
        resultSet.moveToFirst();
        int count = resultSet.getCount();

        for (int i = 0; i < count; i++) {
            String name = resultSet.getString(0);
            Population.Type type = null;
            // A name is a type prefix plus one level digit, so "Techs2" gives prefix "Techs" and
            // level index 1. A prefix that matches none of the three leaves the type null.
            String stringType = name.substring(0, name.length() - 1);
            if (stringType.equals("Ecos")) type = Population.Type.ECO;
            else if (stringType.equals("Tycoons")) type = Population.Type.TYCOON;
            else if (stringType.equals("Techs")) type = Population.Type.TECH;

            Population.Level level = Population.Level.getEnum(
                    Integer.parseInt(name.substring(name.length() - 1)) - 1);

            HashMap<Material, Integer> m = data.parseDemand(resultSet.getString(3));

            // Capacity is maxResidentCount, and the second count is that value times 1.12, floored
            // (15 gives 16). The upgrade percent column becomes a fraction (40 gives 0.4).
            populations.add(new Population(type, level, m, resultSet.getInt(2),
                    (int) (Math.floor(resultSet.getInt(2) * 1.12)), (double) resultSet.getInt(1) / 100));

            // moveToFirst before the loop and moveToNext here step the cursor once per row,
            // matching the count read before the loop.
            resultSet.moveToNext();
        }
        resultSet.close();
    }

    public static PopulationContainer getInstance() {
        if (instance == null)
            instance = new PopulationContainer();

        return instance;
    }

    public Population getPopulation(Population.Type type, Population.Level level) {
        for (Population p : populations) {
            if (p.getType() == type && p.getLevel() == level)
                return p;
        }

        return null;
    }

    public boolean isBuildingRequired(Building building, Population.Type type, Population.Level level) {
        for (Population p : populations) {
            if (p.getType() == type && p.getLevel() == level)
                return p.requiresMaterial(building.getProduct());
        }

        return false;
    }

    /**
     * Returns the number of inhabitants per requested building.
     */
    private int getInhabitantsPerBuilding(Population.Type type, Population.Level level, boolean upgraded) {
        for (Population p : populations) {
            if (p.getType() == type && p.getLevel() == level) {
                return p.getInhabitantsPerBuilding(upgraded);
            }
        }

        // Zero when no population of this type and level was loaded.
        return 0;
    }

    /**
     * Returns the number of inhabitants per level.
     */
    public int[] getInhabitants(Population.Type type, Population.Level level, int[] buildingsByNum,
                                boolean upgraded) {
        int[] inhabitants = new int[buildingsByNum.length];
        // Only indices 0 through level.value are filled, and later ones stay 0. With level index
        // 1, buildings {3, 2, 5} and capacities 8 and 15, the result is {24, 30, 0}.
        for (int i = 0; i < buildingsByNum.length; i++) {
            inhabitants[i] = buildingsByNum[i] * getInhabitantsPerBuilding(type, Population.Level.getEnum(i), upgraded);
            if (i >= level.value) {
                break;
            }
        }

        return inhabitants;
    }

    /**
     * Returns the required number of buildings to hold the inhabitants.
     */

    public int getNumberOfBuildings(Population.Type type, Population.Level level, boolean upgraded, int inhabitants) {
        int inhabitantsPerBuilding = getInhabitantsPerBuilding(type, level, upgraded);
        // Rounds up so a partial building counts as a whole one: 100 inhabitants at 15 per
        // building gives 7.
        return (int) Math.ceil((double) inhabitants / inhabitantsPerBuilding);
    }

    /**
     * Returns the number of buildings required per level.
     */
    public int[] getBuildings(Population.Type type, Population.Level level, Population.Level maxLevel, int amount, boolean upgraded) {
        int[] buildings = new int[4];
        // When not upgraded, amount is first turned from a count at level into a base total. The
        // loop gives each level below maxLevel its (1 - upgrade percent) share, rounded up, and
        // passes the rest on; whatever remains lands at maxLevel. With both percents at 0.5, level
        // index 1, maxLevel index 2 and amount 6, the total is 24 and the result is {12, 6, 6, 0}.
        if (!upgraded)
            amount = (int) (Math.floor(getTotalNumOfBuildings(type, level, maxLevel, amount)));

        for (int i = 0; i <= 3; i++) {
            if (i >= maxLevel.value) {
                buildings[i] = amount;
                break;
            }
            buildings[i] = (int) Math.ceil((1 - getPopulationUpgradePercent(type, Population.Level.getEnum(i))) * amount);
            amount -= buildings[i];
        }

        return buildings;
    }

    /**
     * Computes the total number of buildings
     */
    private double getTotalNumOfBuildings(Population.Type type, Population.Level level, Population.Level maxLevel, int amount) {
        // Reverses the split in getBuildings. Unless level is maxLevel, dividing by (1 - percent)
        // gives the count that reached this level, and each lower level's percent divides it
        // further. Amount 6 at level index 1 with both percents at 0.5 becomes 12, then 24.
        double count = amount;
        double percent = getPopulationUpgradePercent(type, level);
        if (percent != 0 && level != maxLevel) {
            count /= (1 - percent);
        }
        for (int i = level.value; i > 0; i--) {
            count /= getPopulationUpgradePercent(type, Population.Level.getEnum(i - 1));
        }

        return count;
    }

    public int getTotalNumOfBuildings(Population.Type type, Population.Level level, boolean upgraded, int[] buildings) {
        int count = 0;
        for (int i = 0; i < buildings.length; i++) {
            // Sums the rounded-up building count of each level from 0 through level.value, calling
            // through the singleton instance.
            count += getInstance().getNumberOfBuildings(type, Population.Level.getEnum(i), upgraded, buildings[i]);
            if (i >= level.value)
                break;
        }

        return count;
    }

    private double getPopulationUpgradePercent(Population.Type type, Population.Level level) {
        for (Population p : populations) {
            if (p.getType() == type && p.getLevel() == level) {
                return p.getUpgradePercent();
            }
        }

        // Zero when no matching population exists; getTotalNumOfBuildings skips its first division
        // when the percent is zero.
        return 0;
    }

    public int getDemand(Material material, Population.Type type, Population.Level level) {
        for (Population p : populations) {
            if (p.getType() == type && p.getLevel() == level) {
                return p.getDemand(material);
            }
        }

        // -1 marks a missing type and level, so it differs from a real demand of zero.
        return -1;
    }
}
