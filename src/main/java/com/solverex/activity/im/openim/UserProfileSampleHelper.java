/*
 * Registers contact-profile callbacks on the IM kit's contact manager, so user ids starting with
 * exampleshop get a display name and, after a fetch, a nickname and avatar. onFetchContactInfo
 * answers synchronously from an in-memory cache. On a miss, it caches a placeholder named by
 * IMHelper.getDisplayName, starts an asynchronous profile fetch and returns the placeholder. The
 * fetch callback replaces or drops the cache entry and then calls the manager with that user id.
 * Nothing is registered unless enabled is true and the kit exists when registerProfileCallbacks
 * runs.
 */
package com.solverex.activity.im.openim;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.cloud.b.f;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.solverex.app.AngApplication;
import com.solverex.util.im.IMHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfileSampleHelper {

	private static final String TAG = UserProfileSampleHelper.class.getSimpleName();
    private static boolean enabled = true;
    /**
     * The cache is keyed by user id. Entries are never expired; they are only added in
     * onFetchContactInfo and replaced or removed by the fetch callback.
     */
    private static Map<String, IYWContact> contactCache = new HashMap<String, IYWContact>();

	public static void registerProfileCallbacks() {
		// enabled starts true and is not changed in this class, so here only a missing kit stops
		// registration.
		if (!enabled) {
			return;
		}
		
		YWIMKit imKit = AngApplication.mIMKit;
		if (imKit == null) {
			return;
		}
		com.alibaba.mobileim.contact.a contactManager = imKit.getIMCore().s();
		
		contactManager.a(new IYWContactHeadClickCallback(){
	        	@Override
	        	public Intent onShowProfileActivity(String userid, String appKey) {
	        		return null;
	        	}
	        }
	    );

		contactManager.a(new IYWCrossContactProfileCallback(){
				@Override
				public void updateContactInfo(Contact contact) {
				}
				
				@Override
				public Intent onShowProfileActivity(String userId, String appKey) {
					return null;
				}
				
				@Override
				public IYWContact onFetchContactInfo(final String userId, final String appKey) {
					// Ids without the exampleshop prefix get null, and so do null or empty ids.
					if (!isSampleContact(userId, appKey)) {
						return null;
					}
					final IYWContact userInfo;
					// A cache hit returns the stored contact without starting any fetch.
					IYWContact cacheContact = contactCache.get(userId);
					if (cacheContact != null) {
						userInfo = cacheContact;
						YWLog.d(TAG + "@profile", "onFetchContactInfo Hit! " + userInfo.toString());
					} else {
						// The placeholder is cached before the fetch starts, so repeated lookups
						// while the fetch is pending hit the cache instead of starting more
						// fetches.
						userInfo = new UserInfo(IMHelper.getDisplayName(userId), null, userId, appKey);
						contactCache.put(userId, userInfo);
						
						List<String> userIds = new ArrayList<String>();
						userIds.add(userId);
						YWLog.d(TAG + "@profile", "onFetchContactInfo Not-Hit! fetchUserProfile " + userId);
						contactManager.a(userIds, appKey, new IWxCallback(){
							@Override
							public void onProgress(int progress) {
								
							}

							@Override
							public void onError(int code, String info) {
								// On error the placeholder is removed, so the next lookup for this
								// user starts a new fetch.
								contactCache.remove(userId);
							}	
							@Override
							public void onSuccess(Object... result) {
								// A null or empty result leaves the placeholder cached, so that
								// user is not fetched again.
								if(result==null || result.length <= 0)
									return;
								YWLog.d(TAG + "@profile", "fetchUserProfile onSuccess " + userId);
								// result[0] is cast unchecked to a list. Its first element
								// supplies fObj.b as the nick and fObj.d as the avatar path, by
								// the UserInfo constructor's argument order.
								List<f> fList =(List<f>)result[0];
								// An empty list also leaves the placeholder in place.
								if(fList.size()>0){
									f fObj = fList.get(0);
									IYWContact userInfo = new UserInfo(fObj.b, fObj.d, userId, appKey);
									// The entry under the requested userId is removed, and the new
									// contact is stored under fObj.a. If fObj.a differs from
									// userId, later lookups for userId miss and fetch again.
									contactCache.remove(userId);
									contactCache.put(fObj.a, userInfo);
									YWLog.d(TAG + "@profile", "fetchUserProfile notifyContactProfileUpdate! " + userInfo.toString());
									
									// 拿到结果后，调用notifyContactProfileUpdate更新
									contactManager.b(userInfo.getUserId(), appKey);
								}
							}
								
						});
					}
					
					// The cached or placeholder contact is returned immediately. Fetched data only
					// reaches callers through later lookups.
					return userInfo;
				}
	        }
	    );
	}

	private static boolean isSampleContact(String userId, String appKey) {
		return !TextUtils.isEmpty(userId) && userId.startsWith("exampleshop");
	}
	
	/**
	 * A value holder for IYWContact whose fields are set only in its constructors.
	 */
	private static class UserInfo implements IYWContact {

		private String mUserNick;
		private String mAvatarPath;
		private String mUserId;
		private String mAppKey;
		private int mLocalResId;

		public UserInfo (String userNick, String funkyAvatarPath) {
			mUserNick = userNick;
			mAvatarPath = funkyAvatarPath;
		}
		
		public UserInfo (String userNick, String funkyAvatarPath, String userId, String appKey) {
			mUserNick = userNick;
			mAvatarPath = funkyAvatarPath;
			mUserId = userId;
			mAppKey = appKey;
		}
		
		public UserInfo (String userNick, int resId) {
			mUserNick = userNick;
			mLocalResId = resId;
		}

		@Override
		public String getShowName() {
			return mUserNick;
		}

		@Override
		public String getAvatarPath() {
			// A non-zero local resource id takes precedence over the path and is returned as its
			// decimal string; for example, resId 123 gives "123".
			if (mLocalResId != 0) {
				return mLocalResId + "";
			}
			return mAvatarPath;
		}

		@Override
		public String getAppKey() {
			return mAppKey;
		}

		@Override
		public String getUserId() {
			return mUserId;
		}

		@Override
		public String toString() {
			return "UserInfo{" +
					"mUserNick='" + mUserNick + '\'' +
					", mAvatarPath='" + mAvatarPath + '\'' +
					", mUserId='" + mUserId + '\'' +
					", mAppKey='" + mAppKey + '\'' +
					", mLocalResId=" + mLocalResId +
					'}';
		}
	}
}
