// Stands in for the app's HTTP server (not to be had): balance, orders, rewards, withdrawal, contact records, settings and the PC session.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import stubserver.Api.Handler;
import stubserver.Api.Reply;
import stubserver.Api.Request;
import stubserver.Store.Account;
import stubserver.Store.Job;

class MoneyApi {

	/** The page a PC session's QR code points at; the app posts tel, token, time and role to it. */
	static final String PC_PATH = "app/pc/login.php";

	/** The smallest withdrawal, in yuan. */
	static final int WITHDRAW_MIN = 100;

	static void register(final SecretChatServer s) {
		final Store st = s.store;

		// ---- balance and rewards ----

		s.on("app/my/getCount.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				int type = r.getInt("type", 1);
				List<Object> rows = Api.list();
				for (Store.Reward w : st.rewards) {
					if (w.tel.equals(a.tel) && w.type == type) {
						rows.add(Api.obj("id", w.id, "resume_code", w.resumeCode, "clicknum", w.clicknum,
								"time", Api.seconds(w.time), "money", String.valueOf(w.money), "is_get", w.isGet));
					}
				}
				return Api.ok("", Api.obj("balance", String.valueOf(a.balance), "accountinfos", rows));
			}
		});

		s.on("app/my/getBenefitMoney.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				for (Store.Reward w : st.rewards) {
					if (w.id.equals(r.get("mid")) && w.tel.equals(a.tel) && w.isGet == 0) {
						w.isGet = 1;
						a.balance += w.money;
						return Api.ok("领取成功", String.valueOf(a.balance));
					}
				}
				return Api.fail("领取失败");
			}
		});

		s.on("app/my/getfufeiinfo.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				List<Object> out = Api.list();
				for (Store.Purchase p : st.purchases) {
					if (p.tel.equals(a.tel)) {
						out.add(Api.obj("resume_code", p.resumeCode, "addtime", Api.seconds(p.time),
								"money", String.valueOf(p.money)));
					}
				}
				return Api.ok("", out);
			}
		});

		// ---- orders: a recharge waits for the pay service; a resume is paid from the balance ----

		s.on("app/balance/index2.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				int action = r.getInt("postaction", 0);
				int type = r.getInt("type", 0);
				if (action == 1 && type == 0) {
					int money = r.getInt("money", 0);
					if (money <= 0) {
						return Api.fail("请输入充值金额");
					}
					Store.Order o = order(st, a, 0, "0", money);
					String nonce = st.randomHex(8);
					String stamp = Api.seconds(o.time);
					String prepay = "wx" + o.outTradeNo;
					return Api.ok("订单已生成", Api.obj("out_trade_no", o.outTradeNo, "partnerid", "",
							"prepayid", prepay, "timeStamp", stamp, "noncestr", nonce,
							"sign", Store.md5("noncestr=" + nonce + "&prepayid=" + prepay + "&timestamp=" + stamp)));
				}
				if (action == 1 && type == 1) {
					Job j = st.jobs.get(r.get("jobid"));
					if (j == null || !"2".equals(j.type)) {
						return Api.fail("简历不存在");
					}
					Store.Order o = order(st, a, 1, j.id, j.price("resume_price"));
					return Api.ok("订单已生成", Api.obj("out_trade_no", o.outTradeNo, "money", String.valueOf(o.money)));
				}
				if (action == 3 && type == 1) {
					Store.Order o = st.orders.get(r.get("out_trade_no"));
					if (o == null || !o.tel.equals(a.tel) || o.type != 1 || o.done) {
						return Api.fail("订单不存在");
					}
					if (a.balance < o.money) {
						return Api.fail("余额不足，请先充值");
					}
					Job j = st.jobs.get(o.jobid);
					a.balance -= o.money;
					o.paid = true;
					o.done = true;
					Store.Purchase p = new Store.Purchase();
					p.tel = a.tel;
					p.pid = j.id;
					p.resumeCode = j.resumeCode;
					p.money = o.money;
					p.time = System.currentTimeMillis();
					st.purchases.add(p);
					st.reward(j.tel, 2, j, o.money);
					return Api.ok("付费成功", Api.obj("balance", String.valueOf(a.balance), "out_trade_no", o.outTradeNo));
				}
				return Api.fail("参数错误");
			}
		});

		s.on("app/my/chongzhiwancheng.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				Store.Order o = st.orders.get(r.get("out_trade_no"));
				if (o == null || !o.tel.equals(a.tel) || o.type != 0) {
					return Api.fail("订单不存在");
				}
				if (!o.paid) {
					return Api.fail("支付未完成");
				}
				if (!o.done) {
					o.done = true;
					a.balance += o.money;
				}
				return Api.ok("充值成功", Api.obj("money", String.valueOf(o.money), "name", a.displayName(),
						"out_trade_no", o.outTradeNo, "time", Api.seconds(o.time), "balance", String.valueOf(a.balance)));
			}
		});

		// ---- pay password and withdrawal ----

		s.on("app/my/setPayCode.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				if (a.paycode.length() > 0 && !a.paycode.equals(Store.md5(r.get("old_paycode")))) {
					return Api.fail("原支付密码错误");
				}
				if (!r.get("paycode").matches("\\d{6}")) {
					return Api.fail("支付密码为6位数字");
				}
				a.paycode = Store.md5(r.get("paycode"));
				return Api.ok("设置成功");
			}
		});

		s.on("app/my/tixian.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				if (a.paycode.length() == 0) {
					return Api.fail("请先设置支付密码");
				}
				if (!a.paycode.equals(Store.md5(r.get("paycode")))) {
					return Api.fail("支付密码错误");
				}
				int money = r.getInt("money", 0);
				if (money < WITHDRAW_MIN) {
					return Api.fail("最低提现金额为" + WITHDRAW_MIN + "元");
				}
				if (money > a.balance) {
					return Api.fail("余额不足");
				}
				a.balance -= money;
				java.util.Map<String, Object> w = Api.obj("time", Api.seconds(System.currentTimeMillis()),
						"name", a.displayName(), "trade_code", "TX" + System.currentTimeMillis() + st.newId(),
						"money", String.valueOf(money), "balance", String.valueOf(a.balance), "openid", r.get("openid"));
				st.withdrawals.add(w);
				return Api.ok("提现申请已提交", w);
			}
		});

		// WeChat sign-in is not to be had: a code only counts once the sign-in service has
		// reported it (SecretChatServer.authoriseWeChat)
		s.on("app/my/wxauthorise.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				String openid = st.wxCodes.remove(r.get("code"));
				if (openid == null) {
					return Api.fail("微信授权失败");
				}
				a.openid = openid;
				return Api.ok("授权成功", openid);
			}
		});

		// ---- contact records ----

		s.on("app/my/getQiyeInform.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				if (a.role != 1) {
					return Api.fail("仅企业用户可查看");
				}
				List<Job> found = new ArrayList<Job>();
				for (int i = st.contacts.size() - 1; i >= 0; i--) {
					Store.Contact c = st.contacts.get(i);
					Job j = st.jobs.get(c.pid);
					if (c.companyTel.equals(a.tel) && j != null && !found.contains(j)) {
						found.add(j);
					}
				}
				return Api.ok("", st.jobViews(found, a.tel));
			}
		});

		s.on("app/my/getInform.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				List<Object> out = Api.list();
				for (int i = st.contacts.size() - 1; i >= 0; i--) {
					Store.Contact c = st.contacts.get(i);
					Job j = st.jobs.get(c.pid);
					Account company = st.accounts.get(c.companyTel);
					if (c.publisherTel.equals(a.tel) && j != null) {
						out.add(Api.obj("id", c.id, "pid", j.id, "resume_code", j.resumeCode, "logo", company.photo(),
								"name", company.name.length() > 0 ? company.name : company.displayName(),
								"time", Api.date(c.time), "type", Integer.parseInt(j.type), "is_pay", c.isPay));
					}
				}
				return Api.ok("", out);
			}
		});

		s.on("app/my/getQiyeEntry.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				List<Object> out = Api.list();
				for (Store.Entry e : st.entries) {
					if (e.companyTel.equals(a.tel)) {
						out.add(Api.obj("name", st.accounts.get(e.recommenderTel).displayName(),
								"resume_code", e.resumeCode, "entry_time", Api.seconds(e.time)));
					}
				}
				return Api.ok("", out);
			}
		});

		// ---- settings ----

		s.on("app/my/setRecommend.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				a.isRecommend = "1".equals(r.get("is_recommend")) ? "1" : "0";
				return Api.ok("切换成功");
			}
		});

		s.on("app/my/checkversion.php", new Handler() {
			public Reply handle(Request r) {
				if (st.latestVersion == null || compareVersions(st.latestVersion, r.get("version")) <= 0) {
					return Api.fail("已是最新版本");
				}
				return Api.ok("发现新版本" + st.latestVersion, st.latestUrl);
			}
		});

		s.on("app/jpush/bindClientId.php", new Handler() {
			public Reply handle(Request r) {
				Account a = r.byTel("tel");
				if (a == null) {
					return Api.fail("未查询到数据");
				}
				a.clientId = r.get("client_id");
				return Api.ok("绑定成功");
			}
		});

		s.on(PC_PATH, new Handler() {
			public Reply handle(Request r) {
				Account a = r.user();
				if (a == null) {
					return Api.badToken();
				}
				if (!st.pcSessions.containsKey(r.get("sid"))) {
					return Api.fail("二维码已失效");
				}
				st.pcSessions.put(r.get("sid"), a.tel);
				return Api.ok("扫码成功，请在电脑上继续上传");
			}
		});
	}

	static Store.Order order(Store st, Account a, int type, String jobid, int money) {
		Store.Order o = new Store.Order();
		o.time = System.currentTimeMillis();
		o.outTradeNo = o.time + st.randomDigits(6);
		o.tel = a.tel;
		o.type = type;
		o.jobid = jobid;
		o.money = money;
		st.orders.put(o.outTradeNo, o);
		return o;
	}

	/** Compares dotted version names part by part as numbers. */
	static int compareVersions(String x, String y) {
		String[] a = x.split("\\.");
		String[] b = y.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int p = i < a.length ? number(a[i]) : 0;
			int q = i < b.length ? number(b[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	static int number(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
