package dk.obdabex.anno2070utility;

import dk.obdabex.anno2070utility.model.BuildingContainer;
import dk.obdabex.anno2070utility.model.DatabaseHelper;
import dk.obdabex.anno2070utility.model.MaterialContainer;
import dk.obdabex.anno2070utility.model.PopulationContainer;
import dk.obdabex.anno2070utility.model.ProductionChainContainer;

import java.lang.reflect.Field;

/**
 * The app's singletons outlive a test inside one Robolectric sandbox, while each test gets a new
 * data folder: clearing them makes the next use start the app's data afresh, as a new process.
 */
public final class FreshApp {

    public static void clear() throws Exception {
        for (Class<?> c : new Class<?>[] {DatabaseHelper.class, BuildingContainer.class, MaterialContainer.class,
                PopulationContainer.class, ProductionChainContainer.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            if (f.get(null) instanceof DatabaseHelper)
                ((DatabaseHelper) f.get(null)).close();
            f.set(null, null);
        }
    }
}
