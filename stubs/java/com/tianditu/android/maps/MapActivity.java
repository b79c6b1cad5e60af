// Stand-in for the Tianditu map SDK (com.tianditu.android.maps): the activity a map screen extends.
package com.tianditu.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
