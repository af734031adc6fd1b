/*
 * Main screen: an action bar with three faction tabs, each of which fills a grid with the
 * production chains MainCtr returns for that faction. Tapping a chain opens
 * ProductionChainActivity with the chain's final building name and the faction value as extras,
 * and the options menu opens the consumption table, the calculator dialog or settings. The
 * selected faction lives in a static field that only onTabSelected writes and that the grid click
 * handler and the calculator read. After the calculator dialog finishes, the grid is rebuilt.
 */
package dk.obdabex.anno2070utility;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import dk.obdabex.anno2070utility.ctr.MainCtr;
import dk.obdabex.anno2070utility.model.Population;
import dk.obdabex.anno2070utility.model.ProductionChain;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements ActionBar.TabListener, CalculatorDialogFragment.CalculatorDialogListener
{
    private final static String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
    /**
     * Static, so it outlives any single activity instance; it stays null until a tab has been
     * selected, yet the click handler and startCalculatorActivity both dereference it.
     */
    private static Population.Type selectedFaction;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gridview);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Tab order defines the faction: positions 0, 1 and 2 go to Population.Type.getEnum in
        // onTabSelected, so reordering these lines changes which faction each icon selects.
        actionBar.addTab(actionBar.newTab().setIcon(R.drawable.eco).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setIcon(R.drawable.tycoon).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setIcon(R.drawable.tech).setTabListener(this));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the tab index written by onSaveInstanceState, so the screen returns to the
        // faction last picked.
        if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM))
        {
            getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getSupportActionBar().getSelectedNavigationIndex());
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        // The faction must be set first because fillProductionTable reads the static field.
        selectedFaction = Population.Type.getEnum(tab.getPosition());
        fillProductionTable();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
    {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
    {

    }

    public void fillProductionTable()
    {
        // Each call builds a fresh list and adapter; the click listener closes over this same
        // list, so a grid position indexes the chain the adapter shows there.
        final ArrayList<ProductionChain> pcs = new MainCtr().getBuildings(selectedFaction);

        MainAdapter adapter = new MainAdapter(this, R.layout.main_gridview_item, pcs, selectedFaction);
        GridView gridView = (GridView) findViewById(R.id.gridViewProductions);
        gridView.setOnItemClickListener(
            new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                {
                    Intent intent = new Intent(MainActivity.this, ProductionChainActivity.class);
                    // ProductionChainActivity reads these same extra keys back; the faction
                    // travels as its int value and is turned back into a type with getEnum.
                    intent.putExtra("dk.obdabex.anno2070utility.ShowProductionChain", pcs.get(position).getFinalBuilding().getName());
                    intent.putExtra("dk.obdabex.anno2070utility.Faction", selectedFaction.value);
                    startActivity(intent);
                }
            }
        );
        gridView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.consumptions:
                startConsumptionActivity();
                return true;
            case R.id.calculator:
                startCalculatorActivity();
                return true;
            case R.id.settings:
                startSettings();
                return true;
            default:
                // Unhandled items fall through to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    public void startCalculatorActivity()
    {
        FragmentManager fm = getSupportFragmentManager();
        CalculatorDialogFragment f = new CalculatorDialogFragment();
        Bundle b = new Bundle();
        // The calculator receives the faction under the same key used for the production chain
        // screen.
        b.putInt("dk.obdabex.anno2070utility.Faction", selectedFaction.value);
        f.setArguments(b);
        f.show(fm, "fragment_calculator");
    }

    public void startConsumptionActivity()
    {
        startActivity(new Intent(this, ConsumptionsActivity.class));
    }

    public void startSettings()
    {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    public void onFinishDialog() {
        // Called back when the calculator dialog finishes; rebuilding the grid reloads the chains
        // from MainCtr for the current faction.
        fillProductionTable();
    }
}
