package com.torvovio.platform.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.torvovio.platform.stubserver.Store.textOrEmpty;

/**
 * Stand-in for the app's backend (the real server can't be had): the home tabs' carousel
 * (HomeFragment, ManagerFragment).
 *
 * The carousel is read-only data: the seed value "carousel", a list of {url, content, isopen,
 * rank}. HOME_REMOTE_IMAGE answers the open ones ("isopen" "1", or no isopen) by rank, as
 * [{url, content}], which the app parses into HomeImageBean.
 */
public class HomeApi implements Api {

	public static final String CAROUSEL = "carousel";

	@Override
	public void register(StubServer server) {
		server.handle("/app_carousel/carousellist.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return carousel(request);
			}
		});
	}

	/** HOME_REMOTE_IMAGE: no parameters (an "isopen" sent picks that value) → data = [{url, content}]. */
	@SuppressWarnings("unchecked")
	Reply carousel(Request request) {
		String isopen = request.param("isopen", "1");
		List<Map<String, Object>> open = new ArrayList<Map<String, Object>>();
		Object value = request.store().value(CAROUSEL);
		if (value instanceof List) {
			for (Object item : (List<Object>) value) {
				if (!(item instanceof Map)) {
					continue;
				}
				Map<String, Object> image = (Map<String, Object>) item;
				Object state = image.get("isopen");
				if (state == null || Store.same(state, isopen)) {
					open.add(image);
				}
			}
		}
		Collections.sort(open, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(rank(a), rank(b));
			}
		});
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> image : open) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("url", textOrEmpty(image.get("url")));
			row.put("content", textOrEmpty(image.get("content")));
			rows.add(row);
		}
		return Reply.list(rows);
	}

	private static double rank(Map<String, Object> image) {
		try {
			return Double.parseDouble(textOrEmpty(image.get("rank")));
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

}
