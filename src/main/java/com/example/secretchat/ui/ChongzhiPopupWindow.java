/*
 * A bottom popup that shows a top-up amount and pays it through the WeChat client. Tapping the pay
 * button checks the client's supported API level, then posts the amount and the current user's
 * credentials to the server to create an order. The server's reply supplies the order number,
 * which is saved in shared preferences for ChongzhiSuccessActivity to query later, along with the
 * fields of a signed PayReq. That request is then handed to WeChat, and the popup closes. The
 * amount is fixed in the constructor and used for both the labels and the request.
 */
package com.example.secretchat.ui;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.ChongzhiEntity;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.publish.BasePopupWindow;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.SPUtils;
import com.example.secretchat.utils.Toaster;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;

public class ChongzhiPopupWindow extends BasePopupWindow {

	/**
	 * Whole amount in yuan. The labels append ".00", so 50 shows as "50" and "立即支付50.00元", and the
	 * same integer is sent as "money".
	 */
	int mMoney = 0;
	Context mContext;
	/**
	 * contentView must contain every id that initView looks up. mMoney is assigned before initView
	 * runs because the labels read it.
	 */
	public ChongzhiPopupWindow(Context context, View contentView, int width, int height,int nMoney) {
		super(contentView, width, height);
		mContext = context;
		mMoney = nMoney;
		initView();
	}

	private void initView() {

		setAnimationStyle(R.style.bottom_popup_style);// 设置pop显示和退出的动画效果

		// Tapping the backdrop closes the popup without starting any request.
		findViewById(R.id.hide_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.pay_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isInstallWX();
			}
		});

		TextView money_num_tv = (TextView) findViewById(R.id.money_num_tv);
		money_num_tv.setText(mMoney+"");

		TextView pay_tv = (TextView) findViewById(R.id.pay_tv);
		pay_tv.setText("立即支付" + mMoney + ".00"+"元");
		
		FontUtils.setTextFont(mContext, (TextView) findViewById(R.id.type_tv),(TextView) findViewById(R.id.one_come_publish_tv),(TextView) findViewById(R.id.money_num_tv),(TextView) findViewById(R.id.yuan_tv),(TextView) findViewById(R.id.weixin_pay_tv)
				,(TextView) findViewById(R.id.pay_tv));
	}

	/**
	 * Only proceeds when the client reports an API level at or above the fixed threshold.
	 * Otherwise it toasts and closes, and no order is created on the server.
	 */
	private void isInstallWX(){
		IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, null);

		// 将该app注册到微信
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

		// 检测是否支持该api
		boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 570425345;

		// 微信支持这种支付方式才会调起支付页面
		if (!isPaySupported) {

			Toaster.toast("没有安装微信！");
			dismiss();	
		}else {
			getPaySignInfo();
		}

	}
	/**
	 * Requires SecretChatApplication.sUser to be set, since tel, token and role are read from it
	 * directly. postaction 1, jobid 0 and type 0 are fixed values sent with every top-up.
	 */
	private void getPaySignInfo(){
		User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		// Sent in milliseconds since the epoch.
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("postaction", 1);
		params.put("jobid", 0);
		params.put("money", mMoney);
		params.put("type", 0);

		SecretChatRestClient.post("app/balance/index2.php", params, new SecretChatBaseJsonHttpResponseHandler<ChongzhiEntity, String>() {

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onSuccess(JsonRet<ChongzhiEntity> ret) {
				// The server message is toasted on success too, before the payload is checked.
				Toaster.toast(ret.getMessage());
				final ChongzhiEntity entity = ret.getData();
				if(entity != null){

					// The order number is stored so ChongzhiSuccessActivity can look up this
					// order. The pay state is reset to false until payment is confirmed elsewhere.
					SPUtils.put(mContext, "out_trade_no", entity.getOut_trade_no());
					SPUtils.put(mContext, "current_pay_state", false);

					//实例化一个handler 并通过它调起微信支付
					Handler mhandler = new Handler();
					mhandler.post(new Runnable() {

						public void run() {
							payByWeixin(entity);
						}
					});
					// When the payload is null, the popup stays open and nothing is sent to
					// WeChat.
					dismiss();
				}

			}

			@Override
			public void onFailure(JsonRet<String> ret) {

				Toaster.toast(ret.getMessage());

				dismiss();
			}

			// These Gson types must match the handler's generic parameters so the success and
			// error bodies parse into the declared classes.
			@Override
			public Type getRightType() {
				return new TypeToken<JsonRet<ChongzhiEntity>>() {}.getType();
			}

			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<String>>() {}.getType();
			}

		});
	}

	/**
	 * Copies the server-issued fields into a PayReq unchanged, because the server's sign is
	 * checked against them. Only appId and packageValue are set here.
	 */
	private void payByWeixin(ChongzhiEntity entity){

		IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, null);

		PayReq request = new PayReq();
		request.appId = "YOUR_WECHAT_APP_ID";
		request.partnerId = entity.getPartnerid();//partnerid；
		request.prepayId= entity.getprepayid();//预支付订单；
		request.packageValue = "Sign=WXPay";
		request.timeStamp= entity.getTimeStamp();//时间戳；
		request.nonceStr= entity.getNoncestr();//随机字符串；
		request.sign= entity.getSign();//签名；
		Log.e("aa", "PayReq ===request.appId"+request.appId+";request.partnerId==="+request.partnerId+";request.prepayId==="+request.prepayId+";request.timeStamp==="+request.timeStamp+";request.nonceStr==="+request.nonceStr+";request.sign==="+request.sign);
		// Hands the request to the WeChat client. The payment result does not come back to this
		// class.
		msgApi.sendReq(request);
	}

}
