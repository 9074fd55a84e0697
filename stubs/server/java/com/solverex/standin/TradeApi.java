package com.solverex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static com.solverex.standin.ShopApi.money;
import static com.solverex.standin.ShopApi.wrap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The cart, order, refund and payment paths (ShoppingCart/*, Trade/*, Pay/*, Address/*, Coupon/*) of the stand-in
 * backend. The cart lines are kept by {@link ShopApi} (ShoppingCart/Add fills them); the shipping addresses, coupons,
 * orders and refunds are kept here. An order goes 1 waiting for payment (online) or 2 waiting for shipment (paid, or
 * cash on delivery), 3 shipped, 4 received (waiting for the evaluation), 6 evaluated; 5 is closed (cancelled or
 * refunded). What the seller does (ship, agree to a refund, receive a return) has no path in the app: {@link #ship},
 * {@link #agreeRefund} and {@link #receiveReturn} stand for it. A refund goes 0 waiting for the seller, 1 waiting for
 * the buyer's return shipment, 3 returned (waiting for the seller), 4 refunded.
 */
public class TradeApi {

	/** A shipping address of a user. */
	public static class Address {
		public int id;
		public String name;
		public String mobile;
		public int provinceid;
		public int cityid;
		public int districtid;
		public String detail;
		public String zipcode;
		public boolean isdefault;
	}

	/**
	 * A coupon of a user: price off orders of at least limit. Status 0 unused, 2 held by an unpaid order, 1 used or
	 * expired.
	 */
	public static class Coupon {
		public String id;
		public String name;
		public double price;
		public double limit;
		public String period;
		public int status;
	}

	/** One product of an order. */
	public static class Line {
		public int orderid;
		public int productid;
		public int skuid;
		public String productname;
		public String skutitle;
		public String image;
		public double price;
		public int count;
		public boolean isrx;
	}

	/** One step of a parcel's way. */
	public static class Step {
		public String content;
		public long time;
	}

	/** A refund application. type 0 the whole (unshipped) order, 1 money only, 2 goods and money. */
	public static class Refund {
		public int type;
		public String reason;
		public double amount;
		public String explain;
		public final List<String> images = new ArrayList<String>();
		public int status;
		public long time;
		/** when the current stage runs out */
		public long deadline;
		public String company;
		public String number;
		public final List<Step> steps = new ArrayList<Step>();
	}

	public static class Order {
		public String tradeid;
		public String userId;
		public int status;
		/** 0 online, 1 cash on delivery */
		public int paytype;
		public final List<Line> lines = new ArrayList<Line>();
		public double producttotal;
		public double shippingprice;
		public double discount;
		public double total;
		public String shipping;
		public String receiver;
		public String mobile;
		public String address;
		public boolean invoice;
		public String invoicetitle;
		public String remark;
		public Coupon coupon;
		public long createdon;
		public long paymenton;
		public long shippingon;
		public long finishon;
		public long closeon;
		public String cancelReason;
		public int reminded;
		public boolean deleted;
		public String company;
		public String number;
		public final List<Step> steps = new ArrayList<Step>();
		public Refund refund;
		/** 0 none, 1 in progress, 2 refunded */
		public int refundstatus;
	}

	static final long HOUR = 3600L * 1000, DAY = 24 * HOUR;
	private static final String[] SHIPPING_NAMES = {"快递", "顺丰速运"};

	private final StandInServer server;
	public final Map<String, List<Address>> addresses = new LinkedHashMap<String, List<Address>>();
	public final Map<String, List<Coupon>> coupons = new LinkedHashMap<String, List<Coupon>>();
	/** All orders, oldest first. */
	public final List<Order> orders = new ArrayList<Order>();
	public int nextAddressId = 1;
	private int nextCouponId = 1001;
	private long nextTradeId = 2016120001L;
	private int nextOrderLineId = 1;
	/** Area names by code, and each area's parent code (0 for a province), from the app's own area list. */
	private final Map<Integer, String> areaNames = new HashMap<Integer, String>();
	private final Map<Integer, Integer> areaParents = new HashMap<Integer, Integer>();

	TradeApi(StandInServer server) {
		this.server = server;
		loadAreas(new File("src/main/assets/area.json"));
		server.on("ShoppingCart/Get", req -> cart(req.me()));
		server.on("ShoppingCart/Check", this::check);
		server.on("ShoppingCart/EditCount", this::editCount);
		server.on("ShoppingCart/ProductSku", this::productSku);
		server.on("ShoppingCart/EditSku", this::editSku);
		server.on("ShoppingCart/DeleteShoppingCart", this::deleteLines);
		server.on("ShoppingCart/BuyAgain", this::buyAgain);
		server.on("Trade/SCPreView", this::cartPreview);
		server.on("Trade/ReloadPreTradeV2", this::reloadCartPreview);
		server.on("Trade/Commit", this::commit);
		server.on("Trade/ReloadPreBuyNow", this::reloadBuyNow);
		server.on("Trade/BuyNowCommit", this::buyNowCommit);
		server.on("Trade/PayInfo", this::payInfo);
		server.on("Pay/Alipay", this::alipay);
		server.on("Pay/Weixin", this::weixin);
		server.on("Trade/UpdateClientPaied", this::paid);
		server.on("Trade/ShareUrl", this::shareUrl);
		server.on("Trade/TradesV2", this::trades);
		server.on("Trade/TradeDetailV2", this::tradeDetail);
		server.on("Trade/Cancel", this::cancel);
		server.on("Trade/NotifyDeliver", this::remind);
		server.on("Trade/Waitbuyrrconfitmgood", this::confirmReceipt);
		server.on("Trade/DeleteOrders", this::delete);
		server.on("Trade/Refund", this::refund);
		server.on("Trade/RefundInfoV2", req -> refundInfo(refundOf(req, "TradeId")));
		server.on("Trade/RefundInfo", req -> refundInfo(refundOf(req, "tid")));
		server.on("Trade/CancelRefund", this::cancelRefund);
		server.on("Trade/UploadLogistics", this::uploadLogistics);
		server.on("Trade/Logistics", this::logistics);
		server.on("ShopV2/TradeSimpleInfo", this::simpleInfo);
		server.on("Trade/TradeComment", this::toEvaluate);
		server.on("Trade/Comment", this::evaluate);
		server.on("Address/UserShoppingAddress", this::addressList);
		server.on("Address/AddAddress", req -> saveAddress(req, null));
		server.on("Address/UpdateAddress", req -> saveAddress(req, addressOf(req.me(), req.getInt("AddressId", -1))));
		server.on("Address/AddressDetail", this::addressDetail);
		server.on("Address/DeleteAddress", this::deleteAddress);
		server.on("address", this::legacyAddress);
		server.on("Coupon/CustomerCoupon", req -> couponList(req.me()));
		server.on("Coupon/DeleteCoupon", this::deleteCoupons);
		seed();
	}

	/** The seed user has an address and a shipped order. */
	private void seed() {
		Store.User u = server.store.usersByMobile.get("13800000000");
		Address a = new Address();
		a.name = "王小明";
		a.mobile = "13800000000";
		a.provinceid = 330000;
		a.cityid = 330100;
		a.districtid = 330106;
		a.detail = "文三路100号";
		a.zipcode = "310012";
		a.isdefault = true;
		a.id = nextAddressId++;
		addressesOf(u).add(a);
		Order o = newOrder(u, a, 1, 0, null);
		addLine(o, server.catalog.product(101), server.catalog.product(101).skus.get(0), 1);
		price(o);
		o.status = 2;
		o.paymenton = o.createdon;
		ship(o.tradeid);
	}

	// ---- helpers

	private static StandInServer.ApiError error(String msg) {
		return new StandInServer.ApiError(-1, msg);
	}

	static String time(long t) {
		return t == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(t));
	}

	private String img(String path) {
		return path == null ? "" : server.url(path);
	}

	private static List<Integer> ids(String joined, String separator) {
		List<Integer> list = new ArrayList<Integer>();
		if (joined != null) {
			for (String s : joined.split(separator)) {
				if (!s.trim().isEmpty()) {
					try {
						list.add(Integer.parseInt(s.trim()));
					} catch (NumberFormatException e) {
						throw error("参数不正确");
					}
				}
			}
		}
		return list;
	}

	private static boolean isTrue(String v) {
		return "true".equalsIgnoreCase(v) || "1".equals(v);
	}

	// ---- areas

	private void loadAreas(File file) {
		try {
			JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
					StandardCharsets.UTF_8)).getAsJsonObject();
			for (JsonElement p : root.getAsJsonArray("area")) {
				JsonObject province = p.getAsJsonObject();
				int pid = province.get("id").getAsInt();
				areaNames.put(pid, province.get("name").getAsString());
				areaParents.put(pid, 0);
				for (JsonElement c : province.getAsJsonArray("cities")) {
					JsonObject city = c.getAsJsonObject();
					int cid = city.get("id").getAsInt();
					areaNames.put(cid, city.get("name").getAsString());
					areaParents.put(cid, pid);
					for (JsonElement d : city.getAsJsonArray("districts")) {
						JsonObject district = d.getAsJsonObject();
						areaNames.put(district.get("id").getAsInt(), district.get("name").getAsString());
						areaParents.put(district.get("id").getAsInt(), cid);
					}
				}
			}
		} catch (Exception e) {
			// without the list, area codes are taken as they come and shown without names
			areaNames.clear();
			areaParents.clear();
		}
	}

	private String areaName(int code) {
		String name = areaNames.get(code);
		return name == null ? "" : name;
	}

	// ---- addresses

	public List<Address> addressesOf(Store.User u) {
		List<Address> list = addresses.get(u.userId);
		if (list == null) {
			list = new ArrayList<Address>();
			addresses.put(u.userId, list);
		}
		return list;
	}

	private Address addressOf(Store.User u, int id) {
		for (Address a : addressesOf(u)) {
			if (a.id == id) {
				return a;
			}
		}
		throw error("收货地址不存在");
	}

	/** The default address, or the first one, or null. */
	private Address defaultAddress(Store.User u) {
		for (Address a : addressesOf(u)) {
			if (a.isdefault) {
				return a;
			}
		}
		return addressesOf(u).isEmpty() ? null : addressesOf(u).get(0);
	}

	private String fullAddress(Address a) {
		return areaName(a.provinceid) + areaName(a.cityid) + areaName(a.districtid) + a.detail;
	}

	/** An address as the lists show it (AddressBean.Address). */
	private JsonObject addressJson(Address a) {
		if (a == null) {
			return null;
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", a.id);
		o.addProperty("name", a.name);
		o.addProperty("mobile", a.mobile);
		o.addProperty("address", fullAddress(a));
		o.addProperty("isdefault", a.isdefault);
		return o;
	}

	/** Address/UserShoppingAddress: the user's addresses, the default first. */
	private Object addressList(StandInServer.Req req) {
		JsonArray list = new JsonArray();
		Address def = defaultAddress(req.me());
		if (def != null) {
			list.add(addressJson(def));
		}
		for (Address a : addressesOf(req.me())) {
			if (a != def) {
				list.add(addressJson(a));
			}
		}
		return wrap("list", list);
	}

	/** Address/AddressDetail(addressid): one address with its area codes. */
	private Object addressDetail(StandInServer.Req req) {
		Address a = addressOf(req.me(), req.getInt("addressid", -1));
		JsonObject o = new JsonObject();
		o.addProperty("name", a.name);
		o.addProperty("mobile", a.mobile);
		o.addProperty("provinceid", a.provinceid);
		o.addProperty("cityid", a.cityid);
		o.addProperty("districtid", a.districtid);
		o.addProperty("detailaddress", a.detail);
		o.addProperty("zipcode", a.zipcode);
		o.addProperty("isdefault", a.isdefault);
		return o;
	}

	/**
	 * Address/AddAddress and Address/UpdateAddress(AddressId, ShippingName, ProvinceId, CityId, DistrictId, DetailAddress,
	 * ZipCode, ShippingMobile, IsDefault): answers the saved address.
	 */
	private Object saveAddress(StandInServer.Req req, Address old) {
		Address a = save(req.me(), old, req.get("ShippingName"), req.get("ShippingMobile"), req.get("ProvinceId"),
				req.get("CityId"), req.get("DistrictId"), req.get("DetailAddress"), req.get("ZipCode"),
				isTrue(req.get("IsDefault")));
		return wrap("address", addressJson(a));
	}

	/**
	 * address(addressid, province, city, country, detailaddress, shippingname, shippingmobile, zipcode, isdefault):
	 * the old add/edit (addressid 0 adds).
	 */
	private Object legacyAddress(StandInServer.Req req) {
		Store.User u = req.me();
		int id = req.getInt("addressid", 0);
		save(u, id == 0 ? null : addressOf(u, id), req.get("shippingname"), req.get("shippingmobile"), req.get("province"),
				req.get("city"), req.get("country"), req.get("detailaddress"), req.get("zipcode"),
				isTrue(req.get("isdefault")));
		return null;
	}

	private Address save(Store.User u, Address old, String name, String mobile, String province, String city,
			String district, String detail, String zip, boolean isDefault) {
		if (name == null || name.trim().isEmpty()) {
			throw error("请填写收货人姓名");
		}
		if (mobile == null || !mobile.trim().matches("1\\d{10}")) {
			throw error("请填写正确的手机号码");
		}
		if (zip == null || !zip.trim().matches("\\d{6}")) {
			throw error("请填写正确的邮政编码");
		}
		int p = number(province), c = number(city), d = number(district);
		if (!areaNames.isEmpty() && (areaParents.get(p) == null || areaParents.get(p) != 0
				|| areaParents.get(c) == null || areaParents.get(c) != p || areaParents.get(d) == null
				|| areaParents.get(d) != c)) {
			throw error("请选择正确的所在地区");
		}
		if (detail == null || detail.trim().isEmpty()) {
			throw error("请填写详细地址");
		}
		List<Address> list = addressesOf(u);
		Address a = old;
		if (a == null) {
			a = new Address();
			a.id = nextAddressId++;
			list.add(a);
		}
		a.name = name.trim();
		a.mobile = mobile.trim();
		a.provinceid = p;
		a.cityid = c;
		a.districtid = d;
		a.detail = detail.trim();
		a.zipcode = zip.trim();
		if (isDefault || list.size() == 1) {
			for (Address other : list) {
				other.isdefault = false;
			}
		}
		a.isdefault = isDefault || list.size() == 1;
		return a;
	}

	/** A number parameter, -1 when it is missing or not a number. */
	private static int number(String code) {
		try {
			return code == null ? -1 : Integer.parseInt(code.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Address/DeleteAddress(AddressId); the next address becomes the default when the default goes. */
	private Object deleteAddress(StandInServer.Req req) {
		Store.User u = req.me();
		Address a = addressOf(u, req.getInt("AddressId", -1));
		addressesOf(u).remove(a);
		if (a.isdefault && !addressesOf(u).isEmpty()) {
			addressesOf(u).get(0).isdefault = true;
		}
		return null;
	}

	// ---- coupons

	/** A user's coupons; a new user starts with two welcome coupons and an expired one. */
	public List<Coupon> couponsOf(Store.User u) {
		List<Coupon> list = coupons.get(u.userId);
		if (list == null) {
			list = new ArrayList<Coupon>();
			coupons.put(u.userId, list);
			long now = System.currentTimeMillis();
			list.add(coupon("新人专享券", 10, 99, now, now + 30 * DAY, 0));
			list.add(coupon("满减券", 30, 299, now, now + 30 * DAY, 0));
			list.add(coupon("新人专享券", 5, 0, now - 60 * DAY, now - 30 * DAY, 1));
		}
		return list;
	}

	private Coupon coupon(String name, double price, double limit, long from, long to, int status) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
		Coupon c = new Coupon();
		c.id = String.valueOf(nextCouponId++);
		c.name = name;
		c.price = price;
		c.limit = limit;
		c.period = f.format(new Date(from)) + "-" + f.format(new Date(to));
		c.status = status;
		return c;
	}

	private static String condition(Coupon c) {
		return c.limit > 0 ? "满" + (int) c.limit + "元可用" : "无门槛";
	}

	/** Coupon/CustomerCoupon: the user's coupons (CouponsBean). */
	private Object couponList(Store.User u) {
		JsonArray list = new JsonArray();
		for (Coupon c : couponsOf(u)) {
			JsonObject o = new JsonObject();
			o.addProperty("id", c.id);
			o.addProperty("name", c.name);
			o.addProperty("price", String.valueOf((int) c.price));
			o.addProperty("title", condition(c));
			o.addProperty("period", c.period);
			o.addProperty("status", c.status);
			list.add(o);
		}
		return wrap("coupons", list);
	}

	/** Coupon/DeleteCoupon(IDs "-"-joined): answers the coupons left. A coupon an unpaid order holds stays. */
	private Object deleteCoupons(StandInServer.Req req) {
		Store.User u = req.me();
		List<Coupon> gone = new ArrayList<Coupon>();
		for (String id : req.require("IDs").split("-")) {
			Coupon c = couponOf(u, id.trim());
			if (c == null) {
				throw error("优惠券不存在");
			}
			if (c.status == 2) {
				throw error("优惠券正在使用中，不能删除");
			}
			gone.add(c);
		}
		couponsOf(u).removeAll(gone);
		return couponList(u);
	}

	private Coupon couponOf(Store.User u, String id) {
		for (Coupon c : couponsOf(u)) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** The coupon chosen for an order of this product total; null when none was chosen. */
	private Coupon usableCoupon(Store.User u, String id, double producttotal) {
		if (id == null || id.trim().isEmpty()) {
			return null;
		}
		Coupon c = couponOf(u, id.trim());
		if (c == null || c.status != 0 || producttotal < c.limit) {
			throw error("该优惠券不可用");
		}
		return c;
	}

	// ---- cart

	private List<ShopApi.CartLine> cartOf(Store.User u) {
		List<ShopApi.CartLine> lines = server.shop.carts.get(u.userId);
		if (lines == null) {
			lines = new ArrayList<ShopApi.CartLine>();
			server.shop.carts.put(u.userId, lines);
		}
		return lines;
	}

	private ShopApi.CartLine lineOf(Store.User u, int scid) {
		for (ShopApi.CartLine l : cartOf(u)) {
			if (l.scid == scid) {
				return l;
			}
		}
		throw error("购物车中没有该商品");
	}

	/** A product row of the cart and the order previews (ShopCartBean.Product). */
	private JsonObject productJson(int scid, Catalog.Product p, Catalog.Sku s, int count, boolean checked) {
		JsonObject o = new JsonObject();
		o.addProperty("scid", scid);
		o.addProperty("productid", p.productid);
		o.addProperty("productname", p.productname);
		o.addProperty("skuid", s.skuid);
		o.addProperty("skutitle", s.skutitle);
		o.addProperty("image", img(p.image));
		o.addProperty("sellingprice", money(s.sellingprice));
		o.addProperty("count", count);
		o.addProperty("stock", s.stock);
		o.addProperty("ischeck", checked);
		o.addProperty("isrx", p.isrx);
		o.add("gifts", server.shop.gifts(p));
		return o;
	}

	private JsonObject lineJson(ShopApi.CartLine l) {
		Catalog.Product p = server.catalog.product(l.productid);
		return productJson(l.scid, p, p.sku(l.skuid), l.count, l.ischeck);
	}

	private static JsonObject branch(String title, boolean enabled, JsonArray products) {
		JsonObject b = new JsonObject();
		b.addProperty("title", title);
		b.addProperty("isenabled", enabled);
		b.add("products", products);
		return b;
	}

	/** ShoppingCart/Get: the goods for sale in one branch, the goods taken off the shelves in a disabled one. */
	private Object cart(Store.User u) {
		JsonArray onSale = new JsonArray();
		JsonArray off = new JsonArray();
		for (ShopApi.CartLine l : cartOf(u)) {
			(server.catalog.product(l.productid).isoffshelves ? off : onSale).add(lineJson(l));
		}
		JsonArray branches = new JsonArray();
		if (onSale.size() > 0) {
			branches.add(branch(ShopApi.SHOP_NAME, true, onSale));
		}
		if (off.size() > 0) {
			branches.add(branch("失效商品", false, off));
		}
		JsonObject d = wrap("branches", branches);
		d.addProperty("freeshiplimit", String.valueOf((int) server.catalog.freeShipLimit));
		return d;
	}

	/** ShoppingCart/Check(ScIds @ITEM@-joined, IsCheck). */
	private Object check(StandInServer.Req req) {
		Store.User u = req.me();
		List<ShopApi.CartLine> lines = new ArrayList<ShopApi.CartLine>();
		for (int scid : ids(req.require("ScIds"), "@ITEM@")) {
			lines.add(lineOf(u, scid));
		}
		for (ShopApi.CartLine l : lines) {
			l.ischeck = isTrue(req.get("IsCheck"));
		}
		return null;
	}

	/** ShoppingCart/EditCount(ScId, Count): answers the changed line. */
	private Object editCount(StandInServer.Req req) {
		Store.User u = req.me();
		ShopApi.CartLine l = lineOf(u, req.getInt("ScId", -1));
		int count = req.getInt("Count", 0);
		Catalog.Sku s = server.catalog.product(l.productid).sku(l.skuid);
		if (count < 1) {
			throw error("购买数量不正确");
		}
		if (count > s.stock) {
			throw error("库存不足，最多可购买" + s.stock + "件");
		}
		l.count = count;
		return wrap("product", lineJson(l));
	}

	/** ShoppingCart/ProductSku(ProductId): the product's SKUs for the SKU picker (ProductDetailBean). */
	private Object productSku(StandInServer.Req req) {
		req.me();
		Catalog.Product p = server.catalog.product(req.getInt("ProductId", -1));
		JsonObject d = new JsonObject();
		d.addProperty("productid", p.productid);
		d.addProperty("productname", p.productname);
		d.addProperty("sellingprice", money(p.price()));
		d.addProperty("isrx", p.isrx);
		d.addProperty("isstock", p.stock() > 0);
		d.addProperty("isoffshelves", p.isoffshelves);
		d.add("skus", server.shop.skus(p));
		return d;
	}

	/**
	 * ShoppingCart/EditSku(ScId, ProductId, SkuId, Count): moves the line to another SKU (merging with its line);
	 * answers the cart.
	 */
	private Object editSku(StandInServer.Req req) {
		Store.User u = req.me();
		ShopApi.CartLine l = lineOf(u, req.getInt("ScId", -1));
		Catalog.Product p = server.catalog.product(l.productid);
		Catalog.Sku s = p.sku(req.getInt("SkuId", -1));
		if (s == null) {
			throw error("请选择商品规格");
		}
		if (s.stock == 0) {
			throw error("该规格已售罄");
		}
		ShopApi.CartLine same = null;
		for (ShopApi.CartLine other : cartOf(u)) {
			if (other != l && other.productid == p.productid && other.skuid == s.skuid) {
				same = other;
			}
		}
		if (same != null) {
			same.count = Math.min(s.stock, same.count + l.count);
			cartOf(u).remove(l);
		} else {
			l.skuid = s.skuid;
			l.count = Math.min(s.stock, Math.max(1, req.getInt("Count", l.count)));
		}
		return cart(u);
	}

	/** ShoppingCart/DeleteShoppingCart(ScIds): answers the cart. */
	private Object deleteLines(StandInServer.Req req) {
		Store.User u = req.me();
		List<ShopApi.CartLine> gone = new ArrayList<ShopApi.CartLine>();
		for (int scid : ids(req.require("ScIds"), "@ITEM@")) {
			gone.add(lineOf(u, scid));
		}
		cartOf(u).removeAll(gone);
		return cart(u);
	}

	/** ShoppingCart/BuyAgain(tradeId): puts the order's goods that are still for sale into the cart, checked. */
	private Object buyAgain(StandInServer.Req req) {
		Store.User u = req.me();
		Order o = orderOf(req, "tradeId");
		int added = 0;
		for (Line line : o.lines) {
			Catalog.Product p = server.catalog.products.get(line.productid);
			Catalog.Sku s = p == null ? null : p.sku(line.skuid);
			if (p == null || p.isoffshelves || s == null || s.stock == 0) {
				continue;
			}
			ShopApi.CartLine l = null;
			for (ShopApi.CartLine other : cartOf(u)) {
				if (other.productid == p.productid && other.skuid == s.skuid) {
					l = other;
				}
			}
			if (l == null) {
				l = new ShopApi.CartLine();
				l.scid = server.shop.nextScid++;
				l.productid = p.productid;
				l.skuid = s.skuid;
				cartOf(u).add(l);
			}
			l.count = Math.min(s.stock, l.count + line.count);
			l.ischeck = true;
			added++;
		}
		if (added == 0) {
			throw error("商品已下架或已售罄");
		}
		return null;
	}

	// ---- checkout

	/** The shipping methods; the quick one never ships free. */
	private static double freight(int shippingId, double producttotal, double freeLimit) {
		if (shippingId == 1) {
			return producttotal >= freeLimit ? 0 : 10;
		}
		return 20;
	}

	private int shippingId(int id) {
		if (id == 0) {
			return 1;
		}
		if (id < 1 || id > SHIPPING_NAMES.length) {
			throw error("请选择配送方式");
		}
		return id;
	}

	private static int payMethod(int id) {
		if (id != 0 && id != 1) {
			throw error("请选择支付方式");
		}
		return id;
	}

	/** The shipping methods, the chosen one first (the confirm screens show the first one as chosen). */
	private JsonArray shippingsJson(int chosen, double producttotal) {
		JsonArray a = new JsonArray();
		for (int pass = 0; pass < 2; pass++) {
			for (int id = 1; id <= SHIPPING_NAMES.length; id++) {
				if ((id == chosen) == (pass == 0)) {
					JsonObject o = new JsonObject();
					o.addProperty("id", id);
					o.addProperty("name", SHIPPING_NAMES[id - 1]);
					o.addProperty("price", money(freight(id, producttotal, server.catalog.freeShipLimit)));
					a.add(o);
				}
			}
		}
		return a;
	}

	/** The payment methods, the chosen one first. */
	private static JsonArray payJson(int chosen) {
		JsonArray a = new JsonArray();
		String[] names = {"在线支付", "货到付款"};
		for (int i = 0; i < 2; i++) {
			int id = i == 0 ? chosen : 1 - chosen;
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.addProperty("name", names[id]);
			a.add(o);
		}
		return a;
	}

	private JsonArray couponsJson(Store.User u, double producttotal) {
		JsonArray a = new JsonArray();
		for (Coupon c : couponsOf(u)) {
			if (c.status == 0 && producttotal >= c.limit) {
				JsonObject o = new JsonObject();
				o.addProperty("id", c.id);
				o.addProperty("name", c.name + " " + condition(c) + "减" + (int) c.price + "元");
				a.add(o);
			}
		}
		return a;
	}

	/** The cart lines of ScIds, each still for sale and in stock. */
	private List<ShopApi.CartLine> linesToBuy(Store.User u, String scIds) {
		List<ShopApi.CartLine> lines = new ArrayList<ShopApi.CartLine>();
		for (int scid : ids(scIds, "@ITEM@")) {
			ShopApi.CartLine l = lineOf(u, scid);
			Catalog.Product p = server.catalog.product(l.productid);
			checkBuyable(p, p.sku(l.skuid), l.count);
			lines.add(l);
		}
		if (lines.isEmpty()) {
			throw error("请选择要结算的商品");
		}
		return lines;
	}

	private static void checkBuyable(Catalog.Product p, Catalog.Sku s, int count) {
		if (p.isoffshelves) {
			throw error(p.productname + " 已下架");
		}
		if (s == null) {
			throw error("请选择商品规格");
		}
		if (count < 1) {
			throw error("购买数量不正确");
		}
		if (count > s.stock) {
			throw error(p.productname + " 库存不足");
		}
	}

	private static double productTotal(List<Catalog.Sku> skus, List<Integer> counts) {
		double t = 0;
		for (int i = 0; i < skus.size(); i++) {
			t += skus.get(i).sellingprice * counts.get(i);
		}
		return t;
	}

	/** The order total: goods plus freight less the coupon, at least 0.01. */
	private static double tradeTotal(double producttotal, double freight, Coupon c) {
		return Math.max(0.01, producttotal + freight - (c == null ? 0 : c.price));
	}

	/** The preview of an order (SCPreViewBean.Data). */
	private JsonObject preview(Store.User u, JsonArray products, int count, double producttotal, Address a,
			int shippingId, int payMethod, Coupon c) {
		JsonObject d = new JsonObject();
		JsonObject address = addressJson(a);
		d.add("address", address == null ? JsonNull.INSTANCE : address);
		JsonArray carts = new JsonArray();
		carts.add(branch(ShopApi.SHOP_NAME, true, products));
		d.add("shoppingcarts", carts);
		d.add("shippings", shippingsJson(shippingId, producttotal));
		d.add("paymthods", payJson(payMethod));
		d.add("coupons", couponsJson(u, producttotal));
		d.addProperty("productcount", count);
		d.addProperty("producttotal", money(producttotal));
		d.addProperty("tradetotal", money(tradeTotal(producttotal,
				freight(shippingId, producttotal, server.catalog.freeShipLimit), c)));
		return d;
	}

	/** Trade/SCPreView(ScIds): the preview of the cart lines, to the default address, by express, paid online. */
	private Object cartPreview(StandInServer.Req req) {
		Store.User u = req.me();
		JsonArray products = new JsonArray();
		List<Catalog.Sku> skus = new ArrayList<Catalog.Sku>();
		List<Integer> counts = new ArrayList<Integer>();
		int count = 0;
		for (ShopApi.CartLine l : linesToBuy(u, req.require("ScIds"))) {
			products.add(lineJson(l));
			skus.add(server.catalog.product(l.productid).sku(l.skuid));
			counts.add(l.count);
			count += l.count;
		}
		return preview(u, products, count, productTotal(skus, counts), defaultAddress(u), 1, 0, null);
	}

	/**
	 * Trade/ReloadPreTradeV2(AddressId, ScIds, ShipId, PayType, Coupon): the choices (chosen first) and the new
	 * total.
	 */
	private Object reloadCartPreview(StandInServer.Req req) {
		Store.User u = req.me();
		addressOf(u, req.getInt("AddressId", -1));
		List<Catalog.Sku> skus = new ArrayList<Catalog.Sku>();
		List<Integer> counts = new ArrayList<Integer>();
		for (ShopApi.CartLine l : linesToBuy(u, req.require("ScIds"))) {
			skus.add(server.catalog.product(l.productid).sku(l.skuid));
			counts.add(l.count);
		}
		double producttotal = productTotal(skus, counts);
		int ship = shippingId(req.getInt("ShipId", 0));
		Coupon c = usableCoupon(u, req.get("Coupon"), producttotal);
		JsonObject d = new JsonObject();
		d.add("shippings", shippingsJson(ship, producttotal));
		d.add("paymthods", payJson(payMethod(req.getInt("PayType", 0))));
		d.addProperty("tradetotal", money(tradeTotal(producttotal,
				freight(ship, producttotal, server.catalog.freeShipLimit), c)));
		return d;
	}

	/**
	 * Trade/ReloadPreBuyNow(ProductId, SkuId, Count, AddressId, ShippingId, PayMethod, CouponId, Entrance): the buy-now
	 * preview again; a count above the stock comes back as the stock.
	 */
	private Object reloadBuyNow(StandInServer.Req req) {
		Store.User u = req.me();
		Catalog.Product p = server.catalog.product(req.getInt("ProductId", -1));
		Catalog.Sku s = p.sku(req.getInt("SkuId", -1));
		int count = Math.max(1, req.getInt("Count", 1));
		if (s != null && count > s.stock && s.stock > 0) {
			count = s.stock;
		}
		checkBuyable(p, s, count);
		int addressId = req.getInt("AddressId", 0);
		return buyNowPreview(u, p.productid, s.skuid, count, addressId, req.getInt("ShippingId", 0),
				req.getInt("PayMethod", 0), req.get("CouponId"));
	}

	/**
	 * The preview of buying count of one SKU (SCPreViewBean.Data), to the given address (0: the default one) by the given
	 * shipping and payment methods (0: the first ones), with a coupon (null or empty: none).
	 */
	public JsonObject buyNowPreview(Store.User u, int productId, int skuId, int count, int addressId, int shippingId,
			int payMethod, String couponId) {
		Catalog.Product p = server.catalog.product(productId);
		Catalog.Sku s = p.sku(skuId);
		checkBuyable(p, s, count);
		double producttotal = s.sellingprice * count;
		JsonArray products = new JsonArray();
		products.add(productJson(0, p, s, count, true));
		return preview(u, products, count, producttotal, addressId == 0 ? defaultAddress(u) : addressOf(u, addressId),
				shippingId(shippingId), payMethod(payMethod), usableCoupon(u, couponId, producttotal));
	}

	private Order newOrder(Store.User u, Address a, int shippingId, int payMethod, StandInServer.Req req) {
		Order o = new Order();
		o.tradeid = String.valueOf(nextTradeId++);
		o.userId = u.userId;
		o.paytype = payMethod;
		o.status = payMethod == 1 ? 2 : 1;
		o.shipping = SHIPPING_NAMES[shippingId - 1];
		o.receiver = a.name;
		o.mobile = a.mobile;
		o.address = fullAddress(a);
		o.createdon = System.currentTimeMillis();
		if (req != null) {
			o.invoice = isTrue(req.get("Invoice"));
			o.invoicetitle = o.invoice ? req.get("InvoideTitle") : "";
			o.remark = req.get("Remark");
		}
		orders.add(o);
		return o;
	}

	private void addLine(Order o, Catalog.Product p, Catalog.Sku s, int count) {
		Line line = new Line();
		line.orderid = nextOrderLineId++;
		line.productid = p.productid;
		line.skuid = s.skuid;
		line.productname = p.productname;
		line.skutitle = s.skutitle;
		line.image = p.image;
		line.price = s.sellingprice;
		line.count = count;
		line.isrx = p.isrx;
		o.lines.add(line);
		s.stock -= count;
		p.salecount += count;
	}

	private void price(Order o) {
		o.producttotal = 0;
		for (Line l : o.lines) {
			o.producttotal += l.price * l.count;
		}
		int shippingId = 1 + java.util.Arrays.asList(SHIPPING_NAMES).indexOf(o.shipping);
		o.shippingprice = freight(shippingId, o.producttotal, server.catalog.freeShipLimit);
		o.discount = o.coupon == null ? 0 : o.coupon.price;
		o.total = tradeTotal(o.producttotal, o.shippingprice, o.coupon);
	}

	/** Takes the coupon for the order: held until payment, used at once for cash on delivery. */
	private static void takeCoupon(Order o, Coupon c) {
		o.coupon = c;
		if (c != null) {
			c.status = o.paytype == 1 ? 1 : 2;
		}
	}

	private static JsonObject submitted(Order o) {
		JsonObject d = new JsonObject();
		d.addProperty("tradeid", o.tradeid);
		d.addProperty("total", money(o.total));
		return d;
	}

	/**
	 * Trade/Commit(IsAnonymos, Invoice, InvoideTitle, CouponId, PayMethod, Remark, ShippingId, ScIds, AddressId):
	 * the order of the cart lines.
	 */
	private Object commit(StandInServer.Req req) {
		Store.User u = req.me();
		Address a = addressOf(u, req.getInt("AddressId", -1));
		List<ShopApi.CartLine> lines = linesToBuy(u, req.require("ScIds"));
		int ship = shippingId(req.getInt("ShippingId", 0));
		int pay = payMethod(req.getInt("PayMethod", -1));
		double producttotal = 0;
		for (ShopApi.CartLine l : lines) {
			producttotal += server.catalog.product(l.productid).sku(l.skuid).sellingprice * l.count;
		}
		Coupon c = usableCoupon(u, req.get("CouponId"), producttotal);
		Order o = newOrder(u, a, ship, pay, req);
		for (ShopApi.CartLine l : lines) {
			Catalog.Product p = server.catalog.product(l.productid);
			addLine(o, p, p.sku(l.skuid), l.count);
		}
		cartOf(u).removeAll(lines);
		takeCoupon(o, c);
		price(o);
		return submitted(o);
	}

	/**
	 * Trade/BuyNowCommit(ProductId, SkuId, Count, ShippingId, Remark, PayMethod, CouponId, Invoice, IsAnonymos,
	 * InvoideTitle, AddressId).
	 */
	private Object buyNowCommit(StandInServer.Req req) {
		Store.User u = req.me();
		Address a = addressOf(u, req.getInt("AddressId", -1));
		Catalog.Product p = server.catalog.product(req.getInt("ProductId", -1));
		Catalog.Sku s = p.sku(req.getInt("SkuId", -1));
		int count = req.getInt("Count", 1);
		checkBuyable(p, s, count);
		int ship = shippingId(req.getInt("ShippingId", 0));
		int pay = payMethod(req.getInt("PayMethod", -1));
		Coupon c = usableCoupon(u, req.get("CouponId"), s.sellingprice * count);
		Order o = newOrder(u, a, ship, pay, req);
		addLine(o, p, s, count);
		takeCoupon(o, c);
		price(o);
		return submitted(o);
	}

	// ---- payment

	/** The user's order named by the parameter (deleted orders are gone). */
	private Order orderOf(StandInServer.Req req, String param) {
		Store.User u = req.me();
		String id = req.get(param);
		for (Order o : orders) {
			if (o.tradeid.equals(id) && o.userId.equals(u.userId) && !o.deleted) {
				return o;
			}
		}
		throw error("订单不存在");
	}

	/** An order by its id, whoever it belongs to (for what the seller does). */
	public Order order(String tradeId) {
		for (Order o : orders) {
			if (o.tradeid.equals(tradeId)) {
				return o;
			}
		}
		throw error("订单不存在");
	}

	private Order unpaid(StandInServer.Req req) {
		Order o = orderOf(req, "tradeId");
		if (o.status != 1) {
			throw error(o.status == 5 ? "订单已关闭" : "订单已付款");
		}
		return o;
	}

	/** Trade/PayInfo(tradeId): the amount to pay (PayInfoBean). */
	private Object payInfo(StandInServer.Req req) {
		return wrap("total", new com.google.gson.JsonPrimitive(money(unpaid(req).total)));
	}

	/** Pay/Alipay(tradeId): the signed order string for the Alipay SDK. */
	private Object alipay(StandInServer.Req req) {
		Order o = unpaid(req);
		String info = "partner=\"2088000000000000\"&out_trade_no=\"" + o.tradeid + "\"&subject=\"订单" + o.tradeid
				+ "\"&total_fee=\"" + money(o.total) + "\"&service=\"mobile.securitypay.pay\"";
		return wrap("signed", new com.google.gson.JsonPrimitive(info + "&sign=\""
				+ Integer.toHexString(info.hashCode()) + "\"&sign_type=\"RSA\""));
	}

	/** Pay/Weixin(tradeId): the fields of the WeChat pay request. */
	private Object weixin(StandInServer.Req req) {
		Order o = unpaid(req);
		JsonObject d = new JsonObject();
		d.addProperty("appid", "YOUR_WX_APP_ID");
		d.addProperty("partnerid", "1900000109");
		d.addProperty("prepayid", "wx" + o.tradeid);
		d.addProperty("packagevalue", "Sign=WXPay");
		d.addProperty("noncestr", Long.toHexString(o.createdon));
		d.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		d.addProperty("sign", Integer.toHexString((o.tradeid + o.total).hashCode()).toUpperCase(Locale.ROOT));
		return d;
	}

	/** Trade/UpdateClientPaied(tradeId): the app reports the payment done; the order waits for shipment. */
	private Object paid(StandInServer.Req req) {
		Order o = unpaid(req);
		o.status = 2;
		o.paymenton = System.currentTimeMillis();
		if (o.coupon != null) {
			o.coupon.status = 1;
		}
		return null;
	}

	/** Trade/ShareUrl(tradeId): the page that shares a coupon for the order. */
	private Object shareUrl(StandInServer.Req req) {
		Order o = orderOf(req, "tradeId");
		JsonObject d = new JsonObject();
		d.addProperty("url", server.url("share/coupon.html?trade=" + o.tradeid));
		d.addProperty("shareurl", server.url("share/coupon.html?trade=" + o.tradeid));
		d.addProperty("shareimage", img("img/share.png"));
		d.addProperty("qrcodeurl", img("img/qrcode.png"));
		return d;
	}

	// ---- orders

	private static String cnstatus(Order o) {
		switch (o.status) {
			case 1:
				return "等待买家付款";
			case 2:
				return o.paytype == 1 ? "货到付款，等待卖家发货" : "买家已付款，等待卖家发货";
			case 3:
				return "卖家已发货";
			case 4:
				return "交易成功";
			case 5:
				return "交易关闭";
			default:
				return "交易完成";
		}
	}

	private JsonArray linesJson(Order o) {
		JsonArray a = new JsonArray();
		for (Line l : o.lines) {
			JsonObject p = new JsonObject();
			p.addProperty("productid", l.productid);
			p.addProperty("productname", l.productname);
			p.addProperty("skutitle", l.skutitle);
			p.addProperty("image", img(l.image));
			p.addProperty("price", money(l.price));
			p.addProperty("count", l.count);
			a.add(p);
		}
		return a;
	}

	/**
	 * Whether an order belongs to a tab of the order list (0 all, 1 unpaid, 2 to ship, 3 to receive, 4 to evaluate,
	 * 5 refunds).
	 */
	private static boolean inTab(Order o, int tab) {
		switch (tab) {
			case 0:
				return true;
			case 1:
				return o.status == 1;
			case 2:
				return o.status == 2;
			case 3:
				return o.status == 3;
			case 4:
				return o.status == 4;
			case 5:
				return o.refund != null;
			default:
				throw error("订单状态不正确");
		}
	}

	/** Trade/TradesV2(status, pageindex, pagesize): a page of the user's orders of a tab, newest first. */
	private Object trades(StandInServer.Req req) {
		Store.User u = req.me();
		int tab = req.getInt("status", 0);
		List<Order> list = new ArrayList<Order>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (o.userId.equals(u.userId) && !o.deleted && inTab(o, tab)) {
				list.add(o);
			}
		}
		JsonArray trades = new JsonArray();
		for (Order o : ShopApi.page(list, req, "pagesize", "pageindex", 20)) {
			JsonObject t = new JsonObject();
			t.addProperty("tradeid", o.tradeid);
			t.addProperty("type", 0);
			t.addProperty("status", o.status);
			t.addProperty("cnstatus", cnstatus(o));
			t.addProperty("totalprice", money(o.total));
			t.add("orders", linesJson(o));
			trades.add(t);
		}
		return wrap("trades", trades);
	}

	private static JsonObject stepJson(Step s) {
		JsonObject o = new JsonObject();
		o.addProperty("content", s.content);
		o.addProperty("time", time(s.time));
		return o;
	}

	/** Trade/TradeDetailV2(TradeId): the order with its goods, receiver, latest parcel step, invoice and times. */
	private Object tradeDetail(StandInServer.Req req) {
		Order o = orderOf(req, "TradeId");
		JsonObject d = new JsonObject();
		d.addProperty("tradeid", o.tradeid);
		d.addProperty("status", o.status);
		d.addProperty("cnstatus", cnstatus(o));
		d.addProperty("refundstatus", o.refundstatus);
		d.addProperty("refunddetailstatus", o.refund == null ? 0 : o.refund.status);
		d.addProperty("paytype", o.paytype);
		d.addProperty("paymenttype", o.paytype == 1 ? "货到付款" : "在线支付");
		d.addProperty("totalprice", money(o.total));
		d.addProperty("shippingprice", money(o.shippingprice));
		d.addProperty("shippingname", o.receiver);
		d.addProperty("shippingmobile", o.mobile);
		d.addProperty("shipaddr", o.address);
		if (!o.steps.isEmpty()) {
			d.add("ship", stepJson(o.steps.get(0)));
		}
		d.addProperty("invoicetype", o.invoice ? "普通发票" : "");
		d.addProperty("invoicetitle", o.invoicetitle);
		d.addProperty("invoicecontent", o.invoice ? "明细" : "");
		d.addProperty("remark", o.remark);
		d.addProperty("createdon", time(o.createdon));
		d.addProperty("paymenton", time(o.paymenton));
		d.addProperty("shippingon", time(o.shippingon));
		d.addProperty("finishon", time(o.finishon));
		d.addProperty("closeon", time(o.closeon));
		boolean rx = false;
		for (Line l : o.lines) {
			rx |= l.isrx;
		}
		d.addProperty("iscontainrx", rx);
		JsonObject branch = new JsonObject();
		branch.addProperty("title", ShopApi.SHOP_NAME);
		branch.add("products", linesJson(o));
		JsonArray branches = new JsonArray();
		branches.add(branch);
		d.add("branches", branches);
		return d;
	}

	/** Puts the goods back on the shelf and frees the coupon of a closed order. */
	private void restock(Order o) {
		for (Line l : o.lines) {
			Catalog.Product p = server.catalog.products.get(l.productid);
			if (p != null && p.sku(l.skuid) != null) {
				p.sku(l.skuid).stock += l.count;
			}
		}
		if (o.coupon != null) {
			o.coupon.status = 0;
		}
	}

	/** Trade/Cancel(TradeId, Reason): closes an unpaid (or cash-on-delivery, unshipped) order. */
	private Object cancel(StandInServer.Req req) {
		Order o = orderOf(req, "TradeId");
		if (!(o.status == 1 || (o.status == 2 && o.paytype == 1))) {
			throw error(o.status == 2 ? "订单已付款，请申请退款" : "订单当前状态不能取消");
		}
		String reason = req.get("Reason");
		if (reason == null || reason.trim().isEmpty()) {
			throw error("请选择取消原因");
		}
		o.cancelReason = reason.trim();
		o.status = 5;
		o.closeon = System.currentTimeMillis();
		restock(o);
		return new StandInServer.Ok("订单已取消", null);
	}

	/** Trade/NotifyDeliver(tradeId): reminds the seller to ship a paid order. */
	private Object remind(StandInServer.Req req) {
		Order o = orderOf(req, "tradeId");
		if (o.status != 2) {
			throw error("订单当前状态不能提醒发货");
		}
		o.reminded++;
		return null;
	}

	/** Trade/Waitbuyrrconfitmgood(tradeId): the buyer has received a shipped order. */
	private Object confirmReceipt(StandInServer.Req req) {
		Order o = orderOf(req, "tradeId");
		if (o.status != 3) {
			throw error("订单当前状态不能确认收货");
		}
		o.status = 4;
		o.finishon = System.currentTimeMillis();
		server.profile.earn(req.me(), "购物返积分", o.tradeid, (int) o.total, 0);
		return new StandInServer.Ok("已确认收货", null);
	}

	/** Trade/DeleteOrders(tradeId): removes a finished or closed order from the lists. */
	private Object delete(StandInServer.Req req) {
		Order o = orderOf(req, "tradeId");
		if (o.status != 4 && o.status != 5 && o.status != 6) {
			throw error("订单未完成，不能删除");
		}
		o.deleted = true;
		return new StandInServer.Ok("订单已删除", null);
	}

	/** The seller ships a paid (or cash-on-delivery) order. */
	public void ship(String tradeId) {
		Order o = order(tradeId);
		if (o.status != 2) {
			throw error("订单当前状态不能发货");
		}
		o.status = 3;
		o.shippingon = System.currentTimeMillis();
		o.company = o.shipping;
		o.number = String.valueOf(900000000000L + Long.parseLong(o.tradeid) % 100000000L);
		Step s = new Step();
		s.content = "[杭州市] 卖家已发货，" + o.company + "已揽收";
		s.time = o.shippingon;
		o.steps.add(0, s);
	}

	// ---- refunds

	/**
	 * Trade/Refund(TradeId, Type, Reason, Amount, Explain, isadd, Images @ITEM@-joined): applies for a refund, or
	 * changes the pending one (isadd false).
	 */
	private Object refund(StandInServer.Req req) {
		Order o = orderOf(req, "TradeId");
		if (o.paytype != 0 || (o.status != 2 && o.status != 3)) {
			throw error("该订单不能申请退款");
		}
		boolean add = !"false".equalsIgnoreCase(req.get("isadd"));
		if (add && o.refund != null) {
			throw error("该订单已申请退款");
		}
		if (!add && (o.refund == null || o.refund.status != 0)) {
			throw error("退款申请不能修改");
		}
		String reason = req.get("Reason");
		if (reason == null || reason.trim().isEmpty()) {
			throw error("请选择退款原因");
		}
		double amount;
		try {
			amount = Double.parseDouble(req.require("Amount").trim());
		} catch (NumberFormatException e) {
			throw error("请填写正确的退款金额");
		}
		if (amount <= 0 || amount > o.total + 0.001) {
			throw error("退款金额不能超过" + money(o.total) + "元");
		}
		int type = req.getInt("Type", 0);
		if (type < 0 || type > 2) {
			throw error("请选择退款类型");
		}
		Refund r = add ? new Refund() : o.refund;
		r.type = type;
		r.reason = reason.trim();
		r.amount = amount;
		r.explain = req.get("Explain");
		r.images.clear();
		String images = req.get("Images");
		if (images != null) {
			for (String i : images.split("@ITEM@")) {
				if (!i.trim().isEmpty()) {
					r.images.add(i.trim());
				}
			}
		}
		r.status = 0;
		r.time = System.currentTimeMillis();
		r.deadline = r.time + 3 * DAY;
		o.refund = r;
		o.refundstatus = 1;
		return null;
	}

	private Order refundOf(StandInServer.Req req, String param) {
		Order o = orderOf(req, param);
		if (o.refund == null) {
			throw error("该订单没有退款申请");
		}
		return o;
	}

	/** The state of an order's refund (RefundInfoBean.Data), with the time left of its current stage. */
	private JsonObject refundInfo(Order o) {
		Refund r = o.refund;
		long left = Math.max(0, r.deadline - System.currentTimeMillis());
		JsonObject d = new JsonObject();
		d.addProperty("tid", o.tradeid);
		d.addProperty("tradeid", o.tradeid);
		d.addProperty("status", r.status);
		d.addProperty("reason", r.reason);
		d.addProperty("refund", money(r.amount));
		d.addProperty("amount", money(r.amount));
		d.addProperty("explain", r.explain);
		d.addProperty("refundtime", time(r.time));
		d.addProperty("day", String.valueOf(left / DAY));
		d.addProperty("hour", String.valueOf(left % DAY / HOUR));
		return d;
	}

	/** Trade/CancelRefund(tradeId): withdraws a refund the seller has not finished, before any return is sent. */
	private Object cancelRefund(StandInServer.Req req) {
		Order o = refundOf(req, "tradeId");
		if (o.refund.status != 0 && o.refund.status != 1) {
			throw error(o.refund.status == 4 ? "退款已完成" : "退货已寄出，不能撤销");
		}
		JsonObject d = refundInfo(o);
		o.refund = null;
		o.refundstatus = 0;
		return new StandInServer.Ok("退款申请已撤销", d);
	}

	/** The seller agrees: a return waits for the buyer's parcel, a money-only refund is paid back at once. */
	public void agreeRefund(String tradeId) {
		Order o = order(tradeId);
		if (o.refund == null || o.refund.status != 0) {
			throw error("没有待处理的退款");
		}
		if (o.refund.type == 2) {
			o.refund.status = 1;
			o.refund.deadline = System.currentTimeMillis() + 7 * DAY;
		} else {
			refunded(o);
		}
	}

	/** The seller has the returned goods: the money goes back. */
	public void receiveReturn(String tradeId) {
		Order o = order(tradeId);
		if (o.refund == null || o.refund.status != 3) {
			throw error("买家尚未退货");
		}
		refunded(o);
	}

	private void refunded(Order o) {
		o.refund.status = 4;
		o.refundstatus = 2;
		o.status = 5;
		o.closeon = System.currentTimeMillis();
	}

	/** Trade/UploadLogistics(tradeid, company, number): the buyer's return parcel. */
	private Object uploadLogistics(StandInServer.Req req) {
		Order o = refundOf(req, "tradeid");
		if (o.refund.status != 1) {
			throw error("当前退款状态不能填写退货物流");
		}
		String company = req.get("company");
		String number = req.get("number");
		if (company == null || company.trim().isEmpty()) {
			throw error("请填写快递公司");
		}
		if (number == null || !number.trim().matches("[A-Za-z0-9]{6,30}")) {
			throw error("请填写正确的快递单号");
		}
		Refund r = o.refund;
		r.company = company.trim();
		r.number = number.trim();
		r.status = 3;
		r.deadline = System.currentTimeMillis() + 10 * DAY;
		Step s = new Step();
		s.content = "买家已寄出退货，" + r.company + " " + r.number;
		s.time = System.currentTimeMillis();
		r.steps.add(0, s);
		return null;
	}

	/**
	 * Trade/Logistics(tradeid, fromType): the courier, number and steps of the order's parcel (fromType 1: the
	 * return).
	 */
	private Object logistics(StandInServer.Req req) {
		Order o = orderOf(req, "tradeid");
		String company;
		String number;
		List<Step> steps;
		if (req.getInt("fromType", 0) == 1) {
			if (o.refund == null || o.refund.number == null) {
				throw error("尚未填写退货物流");
			}
			company = o.refund.company;
			number = o.refund.number;
			steps = o.refund.steps;
		} else {
			if (o.number == null) {
				throw error("订单尚未发货");
			}
			company = o.company;
			number = o.number;
			steps = o.steps;
		}
		JsonObject d = new JsonObject();
		d.addProperty("company", company);
		d.addProperty("number", number);
		JsonArray items = new JsonArray();
		for (Step s : steps) {
			items.add(stepJson(s));
		}
		d.add("items", items);
		return d;
	}

	/** ShopV2/TradeSimpleInfo(tradeId): the order card sent into a service chat. */
	private Object simpleInfo(StandInServer.Req req) {
		Order o = orderOf(req, "tradeId");
		JsonObject d = new JsonObject();
		d.addProperty("tradeid", o.tradeid);
		d.addProperty("time", time(o.createdon));
		d.addProperty("image", img(o.lines.get(0).image));
		return d;
	}

	// ---- evaluation

	private Order toBeEvaluated(StandInServer.Req req) {
		Order o = orderOf(req, "TradeId");
		if (o.status != 4) {
			throw error(o.status == 6 ? "订单已评价" : "订单当前状态不能评价");
		}
		return o;
	}

	/** Trade/TradeComment(TradeId): the goods of a received order to evaluate. */
	private Object toEvaluate(StandInServer.Req req) {
		Order o = toBeEvaluated(req);
		JsonArray items = new JsonArray();
		for (Line l : o.lines) {
			JsonObject i = new JsonObject();
			i.addProperty("orderid", String.valueOf(l.orderid));
			i.addProperty("productid", l.productid);
			i.addProperty("skuid", l.skuid);
			i.addProperty("productname", l.productname);
			i.addProperty("skutitle", l.skutitle);
			i.addProperty("image", img(l.image));
			i.addProperty("price", money(l.price));
			i.addProperty("count", String.valueOf(l.count));
			items.add(i);
		}
		JsonObject d = wrap("items", items);
		d.addProperty("tradeid", o.tradeid);
		return d;
	}

	/**
	 * Trade/Comment(TradeId, Attitude, Delivery, Logistics, IsAnonymous, data): data holds one record per product,
	 * joined by @SOLVEREX@, each orderid@ITEM@productid@ITEM@skuid@ITEM@score@ITEM@content@ITEM@ then up to three
	 * picture addresses. Every product needs a score of 1 to 5; the evaluations go to the goods' pages.
	 */
	private Object evaluate(StandInServer.Req req) {
		Store.User u = req.me();
		Order o = toBeEvaluated(req);
		Map<Integer, ShopApi.Comment> byLine = new LinkedHashMap<Integer, ShopApi.Comment>();
		for (String record : req.require("data").split("@SOLVEREX@")) {
			String[] f = record.split("@ITEM@", -1);
			if (f.length < 5) {
				throw error("评价内容不完整");
			}
			Line line = null;
			for (Line l : o.lines) {
				if (String.valueOf(l.orderid).equals(f[0].trim())) {
					line = l;
				}
			}
			if (line == null) {
				throw error("评价的商品不在订单中");
			}
			int score = number(f[3]);
			if (score < 1 || score > 5) {
				throw error("请为每件商品打分");
			}
			ShopApi.Comment c = new ShopApi.Comment();
			c.productid = line.productid;
			c.mobile = isTrue(req.get("IsAnonymous")) ? "匿名用户"
					: u.mobile.substring(0, 3) + "****" + u.mobile.substring(u.mobile.length() - 4);
			c.icon = "img/avatar.png";
			c.level = u.rank;
			c.time = System.currentTimeMillis();
			c.sku = line.skutitle;
			c.content = "null".equals(f[4]) ? "" : f[4].trim();
			c.score = score;
			for (int i = 5; i < f.length; i++) {
				if (!f[i].trim().isEmpty() && !f[i].startsWith("drawable://")) {
					c.images.add(f[i].trim().replace(server.url(""), ""));
				}
			}
			byLine.put(line.orderid, c);
		}
		if (byLine.size() != o.lines.size()) {
			throw error("请评价订单中的每件商品");
		}
		server.shop.comments.addAll(byLine.values());
		o.status = 6;
		return new StandInServer.Ok("评价成功", null);
	}
}
