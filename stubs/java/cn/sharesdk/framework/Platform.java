/*
 * Stand-in for the ShareSDK library (cn.sharesdk.framework), which can't be had here. Written from
 * the app's callers only.
 */
package cn.sharesdk.framework;

/**
 * One share platform (a social network). The stand-in offers none, so nothing extends it.
 */
public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;

	public abstract String getName();

	public abstract void setPlatformActionListener(PlatformActionListener listener);

	public abstract void share(ShareParams params);

	/** What to share. */
	public static class ShareParams {
		private String title;
		private String text;
		private String url;
		private String imageUrl;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
