/*
 * Turns the camera flash on or off as the music-stream volume moves. Each settings change triggers
 * onChange, which compares the current volume with the last one seen: a rise opens the camera and
 * sets torch mode, a fall sets flash mode off. On success it calls FlashLightVolume's display
 * methods and shows a toast. The camera handle is kept in a field between calls, so the off path
 * works on the camera the on path opened.
 */
package as.real.device.flashlight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

@SuppressLint("NewApi")
public class SettingsContentObserver extends ContentObserver {
    Context context;
    /**
     * Baseline for the next change, moved only when the volume actually differs.
     */
    int previousVolume;
    // raw flash light variables
    Camera camera = null;
    /**
     * Reused by both methods, so it holds whichever call last read the parameters.
     */
    Camera.Parameters parameters = null;

    public SettingsContentObserver(Context c, Handler handler) {
        super(handler);
        context = c;

        AudioManager audio = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // keep room above the current level so a volume-up press is always detectable
        if (previousVolume == audio
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            previousVolume--;
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, 0);
        }
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        AudioManager audio = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Positive means the volume went down: previous 7 and current 6 gives 1, so the flash is
        // turned off; current 9 gives -2, so it is turned on.
        int delta = previousVolume - currentVolume;

        if (delta > 0) {
            // The display update and toast happen only when the switch reports success, but the
            // baseline below moves either way.
            if (turnOffLedFlash()) {
                FlashLightVolume.displayLightOff();
                Toast.makeText(context, "Light off", Toast.LENGTH_SHORT).show();
            }
            previousVolume = currentVolume;
        } else if (delta < 0) {
            if (turnOnLedFlash()) {
                FlashLightVolume.displayLightOn();
                Toast.makeText(context, "Light on", Toast.LENGTH_SHORT).show();
            }
            previousVolume = currentVolume;
        }
    }


    public boolean turnOnLedFlash() {
        boolean success = true;
        try {
            // API levels up to FROYO use the no-argument open, later ones up to LOLLIPOP_MR1 open
            // camera 0, and anything newer reports failure.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                if (camera == null) {
                    camera = Camera.open();
                } else {
                    parameters = camera.getParameters();
                    if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                        // An open camera already in torch mode counts as success without touching
                        // its parameters again.
                        return true;
                    }
                }
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            }
            else
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (camera == null) {
                    camera = Camera.open(0);
                } else {
                    parameters = camera.getParameters();
                    if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                        return true;
                    }
                }
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            }

            else {
                success = false;
            }
        } catch (Exception e) {
            Toast.makeText(context, "can not open camera completely", Toast.LENGTH_SHORT).show();
            success = false;
        }
        return success;
    }
    public boolean turnOffLedFlash() {
        boolean success = false;
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Without an opened camera, for example a volume-down before any volume-up, this
                // returns false and nothing is shown.
                if (camera != null) {
                    parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    camera.startPreview();

                    // The camera stays open afterwards, so the next turnOnLedFlash takes the
                    // branch that reuses it.
                    camera.setPreviewCallback(null);
                    success = true;
                }
            }
        } catch (Exception e) {
            success = false;
        }
        return success;
    }
}
