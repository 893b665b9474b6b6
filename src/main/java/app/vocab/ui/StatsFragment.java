/*
 * Main statistics screen with a word mosaic, a rank bar and label, a total-score button, and a
 * leaderboard panel that slides in from the side. It observes WordRepository, redrawing on
 * CHANGE_ID, and observes the ScoreLoader to toggle the total leaderboard. It also registers in
 * MainActivity.listeners for content changes. Observers are added in onStart/onResume and removed
 * in the matching onStop/onPause. onChanged rebuilds mosaic data and rank, then calls
 * onContentChanged, which refreshes toolbar icons, the score and the nickname or leaderboard area.
 */
package app.vocab.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenix.aux.StatRankBar;
import com.fenlenix.vocab.MainActivity;
import com.fenlenix.vocab.R;
import com.fenlenix.vocab.StatMosaicSplit;

import app.vocab.util.StringUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;
import java.util.TreeSet;

public class StatsFragment extends Fragment implements MainActivity.ContentListener, Observer, WordRepository.UpdateListener{
	public final static String TAG = StatsFragment.class.getSimpleName();
	/**
	 * Bound to the looper of the thread that builds the fragment; the panel runnables are posted
	 * here so removeCallbacks can cancel pending ones.
	 */
	public Handler handler = new Handler();

