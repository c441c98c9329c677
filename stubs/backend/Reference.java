// Part of the backend stand-in (see Backend.java): the API-store paths (apis.baidu.com): departments, operations, diseases, drugs.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class Reference {
	/** The API store answers only requests that carry an apikey header. */
	private static void keyed(Backend b, String path, Backend.Route route) {
		b.on(path, r -> {
			if (r.h.getOrDefault("apikey", "").isEmpty()) throw new IllegalStateException("missing apikey");
			return route.handle(r);
		});
	}

	static void register(Backend b) {
		// departments grouped by class
		keyed(b, "/tngou/operation/dclassify", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("status", true);
			o.add("tngou", b.table("refDepartments"));
			return o;
		});
		// operations of a department, paged by page/rows
		keyed(b, "/tngou/operation/department", r -> {
			JsonArray all = new JsonArray();
			for (JsonElement e : b.table("refOperations"))
				if (e.getAsJsonObject().get("department").getAsLong() == r.l("id")) all.add(e);
			int page = r.i("page", 1), rows = r.i("rows", 20);
			JsonObject o = new JsonObject();
			o.addProperty("status", true);
			o.addProperty("total", all.size());
			o.addProperty("totalpage", Math.max(1, (all.size() + rows - 1) / rows));
			o.add("list", slice(all, page, rows));
			return o;
		});
		// a disease by its name
		keyed(b, "/tngou/disease/name", r -> {
			JsonObject d = b.find("refDiseases", "name", String.valueOf(r.p("name")).trim());
			JsonObject o = d == null ? new JsonObject() : d.deepCopy();
			o.addProperty("status", d != null);
			if (d == null) o.addProperty("msg", "没有该疾病的信息");
			return o;
		});
		// one drug (type=show&drugid) or the drugs found by a key (type=list&key&page&pagesize)
		keyed(b, "/medlive/drugs/drugapi", r -> {
			JsonObject data = new JsonObject();
			if ("show".equals(r.p("type"))) {
				JsonObject d = b.find("refDrugs", "drugId", r.p("drugid"));
				if (d == null) return drugError(-1, "drug not found");
				data.add("base", fields(d.getAsJsonObject("base"), "bs_field", "bs_value"));
				data.add("detail", fields(d.getAsJsonObject("detail"), "ddf_field", "dd_value"));
			} else if ("list".equals(r.p("type"))) {
				String key = String.valueOf(r.p("key")).trim();
				if (r.p("key") == null || key.isEmpty()) return drugError(-2, "key is empty");
				JsonArray found = new JsonArray();
				for (JsonElement e : b.table("refDrugs")) {
					JsonObject d = e.getAsJsonObject();
					if (d.get("dsName").getAsString().contains(key)) {
						JsonObject item = new JsonObject();
						item.add("dsName", d.get("dsName"));
						item.add("drugId", d.get("drugId"));
						found.add(item);
					}
				}
				data.addProperty("total", found.size());
				data.add("data", slice(found, r.i("page", 1), r.i("pagesize", 20)));
			} else {
				return drugError(-3, "unknown type");
			}
			JsonObject o = new JsonObject();
			o.addProperty("errNum", 0);
			o.addProperty("errMsg", "success");
			o.add("retData", data);
			return o;
		});
	}

	private static JsonArray slice(JsonArray all, int page, int size) {
		JsonArray out = new JsonArray();
		for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) out.add(all.get(i));
		return out;
	}

	/** {"a":"x"} as [{"<k>":"a","<v>":"x"}], the API's field list shape */
	private static JsonArray fields(JsonObject o, String k, String v) {
		JsonArray out = new JsonArray();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			JsonObject f = new JsonObject();
			f.addProperty(k, e.getKey());
			f.add(v, e.getValue());
			out.add(f);
		}
		return out;
	}

	private static JsonObject drugError(int num, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("errNum", num);
		o.addProperty("errMsg", msg);
		o.add("retData", new JsonArray());
		return o;
	}
}
