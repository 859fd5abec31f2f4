// Stands in for the app's HTTP server (not to be had): the state it keeps, in memory.
package stubserver;

import com.google.gson.JsonArray;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Accounts, resumes, contacts, money and uploads. Every handler runs with this object locked,
 * so the plain collections here need no locking of their own.
 */
public class Store {

	static final long DAY = 24L * 60 * 60 * 1000;

	/** Views a resume needs before it earns its publisher a share reward, and that reward in yuan. */
	static final int SHARE_CLICKS = 10;
	static final int SHARE_REWARD = 1;

	/** At most this many pictures in a company album. */
	static final int ALBUM_MAX = 8;

	/** Contact SMS one user may send to one publisher. */
	static final int SMS_LIMIT = 5;

	public static class Account {
		public String id;
		public String tel;
		public String password;
		public int role;
		public String token;
		public String name = "";
		public String username = "";
		public String gender = "";
		public String email = "";
		public String address = "";
		public String about = "";
		public String job = "";
		public String city = "";
		public String money = "";
		public String length = "";
		public String edu = "";
		public String logo = "";
		public String head = "";
		public String paycode = "";
		public String isRecommend = "0";
		public String clientId = "";
		public String openid = "";
		public int balance;
		public int cnumber;
		public int lxnumber;
		public String certtype = "0";
		public String certimg = "";
		public String imgtype = "";
		public final Map<String, String> album = new LinkedHashMap<String, String>();
		public final List<String> skills = new ArrayList<String>();
		public final List<Map<String, Object>> eduHistory = new ArrayList<Map<String, Object>>();
		public final List<Map<String, Object>> workExperience = new ArrayList<Map<String, Object>>();

		public String photo() {
			return role == 1 ? logo : head;
		}

		/** The name shown for this user: the contact's real name for a company, the name otherwise. */
		public String displayName() {
			return role == 1 && username.length() > 0 ? username : name;
		}
	}

	public static class Verification {
		public String tel;
		public String code;
		public boolean verified;
	}

	public static class Job {
		public String id;
		public String tel;
		public String type;
		public String resumeCode;
		public Map<String, String> fields = new HashMap<String, String>();
		public JsonArray work = new JsonArray();
		public JsonArray edu = new JsonArray();
		public JsonArray project = new JsonArray();
		public JsonArray links = new JsonArray();
		public int timeOnline;
		public long pubtime;
		public boolean offShelf;
		public boolean entered;
		public int clicknum;
		public int sharenum;

		public String field(String key) {
			String v = fields.get(key);
			return v == null ? "" : v;
		}

		/** Days left on the shelf; the publish preview shows time_onlion less one on the first day. */
		public int remindTime(long now) {
			if (offShelf) {
				return 0;
			}
			return Math.max(0, timeOnline - 1 - (int) ((now - pubtime) / DAY));
		}

		public boolean onShelf(long now) {
			return "3".equals(type) ? !entered : remindTime(now) > 0;
		}

