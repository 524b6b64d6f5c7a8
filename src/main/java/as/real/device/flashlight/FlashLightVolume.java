/*
 * Shows a torch-off or torch-on image and, from creation until destruction, keeps a settings
 * observer registered so that changes under the system settings URI reach it. The two image views
 * sit in static fields so the static display methods can swap them without an instance. Each
 * onCreate overwrites those fields, so they refer to the views of the most recently created
 * activity.
 */
package as.real.device.flashlight;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

public class FlashLightVolume extends Activity {
    /**
     * Assigned in onCreate, so the display methods need onCreate to have run before they are
     * called.
     */
    static ImageView imgViewTouchOn;
    static ImageView imgViewTouchOff;
    SettingsContentObserver settingsContentObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_light_volume);
        imgViewTouchOn = findViewById(R.id.imgViewTouchOn);
        imgViewTouchOff = findViewById(R.id.imgViewTouchOff);

        // A volume-key press changes the system settings, which calls the observer's onChange.
        settingsContentObserver = new SettingsContentObserver(this, new Handler());
        // Passing true also delivers changes to any URI below the system settings URI, not only to
        // that URI itself.
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true,
                settingsContentObserver);
    }

    @Override
    protected void onDestroy() {
        // Removing the observer here stops settings changes from calling back into an activity
        // that has been destroyed.
        getContentResolver().unregisterContentObserver(settingsContentObserver);
        super.onDestroy();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden image takes no layout space and the shown one can
     * fill its place.
     */
    public static void displayLightOn() {
        imgViewTouchOn.setVisibility(View.VISIBLE);
        imgViewTouchOff.setVisibility(View.GONE);
    }

    public static void displayLightOff() {
        imgViewTouchOff.setVisibility(View.VISIBLE);
        imgViewTouchOn.setVisibility(View.GONE);
    }
}
