/*
 * Checks three widgets. MyEditText must report the back key once even though a press delivers both
 * a down and an up event. LineProgress must draw a full-width track, a fill sized by done over
 * total, and a size caption. A fragment's addReturnView must wire its home and top views to a
 * listener that receives 0 and 1. The last test hosts a WebFragment in FragmentContainerActivity
 * and tears the activity down in finally, even if an assertion fails.
 */
package com.quarelor.app.hybridapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.quarelor.app.hybridapp.activity.FragmentContainerActivity;
import com.quarelor.app.hybridapp.fragment.BaseAppFragment;
import com.quarelor.app.hybridapp.fragment.WebFragment;
import com.quarelor.app.hybridapp.tool.Constant;
import com.quarelor.app.hybridapp.widgets.LineProgress;
import com.quarelor.app.hybridapp.widgets.MyEditText;
import com.quarelor.app.uilib.tool.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

/** Job 22: MyEditText's back, LineProgress's bar, addReturnView's buttons. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void editTextTellsBackOncePerPress() {
        MyEditText edit = new MyEditText(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda count calls, since a captured local must be
        // effectively final.
        int[] calls = new int[1];
        edit.setOnKeyBackListener((code, event) -> calls[0]++);
        edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, calls[0]);
    }

    @Test
    public void lineProgressFillsDoneOverTotal() {
        LineProgress bar = new LineProgress(RuntimeEnvironment.getApplication());
        bar.setUpload(false);
        // 250 of 1000 is a quarter, so on a 400 px wide bar the fill should end at 400 * 250 /
        // 1000 = 100, while the track spans the full 400.
        bar.setProgress(250, 1000);
        // layout() gives the bar its size without a parent; draw then works with a width of 400.
        bar.layout(0, 0, 400, 20);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 20, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Exactly two round rects are drawn, track first and fill second; the 0.5 tolerance
        // absorbs float rounding.
        assertEquals(2, drawn.getRoundRectPaintHistoryCount());
        assertEquals(400f, drawn.getDrawnRoundRect(0).right, 0.5f);
        assertEquals(100f, drawn.getDrawnRoundRect(1).right, 0.5f);
        assertEquals(Utils.formatFileSize(250) + "/" + Utils.formatFileSize(1000), drawn.getDrawnTextEvent(0).text);
    }

    @Test
    public void returnViewHomeAndTopCallTheListener() {
        Bundle args = new Bundle();
        args.putString("url", Constant.getValue("IP") + "page.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, WebFragment.class.getName())
                .putExtra(FragmentContainerActivity.EXTRA_ARGS, args);
        ActivityController<FragmentContainerActivity> controller =
                Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
        try {
            BaseAppFragment fragment = (BaseAppFragment) controller.get().getSupportFragmentManager()
                    .findFragmentById(R.id.container);
            List<Integer> which = new ArrayList<>();
            // The listener takes a dialog and an index, as DialogInterface.OnClickListener does;
            // home should report 0 and top 1, in click order.
            fragment.addReturnView(fragment.getView(), (dialog, w) -> which.add(w));
            fragment.getView().findViewById(R.id.home).performClick();
            fragment.getView().findViewById(R.id.top).performClick();
            // Idling runs anything the clicks posted to the main looper before the list is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(0, 1), which);
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