		public int price(String key) {
			try {
				return Integer.parseInt(field(key));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	/** A company's contact with a resume (contact.php, entry_contact.php). */
	public static class Contact {
		public String id;
		public String companyTel;
		public String publisherTel;
		public String pid;
		public boolean request;
		public boolean entry;
		public int isPay;
		public int calltime;
		public long time;
	}

	public static class Evaluation {
		public String pid;
		public String rid;
		public String tel;
		public String promptness;
		public String truth;
		public String comment;
		public long time;
	}

	public static class Comment {
		public String id;
		public String articleId;
		public String articleType;
		public String commiterTel;
		public String commitSideId;
		public String content;
		public long time;
	}

	/** A reward row of getCount: type 1 share, type 2 recommend. */
	public static class Reward {
		public String id;
		public String tel;
		public int type;
		public String resumeCode;
		public String clicknum;
		public int money;
		public int isGet;
		public long time;
	}

	public static class Order {
		public String outTradeNo;
		public String tel;
		public int type;
		public String jobid;
		public int money;
		public boolean paid;
		public boolean done;
		public long time;
	}

	public static class Purchase {
		public String tel;
		public String pid;
		public String resumeCode;
		public int money;
		public long time;
	}

	public static class Entry {
		public String companyTel;
		public String recommenderTel;
		public String resumeCode;
		public long time;
	}

	public static class Upload {
		public String contentType;
		public byte[] bytes;
	}

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final Map<String, Account> byToken = new HashMap<String, Account>();
	public final Map<String, Verification> verifications = new HashMap<String, Verification>();
	public final Map<String, String> lastCode = new HashMap<String, String>();
	public final Map<String, Job> jobs = new LinkedHashMap<String, Job>();
	public final List<Contact> contacts = new ArrayList<Contact>();
	/** is_agree by company tel, publisher tel and pid. */
	public final Map<String, Integer> consents = new HashMap<String, Integer>();
	public final List<Evaluation> evaluations = new ArrayList<Evaluation>();
	public final List<Comment> comments = new ArrayList<Comment>();
	public final Set<String> praises = new HashSet<String>();
	public final Set<String> collections = new HashSet<String>();
	public final List<Reward> rewards = new ArrayList<Reward>();
	public final Map<String, Order> orders = new HashMap<String, Order>();
	public final List<Purchase> purchases = new ArrayList<Purchase>();
	public final List<Entry> entries = new ArrayList<Entry>();
	public final List<Map<String, Object>> withdrawals = new ArrayList<Map<String, Object>>();
	public final Map<String, Upload> uploads = new HashMap<String, Upload>();
	public final Map<String, Integer> smsCounts = new HashMap<String, Integer>();
	/** PC sessions offered by QR code: session id to the tel that scanned it ("" until then). */
	public final Map<String, String> pcSessions = new HashMap<String, String>();
	/** WeChat sign-in codes the sign-in service has granted, to the open id they stand for. */
	public final Map<String, String> wxCodes = new HashMap<String, String>();
	public String latestVersion;
	public String latestUrl;

	private int nextUser = 10001;
	private int nextJob = 1;
	private int nextId = 1;
	private final SecureRandom random = new SecureRandom();

	public String newUserId() {
		return String.valueOf(nextUser++);
	}

	public String newJobId() {
		return String.valueOf(nextJob++);
	}

	public String newId() {
		return String.valueOf(nextId++);
	}

	public String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
	}

	public String randomDigits(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(random.nextInt(10));
		}
		return s.toString();
	}

