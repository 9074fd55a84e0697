/*
 * Keeps the login session in two places: the in-memory AngApplication.loginAccount and shared
 * preferences, so a login can be rebuilt after a restart. saveLoginAccount stores cookies, user
 * id, push id and token, then installs the account in memory and on the HTTP client and logs into
 * IM. logout blanks the token and cookie list and drops the in-memory, follow and IM state. The
 * user id stored under "key_privious_login_account" scopes every per-user entry, such as care ids
 * and profile fields, so it must be written before any of them are read or written.
 */
package com.solverex.account;

import android.text.TextUtils;

import com.solverex.app.AngApplication;
import com.solverex.cache.FollowCache;
import com.solverex.task.bean.AccountLoginBean;
import com.solverex.util.SharedPrefsUtils;
import com.solverex.util.im.IMHelper;

import java.util.Map;

public class AccountSession {

    /**
     * Created on the first getInstance call and shared after that.
     */
    private static AccountSession instance;

    private boolean loggedIn = false;

    private AccountSession() {
    }

    public static AccountSession getInstance() {
        if (instance == null) {
            instance = new AccountSession();
        }
        return instance;
    }

    /**
     * @param accountLogin required
     * @Description: save the valid login account info to preferences
     */
    public void saveLoginAccount(AccountLoginBean accountLogin) {
        saveCookies(accountLogin.getData().getCookieMap());
        // This has to come before the care-id check and applyLogin, because getMostCareId,
        // saveMostCareId, saveCareId and saveAccount all store their entries under this user id.
        SharedPrefsUtils.saveString("key_privious_login_account", accountLogin.getData().getUserId());
        SharedPrefsUtils.saveString("KEY_PRIVIOUS_JPUSH", accountLogin.getData().getJpush());

        saveToken(accountLogin.getData().getToken());
        // A user with cares but no most-care id on this device (new phone, new mobile as user id)
        // gets the answer's care id as the most-care and current care.
        if (accountLogin.getData().getCare() && TextUtils.isEmpty(getMostCareId())) {
            saveMostCareId(String.valueOf(accountLogin.getData().getCareid()));
            saveCareId(getMostCareId());
        }

        // applyLogin must run before the IM login, because getAccount2 reads the account from
        // AngApplication.loginAccount, which applyLogin sets.
        applyLogin(accountLogin);
        IMHelper.loginIm(getAccount2());
        SharedPrefsUtils.saveBoolean("key_scan_without_login", false);
    }

    /**
     * The stored user id and per-user entries are kept, so getPreviousLoginAccount still returns
     * the last user after logout.
     */
    public void logout() {
        clearCookieKeys();
        clearToken();
        // With no in-memory account, isLoggedIn turns false and getToken2 falls back to the stored
        // token, which was just blanked.
        AngApplication.loginAccount = null;
        AngApplication.httpClient.setCookies(null);
        FollowCache.getInstance().reset();
        IMHelper.logout2();
    }

    /**
     * The in-memory account is what isLoggedIn and getToken2 check, and the cookies go to the
     * shared HTTP client for later requests.
     */
    private void applyLogin(AccountLoginBean accountLogin) {
        AngApplication.loginAccount = accountLogin.getData();
        AngApplication.httpClient.setCookies(accountLogin.getData().getCookieMap());
        saveAccount(accountLogin.getData().getAccount());
    }

    /**
     * At startup AngApplication creates an in-memory account only when a non-empty token was
     * stored.
     */
    public boolean isLoggedIn() {
        return AngApplication.loginAccount != null;
    }

    private void clearCookieKeys() {
        SharedPrefsUtils.saveString("cookie_keys", "");
    }

    /**
     * Each cookie is saved under its own name, and the names are joined with a trailing comma
     * under "cookie_keys". For example, {sid=1, uid=2} gives "sid,uid," in the map's iteration
     * order. A null map saves nothing and leaves the old key list as it was.
     */
    private void saveCookies(Map<String, String> cookieStore) {
        if (null != cookieStore) {
            StringBuffer cookieKeys = new StringBuffer();
            for (Map.Entry entry : cookieStore.entrySet()) {
                cookieKeys.append(entry.getKey() + "" + ",");
                SharedPrefsUtils.saveString((String) entry.getKey(), (String) entry.getValue());
                System.out.println("Entry = " + entry.getKey());
            }
            SharedPrefsUtils.saveString("cookie_keys", cookieKeys.toString());
            System.out.println("cookieKeys = " + cookieKeys.toString());
        }
    }

    private void saveToken(String token) {
        SharedPrefsUtils.saveString("key_token", token);
    }

    private void clearToken() {
        SharedPrefsUtils.saveString("key_token", "");
    }

    /**
     * Uses the in-memory token when an account is loaded; otherwise it reads the stored token, as
     * AngApplication does at startup, and gives "" if none was stored.
     */
    public String getToken2() {
        return AngApplication.loginAccount != null ?
                AngApplication.loginAccount.getToken()
                : SharedPrefsUtils.getString3("key_token", "");
    }

