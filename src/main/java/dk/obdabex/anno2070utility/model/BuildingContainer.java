/*
 * Lazily loads every building from the static database into one shared list the first time
 * getInstance is called, then answers lookups by faction, product name, building name and guid by
 * linear scan. Material columns are resolved through MaterialContainer, so that singleton is
 * created during this load if it does not yet exist. Each lookup returns the first match in query
 * order, or null when nothing matches.
 */
package dk.obdabex.anno2070utility.model;

import android.database.Cursor;

import dk.obdabex.anno2070utility.AppData;

import java.util.ArrayList;

public final class BuildingContainer {
	
	private static BuildingContainer instance;
	private ArrayList<Building> buildings;
	
	private BuildingContainer() {
		buildings = new ArrayList<Building>();
		
		// The WHERE clause acts as an inner join, so only buildings with both an Icon row and a
		// Localization row of the same guid are loaded; the column order here fixes the cursor
		// indexes read below.
		Cursor cursor = DatabaseHelper.getDatabase(AppData.getAppContext()).getCursor("SELECT B.guid, product, rawMaterial1, rawNeeded1, rawMaterial2, rawNeeded2, "
				+ "B.wareProductionTime, I.layers, L.text, B.name, B.creditCost, B.activeCost, B.activeEcoCost, B.activeEnergyCost, B.productCosts "
				+ "FROM Building as B, Icon as I, Localization as L WHERE B.guid = I.guid AND B.guid = L.guid");
		
		cursor.moveToFirst();
		int n = cursor.getCount();
		
		for(int i = 0; i < n; i++) {
			int guid = cursor.getInt(0);
			// Product and raw material names that MaterialContainer does not know resolve to null.
			Material product = MaterialContainer.getInstance().findProduct(cursor.getString(1));
			Material rawMaterial1 = MaterialContainer.getInstance().findProduct(cursor.getString(2));
			int rawNeeded1 = cursor.getInt(3);
			Material rawMaterial2 = MaterialContainer.getInstance().findProduct(cursor.getString(4));
			int rawNeeded2 = cursor.getInt(5);
			int productionTime = cursor.getInt(6);
			String icon = cursor.getString(7);
			String localNames = cursor.getString(8);
			String name = cursor.getString(9);
			int creditCost = cursor.getInt(10);
			int activeCost = cursor.getInt(11);
			int activeEcoCost = cursor.getInt(12);
			int activeEnergyCost = cursor.getInt(13);
			String buildingCosts = cursor.getString(14);
			
			// Faction is passed as null for every building loaded here.
			buildings.add(new Building(guid, name, icon, null, product, productionTime, 
					rawMaterial1, rawNeeded1, rawMaterial2, rawNeeded2, localNames,
					creditCost, activeCost, activeEcoCost, activeEnergyCost, buildingCosts));
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	public static BuildingContainer getInstance() {
		if(instance == null) instance = new BuildingContainer();
		return instance;
	}
	
	/**
	 * Compares by reference, which for enum constants matches equals; a null flag selects the
	 * buildings that have no faction.
	 */
	public ArrayList<Building> getBuildings(Building.Faction flag) {
		ArrayList<Building> tempList = new ArrayList<Building>();

		for(Building building : buildings) {
			if(building.getFlags() == flag)
				tempList.add(building);
		}
		return tempList;
	}
	
	/**
	 * Returns the internal list itself, so a caller that modifies it changes what every later
	 * lookup sees.
	 */
	public ArrayList<Building> getBuildings() {
		return buildings;
	}
	
	public Building getBuildingByProduct(String product) {
		for(Building building : buildings) {
			Material material = building.getProduct();
			if(material != null && material.getName() != null && material.getName().equals(product))
				return building;
		}
		return null;
	}

	public Building getBuildingByName(String name) {
		for(Building building : buildings) {
			if(building.getName().equals(name))
				return building;
		}
		return null;
	}
	
	public Building getBuilding(int guid) {
		for(Building building : buildings) {
			if(building.getGuid() == guid)
				return building;
		}
		return null;
	}

}
