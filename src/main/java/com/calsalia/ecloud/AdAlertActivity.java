/*
 * Shows a pop-up of advertisement images that the user can swipe, tap to open in the in-app
 * browser, or dismiss. showAd reads the ad JSON saved in preferences and starts a download for
 * each image. Once every download has reported back, it launches this activity with that JSON in a
 * bundle. initData parses the same JSON to build one page per image plus a row of indicator dots.
 * Taps on a page, the history text or the detail text go through showDetail, which opens
 * BrowserActivity with the target url.
 */
package com.calsalia.ecloud;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.model.AdPictureModel;
import com.calsalia.ecloud.utils.CommonImageDownloadUtil;
import com.calsalia.ecloud.utils.DBLog;
import com.calsalia.ecloud.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告弹框
 */
public class AdAlertActivity extends Activity implements View.OnClickListener {
    private LinearLayout root;
    private LinearLayout ll_point_container;
    private TextView tv_show_detail;
    private TextView tv_ad_history;
    private ImageView iv_ad_close;
    private ViewPager advPager = null;// 广告展示
    /**
     * One dot per page, in page order; onPageSelected marks the current one.
     */
    private ImageView[] pointViews;
    private AdPictureModel adPictureModel;

    private AdvAdapterViewpager advAdapterViewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_alert);
        initView();
        initData();
    }

    private void initView() {
        root = (LinearLayout) findViewById(R.id.root);
        ll_point_container = (LinearLayout) findViewById(R.id.ll_point_container);
        tv_show_detail = (TextView) findViewById(R.id.tv_show_detail);
        tv_ad_history = (TextView) findViewById(R.id.tv_ad_history);
        advPager = (ViewPager) findViewById(R.id.adv_pager);
        iv_ad_close = (ImageView) findViewById(R.id.iv_ad_close);
        root.setOnClickListener(this);
        tv_show_detail.setOnClickListener(this);
        iv_ad_close.setOnClickListener(this);
        tv_ad_history.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // Expects the bundle put under "data" by goAdAlertActivity, holding the ad JSON under
        // "content".
        Bundle data = intent.getBundleExtra("data");
        String content = data.getString("content");

        Gson gson = new Gson();
        adPictureModel = gson.fromJson(content, AdPictureModel.class);
        List<AdPictureModel.ImgsBean> imgs = adPictureModel.getImgs();
        List<View> advPics = new ArrayList<View>();
        for (AdPictureModel.ImgsBean item : imgs) {
            ImageView img = new ImageView(this);
            img.setPadding(DensityUtil.dip2px(this, 36), 0, DensityUtil.dip2px(this, 36), 0);
            String imgsrc = item.getImgsrc();
            // Only the last path segment of the image url is kept, so "a/b/c.png" is loaded from
            // "/sdcard/CTX/c.png" on local storage.
            String fileName = imgsrc.substring(imgsrc.lastIndexOf("/") + 1, imgsrc.length());
            String fileRoot = "/sdcard/CTX/";
            String imageLocalPath = fileRoot + fileName;
            Glide.with(this).load(imageLocalPath).into(img);
            // The page's link url travels on the view tag; a page with an empty link ignores taps.
            img.setTag(item.getUrl());
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String descUrl = (String) v.getTag();
                    if (!TextUtils.isEmpty(descUrl)) {
                        showDetail(descUrl);
                    }
                }
            });
            advPics.add(img);
        }
        advAdapterViewpager = new AdvAdapterViewpager(advPics);
        advPager.setAdapter(advAdapterViewpager);
        advPager.addOnPageChangeListener(new GuidePageChangeListener());

        // 创建多个导航点
        pointViews = new ImageView[advPics.size()];
        for (int i = 0; i < advPics.size(); i++) {
            ImageView imageView = new ImageView(this);
            // Dot size and padding are raw pixels, unlike the dp-based page padding above.
            ViewGroup.LayoutParams layoutParams = new LayoutParams(30, 30);
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(8, 8, 8, 8);
            pointViews[i] = imageView;
            // 默认第一个为圆点
            if (i == 0) {
                pointViews[i].setImageResource(R.drawable.page_indicator_shape);
            } else {
                // 设置下面默认显示的点的颜色
                pointViews[i].setImageResource(R.drawable.page_indicator_shape_select);
            }
            ll_point_container.addView(pointViews[i]);
        }
        AdPictureModel.DescBtnBean descBtn = adPictureModel.getDescBtn();
        if (descBtn != null) {
            tv_ad_history.setText(descBtn.getTitle());
        }
        // The close icon is shown only when closeBtn is exactly "0"; otherwise it is hidden but
        // keeps its space, and tapping the background still closes the pop-up.
        iv_ad_close.setVisibility("0".equals(adPictureModel.getCloseBtn()) ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Starts from the application context, which Android allows only with FLAG_ACTIVITY_NEW_TASK
     * since that context has no task of its own.
     */
    public static void goAdAlertActivity(Bundle bundle) {
        Intent intent = new Intent(ECloudApp.i(), AdAlertActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", bundle);
        ECloudApp.i().startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // root is the outer layout, so a tap outside the other controls dismisses the pop-up.
            case R.id.root:
                finish();
                break;
            case R.id.tv_show_detail:
                // With an empty url the browser opens with its header shown, since "" lacks the
                // no-head marker.
                showDetail("");
                break;
            case R.id.tv_ad_history:
                AdPictureModel.DescBtnBean descBtn = adPictureModel.getDescBtn();
                if (descBtn != null) {
                    showDetail(descBtn.getUrl());
                }
                break;
            case R.id.iv_ad_close:
                finish();
                break;
        }
    }

    /**
     * 加载指定URL
     */
    private void showDetail(String descUrl) {
        // A url containing VIEWSHOW_NOHEAD asks the browser to hide its header ("0"); any other
        // url shows it ("1").
        String isShowHead = "1";
        if (descUrl.contains("VIEWSHOW_NOHEAD")) {
            isShowHead = "0";
        } else {
            isShowHead = "1";
        }
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra(BrowserActivity.IS_SHOWHEAD, isShowHead);
        intent.putExtra("url", descUrl);
        intent.putExtra("fromAd", true);
        startActivity(intent);
    }


    /**
     * 判断启动页面是否展示广告
     */
    public static boolean showAd() {
        final SharedPreferences settings = ECloudApp.i().getSharedPreferences(ECloudApp.i().getString(R.string.packagename), 0);
        String message = settings.getString("ad_content", "");
        // Rejects early, before parsing: empty content or content lacking agreenKey means no ad.
        if (TextUtils.isEmpty(message) || !message.contains(AdPictureModel.agreenKey)) {
            return false;
        }
        final String message1 = message;
        Gson gson = new Gson();
        AdPictureModel adPictureModel = null;
        try {
            adPictureModel = gson.fromJson(message, AdPictureModel.class);
        } catch (Exception e) {
            DBLog.writeLoseMesage("弹出广告图解析出错:" + message);
            return false;
        }
        // Returns true as soon as the downloads start; the pop-up itself appears later from the
        // callback, or not at all.
        if (adPictureModel.isAdv()) {
            final List<AdPictureModel.ImgsBean> imgs = adPictureModel.getImgs();

            CommonImageDownloadUtil.DownLoadCallBack callBack = new CommonImageDownloadUtil.DownLoadCallBack() {
                // One counter shared by every download, and success and failure both count, so the
                // pop-up opens once all images have reported, for example after any mix of 3
                // callbacks for 3 images.
                int count = 0;

                @Override
                public void onSuccess(String path) {
                    count++;
                    if (count >= imgs.size() && ECloudApp.activityList.size() >= 1) {
                        // While the first activity in the list is WelcomeActivity the pop-up is
                        // skipped and ad_content is left in place; once the pop-up is shown the
                        // content is cleared so the same ad is not shown again.
                        if (ECloudApp.activityList.get(0).getClass() != WelcomeActivity.class) {
                            Bundle bundle = new Bundle();
                            bundle.putString("content", message1);
                            AdAlertActivity.goAdAlertActivity(bundle);
                            settings.edit().putString("ad_content", "").commit();
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    count++;
                    if (count >= imgs.size() && ECloudApp.activityList.size() >= 1) {
                        if (ECloudApp.activityList.get(0).getClass() != WelcomeActivity.class) {
                            Bundle bundle = new Bundle();
                            bundle.putString("content", message1);
                            AdAlertActivity.goAdAlertActivity(bundle);
                            settings.edit().putString("ad_content", "").commit();
                        }
                    }
                }
            };
            // With an empty image list no callback fires, so the pop-up never opens even though
            // true is returned.
            for (AdPictureModel.ImgsBean img : imgs) {
                CommonImageDownloadUtil.loadImageFile(img.getImgsrc(), callBack);
            }
            return true;
        }
        return false;
    }


    public class AdvAdapterViewpager extends PagerAdapter {
        private List<View> mViewList;

        public AdvAdapterViewpager(List<View> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is its view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The list keeps every view, so a page is added back to the container on instantiate
            // and removed on destroy rather than rebuilt.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }
    }

    private final class GuidePageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Each pass re-marks the selected dot and resets any other dot, leaving exactly one
            // dot in the selected style.
            for (int i = 0; i < pointViews.length; i++) {
                pointViews[position].setImageResource(R.drawable.page_indicator_shape);
                if (position != i) {
                    pointViews[i].setImageResource(R.drawable.page_indicator_shape_select);
                }
            }
        }
    }

}
