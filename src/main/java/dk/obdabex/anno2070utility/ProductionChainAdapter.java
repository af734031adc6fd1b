/*
 * Binds each ChainPart of a production chain to a list row. Each row has an icon, a title, a label
 * showing building count and speed, a speed SeekBar and a layout-count badge. Touches on the icon
 * and on the rate label go through two shared GestureDetectors. Each touch listener first stores
 * the touched row's list position in a field, then passes the event on, and the detector callbacks
 * read that field. Speed, count and status changes go to the shared ProductionChain, and visible
 * rows are rewritten in place rather than rebound through the adapter.
 */
package dk.obdabex.anno2070utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import dk.obdabex.anno2070utility.model.ChainPart;
import dk.obdabex.anno2070utility.model.Data;
import dk.obdabex.anno2070utility.model.ProductionChain;

import java.util.ArrayList;

public class ProductionChainAdapter extends ArrayAdapter<ChainPart>{

    private int             layoutResourceId;
    private Context         context;
    /**
     * The same list handed to the superclass; every position-based lookup in this adapter reads
     * from it.
     */
    private ArrayList<ChainPart>   objects = null;
    private GestureDetector rateDetector, iconDetector;
    
    private final ProductionChain pc;
    private ListView listView;
    private FragmentActivity activity;
    
    private Data data;
    
    /**
     * Written by the touch listeners just before they call onTouchEvent. A single detector serves
     * every row, so this field is the only way its callbacks learn which row was touched.
     */
    private int rateDetectorPostion, iconDetectorPostion;
    
    public ProductionChainAdapter(Context context, int layoutResourceId, ArrayList<ChainPart> objects, ProductionChain pc, ListView listView, FragmentActivity activity) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.objects = objects;
        this.pc = pc;
        this.listView = listView;
        this.activity = activity;
        
        // Supplies localised names, icons and dp-to-pixel conversion for row binding.
        data = new Data();
        
