/*
 * One stage of a production chain: a building, its step position, a possibly fractional building
 * count and a speed multiplier, from which it derives the stage's per-minute output. Enabling and
 * disabling also reset the count.
 */
package dk.obdabex.anno2070utility.model;

public final class ChainPart {
	
	private final Building building;
	private final int step;
	private double numOfBuildings;
	private double productionSpeed;
	private boolean enabled = true;
	
	public ChainPart(Building building, int step, double numOfBuildings, double productionSpeed) {
		if(building == null)
			throw new Error("Building is null.");
		this.building = building;
		this.step = step;
		this.numOfBuildings = numOfBuildings;
		this.productionSpeed = productionSpeed;
	}
	
	public int getProductionKgPerMin() {
		// Building rate times count times speed, truncated to int; e.g. 2000 * 1.5 * 0.5 gives
		// 1500.
		return (int) (this.building.getProductionKgPerMin()*this.numOfBuildings*this.productionSpeed);
	}
	
	public Building getBuilding() {
		return this.building;
	}
	
	public String getIcon() {
		return this.building.getIcon();
	}
	
	public double getNumOfBuildings() {
		return numOfBuildings;
	}

	public void setNumOfBuildings(double buildings) {
		this.numOfBuildings = buildings;
	}

	public double getProductionSpeed() {
		return productionSpeed;
	}

	public void setProductionSpeed(double productionSpeed) {
		this.productionSpeed = productionSpeed;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Re-enabling sets the count to 1 instead of restoring the count held before disabling;
	 * disabling sets it to 0, so output drops to zero.
	 */
	public void setEnabled() {
		enabled = true;
		setNumOfBuildings(1.00);
	}
	
	public boolean isDisabled() {
		return !enabled;
	}

	public void setDisabled() {
		enabled = false;
		setNumOfBuildings(0.00);
	}
	
	public int getStep() {
		return this.step;
	}

}
