/*
 * Shows the signed-in user's profile page (nick name, login name, department, position, avatar),
 * with entries that open other screens. A UserEditController loads the data and writes it back
 * through the UserEditScreen setters. onCreateView resolves the user id, creates and initializes
 * the controller, binds the views, and only then asks the controller for data. onResume passes the
 * same id to controller.setAlbum each time the page returns. After the first layout pass, a
 * one-time guide overlay highlights the advice entry; the "mine" flag in the "longxinapp"
 * preferences stops it from showing again once it has been dismissed.
 */
package com.calsalia.ecloud.im.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.SettingActivityNew;
import com.calsalia.ecloud.UserInfoActivity;
import com.calsalia.ecloud.component.CircleImageView;
import com.calsalia.ecloud.component.guide.Guide;
import com.calsalia.ecloud.component.guide.GuideBuilder;
import com.calsalia.ecloud.component.guide.impl.MineComponent;
import com.calsalia.ecloud.component.guide.impl.MineComponent2;
import com.calsalia.ecloud.controller.UserEditController;
import com.calsalia.ecloud.ec.brower.BrowserActivity;
import com.calsalia.ecloud.ec.brower.OaBrowserFragment;
import com.calsalia.ecloud.store.ChatDAO;
import com.calsalia.ecloud.ui.UserEditScreen;

public class MineFragment extends BaseFragment implements UserEditScreen, View.OnClickListener {


    private UserEditController controller;
    private CircleImageView iv_user_logo;
    private TextView tv_nick, tv_user_code, tv_user_pos;
    private View backimageview;
    private ImageView iamgeview;
    private TextView viewdian, daintext;
    private TextView bianjitext;
    private TextView departmenttext;
    View mWorkView, mMymonyView, mAdviceView, mSettingView;

    private Guide guide;
    private SharedPreferences sp;

    View rootView;

    /**
     * dofind and reload forward to this fragment only while it is non-null; otherwise they do
     * nothing.
     */
    private OaBrowserFragment browserFragment = null;

    public void dofind() {
        if (browserFragment != null) {
            browserFragment.dofind();
        }
    }

    public void reload() {
        if (browserFragment != null) {
            browserFragment.reload();
        }
    }


