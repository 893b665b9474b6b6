/*
 * Lets the user set two volumes with a live preview: the sound-effect level, stored as an int
 * preference, and the text-to-speech level, stored as a string fraction. Moving either bar applies
 * the level at once and plays a sample 50 ms later. OK saves both preferences and asks a
 * SettingsFragment target to refresh its summary. Cancel, Back and outside touches all go through
 * onCancel, which restores the values read when the dialog was built.
 */
package app.vocab.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.fenlenix.vocab.R;

public class VolumeDialog extends DialogFragment {
    public static final String TAG = VolumeDialog.class.getSimpleName();
    /** Both volumes as read when the dialog was built; a cancel restores them. */
    public int volume;
    public float fvolume;

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.df_volume, null);

        // get volumes
        final SeekBar soundBar = (SeekBar)view.findViewById(R.id.sbVolume);
        // 75 is the default when nothing is stored; the value read here is kept in volume for
        // onCancel.
        volume = VocabApplication.getIntPref("dsp_sound_volume", 75);
        soundBar.setProgress(volume);
        soundBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Written at once so the sample plays at the new level. The cancel handler writes
                // back the value read when the dialog was built.
                VocabApplication.putIntPrefNow("dsp_sound_volume", seekBar.getProgress());
                // previous value is restored in the cancel handler
                seekBar.postDelayed(new Runnable() {
                    @Override public void run() {
                        SoundPlayer.instance.playCorrect();
                    }
                }, 50);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final SeekBar ttsBar = (SeekBar)view.findViewById(R.id.sbTtsVolume);
        // The TTS level is stored as a fraction; the default "0.75" becomes 75 on the bar below.
        fvolume = Float.parseFloat(VocabApplication.getStringPref("dsp_tts_volume",
                "0.75"));
        ttsBar.setProgress((int)(fvolume * 100));
        ttsBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(final SeekBar seekBar, int progress, boolean b) {
                // Progress 40 becomes "0.4". This local fvolume shadows the field, so the value
                // read at build time stays intact for onCancel.
                String fvolume = String.valueOf(progress / 100f);
                // Only the in-memory speech parameters change here; dsp_tts_volume is written only
                // by OK, so a cancel just needs to restore volumeParams.
                if (TextToSpeechHelper.volumeParams != null) {
                    TextToSpeechHelper.volumeParams.put("volume", fvolume);
                }

                seekBar.postDelayed(new Runnable() {
                    @Override public void run() {
                        // Speaks "hello" 50 ms after the change, using the volume parameter set
                        // above.
                        TextToSpeechHelper.speakSegments("hello", true);
                    }
                }, 50);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        return new AlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.pref_title_sounds_volume))
            .setView(view)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                    // confirm value before proceeding
                    VocabApplication.putIntPref("dsp_sound_volume", soundBar.getProgress());

                    VocabApplication.putStringPref("dsp_tts_volume",
                            String.valueOf(ttsBar.getProgress() / 100f));

                    // tell preference to refresh summary
                    Fragment target = getTargetFragment();
                    // Only a SettingsFragment target is refreshed; with no target, or a target of
                    // another type, nothing is told.
                    if (target instanceof SettingsFragment) {
                        ((SettingsFragment)target).updateVolumePreference();
                    }

                    dismissAllowingStateLoss();
                }
            })
            .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                // Restores both volumes read when the dialog was built.
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                    // reject changes
                    onCancel(dialogInterface);

                    // onCancel is called directly because a dialog button click dismisses the
                    // dialog without going through the cancel path.
                    dismiss();
                }
            })
            .create();
    }

    /**
     * Cancel, Back and a touch outside the dialog all reject the changes.
     */
    @Override public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // volume and fvolume hold the values read in onCreateDialog, so any previews made while
        // dragging are undone.
        VocabApplication.putIntPref("dsp_sound_volume", volume);
        if (TextToSpeechHelper.volumeParams != null) {
            TextToSpeechHelper.volumeParams.put("volume", String.valueOf(fvolume));
        }
    }
}
