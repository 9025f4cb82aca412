/*
 * Fills a GridView with one column per tab name; each cell is a vertical icon over a label, and
 * the chosen cell's label is recolored. Icons come either from drawable ids or from URLs loaded
 * through SimpleDraweeView, depending on which constructor was used. choose and setChoose store
 * state and redraw through the adapter.
 */
package com.quarelor.app.uilib.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quarelor.app.uilib.tool.Utils;

/**
 * 底部切换栏: GridView里每格一个tab, 图标在上文字在下
 */
public class TwSegmentWidget {
    private static final int COLOR_NORMAL = 0xFF555555;
    private static final int COLOR_CHOOSE = 0xFF1E88E5;

    private String[] names;
    private int[] icons;
    private String[] iconUrls;
    private String[] chooseUrls;
    private int chooseIndex;
    private SegAdapter adapter;

    /**
     * Only icons is set here, so iconUrls stays null and each cell uses a plain ImageView with
     * resource icons.
     */
    public TwSegmentWidget(GridView gridView, String[] names, int[] icons, boolean flag) {
        this.icons = icons;
        init(gridView, names);
    }

    public TwSegmentWidget(GridView gridView, String[] names, String[] iconUrls) {
        this.iconUrls = iconUrls;
        init(gridView, names);
    }

    private void init(GridView gridView, String[] names) {
        this.names = names;
        // All tabs share one row.
        gridView.setNumColumns(names.length);
        adapter = new SegAdapter();
        gridView.setAdapter(adapter);
        // The adapter must exist before this call because choose notifies it; the first tab starts
        // selected.
        choose(0);
    }

    /**
     * 选中图标的地址
     */
    public void setChoose(String[] chooseUrls) {
        // Indexed by tab position; an empty or null entry keeps the normal icon for the chosen
        // tab.
        this.chooseUrls = chooseUrls;
        adapter.notifyDataSetChanged();
    }

    public void choose(int index) {
        chooseIndex = index;
        adapter.notifyDataSetChanged();
    }

    private class SegAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // Recycled cells come from this same adapter, so their icon view already matches
            // iconUrls, which does not change after construction.
            LinearLayout cell = (LinearLayout) convertView;
            if (cell == null) {
                cell = new LinearLayout(context);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER);
                // 4 dp of vertical padding and a 24 dp square icon, converted to pixels for the
                // device density.
                int pad = Utils.convertDIP2PX(context, 4);
                cell.setPadding(0, pad, 0, pad);
                int size = Utils.convertDIP2PX(context, 24);
                ImageView icon = iconUrls != null ? new SimpleDraweeView(context) : new ImageView(context);
                cell.addView(icon, new LinearLayout.LayoutParams(size, size));
                TextView text = new TextView(context);
                text.setTextSize(12);
                text.setGravity(Gravity.CENTER);
                cell.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            boolean chosen = position == chooseIndex;
            ImageView icon = (ImageView) cell.getChildAt(0);
            TextView text = (TextView) cell.getChildAt(1);
            if (iconUrls != null) {
                String url = iconUrls[position];
                // Example: on tab 2 with chooseUrls[2] empty, iconUrls[2] stays; a non-empty entry
                // replaces it only while that tab is chosen.
                if (chosen && chooseUrls != null && !TextUtils.isEmpty(chooseUrls[position])) {
                    url = chooseUrls[position];
                }
                ((SimpleDraweeView) icon).setImageURI(url == null ? null : Uri.parse(url));
            } else {
                icon.setImageResource(icons[position]);
            }
            text.setText(names[position]);
            text.setTextColor(chosen ? COLOR_CHOOSE : COLOR_NORMAL);
            // Also marks the cell selected, so state-based backgrounds can follow.
            cell.setSelected(chosen);
            return cell;
        }
    }
}
