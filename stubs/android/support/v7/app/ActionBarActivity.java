// Stand-in for appcompat-v7's ActionBarActivity, which no reachable registry serves:
// a support-v4 FragmentActivity whose support action bar is the platform's action bar.
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.widget.Toolbar;

public class ActionBarActivity extends FragmentActivity {

    /**
     * Takes the platform Toolbar; appcompat takes its own.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return super.getActionBar();
    }

    // as in appcompat: the platform's own action bar is not there (the Toolbar's is the support one)
    @Override
    public ActionBar getActionBar() {
        return null;
    }
}
