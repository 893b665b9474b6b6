/*
 * Shows the vocabulary list as a RecyclerView, optionally limited to one review stage, and lets
 * the user select, hear and change the review level of each word. onCreateView reads the arguments
 * into stageFilter and calls populateList, which copies words from WordRepository into the
 * TermAdapter. While resumed, the fragment is in the activity's listener list, so onChanged
 * reloads the list whenever it is notified. Selection state is shared between the adapter,
 * touchListener and resetSelection through the position fields, selectedView, selectedHolder,
 * pressedView and view tags. The per-row action and report buttons read their target word from
 * those tags.
 */
package app.vocab.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.vocab.util.StringUtils;

import com.fenlenix.aux.FastScroller;
import com.fenlenix.aux.RecyclerViewItemHsv;
import com.fenlenix.aux.ScrollingLinearLayoutManager;
import com.fenlenix.vocab.MainActivity;
import com.fenlenix.vocab.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Browse for and learn words.
 */
public class BrowserFragment extends Fragment implements WordRepository.UpdateListener {
    public static final String TAG = BrowserFragment.class.getSimpleName();
    /**
     * The number of the stage, when user wants to review terms.
     */
    public Integer stageFilter;
    public View rootView;
    /**
     * An item list adapter.
     */
    public TermAdapter adapter;
    public Handler handler = new Handler();
    public RecyclerView recyclerView;
    public float fingerSize;
    public String query = null;
    /**
     * Row position of the last touch. touchListener uses it to detect a touch on a different row,
     * and actionClickListener also writes it.
     */
    public int lastPosition = RecyclerView.NO_POSITION;
    /**
     * Row that last got ACTION_UP. A repeated tap on that row is not spoken again.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Row from the "arg_term_id" argument, marked after onResume until the next ACTION_DOWN clears
     * it. NO_POSITION turns off the highlight handling in onBindViewHolder.
     */
    public int highlightPosition = RecyclerView.NO_POSITION;
    public TermViewHolder selectedHolder;

    public View selectedView;

    public View pressedView;

    /**
     * The background of the display list row.
     */
    public Drawable trackBackground;

    /**
     * Each argument is stored only when non-null, so a missing key is read back as -1 in
     * onCreateView and onResume, and -1 then means "none".
     */
    public static BrowserFragment newInstance(Integer stageFilter, Integer highlightPosition) {
        BrowserFragment instance = new BrowserFragment();
        Bundle bundleArgs = new Bundle();
        if (stageFilter != null) {
            bundleArgs.putInt("arg_stage_index", stageFilter);
        }
        if (highlightPosition != null) {
            bundleArgs.putInt("arg_term_id", highlightPosition);
        }
        instance.setArguments(bundleArgs);
        return instance;
    }

