/*
 * Builds JSON POST calls to one machine API endpoint. Each post method fills a request bean
 * constructed from the Context and hands it to sendCall, which serializes it with Gson and returns
 * an OkHttp Call that has not been run yet. Callers must execute or enqueue the returned Call
 * themselves. The endpoint comes from the system property pickk.api, with a built-in default.
 */
package com.melvelin.pickk.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.melvelin.pickk.bean.AdminHome;
import com.melvelin.pickk.bean.CardAuthPost;
import com.melvelin.pickk.bean.ClothPost;
import com.melvelin.pickk.bean.ClothTypeGet;
import com.melvelin.pickk.bean.ClothVerifyGet;
import com.melvelin.pickk.bean.DeviceReg;
import com.melvelin.pickk.bean.VersionGet;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUtils {
	public static Call sendCall(Object object) {
		// A new client per call, so no connection pool is shared between requests.
		OkHttpClient okHttpClient = new OkHttpClient();
		RequestBody requestBody = RequestBody.create(
				MediaType.parse("application/json; charset=utf-8"),
				toJson(object));
		// Logs only the bean's class name, not the JSON body.
		Log.i("SendJson", "SendJson" + object.getClass().getSimpleName());
		// Every request type goes to this same URL; only the body differs.
		Request request = new Request.Builder()
				.url(System.getProperty("pickk.api", "http://api.example:8080/service-interface/interface/machine/api"))
				.post(requestBody)
				.build();
		// The call is only created here; nothing is sent until it is executed or enqueued.
		return okHttpClient.newCall(request);
	}

	public static String toJson(Object object) {
		// Gson by default leaves out null fields, so unset bean properties are absent from the
		// body.
		return new Gson().toJson(object);

	}

	/**
	 * 取出卡认证
	 */
	public static Call postCardAuth(Context context, String cardNo) {
		CardAuthPost mCardAuthPost = new CardAuthPost(context);
		mCardAuthPost.setCardNo(cardNo);
		return sendCall(mCardAuthPost);
	}

	/**
	 * 设备注册
	 */
	public static Call postDeviceReg(Context context, String deviceCode) {
		DeviceReg mDeviceReg = new DeviceReg(context);
		mDeviceReg.setDeviceCode(deviceCode);
		return sendCall(mDeviceReg);

	}

	/**
	 * 管理员卡认证
	 */
	public static Call postAdminHome(Context context, String accessToken) {
		AdminHome mAdminHome = new AdminHome(context);
		mAdminHome.setAccessToken(accessToken);
		return sendCall(mAdminHome);
	}

	/**
	 * 服装类型获取
	 */
	public static Call postClothTypeGet(Context context, String accessToken,
			String cardNo) {
		ClothTypeGet mClothTypeGet = new ClothTypeGet(context);
		mClothTypeGet.setAccessToken(accessToken);
		mClothTypeGet.setCardNo(cardNo);
		return sendCall(mClothTypeGet);
	}

	/**
	 * 取衣认证核验
	 */
	public static Call postClothPost(Context context, String accessToken,
			String clothIds, int userId, int pickNo) {
		ClothPost mClothPost = new ClothPost(context);
		mClothPost.setAccessToken(accessToken);
		// All selected cloth ids travel as one string.
		mClothPost.setClothIds(clothIds);
		mClothPost.setUserId(userId);
		mClothPost.setPickNo(pickNo);
		return sendCall(mClothPost);
	}
	/**
	 * 版本更新
	 */
	public static Call postVersionGet(Context context, String accessToken) {
		VersionGet mVersionGet = new VersionGet(context);
		mVersionGet.setAccessToken(accessToken);
		return sendCall(mVersionGet);
	}

	/**
	 * 取出卡认证
	 */
	public static Call postClothVerifyGet(Context context, String accessToken,
			String cardCode) {
		ClothVerifyGet mClothVerifyGet = new ClothVerifyGet(context);
		mClothVerifyGet.setAccessToken(accessToken);
		// The card code is stored in the bean's cardNo field.
		mClothVerifyGet.setCardNo(cardCode);
		return sendCall(mClothVerifyGet);
	}

}
