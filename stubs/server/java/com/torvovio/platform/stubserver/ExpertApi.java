package com.torvovio.platform.stubserver;

import com.torvovio.platform.constants.constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.torvovio.platform.stubserver.Store.textOrEmpty;

/**
 * Stand-in for the app's backend (the real server can't be had): the expert Q&A
 * (ExpertActivity, ExpertListActivity, ExpertDetailActivity, ExpertCommentActivity,
 * ExpertReleaseActivity, and the answers' praise in ExpertAnswerAdapter).
 *
 * Tables:
 * <ul>
 * <li>"question" (id key "qusetionid", the app's spelling): user_id (who asked), title, content,
 * browse (each opening of the question counts up), createdate.</li>
 * <li>"answer" (id key "answer_id"): question_id, user_id (who answered), content, createdate.</li>
 * <li>"answer_praise" (id key "answerpraise_id"): answer_id, user_id.</li>
 * </ul>
 * The answers' praise call names the answer by the "qusetionid" of the answer row it shows, so
 * an answer row of the question detail carries its answer_id under "qusetionid".
 * Asking and answering need a user with a name (else "请完善用户信息", which sends the app to the
 * settings).
 */
public class ExpertApi implements Api {

	public static final String QUESTIONS = "question";
	public static final String ANSWERS = "answer";
	public static final String PRAISES = "answer_praise";

	public static final String DETAIL = "/app_question/answersetails.do";

	/** The longest title a question may have. */
	static final int TITLE_MAX = 30;

