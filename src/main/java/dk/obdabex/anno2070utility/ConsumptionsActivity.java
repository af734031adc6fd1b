/*
 * Builds a read-only consumption table of five columns: for each faction, a header row of faction
 * icons, then one row per product holding the product icon followed by the demand at population
 * levels one to four. Rows are collected as Object arrays, flattened row by row into one array,
 * and handed to ConsumptionsAdapter, which the GridView fills cell by cell in that order. Icons
 * come from Data, and demand figures come from the shared PopulationContainer and
 * MaterialContainer instances.
 */
package dk.obdabex.anno2070utility;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import dk.obdabex.anno2070utility.model.Data;
import dk.obdabex.anno2070utility.model.Material;
import dk.obdabex.anno2070utility.model.MaterialContainer;
import dk.obdabex.anno2070utility.model.Population;
import dk.obdabex.anno2070utility.model.PopulationContainer;

import java.util.ArrayList;

public class ConsumptionsActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumptions_gridview);

        Data data = new Data();
        PopulationContainer populationContainer = PopulationContainer.getInstance();
        MaterialContainer materialContainer = MaterialContainer.getInstance();

        // Each entry must hold exactly five values, because the flattening below sizes the result
        // as rows times five and the grid reads it as fixed-width rows.
        ArrayList< Object [] > gridValues = new ArrayList<>();

        // Eco
        gridValues.add(new Object[] { data.parseIcon(R.drawable.eco), data.parseIcon(R.drawable.eco1), data.parseIcon(R.drawable.eco2), data.parseIcon(R.drawable.eco3), data.parseIcon(R.drawable.eco4) });
        // Products are looked up by name, and this array order is the row order shown; each
        // product gives one row of its icon and then its ECO demand for levels ONE to FOUR.
        for(Material material : new Material[] { materialContainer.findProduct("Fish"), materialContainer.findProduct("Tea"), materialContainer.findProduct("HealthFood"), materialContainer.findProduct("Communicator"), materialContainer.findProduct("HealthDrink"), materialContainer.findProduct("ComfortFood"), materialContainer.findProduct("Holographer"), materialContainer.findProduct("HomeRobot")})
            gridValues.add(new Object[]{data.parseIcon(material.getIconLayers(), false),
                            populationContainer.getDemand(material, Population.Type.ECO, Population.Level.ONE), populationContainer.getDemand(material, Population.Type.ECO, Population.Level.TWO), populationContainer.getDemand(material, Population.Type.ECO, Population.Level.THREE), populationContainer.getDemand(material, Population.Type.ECO, Population.Level.FOUR)});

        // Tycoon
        gridValues.add(new Object[] { data.parseIcon(R.drawable.tycoon), data.parseIcon(R.drawable.tycoon1), data.parseIcon(R.drawable.tycoon2), data.parseIcon(R.drawable.tycoon3), data.parseIcon(R.drawable.tycoon4) });
        for(Material material : new Material[] { materialContainer.findProduct("Fish"), materialContainer.findProduct("Liquor"), materialContainer.findProduct("TVDinner"), materialContainer.findProduct("Toys"), materialContainer.findProduct("LuxuryMeal"), materialContainer.findProduct("Champagne"), materialContainer.findProduct("Jewelry"), materialContainer.findProduct("Pharmaceuticals")})
            gridValues.add(new Object[]{data.parseIcon(material.getIconLayers(), false),
                    populationContainer.getDemand(material, Population.Type.TYCOON, Population.Level.ONE), populationContainer.getDemand(material, Population.Type.TYCOON, Population.Level.TWO), populationContainer.getDemand(material, Population.Type.TYCOON, Population.Level.THREE), populationContainer.getDemand(material, Population.Type.TYCOON, Population.Level.FOUR)});

        // Technologist
        gridValues.add(new Object[] { data.parseIcon(R.drawable.tech), data.parseIcon(R.drawable.tech1), data.parseIcon(R.drawable.tech2), data.parseIcon(R.drawable.tech3), 0 });
        // Technologists have only three levels here, so the header row and every product row end
        // with the Integer 0; the adapter shows a zero Integer as a blank cell, which keeps the
        // five-column alignment.
        for(Material material : new Material[] { materialContainer.findProduct("Fish"), materialContainer.findProduct("FunctionalFood"), materialContainer.findProduct("EnergyDrink"), materialContainer.findProduct("CoralExtract"), materialContainer.findProduct("NeuroImplants"), materialContainer.findProduct("LaboratoryInstruments"), materialContainer.findProduct("BioSuites") })
            gridValues.add(new Object[]{data.parseIcon(material.getIconLayers(), false),
                    populationContainer.getDemand(material, Population.Type.TECH, Population.Level.ONE), populationContainer.getDemand(material, Population.Type.TECH, Population.Level.TWO), populationContainer.getDemand(material, Population.Type.TECH, Population.Level.THREE), 0});

        // With 1 + 8 + 1 + 8 + 1 + 7 = 26 rows this allocates 130 slots; a row longer than five
        // entries would overrun the array, and a shorter one would leave null cells at the end.
        Object[] objects = new Object[gridValues.size() * 5];
        int index = 0;
        for (Object[] subArray : gridValues)
            for (Object object : subArray)
               objects[index++] = object;

        // The adapter keeps the flattened order, so cell position p holds row p / 5 and column p %
        // 5.
        GridView gridView = (GridView)findViewById(R.id.gridViewConsumption);
        gridView.setAdapter(new ConsumptionsAdapter(this, objects));
    }
}
