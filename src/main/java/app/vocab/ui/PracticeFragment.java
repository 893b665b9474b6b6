/*
 * Inflates the practice layout, wires the start button to OpenReviewClickListener and fills the
 * due count. refreshView can be called again to recount the words due at server time and redraw
 * the schedule and stage views.
 */
package app.vocab.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlenix.vocab.R;

/** The practice overview: review schedule, words per stage, words due now and the start button. */
public class PracticeFragment extends Fragment {
    public static final String TAG = PracticeFragment.class.getSimpleName();
    public TrainerFragment navigator;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findFragmentByTag returns null when no fragment has that tag, so navigator can be null.
        navigator = (TrainerFragment) getFragmentManager().findFragmentByTag(TrainerFragment.TAG);
        rootView = inflater.inflate(R.layout.f_trainer2, container, false);
        rootView.findViewById(R.id.bStartReview).setOnClickListener(new OpenReviewClickListener(this));
        refreshView();
        return rootView;
    }

    public void refreshView() {
        int due = WordRepository.getInstance().countDueAt(UserData.getInstance().getServerTime());
        ((TextView) rootView.findViewById(R.id.tvDueCount)).setText(String.valueOf(due));
        // invalidate only schedules a redraw; nothing here passes those views any data.
        rootView.findViewById(R.id.vSchedule).invalidate();
        rootView.findViewById(R.id.vStages).invalidate();
    }
}
