package fenromex.msearch.ui.activity;

import android.view.MenuItem;

/**
 * Base of screens that install their own toolbar as the action bar with an up arrow. The up arrow
 * closes the screen.
 */
public class CustomActionBarActivity extends ActivityAnalitics {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