    /**
     * Reload the vocabulary item list from the word repository.
     */
    public final void populateList() {
        // The repository values are copied into a new list, so filtering and sorting never touch
        // the repository's own collection.
        ArrayList<Word> words = new ArrayList<>(WordRepository.getInstance().getWords().values());
        // The query filter runs only together with a stage filter. Without a stage, every word is
        // kept and only sorted.
        if (stageFilter != null) {
            filterAndSort(words, stageFilter, query);
        } else {
            Collections.sort(words, Word.ReviewState.wordOrder);
        }
        adapter.items.clear();
        adapter.items.addAll(words);
        adapter.notifyDataSetChanged();
        // Lists longer than 300 items get the scrolling layout manager and a visible fast
        // scroller. Shorter ones get a plain LinearLayoutManager with the scroller hidden. Each
        // reload creates a new layout manager.
        if (adapter.getItemCount() > 300) {
            recyclerView.setLayoutManager(new ScrollingLinearLayoutManager(getActivity(),
                    RecyclerView.VERTICAL, false, 500));
            FastScroller fastscroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
            fastscroller.setVisibility(View.VISIBLE);
            OwnerBinding binding = new OwnerBinding(this);
            // The scroll listener is added once per list, not again on each reload.
            if (fastscroller.recyclerView != recyclerView) recyclerView.addOnScrollListener(fastscroller.scrollListener);
            fastscroller.recyclerView = recyclerView;
            fastscroller.sectionProvider = binding;
            // On screens at least 480 times dpToPxScale wide, the handle stays shown. Otherwise
            // hideTask is posted to run after 5000 ms.
            if (VocabApplication.screenWidth >= 480.0f * VocabApplication.dpToPxScale) {
                fastscroller.setHandleAlwaysVisible(true);
            } else {
                fastscroller.postDelayed(fastscroller.hideTask, 5000L);
            }
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            FastScroller fastscroller = (FastScroller) rootView.findViewById(R.id.fastscroller);
            fastscroller.setVisibility(View.INVISIBLE);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5103 rebinds the rows. Other results are ignored.
        if (requestCode == 5103) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public android.animation.Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Lollipop and newer use the application's animator. Older versions fall back to the
        // default.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? VocabApplication.createFragmentAnimator(enter) : super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before any TermViewHolder is built, because the holder constructor sizes the
        // sliding track from it.
        fingerSize = getResources().getDimension(R.dimen.finger_size);
        rootView = inflater.inflate(R.layout.f_browser, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_nav_up);
        toolbar.setNavigationOnClickListener(new BrowserBackClickListener(this));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvTerms);
        recyclerView.setHasFixedSize(true);
        adapter = new TermAdapter();
        Bundle args = getArguments();
        if (args != null) {
            // getInt returns -1 when the key is absent, which is turned into null below, so an
            // explicit stage of -1 is also treated as no filter.
            stageFilter = args.getInt("arg_stage_index", -1);
            if (stageFilter == -1) {
                stageFilter = null;
            }
        }
        // stageFilter has to be set before this call, because populateList decides on filtering
        // from it.
        populateList();

        final Button sortButton = (Button)rootView.findViewById(R.id.bSort);
        // The button width is measured from the text "translation", plus the button's padding.
        sortButton.setText("translation");
        Rect sortRect = new Rect();
        Paint sortPaint = sortButton.getPaint();
        sortPaint.getTextBounds(sortButton.getText().toString(), 0, sortButton.getText().length(), sortRect);
        sortButton.setWidth(sortRect.width() + sortButton.getPaddingLeft() + sortButton.getPaddingRight());
        sortButton.setOnClickListener(new RelationCycleClickListener(this, sortButton));

        if (stageFilter != null) {
            final TextView stageLabel = (TextView) rootView.findViewById(R.id.tvStageLabel);
            stageLabel.setVisibility(View.VISIBLE);
            stageLabel.setBackgroundColor(Word.ReviewState.colorForLevel(stageFilter));
            final ImageButton leftButton = (ImageButton)rootView.findViewById(R.id.ibLeft);
            final ImageButton rightButton = (ImageButton)rootView.findViewById(R.id.ibRight);
            // The left arrow is hidden at stage 0 and the right one at stage 9. For example, stage
            // 0 shows only the right arrow.
            leftButton.setVisibility(stageFilter > 0 ? View.VISIBLE : View.INVISIBLE);
            leftButton.setOnClickListener(new StageDownClickListener(this, leftButton, rightButton, stageLabel));
            rightButton.setVisibility(stageFilter < 9 ? View.VISIBLE : View.INVISIBLE);
            rightButton.setOnClickListener(new StageUpClickListener(this, rightButton, leftButton, stageLabel));
        }

        return rootView;
    }

