/*
 * Stand-in for the Once library (jonathanfinerty.once), which is not served: only initialise is
 * called, and it keeps the application context.
 */
package jonathanfinerty.once;

import android.content.Context;

public final class Once {
    private static Context sContext;

    private Once() {
    }

    public static void initialise(Context context) {
        // The library's initialise also loads its saved records of done tags; this stub reads and
        // stores nothing but the context.
        sContext = context.getApplicationContext();
    }
}
