/*
 * Rewrites each OkHttp request so that the value of its "refer" query parameter is also sent as a
 * Referer header. The parameter itself stays in the URL.
 */
package com.cyvilix.comics.now.utils;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RefererInterceptor implements Interceptor {
	@Override
	public Response intercept(Chain chain) throws IOException {
		Logger.d("OkHttpInterceptor", "intercept refer =  url = " + chain.request().url());
		// Yields null when the parameter is absent. TextUtils.isEmpty treats null and "" alike,
		// and in that case the request goes on without the header.
		String refer = chain.request().url().queryParameter("refer");
		Request request = TextUtils.isEmpty(refer) ? chain.request().newBuilder().build() : chain.request()
				.newBuilder().addHeader("Referer", refer).build();

		Logger.d(
				"OkHttpInterceptor",
				"intercept refer = " + refer + " url = " + chain.request().url());

		return chain.proceed(request);
	}
}
