package utils;

import android.app.Application;
import android.content.Context;

/**
 * The application. ctx() hands its context to code that has none of its own.
 */
public class AppMain extends Application {
    private static AppMain app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static Context ctx() {
        return app;
    }
}
