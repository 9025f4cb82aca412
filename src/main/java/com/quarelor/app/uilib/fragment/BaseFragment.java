/*
 * Inflates the layout from layoutId and hands it to initView before returning it. Toolbar, title,
 * back-listener and loading-view calls all go to the host activity, which must be a BaseActivity.
 */
package com.quarelor.app.uilib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

import com.quarelor.app.uilib.activity.BackListener;
import com.quarelor.app.uilib.activity.BaseActivity;

/**
 * Fragment基类, 标题栏/返回键/加载框都交给宿主BaseActivity
 */
public abstract class BaseFragment extends Fragment {

    public abstract void initView(View view);

    public abstract int layoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId(), container, false);
        initView(view);
        return view;
    }

    private BaseActivity host() {
        // The cast throws ClassCastException under any other host, and getActivity is null before
        // attach.
        return (BaseActivity) getActivity();
    }

    public Toolbar getToolBar() {
        return host().getToolBar();
    }

    public void setTitle(String title) {
        getToolBar().setTitle(title);
    }

    public void addBackListener(BackListener listener) {
        // The host keeps one listener, so this replaces any set by another fragment.
        host().addBackListener(listener);
    }

    public void removeBackListener() {
        host().removeBackListener();
    }

    public void showLoadImg() {
        host().showLoadImg();
    }

    public void dismissLoadImg() {
        host().dismissLoadImg();
    }
}
