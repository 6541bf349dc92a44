package com.torvovio.platform.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.torvovio.platform.stubserver.Store.textOrEmpty;

/**
 * Stand-in for the app's backend (the real server can't be had): the work circle endpoints
 * (CircleFragmentActivity, PostActivity, PostDetailActivity, PersonalActivity, MyInfoActivity,
 * FriendsActivity, ChatActivity).
 *
 * Tables: "post" (post_id; createuserid, contentl, createdate), "postfile" (postfile_id; postid,
 * fileUrl, createuserid), "praise" (praise_id; post_id, user_id), "postcomment" (comment_id;
 * post_id, createuserid, bereplayuserid, commentcontent, createdate), "postcommentrec" (a reply
 * to a comment: postcommentrec_id; commentid, replayuserid, bereplayuserid, commentcontent,
 * createdate), "friendrec" (one user following another: friendrec_id; user_id, friendid = the
 * followed user's id, createdate) and "chatlog" (chatlog_id; fromuserid, touserid, content,
 * createdate). Names and avatars always come from the user's row of UserApi's "user" table.
 * Lists are newest first, except the comments of a post, which read oldest first.
 */
public class CircleApi implements Api {

	public static final String POSTS = "post";
	public static final String POST_FILES = "postfile";
	public static final String PRAISES = "praise";
	public static final String COMMENTS = "postcomment";
	public static final String REPLIES = "postcommentrec";
	public static final String FOLLOWS = "friendrec";
	public static final String CHATS = "chatlog";

	@Override
	public void register(StubServer server) {
		Store store = server.store();
		store.table(POSTS, "post_id");
		store.table(POST_FILES, "postfile_id");
		store.table(PRAISES, "praise_id");
		store.table(COMMENTS, "comment_id");
		store.table(REPLIES, "postcommentrec_id");
		store.table(FOLLOWS, "friendrec_id");
		store.table(CHATS, "chatlog_id");
		server.handle("/app_post/list.do", this::list);
		server.handle("/app_post/save.do", this::savePost);
		server.handle("/app_post/saveFile.do", this::saveFile);
		server.handle("/app_post/getPostComment.do", this::comments);
		server.handle("/app_post/saveComment.do", this::saveComment);
		server.handle("/app_post/saveProise.do", this::praise);
		server.handle("/app_post/deletePraise.do", this::unpraise);
		server.handle("/app_post/listUserCircle.do", this::userPosts);
		server.handle("/app_post/delete.do", this::deletePost);
		server.handle("/app_friendrec/save.do", this::follow);
		server.handle("/app_friendrec/delete.do", this::unfollow);
		server.handle("/app_friendrec/list.do", this::friends);
		server.handle("/app_friendrec/queryUser.do", this::searchUsers);
		server.handle("/app_friendrec/chatloglist.do", this::chatLog);
		server.handle("/app_friendrec/saveChatLog.do", this::sendChat);
	}

	/** CIRCLE_LIST: page, user_id, keyword (in the text or the author's name; blank = all). */
	Reply list(Request request) {
		final Store store = request.store();
		final String keyword = request.param("keyword", null);
		List<Map<String, Object>> posts = store.table(POSTS).where(row -> keyword == null
				|| textOrEmpty(row.get("contentl")).contains(keyword)
				|| name(user(store, row.get("createuserid"))).contains(keyword));
		Collections.reverse(posts);
		return Reply.list(circleVos(store, request.page(posts), request.param("user_id", "")));
	}

	/** CIRCLE_SENDPOST: user_id, content → data = the new post_id. */
	Reply savePost(Request request) {
		String userId = request.param("user_id", null);
		String content = request.param("content", null);
		if (user(request.store(), userId) == null) {
			return Reply.fail("请先登录");
		}
		if (content == null) {
			return Reply.fail("请输入内容");
		}
		Map<String, Object> post = new LinkedHashMap<String, Object>();
		post.put("createuserid", userId);
		post.put("contentl", content);
		post.put("createdate", Store.now());
		return Reply.ok("发布成功", request.store().table(POSTS).insert(post).get("post_id"));
	}

