/*
 * Binds each Layout to one grid cell. getView inflates a cell only when no recycled view is
 * supplied, and caches the cell's size TextView and ImageView in a Holder stored as the view's
 * tag. It then sets the size text and passes the image URL to ImageLoader, which fills the
 * ImageView.
 */
package dk.obdabex.anno2070utility;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import dk.obdabex.anno2070utility.model.Data;

import java.util.ArrayList;

public class BuildingLayoutAdapter extends ArrayAdapter<BuildingLayoutActivity.Layout> {

	private Context context;
	private int layoutResourceId;
	private ArrayList<BuildingLayoutActivity.Layout> objects = null;
	public ImageLoader imageLoader; 
	Data data;
	
	public BuildingLayoutAdapter(Context context, int layoutResourceId, ArrayList<BuildingLayoutActivity.Layout> objects){
		super (context, layoutResourceId, objects);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
	    this.objects = objects;
	    // The loader is built from the application context rather than from the Activity.
	    imageLoader = new ImageLoader(context.getApplicationContext());
	    data = new Data();
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View row = convertView;
    	Holder holder = null;
    	
    	if (row==null) {
    		// The cast requires the adapter to be constructed with an Activity as its context.
    		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
    		row = inflater.inflate(layoutResourceId, parent, false);
		    
    		holder = new Holder();
    		holder.size = (TextView) row.findViewById(R.id.textViewSize);
    		holder.img = (ImageView) row.findViewById(R.id.imageViewLayout);

    		// Recycled rows take the else branch and reuse these looked-up views, so findViewById
    		// runs once per inflated cell.
    		row.setTag(holder);
    	} else {
    		holder = (Holder)row.getTag();
    	}
    	
    	holder.size.setText(objects.get(position).size);
    	// A recycled row gets the URL for its new position each time, so it shows the current
    	// item's image.
    	imageLoader.DisplayImage(objects.get(position).imgUrl, holder.img);
    	
    	return row;

    }
	
	private static class Holder{
		TextView size;
		ImageView img;
	}
	
}
