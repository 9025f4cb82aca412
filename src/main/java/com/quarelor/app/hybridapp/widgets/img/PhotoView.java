/*
 * An ImageView with only the two plain constructors and no added behavior; the attribute-set form
 * lets layouts declare it.
 */
package com.quarelor.app.hybridapp.widgets.img;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片查看页的图片控件
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
