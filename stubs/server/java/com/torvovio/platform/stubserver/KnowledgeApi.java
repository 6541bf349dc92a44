package com.torvovio.platform.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.torvovio.platform.stubserver.Store.sameTonnage;
import static com.torvovio.platform.stubserver.Store.textOrEmpty;

/**
 * Stand-in for the app's backend (the real server can't be had): the knowledge base
 * (KnowledgeActivity, KnowOtherListActivity, KnowDetailActivity, KnowReleaseActivity) and its
 * performance tables (KnowSortListActivity, KnowSortDetailActivity, KnowSortItemDetailActivity).
 *
 * Read-only data comes from the seed's tables:
 * <ul>
 * <li>"knowledge" (id key "knowledge_id"): an article: type ("0" 资讯, "1" 保养, "2" 安全),
 * title, content, shareurl (the page the app shows and shares), createdate, and readnumber, which
 * each opening of the article counts up.</li>
 * <li>"performance" (id key "performance_id"): a performance table: title, type, brand,
 * tonnage.</li>
 * <li>"performancerec" (id key "performancerec_id"): a section of a table: performanceid, title,
 * type ("0" the appearance (外观), "1" any other section), level ("1" the section has files,
 * "2" it has sub-sections), parentid (the section it belongs to; blank at the top).</li>
 * <li>"performancefile" (id key "performancefile_id"): a file of a section: performancerec_id,
 * filename, fileurl, imgstate (1 an image at fileurl, 0 a line of text in filename).</li>
 * </ul>
 * What users add is kept in "knowledge_comment" (id key "knowledgecomment_id": knowledge_id,
 * user_id, title, detail, createdate) and "knowledge_praise" (id key "knowledgepraise_id":
 * knowledge_id, user_id).
 */
public class KnowledgeApi implements Api {

	public static final String ARTICLES = "knowledge";
	public static final String COMMENTS = "knowledge_comment";
	public static final String PRAISES = "knowledge_praise";
	public static final String TABLES = "performance";
	public static final String SECTIONS = "performancerec";
	public static final String FILES = "performancefile";

	/** Headlines on the knowledge home. */
	static final int HEADLINES = 5;

