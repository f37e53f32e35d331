/*
 * Stand-in for the support library's ActionBarActivity, which no registry here serves: an
 * android.app.Activity (with the framework's action bar) whose support fragment manager is the
 * framework's FragmentManager.
 */
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;

public class ActionBarActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
