/*
 * Describes one population tier, a type and level pair, with the amount of each material it
 * demands and two inhabitant-per-building counts chosen by a livingSpace flag. The enums map
 * stored ints to constants, and the demand queries look materials up in the map given at
 * construction.
 */
package dk.obdabex.anno2070utility.model;

import java.util.HashMap;
import java.util.Map;

public class Population {
	
	public static enum Type {
		ECO (0) ,
		TYCOON (1),
		TECH (2);
		
		public final int value;
		
		private Type(int value) {
			this.value = value;
		}

		/**
		 * Linear search over the constants; an int outside 0 to 2 throws an Error.
		 */
		public static Type getEnum(int value) {
			for (Type v : values()) {
				if (v.value == value) return v;
				}
			throw new Error("Invalid getEnum int");
			}
	}
	
	public static enum Level {
		ONE (0),
		TWO (1),
		THREE (2),
		FOUR (3);
		
		public final int value;
		
		private Level(int value) {
			this.value = value;
		}
		
		/**
		 * Unlike Type.getEnum, an unknown int gives null here instead of an Error.
		 */
		public static Level getEnum(int value) {
			for (Level v : values()) {
				if (v.value == value) return v;
				}
			return null;
			}
		
		public static int getNumOfLevels() {
			return values().length;
		}
	}
	
	private final Type type;
	private final Level level;
	private final HashMap<Material, Integer> requiredMaterials;
	private final int inhabsPerBuilding;
	private final int inhabsPerBuildingLivingSpace;
	private final double upgradePercent;
	
	public Population(Type type, Level level, HashMap<Material, Integer> requiredMaterials,
			int inhabsPerBuilding, int inhabsPerBuildingLivingSpace, double upgradePercent) {
		
		this.type = type;
		this.level = level;
		this.requiredMaterials = requiredMaterials;
		this.inhabsPerBuilding = inhabsPerBuilding;
		this.inhabsPerBuildingLivingSpace = inhabsPerBuildingLivingSpace;
		this.upgradePercent = upgradePercent;
	}
	
	//Returns 0 if material is not required.
	public int getDemand(Material material) {
		for(Map.Entry<Material, Integer> entry : requiredMaterials.entrySet()) {
			// Matches by reference; since Material does not override equals, this agrees with
			// requiresMaterial, which uses containsKey.
			if(entry.getKey() == material) return entry.getValue();
		}
		return 0;
	}
	
	/**
	 * Returns the stored map itself, so changes made by callers alter this tier's demands.
	 */
	public HashMap<Material, Integer> getDemands() {
		return this.requiredMaterials;
	}
	
	public boolean requiresMaterial(Material material) {
		return requiredMaterials.containsKey(material);
	}
	
	public Level getLevel() {
		return this.level;
	}
	
	public Type getType() {
		return this.type;
	}
	
	public double getUpgradePercent() {
		return this.upgradePercent;
	}
	
	public int getInhabitantsPerBuilding(boolean livingSpace) {
		if(livingSpace)
			return this.inhabsPerBuildingLivingSpace;
		else
			return this.inhabsPerBuilding;
	}
	
}
