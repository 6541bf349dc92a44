package com.torvovio.platform.stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the app's backend (the real server can't be had): one table of the in-memory
 * store, rows kept in insertion order.
 *
 * A row is a Map of the keys the app sends and reads. Each row has an id under {@link #idKey()}
 * (by default the table name + "_id", e.g. "user_id" for table "user"); insert generates "1", "2",
 * ... when the row brings none. Reads hand out copies, so a change goes through update / delete.
 * Values are compared as strings (the app sends everything as text). All methods are thread-safe.
 */
public class Table {

	private final String name;
	private final String idKey;
	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	private long lastId;

	Table(String name, String idKey) {
		this.name = name;
		this.idKey = idKey;
	}

	public String name() {
		return name;
	}

	public String idKey() {
		return idKey;
	}

	/** A new id, unique in this table until the next reset. */
	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	/**
	 * Adds a row. Gives it a new id when it has none (or "").
	 *
	 * @return a copy of the stored row
	 */
	public synchronized Map<String, Object> insert(Map<String, ?> row) {
		Map<String, Object> stored = Store.copy(row);
		Object id = stored.get(idKey);
		if (id == null || id.toString().length() == 0) {
			stored.put(idKey, nextId());
		} else {
			noteId(id.toString());
		}
		rows.add(stored);
		return Store.copy(stored);
	}

	/**
	 * Replaces the row with the same id (keys not in row are kept), or inserts it.
	 *
	 * @return a copy of the stored row
	 */
	public synchronized Map<String, Object> upsert(Map<String, ?> row) {
		Object id = row.get(idKey);
		if (id != null) {
			Map<String, Object> existing = rowOf(id.toString());
			if (existing != null) {
				existing.putAll(Store.copy(row));
				return Store.copy(existing);
			}
		}
		return insert(row);
	}

	/** The row with this id, or null. */
	public synchronized Map<String, Object> get(Object id) {
		Map<String, Object> row = id == null ? null : rowOf(id.toString());
		return row == null ? null : Store.copy(row);
	}

	/** The first row whose key equals value (as strings), or null. */
	public synchronized Map<String, Object> find(String key, Object value) {
		for (Map<String, Object> row : rows) {
			if (Store.same(row.get(key), value)) {
				return Store.copy(row);
			}
		}
		return null;
	}

	/** Every row whose key equals value (as strings), in insertion order. */
	public List<Map<String, Object>> where(final String key, final Object value) {
		return where(new Predicate<Map<String, Object>>() {
			@Override
			public boolean test(Map<String, Object> row) {
				return Store.same(row.get(key), value);
			}
		});
	}

	/** Every row the filter accepts, in insertion order. */
	public synchronized List<Map<String, Object>> where(Predicate<Map<String, Object>> filter) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			if (filter.test(row)) {
				result.add(Store.copy(row));
			}
		}
		return result;
	}

	/** All rows, in insertion order. */
	public synchronized List<Map<String, Object>> list() {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			result.add(Store.copy(row));
		}
		return result;
	}

	/**
	 * Sets the given keys on the row with this id (a null value removes the key).
	 *
	 * @return a copy of the changed row, or null when there is no such row
	 */
	public synchronized Map<String, Object> update(Object id, Map<String, ?> changes) {
		Map<String, Object> row = id == null ? null : rowOf(id.toString());
		if (row == null) {
			return null;
		}
		for (Map.Entry<String, ?> e : changes.entrySet()) {
			if (idKey.equals(e.getKey())) {
				continue;
			}
			if (e.getValue() == null) {
				row.remove(e.getKey());
			} else {
				row.put(e.getKey(), Store.copyValue(e.getValue()));
			}
		}
		return Store.copy(row);
	}

	/** Sets one key on the row with this id; false when there is no such row. */
	public boolean set(Object id, String key, Object value) {
		Map<String, Object> change = new LinkedHashMap<String, Object>();
		change.put(key, value);
		return update(id, change) != null;
	}

	/** Removes the row with this id; false when there is none. */
	public synchronized boolean delete(Object id) {
		Map<String, Object> row = id == null ? null : rowOf(id.toString());
		return row != null && rows.remove(row);
	}

	/** Removes every row the filter accepts and tells how many. */
	public synchronized int deleteWhere(Predicate<Map<String, Object>> filter) {
		int count = 0;
		for (Iterator<Map<String, Object>> it = rows.iterator(); it.hasNext();) {
			if (filter.test(it.next())) {
				it.remove();
				count++;
			}
		}
		return count;
	}

	public synchronized int size() {
		return rows.size();
	}

	/** Empties the table and restarts its ids. */
	public synchronized void clear() {
		rows.clear();
		lastId = 0;
	}

	private Map<String, Object> rowOf(String id) {
		for (Map<String, Object> row : rows) {
			if (Store.same(row.get(idKey), id)) {
				return row;
			}
		}
		return null;
	}

	/** Keeps generated ids above numeric ids that were given (seed rows, tests). */
	private void noteId(String id) {
		try {
			long n = Long.parseLong(id);
			if (n > lastId) {
				lastId = n;
			}
		} catch (NumberFormatException e) {
			// not a number: cannot clash with generated ids
		}
	}

	@Override
	public synchronized String toString() {
		return name + rows;
	}
}
