/*
 * Adds two helpers to the shared fragment base. One forwards a command string to the hosting
 * activity. The other overlays a bottom-right return bar with home and top buttons on the
 * fragment's root view. Both use getActivity(), so call them only while the fragment is attached.
 */
package com.quarelor.app.hybridapp.fragment;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quarelor.app.hybridapp.R;
import com.quarelor.app.hybridapp.activity.BaseAppActivity;
import com.quarelor.app.uilib.fragment.BaseFragment;

public abstract class BaseAppFragment extends BaseFragment {

    public BaseAppFragment() {
        super();
    }

    /**
     * The host must be a BaseAppActivity; any other activity makes this cast throw
     * ClassCastException.
     */
    public void jsCommand(String param) {
        BaseAppActivity activity = (BaseAppActivity) getActivity();
        activity.jsCommand(param);
    }
    
    public void addReturnView(View baseView,final DialogInterface.OnClickListener listener) {
    	ViewGroup viewGroup = (ViewGroup) baseView.findViewById(R.id.root);
    	View view= LayoutInflater.from(getActivity()).inflate(R.layout.return_view, null);
    	// The rules only take effect when root is a RelativeLayout.
    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
    	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    	view.setLayoutParams(layoutParams);
    	// A home tap reaches the listener as which 0 and a top tap as which 1; the dialog argument
    	// is always null, so listener code must not use it.
    	view.findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onClick(null, 0);
			}
		});

		view.findViewById(R.id.top).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onClick(null, 1);
			}
		});
    	viewGroup.addView(view);
    }

}
