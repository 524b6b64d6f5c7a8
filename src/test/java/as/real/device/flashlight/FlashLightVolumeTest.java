/*
 * Builds the activity through Robolectric's lifecycle and imitates a volume-key press in three
 * steps: it sets the music stream level, notifies the system settings URI, and idles the main
 * looper so the observer's callback runs. Each test starts at music volume 5. Some tests force
 * SDK_INT to API 22 through reflection, and restoreSdk puts the host value back after each test.
 * Results are read from the latest toast, the visibility of both images and the flash mode of the
 * observer's camera.
 */
package as.real.device.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as Android would and presses the volume keys on Robolectric's phone. */
@RunWith(RobolectricTestRunner.class)
public class FlashLightVolumeTest {
    /**
     * Captured when JUnit creates the instance for each test, before any test overrides SDK_INT.
     */
    private final int hostSdk = Build.VERSION.SDK_INT;
    private AudioManager audio;

    @Before
    public void setUp() {
        audio = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        // A baseline of 5 makes a move to 6 a volume-up and a move back to 5 a volume-down; flag 0
        // asks for no UI or sound.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", hostSdk);
    }

    /** What Android does on a volume-key press: the level changes and the settings tell it. */
    private void pressVolumeTo(FlashLightVolume activity, int level) {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
        activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        // The observer was built with a main-thread Handler, so its onChange is queued; without
        // idling, the assertions would run before it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int visibility(FlashLightVolume activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Reads the flash mode through the observer's camera, so this is only usable once a press has
     * set that camera.
     */
    private static void assertTorch(FlashLightVolume activity, String toast, int shownImage,
            int hiddenImage, String flashMode) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(activity, shownImage));
        assertEquals(View.GONE, visibility(activity, hiddenImage));
        assertEquals(flashMode,
                activity.settingsContentObserver.camera.getParameters().getFlashMode());
    }

    @Test
    public void startShowsLightOffAndWatchesSystemSettings() {
        FlashLightVolume activity = Robolectric.buildActivity(FlashLightVolume.class).setup().get();

        assertEquals(View.VISIBLE, visibility(activity, R.id.imgViewTouchOff));
        assertEquals(View.GONE, visibility(activity, R.id.imgViewTouchOn));
        assertTrue(shadowOf(activity.getContentResolver())
                .getContentObservers(Settings.System.CONTENT_URI)
                .contains(activity.settingsContentObserver));
    }

    @Test
    public void volumeUpTurnsTorchOnAndVolumeDownTurnsItOff() {
        // Set before the activity is built, so the observer handles every later press under API
        // 22.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT",
                Build.VERSION_CODES.LOLLIPOP_MR1);
        FlashLightVolume activity = Robolectric.buildActivity(FlashLightVolume.class).setup().get();

        // Going from 5 to 6 is expected to turn the torch on; the later step from 6 back to 5 is
        // expected to turn it off.
        pressVolumeTo(activity, 6);
        assertTorch(activity, "Light on", R.id.imgViewTouchOn, R.id.imgViewTouchOff, "torch");

        pressVolumeTo(activity, 5);
        assertTorch(activity, "Light off", R.id.imgViewTouchOff, R.id.imgViewTouchOn, "off");
    }

    @Test
    public void aboveApi22VolumeUpChangesNothing() {
        // With no override, the runner's own SDK applies; the test expects no toast, no camera and
        // the off image still showing.
        FlashLightVolume activity = Robolectric.buildActivity(FlashLightVolume.class).setup().get();

        pressVolumeTo(activity, 6);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(activity.settingsContentObserver.camera);
        assertEquals(View.VISIBLE, visibility(activity, R.id.imgViewTouchOff));
    }

    @Test
    public void settingsChangeWithoutVolumeChangeDoesNothing() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT",
                Build.VERSION_CODES.LOLLIPOP_MR1);
        FlashLightVolume activity = Robolectric.buildActivity(FlashLightVolume.class).setup().get();

        // Level 5 equals the baseline, so the settings notification arrives with no volume change
        // at all.
        pressVolumeTo(activity, 5);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(activity.settingsContentObserver.camera);
    }

    @Test
    public void startAtMaximumVolumeStepsItDownOne() {
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);

        // With a maximum of 15, for example, the stream starts at 15 and setup is expected to
        // leave it at 14.
        Robolectric.buildActivity(FlashLightVolume.class).setup();

        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
