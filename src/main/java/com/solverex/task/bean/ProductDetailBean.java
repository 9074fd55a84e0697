/*
 * Holds one product's detail page in a single Data: the image list, prices as Strings, the skus,
 * the common gifts, a ScoreExchange, the latest Comment, a description and four flags. Each Sku
 * repeats the image and price fields and adds a stock count and its own gifts, so per-sku values
 * can differ from the product-level ones. Gift is also used by ShopCartBean.Product, so a change
 * to Gift reaches the cart bean as well. setData is the only writer.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of ShopV2/ProductDetail: a product with its skus, gifts, score exchange and latest
 * comment.
 */
public class ProductDetailBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private int productid;
		private String productname;
		/**
		 * A list of images, unlike the single image String of a Sku; it is null when unset, not
		 * empty.
		 */
		private ArrayList<String> image;
		private String sellingprice;
		private String originalprice;
		private String freeshiplimit;
		private int shoppingcart;
		private String skuimage;
		private ArrayList<Sku> skus;
		/**
		 * These gifts belong to the product as a whole, and each Sku has its own gift list as
		 * well; the class does not merge the two.
		 */
		private ArrayList<Gift> commongift;
		private ScoreExchange scoreexchange;
		private Comment comment;
		private String desc;
		/**
		 * These four flags are read through isrx(), isstock(), isoffshelves() and iscollection(),
		 * and any flag left unset reads as false.
		 */
		private boolean isrx;
		private boolean isstock;
		private boolean isoffshelves;
		private boolean iscollection;

		public int getProductid() {
			return productid;
		}

		public String getProductname() {
			return productname;
		}

		public ArrayList<String> getImage() {
			return image;
		}

		public String getSellingprice() {
			return sellingprice;
		}

		public String getOriginalprice() {
			return originalprice;
		}

		public String getFreeshiplimit() {
			return freeshiplimit;
		}

		public int getShoppingcart() {
			return shoppingcart;
		}

		public String getSkuimage() {
			return skuimage;
		}

		public ArrayList<Sku> getSkus() {
			return skus;
		}

		public ArrayList<Gift> getCommongift() {
			return commongift;
		}

		public ScoreExchange getScoreexchange() {
			return scoreexchange;
		}

		public Comment getComment() {
			return comment;
		}

		public String getDesc() {
			return desc;
		}

		public boolean isrx() {
			return isrx;
		}

		public boolean isstock() {
			return isstock;
		}

		public boolean isoffshelves() {
			return isoffshelves;
		}

		public boolean iscollection() {
			return iscollection;
		}
	}

	public static class Sku implements Serializable {
		private int skuid;
		private String skutitle;
		private String image;
		private String sellingprice;
		private String originalprice;
		/**
		 * Each sku has its own int stock, which reads as 0 when unset, kept apart from the
		 * product-level isstock flag.
		 */
		private int stock;
		private ArrayList<Gift> gift;

		public int getSkuid() {
			return skuid;
		}

		public String getSkutitle() {
			return skutitle;
		}

		public String getImage() {
			return image;
		}

		public String getSellingprice() {
			return sellingprice;
		}

		public String getOriginalprice() {
			return originalprice;
		}

		public int getStock() {
			return stock;
		}

		public ArrayList<Gift> getGift() {
			return gift;
		}
	}

	/**
	 * A gift product that comes with the purchase.
	 */
	public static class Gift implements Serializable {
		private int giftproductid;
		private String gifttitle;
		private int count;

		public int getGiftproductid() {
			return giftproductid;
		}

		public String getGifttitle() {
			return gifttitle;
		}

		public int getCount() {
			return count;
		}
	}

	/**
	 * The user level the score price is for, and the exchange text.
	 */
	public static class ScoreExchange implements Serializable {
		private String level;
		private String exchange;

		public String getLevel() {
			return level;
		}

		public String getExchange() {
			return exchange;
		}
	}

	/**
	 * The latest comment and the total number of comments.
	 */
	public static class Comment implements Serializable {
		private String icon;
		private String mobile;
		/**
		 * Both this level and ScoreExchange.level are Strings, unlike the int customerlevel in
		 * MyScoreBean.
		 */
		private String level;
		private String content;
		private String comdate;
		/**
		 * This is the only count in Comment; the other fields hold single values of one comment,
		 * and an unset totalcount reads as 0.
		 */
		private int totalcount;

		public String getIcon() {
			return icon;
		}

		public String getMobile() {
			return mobile;
		}

		public String getLevel() {
			return level;
		}

		public String getContent() {
			return content;
		}

		public String getComdate() {
			return comdate;
		}

		public int getTotalcount() {
			return totalcount;
		}
	}
}
