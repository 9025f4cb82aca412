/*
 * Shows a single fragment whose class name and argument bundle arrive as intent extras. The
 * fragment is added to R.id.container in initView, which runs after initLayout has set that
 * layout.
 */
package com.quarelor.app.hybridapp.activity;

import android.support.v4.app.Fragment;

import com.quarelor.app.hybridapp.R;

/**
 * Hosts one fragment, named in the intent by FragmentUtil.navigateToInNewActivity.
 */
public class FragmentContainerActivity extends BaseAppActivity {
    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_ARGS = "args";

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_fragment);
    }

    @Override
    protected void initView() {
        // Builds the fragment by reflection from its class name, so the class needs a public
        // no-argument constructor.
        Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT),
                getIntent().getBundleExtra(EXTRA_ARGS));
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }
}