	/** CIRCLE_SAVEFILE: user_id, post_id (the user's own post), file → url of the stored image. */
	Reply saveFile(Request request) {
		Map<String, Object> post = request.store().table(POSTS).get(request.param("post_id", null));
		if (post == null) {
			return Reply.fail("帖子不存在");
		}
		if (!Store.same(post.get("createuserid"), request.param("user_id", null))) {
			return Reply.fail("只能给自己的帖子添加图片");
		}
		Upload upload = request.file("file");
		if (upload == null) {
			return Reply.fail("请选择图片");
		}
		Map<String, Object> file = new LinkedHashMap<String, Object>();
		file.put("postid", post.get("post_id"));
		file.put("fileUrl", upload.url());
		file.put("createuserid", post.get("createuserid"));
		request.store().table(POST_FILES).insert(file);
		return Reply.upload(upload);
	}

	/** CIRCLE_GETCOMMENT: page, post_id → the post's comments, oldest first, with their replies. */
	Reply comments(Request request) {
		Store store = request.store();
		String postId = request.param("post_id", null);
		if (store.table(POSTS).get(postId) == null) {
			return Reply.fail("帖子不存在");
		}
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> comment : request.page(store.table(COMMENTS).where("post_id", postId))) {
			Map<String, Object> author = user(store, comment.get("createuserid"));
			Map<String, Object> vo = new LinkedHashMap<String, Object>();
			vo.put("comment_id", Store.text(comment.get("comment_id")));
			vo.put("createuserid", textOrEmpty(comment.get("createuserid")));
			vo.put("username", name(author));
			vo.put("imghead", textOrEmpty(author == null ? null : author.get("imghead")));
			vo.put("commentcontent", textOrEmpty(comment.get("commentcontent")));
			vo.put("createdate", textOrEmpty(comment.get("createdate")));
			List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> reply : store.table(REPLIES).where("commentid", comment.get("comment_id"))) {
				Map<String, Object> bean = new LinkedHashMap<String, Object>();
				bean.put("commentid", Store.text(reply.get("commentid")));
				bean.put("replayuserid", textOrEmpty(reply.get("replayuserid")));
				bean.put("replayusername", name(user(store, reply.get("replayuserid"))));
				bean.put("bereplayuserid", textOrEmpty(reply.get("bereplayuserid")));
				bean.put("bereplayusername", name(user(store, reply.get("bereplayuserid"))));
				bean.put("commentcontent", textOrEmpty(reply.get("commentcontent")));
				bean.put("createdate", textOrEmpty(reply.get("createdate")));
				replies.add(bean);
			}
			vo.put("postCommentReclist", replies);
			result.add(vo);
		}
		return Reply.list(result);
	}

	/**
	 * CIRCLE_REPLAY: user_id, beReplayuserid, commentcontent and either post_id (a comment on the
	 * post) or comment_id (a reply to that comment).
	 */
	Reply saveComment(Request request) {
		Store store = request.store();
		String userId = request.param("user_id", null);
		String content = request.param("commentcontent", null);
		if (user(store, userId) == null) {
			return Reply.fail("请先登录");
		}
		if (content == null) {
			return Reply.fail("请输入回复内容");
		}
		String commentId = request.param("comment_id", null);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		if (commentId != null) {
			Map<String, Object> comment = store.table(COMMENTS).get(commentId);
			if (comment == null) {
				return Reply.fail("评论不存在");
			}
			row.put("commentid", comment.get("comment_id"));
			row.put("replayuserid", userId);
			row.put("bereplayuserid", request.param("beReplayuserid", textOrEmpty(comment.get("createuserid"))));
			row.put("commentcontent", content);
			row.put("createdate", Store.now());
			store.table(REPLIES).insert(row);
			return Reply.ok("回复成功", null);
		}
		Map<String, Object> post = store.table(POSTS).get(request.param("post_id", null));
		if (post == null) {
			return Reply.fail("帖子不存在");
		}
		row.put("post_id", post.get("post_id"));
		row.put("createuserid", userId);
		row.put("bereplayuserid", request.param("beReplayuserid", textOrEmpty(post.get("createuserid"))));
		row.put("commentcontent", content);
		row.put("createdate", Store.now());
		store.table(COMMENTS).insert(row);
		return Reply.ok("评论成功", null);
	}

	/** CIRCLE_SAVEPROISE: user_id, post_id; once per user and post. */
	Reply praise(Request request) {
		Store store = request.store();
		String userId = request.param("user_id", null);
		String postId = request.param("post_id", null);
		if (user(store, userId) == null) {
			return Reply.fail("请先登录");
		}
		if (store.table(POSTS).get(postId) == null) {
			return Reply.fail("帖子不存在");
		}
		if (praised(store, postId, userId)) {
			return Reply.fail("您已经赞过了");
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("post_id", postId);
		row.put("user_id", userId);
		row.put("createdate", Store.now());
		store.table(PRAISES).insert(row);
		return Reply.ok("点赞成功", null);
	}

	/** CIRCLE_DELETEPRAISE: user_id, post_id. */
	Reply unpraise(Request request) {
		final String userId = request.param("user_id", null);
		final String postId = request.param("post_id", null);
		int removed = request.store().table(PRAISES).deleteWhere(row -> Store.same(row.get("post_id"), postId)
				&& Store.same(row.get("user_id"), userId));
		return removed == 0 ? Reply.fail("您还没有赞过") : Reply.ok("已取消赞", null);
	}

	/**
	 * CIRCLE_PERONAL_DETAIL: page, user_id (who looks), userid (whose posts) → attention ("1" when
	 * user_id follows userid, else "0") and datalist (userid's posts, newest first).
	 */
	Reply userPosts(Request request) {
		Store store = request.store();
		String me = request.param("user_id", "");
		String userId = request.param("userid", null);
		if (user(store, userId) == null) {
			return Reply.fail("用户不存在");
		}
		List<Map<String, Object>> posts = store.table(POSTS).where("createuserid", userId);
		Collections.reverse(posts);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("attention", follows(store, me, userId) == null ? "0" : "1");
		data.put("datalist", circleVos(store, request.page(posts), me));
		return Reply.ok(data);
	}

	/** CIRCLE_DEL: post_id, user_id (the author) → the post goes with its images, likes and comments. */
	Reply deletePost(Request request) {
		Store store = request.store();
		final Map<String, Object> post = store.table(POSTS).get(request.param("post_id", null));
		if (post == null) {
			return Reply.fail("帖子不存在");
		}
		if (!Store.same(post.get("createuserid"), request.param("user_id", null))) {
			return Reply.fail("只能删除自己的帖子");
		}
		final Object postId = post.get("post_id");
		store.table(POSTS).delete(postId);
		store.table(POST_FILES).deleteWhere(row -> Store.same(row.get("postid"), postId));
		store.table(PRAISES).deleteWhere(row -> Store.same(row.get("post_id"), postId));
		for (final Map<String, Object> comment : store.table(COMMENTS).where("post_id", postId)) {
			store.table(REPLIES).deleteWhere(row -> Store.same(row.get("commentid"), comment.get("comment_id")));
			store.table(COMMENTS).delete(comment.get("comment_id"));
		}
		return Reply.ok("删除成功", null);
	}

	/** CIRCLE_ATTENTION: user_id follows frienduserid. */
	Reply follow(Request request) {
		Store store = request.store();
		String me = request.param("user_id", null);
		String other = request.param("frienduserid", null);
		if (user(store, me) == null) {
			return Reply.fail("请先登录");
		}
		if (user(store, other) == null) {
			return Reply.fail("用户不存在");
		}
		if (Store.same(me, other)) {
			return Reply.fail("不能关注自己");
		}
		if (follows(store, me, other) != null) {
			return Reply.fail("您已经关注了该用户");
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("user_id", me);
		row.put("friendid", other);
		row.put("createdate", Store.now());
		store.table(FOLLOWS).insert(row);
		return Reply.ok("关注成功", null);
	}

	/** CIRCLE_CANCEL_ATTENTION: user_id stops following friendid (a user id). */
	Reply unfollow(Request request) {
		Map<String, Object> row = follows(request.store(), request.param("user_id", null), request.param("friendid", null));
		if (row == null) {
			return Reply.fail("您还没有关注该用户");
		}
		request.store().table(FOLLOWS).delete(row.get("friendrec_id"));
		return Reply.ok("取消关注成功", null);
	}

	/** CIRCLE_FRIEND: user_id → everyone the user follows, all in one list, with the last message. */
	Reply friends(Request request) {
		Store store = request.store();
		String me = request.param("user_id", null);
		if (user(store, me) == null) {
			return Reply.fail("请先登录");
		}
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rec : store.table(FOLLOWS).where("user_id", me)) {
			Map<String, Object> friend = user(store, rec.get("friendid"));
			if (friend == null) {
				continue;
			}
			List<Map<String, Object>> talk = conversation(store, me, textOrEmpty(rec.get("friendid")));
			Map<String, Object> last = talk.isEmpty() ? null : talk.get(talk.size() - 1);
			Map<String, Object> bean = friendBean(friend, me);
			bean.put("friendrec_id", Store.text(rec.get("friendrec_id")));
			bean.put("content", last == null ? "" : textOrEmpty(last.get("content")));
			bean.put("createdate", textOrEmpty(last == null ? rec.get("createdate") : last.get("createdate")));
			result.add(bean);
		}
		return Reply.list(result);
	}

	/** CIRCLE_SEARCH_FRIEND: content → users whose name or phone contains it (no follow state). */
	Reply searchUsers(Request request) {
		final String keyword = request.param("content", null);
		if (keyword == null) {
			return Reply.fail("请输入要搜索的用户");
		}
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> user : request.store().table(UserApi.USERS).where(row -> name(row).contains(keyword)
				|| textOrEmpty(row.get("loginname")).contains(keyword))) {
			Map<String, Object> bean = friendBean(user, "");
			bean.put("friendrec_id", "");
			bean.put("content", "");
			bean.put("createdate", textOrEmpty(user.get("createdate")));
			result.add(bean);
		}
		return result.isEmpty() ? Reply.list(result).msg("没有找到相关用户") : Reply.list(result);
	}

	/** CIRCLE_CHAT_LIST: page, user_id, userid → their messages both ways, newest first. */
	Reply chatLog(Request request) {
		Store store = request.store();
		String me = request.param("user_id", null);
		String other = request.param("userid", null);
		if (user(store, me) == null || user(store, other) == null) {
			return Reply.fail("用户不存在");
		}
		List<Map<String, Object>> talk = conversation(store, me, other);
		Collections.reverse(talk);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : request.page(talk)) {
			Map<String, Object> from = user(store, row.get("fromuserid"));
			Map<String, Object> bean = new LinkedHashMap<String, Object>();
			bean.put("chatlog_id", Store.text(row.get("chatlog_id")));
			bean.put("fromuserid", textOrEmpty(row.get("fromuserid")));
			bean.put("fromusername", name(from));
			bean.put("fromuserimg", textOrEmpty(from == null ? null : from.get("imghead")));
			bean.put("touserid", textOrEmpty(row.get("touserid")));
			bean.put("content", textOrEmpty(row.get("content")));
			bean.put("createdate", textOrEmpty(row.get("createdate")));
			result.add(bean);
		}
		return Reply.list(result);
	}

	/** CIRCLE_CHAT_ADD: user_id sends content to to_userid. */
	Reply sendChat(Request request) {
		Store store = request.store();
		String me = request.param("user_id", null);
		String other = request.param("to_userid", null);
		String content = request.param("content", null);
		if (user(store, me) == null) {
			return Reply.fail("请先登录");
		}
		if (user(store, other) == null) {
			return Reply.fail("用户不存在");
		}
		if (content == null) {
			return Reply.fail("请输入内容");
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("fromuserid", me);
		row.put("touserid", other);
		row.put("content", content);
		row.put("createdate", Store.now());
		store.table(CHATS).insert(row);
		return Reply.ok("发送成功", null);
	}

	/** Posts as CircleVo reads them; praisestate is for the user viewer. */
	private static List<Map<String, Object>> circleVos(Store store, List<Map<String, Object>> posts, String viewer) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> post : posts) {
			Object postId = post.get("post_id");
			Map<String, Object> author = user(store, post.get("createuserid"));
			Map<String, Object> vo = new LinkedHashMap<String, Object>();
			vo.put("post_id", Store.text(postId));
			vo.put("createuserid", textOrEmpty(post.get("createuserid")));
			vo.put("userd", textOrEmpty(post.get("createuserid")));
			vo.put("createdate", textOrEmpty(post.get("createdate")));
			vo.put("username", name(author));
			vo.put("userheadimgurl", textOrEmpty(author == null ? null : author.get("imghead")));
			vo.put("praise", store.table(PRAISES).where("post_id", postId).size());
			vo.put("praisestate", praised(store, Store.text(postId), viewer) ? "1" : "0");
			vo.put("replaynumber", store.table(COMMENTS).where("post_id", postId).size());
			vo.put("contentl", textOrEmpty(post.get("contentl")));
			List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> file : store.table(POST_FILES).where("postid", postId)) {
				Map<String, Object> bean = new LinkedHashMap<String, Object>();
				bean.put("postfile_id", Store.text(file.get("postfile_id")));
				bean.put("postid", Store.text(postId));
				bean.put("fileUrl", textOrEmpty(file.get("fileUrl")));
				bean.put("createuserid", textOrEmpty(file.get("createuserid")));
				files.add(bean);
			}
			vo.put("postfilelist", files);
			result.add(vo);
		}
		return result;
	}

	/** A user as FriendBean reads it: friendid is that user's id, userid the one who asks. */
	private static Map<String, Object> friendBean(Map<String, Object> user, String asker) {
		Map<String, Object> bean = new LinkedHashMap<String, Object>();
		bean.put("userid", asker);
		bean.put("friendid", Store.text(user.get("user_id")));
		bean.put("username", name(user));
		bean.put("imghead", textOrEmpty(user.get("imghead")));
		bean.put("msgstate", "0");
		return bean;
	}

	/** The messages between a and b, oldest first. */
	private static List<Map<String, Object>> conversation(Store store, final String a, final String b) {
		return store.table(CHATS).where(row -> Store.same(row.get("fromuserid"), a) && Store.same(row.get("touserid"), b)
				|| Store.same(row.get("fromuserid"), b) && Store.same(row.get("touserid"), a));
	}

	private static boolean praised(Store store, final String postId, final String userId) {
		return !store.table(PRAISES).where(row -> Store.same(row.get("post_id"), postId)
				&& Store.same(row.get("user_id"), userId)).isEmpty();
	}

	/** The row of me following other, or null. */
	private static Map<String, Object> follows(Store store, final String me, final String other) {
		List<Map<String, Object>> rows = store.table(FOLLOWS).where(row -> Store.same(row.get("user_id"), me)
				&& Store.same(row.get("friendid"), other));
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static Map<String, Object> user(Store store, Object userId) {
		return userId == null ? null : store.table(UserApi.USERS).get(userId);
	}

	/** The name shown for a user: username, else the login phone. */
	private static String name(Map<String, Object> user) {
		if (user == null) {
			return "";
		}
		String name = textOrEmpty(user.get("username"));
		return name.length() > 0 ? name : textOrEmpty(user.get("loginname"));
	}

}
