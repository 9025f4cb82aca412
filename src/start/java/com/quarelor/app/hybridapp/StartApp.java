/*
 * Runs the app under Robolectric the way a device would: it builds the launcher, grants the
 * storage request if one was made, and builds whatever screen the launcher started from that
 * intent. It then prints the home screen's class and title, the header texts, each grid tab's
 * text, and the URL each web page fragment last loaded. With native graphics it also lays out the
 * window at 480 by 800, draws it into a bitmap and writes it as a PNG. In any other graphics mode
 * it prints a hint and stops before drawing.
 */
package com.quarelor.app.hybridapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quarelor.app.hybridapp.activity.LauncherActivity;
import com.quarelor.app.hybridapp.fragment.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric as Android would (MyAppLike from the manifest, the
 * launcher, then the screen it opens), prints what the home screen shows and writes
 * target/screen.png (with Robolectric's native graphics, which it ships for x86_64 Linux). Run with:
 * mvn -q test -Dtest=StartApp -Drobolectric.graphicsMode=NATIVE
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() runs create, start and resume, so by now the launcher has either recorded its
        // permission request or already started the next screen.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // This returns null when no request was made, for example when storage is already granted,
        // and then the grant step is skipped.
        ShadowActivity.PermissionsRequest ask = shadowOf(launcher).getLastRequestedPermission();
        if (ask != null) {
            // the user allows storage
            launcher.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The next screen is built from the launcher's own intent, so it receives the same extras
        // a device would pass.
        Activity home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Idling the main looper runs posted work, such as fragment transactions and page loads,
        // before any view is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("screen: " + home.getClass().getSimpleName() + ", title: " + home.getTitle());
        View header = home.findViewById(R.id.action_ntszf);
        // The station line prints only when the header exists and is visible.
        if (header != null && header.getVisibility() == View.VISIBLE) {
            System.out.println("station: " + text(home.findViewById(R.id.name_type)) + " " + text(home.findViewById(R.id.title_app)));
        }
        GridView tabs = (GridView) home.findViewById(R.id.seg);
        // The null check sits in the loop condition, so a screen without the grid prints no tabs;
        // passing a null convertView makes the adapter build each tab view fresh.
        for (int i = 0; tabs != null && i < tabs.getAdapter().getCount(); i++) {
            System.out.println("tab " + i + ": " + text(tabs.getAdapter().getView(i, null, tabs)));
        }
        for (Fragment f : ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            // Robolectric's WebView shadow renders nothing; getLastLoadedUrl reports the last URL
            // handed to loadUrl.
            if (f instanceof WebFragment && ((WebFragment) f).getWebView() != null) {
                System.out.println("page " + f.getArguments().getString("type") + ": "
                        + shadowOf(((WebFragment) f).getWebView()).getLastLoadedUrl());
            }
        }

        // Only NATIVE mode draws real pixels into a Bitmap, so in any other mode the PNG would be
        // meaningless.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("no screen.png: it needs -Drobolectric.graphicsMode=NATIVE");
            return;
        }
        View root = home.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 480 by 800 whatever its content asks for; layout
        // must follow measure, or draw would paint a view of zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    /**
     * A TextView, which includes a Button, returns its text. A ViewGroup joins its children's
     * texts depth first, in child order, with no separator. Any other view, or null, yields an
     * empty string. For example, a layout holding an ImageView and a TextView showing "Mail"
     * yields "Mail".
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
