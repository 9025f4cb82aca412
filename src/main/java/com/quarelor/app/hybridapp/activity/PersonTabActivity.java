/*
 * Builds a tabbed screen of WebFragment pages, one per TabResponse item, with a TwSegmentWidget
 * grid driving a ViewPager. The tab list comes either from JSON stored in Constant, chosen by the
 * saved "city" value when NTSZF_TYPE is 1, or from an HTTP GET to TAB_URL carrying the encoded
 * user id. Both paths end in a parse overload that rebuilds the adapter, the pager and the segment
 * widget. The chosen region is kept in ShareUtils under "city", "name", "title", "url" and
 * "zwurl". It is written either by a ChooseTypeEvent from EventBus or by the AMap location
 * callback matching the address against textc, and every write is followed by requestTab. Back
 * steps through the current page's WebView history; otherwise two presses within 2000 ms finish
 * the activity.
 */
package com.quarelor.app.hybridapp.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.quarelor.app.hybridapp.MyAppLike;
import com.quarelor.app.hybridapp.R;
import com.quarelor.app.hybridapp.event.ChooseTypeEvent;
import com.quarelor.app.hybridapp.fragment.ItemFragment;
import com.quarelor.app.hybridapp.fragment.WebFragment;
import com.quarelor.app.hybridapp.model.TabResponse;
import com.quarelor.app.hybridapp.tool.Constant;
import com.quarelor.app.hybridapp.tool.FragmentUtil;
import com.quarelor.app.hybridapp.tool.ShareUtils;
import com.quarelor.app.uilib.activity.BackListener;
import com.quarelor.app.uilib.tool.Utils;
import com.quarelor.app.uilib.update.UpdateApk;
import com.quarelor.app.uilib.widget.TwSegmentWidget;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 有切换按钮的Tab页面
 */
public class PersonTabActivity extends BaseAppActivity {
    /**
     * Assigned in initView, but each parse overload also looks it up when it is still null,
     * because requestTab can run first.
     */
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private TwSegmentWidget segWidget;
    /**
     * Items from the last parsed response; onPageSelected indexes it by page position, so it must
     * stay aligned with the adapter's fragment list.
     */
    private List<TabResponse.TaskItem> items;
    private TextView name_type;
    private TextView title_app;

    /**
     * Null whenever no location run is active: releaseLocationClient clears it and
     * startAssistLocation creates a new one.
     */
    private AMapLocationClient locationClientSingle = null;
    private AMapLocationListener listener;

    /**
     * Time in ms of the last back press that showed the exit hint, compared in showExitTips.
     */
    private long firstTime = 0;

    /**
     * Matched as substrings of the located address. Index i is also the value stored under "city"
     * and selects the entries of titlec, url and zwurl at the same index, so all four arrays must
     * keep the same length and order.
     */
    private String [] textc ={"海安","如皋","如东","海门","启东","通州","崇川","港闸"};
    /**
     * Title per textc index; the last two entries are equal, so both of those districts show the
     * same title.
     */
    private String [] titlec ={"海安市人民政府","如皋市人民政府","如东县人民政府","海门市人民政府","启东市人民政府","通州区人民政府","南通市人民政府","南通市人民政府"};

