/*
 * Base activity that shows one fragment in the fragment_container of activity_fragment, creating
 * it through the subclass only when none is there yet.
 */
package com.dornelor.weather;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zhy.autolayout.AutoLayoutActivity;

public abstract class SingleFragmentActivity extends AutoLayoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        // After recreation the manager has already restored the fragment, so adding one every time
        // would stack a second copy.
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    protected abstract Fragment createFragment();
}