	public MainActivity activity;
	public View rootView;
	public LeaderboardAdapter.ScoreLoader statsModel;
	public View leaderboardCover;
	/**
	 * Set once the panel has slid in, after which onChanged stops scheduling the automatic reveal.
	 */
	public boolean hintShown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, so the same loader and its adapters are reused each time the view
		// is rebuilt in onCreateView.
		statsModel = new LeaderboardAdapter.ScoreLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.f_main_split, container, false);
		// Cached for the click listeners; the cast throws if the host is not a MainActivity.
		activity = (MainActivity)getActivity();

		final Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
		toolbar.setLogo(R.mipmap.ic_launcher);

		toolbar.inflateMenu(R.menu.f_main);
		toolbar.findViewById(R.id.tvScore).setVisibility(View.GONE);

		toolbar.setOnMenuItemClickListener(new MainMenuListener(this));

		((ImageButton) rootView.findViewById(R.id.bWorkout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.replaceFragment(Fragment.instantiate(activity,
						TrainerFragment.class.getName()), true,TrainerFragment.TAG);
			}
		});
		leaderboardCover = rootView.findViewById(R.id.rlLeaderboardCover);
		((Button) rootView.findViewById(R.id.bTotalScore)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A translationX of 0 means the panel is fully open, so the button toggles it, and
				// cancelling the opposite runnable stops a pending delayed show from undoing the
				// user's choice.
				if(leaderboardCover.getTranslationX() == 0){
					handler.removeCallbacks(showCoverRunnable);
					handler.post(hideCoverRunnable);
				}else{
					handler.removeCallbacks(hideCoverRunnable);
					handler.post(showCoverRunnable);
				}
			}
		});

		// The panel width is the smaller of 280dp and half the screen, e.g. at scale 2.0 on a
		// 1080px screen min(560, 540) gives 540px.
		leaderboardCover.getLayoutParams().width =
				Math.min((int)(280 * VocabApplication.dpToPxScale),
						(int)(VocabApplication.screenWidth * 0.5f));
		// The panel starts shifted right by its own width, which is the hidden position that
		// hideCoverRunnable animates back to.
		leaderboardCover.setTranslationX(leaderboardCover.getLayoutParams().width);
		leaderboardCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.post(hideCoverRunnable);
			}
		});

		RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.rvTop10);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(statsModel.listAdapter);
		// Both lists share touchListener, so touching either one closes the panel.
		recyclerView.setOnTouchListener(touchListener);

		RecyclerView recyclerView2 = (RecyclerView)rootView.findViewById(R.id.rvTotal);
		recyclerView2.setHasFixedSize(true);
		recyclerView2.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView2.setAdapter(statsModel.rankAdapter);
		recyclerView2.setOnTouchListener(touchListener);

		((ImageView)leaderboardCover.findViewById(R.id.ivLbBgTop)).setImageResource(
				statsModel.visibleCount == 7 ? R.mipmap.bg_score_top_7 : R.mipmap.bg_score_top);
		return rootView;
	}

	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				handler.post(hideCoverRunnable);
			}
			// Returning true consumes every touch event, so the RecyclerViews' own touch handling
			// never runs.
			return true;
		}
	};

	public Runnable showCoverRunnable = new Runnable() {
		@Override
		public void run() {
			if(leaderboardCover != null){
				ObjectAnimator.ofFloat(leaderboardCover, "translationX",
						new float[]{0}).setDuration(500).start();
				// Marking the hint as shown here also covers a manual open, which stops any
				// further automatic reveal.
				hintShown = true;
			}
		}
	};

	public Runnable hideCoverRunnable = new Runnable() {
		@Override
		public void run() {
			if(leaderboardCover != null){
				int width = leaderboardCover.getLayoutParams().width;
				ObjectAnimator.ofFloat(leaderboardCover, "translationX",
						new float[]{width}).setDuration(300).start();
			}
		}
	};

	@Override
	public void onStart(){
		super.onStart();
		// Runs on every start, before any observer is added, so mosaic and rank match current data
		// without waiting for a notification; rootView must already exist.
		onChanged();
		if(UserData.getInstance().hasNickname()) {
			// Only users with a nickname observe the score loader, and onStop removes it again.
			statsModel.addObserver(this);
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		onContentChanged();
		WordRepository.getInstance().addObserver(this);
		((MainActivity)getActivity()).listeners.add(this);

		if(UserData.getInstance().hasNickname()) {
			// Scores are reloaded on each resume, but only once a nickname exists.
			statsModel.loadScores();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		WordRepository.getInstance().deleteObserver(this);
		((MainActivity)getActivity()).listeners.remove(this);
		// Only the pending show is cancelled, so a hide that is already queued still runs.
		handler.removeCallbacks(showCoverRunnable);
	}

	@Override
	public void onStop(){
		super.onStop();
		statsModel.deleteObserver(this);
	}

	@Override
	public void onContentChanged() {
		// Calls that arrive before the view exists or while the fragment is hidden do nothing.
		if(rootView == null || !isVisible()) return;
		StatMosaicSplit mosaic = (StatMosaicSplit)rootView.findViewById(R.id.vStatMosaic);
		mosaic.requestLayout();
		mosaic.invalidate();

		Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
		ImageView ivPremium = (ImageView)toolbar.findViewById(R.id.ivPremium);
		// With debugLogging set, one of the two premium icons is picked at random.
		if(VocabApplication.debugLogging){
			int[] icons = {R.mipmap.ic_premium, R.mipmap.ic_premium_rank};
			int icIdx = StringUtils.random.nextInt(2);
			ivPremium.setImageResource(icons[icIdx]);
			ivPremium.setVisibility(View.VISIBLE);
		}else if(VocabApplication.firstRunDone || UserData.isHighLevel() || VocabApplication.darkTheme){
			// The rank icon is used only when firstRunDone and darkTheme are both false, so only
			// when isHighLevel alone made the icon visible.
			ivPremium.setImageResource(!VocabApplication.firstRunDone && !VocabApplication.darkTheme ?
					R.mipmap.ic_premium_rank : R.mipmap.ic_premium);
			ivPremium.setVisibility(View.VISIBLE);
		}else{
			ivPremium.setVisibility(View.GONE);
		}
		ImageView ivSyncToggle = (ImageView)toolbar.findViewById(R.id.ivSync);
		ivSyncToggle.setVisibility(UserData.getInstance().isSyncEnabled() ? View.VISIBLE : View.GONE);

		// show total score
		((Button)rootView.findViewById(R.id.bTotalScore)).
				setText(String.valueOf(WordRepository.getInstance().getWordCount()));

		// With a nickname the leaderboards and toolbar name show and the input is hidden; without
		// one the input field replaces the total leaderboard.
		if(UserData.getInstance().hasNickname()){
			// has nickname
			rootView.findViewById(R.id.llLeaderboards).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.etNickname).setVisibility(View.GONE);
			TextView tvNickname = (TextView) toolbar.findViewById(R.id.tvNickname);
			tvNickname.setText(UserData.getInstance().nickname);
			tvNickname.setVisibility(View.VISIBLE);
		}else{
			// no nickname yet
			rootView.findViewById(R.id.rlLeaderboardTotal).setVisibility(View.GONE);
			final EditText etNick = (EditText) rootView.findViewById(R.id.etNickname);
			etNick.setVisibility(View.VISIBLE);
			etNick.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
					// Only the Done action with non-empty trimmed text saves a nickname, and
					// returning false leaves the editor's default handling in place.
					if(actionId == EditorInfo.IME_ACTION_DONE){
						final String nickname = view.getText().toString().trim();
						if(!nickname.isEmpty()){
							etNick.clearFocus();
							UserData.getInstance().setNickname(nickname);
							// hide keyboard
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
							Toast.makeText(getActivity(), "Hello " + nickname, Toast.LENGTH_LONG).show();
							// The same observe-and-load that onStart and onResume do for existing
							// nicknames starts at once, and onContentChanged then switches to the
							// nickname layout.
							statsModel.addObserver(StatsFragment.this);
							statsModel.loadScores();
							onContentChanged();
						}
					}
					return false;
				}
			});
		}
	}

	@Override
	public void onChanged() {
		StatMosaicSplit mosaic = (StatMosaicSplit)rootView.findViewById(R.id.vStatMosaic);

		mosaic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The mosaic's tag, if present, is passed to BrowserFragment.newInstance; a null
				// tag ignores the click.
				Integer lastDate = (Integer)view.getTag();
				if(lastDate != null){
					activity.replaceFragment(
							BrowserFragment.newInstance(null, lastDate), true, BrowserFragment.TAG);
				}
			}
		});

		TreeMap<String, Integer> dividedWords = WordRepository.getInstance().getSortedIndex();
		mosaic.setBackgroundResource(R.color.background_holo_light);
		// shared drawing resources are created once
		if(StatMosaicSplit.fillPaint == null){
			StatMosaicSplit.density = VocabApplication.dpToPxScale;
			StatMosaicSplit.borderColor = mosaic.getResources().getColor(R.color.gray_1);
			StatMosaicSplit.cursorColor = mosaic.getResources().getColor(R.color.gray);
			StatMosaicSplit.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			StatMosaicSplit.fillPaint.setStyle(Paint.Style.FILL);
			StatMosaicSplit.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			StatMosaicSplit.linePaint.setStyle(Paint.Style.STROKE);
			StatMosaicSplit.linePaint.setStrokeWidth(StatMosaicSplit.density * 2.0f);
			StatMosaicSplit.tmpRect = new RectF();
		}
		// With an empty index the mosaic keeps whatever data and enabled state it already had.
		if(!dividedWords.isEmpty()){
			mosaic.hiddenCells = new TreeSet<>();
			mosaic.colorMap = dividedWords;
			mosaic.cellMap = new ArrayList<>();
			mosaic.enabled = true;
		}
		// compute rank
		int rank = UserData.getInstance().computeRank();
		((StatRankBar)rootView.findViewById(R.id.statRankBar)).setData(rank);
		TextView tvRank = (TextView) rootView.findViewById(R.id.tvRank);
		tvRank.getCompoundDrawables()[1].setLevel(rank);
		// rank indexes both the drawable level and R.array.ranks, so a rank beyond the array's
		// length throws.
		tvRank.setText(getResources().getStringArray(R.array.ranks)[rank]);
		onContentChanged();
		// The panel reveal is scheduled 7 s ahead only when the sorted index is non-empty, the
		// hint has not yet been shown and the word count is positive; each onChanged call can
		// queue another.
		if(!(WordRepository.getInstance().getSortedIndex().size() < 1
				|| hintShown) && WordRepository.getInstance().getWordCount() > 0){
			handler.postDelayed(showCoverRunnable, 7000);
		}
	}

	@Override
	public void update(Observable observable, Object o) {
		if(observable instanceof WordRepository){
			// This is an identity comparison against CHANGE_ID, so other notification objects are
			// ignored.
			if(o == WordRepository.CHANGE_ID){
				onChanged();
			}
		}else if(observable instanceof LeaderboardAdapter.ScoreLoader){
			// The ScoreLoader notifies with a Boolean: true makes the total leaderboard invisible
			// while keeping its space, and false shows it.
			boolean showNick = (Boolean)o;
			rootView.findViewById(R.id.rlLeaderboardTotal).
					setVisibility(showNick ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
