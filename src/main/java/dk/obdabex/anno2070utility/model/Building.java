/*
 * Holds one production building: its product, up to two raw materials with per-cycle amounts, a
 * cycle time and cost figures, and derives per-minute rates from them. Each rate method scales a
 * per-cycle amount by 60000 divided by productionTime in integer arithmetic, and
 * getRequiredBuildings builds on the production rate. productionTime must therefore be nonzero, or
 * these methods throw ArithmeticException.
 */
package dk.obdabex.anno2070utility.model;

public final class Building {
	
	public static enum Faction {
		ECO, TYCOON, TECH
	}
	
	private final int guid;
	private String name;
	private String icon;
	/**
	 * Faction of the building; BuildingContainer.getBuildings(Faction) filters on this value by
	 * reference.
	 */
	private Faction flags;
	private Material product;
	private Material rawMaterial1;
	private Material rawMaterial2;
	private int rawNeeded1;
	private int rawNeeded2;
	/**
	 * Output per cycle is fixed at 1000, since the constructor takes no amount, so every building
	 * uses this value in getProductionKgPerMin.
	 */
	private int productionAmount = 1000;
	private int productionTime;
	
	private String localNames;
	private int creditCost;
	private int activeCost;
	private int activeEcoCost;
	private int activeEnergyCost;
	private String buildingCosts;
	
	public Building(int guid, String name, String icon, Faction flags, Material product,
			int productionTime, Material rawMaterial1, int rawNeeded1, Material rawMaterial2,
			int rawNeeded2, String localNames, int creditCost, int activeCost, int activeEcoCost,
			int activeEnergyCost, String buildingCosts) {
		this.guid = guid;
		this.name = name;
		this.icon = icon;
		this.flags = flags;
		this.product = product;
		this.productionTime = productionTime;
		this.rawMaterial1 = rawMaterial1;
		this.rawNeeded1 = rawNeeded1;
		this.rawMaterial2 = rawMaterial2;
		this.rawNeeded2 = rawNeeded2;
		this.localNames = localNames;
		this.creditCost = creditCost;
		this.activeCost = activeCost;
		this.activeEcoCost = activeEcoCost;
		this.activeEnergyCost = activeEnergyCost;
		this.buildingCosts = buildingCosts;
	}
	
	public int getCreditCost() {
		return creditCost;
	}

	public int getActiveCost() {
		return activeCost;
	}

	public int getActiveEcoCost() {
		return activeEcoCost;
	}

	public int getActiveEnergyCost() {
		return activeEnergyCost;
	}

	public String getBuildingCosts() {
		return buildingCosts;
	}

	public int getGuid() {
		return guid;
	}
	
	public Material getProduct() {
		return product;
	}
	
	public String getName() {
		return name;
	}
	
	public String getLocalName() {
		return localNames;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public Material getRaw1() {
		return rawMaterial1;
	}
	
	public Material getRaw2() {
		return rawMaterial2;
	}
	
	/**
	 * Integer division truncates; e.g. rawNeeded1 500 with productionTime 40000 gives
	 * 60000*500/40000 = 750.
	 */
	public int getRawNeeded1KgPerMin() {
		return 60000*rawNeeded1/productionTime;
	}

	public int getRawNeeded2KgPerMin() {
		return 60000*rawNeeded2/productionTime;
	}
	
	/**
	 * E.g. productionTime 30000 gives 60000*1000/30000 = 2000.
	 */
	public int getProductionKgPerMin() {
		return 60000*productionAmount/productionTime;
	}
	
	/**
	 * Fractional number of buildings for a per-minute demand, by floating division; e.g. demand
	 * 3000 against a rate of 2000 gives 1.5.
	 */
	public double getRequiredBuildings(int demandedProductionAmount) {
		return (double) demandedProductionAmount/this.getProductionKgPerMin();
	}
	
	public Faction getFlags() {
		return flags;
	}

}
