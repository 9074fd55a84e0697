/*
 * Models the market home page answer as one Data object that holds every section: lists for the
 * banners, shortcuts, news, week choices and themes, plus single specail, highblood and
 * hyperglycemia objects. Each section has its own nested type, so a screen reads getData() once
 * and then renders each part from its getter. Any section that is never set reads as null.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of ShopV2/Home: every section of the market home page.
 */
public class HomeBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<Banner> banner;
		private ArrayList<ShortCut> shortcut;
		private ArrayList<News> news;
		/**
		 * specail groups three tiles in one object rather than a list, so each tile is reached by
		 * its own getter on Specail.
		 */
		private Specail specail;
		private ArrayList<WeekChoice> weekchoice;
		private Highblood highblood;
		private Hyperglycemia hyperglycemia;
		private ArrayList<Themes> themes;

		public ArrayList<Banner> getBanner() {
			return banner;
		}

		public ArrayList<ShortCut> getShortcut() {
			return shortcut;
		}

		public ArrayList<News> getNews() {
			return news;
		}

		public Specail getSpecail() {
			return specail;
		}

		public ArrayList<WeekChoice> getWeekchoice() {
			return weekchoice;
		}

		public Highblood getHighblood() {
			return highblood;
		}

		public Hyperglycemia getHyperglycemia() {
			return hyperglycemia;
		}

		public ArrayList<Themes> getThemes() {
			return themes;
		}
	}

	/**
	 * Type 1 opens the product whose id is content; any other type opens content as a web page.
	 */
	public static class Banner implements Serializable {
		private int type;
		private String image;
		/**
		 * content is a String for both banner kinds, so a product id arrives as text and must be
		 * parsed before it can match the int product ids used elsewhere.
		 */
		private String content;

		public int getType() {
			return type;
		}

		public String getImage() {
			return image;
		}

		public String getContent() {
			return content;
		}
	}

	/**
	 * A shortcut tile. type selects the screen it opens, and content is that screen's argument.
	 */
	public static class ShortCut implements Serializable {
		private int type;
		private String title;
		private String image;
		private String content;

		public int getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}

		public String getImage() {
			return image;
		}

		public String getContent() {
			return content;
		}
	}

	public static class News implements Serializable {
		private String recommend;
		private String title;
		private String url;

		public String getRecommend() {
			return recommend;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}
	}

	/**
	 * The three special tiles: the flash sale, maybe-like and new products.
	 */
	public static class Specail implements Serializable {
		/**
		 * sale is typed Sale, a subclass of SpecailItem, so it carries the countdown fields
		 * besides the shared title, subtitle and image; maylike and newproduct use the plain
		 * SpecailItem.
		 */
		private Sale sale;
		private SpecailItem maylike;
		private SpecailItem newproduct;

		public Sale getSale() {
			return sale;
		}

		public SpecailItem getMaylike() {
			return maylike;
		}

		public SpecailItem getNewproduct() {
			return newproduct;
		}
	}

	public static class SpecailItem implements Serializable {
		private String title;
		private String subtitle;
		private String image;

		public String getTitle() {
			return title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public String getImage() {
			return image;
		}
	}

	/**
	 * The flash sale tile. Its countdown is remainingtime minus servertime.
	 */
	public static class Sale extends SpecailItem {
		/**
		 * Example: a remainingtime of 5000 and a servertime of 2000 give a countdown of 3000, in
		 * whatever unit the two share. Both are longs, so values beyond the int range are kept.
		 */
		private long remainingtime;
		private long servertime;

		public long getRemainingtime() {
			return remainingtime;
		}

		public long getServertime() {
			return servertime;
		}
	}

	public static class WeekChoice implements Serializable {
		private int productid;
		private String title;
		private String image;
		/**
		 * price is a double, so sums of prices carry binary rounding and need formatting.
		 */
		private double price;

		public int getProductid() {
			return productid;
		}

		public String getTitle() {
			return title;
		}

		public String getImage() {
			return image;
		}

		public double getPrice() {
			return price;
		}
	}

	/**
	 * The high blood pressure tile. srctype 1 opens the product list; otherwise content is a web
	 * page.
	 */
	public static class Highblood implements Serializable {
		private String title;
		private String subtitle;
		private String image;
		/**
		 * srctype is an int, so an unset srctype reads 0 and the tile is treated as a web page
		 * with content as its address.
		 */
		private int srctype;
		private String content;

		public String getTitle() {
			return title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public String getImage() {
			return image;
		}

		public int getSrctype() {
			return srctype;
		}

		public String getContent() {
			return content;
		}
	}

	/**
	 * The high blood sugar tile, used like Highblood.
	 */
	public static class Hyperglycemia implements Serializable {
		/**
		 * Hyperglycemia repeats Highblood's fields but is a separate class, so code written for
		 * one type cannot take the other.
		 */
		private String title;
		private String subtitle;
		private String image;
		private int srctype;
		private String content;

		public String getTitle() {
			return title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public String getImage() {
			return image;
		}

		public int getSrctype() {
			return srctype;
		}

		public String getContent() {
			return content;
		}
	}

	public static class Themes implements Serializable {
		private String title;
		private String subtitle;
		private String image;
		/**
		 * Themes has only the url field as its target; unlike Banner, it has no type, so each
		 * theme has a single kind of destination.
		 */
		private String url;

		public String getTitle() {
			return title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public String getImage() {
			return image;
		}

		public String getUrl() {
			return url;
		}
	}
}
