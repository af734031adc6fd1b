/*
 * Gives app-wide helpers for resources, preferences and the XML fragments stored in the database:
 * demand lists become material amounts, localization markup becomes text in the chosen language,
 * and icon descriptions become layered drawables loaded from assets. Each parser wraps its input
 * in an <l> root so that several top-level elements form one document, and parses it with VTD-XML.
 * On any exception it prints the stack trace and returns what it has so far, or null. The
 * constructor fills the static resource, density and preference fields, so a Data must be
 * constructed before any method that reads them.
 */
package dk.obdabex.anno2070utility.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;

import com.ximpleware.AutoPilot;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import dk.obdabex.anno2070utility.AppData;
import dk.obdabex.anno2070utility.R;
import dk.obdabex.anno2070utility.SettingsActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class Data {
	
	/**
	 * Static and reassigned by each constructor call, so every Data instance shares the values
	 * from the latest one.
	 */
	private static Resources res;
	private static double scale;
	private static SharedPreferences sp; 
	private Context context;

	public Data() {
		this.context = AppData.getAppContext();
		Data.res = this.context.getResources();
		scale = res.getDisplayMetrics().density;
		Data.sp = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public int dpToPixels(int dp) {
	    // Adding 0.5 before truncating rounds positive values to the nearest pixel; e.g. 10 dp at
	    // density 1.5 gives 15.5, truncated to 15.
	    return (int) (dp * scale + 0.5f);
	}
	
	public String getStringRessource(int id) {
		// A missing resource id is turned into an unchecked Error rather than returned to the
		// caller.
		try {
			return res.getString(id);
		} catch (Resources.NotFoundException e) {
			throw new Error("RESSOURCE NOT FOUND!");
		}
	}
	
	public int getVersionCode() {
		try {
	         PackageInfo info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
	         return info.versionCode;
	     } catch (PackageManager.NameNotFoundException e2) {
	    	 // A version code of 0 means the package lookup failed.
	    	 return 0;
	     }
	}
	
	public HashMap<Material, Integer> parseDemand(String s) {
		s = "<l>" + s + "</l>";
		HashMap<Material, Integer> result = new HashMap<Material, Integer>();
		try {
			VTDGen vg = new VTDGen();
			vg.setDoc(s.getBytes("UTF-8"));
			vg.parse(true);
			VTDNav vn = vg.getNav();
			AutoPilot ap = new AutoPilot(vn);
			ap.selectElement("*");
			// Each element name is a material key and its text the amount.
			vn.toElement(VTDNav.FIRST_CHILD);
			while (ap.iterate()) {
				do { 
					String material = vn.toString(vn.getCurrentIndex());
					int i = vn.getText();
					result.put(MaterialContainer.getInstance().findProduct(material), Integer.parseInt(vn.toString(i)));
				} while (vn.toElement(VTDNav.NEXT_SIBLING));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public String getStringSharedPref(String name, String defvalue) {
		return sp.getString(name, defvalue);
	}
	
	public boolean getBooleanSharedPref(String name, boolean defvalue) {
		return sp.getBoolean(name, defvalue);
	}
	
	public String parseLocal(String s) {
		// Falls back to English when no language preference is stored; the result is the
		// normalized text of the Text child under the element named after the language, or null.
		String subName = this.getStringSharedPref(SettingsActivity.KEY_PREF_LANGUAGE, "English");
		s = "<l>" + s + "</l>";
		try {
			VTDGen vg = new VTDGen();
			vg.setDoc(s.getBytes("UTF-8"));
			vg.parse(true);
			VTDNav vn = vg.getNav();
			vn.toElement(VTDNav.FIRST_CHILD, subName);
			if(vn.toElement(VTDNav.FIRST_CHILD, "Text")) {
				int index = vn.getText();
				if(index != -1) {
					return vn.toNormalizedString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public Drawable parseIcon(int id) {
		return res.getDrawable(id);
	}
	
	public Drawable parseIcon(String s) {
		return parseIcon(s, true);
	}
	
	public Drawable parseIcon(String s, boolean moreThanOne) {
		//do xml parsing
		s = "<l>" + s + "</l>";
		ArrayList<Drawable> iconList = new ArrayList<Drawable>(5);
		try {
			VTDGen vg = new VTDGen();
			vg.setDoc(s.getBytes("UTF-8"));
			vg.parse(true);
			VTDNav vn = vg.getNav();
			AutoPilot ap = new AutoPilot(vn);
			ap.selectElement("i");
			while(ap.iterate()) {
				int index;
				// IconFileID and IconIndex stay 0 when the element or its text is missing.
				int iconFileID = 0;
				int iconIndex = 0;
				if(vn.toElement(VTDNav.FIRST_CHILD, "IconFileID")) {
					index = vn.getText();
					if(index != -1)
						iconFileID = Integer.parseInt(vn.toNormalizedString(index));
				}
				if(vn.toElement(VTDNav.NEXT_SIBLING, "IconIndex")) {
					index = vn.getText();
					if(index != -1) 
						iconIndex = Integer.parseInt(vn.toNormalizedString(index));
				}
				iconList.add(getIcon(iconFileID, iconIndex));
				if(!moreThanOne) break;
				// Returns the navigator from the child element to the i element before the next
				// iterate call.
				vn.toElement(VTDNav.PARENT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each icon found becomes one layer, and LayerDrawable draws them in array order with
		// later layers on top.
		Drawable pd[] = new Drawable[iconList.size()];
		int i = 0;
		for(Drawable d : iconList) {
			pd[i] = d;
			i++;
		}
		
		try {
			return new LayerDrawable(pd);
		}
		catch(Exception ex) {
			return res.getDrawable(R.drawable.icon_unselected);
		}
	}
	
	public Drawable getIcon(int iconFileID, int iconIndex) {
		Drawable d = null;
		try {
			// E.g. file id 3 and index 12 open icons/icon_3_12.png; a missing asset prints the
			// trace and returns null.
			InputStream icon = res.getAssets().open("icons/icon_" + iconFileID + "_" + iconIndex + ".png");
			d = Drawable.createFromStream(icon, null);
			icon.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	public String getRawRessource(int id) {
		StringBuilder buf = new StringBuilder();
		InputStream json;
		try {
			json = res.openRawResource(id);
			BufferedReader in = new BufferedReader(new InputStreamReader(json), 8192);
		        String line;
	                try {
				while ((line = in.readLine()) != null) buf.append(line + "\r\n");
			} catch (IOException e) {}
			in.close();
		} catch (IOException e1) {}
		return buf.toString();
	}

}
