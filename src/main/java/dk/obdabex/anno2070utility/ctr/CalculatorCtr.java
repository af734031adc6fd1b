/*
 * Saves and restores calculator input for one faction in the Calculator table. CalculatorDialog is
 * a plain value holder that implements Fields. save flattens one into an INSERT OR REPLACE row for
 * the faction. load reads that row back into a new CalculatorDialog, or returns null when the
 * query does not give exactly one row. Booleans are stored as 1 or 0, and the inhabitant counts
 * fill four columns.
 */
package dk.obdabex.anno2070utility.ctr;

import android.database.Cursor;

import dk.obdabex.anno2070utility.AppData;
import dk.obdabex.anno2070utility.model.DatabaseHelper;
import dk.obdabex.anno2070utility.model.Population;

public class CalculatorCtr {

    /**
     * Read-only view of the calculator form's values; save reads them through these methods.
     */
    public interface Fields {

        public int getBuildings();

        public Population.Level getMaxAcendLevel();

        public int[] getInhabitants();

        public boolean extraLivingSpace();

        public boolean autoFill();

        public int getFocus();

    }

    /**
     * Holds the values as passed in; the inhabitants array is kept as given.
     */
    public static class CalculatorDialog implements Fields {
        private int buildings;
        private Population.Level maxAcendLevel;
        private int[] inhabitants;
        private boolean extraLivingSpace;
        private boolean autoFill;
        private int focus;

        public CalculatorDialog(int buildings, Population.Level maxAcendLevel, boolean extraLivingSpace, boolean autoFill,
                int focus, int... inhabitants) {
            this.buildings = buildings;
            this.maxAcendLevel = maxAcendLevel;
            this.inhabitants = inhabitants;
            this.extraLivingSpace = extraLivingSpace;
            this.autoFill = autoFill;
            this.focus = focus;
        }

        @Override
        public int getBuildings() {
            return buildings;
        }

        @Override
        public Population.Level getMaxAcendLevel() {
            return maxAcendLevel;
        }

        @Override
        public int[] getInhabitants() {
            return inhabitants;
        }

        @Override
        public boolean extraLivingSpace() {
            return extraLivingSpace;
        }

        @Override
        public boolean autoFill() {
            return autoFill;
        }

        @Override
        public int getFocus() {
            return focus;
        }
    }

    private Population.Type faction;

    public CalculatorCtr(Population.Type faction) {
        this.faction = faction;
    }

    public void save(CalculatorDialog fields) {
        DatabaseHelper database = DatabaseHelper.getDatabase(AppData.getAppContext());

        int buildings = fields.getBuildings();
        int maxAcendLevel = fields.getMaxAcendLevel().value;
        // getInhabitants must return at most four values, since a fifth throws
        // ArrayIndexOutOfBoundsException.
        String[] inhabitants = new String[4];
        int extraLivingSpace = fields.extraLivingSpace() ? 1 : 0;
        // load treats only the stored value 1 as true.
        int autoFill = fields.autoFill() ? 1 : 0;

        int id = 0;

        // Zero inhabitants are stored as NULL
        for (int inhab : fields.getInhabitants()) {
            if (inhab != 0) {
                inhabitants[id] = String.valueOf(inhab);
            } else {
                inhabitants[id] = "NULL";
            }

            id++;
        }

        // Numeric values and the NULL keyword are concatenated unquoted; only the faction value is
        // quoted as a string.
        database.execQuery("INSERT OR REPLACE INTO Calculator "
                + "(faction, buildings, maxAcendLevel, inhabs0, inhabs1, inhabs2, inhabs3, "
                + "extraLivingSpace, autoFill, fieldFocus)" + "VALUES ('" + faction.value + "', " + buildings
                + ", " + maxAcendLevel + ", " + inhabitants[0] + ", " + inhabitants[1] + ", " + inhabitants[2] + ", "
                + inhabitants[3] + ", " + extraLivingSpace + ", " + autoFill + ", " + fields.getFocus() + ")");
    }

    public CalculatorDialog load() {
        DatabaseHelper database = DatabaseHelper.getDatabase(AppData.getAppContext());

        Cursor cursor = database
                .getCursor("SELECT buildings, maxAcendLevel, inhabs0, inhabs1, inhabs2, inhabs3, "
                        + "extraLivingSpace, autoFill, fieldFocus "
                        + "FROM Calculator WHERE faction='" + faction.value + "'");

        // On an empty result moveToFirst returns false, and the count check below leaves fields
        // null.
        cursor.moveToFirst();
        CalculatorDialog fields = null;

        if (cursor.getCount() == 1) {
            int buildings = cursor.getInt(0);
            int maxAcendLevel = cursor.getInt(1);
            int inhabitants0 = cursor.getInt(2);
            int inhabitants1 = cursor.getInt(3);
            int inhabitants2 = cursor.getInt(4);
            int inhabitants3 = cursor.getInt(5);
            boolean extraLivingSpace = cursor.getInt(6) == 1;
            boolean autoFill = cursor.getInt(7) == 1;
            int focus = cursor.getInt(8);

            // getEnum turns the stored level number back into a Population.Level.
            fields = new CalculatorDialog(buildings, Population.Level.getEnum(maxAcendLevel), extraLivingSpace, autoFill, focus,
                    inhabitants0, inhabitants1, inhabitants2, inhabitants3);
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();

        return fields;
    }
}
