/*
 * Measures time from construction using System.nanoTime; getTime writes the elapsed milliseconds
 * to the Android debug log, tagged with the constructor's message.
 */
package dk.obdabex.anno2070utility.model;

import android.util.Log;

public class Timer {
    String msg;
    long startTime;

    public Timer(String msg) {
        this.msg = msg;
        startTime = System.nanoTime();
    }

    public void getTime() {
        long endTime = System.nanoTime();
        long duration = (endTime - startTime);  //divide by 1000000 to get milliseconds.

        Log.d("Execution Time: ", "(" + msg + ")" + Double.toString(duration / 1000000.0) + " ms");

    }
}
