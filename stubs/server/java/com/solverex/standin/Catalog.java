package com.solverex.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The goods the stand-in backend sells: products with their SKUs, prices and stock. The market
 * paths (ShopApi) show them; the cart, order and payment paths (TradeApi) sell them.
 */
public class Catalog {

	/** One way to buy a product (colour, pack size...). */
	public static class Sku {
		public int skuid;
		public String skutitle;
		public double sellingprice;
		public double originalprice;
		public int stock;
	}

	public static class Product {
		public int productid;
		public String productname;
		public String desc;
		/** image paths on the stand-in (served as placeholders) */
		public String image;
		public int categoryid;
		public boolean isrx;
		public boolean isoffshelves;
		public int salecount;
		/** When the product went on sale (ms). */
		public long published;
		/** The product given free with each one bought, 0 for none. */
		public int giftid;
		public final List<Sku> skus = new ArrayList<Sku>();

		public Sku sku(int skuid) {
			for (Sku s : skus) {
				if (s.skuid == skuid) {
					return s;
				}
			}
			return null;
		}

		public double price() {
			return skus.get(0).sellingprice;
		}

		public int stock() {
			int n = 0;
			for (Sku s : skus) {
				n += s.stock;
			}
			return n;
		}
	}

	/** Categories: id to title. */
	public final Map<Integer, String> categories = new LinkedHashMap<Integer, String>();
	public final Map<Integer, Product> products = new LinkedHashMap<Integer, Product>();
	/** Orders at or above this total ship free. */
	public final double freeShipLimit = 99;
	private int nextSkuId = 1;

	public Catalog() {
		categories.put(1, "血压计");
		categories.put(2, "血糖仪");
		categories.put(3, "保健品");
		categories.put(4, "处方药");
		add(101, "电子血压计 BP-A1", 1, false, 80, 299, 399, "白色", "蓝色");
		add(102, "手腕式血压计 BP-W2", 1, false, 30, 199, 259, "标准款");
		add(201, "血糖仪 GL-1 套装", 2, false, 120, 159, 199, "单机", "含50片试纸");
		add(202, "血糖试纸 50片", 2, false, 500, 69, 89, "50片");
		add(301, "深海鱼油软胶囊", 3, false, 60, 128, 168, "100粒", "200粒");
		add(401, "缬沙坦胶囊", 4, true, 20, 36.5, 42, "7粒装");
		Product off = add(302, "蜂胶软胶囊（已下架）", 3, false, 5, 88, 98, "60粒");
		off.isoffshelves = true;
		products.get(202).skus.get(0).stock = 0;
		add(103, "家用臂式血压计 BP-H3", 1, false, 45, 239, 299, "标准款", "语音款");
		add(203, "一次性采血针 100支", 2, false, 300, 19.9, 25, "100支");
		add(402, "二甲双胍缓释片", 4, true, 15, 28, 32, "30片装");
		products.get(201).giftid = 203;
		long day = 24L * 3600 * 1000;
		int[] daysAgo = {60, 45, 28, 35, 90, 20, 120, 2, 9, 2};
		int i = 0;
		for (Product p : products.values()) {
			p.published = System.currentTimeMillis() - daysAgo[i++] * day;
		}
	}

	private Product add(int id, String name, int category, boolean rx, int sales, double price, double original,
			String... skuTitles) {
		Product p = new Product();
		p.productid = id;
		p.productname = name;
		p.desc = name + "，正品保证，全国包邮满" + (int) freeShipLimit + "元。";
		p.image = "img/product" + id + ".png";
		p.categoryid = category;
		p.isrx = rx;
		p.salecount = sales;
		for (int i = 0; i < skuTitles.length; i++) {
			Sku s = new Sku();
			s.skuid = nextSkuId++;
			s.skutitle = skuTitles[i];
			s.sellingprice = price + i * 50;
			s.originalprice = original + i * 50;
			s.stock = 100;
			p.skus.add(s);
		}
		products.put(id, p);
		return p;
	}

	public Product product(int id) {
		Product p = products.get(id);
		if (p == null) {
			throw new StandInServer.ApiError(-1, "商品不存在");
		}
		return p;
	}
}
