/*
 * Immutable record of one product as loaded by MaterialContainer: guid, product name, icon layer
 * markup and localization markup. The icon and localization strings are null when the query's join
 * finds no row.
 */
package dk.obdabex.anno2070utility.model;

public class Material {
	
	
	private final int guid;
	private final String name;
	private final String iconLayers;
	private final String localNames;
	
	public Material(int guid, String name, String iconLayers, String localNames) {
		this.guid = guid;
		this.name = name;
		this.iconLayers = iconLayers;
		this.localNames = localNames;
	}
	
	public String getName() {
		return name;
	}
	
	public int getGuid() {
		return this.guid;
	}
	
	public String getIconLayers() {
		return this.iconLayers;
	}
	
	public String getLocalName() {
		return this.localNames;
	}
}
