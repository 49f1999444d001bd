/*
 * Reports whether an HttpResponse has the status exactly "success". A null response or an empty
 * status returns false silently, while any other status shows the response's error message as a
 * long toast and returns false.
 */
package com.valvatro.app.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.valvatro.app.android.model.HttpResponse;

public class HttpResponseParseUtil {
	
	/**
	 * 
	 * @param context UI上下文
	 * @param response 待解析的HTTP响应数据
	 * @return true：响应状态为成功，false：失败
	 */
	public static boolean parse(Context context, HttpResponse response){
		if(response == null || TextUtils.isEmpty(response.getStatus())){
			return false;
		}
		if(!"success".equals(response.getStatus())){
			try
			{
				Toast.makeText(context, response.getErrmsg(), Toast.LENGTH_LONG).show();
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		return true;
	}

}
