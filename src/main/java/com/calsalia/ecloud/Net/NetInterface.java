/*
 * Adapts the app's HTTP endpoints to one callback style: each method joins a base address and path
 * from Const, collects its arguments into a string map and hands them to the VolleyManager
 * singleton. Every call but the banner call posts that map; the banner call is a GET with the user
 * code in the query string. The outcome goes to the caller's NetInterfaceCallBack through
 * onNetResult or onNetError, tagged with a string naming the endpoint, so one callback object can
 * serve several requests. Calls share no state, and a null callback just drops the outcome.
 */
package com.calsalia.ecloud.Net;

import android.content.Context;

import com.calsalia.ecloud.Const;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.utils.LogUtil;
import com.calsalia.ecloud.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口适配管理类
 */
public class NetInterface extends NetIF{
    /**
     * Kept next to the copy handed to NetIF; the request methods below do not read it and reach
     * VolleyManager through the application object instead.
     */
    private Context mContext;

    public NetInterface(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * 开门接口
     */
    public void getOpenDoor(final NetInterfaceCallBack netInterface, String m, String t, String s, String d
    ,String userCode,String lxToken){

        // The door path is used twice: it is appended to Const.meetingurl to form the address, and
        // it is passed back as the tag in both callbacks, so a listener recognises this reply by
        // comparing the tag with Const.address_door.
        String url = Const.meetingurl.concat(Const.address_door);

        // Every argument passes through StringUtils.repNull before it goes in, so each of the six
        // keys m, t, s, d, userCode and lxToken is put into the map whatever the caller passed.
        Map<String,String> map = new HashMap<>();
        map.put("m",StringUtils.repNull(m));
        map.put("t",StringUtils.repNull(t));
        map.put("s",StringUtils.repNull(s));
        map.put("d",StringUtils.repNull(d));
        map.put("userCode",StringUtils.repNull(userCode));
        map.put("lxToken",StringUtils.repNull(lxToken));

        // The request goes through the VolleyManager built from ECloudApp.i(), not the Context
        // given to this object; the anonymous CommonCallback only forwards outcomes.
        VolleyManager.getInstance(ECloudApp.i()).post(url, map, new CommonCallback() {
            @Override
            public void onSuccess(Object result, String json) {
                // A null callback is allowed: the response is then dropped rather than raising a
                // NullPointerException.
                if(netInterface != null){
                    netInterface.onNetResult(Const.address_door,json);
                }
            }
            @Override
            public void onError(Throwable exp, boolean isOnCallback) {
                if(netInterface != null){
                    netInterface.onNetError(Const.address_door,exp, isOnCallback);
                }
            }
        });
    }
    /**
     * 会议开门接口
     */
    public void getOpenMeeting(final NetInterfaceCallBack netInterface, String m, String t, String s, String d
            ,String userCode,String lxToken){

        // Same flow and same six fields as getOpenDoor; only the path, and with it the tag,
        // differs, which lets a shared callback tell a meeting open from a door open.
        String url = Const.meetingurl.concat(Const.address_meeting);

        Map<String,String> map = new HashMap<>();
        map.put("m",StringUtils.repNull(m));
        map.put("t",StringUtils.repNull(t));
        map.put("s",StringUtils.repNull(s));
        map.put("d",StringUtils.repNull(d));
        map.put("userCode",StringUtils.repNull(userCode));
        map.put("lxToken",StringUtils.repNull(lxToken));

        VolleyManager.getInstance(ECloudApp.i()).post(url, map, new CommonCallback() {
            @Override
            public void onSuccess(Object result, String json) {
                if(netInterface != null){
                    netInterface.onNetResult(Const.address_meeting,json);
                }
            }
            @Override
            public void onError(Throwable exp, boolean isOnCallback) {
                if(netInterface != null){
                    netInterface.onNetError(Const.address_meeting,exp, isOnCallback);
                }
            }
        });
    }

    /**
     * Sends the meetingId argument under the key meetingRoomId, along with token, usercode and
     * loginname, and tags both outcomes with Const.selectOpenMeetingByRoomId.
     */
    public void getSelectOpenMeetingByRoomId(final NetInterfaceCallBack netInterface, String meetingId, String token, String usercode,String loginname){
        String url = Const.meetingurl.concat(Const.selectOpenMeetingByRoomId);

        Map<String,String> map = new HashMap<>();
        map.put("meetingRoomId",StringUtils.repNull(meetingId));
        map.put("token",StringUtils.repNull(token));
        map.put("usercode",StringUtils.repNull(usercode));
        map.put("usercode",StringUtils.repNull(usercode));
        map.put("loginname",StringUtils.repNull(loginname));

        VolleyManager.getInstance(ECloudApp.i()).post(url, map, new CommonCallback() {
            @Override
            public void onSuccess(Object result, String json) {
                if(netInterface != null){
                    netInterface.onNetResult(Const.selectOpenMeetingByRoomId,json);
                }
            }

            @Override
            public void onError(Throwable exp, boolean isOnCallback) {
                if(netInterface != null){
                    netInterface.onNetError(Const.selectOpenMeetingByRoomId,exp, isOnCallback);
                }
            }
        });
    }
    public void getMeetingStart(final NetInterfaceCallBack netInterface, String meetingId, String token, String usercode){
        String url = Const.meetingurl.concat(Const.address_startmeeting);

        Map<String,String> map = new HashMap<>();
        map.put("meetingId",StringUtils.repNull(meetingId));
        map.put("token",StringUtils.repNull(token));
        map.put("usercode",StringUtils.repNull(usercode));

        VolleyManager.getInstance(ECloudApp.i()).post(url, map, new CommonCallback() {
            @Override
            public void onSuccess(Object result, String json) {
                if(netInterface != null){
                    netInterface.onNetResult(Const.address_startmeeting,json);
                }
            }

            @Override
            public void onError(Throwable exp, boolean isOnCallback) {
                if(netInterface != null){
                    netInterface.onNetError(Const.address_startmeeting,exp, isOnCallback);
                }
            }
        });
    }
    public void getMeetingRoomById(final NetInterfaceCallBack netInterface, String meetingId, String token, String usercode){
        String url = Const.meetingurl.concat(Const.address_meetingRoomById);

        Map<String,String> map = new HashMap<>();
        // The meetingId argument is sent under the key meetingRoomId, the same key
        // getSelectOpenMeetingByRoomId uses.
        map.put("meetingRoomId",StringUtils.repNull(meetingId));
        map.put("token",StringUtils.repNull(token));
        map.put("usercode",StringUtils.repNull(usercode));

        VolleyManager.getInstance(ECloudApp.i()).post(url, map, new CommonCallback() {
            @Override
            public void onSuccess(Object result, String json) {
                if(netInterface != null){
                    netInterface.onNetResult(Const.address_meetingRoomById,json);
                }
            }

            @Override
            public void onError(Throwable exp, boolean isOnCallback) {
                if(netInterface != null){
                    netInterface.onNetError(Const.address_meetingRoomById,exp, isOnCallback);
                }
            }
        });
    }

    /**
     * 根据手机号模糊查询用户接口
     * @param ni
     * @param phone
     * @param nowPage
     * @param pageCount
     */
    public void getUserByPhone(final NetInterfaceCallBack ni, String phone, String nowPage,String pageCount) {
        // Unlike the meeting calls, this address comes whole from Const.search_phone_user_url with
        // no path appended, and the paging values are sent as the strings given.
        String url = Const.search_phone_user_url;

        Map<String, String> map = new HashMap<>();
        map.put("nowPage", StringUtils.repNull(nowPage));
        map.put("pageCount", StringUtils.repNull(pageCount));
        map.put("phone", StringUtils.repNull(phone));

        VolleyManager.getInstance(ECloudApp.i()).post(url, map, new CommonCallback() {
            @Override
            public void onSuccess(Object result, String json) {
                if (ni != null) {
                    // The tag is a fixed literal, not a Const path, so listeners must compare
                    // against "/getUserListByPhone" to recognise this result.
                    ni.onNetResult("/getUserListByPhone", json);
                }
            }

            @Override
            public void onError(Throwable exp, boolean isOnCallback) {
                if (ni != null) {
                    ni.onNetError("/getUserListByPhone", exp, isOnCallback);
                }
            }
        });
    }
    /**
     * 获取轮播图列表接口
     * @param ni
     */
    public void getBannerList(final NetInterfaceCallBack ni,String usercode) {
        // The only GET here: no form map is built, and the user code is appended to the query as
        // given, so for usercode u1 the address ends in ?usercode=u1.
        String url = Const.banner_url.concat("?usercode=").concat(usercode);

        LogUtil.e("pjz","获取轮播图接口  "+url);

        VolleyManager.getInstance(ECloudApp.i()).volley_get(url, new CommonCallback() {
            @Override
            public void onSuccess(Object result, String json) {
                if (ni != null) {
                    ni.onNetResult("/getBannerList", json);
                }
            }

            @Override
            public void onError(Throwable exp, boolean isOnCallback) {
                if (ni != null) {
                    ni.onNetError("/getBannerList", exp, isOnCallback);
                }
            }
        });
    }
    /**
     * Posts token, the redId argument under the key issueId, and userinfo under userInfo to
     * Const.grab_qualifications; both outcomes carry an empty tag.
     */
    public void getQiangHongBaoZiGe(final NetInterfaceCallBack ni,String redId,String token,String userinfo){
        String url = Const.grab_qualifications;

        Map<String, String> map = new HashMap<>();
        map.put("token", StringUtils.repNull(token));
        map.put("issueId", StringUtils.repNull(redId));
        map.put("userInfo", StringUtils.repNull(userinfo));

        VolleyManager.getInstance(ECloudApp.i()).post(url, map, new CommonCallback() {
            @Override
            public void onSuccess(Object result, String json) {
                if (ni != null) {
                    ni.onNetResult("", json);
                }
            }

            @Override
            public void onError(Throwable exp, boolean isOnCallback) {
                if (ni != null) {
                    ni.onNetError("", exp, isOnCallback);
                }
            }
        });
    }
    /**
     * Sends the same three fields as getQiangHongBaoZiGe, but to Const.grab_red_package, and
     * reports with the same empty tag, so a listener that issues both calls needs separate
     * callback objects to tell the replies apart.
     */
    public void qiangHongBao(final NetInterfaceCallBack ni,String redId,String token,String userinfo){
        String url = Const.grab_red_package;

        Map<String, String> map = new HashMap<>();
        map.put("token", StringUtils.repNull(token));
        map.put("issueId", StringUtils.repNull(redId));
        map.put("userInfo", StringUtils.repNull(userinfo));

        VolleyManager.getInstance(ECloudApp.i()).post(url, map, new CommonCallback() {
            @Override
            public void onSuccess(Object result, String json) {
                if (ni != null) {
                    ni.onNetResult("", json);
                }
            }

            @Override
            public void onError(Throwable exp, boolean isOnCallback) {
                if (ni != null) {
                    ni.onNetError("", exp, isOnCallback);
                }
            }
        });
    }
}
