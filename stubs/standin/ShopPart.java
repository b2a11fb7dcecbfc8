// Stand-in for the chat server (not the real one, which can't be had here): its smiley shop, currency and reg codes.
package standin;

import com.lanvenor.android.activities.buyknuddel.BuyKnuddelHandler;
import com.lanvenor.android.activities.shop.data.TransactionStatus;
import com.lanvenor.android.connection.ProtocolMessage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The smiley shop of the stand-in chat server (not the real one): the catalogue (smileys, their
 * categories, prices and stock), each user's balance, smileys and free slots (the count of smiley
 * 4400), the offers users make, buying (for the currency, or for money through the app store),
 * registration codes, and the currency packs. All from its own state, filled from start data.
 * The HTTP listener serves the smileys' images (/smiley/&lt;id&gt;.png).
 */
public class ShopPart {

	// requests of the app (SmileyShopInformationManager, BuySmileyDialogActivity,
	// BuyLanvenorFragment); the report of a paid store item comes through ProfilePart.purchased
	public static final String REQUEST_DATA = "lUBnQ";
	public static final String REQUEST_UPDATE = "=UAsJC";
	public static final String REQUEST_INFO = "NHQHaA";
	public static final String REQUEST_DETAILS = "Tqhwz";
	public static final String REQUEST_REG_CODES = "rQBLIB";
	public static final String BUY_FOR_LANVENOR = "k?PdPB";
	public static final String BUY_FOR_CURRENCY = "Y9R8M";
	public static final String CONFIRM_BUY = "?8oA_B";
	public static final String CHOOSE_TRADE_SMILEY = "=5UgCB";
	public static final String ACTIVATE_REG_CODE = "N0yX8";
	public static final String STOP_UPDATES = "gmyNAC";
	public static final String REQUEST_PACKAGES = BuyKnuddelHandler.REQUEST_PACKAGES;

	/**
	 * The smiley whose count is the number of free slots.
	 */
	static final short SLOT_SMILEY = 4400;
	/**
	 * Store products of slot packs, and how many slots each gives.
	 */
	private static final Map<String, Integer> SLOT_PACKS = Map.of("smiley_platz_199", 1, "smiley_platz_499", 4,
			"smiley_platz_999", 10);
	/**
	 * The store's price points (cents); a smiley bought with money is paid at the first one not
	 * below its price.
	 */
	private static final int[] STORE_PRICES = {99, 199, 299, 399, 499, 599, 699, 799, 899, 999, 1499, 1999, 2499,
			2999, 3999, 4999};

	public static class Smiley {
		public final short id;
		public final String name, series, category, tags, feature, description;
		public final byte rareness;
		/**
		 * Price in cents of the currency; -1 not for sale, -4 not released yet, -7 untradable.
		 */
		public int price;
		/**
		 * Price in cents of euros; -1 when it can't be bought with money.
		 */
		public int moneyPrice;
		public int stock;
		public final short sortIndex;
		public final List<String[]> features = new ArrayList<>();
		/**
		 * When price, stock or offers last changed (ms).
		 */
		long changed = System.currentTimeMillis();

		Smiley(String[] f) {
			id = Short.parseShort(f[1]);
			name = f[2];
			series = f[3];
			category = f[4];
			price = Integer.parseInt(f[5]);
			moneyPrice = Integer.parseInt(f[6]);
			stock = Integer.parseInt(f[7]);
			rareness = Byte.parseByte(f[8]);
			sortIndex = (short) (System.currentTimeMillis() / 86400000L - Integer.parseInt(f[9]));
			tags = f[10];
			feature = f[11];
			description = f[12];
		}
	}

	/**
	 * One smiley a user offers to other users for price.
	 */
	public static class Offer {
		public final String seller;
		public final short smiley;
		public final int price;

		public Offer(String seller, short smiley, int price) {
			this.seller = seller;
			this.smiley = smiley;
			this.price = price;
		}
	}

	public static class RegCode {
		public final int id;
		public final String owner, series;
		public final long expires;
		public int count;
		/**
		 * The smiley an activation gives.
		 */
		public final short smiley;

		RegCode(String[] f) {
			owner = f[1];
			id = Integer.parseInt(f[2]);
			series = f[3];
			expires = System.currentTimeMillis() + Long.parseLong(f[4]) * 86400000L;
			count = Integer.parseInt(f[5]);
			smiley = Short.parseShort(f[6]);
		}
	}