	@Override
	public void register(StubServer server) {
		Store store = server.store();
		store.table(QUESTIONS, "qusetionid");
		store.table(ANSWERS, "answer_id");
		store.table(PRAISES, "answerpraise_id");
		server.handle("/app_question/qusetionList.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return questions(request);
			}
		});
		server.handle("/app_question/saveQusetion.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return ask(request);
			}
		});
		server.handle(DETAIL, new Handler() {
			@Override
			public Object handle(Request request) {
				return detail(request);
			}
		});
		server.handle("/app_question/answerQuestion.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return answer(request);
			}
		});
		server.handle("/app_question/deletePrasie.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return praise(request);
			}
		});
	}

	/**
	 * EXPERT_LIST: page, title (a word of the title), questiontime ("1" asked within a week, "2"
	 * within a month, anything else any time), user_id (sent by the answer search: that user's own
	 * questions are left out, being not for them to answer) → data = the questions newest first,
	 * [{qusetionid, title, isover ("1" once answered), createdate, browse, answer (the number of
	 * answers), imghead, username (the asker)}].
	 */
	Reply questions(Request request) {
		final Store store = request.store();
		final String word = request.param("title", null);
		final String me = request.param("user_id", null);
		String time = request.param("questiontime", "");
		final long since = "1".equals(time) ? daysAgo(7) : "2".equals(time) ? daysAgo(30) : Long.MIN_VALUE;
		List<Map<String, Object>> found = store.table(QUESTIONS).where(row -> (word == null
				|| textOrEmpty(row.get("title")).contains(word))
				&& (me == null || !Store.same(row.get("user_id"), me))
				&& time(row.get("createdate")) >= since);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> question : request.page(KnowledgeApi.newestFirst(found))) {
			Map<String, Object> asker = KnowledgeApi.user(store, question.get("user_id"));
			int answers = store.table(ANSWERS).where("question_id", question.get("qusetionid")).size();
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("qusetionid", textOrEmpty(question.get("qusetionid")));
			row.put("title", textOrEmpty(question.get("title")));
			row.put("isover", answers > 0 ? "1" : "0");
			row.put("createdate", textOrEmpty(question.get("createdate")));
			row.put("browse", String.valueOf(KnowledgeApi.number(question.get("browse"))));
			row.put("answer", String.valueOf(answers));
			row.put("imghead", asker == null ? "" : textOrEmpty(asker.get("imghead")));
			row.put("username", KnowledgeApi.name(asker));
			rows.add(row);
		}
		return Reply.list(rows);
	}

	/** EXPERT_ANSWER: userid, title (at most 30 characters), content → the question is kept. */
	Reply ask(Request request) {
		Store store = request.store();
		Map<String, Object> user = KnowledgeApi.user(store, request.param("userid", null));
		Reply refused = checkUser(user);
		if (refused != null) {
			return refused;
		}
		String title = request.param("title", null);
		String content = request.param("content", null);
		if (title == null) {
			return Reply.fail("请输入标题");
		}
		if (title.length() > TITLE_MAX) {
			return Reply.fail("标题不超过30个字");
		}
		if (content == null) {
			return Reply.fail("请输入问题详情");
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("user_id", user.get("user_id"));
		row.put("title", title);
		row.put("content", content);
		row.put("browse", "0");
		row.put("createdate", Store.now());
		store.table(QUESTIONS).insert(row);
		return Reply.ok("提交成功", null);
	}

	/**
	 * EXPERT_ANSWER_DETAIL: qusetionid, user_id, order ("1" most praised first, "0" newest
	 * first), way ("0" when the question is opened, which counts a view; "1" when its answers are
	 * sorted again) → data = the question {username, browse, createdate, answer, qusetionid,
	 * imghead, title, content, shareurl} and, beside data, answerlist = [{qusetionid (the
	 * answer's id), username, imghead, content, createdate, allnum (its praises), ispraise ("1"
	 * when user_id praised it)}].
	 */
	Reply detail(Request request) {
		final Store store = request.store();
		Table questions = store.table(QUESTIONS);
		Map<String, Object> question = questions.get(request.param("qusetionid", null));
		if (question == null) {
			return Reply.fail("该问题不存在");
		}
		Object id = question.get("qusetionid");
		int browse = KnowledgeApi.number(question.get("browse"));
		if ("0".equals(request.param("way", "0"))) {
			browse++;
			questions.set(id, "browse", String.valueOf(browse));
		}
		String me = request.param("user_id", null);
		List<Map<String, Object>> answers = KnowledgeApi.newestFirst(store.table(ANSWERS).where("question_id", id));
		final Map<Object, Integer> praises = new LinkedHashMap<Object, Integer>();
		for (Map<String, Object> answer : answers) {
			praises.put(answer.get("answer_id"), store.table(PRAISES).where("answer_id", answer.get("answer_id")).size());
		}
		if ("1".equals(request.param("order", "1"))) {
			Collections.sort(answers, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return praises.get(b.get("answer_id")) - praises.get(a.get("answer_id"));
				}
			});
		}
		List<Map<String, Object>> answerlist = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> answer : answers) {
			Map<String, Object> user = KnowledgeApi.user(store, answer.get("user_id"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("qusetionid", textOrEmpty(answer.get("answer_id")));
			row.put("username", KnowledgeApi.name(user));
			row.put("imghead", user == null ? "" : textOrEmpty(user.get("imghead")));
			row.put("content", textOrEmpty(answer.get("content")));
			row.put("createdate", textOrEmpty(answer.get("createdate")));
			row.put("allnum", String.valueOf(praises.get(answer.get("answer_id"))));
			row.put("ispraise", praiseOf(store, answer.get("answer_id"), me) == null ? "0" : "1");
			answerlist.add(row);
		}
		Map<String, Object> asker = KnowledgeApi.user(store, question.get("user_id"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("username", KnowledgeApi.name(asker));
		data.put("browse", String.valueOf(browse));
		data.put("createdate", textOrEmpty(question.get("createdate")));
		data.put("answer", String.valueOf(answers.size()));
		data.put("qusetionid", textOrEmpty(id));
		data.put("imghead", asker == null ? "" : textOrEmpty(asker.get("imghead")));
		data.put("title", textOrEmpty(question.get("title")));
		data.put("content", textOrEmpty(question.get("content")));
		data.put("shareurl", request.server().url("/" + constants.SERVER_NAME + DETAIL + "?qusetionid=" + textOrEmpty(id)));
		return Reply.ok(data).put("answerlist", answerlist);
	}

	/** EXPERT_ANSWER_QUESTION: qusetionid, userid, content → the answer is kept. */
	Reply answer(Request request) {
		Store store = request.store();
		Map<String, Object> user = KnowledgeApi.user(store, request.param("userid", null));
		Reply refused = checkUser(user);
		if (refused != null) {
			return refused;
		}
		Map<String, Object> question = store.table(QUESTIONS).get(request.param("qusetionid", null));
		if (question == null) {
			return Reply.fail("该问题不存在");
		}
		String content = request.param("content", null);
		if (content == null) {
			return Reply.fail("请输入您的回答内容");
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("question_id", question.get("qusetionid"));
		row.put("user_id", user.get("user_id"));
		row.put("content", content);
		row.put("createdate", Store.now());
		store.table(ANSWERS).insert(row);
		return Reply.ok("提交成功", null);
	}

	/**
	 * EXPER_PRASIE: qusetionid (the answer's id), ispraise (the user's praise as the app shows it:
	 * "0" or blank not praised, which praises it; "1" praised, which takes the praise back),
	 * user_id.
	 */
	Reply praise(Request request) {
		Store store = request.store();
		Map<String, Object> user = KnowledgeApi.user(store, request.param("user_id", null));
		if (user == null) {
			return Reply.fail("请先登录");
		}
		Map<String, Object> answer = store.table(ANSWERS).get(request.param("qusetionid", null));
		if (answer == null) {
			return Reply.fail("该回答不存在");
		}
		Object answerId = answer.get("answer_id");
		Map<String, Object> given = praiseOf(store, answerId, user.get("user_id"));
		if ("1".equals(request.param("ispraise", "0"))) {
			if (given != null) {
				store.table(PRAISES).delete(given.get("answerpraise_id"));
			}
			return Reply.ok("已取消点赞", null);
		}
		if (given == null) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("answer_id", answerId);
			row.put("user_id", user.get("user_id"));
			row.put("createdate", Store.now());
			store.table(PRAISES).insert(row);
		}
		return Reply.ok("点赞成功", null);
	}

	/** Why the user may not ask or answer, or null when they may. */
	private static Reply checkUser(Map<String, Object> user) {
		if (user == null) {
			return Reply.fail("请先登录");
		}
		if (textOrEmpty(user.get("username")).length() == 0) {
			return Reply.fail("请完善用户信息");
		}
		return null;
	}

	private static Map<String, Object> praiseOf(Store store, final Object answerId, final Object userId) {
		if (userId == null || textOrEmpty(userId).length() == 0) {
			return null;
		}
		List<Map<String, Object>> rows = store.table(PRAISES).where(row -> Store.same(row.get("answer_id"), answerId)
				&& Store.same(row.get("user_id"), userId));
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static long daysAgo(int days) {
		return System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
	}

	/** A "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") date in milliseconds; 0 when unreadable. */
	private static long time(Object date) {
		String value = textOrEmpty(date);
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" }) {
			try {
				Date parsed = new SimpleDateFormat(pattern).parse(value);
				if (parsed != null) {
					return parsed.getTime();
				}
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return 0;
	}

}
