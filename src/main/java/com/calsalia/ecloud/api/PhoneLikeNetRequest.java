/*
 * Searches users by a phone fragment with a paged POST to a fixed address. All parameters go in
 * the query string and the body is empty. The JSON reply is converted into PhoneUserResponse data
 * entries.
 */
package com.calsalia.ecloud.api;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.calsalia.ecloud.model.PhoneUserResponse;
import com.calsalia.ecloud.utils.DBLog;
import com.calsalia.ecloud.utils.LogUtil;

import java.util.List;

/**
 * 模糊查询用户
 */
public class PhoneLikeNetRequest extends OtherBaseRequest<List<PhoneUserResponse.DataBean>> {

    public static PhoneLikeNetRequest newInstance(String pageSize, String pageNum,String searchParam,
                                                      Response.Listener<List<PhoneUserResponse.DataBean>> listener, Response.ErrorListener errorListener) {
        String params="";

        String url = "http://portal.example:27238/Interface/user/getUserList";
        // Only searchParam is URI-encoded and the page values are appended as given; pageNum 1,
        // pageSize 20 and search 138 give ?nowPage=1&pageCount=20&phone=138.
        url=url.concat("?nowPage=").concat(pageNum).concat("&pageCount=").concat(pageSize).concat("&phone=").concat(Uri.encode(searchParam));

        PhoneLikeNetRequest request = new PhoneLikeNetRequest(url.toString(),
                params, listener, errorListener);

        return request;
    }

    PhoneLikeNetRequest(String url, String params,
                            Response.Listener<List<PhoneUserResponse.DataBean>> listener, Response.ErrorListener errorListener) {
        super(url, params, listener, errorListener);
    }

    @Override
    protected List<PhoneUserResponse.DataBean> handleResponse(NetworkResponse response) throws Exception {

        // ISO-8859-1 maps each byte to one char, so re-encoding restores the same bytes and the
        // result equals decoding the body directly as UTF-8.
        String parsed = new String(response.data, "ISO8859-1");
        String utf8Str = new String(parsed.getBytes("ISO8859-1"), "UTF-8");

        DBLog.writeLoseMesage(utf8Str);
        LogUtil.e("pjz",utf8Str);

        Gson gson = new Gson();
        PhoneUserResponse t = gson.fromJson(utf8Str,PhoneUserResponse.class);
        // If Gson yields null, this line throws, and OtherBaseRequest reports that as a request
        // error.
        return t.getData();
    }
}
