package android.audiofx;

import android.os.VibrationEffect;

public class VibrationEffects {
    /** The short tick the floating windows give on a drag. */
    public static VibrationEffect createEffect() {
        return VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE);
    }
}
