/*
 * Handles a tap on one answer option of the quiz in holder, and shares its options, optionViews,
 * handler and flags. The first accepted tap locks every option and grades the choice with
 * sameWordAs. It records the result in UserData and in the host, then fades or hides the other
 * options and plays a sound. A correct answer is spoken after a delay, or the host advances when
 * no engine exists. After a wrong answer, two seconds later, the right option becomes clickable
 * again with speechPending set, so tapping it speaks it or advances.
 */
package app.vocab.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.vocab.util.StringUtils;

import com.fenlenix.vocab.R;

public class AnswerClickListener implements View.OnClickListener {
	public final QuizFragment holder;
	public final int index;

	public AnswerClickListener(final QuizFragment holder, final int index) {
		this.holder = holder;
		this.index = index;
	}

	@Override
	public void onClick(final View view) {
		// Empty option slots ignore taps.
		if (holder.options[index] == null) {
			return;
		}
		// autoSpeak works as a one-shot gate: it is cleared here, so later taps return early until
		// the wrong-answer runnable sets it again.
		if (!holder.autoSpeak) {
			return;
		}
		holder.autoSpeak = false;

		// speechPending is set only by that runnable, so this branch handles the tap on the
		// revealed correct option.
		if (holder.speechPending) {
			holder.optionViews.get(index).setBackgroundColor(VocabApplication.colorOf(R.color.green_4));
				if (TextToSpeechHelper.isReady()) {
					TextToSpeechHelper.speakWithCallback(holder.options[index].getDisplayText().toString(), false, holder.speechListener);
				} else {
					holder.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							holder.host.advance();
						}
					}, 1000L);
				}
				return;
		}
		
		for (int i = 0; i < holder.optionViews.size(); i++) {
			holder.optionViews.get(i).setClickable(false);
		}
		holder.host.setDisableEnabled(false);

		boolean correct = holder.currentWord.sameWordAs(holder.options[index]);
		UserData.getInstance().recordAnswer(holder.currentWord, "fu4", correct);
		holder.host.recordAnswer(holder.currentWord, correct);
		
		for (int i = 0; i < holder.optionViews.size(); i++) {
			// The correct option and the tapped one keep their state.
			if (holder.currentWord.equals(holder.options[i]) || view == holder.optionViews.get(i)) {
				continue;
			}
			
			if (correct) {
				holder.optionViews.get(i).animate()
					.alpha(0.0f)
					.setDuration(500L)
					.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
							}
						})
					.start();
			} else {
				final int position = i;
				holder.optionViews.get(i).animate()
					.alpha(1.0f)
					.setDuration(500L)
					.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								holder.optionViews.get(position).setVisibility(View.GONE);
							}
						});
			}
		}

		if (correct) {
			SoundPlayer.instance.playCorrect();
			final String speechText = holder.options[index].getDisplayText().toString();
			if (TextToSpeechHelper.isReady()) {
				holder.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							TextToSpeechHelper.speakWithCallback(speechText, false, holder.speechListener);
						}
					}, 1500L);
			} else {
				holder.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							holder.host.advance();
						}
					}, 2000L);
			}
			holder.promptView.setBackgroundColor(VocabApplication.colorOf(R.color.green_4));
			holder.revealOption(index);
			view.setBackgroundColor(VocabApplication.colorOf(R.color.green_4));
		} else {
			view.setBackgroundColor(VocabApplication.colorOf(R.color.red_4));
			SoundPlayer.instance.playFail();
			// Example: tapping a wrong option marks it red, and 2000 ms later each option matching
			// currentWord gets the correct drawable and reopens the gate.
			holder.handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						for (int j = 0; j < holder.options.length; j++) {
							if (holder.currentWord.sameWordAs(holder.options[j])) {
								holder.speechPending = true;
								holder.autoSpeak = true;
								holder.optionViews.get(j).setClickable(true);
								StringUtils.setDrawable(holder.optionViews.get(j), R.drawable.action_correct);
								holder.revealOption(j);
							}
						}
					}
				}, 2000L);
		}
	}
}
