package replacement;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement server: what it holds, in memory. Each table is a list of JSON rows with a numeric
 * "id"; the seed file gives the first rows, and everything the app sends is added here.
 */
public class Store {
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, Long> nextIds = new HashMap<String, Long>();
	/** Values of the seed file that are not tables (the version record, the service key …). */
	public final JSONObject settings = new JSONObject();

	public Store(Path seed) throws Exception {
		JSONObject root = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
		for (String name : root.keySet()) {
			Object value = root.get(name);
			if (value instanceof JSONArray) {
				JSONArray rows = (JSONArray) value;
				for (int i = 0; i < rows.length(); i++) {
					insert(name, rows.getJSONObject(i));
				}
			} else {
				settings.put(name, value);
			}
		}
	}

	/** Takes the data of another store: a reseed between runs. */
	public synchronized void replaceWith(Store other) throws Exception {
		tables.clear();
		tables.putAll(other.tables);
		nextIds.clear();
		nextIds.putAll(other.nextIds);
		for (String name : new ArrayList<String>(settings.keySet())) {
			settings.remove(name);
		}
		for (String name : other.settings.keySet()) {
			settings.put(name, other.settings.get(name));
		}
	}

	/** The table's rows as they are now (a copy of the list; the rows themselves are held). */
	public synchronized List<JSONObject> table(String name) {
		return new ArrayList<JSONObject>(rows(name));
	}

	private List<JSONObject> rows(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** Adds a row, giving it the next id unless it has one. */
	public synchronized JSONObject insert(String table, JSONObject row) throws Exception {
		long next = nextIds.containsKey(table) ? nextIds.get(table) : 1L;
		if (!row.has("id")) {
			row.put("id", next);
		}
		nextIds.put(table, Math.max(next, row.getLong("id") + 1));
		rows(table).add(row);
		return row;
	}

	/** Rows whose field equals the value (compared as text). */
	public synchronized List<JSONObject> find(String table, String field, Object value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows(table)) {
			if (row.has(field) && row.opt(field).toString().equals(String.valueOf(value))) {
				found.add(row);
			}
		}
		return found;
	}

	public synchronized JSONObject first(String table, String field, Object value) {
		List<JSONObject> found = find(table, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	public synchronized boolean delete(String table, String field, Object value) {
		return rows(table).removeAll(find(table, field, value));
	}
}
