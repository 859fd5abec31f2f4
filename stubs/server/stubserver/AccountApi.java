// Stands in for the app's HTTP server (not to be had): accounts, SMS codes, profiles, album, certification and uploads.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Api.Handler;
import stubserver.Api.Reply;
import stubserver.Api.Request;
import stubserver.Store.Account;

class AccountApi {

	static void register(final SecretChatServer s) {
		final Store st = s.store;

		// ---- login ----

		s.on("app/login/getVeriCode.php", new Handler() {
			public Reply handle(Request r) {
				String tel = r.get("tel");
				if (tel.length() == 0) {
					return Api.fail("请输入手机号");
				}
				Store.Verification v = new Store.Verification();
				v.tel = tel;
				v.code = st.randomDigits(6);
				String key = st.randomHex(8);
				st.verifications.put(key, v);
				st.lastCode.put(tel, v.code);
				System.out.println("SMS to " + tel + ": 验证码 " + v.code);
				Reply reply = Api.ok("验证码已发送");
				reply.top.put("key", key);
				return reply;
			}
		});

		Handler checkCode = new Handler() {
			public Reply handle(Request r) {
				Store.Verification v = st.verifications.get(r.get("actionid"));
				if (v == null || !v.tel.equals(r.get("tel")) || !v.code.equals(r.get("code"))) {
					return Api.fail("验证码错误");
				}
				if (r.path.endsWith("checkVeriCode2.php") && st.accounts.containsKey(v.tel)) {
					return Api.fail("该手机号已注册");
				}
				v.verified = true;
				return Api.ok("验证成功");
			}
		};
		s.on("app/login/checkVeriCode.php", checkCode);
		s.on("app/login/checkVeriCode2.php", checkCode);

		s.on("app/login/regeister2.php", new Handler() {
			public Reply handle(Request r) {
				String tel = r.get("tel");
				if (st.accounts.containsKey(tel)) {
					return Api.fail("该手机号已注册");
				}
				if (!takeVerified(st, tel)) {
					return Api.fail("请先验证手机号");
				}
				if (r.get("password").length() == 0) {
					return Api.fail("请输入密码");
				}
				Account a = st.newAccount(tel, r.get("password"), r.getInt("role", 0) == 1 ? 1 : 0);
				return Api.ok("注册成功", user(a));
			}
		});

		s.on("app/login/login2.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.byTel("tel");
				if (a == null) {
					return Api.fail("该手机号未注册");
				}
				if (!a.password.equals(r.get("password"))) {
					return Api.fail("密码错误");
				}
				st.login(a);
				return Api.ok("登录成功", user(a));
			}
		});

		s.on("app/login/logout.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				st.logout(a);
				return Api.ok("退出成功");
			}
		});

		s.on("app/more/resetPassword.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.byTel("tel");
				if (a == null) {
					return Api.fail("该手机号未注册");
				}
				if (!takeVerified(st, a.tel)) {
					return Api.fail("请先验证手机号");
				}
				a.password = r.get("newPswd");
				st.logout(a);
				return Api.ok("修改成功");
			}
		});

		s.on("app/more/modifyPassword.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				if (!a.password.equals(r.get("oldPswd"))) {
					return Api.fail("原密码错误");
				}
				a.password = r.get("newPswd");
				st.logout(a);
				return Api.ok("修改成功，请重新登录");
			}
		});

		// ---- profile ----

		s.on("app/info/getUserInfo1.php", new Handler() {
			public Reply handle(Request r) {
				Account me = r.user();
				if (me == null) {
					return Api.badToken();
				}
				Account a = r.byTel("tel");
				if (a == null) {
					return Api.fail("未查询到数据");
				}
				return Api.ok("", Api.obj("id", a.id, "tel", a.tel, "role", String.valueOf(a.role),
						"name", a.name, "username", a.username, "gender", a.gender, "email", a.email,
						"address", a.address, "about", a.about, "job", a.job, "city", a.city,
						"money", a.money, "length", a.length, "edu", a.edu, "logo", a.logo, "head", a.head,
						"xiengce", new ArrayList<String>(a.album.values()),
						"paycode", a == me ? a.paycode : ""));
			}
		});

		s.on("app/info/select_wed.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				String[] need = a.role == 1
						? new String[] { a.name, a.address, a.about, a.tel, a.job, a.username, a.gender }
						: new String[] { a.name, a.gender };
				int full = 1;
				for (String f : need) {
					if (f == null || f.length() == 0) {
						full = 0;
					}
				}
				return Api.ok(full == 1 ? "资料已完善" : "请先完善资料", full);
			}
		});

		s.on("app/info/updatePersonInfo2.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				a.name = r.get("name");
				a.gender = r.get("gender");
				a.city = r.get("city");
				a.job = r.get("job");
				a.money = r.get("money");
				a.length = r.get("length");
				return Api.ok("保存成功");
			}
		});

		s.on("app/info/updatePersonInfo.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				a.name = r.get("name");
				a.email = r.get("email");
				// this older screen sends 0 for male; the store keeps 1 for male
				a.gender = "0".equals(r.get("gender")) ? "1" : "0";
				a.city = r.get("city");
				a.money = r.get("money");
				a.length = r.get("length");
				a.job = r.get("job");
				a.edu = r.get("edu");
				return Api.ok("保存成功");
			}
		});

		s.on("app/info/updatePsersonName2.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				if (r.get("name").length() == 0) {
					return Api.fail("请输入姓名");
				}
				a.name = r.get("name");
				return Api.ok("修改成功");
			}
		});

		s.on("app/info/updateCompanyUsername2.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				if (r.get("username").length() == 0) {
					return Api.fail("请输入姓名");
				}
				a.username = r.get("username");
				return Api.ok("修改成功");
			}
		});

		s.on("app/info/updateCompanyInfo2.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				a.name = r.get("name");
				a.email = r.get("email");
				a.address = r.get("address");
				a.job = r.get("job");
				a.username = r.get("username");
				a.gender = r.get("gender");
				return Api.ok("保存成功");
			}
		});

		s.on("app/info/updateCompanyAbout.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				a.about = r.get("about");
				return Api.ok("保存成功");
			}
		});

		s.on("app/more/updatePhotoLogo.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				String path = r.get("newPhoto");
				if (!st.uploads.containsKey(path)) {
					return Api.fail("图片不存在");
				}
				if (a.role == 1) {
					a.logo = path;
				} else {
					a.head = path;
				}
				return Api.ok("修改成功", Api.obj("photo", path));
			}
		});

		s.on("app/info/getTuijianxInfo.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.byTel("tel");
				if (a == null) {
					return Api.fail("未查询到数据");
				}
				int n = 0;
				double promptness = 0;
				double truth = 0;
				for (Store.Evaluation e : st.evaluations) {
					if (e.rid.equals(a.id)) {
						n++;
						promptness += Double.parseDouble(e.promptness);
						truth += Double.parseDouble(e.truth);
					}
				}
				return Api.ok("", Api.obj("promptness", average(promptness, n), "truth", average(truth, n),
						"count", String.valueOf(n), "head", a.photo().length() == 0 ? null : a.photo(),
						"username", a.displayName()));
			}
		});

		s.on("app/square/getpersoninfo.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.byTel("tel");
				if (a == null) {
					return Api.fail("未查询到数据");
				}
				return Api.ok("", Api.obj("role", String.valueOf(a.role), "tel", a.tel, "name", a.name,
						"username", a.displayName(), "head", a.photo()));
			}
		});

		// ---- album ----

		s.on("app/info/addImageToAlbum.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				if (!st.uploads.containsKey(r.get("image"))) {
					return Api.fail("图片不存在");
				}
				if (a.album.size() >= Store.ALBUM_MAX) {
					return Api.fail("相册最多" + Store.ALBUM_MAX + "张图片");
				}
				a.album.put(st.newId(), r.get("image"));
				return Api.ok("上传成功");
			}
		});

		s.on("app/info/getCompanyAlbum.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				return Api.ok("", a.album);
			}
		});

		s.on("app/info/deletepic.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				if (a.album.remove(r.get("id")) == null) {
					return Api.fail("图片不存在");
				}
				return Api.ok("删除成功");
			}
		});

		// ---- certification ----

		s.on("app/info/addImageAuthentication.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				if (!st.uploads.containsKey(r.get("image").replaceFirst("^app/", "/"))) {
					return Api.fail("图片不存在");
				}
				a.certimg = r.get("image");
				a.imgtype = r.get("imgtype");
				a.certtype = "2";
				return Api.ok("上传成功");
			}
		});

		s.on("app/info/getAuthentication.php", new Handler() {
			public Reply handle(Request r) {
				if (r.user() == null) {
					return Api.badToken();
				}
				Account a = r.byTel("tel");
				if (a == null) {
					return Api.fail("未查询到数据");
				}
				String desc = "1".equals(a.certtype) ? "已认证" : "2".equals(a.certtype) ? "审核中" : "未认证";
				return Api.ok("", Api.obj("desc", desc, "sort_desc", CERT_TYPES.get(a.imgtype),
						"imgtype", a.imgtype, "certimg", a.certimg, "certtype", a.certtype));
			}
		});

		// ---- older profile screens ----

		s.on("app/info/addSkill.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				if (r.get("skill").length() == 0) {
					return Api.fail("请输入技能");
				}
				a.skills.add(r.get("skill"));
				return Api.ok("添加成功");
			}
		});

		s.on("app/info/getSkill.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				List<Object> out = Api.list();
				for (String skill : a.skills) {
					out.add(Api.obj("skill", skill));
				}
				return Api.ok("", out);
			}
		});

		s.on("app/info/addEduHistory.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				a.eduHistory.add(Api.obj("school", r.get("school"), "major", r.get("major"),
						"degree", r.get("degree"), "start", r.get("start"), "end", r.get("end"),
						"details", r.get("details")));
				return Api.ok("添加成功");
			}
		});

		s.on("app/info/addWorkExperience.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				a.workExperience.add(Api.obj("company", r.get("company"), "job", r.get("job"),
						"start", r.get("start"), "end", r.get("end"), "details", r.get("details")));
				return Api.ok("添加成功");
			}
		});

		// ---- uploads: pictures under /UploadCache/Image, served back under /app ----

		s.on("app/upload/upload.pic.php", new Handler() {
			public Reply handle(Request r) {
				if (r.user() == null) {
					return Api.badToken();
				}
				Api.Part p = r.files.get("file");
				if (p == null || p.bytes.length == 0) {
					return Api.fail("上传失败");
				}
				return Api.ok("上传成功", st.saveUpload("/UploadCache/Image/", p.filename, p.contentType, p.bytes));
			}
		});

		// certificates are shown from the host root, so their path carries the app/ prefix itself
		s.on("app/upload/upload.pic2.php", new Handler() {
			public Reply handle(Request r) {
				if (r.user() == null) {
					return Api.badToken();
				}
				Api.Part p = r.files.get("file");
				if (p == null || p.bytes.length == 0) {
					return Api.fail("上传失败");
				}
				return Api.ok("上传成功",
						"app" + st.saveUpload("/UploadCache/Cert/", p.filename, p.contentType, p.bytes));
			}
		});
	}

	static final Map<String, String> CERT_TYPES = new java.util.HashMap<String, String>();
	static {
		CERT_TYPES.put("1", "营业执照");
		CERT_TYPES.put("2", "工牌");
		CERT_TYPES.put("3", "在职证明");
		CERT_TYPES.put("4", "名片/LOGO");
	}

	/** True once per checked code: a verified code for this tel is used up by the step it allows. */
	static boolean takeVerified(Store st, String tel) {
		for (Map.Entry<String, Store.Verification> e : st.verifications.entrySet()) {
			if (e.getValue().verified && e.getValue().tel.equals(tel)) {
				st.verifications.remove(e.getKey());
				return true;
			}
		}
		return false;
	}

	/** The login reply, as the app's User reads it. */
	static Map<String, Object> user(Account a) {
		return Api.obj("id", a.id, "tel", a.tel, "token", a.token == null ? "" : a.token,
				"role", a.role, "name", a.name, "username", a.username, "photo", a.photo(),
				"gender", a.gender, "paycode", a.paycode, "prove", "1".equals(a.certtype));
	}

	static String average(double sum, int n) {
		if (n == 0) {
			return "0";
		}
		double avg = Math.round(sum * 10 / n) / 10.0;
		return avg == Math.floor(avg) ? String.valueOf((int) avg) : String.valueOf(avg);
	}
}