    /**
     * initView runs before controller.initData(userid), so the view fields are already bound when
     * any UserEditScreen callback writes to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_minefragment, container, false);
        iamgeview = (ImageView) rootView.findViewById(R.id.iamgeview);
        viewdian = (TextView) rootView.findViewById(R.id.viewdian);

        daintext = (TextView) rootView.findViewById(R.id.daintext);
        // A recreated fragment takes the id from the "userid" bundle key; a fresh one takes it
        // from the login info.
        if (savedInstanceState != null) {
            userid = savedInstanceState.getInt("userid");
        } else {
            userid = app.getLoginInfo().getUserid();
        }
        controller = new UserEditController(getActivity(), this);
        controller.initialize();

        initView();

        controller.initData(userid);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Waits for the decor view's first global layout so mAdviceView has a measured size and
        // position before the guide highlights it.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so the guide check runs
                        // once per view creation. API 16 renamed the removal method; older
                        // platforms need the deprecated spelling.
                        if (Build.VERSION.SDK_INT >= 16) {
                            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            getActivity().getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        // Kept in a field because the guide's onDismiss callback writes through it
                        // later.
                        sp = getActivity().getSharedPreferences("longxinapp", Context.MODE_PRIVATE);
                        sp.getBoolean("mine", false);
                        // A missing or false "mine" flag means the guide has not been dismissed
                        // yet.
                        if (!sp.getBoolean("mine", false)) {
                            showGuideView();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.setAlbum(userid);

    }

    /**
     * Builds the overlay around mAdviceView: alpha 150, highlight corner 10, 10 padding left and
     * right, and no touches outside the highlight. The two components are shown together. Requires
     * sp to be set before the overlay is dismissed, since onDismiss commits "mine"=true through
     * it.
     */
    public void showGuideView() {
        GuideBuilder guidebuilder = new GuideBuilder();
        guidebuilder.setTargetView(mAdviceView)
                .setAlpha(150)
                .setHighTargetGraphStyle(0)
                .setHighTargetCorner(10)
                .setHighTargetPaddingLeft(10)
                .setHighTargetPaddingRight(10)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        guidebuilder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("mine", true);
                editor.commit();
            }
        });
        guidebuilder.addComponent(new MineComponent());
        guidebuilder.addComponent(new MineComponent2());
        guide = guidebuilder.createGuide();
        guide.setShouldCheckLocInWindow(true);
        guide.show(getActivity());
    }

    /**
     * Counts characters of the decimal form, so the minus sign counts too: 1234 gives 4 and -5
     * gives 2.
     */
    public int retNum(int num) {
        return String.valueOf(num).length();
    }


    /**
     * Binds every view field and registers this fragment as the click listener. The login name is
     * shown straight away, without waiting for the controller. backimageview and bianjitext lead
     * to the same screen.
     */
    private void initView() {
        backimageview = rootView.findViewById(R.id.backimageview);
        mWorkView = rootView.findViewById(R.id.mWorkView);
        mMymonyView = rootView.findViewById(R.id.mMymonyView);
        mAdviceView = rootView.findViewById(R.id.mAdviceView);
        mSettingView = rootView.findViewById(R.id.mSettingView);
        iv_user_logo = (CircleImageView) (rootView.findViewById(R.id.iv_user_logo));
        tv_nick = (TextView) rootView.findViewById(R.id.tv_nick);
        tv_user_code = (TextView) rootView.findViewById(R.id.tv_user_code);
        tv_user_code.setText(app.getLoginInfo().getLoginName() + "");
        tv_user_pos = (TextView) rootView.findViewById(R.id.tv_user_pos);
        bianjitext = (TextView) rootView.findViewById(R.id.bianjitext);
        departmenttext = (TextView) rootView.findViewById(R.id.departmenttext);
        mWorkView.setOnClickListener(this);
        mMymonyView.setOnClickListener(this);
        mAdviceView.setOnClickListener(this);
        mSettingView.setOnClickListener(this);
        iv_user_logo.setOnClickListener(this);
        backimageview.setOnClickListener(this);
        bianjitext.setOnClickListener(this);
    }


    /**
     * Dispatches by view id. The avatar hands off to the controller. The two web entries build
     * their URL from the stored token and the login name; the others start fixed screens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backimageview:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            case R.id.bianjitext:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            case R.id.iv_user_logo://更换头像
                controller.viewAlbum();
                break;
            case R.id.mWorkView:
                ECloudApp appwork = ECloudApp.i();

                ChatDAO.getInstance().getUserCodeForUserId(appwork.getLoginInfo().getUserid() + "");

                // The token comes from the preferences file named by the packagename string
                // resource; an absent token becomes an empty string in the URL.
                SharedPreferences sp = appwork.getSharedPreferences(appwork.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);

                String tokenwork = sp.getString("token", "");

                String appUrlwork = Const.my_moments;
                String urlmonywork;
                // The separator depends on whether the base URL already holds a query: base
                // "a/b?x=1" gives "a/b?x=1&token=T&usercode=U&isFirst=1", while base "a/b" gives
                // "a/b?&token=T&usercode=U&isFirst=1".
                if (appUrlwork.contains("?")) {
                    urlmonywork = appUrlwork + "&token=" + tokenwork + "&usercode=" + app.getLoginInfo().getLoginName() + "&isFirst=1";
                } else {
                    urlmonywork = appUrlwork + "?&token=" + tokenwork + "&usercode=" + app.getLoginInfo().getLoginName() + "&isFirst=1";
                }

                // IS_SHOWHEAD "1" is passed as a string extra to BrowserActivity.
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("url", urlmonywork);
                intent.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
                startActivity(intent);
                break;
            case R.id.mMymonyView:

                // This local app shadows the fragment's app field inside this case.
                ECloudApp app = ECloudApp.i();

                SharedPreferences sppm = app.getSharedPreferences(app.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);

                String token = sppm.getString("token", "");

                String appUrl = Const.my_long_coin;
                String urlmony;
                // Same joining rule as the work entry, but without isFirst: base "a/b" gives
                // "a/b?&token=T&usercode=U".
                if (appUrl.contains("?")) {
                    urlmony = appUrl + "&token=" + token + "&usercode=" + app.getLoginInfo().getLoginName();
                } else {
                    urlmony = appUrl + "?&token=" + token + "&usercode=" + app.getLoginInfo().getLoginName();
                }

                Intent intentmony = new Intent(getActivity(), BrowserActivity.class);
                intentmony.putExtra("url", urlmony);
                intentmony.putExtra(BrowserActivity.IS_SHOWHEAD, "1");
                startActivity(intentmony);
                break;

            case R.id.mAdviceView:
                BrowserActivity.toBrowserActivity(getContext(), Const.advice_url, true);
                break;

            case R.id.mSettingView:
                startActivity(new Intent(getActivity(), SettingActivityNew.class));
                break;

        }
    }

    /**
     * Posts to the UI thread, so the controller may call it from a worker thread; the fragment
     * must still be attached, or getActivity() is null.
     */
    public void setAlbum(final Bitmap drawable) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iv_user_logo.setImageBitmap(drawable);
            }
        });


    }

    /**
     * Unlike setAlbum, this sets the image directly, so it must be called on the UI thread.
     */
    public void setAlbumRes(int drawable) {
        iv_user_logo.setImageResource(drawable);

    }

    public void setUserName(String name) {
        tv_nick.setText(name);
    }

    /**
     * This screen shows none of the sex, phone, email, telephone, home telephone, sign, user code
     * or emergency contact values; those callbacks have empty bodies.
     */
    public void setSex(int sex) {
    }

    public void setPhone(String phone) {
    }

    public void setEmail(String email) {
    }

    /**
     * Shows only the part before the first '/': "Sales/East" becomes "Sales", and "/East" becomes
     * an empty label. A null or empty name leaves the previous text in place.
     */
    public void setDept(final String deptname) {
        if (!TextUtils.isEmpty(deptname)) {
            String result;
            if (deptname.contains("/")) {
                result = deptname.substring(0, deptname.indexOf("/"));
            } else result = deptname;
            departmenttext.setText(result);
        }
    }

    /**
     * Same rule as setDept: "Lead/Team" is shown as "Lead", and a null or empty position keeps the
     * old text.
     */
    public void setPosition(String position) {
        if (!TextUtils.isEmpty(position)) {
            String result;
            if (position.contains("/")) {
                result = position.substring(0, position.indexOf("/"));
            } else result = position;
            tv_user_pos.setText(result);
        }
    }

    public void setTel(String tel) {
    }

    public void setHomeTel(String homeTel) {
    }

    public void setSign(String sign) {
    }

    public void setUserCode(String usercode) {

    }

    @Override
    public Object getUiScreen() {
        return null;
    }

    public void setEmeTel(String emergencycontact) {
    }

}
