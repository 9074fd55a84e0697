/*
 * Customises link taps in the chat page. In one-to-one and shop conversations, a tapped URL is
 * read as a product link and opens the goods detail screen. Other conversation types return false,
 * so this class does not claim the tap.
 */
package com.solverex.activity.im.openim;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.app.AngApplication;
import com.solverex.util.im.IMHelper;

/**
 * 个性化示例：聊天界面的全局操作功能定制
 */
public class ChattingOperationCustomSample extends IMChattingPageOperateion {

	public ChattingOperationCustomSample(Pointcut pointcut) {
		super(pointcut);
	}
	
	@Override
	public boolean onUrlClick(Fragment fragment, YWMessage message, String url, com.alibaba.mobileim.conversation.a conversation) {
		if (isP2PChat(conversation) || isShopChat(conversation)) {
        	// IMHelper.parseProductId takes the product id from the URL. The id goes to the detail
        	// screen as the PRODUCT_ID extra.
        	int productId = IMHelper.parseProductId(url);
            // The intent is built with the application context but started through the fragment,
            // so the detail screen launches from the chat's activity.
            Intent intent = new Intent(AngApplication.getContext(), GoodsDetailActivity.class);
            intent.putExtra("PRODUCT_ID", productId);
            fragment.startActivity(intent);
			// Returning true reports the tap as handled by this class.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Both type checks compare the conversation type by identity against the YWConversationType
	 * constants.
	 */
	private boolean isP2PChat(com.alibaba.mobileim.conversation.a conversation) {
		return conversation.getConversationType() == YWConversationType.P2P;
	}
	
	private boolean isShopChat(com.alibaba.mobileim.conversation.a conversation) {
		return conversation.getConversationType() == YWConversationType.SHOP;
	}
}
