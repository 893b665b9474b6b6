/*
 * Handles the About toolbar menu. One item opens an email composer whose subject names the app and
 * its version, and the other opens the URI from VocabApplication.getStoreUri(). Each returns true
 * once it has handled its item.
 */
package app.vocab.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.fenlenix.vocab.R;

public class AboutMenuListener implements Toolbar.OnMenuItemClickListener {
    public final AboutFragment fragment;
    public AboutMenuListener(AboutFragment f) {
        fragment = f;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == R.id.miEmailUs){
            // A mailto SENDTO intent limits the chooser to apps that handle email.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "support@mail.example", null));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                    fragment.getString(R.string.dialog_about_email_subject)
                    + " " + fragment.getString(R.string.app_name) + " " + VocabApplication.getVersionName());
            try {
                fragment.startActivity(Intent.createChooser(sendIntent, "Send email..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(fragment.getActivity(), R.string.no_email_client_found, Toast.LENGTH_SHORT).show();
            }
            return true;
        }else if(item.getItemId() == R.id.miRateIt){
            try {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, VocabApplication.getStoreUri()));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }
        // Returning false leaves unknown items to default handling.
        return false;
    }
}
