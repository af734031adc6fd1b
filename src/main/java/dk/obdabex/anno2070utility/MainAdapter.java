/*
 * Binds production chains to the main grid, where each cell shows the final building's icon and
 * one line of text chosen per chain. A chain without a final product shows its building's
 * localized name. A chain whose building MainCtr reports as required for the faction shows the
 * building count and production speed. Any other chain shows the final product's localized name.
 */
package dk.obdabex.anno2070utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dk.obdabex.anno2070utility.ctr.MainCtr;
import dk.obdabex.anno2070utility.model.Data;
import dk.obdabex.anno2070utility.model.Population;
import dk.obdabex.anno2070utility.model.ProductionChain;

import java.util.ArrayList;

public class MainAdapter extends ArrayAdapter<ProductionChain>
{
    private Context context;
    private int layoutResourceId;
    private ArrayList<ProductionChain> objects = null;
    private Population.Type faction;
    private Data data;

    public MainAdapter(Context context, int layoutResourceId, ArrayList<ProductionChain> objects, Population.Type faction)
    {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.objects = objects;
        this.faction = faction;
        data = new Data();
    }

    /**
     * Formats both figures to one decimal; for example, 2.5 buildings at speed 0.8 give "2.5 @
     * 80.0%". String.format uses the default locale, so the decimal separator may be a comma.
     */
    public String getProductionSpeed(ProductionChain pc)
    {
        String result = "";
        double buildingCount = pc.getNumberOfBuildings();

        result += String.format("%.1f", buildingCount);
        result += " @ " + String.format("%.1f", pc.getProductionSpeed() * 100) + "%";

        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        BuildingHolder holder;

        if (convertView == null)
        {
            // The context must be an Activity for this inflater cast.
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);
            holder = new BuildingHolder();

            holder.imageBuilding = (ImageView)convertView.findViewById(R.id.imageViewBuilding);
            holder.textNumOfBuildings = (TextView)convertView.findViewById(R.id.textViewNumOfBuildings);

            convertView.setTag(holder);
        }
        else
        {
            holder = (BuildingHolder) convertView.getTag();
        }


        // A new MainCtr is made and the requirement is checked each time a cell is bound, not once
        // per list.
        MainCtr mainCtr = new MainCtr();
        ProductionChain chain = objects.get(position);

        String text;
        if(chain.getFinalProduct() != null)
        {
            if(mainCtr.isBuildingRequired(faction, chain.getFinalBuilding()))
                text = getProductionSpeed(chain);
            else
                text = data.parseLocal(chain.getFinalProduct().getLocalName());
        }
        else
        {
            text = data.parseLocal(chain.getFinalBuilding().getLocalName());
        }

        holder.textNumOfBuildings.setText(text);
        // The icon always comes from the final building, whichever text branch was taken.
        holder.imageBuilding.setImageDrawable(new Data().parseIcon(objects.get(position).getFinalBuilding().getIcon()));

        return convertView;
    }

    static class BuildingHolder
    {
        ImageView imageBuilding;
        TextView textNumOfBuildings;
    }
}
