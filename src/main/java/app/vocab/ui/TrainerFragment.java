/*
 * Hosts the practice screen and the review screen in one container and swaps between them.
 * onCreateView puts a PracticeFragment in the container or finds the restored one. replaceFragment
 * swaps in other screens, such as the review ExerciseFragment, and onActivityResult refreshes
 * practice when that review returns. finishSession uploads the score and may schedule a review
 * prompt on the activity.
 */
package app.vocab.ui;

import android.animation.Animator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlenix.vocab.MainActivity;
import com.fenlenix.vocab.R;

/** TrainerFragment hosts the exercises or reviews. */
public class TrainerFragment extends Fragment implements ExerciseFragment.ExerciseHost {
	public static final String TAG = TrainerFragment.class.getSimpleName();
	public View rootView;
	/**
	 * Created in the constructor; onDestroy clears everything posted to it.
	 */
	public Handler uiHandler;
	public PracticeFragment practiceFragment;
	/**
	 * Set by OpenReviewClickListener when the review is opened.
	 */
	public ExerciseFragment reviewFragment;

	public TrainerFragment() {
		uiHandler = new Handler();
	}

	public void replaceFragment(Fragment targetFragment, boolean addToBackstack, String tag) {
		try {
			FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
			// From Lollipop on, the transaction gets empty animators. Older versions get
			// fade-slide animators for enter, exit and both back-stack pop directions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				transaction.setCustomAnimations(R.animator.oa_empty, R.animator.oa_empty);
			} else {
				transaction.setCustomAnimations(
						R.animator.oa_fade_slide_from_right, R.animator.oa_fade_slide_to_left,
						R.animator.oa_fade_slide_from_left, R.animator.oa_fade_slide_to_right);
			}
			transaction.replace(R.id.f_trainer_f_container, targetFragment, tag);
			if (addToBackstack) {
				transaction.addToBackStack(tag);
			}
			transaction.commitAllowingStateLoss();
		} catch (NullPointerException e) {
			VocabApplication.logError(TAG, "switchToFragment", e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2011 is the request code that OpenReviewClickListener sets on the review fragment.
		if (requestCode == 2011) {
			if (practiceFragment != null)
				practiceFragment.refreshView();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return VocabApplication.createFragmentAnimator(enter);
		} else {
			return super.onCreateAnimator(transit, enter, nextAnim);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.f_trainer, container, false);
		// A fresh start creates and commits a PracticeFragment. After a restore, the activity's
		// fragment manager has already brought it back, so it is looked up by its tag instead.
		if (savedInstanceState == null) {
			practiceFragment = new PracticeFragment();
						getActivity().getFragmentManager().beginTransaction()
				.replace(R.id.f_trainer_f_container, practiceFragment, PracticeFragment.TAG)
				.commit();
		}
		else  {
			practiceFragment = (PracticeFragment) getActivity().getFragmentManager().findFragmentByTag(PracticeFragment.TAG);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void finishSession() {
		UserData.getInstance().uploadScore();
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			// The prompt is scheduled only if none is pending, the last prompt is over 31 days
			// old, no crash is recorded and the repository holds more than 100 words. It then runs
			// 5000 ms later on the activity's handler.
			if (activity.pendingCallback == null && VocabApplication.isReviewDue()
					&& !VocabApplication.appCrashed()
					&& WordRepository.getInstance().getWordCount() > 100) {
				activity.pendingCallback = new ReviewPromptTask(activity);
				activity.handler.postDelayed(activity.pendingCallback, 1000 * 5);
			}
		}
	}
}
