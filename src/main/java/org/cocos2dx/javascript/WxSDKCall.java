/*
 * Turns script share requests into WeChat messages and WeChat login and share responses back into
 * script callbacks. shareBy parses a JSON string and picks a builder by shareType. Each builder
 * reads its fields, builds a WXMediaMessage and sends it with the API from theApp, so init must
 * run first. The handle methods are called by WXEntryActivity when WeChat answers.
 */
package org.cocos2dx.javascript;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.vallenix.circuitx.wxapi.Util;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;

public class WxSDKCall {

	private static final String TAG = "WxSDKCall";
	
	private static WxSDKCall mInstance;
	private AppActivity theApp = null;
	
	public static WxSDKCall getInstance() {
		if (mInstance == null) {
			mInstance = new WxSDKCall();
		}
		return mInstance;
	}

	public void init(AppActivity app) {
		theApp = app;
	}

	public void shareBy(String data){

		// Unparseable input yields null and the request is dropped with no callback.
		JSONObject jsonObject = string2Json(data);

		if (jsonObject != null) {

			// Both keys are required; if either is missing nothing is sent.
			if(jsonObject.has("sceneType") && jsonObject.has("shareType")){
				try{
					// A shareType matching no case sends nothing. A missing field or failed decode
					// inside a builder throws and is swallowed by the catch below, also without a
					// callback.
					int shareType = jsonObject.getInt("shareType");
					// 1: text, 2: image, 32: link
					switch (shareType){
						case 1:{
							sendWithTextContent(jsonObject);
							break;
						}
						case 2:{
							sendWithImageContent(jsonObject);
							break;
						}
						case 32:{
							sendWithLinkContent(jsonObject);
							break;
						}
					}
				}catch (Exception e){

				}
			}


		}
	}


	private void sendWithTextContent( JSONObject jo ) throws Exception{
		WXTextObject textObj = new WXTextObject();
		textObj.text = jo.getString("text");

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// The same text serves as both content and description.
		msg.description = jo.getString("text");

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		// sceneType selects where WeChat posts the message; it is passed through unchecked.
		req.scene = jo.getInt("sceneType");

		Log.i(TAG,"sendWithTextContent: " );

		theApp.getWxApi("").sendReq(req);

	}

	private void sendWithImageContent( JSONObject jo ) throws Exception{
		String thumbPath =  jo.getString("thumb");
		String imageUrl =  jo.getString("image");

		Log.i(TAG,"sendWithImageContent: data=" + jo.toString());
		Log.i(TAG,"sendWithImageContent: sceneType=" + jo.getInt("sceneType"));

		// An unreadable path gives a null bitmap, and the later recycle throws, which shareBy's
		// catch absorbs.
		Bitmap image = BitmapFactory.decodeFile(imageUrl);

		WXImageObject imgObj = new WXImageObject(image);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap thumb = BitmapFactory.decodeFile(thumbPath);

		// The thumbnail is scaled to 128x72 and PNG-encoded; bmpToByteArray recycles the scaled
		// copy.
		msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(thumb, 128, 72, true), true);
		image.recycle();
		thumb.recycle();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = jo.getInt("sceneType");

		Log.i(TAG,"sendWithImageContent: " );
		theApp.getWxApi("").sendReq(req);

	}

	private void sendWithLinkContent( JSONObject jo ) throws Exception{
		String title = jo.getString("title");
		String description =  jo.getString("description");
		String thumb =  jo.getString("thumb");
		String url =  jo.getString("link");

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;

		Bitmap thumbImg = BitmapFactory.decodeFile(thumb);

		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumbImg, 128, 72, true);
		// createScaledBitmap returns the source itself when it already has the target size
		if (thumbBmp != thumbImg) {
			thumbImg.recycle();
		}

		// thumbBmp may be the original decoded bitmap, so this recycle covers both cases.
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = jo.getInt("sceneType");

		Log.i(TAG,"sendWithLinkContent: " );
		theApp.getWxApi("").sendReq(req);

	}

	/**
	 * Only ERR_OK passes a value to script, the auth code; cancel, denial and any other errCode
	 * all call the callback with no argument.
	 */
	public void handleWechatLoginResp(SendAuth.Resp resp) {
		switch (resp.errCode) {  
		case BaseResp.ErrCode.ERR_OK:  
			Log.i(TAG,"onResp: OK");
			Log.i(TAG,"onResp: code=" + resp.code);
			// Escaping keeps quotes or backslashes in the code from breaking the JS string
			// literal.
			theApp.evalJSCall(String.format("cc.native.wechatLoginCallback(\"%s\")", StringEscapeUtils.escapeJson(resp.code)));
			break;  
		case BaseResp.ErrCode.ERR_USER_CANCEL:  
			Log.i(TAG,"onResp: ERR_USER_CANCEL");
			theApp.evalJSCall("cc.native.wechatLoginCallback()");
			break;  
		case BaseResp.ErrCode.ERR_AUTH_DENIED:  
			Log.i(TAG,"onResp: ERR_AUTH_DENIED");
			theApp.evalJSCall("cc.native.wechatLoginCallback()");
			break;  
		default:  
			Log.i(TAG,"onResp: default errCode=" + resp.errCode);
			theApp.evalJSCall("cc.native.wechatLoginCallback()");
			break;  
		}  
	}


	public void handleWechatShareResp(SendMessageToWX.Resp resp) {
			// errCode is an int formatted with %s, so script receives it as a quoted string, for
			// example "0" on success.
			theApp.evalJSCall(String.format("cc.native.wechatShareCallback(\"%s\")", resp.errCode));
	}

	/**
	 * Any parse failure becomes null, which shareBy checks before going on.
	 */
	private  JSONObject string2Json(String data){
		try {
			return new JSONObject(data);
		} catch (Exception e) {
			return null;
		}
	}

	private String buildTransaction(final String type) {
		// Gives a type prefix followed by the current milliseconds, such as "img" plus the digits;
		// a null type gives only the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
