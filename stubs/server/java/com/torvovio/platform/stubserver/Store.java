package com.torvovio.platform.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (the real server can't be had): the in-memory data it holds.
 *
 * Named {@link Table}s of rows (what the app saves, lists, changes and deletes) and named values
 * (things the app only reads). {@link #reset()} empties every table and loads the seed file
 * stubserver/seed.json from the class path:
 * {"tables": {"name": [rows] or {"idKey": "...", "rows": [rows]}}, "values": {"name": any}}.
 * In seed strings "${base}" is replaced by the server's base address, so seed images can point at
 * the server itself (e.g. "${base}/static/a.png" served from stubserver/static/a.png).
 */
public class Store {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	static final String SEED = "stubserver/seed.json";

	private final String base;
	private final Map<String, Table> tables = new ConcurrentHashMap<String, Table>();
	private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

	Store(String base) {
		this.base = base;
	}

	/** The table of that name, made on first use with id key name + "_id". */
	public Table table(String name) {
		return table(name, name + "_id");
	}

	/**
	 * The table of that name, made on first use with the given id key. A table that already
	 * exists keeps its id key.
	 */
	public synchronized Table table(String name, String idKey) {
		Table table = tables.get(name);
		if (table == null) {
			table = new Table(name, idKey);
			tables.put(name, table);
		}
		return table;
	}

	public Set<String> tableNames() {
		return new TreeSet<String>(tables.keySet());
	}

	/** A value of the seed's "values" (or one put since the last reset), or null. */
	public Object value(String name) {
		return copyValue(values.get(name));
	}

	public void putValue(String name, Object value) {
		if (value == null) {
			values.remove(name);
		} else {
			values.put(name, copyValue(value));
		}
	}

	/** Empties every table and value, then loads the seed again. */
	public synchronized void reset() {
		for (Table table : tables.values()) {
			table.clear();
		}
		values.clear();
		loadSeed();
	}

	@SuppressWarnings("unchecked")
	private void loadSeed() {
		InputStream in = Store.class.getClassLoader().getResourceAsStream(SEED);
		if (in == null) {
			System.err.println("StubServer: no " + SEED + " on the class path, starting empty");
			return;
		}
		Map<String, Object> seed;
		try {
			Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			String text = readAll(reader).replace("${base}", base);
			seed = GSON.fromJson(text, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + SEED, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
		if (seed == null) {
			return;
		}
		Object seedTables = seed.get("tables");
		if (seedTables instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) seedTables).entrySet()) {
				Object def = e.getValue();
				Object rows = def;
				Table table;
				if (def instanceof Map) {
					Object idKey = ((Map<String, Object>) def).get("idKey");
					table = idKey == null ? table(e.getKey()) : table(e.getKey(), idKey.toString());
					rows = ((Map<String, Object>) def).get("rows");
				} else {
					table = table(e.getKey());
				}
				if (rows instanceof List) {
					for (Object row : (List<Object>) rows) {
						if (row instanceof Map) {
							table.insert((Map<String, Object>) row);
						}
					}
				}
			}
		}
		Object seedValues = seed.get("values");
		if (seedValues instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) seedValues).entrySet()) {
				putValue(e.getKey(), e.getValue());
			}
		}
	}

	private static String readAll(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		int n;
		while ((n = reader.read(buf)) != -1) {
			sb.append(buf, 0, n);
		}
		return sb.toString();
	}

	/** The current time as the app's dates read it: "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A stored value as the app reads it: as text, and "" for null. */
	public static String textOrEmpty(Object value) {
		return value == null ? "" : text(value);
	}

	/** A copy of the row with every value as text ("" for null), as the app's beans and maps read it. */
	public static Map<String, Object> flat(Map<String, Object> row) {
		Map<String, Object> view = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : row.entrySet()) {
			view.put(e.getKey(), textOrEmpty(e.getValue()));
		}
		return view;
	}

	/** The tonnage filter: the same number of tons ("25" finds "25" and "25.0"); none sent finds all. */
	public static boolean sameTonnage(String wanted, Object tonnage) {
		if (wanted == null) {
			return true;
		}
		String value = textOrEmpty(tonnage);
		try {
			return Double.parseDouble(wanted) == Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return wanted.equals(value);
		}
	}

	/** Whether a stored value equals another, compared as text (null only equals null). */
	public static boolean same(Object a, Object b) {
		if (a == null || b == null) {
			return a == b;
		}
		return text(a).equals(text(b));
	}

	/** A value as the app would send it: whole numbers without ".0". */
	public static String text(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d)) {
				return String.valueOf((long) d);
			}
		}
		return value.toString();
	}

	/** A copy of a row that shares no map or list with it. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> copy(Map<String, ?> row) {
		return (Map<String, Object>) copyValue(row);
	}

	static Object copyValue(Object value) {
		if (value instanceof Map) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				copy.put(String.valueOf(e.getKey()), copyValue(e.getValue()));
			}
			return copy;
		}
		if (value instanceof Collection) {
			List<Object> copy = new ArrayList<Object>();
			for (Object o : (Collection<?>) value) {
				copy.add(copyValue(o));
			}
			return copy;
		}
		return value;
	}
}