    public String getPreviousLoginAccount() {
        return SharedPrefsUtils.getString3("key_privious_login_account", "");
    }

    public String getPreviousJpush() {
        return SharedPrefsUtils.getString3("KEY_PRIVIOUS_JPUSH", "");
    }

    public void saveCareId(String careId) {
        SharedPrefsUtils.saveString(getPreviousLoginAccount(), "key_care_id", careId);
    }

    /**
     * Returns the last user's current care id, falls back to the most-care id, and gives "" when
     * both are absent.
     */
    public String getCareId() {
        String userId = getPreviousLoginAccount();
        String careId = SharedPrefsUtils.getString2(userId, "key_care_id", "");
        if (TextUtils.isEmpty(careId)) {
            careId = SharedPrefsUtils.getString2(userId, "key_most_care_id", "");
        }
        return careId;
    }

    public void saveMostCareId(String careId) {
        SharedPrefsUtils.saveString(getPreviousLoginAccount(), "key_most_care_id", careId);
    }

    public String getMostCareId() {
        return SharedPrefsUtils.getString2(getPreviousLoginAccount(), "key_most_care_id", "");
    }

    /**
     * Entries are keyed by the stored user id, so saveLoginAccount must save that id first. IM
     * fields are written only when the account carries an IM object, and a null account writes
     * nothing.
     */
    public void saveAccount(AccountLoginBean.Data.Account account) {
        if (null != account) {
            String userId = getPreviousLoginAccount();
            SharedPrefsUtils.saveString(userId, "key_user_score", account.getScore());
            SharedPrefsUtils.saveString(userId, "key_user_rank", account.getRank());
            SharedPrefsUtils.saveString(userId, "key_user_head", account.getHead());
            SharedPrefsUtils.saveString(userId, "key_user_nickname", account.getNickname());
            SharedPrefsUtils.saveString(userId, "key_user_mobile", account.getMobile());

            SharedPrefsUtils.saveString(userId, "key_accompany_count", account.getAccompany());
            SharedPrefsUtils.saveString(userId, "key_care_count", account.getCarecount());
            SharedPrefsUtils.saveString(userId, "key_collection_count", account.getCollcount());
            if (account.getIm() != null) {
                SharedPrefsUtils.saveString(userId, "key_openimuserid", account.getIm().getOpenimuserid());
                SharedPrefsUtils.saveString(userId, "key_openimpwd", account.getIm().getOpenimpwd());
                SharedPrefsUtils.saveInt(userId, "key_presale", account.getIm().getPresale());
                SharedPrefsUtils.saveInt(userId, "key_aftersale", account.getIm().getAftersale());
            }
        }
    }

    /**
     * Reverse of saveAccount: it rebuilds the account from the entries saved under the in-memory
     * user id, with "" and 0 for missing values. An IM object is always attached, so
     * getAccount().getIm() is non-null afterwards. It does nothing when no account is in memory.
     */
    public void restoreAccount() {
        if (null != AngApplication.loginAccount) {
            AccountLoginBean.Data.Account account = new AccountLoginBean.Data.Account();
            AccountLoginBean.Data.Im im = new AccountLoginBean.Data.Im();
            String userId = AngApplication.loginAccount.getUserId();
            account.setScore(SharedPrefsUtils.getString2(userId, "key_user_score", ""));
            account.setRank(SharedPrefsUtils.getString2(userId, "key_user_rank", ""));
            account.setHead(SharedPrefsUtils.getString2(userId, "key_user_head", ""));
            account.setNickname(SharedPrefsUtils.getString2(userId, "key_user_nickname", ""));
            account.setMobile(SharedPrefsUtils.getString2(userId, "key_user_mobile", ""));

            account.setAccompany(SharedPrefsUtils.getString2(userId, "key_accompany_count", ""));
            account.setCarecount(SharedPrefsUtils.getString2(userId, "key_care_count", ""));
            account.setCollcount(SharedPrefsUtils.getString2(userId, "key_collection_count", ""));

            im.setOpenimuserid(SharedPrefsUtils.getString2(userId, "key_openimuserid", ""));
            im.setOpenimpwd(SharedPrefsUtils.getString2(userId, "key_openimpwd", ""));
            im.setPresale(SharedPrefsUtils.getInt3(userId, "key_presale", 0));
            im.setAftersale(SharedPrefsUtils.getInt3(userId, "key_aftersale", 0));

            account.setIm(im);
            AngApplication.loginAccount.setAccount(account);
        }
    }

    /**
     * Null when no account is in memory.
     */
    public AccountLoginBean.Data.Account getAccount2() {
        return AngApplication.loginAccount != null ? AngApplication.loginAccount.getAccount() : null;
    }


}
