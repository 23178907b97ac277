/*
 * Lets Gson create BaseResponse objects through new BaseResponse() when HttpTask parses server
 * replies.
 */
package com.landenex.android.share.http;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class BaseResponseInstanceCreator implements InstanceCreator<BaseResponse>
{
	@Override
	public BaseResponse createInstance(Type type) {
		return new BaseResponse();
	}
}