	@Override
	public void register(StubServer server) {
		Store store = server.store();
		store.table(ARTICLES, "knowledge_id");
		store.table(COMMENTS, "knowledgecomment_id");
		store.table(PRAISES, "knowledgepraise_id");
		store.table(TABLES, "performance_id");
		store.table(SECTIONS, "performancerec_id");
		store.table(FILES, "performancefile_id");
		server.handle("/app_knowledge/goKnowledgeGetInfomation.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return home(request);
			}
		});
		server.handle("/app_knowledge/listByType.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return articles(request);
			}
		});
		server.handle("/app_knowledge/getKnowledgeDetail.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return detail(request);
			}
		});
		server.handle("/app_knowledge/toPraise.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return praise(request);
			}
		});
		server.handle("/app_knowledge/commonlist.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return comments(request);
			}
		});
		server.handle("/app_knowledge/save.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return comment(request);
			}
		});
		server.handle("/app_knowledge/getPerformance.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return performanceTables(request);
			}
		});
		server.handle("/app_knowledge/selectPerformancerecDatail.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return sections(request);
			}
		});
		server.handle("/app_knowledge/selectFileTitle.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return subSections(request);
			}
		});
		server.handle("/app_knowledge/selectPerformanceFile.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return files(request);
			}
		});
	}

	/** KNOW_HOME_INFO: no parameters → data = the newest 资讯 articles, [{knowledge_id, title, readnumber, createdate}]. */
	Reply home(Request request) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> article : newestFirst(request.store().table(ARTICLES).where("type", "0"))) {
			if (rows.size() == HEADLINES) {
				break;
			}
			rows.add(articleRow(article));
		}
		return Reply.list(rows);
	}

	/**
	 * KNOW_OTHER_LIST: page, type (blank: every type), content (a word the title or text holds)
	 * → data = the articles newest first, [{knowledge_id, title, readnumber, createdate}].
	 */
	Reply articles(Request request) {
		final String type = request.param("type", null);
		final String word = request.param("content", null);
		List<Map<String, Object>> found = request.store().table(ARTICLES).where(row -> (type == null
				|| type.equals(textOrEmpty(row.get("type"))))
				&& (word == null || textOrEmpty(row.get("title")).contains(word) || textOrEmpty(row.get("content")).contains(word)));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> article : request.page(newestFirst(found))) {
			rows.add(articleRow(article));
		}
		return Reply.list(rows);
	}

	/**
	 * KNOW_DETAIL: knowledge_id, user_id → counts one more read, data = {shareurl, infoRecord:
	 * {readnumber, replaynumber, praiseresult ("1" when user_id praised it, else "0"),
	 * countPraise}, datalist: []}.
	 */
	Reply detail(Request request) {
		Store store = request.store();
		Table articles = store.table(ARTICLES);
		Map<String, Object> article = articles.get(request.param("knowledge_id", null));
		if (article == null) {
			return Reply.fail("该知识不存在");
		}
		Object id = article.get("knowledge_id");
		int reads = number(article.get("readnumber")) + 1;
		articles.set(id, "readnumber", String.valueOf(reads));
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("readnumber", String.valueOf(reads));
		record.put("replaynumber", String.valueOf(store.table(COMMENTS).where("knowledge_id", id).size()));
		record.put("praiseresult", praiseOf(store, id, request.param("user_id", null)) == null ? "0" : "1");
		record.put("countPraise", String.valueOf(store.table(PRAISES).where("knowledge_id", id).size()));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("shareurl", textOrEmpty(article.get("shareurl")));
		data.put("infoRecord", record);
		data.put("datalist", new ArrayList<Object>());
		return Reply.ok(data);
	}

	/**
	 * PRAISE: user_id, knowledge_id → praises the article, or takes the praise back when the user
	 * had given it; data = "1" when it was taken back, "0" when it was given.
	 */
	Reply praise(Request request) {
		Store store = request.store();
		Map<String, Object> user = user(store, request.param("user_id", null));
		if (user == null) {
			return Reply.fail("请先登录");
		}
		Map<String, Object> article = store.table(ARTICLES).get(request.param("knowledge_id", null));
		if (article == null) {
			return Reply.fail("该知识不存在");
		}
		Map<String, Object> given = praiseOf(store, article.get("knowledge_id"), user.get("user_id"));
		if (given != null) {
			store.table(PRAISES).delete(given.get("knowledgepraise_id"));
			return Reply.ok("已取消点赞", "1");
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("knowledge_id", article.get("knowledge_id"));
		row.put("user_id", user.get("user_id"));
		row.put("createdate", Store.now());
		store.table(PRAISES).insert(row);
		return Reply.ok("点赞成功", "0");
	}

	/** KNOWCOMMENTS: page, knowledge_id → data = the comments newest first, [{imghead, username, detail, createdate}]. */
	Reply comments(Request request) {
		Store store = request.store();
		Map<String, Object> article = store.table(ARTICLES).get(request.param("knowledge_id", null));
		if (article == null) {
			return Reply.fail("该知识不存在");
		}
		List<Map<String, Object>> all = store.table(COMMENTS).where("knowledge_id", article.get("knowledge_id"));
		Collections.reverse(all);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> comment : request.page(all)) {
			Map<String, Object> user = user(store, comment.get("user_id"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("imghead", user == null ? "" : textOrEmpty(user.get("imghead")));
			row.put("username", name(user));
			row.put("detail", textOrEmpty(comment.get("detail")));
			row.put("createdate", textOrEmpty(comment.get("createdate")));
			rows.add(row);
		}
		return Reply.list(rows);
	}

	/** REPLYCOMMENTS: title (may be absent), user_id, knowledge_id, detail → the comment is kept. */
	Reply comment(Request request) {
		Store store = request.store();
		Map<String, Object> user = user(store, request.param("user_id", null));
		if (user == null) {
			return Reply.fail("请先登录");
		}
		Map<String, Object> article = store.table(ARTICLES).get(request.param("knowledge_id", null));
		if (article == null) {
			return Reply.fail("该知识不存在");
		}
		String detail = request.param("detail", null);
		if (detail == null) {
			return Reply.fail("请填写评论的内容");
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("knowledge_id", article.get("knowledge_id"));
		row.put("user_id", user.get("user_id"));
		row.put("title", request.param("title", textOrEmpty(article.get("title"))));
		row.put("detail", detail);
		row.put("createdate", Store.now());
		store.table(COMMENTS).insert(row);
		return Reply.ok("评论成功", null);
	}

	/**
	 * KNOW_SORT_LIST: page, type, brand (equal when sent), tonnage (the same number of tons when
	 * sent) → data = [{performance_id, title, type, brand, tonnage}].
	 */
	Reply performanceTables(Request request) {
		final String type = request.param("type", null);
		final String brand = request.param("brand", null);
		final String tonnage = request.param("tonnage", null);
		List<Map<String, Object>> found = request.store().table(TABLES).where(row -> (type == null
				|| type.equals(textOrEmpty(row.get("type"))))
				&& (brand == null || brand.equals(textOrEmpty(row.get("brand"))))
				&& sameTonnage(tonnage, row.get("tonnage")));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> table : request.page(found)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (String key : new String[] { "performance_id", "title", "type", "brand", "tonnage" }) {
				row.put(key, textOrEmpty(table.get(key)));
			}
			rows.add(row);
		}
		return Reply.list(rows);
	}

	/**
	 * KNOW_SORT_DETAIL: performance_id → data = the table's top sections, its appearance first
	 * (the app takes the first row, when it has an id, as the 外观 link),
	 * [{title, type, performancerec_id, performanceid, level}].
	 */
	Reply sections(Request request) {
		Store store = request.store();
		Map<String, Object> table = store.table(TABLES).get(request.param("performance_id", null));
		if (table == null) {
			return Reply.fail("该性能表不存在");
		}
		List<Map<String, Object>> top = store.table(SECTIONS).where(row -> Store.same(row.get("performanceid"),
				table.get("performance_id")) && textOrEmpty(row.get("parentid")).length() == 0);
		List<Map<String, Object>> ordered = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> section : top) {
			if ("0".equals(textOrEmpty(section.get("type")))) {
				ordered.add(0, section);
			} else {
				ordered.add(section);
			}
		}
		return Reply.list(sectionRows(ordered));
	}

	/** KNOW_DETAIL_SECOND: performancerec_id → data = the section's sub-sections, as in KNOW_SORT_DETAIL. */
	Reply subSections(Request request) {
		Store store = request.store();
		Map<String, Object> section = store.table(SECTIONS).get(request.param("performancerec_id", null));
		if (section == null) {
			return Reply.fail("该栏目不存在");
		}
		return Reply.list(sectionRows(store.table(SECTIONS).where("parentid", section.get("performancerec_id"))));
	}

	/** KNOW_SORT_DETAIL_FILE_DETAIL: performancerec_id → data = the section's files, [{imgstate (a number), filename, fileurl}]. */
	Reply files(Request request) {
		Store store = request.store();
		Map<String, Object> section = store.table(SECTIONS).get(request.param("performancerec_id", null));
		if (section == null) {
			return Reply.fail("该栏目不存在");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> file : store.table(FILES).where("performancerec_id", section.get("performancerec_id"))) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("imgstate", number(file.get("imgstate")));
			row.put("filename", textOrEmpty(file.get("filename")));
			row.put("fileurl", textOrEmpty(file.get("fileurl")));
			rows.add(row);
		}
		return Reply.list(rows);
	}

	private static List<Map<String, Object>> sectionRows(List<Map<String, Object>> sections) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> section : sections) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (String key : new String[] { "title", "type", "performancerec_id", "performanceid", "level" }) {
				row.put(key, textOrEmpty(section.get(key)));
			}
			rows.add(row);
		}
		return rows;
	}

	private static Map<String, Object> articleRow(Map<String, Object> article) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("knowledge_id", textOrEmpty(article.get("knowledge_id")));
		row.put("title", textOrEmpty(article.get("title")));
		row.put("readnumber", String.valueOf(number(article.get("readnumber"))));
		row.put("createdate", textOrEmpty(article.get("createdate")));
		return row;
	}

	/** The user's praise of the article, or null. */
	private static Map<String, Object> praiseOf(Store store, final Object knowledgeId, final Object userId) {
		if (userId == null || textOrEmpty(userId).length() == 0) {
			return null;
		}
		List<Map<String, Object>> rows = store.table(PRAISES).where(row -> Store.same(row.get("knowledge_id"), knowledgeId)
				&& Store.same(row.get("user_id"), userId));
		return rows.isEmpty() ? null : rows.get(0);
	}

	static Map<String, Object> user(Store store, Object userId) {
		return userId == null ? null : store.table(UserApi.USERS, "user_id").get(userId);
	}

	/** The name shown for a user: the nickname, else the login name. */
	static String name(Map<String, Object> user) {
		if (user == null) {
			return "";
		}
		String name = textOrEmpty(user.get("username"));
		return name.length() > 0 ? name : textOrEmpty(user.get("loginname"));
	}

	/** Newest first: by createdate, then by the order they were added. */
	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(rows);
		Collections.reverse(sorted);
		Collections.sort(sorted, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return textOrEmpty(b.get("createdate")).compareTo(textOrEmpty(a.get("createdate")));
			}
		});
		return sorted;
	}


	static int number(Object value) {
		try {
			return (int) Double.parseDouble(textOrEmpty(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
