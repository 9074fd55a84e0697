package com.solverex.task.bean;

import java.io.Serializable;

/**
 * The old market home page.
 */
public class ShopHomeBean extends BaseBean {

	/**
	 * A theme shortcut, passed to the theme screen.
	 */
	public static class Shortcut implements Serializable {
		private int categoryid;
		private String title;

		public int getCategoryid() {
			return categoryid;
		}

		public String getTitle() {
			return title;
		}
	}
}