        rateDetector = new GestureDetector(context, new RateGestureDetector());
        iconDetector = new GestureDetector(context, new IconGestureDetector());
    }
    
    /**
     * Formats the building count with one decimal and the speed as a whole percentage, e.g. amount
     * 2.0 and speed 0.75 give "2.0 @ 75%". String.format uses the default locale, so the decimal
     * separator may differ.
     */
    private String getProductionSpeed(double amount, double productionSpeed){
        return String.format("%.1f", amount) + " @ " + String.format("%.0f", productionSpeed*100) + "%";
    }
    
    /**
     * Applies a new rate, then rewrites the rate label of every visible row from objects. Child i
     * of the ListView shows adapter position first + i.
     */
    private void seekBarChanged(int pos, int rate){
        
        pc.setRate(pos, rate, false);
        
        int first = listView.getFirstVisiblePosition();
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            int j = first + i;
            
            View v = listView.getChildAt(i);
            TextView txtProductionRate = (TextView) v.findViewById(R.id.txtProductionRate);
            
            txtProductionRate.setText(getProductionSpeed(objects.get(j).getNumOfBuildings(), objects.get(j).getProductionSpeed()));

            // The dragged row's label keeps at least its current width, so its text cannot narrow
            // the label while dragging. The minimum width of the other rows is reset to 0.
            if(pos == j){
                txtProductionRate.setMinWidth(txtProductionRate.getWidth());
            }else{
                txtProductionRate.setMinWidth(0);
            }
        }
    }
    
    private void isActiveChanged(int pos){
        pc.changeStatus(pos);
    }
    
    /**
     * View holder stored in the row's tag, so findViewById runs only when a row is inflated.
     */
    private static class BuildingHolder{
        
        BuildingHolder(){}
        
        TextView txtTitle, txtProductionRate, txtNumOfLayouts;
        SeekBar seekBarProductionRate;
        ImageView imgIcon = null;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        View vi = convertView;
        
        BuildingHolder holder = null;

        // Listeners are attached only when a view is inflated, and recycled views later show other
        // positions. Each listener therefore looks up its row with getPositionForView at event
        // time instead of capturing position.
        if (vi == null) {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            vi = inflater.inflate(layoutResourceId, parent, false);

            holder = new BuildingHolder();
            
            holder.imgIcon = (ImageView)vi.findViewById(R.id.imgIcon);
            holder.imgIcon.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    
                    // Takes the icon's parent as the row view, which assumes the icon is a direct
                    // child of the row layout.
                    View vi = (View)v.getParent();
                    
                    iconDetectorPostion = listView.getPositionForView(vi);
                    iconDetector.onTouchEvent(event);

                    // Returning true consumes every event of the gesture, so the detector receives
                    // the full down-to-up sequence.
                    return true;
                }
            });
            
            holder.txtTitle = (TextView)vi.findViewById(R.id.txtTitle);
            
            holder.txtProductionRate = (TextView)vi.findViewById(R.id.txtProductionRate);
            holder.txtProductionRate.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    View vi = (View)v.getParent();
                    rateDetectorPostion = listView.getPositionForView(vi);
                    
                    // Rate gestures are ignored for dynamic chain parts, but the event is still
                    // consumed.
                    if(!pc.isChainDynamic(rateDetectorPostion)){
                        rateDetector.onTouchEvent(event);
                    }
                    
                    return true;
                }
            });
            
            holder.seekBarProductionRate = (SeekBar)vi.findViewById(R.id.seekBarProductionRate);
            
            holder.seekBarProductionRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The chain is updated once, when the drag ends; during the drag only setRate
                    // runs, through seekBarChanged.
                    pc.update();
                }
                
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                    // setProgress during binding also fires this callback, with fromUser false, so
                    // binding a row never writes a rate back.
                    if(fromUser){
                        View v = (View)seekBar.getParent();
                        int pos = listView.getPositionForView(v);
                        // Maps progress to percent: progress 0 gives 50, progress 10 gives 100.
                        // The reverse mapping is applied when binding.
                        seekBarChanged(pos, seekBar.getProgress()*5+50);
                    }
                }
            });
            
            holder.txtNumOfLayouts = (TextView)vi.findViewById(R.id.textViewNumOfLayouts);
            
            vi.setTag(holder);
        }
        else{
            holder = (BuildingHolder)vi.getTag();
        }
        
        String txtTitleStr = "";
        
        if (objects.get(position).getBuilding() != null){
            txtTitleStr = data.parseLocal(objects.get(position).getBuilding().getLocalName());
            
            holder.txtProductionRate.setText(getProductionSpeed(objects.get(position).getNumOfBuildings(), objects.get(position).getProductionSpeed()));
            
            int progress = (int) (objects.get(position).getProductionSpeed() * 100);
            
            // Example: speed 0.75 gives 75, then 75 / 5 - 10 = 5, and 5 * 5 + 50 gives 75 again.
            // Integer division truncates, so 77 also gives 5.
            progress = (progress / 5) - 10;
            
            holder.seekBarProductionRate.setProgress(progress);
            
            holder.txtProductionRate.setVisibility(View.VISIBLE);
            holder.seekBarProductionRate.setVisibility(View.VISIBLE);
        }
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(data.dpToPixels(46), data.dpToPixels(46));
        
        // Indents the icon by 15 dp per chain step; step 2 gives a 30 dp left margin.
        params.setMargins((data.dpToPixels(15 * objects.get(position).getStep())), 3, 3, 3);
        
        holder.imgIcon.setLayoutParams(params);
        
        holder.txtTitle.setText(txtTitleStr);
        
        // An enabled part gets a single icon layer. A disabled part gets icon_unselected drawn
        // over its icon as a second layer, and its text and SeekBar are disabled.
        Drawable[] layers = new Drawable[1];
        
        try {
            if(objects.get(position).isDisabled()){
                layers = new Drawable[2];
                layers[0] = data.parseIcon(objects.get(position).getIcon());
                layers[1] = context.getResources().getDrawable(R.drawable.icon_unselected);
                
                holder.txtTitle.setEnabled(false);
                holder.txtProductionRate.setEnabled(false);
                holder.seekBarProductionRate.setEnabled(false);
            } else {
                layers[0] = data.parseIcon(objects.get(position).getIcon());
                
                holder.txtTitle.setEnabled(true);
                holder.txtProductionRate.setEnabled(true);
                holder.seekBarProductionRate.setEnabled(true);
            }    
        } catch (Exception e) {
            layers = new Drawable[1];
            layers[0] = context.getResources().getDrawable(R.drawable.icon_unselected);
        }

        LayerDrawable layeredDrawable = new LayerDrawable(layers);

        holder.imgIcon.setImageDrawable(layeredDrawable);
        
        int layouts = BuildingLayoutActivity.getAvailableLayouts(objects.get(position).getBuilding().getGuid());
        
        if(layouts > 0){
            holder.txtNumOfLayouts.setText(Integer.toString(layouts));
            holder.txtNumOfLayouts.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than left as is, so a recycled row cannot show another part's count.
            holder.txtNumOfLayouts.setVisibility(View.GONE); 
        }
        
        return vi;
        
    }
    
    private class RateGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) { 
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            
            // The cast truncates a fractional count, e.g. 2.6 becomes 2.
            int innitNumOfBuildings = (int) objects.get(rateDetectorPostion).getNumOfBuildings();
            
            // A rightward fling adds a building. A leftward or zero-distance fling removes one,
            // but the count never goes below 0.
            if(e2.getX() - e1.getX() > 0){
                innitNumOfBuildings++;
            }else{
                if(innitNumOfBuildings > 0){
                    innitNumOfBuildings--;
                }
            }
            
            pc.setBuildingNumber(rateDetectorPostion, innitNumOfBuildings);
            
            return true;
        }
        
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            BuildingsDialogFragment dialog = new BuildingsDialogFragment();
            
            Bundle bundle = new Bundle();
            
            bundle.putInt("dk.obdabex.anno2070utility.ProductionBuildingNumber", (int)objects.get(rateDetectorPostion).getNumOfBuildings());
            bundle.putInt("dk.obdabex.anno2070utility.ProductionBuilding", rateDetectorPostion);
            
            dialog.setArguments(bundle);
            dialog.show(activity.getSupportFragmentManager(), "fragment_buildings");
            
            return true;
        }
    }
    
    private class IconGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) { 
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e){
            
            isActiveChanged(iconDetectorPostion);
            
            return true;
        }
        
        @Override
        public void onLongPress(MotionEvent e){
            
            // A long press opens the layout screen for the part's building only when layouts
            // exist; otherwise it shows a toast.
            int guid = objects.get(iconDetectorPostion).getBuilding().getGuid();
            
            int layouts = BuildingLayoutActivity.getAvailableLayouts(guid);
            
            if(layouts > 0){
                Intent intent = new Intent(context, BuildingLayoutActivity.class);
                
                intent.putExtra(BuildingLayoutActivity.STATE_SELECTED_BUILDING_GUID, guid);
                context.startActivity(intent);
            }else{
                Toast.makeText(context, "No layouts available", Toast.LENGTH_LONG).show();
            }
        }
    }
}
