/*
 * Lazily builds a shared map from product name to Material out of the ProductIconGuid table the
 * first time getInstance is called, and answers name lookups from it.
 */
package dk.obdabex.anno2070utility.model;

import android.database.Cursor;

import dk.obdabex.anno2070utility.AppData;

import java.util.HashMap;

public class MaterialContainer {
	
	private static MaterialContainer instance;
	
	private HashMap<String, Material> materials;
	
	private MaterialContainer() {
		materials = new HashMap<String, Material>();
		DatabaseHelper db = DatabaseHelper.getDatabase(AppData.getAppContext());
		// The outer joins keep products that have no Localization or Icon row, giving them null
		// strings; a repeated product name replaces the earlier Material.
		Cursor cursor = db.getCursor("SELECT PIG.guid, PIG.product, I.layers, L.text FROM ProductIconGuid as PIG LEFT OUTER JOIN Localization as L ON PIG.guid = L.guid LEFT OUTER JOIN Icon as I ON PIG.guid = I.guid");
		cursor.moveToFirst();
		int n = cursor.getCount();
		for(int i = 0; i < n; i++) {
			int guid = cursor.getInt(0);
			String name = cursor.getString(1);
			String localNames = cursor.getString(3);
			String iconLayers = cursor.getString(2);
			materials.put(name, new Material(guid, name, iconLayers, localNames));
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	public static MaterialContainer getInstance() {
		if(instance == null) instance = new MaterialContainer();
		return instance;
	}
	
	/**
	 * Returns null for a name with no Material.
	 */
	public Material findProduct(String product) {
		return materials.get(product);
	}

}
