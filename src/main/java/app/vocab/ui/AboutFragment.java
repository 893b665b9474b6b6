/*
 * Shows the About screen: a toolbar with back navigation and a two-item menu, plus a WebView that
 * renders bundled HTML with a header naming the app and its version. Back clicks go to
 * BackClickListener and menu clicks go to AboutMenuListener, and both hold this fragment.
 */
package app.vocab.ui;

import android.animation.Animator;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.fenlenix.vocab.R;

import app.vocab.util.StringUtils;

public class AboutFragment extends Fragment {
	public final static String TAG = AboutFragment.class.getSimpleName();

	public View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		// On Lollipop and newer the app-wide animator replaces the default fragment transition,
		// while older versions keep the framework behaviour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return VocabApplication.createFragmentAnimator(enter);
		else
			return super.onCreateAnimator(transit, enter, nextAnim);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.f_webview, container, false);

        final Toolbar webToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        webToolbar.setNavigationIcon(R.mipmap.ic_nav_up);
        webToolbar.setNavigationOnClickListener(new BackClickListener(this));
		webToolbar.inflateMenu(R.menu.f_about);
        // The rate item is hidden whenever VocabApplication.appCrashed() returns true.
        webToolbar.getMenu().findItem(R.id.miRateIt).setVisible(!VocabApplication.appCrashed());
		webToolbar.setOnMenuItemClickListener(new AboutMenuListener(this));

		String aboutHtml = StringUtils.readRaw(getActivity(), R.raw.about);
		// If the raw resource can't be read, a bare document is used so the header insertion below
		// still finds a body tag.
		if(aboutHtml == null) aboutHtml = "<html><body></body></html>";

		// The header goes right after the exact text "<body>", so a body tag that carries
		// attributes gets no header.
		aboutHtml = aboutHtml.replace("<body>",
				"<body>\n" + new StringBuilder()
						.append("<h4><b>")
						.append(getString(R.string.app_name))
						.append(" ")
						.append(VocabApplication.getVersionName())
						.append("</b><br>Sample Apps (c) 2017-2020</h4>").toString());

		aboutHtml = aboutHtml.replace("APP_NAME", getString(R.string.app_name));
		WebView wv = (WebView)view.findViewById(R.id.wvContent);
		// set smaller text
		float textSize = getResources().getDimension(R.dimen.text_size_small) / VocabApplication.dpToPxScale;
		wv.getSettings().setDefaultFontSize((int)textSize);
		// The asset folder as base URL lets relative references in the HTML resolve against
		// bundled assets.
		wv.loadDataWithBaseURL("file:///android_asset/", aboutHtml, "text/html", "UTF-8", null);
		wv.setVisibility(View.VISIBLE);
        return view;
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
