/*
 * Routes the main toolbar menu: About and Settings each replace the current screen through the
 * host MainActivity, passing true and the target's TAG, and other items return false.
 */
package app.vocab.ui;

import android.app.Fragment;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.fenlenix.vocab.R;

public class MainMenuListener implements Toolbar.OnMenuItemClickListener {
	public final StatsFragment fragment;

	public MainMenuListener(StatsFragment f) {
		fragment = f;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if(item.getItemId() == R.id.miAbout) {
			AboutFragment frag = new AboutFragment();
			fragment.activity.replaceFragment(frag,true, AboutFragment.TAG);
			return true;
		}else if(item.getItemId() == R.id.miSettings) {
			// Settings is built by class name with no arguments.
			Fragment frag = Fragment.instantiate(fragment.getActivity(),
					SettingsFragment.class.getName(), null);
			fragment.activity.replaceFragment(frag, true, SettingsFragment.TAG);
			return true;
		}else{
			return false;
		}
	}
}
