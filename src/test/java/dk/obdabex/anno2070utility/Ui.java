/*
 * Acts as a user on the screens under Robolectric: it selects tabs, taps grid cells, sends touch
 * events and picks options menu items. Almost every helper ends by idling the main looper, so the
 * posted work a gesture starts has run before the test checks anything. Touches are built with
 * MotionEvent.obtain at a fixed y of 10, and the helpers that wait move Robolectric's clock rather
 * than sleeping, so gesture detectors see the timing they expect.
 */
package dk.obdabex.anno2070utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What a user does on the screens: tabs, grid taps, touches, menu items. */
final class Ui {

    /**
     * Runs every task already due on the main looper without moving the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper's clock forward, running the tasks that become due on the way.
     */
    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static GridView grid(Activity main, int tab) {
        ((MainActivity) main).getSupportActionBar().setSelectedNavigationItem(tab);
        idle();
        return (GridView) main.findViewById(R.id.gridViewProductions);
    }

    static String cellText(GridView grid, int position) {
        // A null convert view makes the adapter build a new cell, whether or not the grid has laid
        // one out.
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.textViewNumOfBuildings)).getText().toString();
    }

    /** Taps a grid cell and opens the screen that the tap starts. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Takes the intent the last click started and builds that activity from it; with no
        // started intent the intent is null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static ProductionChainActivity openChain(int tab, int position) {
        MainActivity main = startMain();
        GridView grid = grid(main, tab);
        // Passes the cell view as the clicked view, as a real tap would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return open(main, ProductionChainActivity.class);
    }

    static View row(Activity chain, int position) {
        ListView list = (ListView) chain.findViewById(R.id.list);
        // getChildAt counts only laid out rows, so the position is shifted by the first visible
        // one; a row off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void touch(View view, long down, int action, int after, float x) {
        // The event time is the down time plus after, so the gesture detector sees real intervals
        // between events.
        MotionEvent event = MotionEvent.obtain(down, down + after, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, 0, 5);
        // Up 50 ms after down: short enough to count as a tap and not a long press.
        touch(view, down, MotionEvent.ACTION_UP, 50, 5);
        // Lets a confirmed single tap through.
        wait(500);
    }

    static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, 0, 5);
        // The clock moves 1.5 s while the finger is down, well past the platform's long-press
        // timeout.
        wait(1500);
        touch(view, down, MotionEvent.ACTION_UP, 1500, 5);
        idle();
    }

    /** A quick horizontal swipe of dx pixels. */
    static void fling(View view, int dx) {
        long down = SystemClock.uptimeMillis();
        // A leftward swipe starts 5 - dx in so it ends at 5: a dx of -150 runs from 155 down to 5.
        float x = dx > 0 ? 5 : 5 - dx;
        touch(view, down, MotionEvent.ACTION_DOWN, 0, x);
        for (int i = 1; i <= 3; i++)
            touch(view, down, i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 10 * i, x + dx * i / 3);
        idle();
    }

    /** A drag on a seek bar from one fraction of its width to another; returns before the finger lifts. */
    static long drag(View seekBar, float from, float to) {
        long down = SystemClock.uptimeMillis();
        touch(seekBar, down, MotionEvent.ACTION_DOWN, 0, seekBar.getWidth() * from);
        touch(seekBar, down, MotionEvent.ACTION_MOVE, 20, seekBar.getWidth() * to);
        // The down time is returned so the caller can finish the drag with an ACTION_UP of the
        // same gesture.
        return down;
    }

    /** Picks an item of the activity's own options menu, as the window does. */
    static void menu(Activity activity, int id) {
        // A PopupMenu only lends an empty menu; the activity fills it with its own items.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        // Selection goes through the same entry point the window uses for the options panel.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }
}