	/**
	 * A buy the server offered and the user has yet to confirm. For the currency: price (with the
	 * offer when it is bought from a user), tax and the smiley given up (the slot smiley for a free
	 * slot, 0 while none is chosen). For money: the store product it is paid with.
	 */
	static class Transaction {
		final long id;
		final String nick;
		final Smiley smiley;
		final boolean money;
		int price;
		int tax;
		Offer offer;
		short trade;
		String product;

		Transaction(long id, String nick, Smiley smiley, boolean money) {
			this.id = id;
			this.nick = nick;
			this.smiley = smiley;
			this.money = money;
		}
	}

	static class Pack {
		final String product;
		final int amount, price;

		Pack(String[] f) {
			product = f[1];
			amount = Integer.parseInt(f[2]);
			price = Integer.parseInt(f[3]);
		}
	}

	private final ChatServer chat;
	public final Map<Short, Smiley> smileys = new LinkedHashMap<>();
	/**
	 * Balances (cents) and own smileys (id to count) by lower-case nick.
	 */
	public final Map<String, Integer> balances = new LinkedHashMap<>();
	public final Map<String, Map<Short, Integer>> owned = new LinkedHashMap<>();
	public final List<Offer> offers = new ArrayList<>();
	public final List<RegCode> regCodes = new ArrayList<>();
	private final List<Pack> packs = new ArrayList<>();
	private final Map<Long, Transaction> transactions = new LinkedHashMap<>();
	/**
	 * Money buys waiting for their payment, by order id.
	 */
	private final Map<String, Transaction> orders = new LinkedHashMap<>();
	/**
	 * Sessions that get the changes of prices and stock as they happen (until they stop them).
	 */
	private final Set<ChatServer.Session> watching = new HashSet<>();
	private long lastTransaction = 1000;

	ShopPart(ChatServer chat) {
		this.chat = chat;
	}

	/**
	 * Takes a start-data record of the shop; false for other kinds.
	 */
	synchronized boolean startData(String[] f) {
		switch (f[0]) {
			case "smiley":
				Smiley smiley = new Smiley(f);
				smileys.put(smiley.id, smiley);
				return true;
			case "smileyfeature":
				smileys.get(Short.parseShort(f[1])).features.add(new String[] {f[2], f[3], f[4], f[5]});
				return true;
			case "owns":
				give(f[1], Short.parseShort(f[2]), Integer.parseInt(f[3]));
				return true;
			case "offer":
				offers.add(new Offer(f[1], Short.parseShort(f[2]), Integer.parseInt(f[3])));
				return true;
			case "balance":
				balances.put(f[1].toLowerCase(), Integer.parseInt(f[2]));
				return true;
			case "regcode":
				regCodes.add(new RegCode(f));
				return true;
			case "lanvenorpack":
				packs.add(new Pack(f));
				return true;
			default:
				return false;
		}
	}

	synchronized void handle(ChatServer.Session session, ProtocolMessage request) {
		if (session.account == null) {
			return;
		}
		String nick = session.account.nick;
		switch (request.getType()) {
			case REQUEST_DATA:
				watching.add(session);
				List<Short> ids = request.getList("jr3BgA");
				if (ids.isEmpty()) {
					sendAll(session, nick);
				} else {
					session.send(data(nick, ids, false));
				}
				break;
			case REQUEST_UPDATE:
				watching.add(session);
				session.send(update(request.getLong("uMpq!")));
				session.send(own(nick));
				session.send(balance(nick));
				break;
			case REQUEST_INFO:
				session.send(data(nick, request.<Short>getList("jr3BgA"), false));
				break;
			case REQUEST_DETAILS:
				session.send(details(request.<Short>getList("jr3BgA")));
				break;
			case REQUEST_REG_CODES:
				session.send(regCodeList(nick));
				break;
			case STOP_UPDATES:
				watching.remove(session);
				break;
			case BUY_FOR_LANVENOR:
				buy(session, nick, request.getShort("jr3BgA"));
				break;
			case BUY_FOR_CURRENCY:
				buyWithMoney(session, nick, request.getShort("jr3BgA"));
				break;
			case CHOOSE_TRADE_SMILEY:
				chooseTrade(session, nick, request.getLong("buEJmA"), request.getShort("jr3BgA"));
				break;
			case CONFIRM_BUY:
				confirm(session, nick, request.getLong("buEJmA"));
				break;
			case ACTIVATE_REG_CODE:
				activate(session, nick, request.getInt("Eno=gB"));
				break;
			case REQUEST_PACKAGES:
				ProtocolMessage answer = new ProtocolMessage(BuyKnuddelHandler.PACKAGES);
				for (Pack pack : packs) {
					answer.add(BuyKnuddelHandler.KEY_PACKAGES, new ProtocolMessage("pack")
							.putString(BuyKnuddelHandler.KEY_PRODUCT, pack.product)
							.putInt(BuyKnuddelHandler.KEY_AMOUNT, pack.amount)
							.putInt(BuyKnuddelHandler.KEY_PRICE, pack.price));
				}
				session.send(answer);
				break;
			default:
				break;
		}
	}

