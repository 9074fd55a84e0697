package com.solverex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The market paths (ShopV2/*, Shop/*, Category/*) of the stand-in backend: goods, categories, home page, evaluations, collections.
 * It also keeps the users' carts (filled by ShoppingCart/Add here, read and changed by the other ShoppingCart/* paths in TradeApi),
 * the arrival notices (Account/StuffInfo) and the buy-now preview (Trade/BuyNowPreView) that starts from the goods page.
 */
public class ShopApi {

	/** One line of a user's cart. */
	public static class CartLine {
		public int scid;
		public int productid;
		public int skuid;
		public int count;
		public boolean ischeck;
	}

	/** A buyer's evaluation of a product. score 4-5 counts as good, 3 as middling, 1-2 as bad. */
	public static class Comment {
		public int productid;
		public String mobile;
		public String icon;
		public String level;
		public long time;
		public String sku;
		public String content;
		public int score;
		public List<String> images = new ArrayList<String>();
	}

	/** A category of one of the market's category trees, or a subcategory holding products. */
	static class Node {
		final int id;
		final String title;
		final int type;
		final List<Node> subs = new ArrayList<Node>();
		final int[] products;

		Node(int id, String title, int type, int... products) {
			this.id = id;
			this.title = title;
			this.type = type;
			this.products = products;
		}

		Node sub(int id, String title, int... products) {
			subs.add(new Node(id, title, type, products));
			return this;
		}
	}

	/** The category trees, by CateType: 0 by specialty, 1 by symptom, 2 all categories. */
	static final int TREE_PROFESSIONAL = 0, TREE_SYMPTOMS = 1, TREE_CATEGORIES = 2;
	static final long HOUR = 3600L * 1000, DAY = 24 * HOUR;
	/** A flash-sale slot lasts two hours. */
	static final long SLOT = 2 * HOUR;
	/** The products on sale in the slot before the current one, the current one and the two after it. */
	static final int[][] FLASH_PRODUCTS = {{102, 301}, {101, 201, 202}, {103, 401}, {301, 203}};
	static final String SHOP_NAME = "阿牛哥健康商城";

	private final StandInServer server;
	/** Each user's cart, by user id, in the order the lines were added. */
	public final Map<String, List<CartLine>> carts = new LinkedHashMap<String, List<CartLine>>();
	public int nextScid = 1;
	/** Each user's collected products (product id to the time it was collected), by user id. */
	public final Map<String, Map<Integer, Long>> collections = new LinkedHashMap<String, Map<Integer, Long>>();
	/** The users who asked to be told when a product is back in stock, by product id. */
	public final Map<Integer, Set<String>> arrivalNotices = new LinkedHashMap<Integer, Set<String>>();
	public final List<Comment> comments = new ArrayList<Comment>();
	final List<List<Node>> trees = new ArrayList<List<Node>>();

	ShopApi(StandInServer server) {
		this.server = server;
		seed();
		server.on("ShopV2/Home", this::home);
		server.on("ShopV2/More", this::more);
		server.on("ShopV2/FasetBuy", this::flashSale);
		server.on("ShopV2/MayLike", this::mayLike);
		server.on("ShopV2/NewPublish", this::newPublish);
		server.on("ShopV2/HighBloodProduct", this::highBloodProduct);
		server.on("ShopV2/SmartDevice", this::smartDevice);
		server.on("ShopV2/ProductDetail", this::productDetail);
		server.on("ShopV2/Comment", this::comments);
		server.on("Category/Professional", req -> labels(TREE_PROFESSIONAL));
		server.on("Category/SubProfessional", req -> subs(req, TREE_PROFESSIONAL));
		server.on("Category/Symptoms", req -> labels(TREE_SYMPTOMS));
		server.on("Category/SubSymptoms", req -> subs(req, TREE_SYMPTOMS));
		server.on("Category/Categories", req -> labels(TREE_CATEGORIES));
		server.on("Category/SubCategories", req -> subs(req, TREE_CATEGORIES));
		server.on("Category/Products", this::categoryProducts);
		server.on("Shop/Search", this::search);
		server.on("Shop/AllCategory", this::allCategory);
		server.on("Shop/CategoryProduct", this::categoryProduct);
		server.on("Shop/Category", this::category);
		server.on("Shop/CollectionHandler", this::collect);
		server.on("Account/DeleteCollection", this::uncollect);
		server.on("Account/CollectionList", this::collectionList);
		server.on("Account/StuffInfo", this::arrivalNotice);
		server.on("ShoppingCart/Add", this::addToCart);
		server.on("ShoppingCart/Count", req -> count("count", cartCount(req.me())));
		server.on("Trade/BuyNowPreView", this::buyNowPreview);
	}

	private void seed() {
		List<Node> professional = new ArrayList<Node>();
		professional.add(new Node(10, "心血管科", TREE_PROFESSIONAL).sub(1001, "血压监测", 101, 102, 103)
				.sub(1002, "降压用药", 401));
		professional.add(new Node(11, "内分泌科", TREE_PROFESSIONAL).sub(1101, "血糖监测", 201, 202, 203)
				.sub(1102, "降糖用药", 402));
		professional.add(new Node(12, "营养科", TREE_PROFESSIONAL).sub(1201, "膳食补充", 301, 302));
		List<Node> symptoms = new ArrayList<Node>();
		symptoms.add(new Node(20, "高血压", TREE_SYMPTOMS).sub(2001, "头晕头痛", 101, 102, 103, 401)
				.sub(2002, "血脂偏高", 301));
		symptoms.add(new Node(21, "高血糖", TREE_SYMPTOMS).sub(2101, "口渴多饮", 201, 202, 203, 402));
		List<Node> categories = new ArrayList<Node>();
		for (Map.Entry<Integer, String> e : server.catalog.categories.entrySet()) {
			Node label = new Node(e.getKey(), e.getValue(), TREE_CATEGORIES);
			List<Integer> ids = new ArrayList<Integer>();
			for (Catalog.Product p : server.catalog.products.values()) {
				if (p.categoryid == e.getKey()) {
					ids.add(p.productid);
				}
			}
			int[] all = new int[ids.size()];
			for (int i = 0; i < all.length; i++) {
				all[i] = ids.get(i);
			}
			categories.add(label.sub(300 + e.getKey(), "全部" + e.getValue(), all));
		}
		trees.add(professional);
		trees.add(symptoms);
		trees.add(categories);

		long now = System.currentTimeMillis();
		comment(101, "138****2233", 5, now - 2 * DAY, "白色", "测量准确，操作简单，老人也会用。", "img/comment1.png");
		comment(101, "139****5566", 5, now - 5 * DAY, "蓝色", "物流很快，包装完好。");
		comment(101, "137****8899", 4, now - 9 * DAY, "白色", "不错，就是袖带有点紧。");
		comment(101, "135****1010", 3, now - 15 * DAY, "白色", "一般吧，屏幕字有点小。");
		comment(101, "136****4455", 1, now - 20 * DAY, "蓝色", "用了一周就坏了。");
		comment(201, "158****7788", 5, now - 3 * DAY, "含50片试纸", "送的采血针很实用。");
		comment(201, "186****9900", 4, now - 12 * DAY, "单机", "读数快，和医院的差不多。");
		comment(301, "133****1212", 5, now - 7 * DAY, "100粒", "一直在吃，回购。");
	}

	private void comment(int productId, String mobile, int score, long time, String sku, String content, String... images) {
		Comment c = new Comment();
		c.productid = productId;
		c.mobile = mobile;
		c.icon = "img/avatar.png";
		c.level = String.valueOf(1 + comments.size() % 5);
		c.score = score;
		c.time = time;
		c.sku = sku;
		c.content = content;
		c.images.addAll(Arrays.asList(images));
		comments.add(c);
	}

	// ---- helpers

	private String img(String path) {
		return server.url(path);
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static String date(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	private static JsonObject count(String key, int n) {
		JsonObject o = new JsonObject();
		o.addProperty(key, n);
		return o;
	}

	static JsonObject wrap(String key, JsonElement list) {
		JsonObject o = new JsonObject();
		o.add(key, list);
		return o;
	}

	/** The products that are on sale, in catalog order. */
	private List<Catalog.Product> onShelf() {
		List<Catalog.Product> list = new ArrayList<Catalog.Product>();
		for (Catalog.Product p : server.catalog.products.values()) {
			if (!p.isoffshelves) {
				list.add(p);
			}
		}
		return list;
	}

	private List<Catalog.Product> onShelf(int... ids) {
		List<Catalog.Product> list = new ArrayList<Catalog.Product>();
		for (int id : ids) {
			Catalog.Product p = server.catalog.products.get(id);
			if (p != null && !p.isoffshelves) {
				list.add(p);
			}
		}
		return list;
	}

	private List<Catalog.Product> bySales() {
		List<Catalog.Product> list = onShelf();
		Collections.sort(list, new Comparator<Catalog.Product>() {
			@Override
			public int compare(Catalog.Product a, Catalog.Product b) {
				return b.salecount - a.salecount;
			}
		});
		return list;
	}

	/** Page pageindex (from 1) of pagesize items. */
	static <T> List<T> page(List<T> list, StandInServer.Req req, String sizeName, String indexName, int defSize) {
		int size = req.getInt(sizeName, defSize);
		int index = req.getInt(indexName, 1);
		int from = Math.max(0, (index - 1) * size);
		if (size <= 0 || from >= list.size()) {
			return new ArrayList<T>();
		}
		return list.subList(from, Math.min(list.size(), from + size));
	}

	/** A product row of the lists: id, name, picture, price and whether it comes with a gift. */
	private JsonObject row(Catalog.Product p, String nameKey, String priceKey) {
		JsonObject o = new JsonObject();
		o.addProperty("productid", p.productid);
		o.addProperty(nameKey, p.productname);
		o.addProperty("image", img(p.image));
		o.addProperty(priceKey, p.price());
		o.addProperty("salecount", p.salecount);
		o.addProperty("gift", p.giftid != 0);
		return o;
	}

	private JsonArray rows(List<Catalog.Product> list) {
		JsonArray a = new JsonArray();
		for (Catalog.Product p : list) {
			a.add(row(p, "productname", "price"));
		}
		return a;
	}

	private Catalog.Product forSale(StandInServer.Req req, String idName) {
		Catalog.Product p = server.catalog.product(req.getInt(idName, -1));
		if (p.isoffshelves) {
			throw new StandInServer.ApiError(-1, "商品已下架");
		}
		return p;
	}

	// ---- home, flash sale and the product lists

	/** ShopV2/Home: banner, shortcuts, news, the three special tiles, weekly picks, BP/sugar tiles, themes. */
	private Object home(StandInServer.Req req) {
		JsonObject d = new JsonObject();
		JsonArray banner = new JsonArray();
		banner.add(link(1, "img/banner1.png", "101"));
		banner.add(link(2, "img/banner2.png", server.url("activity/spring.html")));
		d.add("banner", banner);

		JsonArray shortcut = new JsonArray();
		shortcut.add(shortcut(0, "专科", ""));
		shortcut.add(shortcut(1, "症状", ""));
		shortcut.add(shortcut(3, "智能设备", ""));
		shortcut.add(shortcut(4, "全部分类", ""));
		shortcut.add(shortcut(5, "高血压", "1"));
		shortcut.add(shortcut(6, "高血糖", "2"));
		shortcut.add(shortcut(2, "健康资讯", server.url("news/index.html")));
		shortcut.add(shortcut(2, "用药指南", server.url("guide/index.html")));
		d.add("shortcut", shortcut);

		JsonArray news = new JsonArray();
		news.add(news("热门", "冬季血压波动大，早晚各测一次", server.url("news/1.html")));
		news.add(news("新品", "家用臂式血压计 BP-H3 上架", server.url("news/2.html")));
		d.add("news", news);

		long now = System.currentTimeMillis();
		JsonObject specail = new JsonObject();
		JsonObject sale = tile("今日必抢", "限时特价 每两小时一场", "img/sale.png");
		sale.addProperty("remainingtime", slotStart(now) + SLOT);
		sale.addProperty("servertime", now);
		specail.add("sale", sale);
		specail.add("maylike", tile("猜你喜欢", "为你挑选的好货", "img/maylike.png"));
		specail.add("newproduct", tile("新品上架", "每周上新", "img/new.png"));
		d.add("specail", specail);

		JsonArray week = new JsonArray();
		for (Catalog.Product p : weekChoice()) {
			week.add(row(p, "title", "price"));
		}
		d.add("weekchoice", week);

		JsonObject highblood = tile("高血压专区", "测量、用药、调理", "img/highblood.png");
		highblood.addProperty("srctype", 1);
		highblood.addProperty("content", "1");
		d.add("highblood", highblood);
		JsonObject hyperglycemia = tile("高血糖专区", "监测、控糖", "img/hyperglycemia.png");
		hyperglycemia.addProperty("srctype", 1);
		hyperglycemia.addProperty("content", "2");
		d.add("hyperglycemia", hyperglycemia);

		JsonArray themes = new JsonArray();
		JsonObject t1 = tile("父母健康季", "血压计满299减30", "img/theme1.png");
		t1.addProperty("url", server.url("theme/parents.html"));
		themes.add(t1);
		JsonObject t2 = tile("控糖好物", "试纸囤货价", "img/theme2.png");
		t2.addProperty("url", server.url("theme/sugar.html"));
		themes.add(t2);
		d.add("themes", themes);
		return d;
	}

	/** The weekly picks: the four best sellers. */
	private List<Catalog.Product> weekChoice() {
		List<Catalog.Product> list = bySales();
		return list.subList(0, Math.min(4, list.size()));
	}

	private JsonObject link(int type, String image, String content) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.addProperty("image", img(image));
		o.addProperty("content", content);
		return o;
	}

	private JsonObject shortcut(int type, String title, String content) {
		JsonObject o = link(type, "img/shortcut" + type + ".png", content);
		o.addProperty("title", title);
		return o;
	}

	private static JsonObject news(String recommend, String title, String url) {
		JsonObject o = new JsonObject();
		o.addProperty("recommend", recommend);
		o.addProperty("title", title);
		o.addProperty("url", url);
		return o;
	}

	private JsonObject tile(String title, String subtitle, String image) {
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.addProperty("subtitle", subtitle);
		o.addProperty("image", img(image));
		return o;
	}

	/** ShopV2/More(pagesize, pageindex): the goods on sale, page by page. */
	private Object more(StandInServer.Req req) {
		return wrap("products", rows(page(onShelf(), req, "pagesize", "pageindex", 8)));
	}

	static long slotStart(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY) / 2 * 2);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * ShopV2/FasetBuy: the slot before the current one (status 0, ended), the current one (1, running: its
	 * remaintime is when it ends) and the next two (2, not started: remaintime is when they start).
	 */
	private Object flashSale(StandInServer.Req req) {
		long now = System.currentTimeMillis();
		long current = slotStart(now);
		JsonArray times = new JsonArray();
		for (int i = 0; i < FLASH_PRODUCTS.length; i++) {
			long start = current + (i - 1) * SLOT;
			int status = i == 0 ? 0 : i == 1 ? 1 : 2;
			JsonObject t = new JsonObject();
			t.addProperty("title", date(start, "HH:mm"));
			t.addProperty("subtitle", status == 0 ? "已结束" : status == 1 ? "抢购中" : "即将开始");
			t.addProperty("status", status);
			t.addProperty("remaintime", status == 2 ? start : start + SLOT);
			JsonArray products = new JsonArray();
			for (Catalog.Product p : onShelf(FLASH_PRODUCTS[i])) {
				JsonObject o = new JsonObject();
				o.addProperty("productid", p.productid);
				o.addProperty("productname", p.productname);
				o.addProperty("image", img(p.image));
				o.addProperty("sellingprice", money(p.price()));
				o.addProperty("originalprice", money(p.skus.get(0).originalprice));
				o.addProperty("soldcount", String.valueOf(p.salecount));
				o.addProperty("soldpercent", p.salecount * 100 / (p.salecount + p.stock()));
				o.addProperty("status", p.stock() == 0 ? 1 : 0);
				o.addProperty("remindstatus", 0);
				products.add(o);
			}
			t.add("products", products);
			times.add(t);
		}
		JsonObject d = new JsonObject();
		d.addProperty("servertime", now);
		d.add("times", times);
		return d;
	}

	/** ShopV2/MayLike: the best sellers, leaving out what the user already collected. */
	private Object mayLike(StandInServer.Req req) {
		Map<Integer, Long> collected = req.user == null ? null : collections.get(req.user.userId);
		JsonArray a = new JsonArray();
		for (Catalog.Product p : bySales()) {
			if (collected != null && collected.containsKey(p.productid)) {
				continue;
			}
			JsonObject o = row(p, "title", "price");
			o.addProperty("description", p.desc);
			a.add(o);
		}
		return wrap("products", a);
	}

	/** ShopV2/NewPublish: the goods published in the last 30 days, newest first, one section per day. */
	private Object newPublish(StandInServer.Req req) {
		List<Catalog.Product> list = onShelf();
		Collections.sort(list, new Comparator<Catalog.Product>() {
			@Override
			public int compare(Catalog.Product a, Catalog.Product b) {
				return Long.compare(b.published, a.published);
			}
		});
		long since = System.currentTimeMillis() - 30 * DAY;
		Map<String, JsonArray> sections = new LinkedHashMap<String, JsonArray>();
		for (Catalog.Product p : list) {
			if (p.published < since) {
				continue;
			}
			String day = date(p.published, "MM月dd日");
			if (!sections.containsKey(day)) {
				sections.put(day, new JsonArray());
			}
			sections.get(day).add(row(p, "productname", "price"));
		}
		JsonArray a = new JsonArray();
		for (Map.Entry<String, JsonArray> e : sections.entrySet()) {
			JsonObject s = new JsonObject();
			s.addProperty("time", e.getKey());
			s.add("products", e.getValue());
			a.add(s);
		}
		return wrap("sections", a);
	}

	/** ShopV2/HighBloodProduct(id): the high blood pressure (1) or high blood sugar (2) area, by child category. */
	private Object highBloodProduct(StandInServer.Req req) {
		String id = req.require("id");
		JsonArray child = new JsonArray();
		if ("1".equals(id)) {
			child.add(child("血压计", 101, 102, 103));
			child.add(child("降压药", 401));
			child.add(child("调理保健", 301));
		} else if ("2".equals(id)) {
			child.add(child("血糖仪", 201));
			child.add(child("试纸耗材", 202, 203));
			child.add(child("降糖药", 402));
		} else {
			throw new StandInServer.ApiError(-1, "专区不存在");
		}
		return wrap("child", child);
	}

	private JsonObject child(String title, int... ids) {
		JsonArray products = new JsonArray();
		for (Catalog.Product p : onShelf(ids)) {
			JsonObject o = new JsonObject();
			o.addProperty("productid", p.productid);
			o.addProperty("producttitle", p.productname);
			o.addProperty("productshorttitle", p.desc);
			o.addProperty("image", img(p.image));
			o.addProperty("price", money(p.price()));
			o.addProperty("salecount", p.salecount);
			o.addProperty("iscontaingift", p.giftid != 0);
			products.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("childcategory", title);
		o.add("products", products);
		return o;
	}

	/** ShopV2/SmartDevice: the measuring devices, one group per kind. */
	private Object smartDevice(StandInServer.Req req) {
		JsonArray items = new JsonArray();
		items.add(device("血压计", 101, 102, 103));
		items.add(device("血糖仪", 201));
		return wrap("items", items);
	}

	private JsonObject device(String keyword, int... ids) {
		JsonArray products = new JsonArray();
		for (Catalog.Product p : onShelf(ids)) {
			JsonObject o = new JsonObject();
			o.addProperty("productid", p.productid);
			o.addProperty("productname", p.productname);
			o.addProperty("image", img(p.image));
			o.addProperty("price", money(p.price()));
			o.addProperty("salecount", String.valueOf(p.salecount));
			products.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("keyword", keyword);
		o.add("products", products);
		return o;
	}

	// ---- categories

	private Node label(int tree, int id) {
		for (Node n : trees.get(tree)) {
			if (n.id == id) {
				return n;
			}
		}
		throw new StandInServer.ApiError(-1, "分类不存在");
	}

	private Object labels(int tree) {
		JsonArray items = new JsonArray();
		for (Node n : trees.get(tree)) {
			JsonObject o = new JsonObject();
			o.addProperty("categoryid", n.id);
			o.addProperty("title", n.title);
			o.addProperty("type", n.type);
			items.add(o);
		}
		return wrap("items", items);
	}

	/** Category/Sub*(CategoryId, CateType): the subcategories of a category as tiles. */
	private Object subs(StandInServer.Req req, int tree) {
		Node label = label(tree, req.getInt("CategoryId", -1));
		JsonArray items = new JsonArray();
		for (Node n : label.subs) {
			JsonObject o = new JsonObject();
			o.addProperty("subcategoryid", n.id);
			o.addProperty("title", n.title);
			o.addProperty("image", img("img/category" + n.id + ".png"));
			o.addProperty("type", n.type);
			items.add(o);
		}
		return wrap("items", items);
	}

	/** Category/Products(CateType, CategoryId, PageSize, PageIndex): the goods of a subcategory, page by page. */
	private Object categoryProducts(StandInServer.Req req) {
		int tree = req.getInt("CateType", -1);
		int id = req.getInt("CategoryId", -1);
		Node sub = null;
		if (tree >= 0 && tree < trees.size()) {
			for (Node label : trees.get(tree)) {
				for (Node n : label.subs) {
					if (n.id == id) {
						sub = n;
					}
				}
			}
		}
		if (sub == null) {
			throw new StandInServer.ApiError(-1, "分类不存在");
		}
		JsonArray a = new JsonArray();
		for (Catalog.Product p : page(onShelf(sub.products), req, "PageSize", "PageIndex", 10)) {
			a.add(row(p, "productname", "sellingprice"));
		}
		return wrap("products", a);
	}

	/** Shop/Search(Keyword, PageSize, PageIndex): the goods whose name or category holds the keyword. */
	private Object search(StandInServer.Req req) {
		String keyword = req.require("Keyword").trim().toLowerCase(Locale.ROOT);
		List<Catalog.Product> found = new ArrayList<Catalog.Product>();
		for (Catalog.Product p : onShelf()) {
			String category = server.catalog.categories.get(p.categoryid);
			if (p.productname.toLowerCase(Locale.ROOT).contains(keyword)
					|| (category != null && category.contains(keyword))) {
				found.add(p);
			}
		}
		return wrap("products", rows(page(found, req, "PageSize", "PageIndex", 10)));
	}

	// ---- the old (v1) market screens

	/** Shop/AllCategory: the catalog's categories. */
	private Object allCategory(StandInServer.Req req) {
		JsonArray a = new JsonArray();
		for (Map.Entry<Integer, String> e : server.catalog.categories.entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("id", e.getKey());
			o.addProperty("name", e.getValue());
			a.add(o);
		}
		return wrap("categories", a);
	}

	private List<Catalog.Product> inCategory(StandInServer.Req req) {
		int id = req.getInt("categoryid", -1);
		if (!server.catalog.categories.containsKey(id)) {
			throw new StandInServer.ApiError(-1, "分类不存在");
		}
		List<Catalog.Product> list = new ArrayList<Catalog.Product>();
		for (Catalog.Product p : onShelf()) {
			if (p.categoryid == id) {
				list.add(p);
			}
		}
		return list;
	}

	/** Shop/CategoryProduct(categoryid): a category's goods, with its best seller as the banner. */
	private Object categoryProduct(StandInServer.Req req) {
		List<Catalog.Product> list = inCategory(req);
		JsonArray banners = new JsonArray();
		if (!list.isEmpty()) {
			Catalog.Product best = list.get(0);
			for (Catalog.Product p : list) {
				if (p.salecount > best.salecount) {
					best = p;
				}
			}
			banners.add(link(1, best.image, String.valueOf(best.productid)));
		}
		JsonObject d = wrap("products", rows(list));
		d.add("banners", banners);
		return d;
	}

	/** Shop/Category(categoryid): a category's goods. */
	private Object category(StandInServer.Req req) {
		return wrap("products", rows(inCategory(req)));
	}

	// ---- goods detail and what it starts

	/** ShopV2/ProductDetail(ProductId, Entrance). Off-shelf goods are answered too (the page covers them). */
	private Object productDetail(StandInServer.Req req) {
		Catalog.Product p = server.catalog.product(req.getInt("ProductId", -1));
		JsonObject d = new JsonObject();
		d.addProperty("productid", p.productid);
		d.addProperty("productname", p.productname);
		JsonArray images = new JsonArray();
		images.add(img(p.image));
		images.add(img(p.image.replace(".png", "_2.png")));
		d.add("image", images);
		d.addProperty("sellingprice", money(p.price()));
		d.addProperty("originalprice", money(p.skus.get(0).originalprice));
		d.addProperty("freeshiplimit", String.valueOf((int) server.catalog.freeShipLimit));
		d.addProperty("shoppingcart", req.user == null ? 0 : cartCount(req.user));
		d.addProperty("skuimage", img(p.image));
		d.add("skus", skus(p));
		d.add("commongift", gifts(p));
		List<Comment> list = commentsOf(p.productid, 0);
		if (!list.isEmpty()) {
			Comment c = list.get(0);
			JsonObject o = new JsonObject();
			o.addProperty("icon", img(c.icon));
			o.addProperty("mobile", c.mobile);
			o.addProperty("level", c.level);
			o.addProperty("content", c.content);
			o.addProperty("comdate", date(c.time, "yyyy-MM-dd"));
			o.addProperty("totalcount", list.size());
			d.add("comment", o);
		}
		d.addProperty("desc", server.url("product/desc/") + p.productid + ".html");
		d.addProperty("isrx", p.isrx);
		d.addProperty("isstock", p.stock() > 0);
		d.addProperty("isoffshelves", p.isoffshelves);
		d.addProperty("iscollection", req.user != null && collected(req.user).containsKey(p.productid));
		return d;
	}

	/** A product's SKUs, each with its price, stock and gifts (product detail and the SKU picker). */
	JsonArray skus(Catalog.Product p) {
		JsonArray skus = new JsonArray();
		for (Catalog.Sku s : p.skus) {
			JsonObject o = new JsonObject();
			o.addProperty("skuid", s.skuid);
			o.addProperty("skutitle", s.skutitle);
			o.addProperty("image", img(p.image));
			o.addProperty("sellingprice", money(s.sellingprice));
			o.addProperty("originalprice", money(s.originalprice));
			o.addProperty("stock", s.stock);
			o.add("gift", gifts(p));
			skus.add(o);
		}
		return skus;
	}

	JsonArray gifts(Catalog.Product p) {
		JsonArray a = new JsonArray();
		if (p.giftid != 0) {
			JsonObject o = new JsonObject();
			o.addProperty("giftproductid", p.giftid);
			o.addProperty("gifttitle", server.catalog.product(p.giftid).productname);
			o.addProperty("count", 1);
			a.add(o);
		}
		return a;
	}

	/** A product's comments of a type (0 all, 1 good, 2 middling, 3 bad), newest first. */
	private List<Comment> commentsOf(int productId, int type) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) {
			int kind = c.score >= 4 ? 1 : c.score == 3 ? 2 : 3;
			if (c.productid == productId && (type == 0 || type == kind)) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<Comment>() {
			@Override
			public int compare(Comment a, Comment b) {
				return Long.compare(b.time, a.time);
			}
		});
		return list;
	}

	/** ShopV2/Comment(productid, type, pagesize, pageindex): the counts per kind and a page of one kind. */
	private Object comments(StandInServer.Req req) {
		Catalog.Product p = server.catalog.product(req.getInt("productid", -1));
		int type = req.getInt("type", 0);
		if (type < 0 || type > 3) {
			throw new StandInServer.ApiError(-1, "评价类型不正确");
		}
		JsonObject d = new JsonObject();
		d.addProperty("all", commentsOf(p.productid, 0).size());
		d.addProperty("positive", commentsOf(p.productid, 1).size());
		d.addProperty("moderate", commentsOf(p.productid, 2).size());
		d.addProperty("negative", commentsOf(p.productid, 3).size());
		JsonArray a = new JsonArray();
		for (Comment c : page(commentsOf(p.productid, type), req, "pagesize", "pageindex", 20)) {
			JsonObject o = new JsonObject();
			o.addProperty("icon", img(c.icon));
			o.addProperty("mobile", c.mobile);
			o.addProperty("level", c.level);
			o.addProperty("time", date(c.time, "yyyy-MM-dd HH:mm"));
			o.addProperty("sku", c.sku);
			o.addProperty("content", c.content);
			JsonArray images = new JsonArray();
			for (String i : c.images) {
				images.add(img(i));
			}
			o.add("images", images);
			a.add(o);
		}
		d.add("comments", a);
		return d;
	}

	private Map<Integer, Long> collected(Store.User u) {
		Map<Integer, Long> map = collections.get(u.userId);
		if (map == null) {
			map = new LinkedHashMap<Integer, Long>();
			collections.put(u.userId, map);
		}
		return map;
	}

	/** Shop/CollectionHandler(productid): collects the goods. */
	private Object collect(StandInServer.Req req) {
		Map<Integer, Long> map = collected(req.me());
		Catalog.Product p = server.catalog.product(req.getInt("productid", -1));
		if (map.containsKey(p.productid)) {
			throw new StandInServer.ApiError(-1, "已收藏过该商品");
		}
		map.put(p.productid, System.currentTimeMillis());
		return new StandInServer.Ok("收藏成功", null);
	}

	/** Account/DeleteCollection(productid): removes the goods from the collection. */
	private Object uncollect(StandInServer.Req req) {
		Map<Integer, Long> map = collected(req.me());
		if (map.remove(req.getInt("productid", -1)) == null) {
			throw new StandInServer.ApiError(-1, "该商品未收藏");
		}
		return new StandInServer.Ok("已取消收藏", null);
	}

	/** Account/CollectionList: the collected goods, newest first, split into the last 30 days and older. */
	private Object collectionList(StandInServer.Req req) {
		List<Map.Entry<Integer, Long>> list = new ArrayList<Map.Entry<Integer, Long>>(collected(req.me()).entrySet());
		Collections.sort(list, new Comparator<Map.Entry<Integer, Long>>() {
			@Override
			public int compare(Map.Entry<Integer, Long> a, Map.Entry<Integer, Long> b) {
				return Long.compare(b.getValue(), a.getValue());
			}
		});
		long monthAgo = System.currentTimeMillis() - 30 * DAY;
		JsonArray nearby = new JsonArray();
		JsonArray monthago = new JsonArray();
		for (Map.Entry<Integer, Long> e : list) {
			Catalog.Product p = server.catalog.product(e.getKey());
			JsonObject o = new JsonObject();
			o.addProperty("productid", p.productid);
			o.addProperty("producttitle", p.productname);
			o.addProperty("sellingprice", money(p.price()));
			o.addProperty("imageaddress", img(p.image));
			o.addProperty("collectiontime", date(e.getValue(), "yyyy-MM-dd"));
			(e.getValue() >= monthAgo ? nearby : monthago).add(o);
		}
		JsonObject d = new JsonObject();
		d.add("nearby", nearby);
		d.add("monthago", monthago);
		return d;
	}

	/** Account/StuffInfo(spuid): asks to be told when out-of-stock goods are back. */
	private Object arrivalNotice(StandInServer.Req req) {
		Store.User u = req.me();
		Catalog.Product p = server.catalog.product(req.getInt("spuid", -1));
		if (p.stock() > 0) {
			throw new StandInServer.ApiError(-1, "商品有货，请直接购买");
		}
		Set<String> users = arrivalNotices.get(p.productid);
		if (users == null) {
			users = new HashSet<String>();
			arrivalNotices.put(p.productid, users);
		}
		users.add(u.userId);
		return null;
	}

	// ---- cart and buy now

	public List<CartLine> cartOf(Store.User u) {
		List<CartLine> lines = carts.get(u.userId);
		if (lines == null) {
			lines = new ArrayList<CartLine>();
			carts.put(u.userId, lines);
		}
		return lines;
	}

	/** The number of pieces in the user's cart. */
	public int cartCount(Store.User u) {
		int n = 0;
		for (CartLine l : cartOf(u)) {
			n += l.count;
		}
		return n;
	}

	/** The SKU of goods for sale that can be bought count times. */
	private Catalog.Sku buyable(Catalog.Product p, int skuId, int count) {
		Catalog.Sku s = p.sku(skuId);
		if (s == null) {
			throw new StandInServer.ApiError(-1, "请选择商品规格");
		}
		if (count < 1) {
			throw new StandInServer.ApiError(-1, "购买数量不正确");
		}
		if (s.stock == 0) {
			throw new StandInServer.ApiError(-1, "该规格已售罄");
		}
		if (count > s.stock) {
			throw new StandInServer.ApiError(-1, "库存不足，最多可购买" + s.stock + "件");
		}
		return s;
	}

	/** ShoppingCart/Add(productid, skuid, count, Entrance): adds to the line of that SKU, or a new checked line; answers the cart's count. */
	private Object addToCart(StandInServer.Req req) {
		Store.User u = req.me();
		Catalog.Product p = forSale(req, "productid");
		int skuId = req.getInt("skuid", -1);
		int count = req.getInt("count", 1);
		CartLine line = null;
		for (CartLine l : cartOf(u)) {
			if (l.skuid == skuId && l.productid == p.productid) {
				line = l;
			}
		}
		buyable(p, skuId, count + (line == null ? 0 : line.count));
		if (line == null) {
			line = new CartLine();
			line.scid = nextScid++;
			line.productid = p.productid;
			line.skuid = skuId;
			cartOf(u).add(line);
		}
		line.count += count;
		line.ischeck = true;
		return count("count", cartCount(u));
	}

	/**
	 * Trade/BuyNowPreView(ProductId, SkuId, Count, Entrance): the order preview of one product (SCPreViewBean.Data) to the
	 * default address, with the first shipping and payment methods and no coupon, as TradeApi builds it for its reloads.
	 */
	private Object buyNowPreview(StandInServer.Req req) {
		Store.User u = req.me();
		Catalog.Product p = forSale(req, "ProductId");
		int count = req.getInt("Count", 1);
		Catalog.Sku s = buyable(p, req.getInt("SkuId", -1), count);
		return server.trade.buyNowPreview(u, p.productid, s.skuid, count, 0, 0, 0, null);
	}
}
