/*
 * Serves the flattened consumption table to a GridView, one cell per array entry, and reuses each
 * item view through a tagged Holder. A cell shows either a number or a drawable, never both.
 */
package dk.obdabex.anno2070utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ConsumptionsAdapter extends BaseAdapter
{
    private final int gridCount;
    private final Object[] objects;
    private Context context;

    public ConsumptionsAdapter(Context context, Object[] objects)
    {
        this.context = context;
        // The count is fixed here and the array is kept by reference, so the caller's later
        // changes to entries appear on redraw, but the cell count does not change.
        this.gridCount = objects.length;
        this.objects = objects;
    }

    @Override public int getCount()
    {
        return this.gridCount;
    }

    @Override
    public Integer getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ConsumptionsAdapter.Holder holder;

        // Recycled views already carry a Holder in their tag, so findViewById runs only when a new
        // cell is inflated.
        if (convertView == null)
        {
            // The context must be an Activity for this cast to succeed.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.consumptions_gridview_item, parent, false);
            holder = new ConsumptionsAdapter.Holder();

            holder.imageView = (ImageView)convertView.findViewById(R.id.imageViewLayout);
            holder.textView = (TextView)convertView.findViewById(R.id.textViewTitle);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ConsumptionsAdapter.Holder) convertView.getTag();
        }

        Object obj = objects[position];
        // Integer entries are demand figures: zero hides the text so the cell stays blank, and any
        // other value is shown; the image is hidden in both cases. Visibility is set on every
        // branch because a recycled view keeps the state of the cell it last showed.
        if(obj instanceof  Integer)
        {
            if(Integer.parseInt(obj.toString()) == 0)
                holder.textView.setVisibility(View.INVISIBLE);
            else
            {
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText(obj.toString());
            }
            holder.imageView.setVisibility(View.INVISIBLE);
        }
        else
        {
            // Any non-Integer entry is cast to Drawable, so the array may hold only Integers,
            // Drawables or null.
            holder.imageView.setImageDrawable((Drawable) objects[position]);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class Holder
    {
        ImageView imageView;
        TextView textView;
    }
}
