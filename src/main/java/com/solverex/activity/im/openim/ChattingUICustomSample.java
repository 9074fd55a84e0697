/*
 * Supplies the chat page's look: bubble backgrounds, avatar and image rounding, background colour,
 * default avatar and a custom title bar. The title bar reads two stored preferences. The group
 * type picks presale or after-sale service, and the content type picks product or order. Together
 * they fill a top card showing the last viewed product or order. The card's send button builds a
 * message from the same stored values and sends it into the matching service conversation. The
 * card is then hidden whether the send succeeds or fails; the close icon just hides it.
 */
package com.solverex.activity.im.openim;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWMessage;
import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.app.AngApplication;
import com.solverex.task.bean.AccountLoginBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.SharedPrefsUtils;
import com.solverex.util.StringUtils;

/**
 * 个性化示例：聊天界面的UI个性化定制
 */
public class ChattingUICustomSample extends IMChattingPageUI {

	public ChattingUICustomSample(Pointcut pointcut) {
		super(pointcut);
	}

	/**
     * 获取左侧图片消息气泡背景id
     */
    @Override
    public int getLeftImageMsgBackgroundResId() {
        return R.drawable.demo_talk_pic_pop_l_bg;
    };

    /**
     * 获取左侧文本消息气泡背景id
     */
    @Override
    public int getLeftTextMsgBackgroundResId() {
       
        return R.drawable.demo_talk_pop_l_bg;
    };

    /**
     * 获取左侧地理位置消息气泡背景id
     */
    @Override
    public int getLeftGeoMsgBackgroundResId(com.alibaba.mobileim.conversation.a conversation) {
        return R.drawable.aliwx_comment_l_bg;
    };

    /**
     * 获取左侧定制消息气泡背景id，这里返回-1
     */
    @Override
    public int getLeftCustomMsgBackgroundResId(com.alibaba.mobileim.conversation.a conversation) {
        return -1;
    };

    /**
     * 获取右侧图片消息气泡背景id
     */
    @Override
    public int getRightImageMsgBackgroundResId() {
        return R.drawable.demo_talk_pic_pop_r_bg;
    };

    /**
     * 获取右侧文本消息气泡背景id
     */
    @Override
    public int getRightTextMsgBackgroundResId() {
        return R.drawable.demo_talk_pop_r_bg;
    };

    /**
     * 获取右侧地理位置消息气泡背景id
     */
    @Override
    public int getRightGeoMsgBackgroundResId(com.alibaba.mobileim.conversation.a conversation) {
        return R.drawable.aliwx_comment_r_bg;
    };

    /**
     * 获取右侧定制消息气泡背景id，这里返回-1
     */
    @Override
    public int getRightCustomMsgBackgroundResId(com.alibaba.mobileim.conversation.a conversation) {
        return -1;
    };
    
    /**
     * 是否需要在聊天界面中，将头像以圆角的形式展现
     * @return true 需要圆角头像  false 不需要圆角头像
     */
    @Override
    public boolean isNeedRoundRectHead() {
    	return false;
    }
    
    /**
     * 圆角半径
     */
    @Override
    public int getRoundRectRadius() {
		// The radius is 0, matching isNeedRoundRectHead returning false, so no rounded avatar is
		// requested.
		return 0;
    }
    
    /**
     * 需要在聊天界面中  将ImageMsg的图片以圆角的形式显示
     */
    @Override
    public boolean needRoundChattingImage() {
    	return false;
    }
    
    /**
     * 圆角的大小
     */
    @Override
    public float getRoundRadiusDps() {
    	// This radius is returned alongside needRoundChattingImage, which is false here, so image
    	// rounding is not requested.
    	return 12.6f;
    }
    
	/**
	 * 设置聊天界面的背景颜色，返回颜色的资源id
	 */
	@Override
	public int getChattingBackgroundResId() {
		return R.color.bg;
	}
    
	
	/**
	 * 是否需要隐藏该会话对应聊天界面的TitleView
	 * @return true 隐藏  false 显示
	 */
	@Override
	public boolean needHideTitleView(Fragment fragment, com.alibaba.mobileim.conversation.a conversation) {
		return false;
	}
	
