/*
 * Starts a FragmentContainerActivity that rebuilds the given fragment from its class name and
 * gives it args as its arguments.
 */
package com.quarelor.app.hybridapp.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quarelor.app.hybridapp.activity.FragmentContainerActivity;

public class FragmentUtil {

    /**
     * Opens the fragment, with args as its arguments, in a new FragmentContainerActivity.
     */
    public static void navigateToInNewActivity(Activity activity, Class<?> fragmentClass, Bundle args) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        // Sends the class name rather than the class, so it travels as a string extra for
        // Fragment.instantiate.
        intent.putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, fragmentClass.getName());
        intent.putExtra(FragmentContainerActivity.EXTRA_ARGS, args);
        activity.startActivity(intent);
    }
}