	// ---- state

	private Map<Short, Integer> ownedBy(String nick) {
		return owned.computeIfAbsent(nick.toLowerCase(), k -> new LinkedHashMap<>());
	}

	public synchronized int count(String nick, short smiley) {
		return ownedBy(nick).getOrDefault(smiley, 0);
	}

	private void give(String nick, short smiley, int count) {
		Map<Short, Integer> own = ownedBy(nick);
		int now = own.getOrDefault(smiley, 0) + count;
		if (now > 0) {
			own.put(smiley, now);
		} else {
			own.remove(smiley);
		}
	}

	public synchronized int balanceOf(String nick) {
		return balances.getOrDefault(nick.toLowerCase(), 0);
	}

	private void addBalance(String nick, int cents) {
		balances.put(nick.toLowerCase(), balanceOf(nick) + cents);
	}

	private Offer cheapestOffer(short smiley) {
		Offer cheapest = null;
		for (Offer offer : offers) {
			if (offer.smiley == smiley && (cheapest == null || offer.price < cheapest.price)) {
				cheapest = offer;
			}
		}
		return cheapest;
	}

	private int offersOf(String nick, short smiley) {
		int n = 0;
		for (Offer offer : offers) {
			if (offer.smiley == smiley && offer.seller.equalsIgnoreCase(nick)) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Whether nick could give up smiley for another: owned, not untradable, not a slot, not on
	 * sale.
	 */
	private boolean tradable(String nick, short smiley) {
		Smiley s = smileys.get(smiley);
		return s != null && smiley != SLOT_SMILEY && s.price != -7 && count(nick, smiley) - offersOf(nick, smiley) > 0;
	}

	// ---- messages

	private ProtocolMessage smileyEntry(Smiley s) {
		Offer offer = cheapestOffer(s.id);
		return new ProtocolMessage("smiley")
				.putShort("jr3BgA", s.id)
				.putString("YAg!7A", s.name)
				.putString("wc_5N", s.series)
				.putString("Wh4Fn", s.tags)
				.putString("G6I9l", chat.http.url("/smiley/" + s.id + ".png"))
				.putString("=jFHiA", s.feature)
				.putByte("lrlTxA", s.rareness)
				.putInt("!fDkNA", s.price)
				.putInt("oeZJp", s.moneyPrice)
				.putShort("qFclMB", s.sortIndex)
				.putByte("uopwLB", (byte) 0)
				.putInt("fD90UB", offer != null ? offer.price : Math.max(s.price, 0))
				.putInt("ZkbqCC", s.stock)
				.putInt("xAowM", offer != null ? offer.price : 0);
	}

	/**
	 * nick's own smileys: per smiley one entry for those not on sale (price -1) and one for each
	 * offer (its price).
	 */
	private List<ProtocolMessage> ownEntries(String nick) {
		List<ProtocolMessage> entries = new ArrayList<>();
		for (Map.Entry<Short, Integer> own : ownedBy(nick).entrySet()) {
			int onSale = 0;
			for (Offer offer : offers) {
				if (offer.smiley == own.getKey() && offer.seller.equalsIgnoreCase(nick)) {
					entries.add(ownEntry(own.getKey(), offer.price, 1));
					onSale++;
				}
			}
			if (own.getValue() > onSale) {
				entries.add(ownEntry(own.getKey(), -1, own.getValue() - onSale));
			}
		}
		return entries;
	}

	private static ProtocolMessage ownEntry(short smiley, int price, int count) {
		return new ProtocolMessage("own").putShort("jr3BgA", smiley).putInt("!fDkNA", price).putBoolean("Sg+1sB", true)
				.putInt("ZkbqCC", count);
	}

	/**
	 * TB_DATA: all smileys with the user's own smileys and offers (full), or the smileys ids.
	 */
	private ProtocolMessage data(String nick, List<Short> ids, boolean full) {
		ProtocolMessage message = new ProtocolMessage("876c7B").putLong("uMpq!", full ? System.currentTimeMillis() : 0L);
		for (Smiley s : smileys.values()) {
			if (full || ids.contains(s.id)) {
				message.add("G7o8xB", smileyEntry(s));
			}
		}
		if (full) {
			for (ProtocolMessage entry : ownEntries(nick)) {
				message.add("a9K9D", entry);
			}
			for (Offer offer : offers) {
				if (offer.seller.equalsIgnoreCase(nick)) {
					message.add("hi1L+B", new ProtocolMessage("offer").putShort("jr3BgA", offer.smiley)
							.putInt("!fDkNA", offer.price).putBoolean("Sg+1sB", false));
				}
			}
		}
		return message;
	}

	private void sendAll(ChatServer.Session session, String nick) {
		ProtocolMessage categories = new ProtocolMessage("GS_aDC");
		Map<String, ProtocolMessage> byName = new LinkedHashMap<>();
		ProtocolMessage tags = new ProtocolMessage("XPqk_B");
		for (Smiley s : smileys.values()) {
			if (!s.category.isEmpty()) {
				byName.computeIfAbsent(s.category, name -> new ProtocolMessage("category").putString("YAg!7A", name))
						.add("jr3BgA", s.id);
			}
			if (!s.tags.isEmpty()) {
				tags.add("Nxk25B", new ProtocolMessage("tags").putShort("jr3BgA", s.id).putString("Wh4Fn", s.tags));
			}
		}
		for (ProtocolMessage category : byName.values()) {
			categories.add("EMQ0bA", category);
		}
		session.send(data(nick, List.of(), true));
		session.send(categories);
		session.send(tags);
		session.send(balance(nick));
	}

	/**
	 * TB_UPDATE: the smileys changed since the given time.
	 */
	private ProtocolMessage update(long since) {
		ProtocolMessage message = new ProtocolMessage("1Kqf0").putLong("uMpq!", System.currentTimeMillis());
		for (Smiley s : smileys.values()) {
			if (s.changed >= since) {
				ProtocolMessage entry = smileyEntry(s);
				message.add("RSe02", new ProtocolMessage("update").putShort("jr3BgA", s.id)
						.putInt("!fDkNA", entry.getInt("!fDkNA")).putInt("oeZJp", entry.getInt("oeZJp"))
						.putByte("uopwLB", (byte) 0).putInt("fD90UB", entry.getInt("fD90UB"))
						.putInt("ZkbqCC", entry.getInt("ZkbqCC")).putInt("xAowM", entry.getInt("xAowM")));
			}
		}
		return message;
	}

	private ProtocolMessage own(String nick) {
		ProtocolMessage message = new ProtocolMessage("4R3H6B").putBoolean("tyffO", true);
		for (ProtocolMessage entry : ownEntries(nick)) {
			message.add("a9K9D", entry);
		}
		return message;
	}

	private ProtocolMessage balance(String nick) {
		return new ProtocolMessage("jlnDGB").putInt("pC7NuA", balanceOf(nick));
	}

	private ProtocolMessage details(List<Short> ids) {
		ProtocolMessage message = new ProtocolMessage("nx96bB");
		for (Short id : ids) {
			Smiley s = smileys.get(id);
			if (s == null) {
				continue;
			}
			ProtocolMessage detail = new ProtocolMessage("detail").putShort("jr3BgA", s.id).putString("lGi1JA", s.description);
			for (String[] feature : s.features) {
				detail.add("tF?tv", new ProtocolMessage("feature").putString("=jFHiA", feature[0])
						.putString("QWXGMB", feature[1]).putLong("bikin", Long.parseLong(feature[2]) * 1000L)
						.putString("Kvlbn", Long.parseLong(feature[2]) > 0 ? feature[2] + " s" : "")
						.putBoolean("PL=Hp", feature[3].equals("y")));
			}
			message.add("1YGpAA", detail);
		}
		return message;
	}

	private ProtocolMessage regCodeList(String nick) {
		ProtocolMessage message = new ProtocolMessage("g07r8B");
		for (RegCode code : regCodes) {
			if (code.owner.equalsIgnoreCase(nick) && code.count > 0) {
				message.add("mcrr2A", new ProtocolMessage("code").putInt("Eno=gB", code.id).putString("B6cyLB", code.series)
						.putLong("XgSaZ", code.expires).putInt("4gfH6A", code.count));
			}
		}
		return message;
	}

	/**
	 * The answer to a buy: the smiley, the transaction (0 for none), the status and its details.
	 */
	private static ProtocolMessage buyStatus(String type, short smiley, long transaction, TransactionStatus status,
			String... details) {
		ProtocolMessage message = new ProtocolMessage(type).putShort("jr3BgA", smiley).putLong("buEJmA", transaction)
				.putEnum("MH8WT", status.getProtocolEnumType());
		for (int i = 0; i + 1 < details.length; i += 2) {
			message.add("E03ZWA", new ProtocolMessage("pair").putString("fFFMuB", details[i]).putString("8yXNvB", details[i + 1]));
		}
		return message;
	}

	private static ProtocolMessage lanvenorStatus(short smiley, long transaction, TransactionStatus status, String... details) {
		return buyStatus("DTmP9A", smiley, transaction, status, details);
	}

	private static ProtocolMessage moneyStatus(short smiley, long transaction, TransactionStatus status, String... details) {
		return buyStatus("M?K5tB", smiley, transaction, status, details);
	}

	private void sendToUser(String nick, ProtocolMessage message) {
		for (ChatServer.Session s : chat.sessions) {
			if (s.account != null && s.account.nick.equalsIgnoreCase(nick)) {
				s.send(message);
			}
		}
	}

	/**
	 * Sends the change of smiley's price, stock or offers to the sessions that follow them.
	 */
	private void changed(Smiley smiley) {
		long now = System.currentTimeMillis();
		smiley.changed = now;
		ProtocolMessage update = update(now);
		for (ChatServer.Session s : watching) {
			s.send(update);
		}
	}

	// ---- buying

	/**
	 * A buy for the currency: from the shop while it sells some, else the cheapest offer of
	 * another user (with a tenth of its price as levy). Needs the balance and a free slot, or a
	 * smiley to give up. Unreleased and untradable smileys can't be bought.
	 */
	private void buy(ChatServer.Session session, String nick, short id) {
		Smiley s = smileys.get(id);
		if (s == null || s.price == -4 || s.price == -7) {
			session.send(lanvenorStatus(id, 0, TransactionStatus.ERROR, "Title", "Not for sale",
					"Message", "This smiley can't be bought."));
			return;
		}
		Transaction t = new Transaction(++lastTransaction, nick, s, false);
		if (s.price >= 0 && s.stock > 0) {
			t.price = s.price;
		} else {
			Offer offer = cheapestOffer(id);
			if (offer == null) {
				session.send(lanvenorStatus(id, 0, TransactionStatus.SOLD_OUT));
				return;
			}
			if (offer.seller.equalsIgnoreCase(nick)) {
				session.send(lanvenorStatus(id, 0, TransactionStatus.CANT_BUY_OWN_OFFER));
				return;
			}
			t.offer = offer;
			t.price = offer.price;
			t.tax = offer.price / 10;
		}
		int balance = balanceOf(nick);
		if (balance < t.price + t.tax) {
			session.send(lanvenorStatus(id, 0, TransactionStatus.NOT_ENOUGH_LANVENOR,
					"PriceKnuddelCents", Integer.toString(t.price + t.tax),
					"PriceEuroCents", Integer.toString(s.moneyPrice),
					"UserKnuddelCents", Integer.toString(balance)));
			return;
		}
		transactions.put(t.id, t);
		if (count(nick, SLOT_SMILEY) > 0) {
			t.trade = SLOT_SMILEY;
			session.send(confirmStatus(t));
		} else {
			boolean anyTradable = false;
			for (Short own : ownedBy(nick).keySet()) {
				anyTradable |= own != id && tradable(nick, own);
			}
			session.send(anyTradable ? lanvenorStatus(id, t.id, TransactionStatus.SELECT_TRADE_SMILEY)
					: lanvenorStatus(id, t.id, TransactionStatus.SELECT_TRADE_SMILEY, "TradeSmileyMissing", "1"));
		}
	}

	/**
	 * The price to confirm: how far it is above the catalogue price the app knows (an offer's
	 * price), and the levy.
	 */
	private static ProtocolMessage confirmStatus(Transaction t) {
		return lanvenorStatus(t.smiley.id, t.id, TransactionStatus.CONFIRM_BUY,
				"TradeSmiley", Short.toString(t.trade),
				"IncreasedByLanvenor", Integer.toString(t.price - t.smiley.price),
				"KnuddelTaxAmount", Integer.toString(t.tax));
	}

	private void chooseTrade(ChatServer.Session session, String nick, long id, short trade) {
		Transaction t = transactions.get(id);
		if (t == null || t.money || !t.nick.equalsIgnoreCase(nick)) {
			session.send(lanvenorStatus((short) 0, id, TransactionStatus.ERROR, "Title", "Unknown purchase",
					"Message", "This purchase is over."));
		} else if (trade == t.smiley.id || !tradable(nick, trade)) {
			session.send(lanvenorStatus(t.smiley.id, id, TransactionStatus.ERROR, "Title", "Not possible",
					"Message", "You can't give up this smiley."));
		} else {
			t.trade = trade;
			session.send(confirmStatus(t));
		}
	}

	/**
	 * A buy with money: only from the shop's stock; a missing slot comes with it. The server asks
	 * for no confirmation of its price, so the app confirms at once.
	 */
	private void buyWithMoney(ChatServer.Session session, String nick, short id) {
		Smiley s = smileys.get(id);
		if (s == null || s.moneyPrice <= 0) {
			session.send(moneyStatus(id, 0, TransactionStatus.ERROR, "Title", "Not for sale",
					"Message", "This smiley can't be bought with money."));
		} else if (s.stock <= 0) {
			session.send(moneyStatus(id, 0, TransactionStatus.SOLD_OUT));
		} else {
			Transaction t = new Transaction(++lastTransaction, nick, s, true);
			t.price = s.moneyPrice;
			transactions.put(t.id, t);
			session.send(moneyStatus(id, t.id, TransactionStatus.CONFIRM_BUY, "CurrencyPrice", Integer.toString(t.price),
					"IncreasedByCents", "0"));
		}
	}

	private void confirm(ChatServer.Session session, String nick, long id) {
		Transaction t = transactions.get(id);
		if (t == null || !t.nick.equalsIgnoreCase(nick)) {
			session.send(lanvenorStatus((short) 0, id, TransactionStatus.ERROR, "Title", "Unknown purchase",
					"Message", "This purchase is over."));
			return;
		}
		transactions.remove(id);
		if (t.money) {
			// paid through the app store: the order waits for its payment
			String orderId = "order-" + t.id;
			t.product = storeProduct(t.price);
			orders.put(orderId, t);
			session.send(new ProtocolMessage("7C8Cs").putString("S9+PpB", nick).putString("TEaC3A", t.product)
					.putString("IkB3HC", orderId));
			return;
		}
		Smiley s = t.smiley;
		if (t.offer != null ? !offers.contains(t.offer) : s.stock <= 0) {
			session.send(lanvenorStatus(s.id, id, TransactionStatus.SOLD_OUT));
		} else if (balanceOf(nick) < t.price + t.tax) {
			session.send(lanvenorStatus(s.id, id, TransactionStatus.NOT_ENOUGH_LANVENOR,
					"PriceKnuddelCents", Integer.toString(t.price + t.tax),
					"PriceEuroCents", Integer.toString(s.moneyPrice),
					"UserKnuddelCents", Integer.toString(balanceOf(nick))));
		} else if (t.trade == 0 || (t.trade == SLOT_SMILEY ? count(nick, SLOT_SMILEY) <= 0 : !tradable(nick, t.trade))) {
			session.send(lanvenorStatus(s.id, id, TransactionStatus.SELECT_TRADE_SMILEY));
			transactions.put(id, t);
		} else {
			addBalance(nick, -(t.price + t.tax));
			if (t.offer != null) {
				offers.remove(t.offer);
				give(t.offer.seller, s.id, -1);
				addBalance(t.offer.seller, t.price);
				sendToUser(t.offer.seller, own(t.offer.seller));
				sendToUser(t.offer.seller, balance(t.offer.seller));
			} else {
				s.stock--;
			}
			give(nick, t.trade, -1);
			give(nick, s.id, 1);
			session.send(lanvenorStatus(s.id, id, TransactionStatus.SUCCESS, "ownLanvenor", Integer.toString(balanceOf(nick))));
			session.send(own(nick));
			session.send(balance(nick));
			changed(s);
		}
	}

	private static String storeProduct(int cents) {
		for (int price : STORE_PRICES) {
			if (price >= cents) {
				return "smiley_" + price;
			}
		}
		return "smiley_" + cents;
	}

	/**
	 * A store item the app reports as paid: it pays the user's oldest order for that item, or is
	 * a slot pack or a currency pack.
	 */
	synchronized void purchased(ChatServer.Session session, String product) {
		if (session.account == null || product == null) {
			return;
		}
		String nick = session.account.nick;
		Transaction t = null;
		for (Iterator<Transaction> it = orders.values().iterator(); it.hasNext() && t == null; ) {
			Transaction order = it.next();
			if (order.nick.equalsIgnoreCase(nick) && product.equals(order.product)) {
				t = order;
				it.remove();
			}
		}
		if (t != null) {
			Smiley s = t.smiley;
			s.stock--;
			give(nick, s.id, 1);
			session.send(moneyStatus(s.id, t.id, TransactionStatus.SUCCESS));
			session.send(own(nick));
			changed(s);
		} else if (SLOT_PACKS.containsKey(product)) {
			int slots = SLOT_PACKS.get(product);
			give(nick, SLOT_SMILEY, slots);
			session.send(new ProtocolMessage("JJ_0h").putInt("ZkbqCC", slots));
			session.send(own(nick));
		} else {
			for (Pack pack : packs) {
				if (pack.product.equals(product)) {
					addBalance(nick, pack.amount);
					session.send(balance(nick));
					session.send(new ProtocolMessage(BuyKnuddelHandler.CREDITED).putInt(BuyKnuddelHandler.KEY_AMOUNT, pack.amount));
				}
			}
		}
	}

	// ---- registration codes

	private void activate(ChatServer.Session session, String nick, int codeId) {
		RegCode code = null;
		for (RegCode c : regCodes) {
			if (c.id == codeId && c.owner.equalsIgnoreCase(nick)) {
				code = c;
			}
		}
		ProtocolMessage answer = new ProtocolMessage("QO2OS").putInt("Eno=gB", codeId);
		if (code == null || code.count <= 0 || code.expires < System.currentTimeMillis()) {
			answer.putEnum("klZuUB", TransactionStatus.ERROR.getProtocolEnumType())
					.add("E03ZWA", new ProtocolMessage("pair").putString("fFFMuB", "title").putString("8yXNvB", "Not activated"))
					.add("E03ZWA", new ProtocolMessage("pair").putString("fFFMuB", "message")
							.putString("8yXNvB", code == null ? "Unknown code." : "This code can't be used any more."));
			session.send(answer);
			return;
		}
		code.count--;
		give(nick, code.smiley, 1);
		answer.putEnum("klZuUB", TransactionStatus.SUCCESS.getProtocolEnumType())
				.add("E03ZWA", new ProtocolMessage("pair").putString("fFFMuB", "title").putString("8yXNvB", "Activated"))
				.add("E03ZWA", new ProtocolMessage("pair").putString("fFFMuB", "message").putString("8yXNvB", code.series));
		session.send(answer);
		session.send(own(nick));
		session.send(regCodeList(nick));
	}

	// ---- images

	/**
	 * The picture of smiley "&lt;id&gt;.png" (a round one in a colour of its own), or null for an
	 * unknown smiley.
	 */
	byte[] image(String name) throws IOException {
		Smiley s;
		synchronized (this) {
			try {
				s = name.endsWith(".png") ? smileys.get(Short.parseShort(name.substring(0, name.length() - 4))) : null;
			} catch (NumberFormatException e) {
				s = null;
			}
		}
		if (s == null) {
			return null;
		}
		BufferedImage picture = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(Color.getHSBColor((s.id * 37 % 360) / 360f, 0.7f, 0.95f));
		g.fillOval(0, 0, 32, 32);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		return png.toByteArray();
	}
}
