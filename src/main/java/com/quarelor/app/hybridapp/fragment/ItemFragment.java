/*
 * Shows a fixed list of nine stations; when one is tapped, it posts a ChooseTypeEvent on the
 * default EventBus and closes the activity. initView builds one ChooseItem per index from four
 * parallel arrays and hands them to a private adapter that renders only the text. It also wires
 * the list click and the toolbar back arrow. Subscribers receive the item's list index as the type
 * id string.
 */
package com.quarelor.app.hybridapp.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarelor.app.hybridapp.R;
import com.quarelor.app.hybridapp.event.ChooseTypeEvent;
import com.quarelor.app.uilib.adapter.EnhancedAdapter;
import com.quarelor.app.uilib.model.ChooseItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ItemFragment extends BaseAppFragment implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	private MaintabAdapter bAdapter;
	private List<ChooseItem> tabData;

	/**
	 * textc, titlec, url and zwurl are parallel, so entry i of each describes the same station;
	 * initView walks them by textc.length, so all four must keep the same length and order.
	 */
	private String[] textc = { "海安站", "如皋站", "如东站", "海门站", "启东站", "通州站",
			"崇川站", "港闸站", "南通站" };
	private String[] titlec = { "海安市人民政府", "如皋市人民政府", "如东县人民政府", "海门市人民政府",
			"启东市人民政府", "通州区人民政府", "崇川区人民政府", "港闸区人民政府", "南通市人民政府" };
	private String[] url = { "http://www.haian.gov.cn/yddapp/yddapp.html",
			"http://www.rugao.gov.cn/yddapp/yddapp.html",
			"http://www.rudong.gov.cn/yddapp/yddapp.html",
			"http://www.haimen.gov.cn/yddapp/yddapp.html",
			"http://www.qidong.gov.cn/yddapp/yddapp.html",
			"http://www.tongzhou.gov.cn/yddapp/yddapp.html",
			"http://www.chongchuan.gov.cn/yddapp/yddapp.html",
			"http://www.ntgz.gov.cn/yddapp/yddapp.html",
			"http://www.nantong.gov.cn/yddapp/yddapp.html" };

	private String[] zwurl = { "http://www.haian.gov.cn/hasrmzf/szfwj/szfwj.htm",
			"http://www.rugao.gov.cn/rgsrmzf/szfwj/szfwj.htm",
			"http://www.rudong.gov.cn/rdxrmzf/xzfwj/xzfwj.htm",
			"http://www.haimen.gov.cn/hmsrmzf/zfwj/zfwj.htm",
			"http://www.qidong.gov.cn/qdsrmzf/szfbwj/szfbwj.htm",
			"http://www.tongzhou.gov.cn/tzqrmzf/qzfwj/qzfwj.htm",
			"http://www.chongchuan.gov.cn/ccqrmzf/qzfwj/qzfwj.htm",
            "http://www.ntgz.gov.cn/gzqrmzf/qzfwj/qzfwj.htm",
			"http://www.nantong.gov.cn/ntsrmzf/szfwj/szfwj.htm" };

	@Override
	public void initView(View baseView) {
		listView = (ListView) baseView.findViewById(R.id.listView);
		bAdapter = new MaintabAdapter(getActivity());
		tabData = new ArrayList<ChooseItem>();
		for (int i = 0; i < textc.length; i++) {
			ChooseItem item = new ChooseItem();
			item.setText(textc[i]);
			item.setTitle(titlec[i]);
			item.setUrlMain(url[i]);
			item.setZwurl(zwurl[i]);
			// The type is the array index, so the third station gets 2, which is later posted as
			// the string "2".
			item.setType(i);
			tabData.add(item);
		}
		// addAll replaces the adapter contents rather than appending, so calling initView again
		// does not duplicate rows.
		bAdapter.addAll(tabData);
		listView.setAdapter(bAdapter);
		listView.setOnItemClickListener(this);

		getToolBar().setNavigationIcon(R.mipmap.icon_back);
		getToolBar().setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toolbar back arrow closes the activity without posting any event, so no
				// station is chosen.
				getActivity().finish();
			}
		});

		setTitle("选择站点");
	}

	@Override
	public int layoutId() {
		return R.layout.listview;
	}

	private class MaintabAdapter extends EnhancedAdapter<ChooseItem> {

		public MaintabAdapter(Context context) {
			super(context);
		}

		@Override
		public void addAll(List<ChooseItem> all) {
			if (dataList != null)
				dataList.clear();
			dataList.addAll(all);
			notifyDataSetChanged();
		}

		@Override
		protected void bindView(View itemView, Context context, int position) {
			// The holder was attached in newView, so recycled rows reuse their looked-up views;
			// only the text field is filled per position.
			ViewHolder item = (ViewHolder) itemView.getTag();

			ChooseItem chooseItem = (ChooseItem) getItem(position);
			item.text.setText(chooseItem.getText());
		}

		@Override
		protected View newView(Context context, int position, ViewGroup parent) {
			View root = LayoutInflater.from(context).inflate(
					R.layout.item_choose, null);
			ViewHolder h = new ViewHolder();
			h.delete_btn = (ImageView) root.findViewById(R.id.delete_btn);
			h.text = (TextView) root.findViewById(R.id.text);
			root.setTag(h);
			return root;
		}

		class ViewHolder {
			ImageView delete_btn;
			TextView text;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			ChooseItem item = (ChooseItem) parent.getItemAtPosition(position);
			if (item != null) {
				EventBus.getDefault().post(
						new ChooseTypeEvent(item.getText(), String.valueOf(item
								.getType()), item.getUrlMain(),item.getTitle(),item.getZwurl()));
				// The event is posted before the activity is finished; a null item leaves the
				// screen open.
				getActivity().finish();
			}
		} catch (Exception e) {
		}
	}

}