	/**
	 * 获取会话对应聊天界面的自定义titleview
	 * @return 自定义titleview
	 */
	@Override
	public View getCustomTitleView(final Fragment fragment, Context context,
			LayoutInflater inflater, final com.alibaba.mobileim.conversation.a conversation) {
		// The RelativeLayout only serves as a parent for inflation so layout params resolve.
		// Because attachToRoot is false, the inflated view itself is returned and rootView is not
		// part of the result.
		RelativeLayout rootView = new RelativeLayout(context);
		View view = inflater.inflate(R.layout.demo_custom_chatting_title, rootView, false);
		TextView textView = (TextView) view.findViewById(R.id.title_im);
		//“group_type”：“0表示售前 1表示售后”
		final int groupType = SharedPrefsUtils.getInt2("KEY_IM_GOURPTYPE", 0);
		//“content_type”：“0表示商品 1表示订单”
		final int contentType = SharedPrefsUtils.getInt2("KEY_IM_CONTENTTYPE", 0);
		// Group type 0 gets the doctor service title. Any other stored value, not only 1, gets the
		// after-sale title.
		textView.setText(groupType == 0 ? context.getString(R.string.doctor_service): context.getString(R.string.after_service));
		TextView title = (TextView) view.findViewById(R.id.back);
		title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back view finishes the whole hosting activity, not just the fragment.
				fragment.getActivity().finish();
			}
		});
		initView(view, groupType, contentType);
		return view;
	}

	/**
	 * 填充顶部的商品或订单信息栏，并设置发送和关闭按钮
	 */
	private void initView(View view, final int groupType, int contentType) {
		
		// Every field stays empty unless a branch below fills it, which keeps the card hidden when
		// preferences are missing. productId stays 0 outside the presale product case.
		int productId = 0;
		String title = "";
		String content= "";
		String iamge= "";
		Button mButton = (Button) view.findViewById(R.id.bt_send);
		ImageView ivClose= (ImageView) view.findViewById(R.id.iv_close);
		ImageView ivMyOrderItemIcon = (ImageView) view.findViewById(R.id.iv_my_order_item_icon);
		final RelativeLayout rlTop =(RelativeLayout) view.findViewById(R.id.rl_top);
		// There are three cases. Presale product reads the goods history keys. Presale order and
		// every non-zero group type read the same order history keys, so those two differ only in
		// text colour and button label further down.
		if(groupType == 0){
			if (contentType == 0) {
				title =  SharedPrefsUtils.getString3("KEY_GOODS_HISTORY_NAME", "");
				// The stored price string is formatted into the order_price resource before
				// display.
				content = StringUtils.getFormattedString(R.string.order_price, SharedPrefsUtils.getString3("key_goods_history_price",""));
				iamge =  SharedPrefsUtils.getString3("key_goods_history_iamge", "");
				productId =	SharedPrefsUtils.getInt2("KEY_GOODS_HISTORY_PRODUCT_ID", 0);
			}else {
				title =  SharedPrefsUtils.getString3("KEY_ORDER_HISTORY_TRADE_ID","");
				content =  SharedPrefsUtils.getString3("KEY_ORDER_HISTORY_TRADE_TIME", "");
				iamge = SharedPrefsUtils.getString3("KEY_ORDER_HISTORY_IAMGE", "");
			}
			
		}else {
			title = SharedPrefsUtils.getString3("KEY_ORDER_HISTORY_TRADE_ID","");
			content = SharedPrefsUtils.getString3("KEY_ORDER_HISTORY_TRADE_TIME", "");
			iamge=  SharedPrefsUtils.getString3("KEY_ORDER_HISTORY_IAMGE", "");
		}
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView  tvContent= (TextView) view.findViewById(R.id.tv_content);
		// getAccount2 and getIm are dereferenced directly, so this requires a session that already
		// holds IM data.
		AccountLoginBean.Data.Im im = AccountSession.getInstance().getAccount2().getIm();
		
		// Group 0 targets the presale id, and any other group targets the after-sale id.
		EServiceContact contact = new EServiceContact("exampleshop", groupType == 0 ? im.getPresale() : im.getAftersale());
		contact.changeToMainAccount = true;
		contact.setNeedByPass(true);
		// The conversation is resolved once, when the title view is built, and reused by every tap
		// of the send button.
		final com.alibaba.mobileim.conversation.a conversation = AngApplication.mIMKit.getConversationService().getConversationCreater().a(contact);
		// Final copies are needed because the anonymous click listener can only capture
		// effectively final locals.
		final int finalProductId = productId;
		final String finalTitle = title;
		final String finalContent = content;
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YWMessage yWMessage = null;
				// Presale product sends a product page URL built from finalProductId; for example,
				// id 42 yields a path ending in product/42.shtml. Every other case sends the title
				// and content on two lines.
				if(groupType == 0){
					if(contentType == 0){
						String url ="http://www.shop.example/product/" + finalProductId +".shtml";
						yWMessage = com.alibaba.mobileim.conversation.g.a(url);
					}else yWMessage = com.alibaba.mobileim.conversation.g.a(finalTitle +"\n" +  finalContent);
				}else{
					yWMessage = com.alibaba.mobileim.conversation.g.a(finalTitle +"\n" +  finalContent);
				}
				// The message, 120L and a callback are passed together. Both onSuccess and onError
				// hide the card, so it is gone after any send attempt; onProgress does nothing.
				conversation.f().a(yWMessage,  120L, new IWxCallback() {
					@Override
					public void onSuccess(Object... arg0) {
						rlTop.setVisibility(View.GONE);
					}
					@Override
					public void onProgress(int arg0) {}
					@Override
					public void onError(int arg0, String arg1) {
						rlTop.setVisibility(View.GONE);
					}
				});
			}
		});
		
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlTop.setVisibility(View.GONE);
			}
		});
		
			
		// The card shows only when title, content and image are all non-empty. For example, an
		// order with no stored image keeps the card hidden.
		if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(iamge)){
			tvTitle.setText(title);
			tvContent.setText(content);
			// FileNameUtils adds _150_150 to the image's file name before ImageLoaderUtils loads
			// it.
			ImageLoaderUtils.displayImage(FileNameUtils.appendToFileName(iamge, "_150_150"), ivMyOrderItemIcon);
			rlTop.setVisibility(View.VISIBLE);
		}
		else rlTop.setVisibility(View.GONE);
		
		// Presale product content uses common_ff7800, and both order cases use common_141414.
		// Group type 1 also relabels the send button. Group types other than 0 and 1 keep the
		// layout's default colour and label.
		switch (groupType) {
		  case 0: 
			  if (contentType == 0) {
				tvContent.setTextColor(AngApplication.getContext().getResources().getColor(R.color.common_ff7800));
				
				
			}else {
				tvContent.setTextColor(AngApplication.getContext().getResources().getColor(R.color.common_141414));
			}
				
			  break;
		  case 1:
			  tvContent.setTextColor(AngApplication.getContext().getResources().getColor(R.color.common_141414));
			  mButton.setText("发给客服");
			  break;
		}
	}
	
	/**
	 * 聊天界面中图片浏览界面中头部的右按钮监听事件
	 * @param message  图片消息对象
	 */
	@Override
	public boolean onImagePreviewTitleButtonClick(Fragment fragment, YWMessage message) {
		// The toast is shown, and false is returned so this method does not claim the click.
		Toast.makeText(fragment.getActivity(), "你点击了该按钮~", Toast.LENGTH_SHORT).show();
		return false;
	}
	
	/**
	 * 返回图片保存的路径
	 */
	@Override
	public String getImageSavePath(Fragment fragment, YWMessage imageMessage) {
		return null;
	}
	
	/**
	 * 获取聊天界面头像默认的图片的resId
	 * 
	 * @return 图片的id
	 */
	@Override
	public int getDefaultHeadImageResId() {
		return R.drawable.head_pharmacist;
	}
}
