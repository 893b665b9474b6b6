/*
 * Loads all sounds into one SoundPool at construction, keeps the ids it returns, and plays each
 * through playSound with equal left and right volume.
 */
package app.vocab.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.fenlenix.vocab.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the short answer sounds at the FX volume (preference dsp_sound_volume, percent), read
 * on every play so a changed volume applies at once.
 */
public class SoundPlayer {
    public static SoundPlayer instance;

    public final SoundPool soundPool;
    public final int correctSound;
    public final int failSound;
    public final List<Integer> hintSounds = new ArrayList<>();

    public SoundPlayer(Context context) {
        // At most two streams play at once; a further play stops the lowest-priority one.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        // SoundPool loads in the background, so a play right after construction can be silent
        // until loading ends.
        correctSound = soundPool.load(context, R.raw.correct, 1);
        failSound = soundPool.load(context, R.raw.fail, 1);
        hintSounds.add(soundPool.load(context, R.raw.hint1, 1));
        hintSounds.add(soundPool.load(context, R.raw.hint2, 1));
        hintSounds.add(soundPool.load(context, R.raw.hint3, 1));
    }

    public void playCorrect() {
        playSound(correctSound);
    }

    public void playFail() {
        playSound(failSound);
    }

    public void playSound(int soundId) {
        // Example: the default 75 gives 0.75; 100 gives full volume.
        float volume = VocabApplication.getIntPref("dsp_sound_volume", 75) / 100f;
        // Priority 1, no loop, normal rate 1.0.
        soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
    }
}