    @Override
    public void onPause() {
        if (handler != null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        ((MainActivity) getActivity()).listeners.remove(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).listeners.add(this);
        Bundle arg = getArguments();
        int position;
        if (arg != null && (position = arg.getInt("arg_term_id", -1)) != -1 && position < adapter.getItemCount()) {
            // position - 3 is negative for positions below 3.
            recyclerView.scrollToPosition(position - 3);
            // Nudges the list by one pixel, up for positions above 50 and down otherwise.
            recyclerView.smoothScrollBy(0, position > 50 ? -1 : 1, null, RecyclerView.UNDEFINED_DURATION);
            highlightPosition = position;
            Word term = adapter.getItem(position);
            if (term != null) {
                // The highlighted word is spoken once on each resume where the argument is in
                // range.
                TextToSpeechHelper.speakSegments(term.getDisplayText().toString(), true);
            }
        }
        final ImageView ivBrowserHelp = (ImageView)rootView.findViewById(R.id.ivHelpBrowse);
        // The help image fades to alpha 0 over 500 ms after a 2000 ms delay. It is then set to
        // GONE so it no longer takes layout space.
        ObjectAnimator oa = ObjectAnimator.ofFloat(ivBrowserHelp, "alpha", 0f).setDuration(500);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                super.onAnimationEnd(animation);
                ivBrowserHelp.setVisibility(View.GONE);
            }
        });
        oa.setStartDelay(2000);
        oa.start();
    }

    @Override
    public void onChanged() {
        populateList();
    }

    /**
     * Filters the list in place. A word is removed when a level is given and the word's level
     * differs, or when a query is given and the word's relations are null or do not contain the
     * query as a substring. && binds tighter than ||, so each null argument turns off its own
     * test. For example, level 3 with a null query keeps only level-3 words. The survivors are
     * then sorted by wordOrder.
     */
    public static void filterAndSort(final ArrayList<Word> list, Integer level, String query) {
        Iterator<Word> iterator = list.iterator();
        while (iterator.hasNext()) {
            Word term = iterator.next();
            if (level != null && term.review.level != level
                    || query != null && (term.getRelations() == null || !term.getRelations().contains(query))) {
                iterator.remove();
            }
        }
        Collections.sort(list, Word.ReviewState.wordOrder);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setViewSelected(boolean selected, View view) {
        // Up to Jelly Bean, the gray_2 background marks the row and resource 0 clears it. Newer
        // versions use the view's pressed state instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundResource(selected ? R.color.gray_2 : 0);
        } else {
            view.setPressed(selected);
        }
    }

    public class TermAdapter extends RecyclerView.Adapter {

        /**
         * Holds the rows that populateList fills. Positions in the view tags index into this list.
         */
        public final ArrayList<Word> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            TermViewHolder viewHolder = (TermViewHolder) holder;
            final Word word = items.get(i);
            viewHolder.posView.setText(Word.posCodes.get(word.posCode));
            viewHolder.enView.setText(word.getDisplayText());
            // With no query, the full formatted definition is shown. With a query, only the
            // relations that follow that exact token are shown.
            if (query == null) {
                viewHolder.trView.setText(word.getFormattedDefinition());
            } else {
                // Collect the relations that follow the query token up to the next "key:" token
                String translations;
                if (word.getRelations() == null) {
                    translations = null;
                } else {
                    // Example: relations "a: x123 y_z456 b: w789" with query "a:". The token "a:"
                    // starts collecting, "x123" gives "x", "y_z456" gives "y z", and "b:" stops
                    // the loop. The result is "x, y z". If the query token is absent, the text is
                    // empty.
                    String[] tokens = word.getRelations().split("\\s+");
                    StringBuilder builder = new StringBuilder();
                    boolean found = false;
                    for (String token : tokens) {
                        if (token.equals(query)) {
                            found = true;
                        } else if (found) {
                            if (token.contains(":")) {
                                break;
                            }
                            // Drops the last three characters of the token and turns underscores
                            // into spaces, so "y_z456" becomes "y z".
                            String translation = token.substring(0, token.length() - 3).replace("_", " ");
                            if (builder.length() != 0) {
                                translation = ", " + translation;
                            }
                            builder.append(translation);
                        }
                    }
                    translations = builder.toString();
                }
                viewHolder.trView.setText(translations);
            }
            viewHolder.statView.setBackgroundColor(word.getLevelColor());
            // Rows are recycled, so each bound row other than the highlighted one is explicitly
            // unmarked, not just the highlighted one marked.
            if (highlightPosition != RecyclerView.NO_POSITION) {
                if (i == highlightPosition) {
                    pressedView = viewHolder.contentView;
                    setViewSelected(true, pressedView);
                } else {
                    setViewSelected(false, viewHolder.contentView);
                }
            }
            // touchListener and resetSelection identify the row by these tags, not by the adapter
            // position.
            viewHolder.contentView.setTag(R.id.tag_position, i);
            viewHolder.contentView.setTag(R.id.tag_item_view_holder, viewHolder);
            if (viewHolder.contentView.getTag(R.id.tag_selected) != null) {
                // A recycled view still tagged as selected triggers resetSelection. That clears
                // the fragment's current selectedView and scrolls back its swipe row.
                resetSelection(BrowserFragment.this);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.el_browser_entry, viewGroup, false);
            // The root view carries no position tag, so touchListener consumes its events and does
            // nothing. Row touches are handled on contentView, which is tagged in
            // onBindViewHolder.
            view.setOnTouchListener(touchListener);
            return new TermViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
        /**
         * An out-of-range position, negative ones included, falls back to the last item, or to
         * null when the list is empty. For example, position 15 in a 10-item list returns item 9.
         */
        public Word getItem(int position) {
            try {
                return items.get(position);
            } catch (IndexOutOfBoundsException ex) {
                return items.isEmpty() ? null : items.get(items.size() - 1);
            }
        }
    }

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Integer position = (Integer) v.getTag(R.id.tag_position);
            if (position == null) {
                // Untagged views, such as the row root, consume the event without changing any
                // selection.
                return true;
            }
            // Touching a different row than the last one clears the earlier selection first.
            if (selectedView != null && position != lastPosition && lastPosition != RecyclerView.NO_POSITION) {
                BrowserFragment.resetSelection(BrowserFragment.this);
            }
            lastPosition = position;
            selectedView = v;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                TermViewHolder viewHolder = (TermViewHolder) v.getTag(R.id.tag_item_view_holder);
                selectedHolder = viewHolder;
                ImageButton actionImageButton = viewHolder.actionButton;
                Word term = adapter.getItem(position);
                if (term == null) {
                    return true;
                }
                if (isAdded()) {
                    // The icon depends on the level: level 0 shows add, a word in review shows
                    // remove, and anything else shows disable. getResources needs the fragment
                    // attached, hence the isAdded check.
                    if (term.review.level == 0) {
                        actionImageButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_add));
                    } else if (term.isInReview()) {
                        actionImageButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_remove_c));
                    } else {
                        actionImageButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_disable_c));
                    }
                }
                // These tags are what actionClickListener and reportClickListener read when the
                // buttons are pressed.
                actionImageButton.setTag(R.id.tag_position, position);
                actionImageButton.setTag(R.id.tag_term, term);
                actionImageButton.setTag(R.id.tag_item_view_holder, viewHolder);
                actionImageButton.setAlpha(1f);
                ImageButton reportButton = viewHolder.reportButton;
                reportButton.setTag(term);
                // The first press on any row clears the highlight that onResume set.
                if (pressedView != null) {
                    setViewSelected(false, pressedView);
                    pressedView = null;
                    highlightPosition = RecyclerView.NO_POSITION;
                }
                // Returning false for the down event lets the view's own touch handling run as
                // well. The other actions return true.
                return false;
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // ignored
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                setViewSelected(true, v);
                // Speaks the word only when this row was not the previous selection.
                if (selectedPosition != position) {
                    final Word word = adapter.getItem(position);
                    if (word != null) {
                        TextToSpeechHelper.speakSegments(word.getDisplayText().toString(), true);
                    }
                }
                // Handle selected state
                selectedPosition = position;
                v.setTag(R.id.tag_selected, true);
                try {
                    lastPosition = (Integer) v.getTag(R.id.tag_position);
                } catch (ClassCastException ex) {
                    // keep the previous position
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture, such as one taken over by scrolling, unmarks the row and
                // removes its selected tag.
                setViewSelected(false, v);
                v.setTag(R.id.tag_selected, null);
            }

            return true;
        }
    };

    /**
     * Requires selectedView to be non-null. The swipe row is scrolled back only when its snapState is
     * 6, and is then set to 5.
     */
    public static void resetSelection(BrowserFragment instance) {
        // Uses the fragment's remembered selectedView and selectedHolder, which may differ from
        // the row currently being bound.
        instance.setViewSelected(false, instance.selectedView);
        instance.selectedView.setTag(R.id.tag_selected, null);
        if (instance.selectedHolder != null) {
            RecyclerViewItemHsv hsv = instance.selectedHolder.scrollView;
            if (hsv.snapState == 6) {
                hsv.smoothScrollTo(0,0);
                hsv.snapState = 5;
            }
        }
    }

    /**
     * Cycles the word's level: 0 becomes 2, a word in review becomes 1, and any other level
     * becomes 0. The icon and the row's status color are updated at once, without a rebind.
     */
    public View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                final Word word = (Word) v.getTag(R.id.tag_term);
                if (word.review.level == 0) {
                    ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.mipmap.ic_remove_c));
                    word.setLevel(2);
                } else if (word.isInReview()) {
                    ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.mipmap.ic_disable_c));
                    word.setLevel(1);
                } else {
                    ((ImageButton)v).setImageDrawable(getResources().getDrawable(R.mipmap.ic_add));
                    word.setLevel(0);
                }
                // A missing or wrongly typed tag throws ClassCastException, which is caught and
                // printed below, leaving the level already changed.
                lastPosition = (Integer) v.getTag(R.id.tag_position);
                TermViewHolder holder = (TermViewHolder) v.getTag(R.id.tag_item_view_holder);
                if (holder != null) {
                    holder.statView.setBackgroundColor(word.getLevelColor());
                }
            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }
        }
    };

    public class TermViewHolder extends RecyclerView.ViewHolder {
        public final ImageButton actionButton;
        public final TextView posView;
        public final TextView enView;
        public final TextView trView;
        public final ImageButton reportButton;
        public final View statView;
        public final View contentView;
        public final RecyclerViewItemHsv scrollView;

        public TermViewHolder(View itemView) {
            super(itemView);
            LinearLayout slidingBar = (LinearLayout) itemView.findViewById(R.id.llMovingBarTrack);
            ViewGroup.LayoutParams layoutParams = slidingBar.getLayoutParams();
            // The track is the screen width plus two finger sizes wide, while the content row
            // below is exactly the screen width. This leaves extra width that the horizontal
            // scroll view can reveal.
            layoutParams.width = (int) (2 * fingerSize + VocabApplication.screenWidth);
            contentView = itemView.findViewById(R.id.llMovingBarContent);
            // Only the first holder's content background is kept in trackBackground.
            if (trackBackground == null)
                trackBackground = contentView.getBackground();
            ViewGroup.LayoutParams rowLayoutParams = contentView.getLayoutParams();
            rowLayoutParams.width = (int)VocabApplication.screenWidth;
            actionButton = (ImageButton) slidingBar.findViewById(R.id.ibAction);
            actionButton.setOnClickListener(actionClickListener);
            statView = contentView.findViewById(R.id.ivTermStat);
            posView = (TextView) contentView.findViewById(R.id.tvPos);
            enView = (TextView) contentView.findViewById(R.id.tvEn);
            trView = (TextView) contentView.findViewById(R.id.tvTr);
            reportButton = (ImageButton) slidingBar.findViewById(R.id.ibReport);
            reportButton.setOnClickListener(reportClickListener);
            contentView.setOnTouchListener(touchListener);
            scrollView = (RecyclerViewItemHsv) itemView.findViewById(R.id.hsvScroll);
            scrollView.setOnTouchListener(scrollView);
            // Shared measurements of the scroll rows are computed once
            if (RecyclerViewItemHsv.cachedWidth == null) {
                RecyclerViewItemHsv.cachedWidth = StringUtils.dpToPx(scrollView.getContext(), 1.0f);
                RecyclerViewItemHsv.itemWidth = scrollView.getResources().getDimension(R.dimen.finger_size);
            }
            // The scroll row needs its inner content view to work with, so it is linked here after
            // both views are found.
            scrollView.innerView = contentView;
        }
    }
    public View.OnClickListener reportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The word's key goes to the dialog under "arg_term_id". That is a string argument
                // for ReportDialog, unlike the int position newInstance stores under the same key.
                String termId = ((Word) v.getTag()).key;
                DialogFragment dialog = new ReportDialog();
                Bundle args = new Bundle();
                args.putString("arg_term_id", termId);
                dialog.setArguments(args);
                FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                transaction.add(dialog, ReportDialog.TAG);
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, at the cost of that transaction possibly being lost on restore.
                transaction.commitAllowingStateLoss();
            } catch (ClassCastException ex) {
                ex.printStackTrace();
            }
        }
    };
}
