/*
 * Subclass pages get a vertical root with a Toolbar on top and their content beneath it. onCreate
 * builds that root, then calls initLayout and initView in that order. The class also holds an
 * optional loading view and a single back listener. Results and permission answers that the
 * activity itself requested are forwarded to every added fragment.
 */
package com.quarelor.app.uilib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面基类: 顶部Toolbar, 下面是内容
 */
public abstract class BaseActivity extends FragmentActivity {
    private LinearLayout rootView;
    private Toolbar toolbar;
    private View loadView;
    private BackListener backListener;

    protected abstract void initLayout();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        rootView.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Calls the superclass directly, since the overrides below add views into rootView and
        // would not install it.
        super.setContentView(rootView);
        initLayout();
        initView();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates against rootView for layout parameters but leaves attaching to the View
        // overload.
        setContentView(getLayoutInflater().inflate(layoutResID, rootView, false));
    }

    @Override
    public void setContentView(View view) {
        // Height 0 with weight 1 makes the content fill the space the toolbar leaves; each call
        // adds another child rather than replacing one.
        rootView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public BaseActivity getActivity() {
        return this;
    }

    public Toolbar getToolBar() {
        return toolbar;
    }

    public void initLoadImg(View view) {
        loadView = view;
    }

    public void showLoadImg() {
        if (loadView != null) {
            loadView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoadImg() {
        if (loadView != null) {
            loadView.setVisibility(View.GONE);
        }
    }

    public void addBackListener(BackListener listener) {
        backListener = listener;
    }

    public void removeBackListener() {
        backListener = null;
    }

    @Override
    public void onBackPressed() {
        // A registered listener replaces the default handling entirely, so the page stays open
        // unless the listener closes it.
        if (backListener != null) {
            backListener.onBackListener();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 高16位不为0的是fragment自己发起的, support库已经分发
        if ((requestCode >> 16) == 0) {
            for (Fragment fragment : fragments()) {
                // Every added fragment receives the result, e.g. code 1 from
                // OpenFileWebChromeClient, so each must check the code itself.
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 第8-15位不为0的是fragment自己发起的, support库已经分发
        if (((requestCode >> 8) & 0xff) == 0) {
            for (Fragment fragment : fragments()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private List<Fragment> fragments() {
        List<Fragment> list = new ArrayList<>();
        List<Fragment> all = getSupportFragmentManager().getFragments();
        // The support manager can return null or hold null entries; both are skipped, along with
        // fragments not currently added.
        if (all != null) {
            for (Fragment fragment : all) {
                if (fragment != null && fragment.isAdded()) {
                    list.add(fragment);
                }
            }
        }
        return list;
    }
}
