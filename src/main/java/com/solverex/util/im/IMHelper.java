/*
 * Opens customer-service chats and manages the IM login behind them. loginIm sends users to
 * LoginActivity when they have no session, or when their account lacks IM ids or pre-sale and
 * after-sale contact numbers. Otherwise it starts an IM login and registers a connection listener,
 * and both keep the shared AngApplication.isConnect flag current. startChatWithOrder stores the
 * chat and order context in shared preferences and runs loginIm. It then opens the chat at once if
 * isConnect is set, or logs in again and opens it from the success callback. parseProductId and
 * getDisplayName are standalone string helpers.
 */
package com.solverex.util.im;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.c;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.h;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.activity.login.LoginActivity;
import com.solverex.app.AngApplication;
import com.solverex.widget.dialog.ProgressDialog;
import com.solverex.task.bean.AccountLoginBean;
import com.solverex.task.bean.IMinfoBean;
import com.solverex.util.SharedPrefsUtils;
import com.solverex.util.StringUtils;
import com.solverex.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * im登陆辅助处理类
 *
 */
public class IMHelper {

    /**
     * 登录到IM
     */
    public static void loginIm(AccountLoginBean.Data.Account account) {

        // The intent is started from the application context rather than an Activity, so
        // FLAG_ACTIVITY_NEW_TASK is needed for startActivity to succeed.
        Intent intenttLogin = new Intent(AngApplication.getContext(), LoginActivity.class);
        intenttLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (!AccountSession.getInstance().isLoggedIn()) {
            AngApplication.getContext().startActivity(intenttLogin);
            ToastUtils.showMessage(AngApplication.getContext(), R.string.please_login);
            return;
        }

        // A zero pre-sale or after-sale number counts as missing, since startChatWithOrder uses
        // these as the service contact to chat with; any gap sends the user to log in again.
        if (null == account || null == account.getIm()
                || null == account.getIm().getOpenimuserid()|| null == account.getIm().getOpenimpwd()
                || 0 == account.getIm().getPresale()|| 0 == account.getIm().getAftersale()) {
            AngApplication.getContext().startActivity(intenttLogin);
            ToastUtils.showMessage(AngApplication.getContext(), R.string.please_login);
            return;
        }

        // Login runs asynchronously and only success changes state, by setting isConnect; errors
        // are ignored, so callers cannot assume the connection is up when this method returns.
        AngApplication.mIMKit.getLoginService().login(h.a(account.getIm().getOpenimuserid(),
                        account.getIm().getOpenimpwd()), new IWxCallback() {

            @Override
            public void onSuccess(Object... arg0) {
                AngApplication.isConnect = true;
            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onError(int errCode, String description) {
                // 如果登录失败,errCode为错误码,description是错误的具体描述信息
            }

        });

        // A new listener is registered on every call that gets past the checks above, after the
        // login has been started.
        registerConnectionListener();

    }

    /**
     * 监听IM连接状态
     */
    private static void registerConnectionListener() {
        // Only reconnect and disconnect events change the flag; the reconnecting phase leaves it
        // as it was.
        c.a().a(new IYWConnectionListener() {

            @Override
            public void onReConnecting() {
            }

            @Override
            public void onReConnected() {
                AngApplication.isConnect = true;
            }

            @Override
            public void onDisconnect(int code, String info) {
                AngApplication.isConnect = false;
            }
        });
    }

    /**
     * 启动聊天
     * @param context
     * @param groupType 群组类型   0: 售前客服，1：售后客服
     * @param contentType 咨询内容类型
     */
    public static void startChat(final Context context, int groupType, int contentType) {
        // A null order leaves any previously saved order keys in preferences untouched.
        startChatWithOrder(context, groupType, contentType, null);
    }

    /**
     * 启动聊天
     * @param context
     * @param groupType 群组类型   0: 售前客服，1：售后客服
     * @param contentType 咨询内容类型
     */
    public static void startChatWithOrder(final Context context, int groupType, int contentType,
            IMinfoBean.Data data) {

        // Any exception from this contact-service call is swallowed so the steps below still run.
        try {
            AngApplication.mIMKit.getContactService().e();
        } catch (Exception e) {
        }

        // These are saved before any early return below, so they are stored even when the user is
        // sent to log in instead.
        SharedPrefsUtils.saveInt("KEY_IM_GOURPTYPE", groupType);
        SharedPrefsUtils.saveInt("KEY_IM_CONTENTTYPE", contentType);

        if (null != data) {
            // The trade id and time are stored already formatted through the order_details_1 and
            // order_time string resources; the image is stored as given.
            SharedPrefsUtils.saveString(
                    "KEY_ORDER_HISTORY_TRADE_ID",
                    StringUtils.getFormattedString(R.string.order_details_1, data.getTradeid()));
            SharedPrefsUtils.saveString(
                    "KEY_ORDER_HISTORY_TRADE_TIME",
                    StringUtils.getFormattedString(R.string.order_time, data.getTime()));
            SharedPrefsUtils.saveString("KEY_ORDER_HISTORY_IAMGE", data.getImage());
        }

        // loginIm may redirect to LoginActivity and only starts an asynchronous login, so the
        // account and IM fields are checked again here and the method returns quietly if they are
        // unusable.
        IMHelper.loginIm(AccountSession.getInstance().getAccount2());

        if (null == AccountSession.getInstance().getAccount2()) {
            return;
        }

        AccountLoginBean.Data.Im im = AccountSession.getInstance().getAccount2().getIm();

        if (null == im || null == im.getOpenimuserid() || null == im.getOpenimpwd()
                || 0 == im.getPresale() || 0 == im.getAftersale()) {
            return;
        }

        final String user = im.getOpenimuserid();
        final String password = im.getOpenimpwd();
        int cntaccount = 0;
        // Example: groupType 0 picks the pre-sale number and 1 picks the after-sale number; any
        // other value leaves cntaccount at 0.
        if (groupType == 0) {
            cntaccount = im.getPresale();
        } else if (groupType == 1) {
            cntaccount = im.getAftersale();
        }

        // isConnect may still be false right after loginIm because that login completes later; in
        // that case a second login is started below and the chat opens from its success callback.
        if (AngApplication.isConnect) {
            // The contact is the fixed service name plus the chosen group number; getDisplayName
            // maps this same name back to the app name.
            EServiceContact evt = new EServiceContact("阿牛哥im", cntaccount);
            evt.setNeedByPass(true);
            evt.changeToMainAccount = true;
            Intent intent = AngApplication.mIMKit.getChattingActivityIntent(evt);
            context.startActivity(intent);

        } else {

            // A final copy is needed because the anonymous callback can only capture final locals.
            final int finalCntaccount = cntaccount;
            AngApplication.mIMKit.getLoginService().login(h.a(user, password), new IWxCallback() {

                @Override
                public void onSuccess(Object... arg0) {
                    AngApplication.isConnect = true;
                    ProgressDialog.dismissProgressDialog();
                    EServiceContact evt = new EServiceContact("阿牛哥im", finalCntaccount);
                    evt.setNeedByPass(true);
                    evt.changeToMainAccount = true;
                    Intent intent = AngApplication.mIMKit.getChattingActivityIntent(evt);
                    context.startActivity(intent);
                }

                @Override
                public void onProgress(int arg0) {
                    // The progress dialog is shown on progress events and dismissed on both
                    // success and error.
                    ProgressDialog.showProgressDialog(context);
                }

                @Override
                public void onError(int errCode, String description) {
                    // 如果登录失败,errCode为错误码,description是错误的具体描述信息
                    ToastUtils.showMessage(AngApplication.getContext(), "IM登录失败!" + description);
                    ProgressDialog.dismissProgressDialog();
                }
            });
        }

    }

    /*
     * 注销已经登录的用户
     */
    public static void logout2() {
        // Logout is asynchronous; only a failure is reported, by toast, and isConnect is not
        // changed here.
        AngApplication.mIMKit.getLoginService().logout(new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
            }

            @Override
            public void onError(int errCode, String description) {
                ToastUtils.showMessage(AngApplication.getContext(), "IM注销失败" + description);
            }

            @Override
            public void onProgress(int arg0) {
            }
        });
    }

    public static int parseProductId(String url) {

        int pid = -1;

        try {

            Pattern compile = null;

            if (url.startsWith("https://")) {
                compile = Pattern.compile("^https://www.shop.example/product/[0-9]*.shtml$");
            } else {
                compile = Pattern.compile("^http://www.shop.example/product/[0-9]*.shtml$");
            }

            Matcher matcher = compile.matcher(url.toLowerCase());
            boolean matches = matcher.matches();

            if (matches) {
                // The id is the text between the last slash and .shtml; it is checked again as
                // digits only before parsing.
                String sPid = url.substring(url.lastIndexOf("/") + 1, url.indexOf(".shtml"));
                Pattern productNumberPatternCompile = Pattern.compile("[0-9]*");
                matcher = productNumberPatternCompile.matcher(sPid);
                matches = matcher.matches();

                if (matches) {
                    pid = Integer.valueOf(sPid);
                }

            }
        } catch (Exception e) {
        }

        return pid;
    }

    /**
     * Maps the bare service contact name to the app name. For any other mark, every occurrence of
     * that name followed by a colon is removed, so "<name>:abc" becomes "abc". A null mark throws.
     */
    public static String getDisplayName(String mark) {

        if (mark.equals("阿牛哥im")){
            return AngApplication.getContext().getResources().getString(R.string.app_name);
        } else {
            return mark.replace("阿牛哥im:", "");
        }


    }
}
