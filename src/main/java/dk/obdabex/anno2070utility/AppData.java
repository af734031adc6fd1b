package dk.obdabex.anno2070utility;

import android.app.Application;
import android.content.Context;

/**
 * The application class named in the manifest. It keeps the application context for the model
 * classes, which need it before any activity exists.
 */
public class AppData extends Application
{
    private static Context context;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext()
    {
        return context;
    }
}
