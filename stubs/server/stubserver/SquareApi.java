// Stands in for the app's HTTP server (not to be had): resumes on the plaza, publishing, contacts, calls, comments and evaluations.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.Api.Handler;
import stubserver.Api.Reply;
import stubserver.Api.Request;
import stubserver.Store.Account;
import stubserver.Store.Job;

class SquareApi {

	static void register(final SecretChatServer s) {
		final Store st = s.store;

		// ---- publish and shelf ----

		s.on("app/publish2/publish.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				Job j;
				String editId = r.get("pub_job_id");
				if (editId.length() == 0 || "0".equals(editId)) {
					j = new Job();
					j.id = st.newJobId();
					j.tel = a.tel;
					j.resumeCode = "TJ" + String.format("%06d", Integer.parseInt(j.id));
				} else {
					j = st.jobs.get(editId);
					if (j == null || !j.tel.equals(a.tel)) {
						return Api.fail("简历不存在");
					}
				}
				String type = r.get("type");
				if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
					return Api.fail("简历类型错误");
				}
				j.type = type;
				for (String key : new String[] { "job", "city", "wage", "years", "about", "sex", "username",
						"image", "contact_info", "resume_price", "entry_price" }) {
					j.fields.put(key, r.get(key));
				}
				j.fields.put("resume_price", String.valueOf(j.price("resume_price")));
				j.fields.put("entry_price", String.valueOf(j.price("entry_price")));
				j.work = array(r.get("work_experience"));
				j.edu = array(r.get("educate_experience"));
				j.project = array(r.get("project_experience"));
				j.links = array(r.get("project_link"));
				j.timeOnline = r.getInt("time_onlion", 0);
				j.pubtime = System.currentTimeMillis();
				j.offShelf = false;
				j.entered = false;
				st.jobs.remove(j.id);
				st.jobs.put(j.id, j);
				return Api.ok("发布成功", Api.obj("id", j.id, "resume_code", j.resumeCode));
			}
		});

		s.on("app/publish2/soldout_resume.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				Job j = st.jobs.get(r.get("pid"));
				if (j == null || !j.tel.equals(a.tel)) {
					return Api.fail("简历不存在");
				}
				if (!"3".equals(j.type)) {
					j.offShelf = true;
					return Api.ok("下架成功", Api.obj("pid", j.id));
				}
				// an entry resume leaves the shelf when its candidate has joined a company
				j.entered = true;
				for (Store.Contact c : st.contacts) {
					if (c.pid.equals(j.id) && c.entry && c.isPay == 0) {
						c.isPay = 1;
						Store.Entry e = new Store.Entry();
						e.companyTel = c.companyTel;
						e.recommenderTel = a.tel;
						e.resumeCode = j.resumeCode;
						e.time = System.currentTimeMillis();
						st.entries.add(e);
					}
				}
				return Api.ok("确认成功", Api.obj("pid", j.id));
			}
		});

		// ---- plaza, search, my resumes ----

		s.on("app/square/getSquareQiu2.php", new Handler() {
			public Reply handle(Request r) {
				if (r.user() == null) {
					return Api.badToken();
				}
				long now = System.currentTimeMillis();
				List<Job> found = new ArrayList<Job>();
				for (Job j : st.jobsNewestFirst()) {
					if (j.type.equals(r.get("type")) && j.onShelf(now)) {
						found.add(j);
					}
				}
				List<Job> page = Api.page(found, r.getInt("page", 0), r.getInt("size", 10));
				return Api.ok("", Api.obj("jobs", st.jobViews(page, r.user().tel)));
			}
		});

		s.on("app/square/searchSquare2.php", new Handler() {
			public Reply handle(Request r) {
				if (r.user() == null) {
					return Api.badToken();
				}
				long now = System.currentTimeMillis();
				String word = r.get("search").toLowerCase();
				List<Job> found = new ArrayList<Job>();
				for (Job j : st.jobsNewestFirst()) {
					if (!j.onShelf(now)) {
						continue;
					}
					String text = (j.resumeCode + " " + j.field("job") + " " + j.field("city") + " "
							+ j.field("wage") + " " + j.field("years") + " " + j.field("about") + " "
							+ j.field("username")).toLowerCase();
					if (text.contains(word)) {
						found.add(j);
					}
				}
				List<Job> page = Api.page(found, r.getInt("page", 0), r.getInt("size", 10));
				return Api.ok("", Api.obj("jobs", st.jobViews(page, r.user().tel)));
			}
		});

		Handler myJobs = new Handler() {
			public Reply handle(Request r) {
				Account a = r.byTel("tel");
				if (a == null) {
					return Api.fail("未查询到数据");
				}
				List<Job> mine = new ArrayList<Job>();
				for (Job j : st.jobsNewestFirst()) {
					if (j.tel.equals(a.tel)) {
						mine.add(j);
					}
				}
				List<Object> page = st.jobViews(Api.page(mine, r.getInt("page", 0), r.getInt("size", 10)), a.tel);
				return Api.ok("", Api.obj(r.path.endsWith("2.php") ? "rows" : "jobs", page));
			}
		};
		s.on("app/my/getAllQiuDaiZou2.php", myJobs);
		s.on("app/my/getAllQiuDaiZou.php", myJobs);

		// ---- one resume ----

		s.on("app/info/jobclick.php", new Handler() {
			public Reply handle(Request r) {
				if (r.user() == null) {
					return Api.badToken();
				}
				Job j = st.jobs.get(r.get("id"));
				if (j == null) {
					return Api.fail("简历不存在");
				}
				j.clicknum++;
				if (j.clicknum % Store.SHARE_CLICKS == 0) {
					st.reward(j.tel, 1, j, Store.SHARE_REWARD);
				}
				return Api.ok("", String.valueOf(j.clicknum));
			}
		});

		s.on("app/info/getEduHistory1.php", section(st, "edu", "没有教育记录"));
		s.on("app/info/getWorkExperience1.php", section(st, "work", "没有工作经历"));
		s.on("app/info/getProjectExperience.php", section(st, "project", "没有项目经历"));

		s.on("app/square/getresumepic.php", new Handler() {
			public Reply handle(Request r) {
				Job j = st.jobs.get(r.get("pid"));
				if (j == null) {
					return Api.fail("简历不存在");
				}
				String path = "/UploadCache/Resume/" + j.id + ".png";
				Store.Upload u = new Store.Upload();
				u.contentType = "image/png";
				try {
					u.bytes = render(j);
				} catch (IOException e) {
					return Api.fail("生成图片失败");
				}
				st.uploads.put(path, u);
				return Api.ok("", Api.obj("resume_img", "http://" + r.host + "/app" + path));
			}
		});

		// ---- contact and calls ----

		s.on("app/square/contact.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				Job j = st.jobs.get(r.get("pid"));
				if (j == null) {
					return Api.fail("简历不存在");
				}
				Store.Contact c = contact(st, a, j, false);
				if ("1".equals(r.get("is_request"))) {
					c.request = true;
				}
				return Api.ok("", Api.obj("contact_id", c.id));
			}
		});

		s.on("app/square/entry_contact.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				Job j = st.jobs.get(r.get("pid"));
				if (j == null) {
					return Api.fail("简历不存在");
				}
				Store.Contact c = contact(st, a, j, true);
				return Api.ok("", Api.obj("contact_id", c.id, "contact_info", j.field("contact_info")));
			}
		});

		s.on("app/square/iscancall.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				Job j = st.jobs.get(r.get("pid"));
				if (j == null) {
					return Api.fail("简历不存在");
				}
				if (j.tel.equals(a.tel) || !"2".equals(j.type)) {
					return Api.ok("可以拨打");
				}
				for (Store.Purchase p : st.purchases) {
					if (p.tel.equals(a.tel) && p.pid.equals(j.id)) {
						return Api.ok("可以拨打");
					}
				}
				return Api.fail("请先付费");
			}
		});

		s.on("app/publish2/isagreecall.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				st.consents.put(r.get("qiyetel") + "|" + a.tel + "|" + r.get("pid"), r.getInt("is_agree", 0));
				return Api.ok(r.getInt("is_agree", 0) == 1 ? "已同意" : "已拒绝");
			}
		});

		s.on("app/square/ruzhiiscancall.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				Integer agree = st.consents.get(a.tel + "|" + r.get("contact_tel") + "|" + r.get("pid"));
				return Api.ok("", Api.obj("iscall", agree != null && agree == 1 ? "1" : "0"));
			}
		});

		s.on("app/publish2/recordcalltime.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				String id = r.get("contact_id").replaceFirst("\\.0$", "");
				for (Store.Contact c : st.contacts) {
					if (c.id.equals(id)) {
						c.calltime += r.getInt("calltime", 0);
						return Api.ok("", Api.obj("contact_id", c.id, "calltime", String.valueOf(c.calltime)));
					}
				}
				return Api.fail("联系记录不存在");
			}
		});

		s.on("app/new/number2.php", new Handler() {
			public Reply handle(Request r) {
				if (r.user() == null) {
					return Api.badToken();
				}
				Account to = st.accountById(r.get("touid"));
				if (to == null && st.jobs.containsKey(r.get("touid"))) {
					// some lists send the resume's id here; its publisher is meant
					to = st.accounts.get(st.jobs.get(r.get("touid")).tel);
				}
				if (to == null) {
					return Api.fail(101, "用户不存在");
				}
				if (r.getInt("type", 1) == 2) {
					to.cnumber++;
				} else {
					to.lxnumber++;
				}
				return Api.ok("");
			}
		});

		// the SMS gateway is not to be had: the message is printed instead; code 1 means sent
		s.on("app/new/sms.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				String key = a.tel + "|" + r.get("tomobile");
				Integer n = st.smsCounts.get(key);
				if (n != null && n >= Store.SMS_LIMIT) {
					return Api.fail(-2, "联系次数超过限制次数!");
				}
				st.smsCounts.put(key, n == null ? 1 : n + 1);
				System.out.println("SMS to " + r.get("tomobile") + ": " + a.displayName() + "(" + a.tel + ") 想联系您");
				return Api.fail(1, "发送成功");
			}
		});

		// ---- evaluations ----

		s.on("app/square/evaluate.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				if (!st.jobs.containsKey(r.get("pid"))) {
					return Api.fail("简历不存在");
				}
				for (Store.Evaluation e : st.evaluations) {
					if (e.pid.equals(r.get("pid")) && e.tel.equals(a.tel)) {
						return Api.fail("您已评价过");
					}
				}
				Store.Evaluation e = new Store.Evaluation();
				e.pid = r.get("pid");
				e.rid = r.get("rid");
				e.tel = a.tel;
				e.promptness = String.valueOf(r.getInt("promptness", 0));
				e.truth = String.valueOf(r.getInt("truth", 0));
				e.comment = r.get("comment");
				e.time = System.currentTimeMillis();
				st.evaluations.add(e);
				return Api.ok("评论成功");
			}
		});

		s.on("app/square/getEvaluate.php", new Handler() {
			public Reply handle(Request r) {
				String pid = r.get("pid");
				String mine = "0";
				for (Store.Evaluation e : st.evaluations) {
					if (e.pid.equals(pid) && e.tel.equals(r.get("tel"))) {
						mine = "1";
					}
				}
				List<Object> out = Api.list();
				for (Store.Evaluation e : st.evaluations) {
					if (e.pid.equals(pid)) {
						out.add(Api.obj("promptness", e.promptness, "truth", e.truth, "comment", e.comment,
								"i_evaluate", mine, "publisher", st.publisher(st.accounts.get(e.tel))));
					}
				}
				return Api.ok("", out);
			}
		});

		// ---- comments, praise, collection ----

		s.on("app/comment/addComment.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				if (r.get("content").length() == 0) {
					return Api.fail("请输入评论内容");
				}
				if (!st.jobs.containsKey(r.get("articleId"))) {
					return Api.fail("简历不存在");
				}
				Store.Comment c = new Store.Comment();
				c.id = st.newId();
				c.articleId = r.get("articleId");
				c.articleType = r.get("articleType");
				c.commiterTel = a.tel;
				c.commitSideId = r.get("commit_side_id");
				c.content = r.get("content");
				c.time = System.currentTimeMillis();
				st.comments.add(c);
				return Api.ok("评论成功", st.comment(c));
			}
		});

		s.on("app/comment/getAllComments.php", new Handler() {
			public Reply handle(Request r) {
				if (r.user() == null) {
					return Api.badToken();
				}
				return Api.ok("", st.commentsOf(r.get("articleId")));
			}
		});

		s.on("app/comment/addPraise.php", toggle(st, st.praises, "articleId", true, "点赞成功", "您已赞过"));
		s.on("app/comment/cancelPraise.php", toggle(st, st.praises, "articleId", false, "已取消赞", "您还没有赞过"));
		s.on("app/info/addCollection.php", toggle(st, st.collections, "article_id", true, "收藏成功", "您已收藏过"));
		s.on("app/info/cancelCollection.php", toggle(st, st.collections, "article_id", false, "已取消收藏", "您还没有收藏"));
	}

	/** The contact of this company with this resume, made on first use. */
	static Store.Contact contact(Store st, Account a, Job j, boolean entry) {
		Store.Contact found = null;
		for (Store.Contact c : st.contacts) {
			if (c.companyTel.equals(a.tel) && c.pid.equals(j.id)) {
				found = c;
			}
		}
		if (found == null) {
			found = new Store.Contact();
			found.id = st.newId();
			found.companyTel = a.tel;
			found.publisherTel = j.tel;
			found.pid = j.id;
			found.time = System.currentTimeMillis();
			st.contacts.add(found);
		}
		if (entry) {
			found.entry = true;
		}
		return found;
	}

	static Handler section(final Store st, final String which, final String empty) {
		return new Handler() {
			public Reply handle(Request r) {
				if (r.user() == null) {
					return Api.badToken();
				}
				Job j = st.jobs.get(r.get("pid"));
				if (j == null) {
					return Api.fail("简历不存在");
				}
				JsonArray list = "edu".equals(which) ? j.edu : "work".equals(which) ? j.work : j.project;
				if (list.size() == 0) {
					return Api.fail(empty);
				}
				return Api.ok("", list);
			}
		};
	}

	static Handler toggle(final Store st, final java.util.Set<String> set, final String idKey,
			final boolean add, final String done, final String already) {
		return new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				if (!st.jobs.containsKey(r.get(idKey))) {
					return Api.fail("简历不存在");
				}
				String key = a.tel + "|" + r.get(idKey);
				boolean changed = add ? set.add(key) : set.remove(key);
				return changed ? Api.ok(done) : Api.fail(already);
			}
		};
	}

	static JsonArray array(String json) {
		if (json.length() == 0) {
			return new JsonArray();
		}
		JsonElement e = JsonParser.parseString(json);
		return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** Draws the resume card that is shared as a picture. */
	static byte[] render(Job j) throws IOException {
		System.setProperty("java.awt.headless", "true");
		String[] lines = { j.resumeCode, j.field("job"), j.field("city") + "  " + j.field("wage"),
				j.field("years"), j.field("username") };
		BufferedImage img = new BufferedImage(480, 60 + lines.length * 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(new Color(0x2c9de8));
		g.fillRect(0, 0, img.getWidth(), 12);
		g.setColor(Color.DARK_GRAY);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], 30, 60 + i * 40);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
