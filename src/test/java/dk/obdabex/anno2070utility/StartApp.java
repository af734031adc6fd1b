/*
 * Starts the app as the launcher would, under Robolectric's native graphics mode so drawing
 * produces real pixels. The launcher activity is read from the manifest through the package
 * manager, not named in the code, and is started with the launch intent. The loop prints, for each
 * tab, the text of every grid cell, then the decor view is laid out and drawn into a bitmap that
 * is written as a PNG.
 */
package dk.obdabex.anno2070utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, the way Android starts it: the manifest's
 * application class, then its launcher activity. Prints each tab's grid and saves the main screen
 * as target/main-screen.png. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Built from the manifest's launcher entry; its component names the activity class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
        String[] tabs = {"Eco", "Tycoon", "Tech"};
        // Goes from the last tab to the first, so the Eco tab is selected when the screen is
        // drawn.
        for (int tab = tabs.length - 1; tab >= 0; tab--) {
            bar.setSelectedNavigationItem(tab);
            GridView grid = (GridView) activity.findViewById(R.id.gridViewProductions);
            StringBuilder cells = new StringBuilder(tabs[tab] + ":");
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View cell = grid.getAdapter().getView(i, null, grid);
                cells.append(" | ").append(((TextView) cell.findViewById(R.id.textViewNumOfBuildings)).getText());
            }
            System.out.println(cells);
        }

        // Runs pending layout work so the decor view has its final size before it is measured.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid out size; ARGB_8888 keeps the full colour and
        // alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project folder.
        FileOutputStream out = new FileOutputStream("target/main-screen.png");
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/main-screen.png");
    }
}