    /**
     * Page link per textc index, saved under "url" when the location matches.
     */
    private String []  url =
            {
                    "http://www.haian.gov.cn/yddapp/yddapp.html",
                    "http://www.rugao.gov.cn/yddapp/yddapp.html",
                    "http://www.rudong.gov.cn/yddapp/yddapp.html",
                    "http://www.haimen.gov.cn/yddapp/yddapp.html",
                    "http://www.qidong.gov.cn/yddapp/yddapp.html",
                    "http://www.tongzhou.gov.cn/yddapp/yddapp.html",
                    "http://www.nantong.gov.cn/yddapp/yddapp.html",
                    "http://www.nantong.gov.cn/yddapp/yddapp.html"
            };
    /**
     * Link per textc index, saved under "zwurl" when the location matches.
     */
    private String []  zwurl =
            {
                    "http://www.haian.gov.cn/hasrmzf/szfwj/szfwj.htm",
                    "http://www.rugao.gov.cn/rgsrmzf/szfwj/szfwj.htm",
                    "http://www.rudong.gov.cn/rdxrmzf/xzfwj/xzfwj.htm",
                    "http://www.haimen.gov.cn/hmsrmzf/zfwj/zfwj.htm",
                    "http://www.qidong.gov.cn/qdsrmzf/szfbwj/szfbwj.htm",
                    "http://www.tongzhou.gov.cn/tzqrmzf/qzfwj/qzfwj.htm",
                    "http://www.nantong.gov.cn/ntsrmzf/szfwj/szfwj.htm",
                    "http://www.nantong.gov.cn/ntsrmzf/szfwj/szfwj.htm",
            };

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_main);
    }

    private void requestTab() {
        // A value of 1 builds the tabs from JSON held in Constant instead of calling the server.
        if (Constant.getValue("TAB_NO_HTTPS", 0) == 1)
        {
            // The JSON key is "TAB_CONTENT" plus the saved city index, so a city of "2" reads
            // TAB_CONTENT2. With no saved city it falls back to TAB_CONTENT8 and leaves the header
            // labels unchanged.
            if(Constant.getValue("NTSZF_TYPE", 0) == 1){
                TabResponse response;

                if (TextUtils.isEmpty(ShareUtils.getString(this, "city",""))){
                    response = new Gson().fromJson(Constant.getValue("TAB_CONTENT8"), TabResponse.class);
                }else
                {
                    String  type = ShareUtils.getString(this, "city","");
                    response = new Gson().fromJson(Constant.getValue("TAB_CONTENT"+type), TabResponse.class);
                    // Restores the header labels from prefs, using the defaults when nothing has
                    // been saved yet.
                    name_type.setText(ShareUtils.getString(this, "name","南通站"));
                    title_app.setText(ShareUtils.getString(this, "title","南通市人民政府"));
                }
                // The two-argument parse treats each imageurl as a drawable resource name, not an
                // image URL.
                parse(response, false);

            }else{
                TabResponse response = new Gson().fromJson(Constant.getValue("TAB_CONTENT"), TabResponse.class);
                parse(response, false);
            }

            
        }
        else {
            showLoadImg();
            OkHttpUtils.getInstance();
            // The user id is URL-encoded before it fills the placeholder in the TAB_URL format
            // string.
            OkHttpUtils.get()
                    .url(String.format(Constant.getValue("TAB_URL"), URLEncoder.encode(MyAppLike.getInstance().getAccount().getUserId())))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            dismissLoadImg();
                            Utils.showToast(getActivity(), getResources().getString(R.string.oa_server_err));
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            dismissLoadImg();
                            // Malformed JSON or a null data list ends in the same server-error
                            // toast as a network failure.
                            try {
                                TabResponse response = new Gson().fromJson(s, TabResponse.class);
                                parse(response);
                            } catch (Exception e) {
                                Utils.showToast(getActivity(), getResources().getString(R.string.oa_server_err));
                            }
                        }
                    });
        }

    }
    /**
     * Rebuilds the pager from local JSON. Each imageurl is resolved by name to a drawable id, and
     * getIdentifier gives 0 when no drawable matches. Each WebFragment gets init=true, the
     * imageurl as "type" and the item url with the user id appended. An empty data list leaves the
     * existing pager and widget as they were.
     */
    private void parse(TabResponse response, boolean http) {


        if (response.getData().size() > 0) {
            items = response.getData();
            // The title starts as the first tab's name, matching page 0, which the pager shows
            // first.
            setTitle(response.getData().get(0).getName());
            String[] pages = new String[response.getData().size()];
            int[] imgs = new int[response.getData().size()];
            int i = 0;

            List<Fragment> fragments = new ArrayList<>();
            for (TabResponse.TaskItem item : response.getData()) {
                pages[i] = item.getName();
                int id = getResources().getIdentifier(item.getImageurl(), "drawable", getActivity().getPackageName());
                imgs[i] = id;

                Fragment fragment = new WebFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("init", true);
                bundle.putString("type", item.getImageurl());
                // For example, url "a.html" and user id "u1" give "a.html?userid=u1"; here the id
                // is not URL-encoded.
                bundle.putString("url", String.format("%s?userid=%s", item.getUrl(), MyAppLike.getInstance().getAccount().getUserId()));

                fragment.setArguments(bundle);
                fragments.add(fragment);
                i++;
            }

            // A new adapter on every reload. Its getItemId keys fragments by object identity, so
            // the FragmentManager does not hand back pages from an earlier tab list.
            adapter = new PagerAdapter(getSupportFragmentManager(), fragments);
            if (viewPager == null) {
                viewPager = (ViewPager) findViewById(R.id.viewPager);
            }

            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            GridView segView = (GridView) findViewById(R.id.seg);
            segView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                    // Tapping the tab that is already selected calls clearHistory on its
                    // WebFragment; any other tab is shown at once, without a smooth scroll.
                    if (i == viewPager.getCurrentItem()) {
                        ((WebFragment) adapter.getItem(i)).clearHistory();
                    }
                    else{
                        viewPager.setCurrentItem(i, false);
                    }

                }
            });
            segWidget = new TwSegmentWidget(segView, pages, imgs, false);
        }
    }

    /**
     * Handles the server response, which is accepted when isSuccess is true or TAB_NO_HTTPS is 1.
     * Icons are passed as the imageurl strings, with imageacturl strings as the chosen-state
     * images through setChoose. Unlike the local overload, no "type" argument is given to the
     * fragments.
     */
    private void parse(TabResponse response) {


        if (response.isSuccess()  || Constant.getValue("TAB_NO_HTTPS", 0) == 1
                ) {
            if (response.getData().size() > 0) {
                items = response.getData();
                setTitle(response.getData().get(0).getName());
                String[] imgs = new String[response.getData().size()];
                String[] pages = new String[response.getData().size()];
                String[] chooseImgs = new String[response.getData().size()];
                int i = 0;

                List<Fragment> fragments = new ArrayList<>();
                for (TabResponse.TaskItem item : response.getData()) {
                    pages[i] = item.getName();
                    imgs[i] = item.getImageurl();
                    chooseImgs[i] = item.getImageacturl();

                    Fragment fragment = new WebFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("init", true);
                    bundle.putString("url", String.format("%s?userid=%s", item.getUrl(), MyAppLike.getInstance().getAccount().getUserId()));

                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                    i++;
                }

                adapter = new PagerAdapter(getSupportFragmentManager(), fragments);
                if (viewPager == null) {
                    viewPager = (ViewPager) findViewById(R.id.viewPager);
                }
                viewPager.setAdapter(adapter);

                GridView segView = (GridView) findViewById(R.id.seg);
                segView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                        if (i == viewPager.getCurrentItem()) {
                            ((WebFragment) adapter.getItem(i)).clearHistory();
                        }
                        else{
                            viewPager.setCurrentItem(i, false);
                        }

                    }
                });
                // setChoose must follow construction, because it acts on the widget just created
                // from pages and imgs.
                segWidget = new TwSegmentWidget(segView, pages, imgs);
                segWidget.setChoose(chooseImgs);
            }
        }
    }

    @Override
    protected void initView() {
        name_type = (TextView)findViewById(R.id.name_type);
        title_app = (TextView)findViewById(R.id.title_app);
        title_app.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both header labels open ItemFragment in a new activity with no
                        // arguments.
                        FragmentUtil.navigateToInNewActivity(getActivity(), ItemFragment.class, null);
                    }

                });
        name_type.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentUtil.navigateToInNewActivity(getActivity(), ItemFragment.class, null);
                    }

                });
        // Hides the toolbar and sets up the loading view; showLoadImg in requestTab depends on
        // initLoadImg having run.
        getToolBar().setVisibility(View.GONE);
        initLoadImg(findViewById(R.id.loading));
        // Runs before viewPager is assigned below. On the local path parse runs right here, so it
        // finds the pager itself, and the listener is then added to that same view.
        requestTab();

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the action bar item, the title and the segment highlight in step with
                // swipes; this relies on items having been set by parse.
                setActionbar(items.get(position).getImageurl());
                setTitle(items.get(position).getName());
                segWidget.choose(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /**
     * Looks up the "action_ntszf" id by name at runtime, so a layout without that view gets 0 and
     * nothing changes. The view is shown only for a tab whose imageurl is "sy".
     */
    public void  setActionbar(String name)
    {
        int view_id =getResources().getIdentifier("action_ntszf", "id", getActivity().getPackageName());
        if (view_id >0) {
            if ("sy".equals(name)) {
                findViewById(view_id).setVisibility(View.VISIBLE);
            } else {
                findViewById(view_id).setVisibility(View.GONE);
            }
        }
    }




    /**
     * If any of the four permissions is missing, it shows a toast and requests all four under code
     * 100, which onRequestPermissionsResult handles.
     */
    public void showContacts() {
           if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
              ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                   ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                       ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
               Toast.makeText(getActivity(), "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show();
               //申请权限
               ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,  android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);

           }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == 100) {
                // Indices follow the order of the requested array: 0 is coarse location and 3 is
                // write external storage.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                    startAssistLocation();
                } else {
                    Toast.makeText(getActivity(), "权限授予失败，请手动开启", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {}
    }
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Checks for an app update against Constant.UPDATE_URL when the activity is created.
        new UpdateApk(this, Constant.UPDATE_URL()).xmlCheckAPP(false);
        addBackListener(new BackListener() {
            @Override
            public void onBackListener() {
                // tab还没加载出来
                if (adapter == null) {
                    showExitTips();
                    return;
                }
                // getItem returns the fragment instance from the list, which is the same one the
                // pager shows.
                WebFragment fragment = (WebFragment) adapter.getItem(viewPager.getCurrentItem());
                if (fragment.getWebView() != null) {
                    if (fragment.getWebView().canGoBack()) {
                        fragment.getWebView().goBack();
                    } else {
                        showExitTips();
                    }
                } else {
                    showExitTips();
                }
            }
        });
        // Runtime permission requests exist only from API 23 (M) on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            showContacts();
        }
        // Starts location whatever the permission state is. A later grant starts it again, and
        // startAssistLocation reuses the client if it is still set.
        startAssistLocation();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        removeBackListener();
        // The client is already null after a completed location callback, so it is released only
        // while a run is still active.
        if (locationClientSingle != null) {
            releaseLocationClient();
        }
    }

    /**
     * For example, a press at 10000 ms stores firstTime. A second press at 11500 ms is 1500 ms
     * later, under 2000, so the activity finishes. A second press at 12500 ms shows the hint again
     * and resets firstTime.
     */
    private void showExitTips() {
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime < 2000) {
            getActivity().finish();
        } else {
            Utils.showToast(this, "再按一次退出");
            firstTime = System.currentTimeMillis();
        }
    }

    /**
     * Serves the fragments built by parse, in list order, one page per tab item.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public PagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        // 重新加载tab时用新的fragment, 不复用旧tag下的fragment
        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter builds fragment tags from this id, and the identity hash gives
            // each new fragment object its own id.
            return System.identityHashCode(fragmentList.get(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the fragment instead of the default detach; commitAllowingStateLoss lets
            // this run even after the activity's state has been saved.
            getSupportFragmentManager().beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
        }
    }
    /**
     * Runs on the main thread. It saves the chosen region and reloads the tabs; the event's dic
     * type id becomes "city", which requestTab uses as the TAB_CONTENT suffix.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageEvent(ChooseTypeEvent event) {
        String  text = event.getText();
        String  url = event.getUrl();
        String  zwurl = event.getZwurl();
        String  titlec = event.getTitle();
        String  idicTypeId = event.getDicTypeId();

        name_type.setText(text);
        title_app.setText(titlec);
        ShareUtils.setString(this, "city",idicTypeId );
        ShareUtils.setString(this, "name",text );
        ShareUtils.setString(this, "title",titlec );
        ShareUtils.setString(this, "url",url );
        ShareUtils.setString(this, "zwurl",zwurl );
        requestTab();
    }
    /**
     * Creates a client if there is none and starts both location modes, then sets the listener.
     * The first fix is one-shot: it releases the client, and on error code 0 it checks every textc
     * entry against the address. Each match saves the prefs and calls requestTab, so an address
     * that contains two names reloads twice and the later index wins.
     */
    void startAssistLocation() {
        if (locationClientSingle == null) {
            locationClientSingle = new AMapLocationClient(getActivity().getApplicationContext());
        }
        locationClientSingle.startLocation();
        locationClientSingle.startAssistantLocation();
         listener =  new AMapLocationListener() {
             public void onLocationChanged(final AMapLocation aMapLocation) {
                 // Drops callbacks that arrive after release, when the client is null, or when
                 // there is no activity.
                 if ((aMapLocation == null) || (locationClientSingle == null) || (getActivity() == null)) {
                     return;
                 }
                 getActivity().runOnUiThread(new Runnable() {
                     public void run() {
                         // Releasing first makes later callbacks meet a null client and return
                         // early.
                         releaseLocationClient();
                         if (aMapLocation.getErrorCode() == 0) {
                             Toast.makeText(getActivity(),aMapLocation.getAddress(),Toast.LENGTH_SHORT).show();
                             String address = aMapLocation.getAddress();
                             for (int i =0; i<textc.length; i++) {
                                 if (address.contains(textc[i])) {
                                     String cityName = textc[i];
                                     // Both districts are shown under the city name, but index i
                                     // is still the value stored as "city".
                                     if (cityName.equals("崇川") || cityName.equals("港闸")) {
                                         cityName="南通";
                                     }
                                     ShareUtils.setString(PersonTabActivity.this, "city", String.valueOf(i));
                                     ShareUtils.setString(PersonTabActivity.this, "name", cityName+ "站");
                                     ShareUtils.setString(PersonTabActivity.this, "title", titlec[i]);
                                     ShareUtils.setString(PersonTabActivity.this, "url",url[i]);
                                     ShareUtils.setString(PersonTabActivity.this, "zwurl",zwurl[i]);
                                     // name_type is null until initView has run; the prefs are
                                     // written either way.
                                     if (name_type!= null){
                                         name_type.setText(cityName+ "站");
                                         title_app.setText(titlec[i]);
                                     }
                                     requestTab();
                                 }
                             }
                         } else {
                             Toast.makeText(getActivity(), "定位失败，请重试", Toast.LENGTH_SHORT).show();
                         }
                     }
                 });
             }
         };
        locationClientSingle.setLocationListener(listener);
        Toast.makeText(getActivity(), "正在定位...", Toast.LENGTH_SHORT).show();
    }

    private void releaseLocationClient() {
        locationClientSingle.stopLocation();
        locationClientSingle.stopAssistantLocation();
        locationClientSingle.unRegisterLocationListener(listener);
        locationClientSingle.onDestroy();
        locationClientSingle = null;
    }
}
