// Stand-in for the smartads ad plugin's Application, which no registry serves: a plain
// Application.
package com.smartads.plugin;

import android.app.Application;

public class GameApplication extends Application {
}
