// Stands in for the AppWidgetService behind AppWidgetManager.updateAppWidget(ComponentName, RemoteViews):
// as on a device, a copy of the views made through a Parcel goes to every widget of that provider
// placed with Robolectric's ShadowAppWidgetManager.
package device;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Parcel;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class DeviceAppWidgetManager extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		Parcel parcel = Parcel.obtain();
		views.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		updateAppWidget(getAppWidgetIds(provider), RemoteViews.CREATOR.createFromParcel(parcel));
		parcel.recycle();
	}
}
