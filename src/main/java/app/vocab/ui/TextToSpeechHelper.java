/*
 * Keeps one shared TextToSpeech engine in static fields and speaks through it. startEngine shuts
 * down any current engine, builds the volume and utterance parameters, picks the engine named by
 * the caller or by preference, and notifies stateObservable. TtsInitListener then applies the
 * saved voice or English and the saved rate on a new thread, or deactivates on error. isReady only
 * checks that an engine exists. Both speak methods split text on <pause> markers and queue the
 * parts with silences between them.
 */
package app.vocab.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import app.vocab.util.StringUtils;

import com.fenlenix.vocab.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;

public class TextToSpeechHelper {

	public static TextToSpeech tts;
	public static TtsObservable stateObservable;
	public static String engineName;
	public static HashMap<String, String> utteranceParams;
	public static HashMap<String, String> volumeParams;

	/**
	 * Observable.setChanged is protected; this override makes it public, because notifyObservers
	 * does nothing unless the object was first marked changed.
	 */
	public static class TtsObservable extends Observable {
		@Override
		public void setChanged() {
			super.setChanged();
		}
	}
	
	public static class TtsInitListener implements TextToSpeech.OnInitListener {
		@Override
		public void onInit(int status) {
			if (status == TextToSpeech.ERROR) {
				setActive(false);
			} else {
				if (tts == null) {
					VocabApplication.logNoOp(getTag(), "null", "tts");
					return;
				}
				// With no chosen engine, the default engine's name is recorded.
				if (engineName.isEmpty())
					engineName = tts.getDefaultEngine();
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(VocabApplication.appContext);
				final String voice = pref.getString(VocabApplication.appContext.getString(R.string.pref_key_tts_voice), "");
				final float speed = Float.parseFloat(pref.getString(
													 VocabApplication.appContext.getString(R.string.pref_key_tts_speed), "1.0"));
		        new Thread(new Runnable() {
					@Override
					public void run() {
						if (!voice.isEmpty()) {
							setVoice(voice);
						} else {
							try {
								tts.setLanguage(Locale.ENGLISH);
							} catch (Exception e) {
								VocabApplication.logNoOp(getTag(), "set language", "");
							}
						}
						setSpeechRate(speed);
						if (greetOnInit) {
							// The flag is cleared before speaking, so the greeting plays once.
							greetOnInit = false;
							speakSegments("Hello!", false);
						}
					}
				}).start();
			}
		}
	};

	public static void setVoice(String voice) {
		String language = "";
		String country = "";
		String variant = "";
		if (!voice.isEmpty() && voice.length() > 6) {
			voice.charAt(3);
		}
		try {
			// The voice is read by position: for example eng-USA-x gives language eng, country USA
			// and variant x. A voice shorter than seven characters throws, which is caught and
			// logged and leaves the language unchanged.
			language = voice.substring(0, 3);
			country = voice.substring(4, 7);
			if (voice.length() > 8)
				variant = voice.substring(8);
			tts.setLanguage(new Locale(language, country, variant));
		} catch (Exception e) {
			e.printStackTrace();
			VocabApplication.logError(getTag(), "set voice " + voice, e);
		}
	}

	public static boolean greetOnInit;

	public static boolean isReady() {
		return tts != null;
	}

	public static void setActive(boolean state) {
		if (!state && tts != null) {
			tts.stop();
			tts.shutdown();
			tts = null;
			if (stateObservable != null) {
				stateObservable.setChanged();
			}
		} else if (state && tts == null) {
			// startEngine with null reads the engine name from preferences and creates
			// stateObservable, so the next line cannot hit null.
			startEngine(null);
			stateObservable.setChanged();
		}
		// Observers hear only when one of the branches marked a change.
		if (stateObservable != null)
			stateObservable.notifyObservers();
	}

	public static void setSpeechRate(float rate) {
		if (tts == null) 
			return;
		try {
			tts.stop();
			tts.setSpeechRate(rate);
		} catch (Exception e) {
			VocabApplication.logError(getTag(), "set speech rate " + String.valueOf(rate), e);
		}
	}
	
	public static void startEngine(String engineName) {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
			tts = null;
		}
		utteranceParams = new HashMap<String, String>();
		utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utt_final");
		volumeParams = new HashMap<String, String>();
		volumeParams.put("volume", VocabApplication.getStringPref("dsp_tts_volume", "0.75")); 
		if (stateObservable == null) {
			stateObservable = new TtsObservable();
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(VocabApplication.appContext);
		if (engineName != null) {
			TextToSpeechHelper.engineName = engineName;
		} else {
			TextToSpeechHelper.engineName = pref.getString(VocabApplication.appContext.getString(R.string.pref_key_tts_engine), "");
		}
		TtsInitListener ttsInitListener = new TtsInitListener();
		StringUtils.checkState(tts == null);
		if (TextToSpeechHelper.engineName.isEmpty()) {
			// An empty name lets the platform choose its default engine.
			tts = new TextToSpeech(VocabApplication.appContext, ttsInitListener);
		} else {
			tts = new TextToSpeech(VocabApplication.appContext, ttsInitListener, TextToSpeechHelper.engineName);
		}
		stateObservable.setChanged();
		stateObservable.notifyObservers();
	}

	public static void speakSegments(String text, boolean flush) {
		if (tts == null) {
			return;
		}
		// With flush set, a call during speech only stops it, so the call turns speech off rather
		// than replacing it.
		if (flush && tts.isSpeaking()) {
			tts.stop();
			return;
		}
		final int pauseLengthMs = 500;
		// Example: one<pause>two speaks one, replacing any queued speech, then queues 500 ms of
		// silence and two. split drops trailing empty parts, so the array is empty only for text
		// made of markers alone, such as <pause>.
		String segments[] = text.split("<pause>");
		if (segments.length == 0) {
			return;
		}
		tts.speak(segments[0], TextToSpeech.QUEUE_FLUSH, volumeParams);
		for (int i = 1; i < segments.length; i++) {
			tts.playSilence(pauseLengthMs, TextToSpeech.QUEUE_ADD, null);
			tts.speak(segments[i], TextToSpeech.QUEUE_ADD, volumeParams);
		}
	}

	public static boolean speakWithCallback(String text, boolean flush, UtteranceProgressListener callback) {
		if (tts != null && !text.isEmpty()) {
			if (flush && tts.isSpeaking()) {
				int result = tts.stop();
				return result == TextToSpeech.ERROR;
			} else {
				final int pauseLengthMs = 1000;
				String segments[] = text.split("<pause>");
				if (segments.length == 0) {
					// Nothing to speak, so the caller still proceeds.
					callback.onDone("utt_final");
					return false;
				}
				tts.speak(segments[0], TextToSpeech.QUEUE_FLUSH, volumeParams);
				for (int i = 1; i < segments.length; i++) {
					tts.playSilence(pauseLengthMs, TextToSpeech.QUEUE_ADD, null);
					tts.speak(segments[i], TextToSpeech.QUEUE_ADD, volumeParams);
				}
				// The closing 200 ms silence carries the utt_final id, so the listener set next
				// gets onDone only after all parts have played.
				tts.playSilence(200, TextToSpeech.QUEUE_ADD, utteranceParams);
				tts.setOnUtteranceProgressListener(callback);
				return true;
			}
		}
		// With no engine or empty text, onDone is called at once, so a caller waiting on the
		// callback is not left waiting.
		callback.onDone("utt_final");
		return false;
	}
	
	public static String getTag() {
		return "f1";
	}
}
