/*
 * Shows one production chain as a list, chosen by the building name and faction in the launching
 * intent, plus a cost panel that a shared preference turns on or off. The activity registers as
 * the chain's listener, so when the chain reports a change the list is redrawn and the costs
 * recomputed. Building counts entered in the buildings dialog are written back to the chain, and
 * the menu's reset item resets the chain's rates.
 */
package dk.obdabex.anno2070utility;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dk.obdabex.anno2070utility.ctr.ChainCtr;
import dk.obdabex.anno2070utility.model.Data;
import dk.obdabex.anno2070utility.model.Material;
import dk.obdabex.anno2070utility.model.MaterialContainer;
import dk.obdabex.anno2070utility.model.Population;
import dk.obdabex.anno2070utility.model.ProductionChain;

public class ProductionChainActivity extends FragmentActivity implements ProductionChain.ProductionChainListener, BuildingsDialogFragment.BuildingDialogListener
{
    ProductionChain productionChain;
    ListView listView;
    ProductionChainAdapter adapter;
    boolean showCosts;
    Data data;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_production_chain_listview);

        data = new Data();

        // Expects the two extras set by MainActivity; if the intent carries no extras, getExtras
        // returns null and startup fails.
        Bundle bundle = getIntent().getExtras();

        String buildingName = bundle.getString("dk.obdabex.anno2070utility.ShowProductionChain");
        Population.Type faction = Population.Type.getEnum(bundle.getInt("dk.obdabex.anno2070utility.Faction"));

        productionChain = new ChainCtr().getChain(faction, buildingName);
        // Once registered, any change the chain reports refreshes this screen's list and costs.
        productionChain.addListener(this);

        listView = (ListView) findViewById(R.id.list);
        adapter = new ProductionChainAdapter(this, R.layout.production_chain_listview_row, productionChain.getProduction(), productionChain, listView, this);
        listView.setAdapter(adapter);

        // Defaults to true when the preference is unset; when it is off, the cost container is
        // hidden and updateCosts is never called, including from OnDataChangedListener.
        showCosts = data.getBooleanSharedPref(SettingsActivity.KEY_PREF_PRODUCTION_CHAIN_COSTS, true);
        if(showCosts)
            updateCosts();
        else
            ((ViewGroup)findViewById(R.id.costsContainer)).setVisibility(View.GONE);
    }

    private void updateCosts()
    {
        TextView credits = (TextView) findViewById(R.id.textViewCredits);
        TextView cost = (TextView) findViewById(R.id.textViewCost);
        TextView ecoCost = (TextView) findViewById(R.id.textViewEco);
        TextView energyCost = (TextView) findViewById(R.id.textViewEnergy);

        ProductionChain.Cost c = productionChain.getCosts();
        credits.setText(Integer.toString(c.creditCost));
        cost.setText(Integer.toString(c.activeCost));
        ecoCost.setText(Integer.toString(c.activeEcoCost));
        energyCost.setText(Integer.toString(c.activeEnergyCost));

        MaterialContainer materialCtr = MaterialContainer.getInstance();
        Data data = new Data();
        int[] mImageView = new int[] {R.id.imageViewM1, R.id.imageViewM2, R.id.imageViewM3, R.id.imageViewM4, R.id.imageViewM5, R.id.imageViewM6, R.id.imageViewM7};
        int[] mTextView = new int[] {R.id.textViewM1, R.id.textViewM2, R.id.textViewM3, R.id.textViewM4, R.id.textViewM5, R.id.textViewM6, R.id.textViewM7};
        String[] materialNames = new String[]{"Tools", "BuildingModules", "Wood", "Concrete", "Glass", "Steel", "Carbon"};
        // Materials with no amount are skipped and the rest packed into the leading slots, so
        // visible is both the count shown so far and the next free slot; it never exceeds i, which
        // keeps the index within the seven slots.
        int skip = 0, visible = 0;
        for (int i = 0; i < materialNames.length; ++i)
        {
            ImageView mImg = (ImageView) findViewById(mImageView[visible]);
            TextView mTxt = (TextView) findViewById(mTextView[visible]);
            Material material = materialCtr.findProduct(materialNames[i]);
            if (!c.materials.containsKey(material) || c.materials.get(material) == 0)
            {
                ++skip;
                continue;
            }
            // Integer division by 1000 drops the fraction: 2500 shows as 2, and amounts from 1 to
            // 999 show as 0.
            int materialAmount = c.materials.get(material) / 1000;
            mImg.setVisibility(View.VISIBLE);
            mImg.setImageDrawable(data.parseIcon(material.getIconLayers()));
            mTxt.setVisibility(View.VISIBLE);
            mTxt.setText(Integer.toString(materialAmount));
            ++visible;
        }
        // Hide the unused slots at the end
        for(int i = materialNames.length - skip; i < materialNames.length; ++i)
        {
            // For example, if Wood and Glass have no amount, skip is 2, slots 0 to 4 hold the
            // other five materials and slots 5 and 6 are hidden. Slots filled on a later call are
            // set VISIBLE again in the loop above.
            ImageView mImg = (ImageView) findViewById(mImageView[i]);
            TextView mTxt = (TextView) findViewById(mTextView[i]);
            mImg.setVisibility(View.GONE);
            mTxt.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnDataChangedListener()
    {
        // Runs on each change the chain reports; the adapter was built over the chain's production
        // data, so notifying it redraws the rows from the new values.
        adapter.notifyDataSetChanged();
        if(showCosts)
            updateCosts();
    }

    @Override
    public void OnButtonOkClicked(int numbOfBuildings, int position)
    {
        // The callback delivers (numbOfBuildings, position), while setBuildingNumber takes
        // (position, numbOfBuildings).
        productionChain.setBuildingNumber(position, numbOfBuildings);
    }

    public void resetProductionRates()
    {
        // This method does not refresh the view itself; the screen updates only if the chain
        // notifies its listeners.
        productionChain.resetRates();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_production_chain, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        // Only the reset item is handled here; every other item goes to the superclass.
        if(item.getItemId() == R.id.chainReset)
        {
            resetProductionRates();
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }
}
