/*
 * Shows the layouts stored for one building in a grid. onCreate reads the building GUID from the
 * launching Intent's extras and selects the BuildingLayout rows whose guids text contains that
 * number. Each row becomes a Layout with a title, a "WxH" size string and an image URL. The list
 * feeds BuildingLayoutAdapter, and tapping a cell opens that layout's image URL with an
 * ACTION_VIEW intent. getAvailableLayouts runs the same query but only counts the matching rows.
 */
package dk.obdabex.anno2070utility;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import dk.obdabex.anno2070utility.model.DatabaseHelper;

import java.util.ArrayList;

public class BuildingLayoutActivity extends FragmentActivity {

	public final static String STATE_SELECTED_BUILDING_GUID = "selected_building_guid";
	GridView gridView;
	BuildingLayoutAdapter bla;
	ArrayList<Layout> layouts = new ArrayList<Layout>();
	
	public static class Layout {
		public String title;
		public String size;
		public String imgUrl;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_building_layout);
		
		gridView = (GridView)findViewById(R.id.gridView);
		
		Intent intent = getIntent();
		// getInt yields 0 when the extras hold no value under this key.
		int selectedGUID = intent.getExtras().getInt(STATE_SELECTED_BUILDING_GUID);
		
		Cursor c = DatabaseHelper.getDatabase(AppData.getAppContext())
				.getCursor("SELECT * FROM BuildingLayout WHERE guids like '%" + selectedGUID + "%'");
		// The loop is bounded by getCount, so an empty result reads no row even though moveToFirst
		// then fails.
		c.moveToFirst();
		final int entries = c.getCount();
		for (int i = 0; i < entries; i++) {
			Layout l = new Layout();
			l.title = c.getString(1);
			// Columns 2 and 3 are joined as width and height; for example "3" and "4" give "3x4".
			l.size = c.getString(2) + "x" + c.getString(3);
			l.imgUrl = c.getString(5);
        	layouts.add(l);
        	c.moveToNext();
		}
		c.close();
		bla =  new BuildingLayoutAdapter(this, R.layout.building_layout_item, layouts);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes layouts directly, because the adapter shows the same list in
				// the same order.
				Uri uri = Uri.parse(layouts.get(position).imgUrl);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
			
		});
		
		gridView.setAdapter(bla);
	}
	
	public static int getAvailableLayouts(int selectedGUID){
		Cursor c = DatabaseHelper.getDatabase(AppData.getAppContext())
				.getCursor("SELECT * FROM BuildingLayout WHERE guids like '%" + selectedGUID + "%'");
		// Only the row count is needed, so the cursor is never moved before it is closed.
		int count = c.getCount();
		c.close();
		return count;
	}

}