	public static String md5(String s) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, hash));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Account accountById(String id) {
		for (Account a : accounts.values()) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	public Account newAccount(String tel, String password, int role) {
		Account a = new Account();
		a.id = newUserId();
		a.tel = tel;
		a.password = password;
		a.role = role;
		accounts.put(tel, a);
		return a;
	}

	/** Issues a new token; the account's earlier token stops working. */
	public String login(Account a) {
		if (a.token != null) {
			byToken.remove(a.token);
		}
		a.token = randomHex(16);
		byToken.put(a.token, a);
		return a.token;
	}

	public void logout(Account a) {
		if (a.token != null) {
			byToken.remove(a.token);
			a.token = null;
		}
	}

	public String saveUpload(String dir, String filename, String contentType, byte[] bytes) {
		String ext = "";
		int dot = filename == null ? -1 : filename.lastIndexOf('.');
		if (dot >= 0) {
			ext = filename.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
		}
		String path = dir + System.currentTimeMillis() + "_" + newId() + ext;
		Upload u = new Upload();
		u.contentType = contentType == null ? "application/octet-stream" : contentType;
		u.bytes = bytes;
		uploads.put(path, u);
		return path;
	}

	/** The publisher card nested in jobs and evaluations. */
	public Map<String, Object> publisher(Account a) {
		return Api.obj("id", a.id, "tel", a.tel, "role", String.valueOf(a.role),
				"username", a.displayName(), "name", a.name, "head", a.photo(),
				"cnumber", String.valueOf(a.cnumber), "lxnumber", String.valueOf(a.lxnumber));
	}

	/** The commiter and commit_sider of a comment. */
	public Map<String, Object> commiter(Account a) {
		String anony = a.tel.length() > 4 ? "用户" + a.tel.substring(a.tel.length() - 4) : "用户";
		return Api.obj("id", a.id, "role", String.valueOf(a.role), "name", a.name,
				"anonyname", anony, "username", a.username, "logo", a.logo, "head", a.head);
	}

	public Map<String, Object> comment(Comment c) {
		Account from = accounts.get(c.commiterTel);
		Account to = c.commitSideId.length() == 0 ? null : accountById(c.commitSideId);
		return Api.obj("id", c.id, "commiter", commiter(from), "commit_sider", to == null ? null : commiter(to),
				"content", c.content, "time", Api.date(c.time));
	}

	public List<Object> commentsOf(String articleId) {
		List<Object> out = Api.list();
		for (Comment c : comments) {
			if (c.articleId.equals(articleId)) {
				out.add(comment(c));
			}
		}
		return out;
	}

	public int praiseCount(String articleId) {
		int n = 0;
		for (String p : praises) {
			if (p.endsWith("|" + articleId)) {
				n++;
			}
		}
		return n;
	}

	/** A resume as the app's Job reads it. */
	public Map<String, Object> job(Job j) {
		long now = System.currentTimeMillis();
		Account pub = accounts.get(j.tel);
		Map<String, Object> m = Api.obj("id", j.id, "type", j.type, "resume_code", j.resumeCode);
		for (String key : new String[] { "job", "city", "wage", "years", "about", "sex", "username",
				"image", "contact_info", "resume_price", "entry_price" }) {
			m.put(key, j.field(key));
		}
		m.put("time_onlion", String.valueOf(j.timeOnline));
		m.put("remind_time", String.valueOf(j.remindTime(now)));
		m.put("is_entry", j.entered ? "1" : "0");
		m.put("clicknum", String.valueOf(j.clicknum));
		m.put("sharenum", String.valueOf(j.sharenum));
		m.put("praise_cnt", String.valueOf(praiseCount(j.id)));
		m.put("pubdate", Api.seconds(j.pubtime));
		m.put("tel", j.tel);
		m.put("role", pub == null ? "" : String.valueOf(pub.role));
		m.put("comment", commentsOf(j.id));
		m.put("work_experience", j.work);
		m.put("educate_experience", j.edu);
		m.put("project_experience", j.project);
		m.put("project_link", j.links);
		m.put("publisher", pub == null ? null : publisher(pub));
		return m;
	}

	/** Resumes newest first. */
	public List<Job> jobsNewestFirst() {
		List<Job> out = new ArrayList<Job>(jobs.values());
		java.util.Collections.reverse(out);
		return out;
	}

	public List<Object> jobViews(List<Job> list) {
		List<Object> out = Api.list();
		for (Job j : list) {
			out.add(job(j));
		}
		return out;
	}

	/** The resumes as this user sees them: is_collect and is_praise are 1 where the user has collected or praised one. */
	public List<Object> jobViews(List<Job> list, String tel) {
		List<Object> out = Api.list();
		for (Job j : list) {
			Map<String, Object> m = job(j);
			m.put("is_collect", collections.contains(tel + "|" + j.id) ? 1 : 0);
			m.put("is_praise", praises.contains(tel + "|" + j.id) ? 1 : 0);
			out.add(m);
		}
		return out;
	}

	public Reward reward(String tel, int type, Job j, int money) {
		Reward r = new Reward();
		r.id = newId();
		r.tel = tel;
		r.type = type;
		r.resumeCode = j.resumeCode;
		r.clicknum = String.valueOf(j.clicknum);
		r.money = money;
		r.time = System.currentTimeMillis();
		rewards.add(r);
		return r;
	}
}
