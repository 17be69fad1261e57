// Stand-in for the product's backend (the server behind net.Request.HOST): a small working replacement on
// the JDK's HTTP server that answers the app's calls from the catalogue in stubs/data/backend and from
// what earlier calls stored (users, download records, unlocks, uploads, counts, status changes).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer extends LocalServer {

    private static final Pattern FACE_PATH = Pattern.compile("/watch_face/([^/]+)/(theme/check\\.koala|download\\.koala"
            + "|download_count/increase\\.koala|use_count/increase\\.koala|preview\\.png)");
    private static final Pattern PORTRAIT_PATH = Pattern.compile("/designer/([^/]+)/portrait\\.png");
    private static final String[] FORMATS = {"DIDA", "dida", "FACER", "facer", "WATCH_MAKER", "watch"};
    private static final List<String> STATUSES = Arrays.asList("DEV", "UNVALIDATE", "VALIDATING", "VALIDATED");

    private final JSONObject catalogue;
    private final JSONArray cities;
    private final int pageSize;
    private final Map<String, JSONObject> faces = new LinkedHashMap<>();
    private final Map<String, JSONObject> designers = new HashMap<>();
    private final Map<String, String> categories = new HashMap<>();
    private final Map<String, byte[]> packages = new HashMap<>();
    private final Map<String, byte[]> previews = new HashMap<>();
    private final Map<String, byte[]> portraits = new HashMap<>();
    /** the app package of the catalogue's release, served for every channel */
    private final byte[] apk;
    /** access token -> username; username -> profile from sign-in */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    /** username -> face id -> download time; username -> unlocked face ids */
    private final Map<String, Map<String, Long>> records = new HashMap<>();
    private final Map<String, Set<String>> unlocked = new HashMap<>();

    public static BackendServer start() {
        return start(new File("stubs/data/backend"));
    }

    public static BackendServer start(File dataDir) {
        try {
            return new BackendServer(dataDir);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in failed to start from " + dataDir, e);
        }
    }

    private BackendServer(File dir) throws IOException {
        super("backend-stand-in");
        catalogue = JSON.parseObject(new String(read(new File(dir, "catalogue.json")), StandardCharsets.UTF_8));
        cities = JSON.parseObject(new String(read(new File(dir, "weather.json")), StandardCharsets.UTF_8)).getJSONArray("cities");
        apk = read(new File(dir, "release.apk"));
        pageSize = catalogue.getIntValue("pageSize");
        for (Object o : catalogue.getJSONArray("categories")) {
            categories.put(((JSONObject) o).getString("id"), ((JSONObject) o).getString("name"));
        }
        for (Object o : catalogue.getJSONArray("designers")) {
            JSONObject d = (JSONObject) o;
            portraits.put(d.getString("id"), read(new File(dir, "designers/" + d.getString("id") + ".png")));
            d.put("headPortrait", url + "/designer/" + d.getString("id") + "/portrait.png");
            designers.put(d.getString("id"), d);
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (Object o : catalogue.getJSONArray("faces")) {
            JSONObject f = (JSONObject) o;
            String id = f.getString("id");
            try {
                f.put("uploadTime", day.parse(f.getString("uploadDate")).getTime());
            } catch (java.text.ParseException e) {
                throw new IOException(e);
            }
            packages.put(id, read(new File(dir, "faces/" + id + "." + ext(f.getString("watchFaceFormat")))));
            previews.put(id, read(new File(dir, "faces/" + id + ".png")));
            faces.put(id, f);
        }
        serve();
    }

    @Override
    protected JSONObject failure(String message) {
        return result(-1, message);
    }

    @Override
    protected void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
        } else if (body.length > 0) {
            parse(new String(body, StandardCharsets.UTF_8), p);
        }
        String user = tokens.get(p.get("access_token"));

        Matcher m = FACE_PATH.matcher(path);
        if (m.matches()) {
            facePath(ex, faces.get(m.group(1)), m.group(2), user);
            return;
        }
        m = PORTRAIT_PATH.matcher(path);
        if (m.matches()) {
            file(ex, portraits.get(m.group(1)), "image/png");
            return;
        }
        if (path.matches("/apk/[^/]+\\.apk")) {
            file(ex, apk, "application/vnd.android.package-archive");
            return;
        }
        JSONObject r;
        switch (path) {
            case "/mobile/operation/list.koala": r = index(user); break;
            case "/mobile/watch_face/category/list.koala": r = categoryList(); break;
            case "/mobile/watch_face/list_new.koala": r = page(select(p, null), p, user, null); break;
            case "/mobile/watch_face/detail/query.koala": r = detail(faces.get(p.get("id")), user); break;
            case "/mobile/watch_face/listin.koala": r = listin(p.get("ids"), user); break;
            case "/search/watchface/suggestions.koala": r = suggestions(lower(p.get("q"))); break;
            case "/search/watchface.koala": r = search(p, user); break;
            case "/mobile/watch_face/validation/change.koala": r = changeStatus(faces.get(p.get("id")), p.get("status")); break;
            case "/mobile/watch_face/download.koala": download(ex, faces.get(p.get("id")), user); return;
            case "/mobile/watch_face/update/find.koala": r = updateFind(p.get("watchfaces")); break;
            case "/mobile/watch_face/diy/upload/check.koala": r = uploadCheck(faces.get(p.get("watchfaceId"))); break;
            case "/mobile/watch_face/diy/upload.koala": r = user == null ? signIn() : upload(p, files, user); break;
            case "/mobile/watch_face/unlock2.koala": r = user == null ? signIn() : unlock(faces.get(p.get("watchId")), p.get("activityName"), user); break;
            case "/mobile/watchface_record/add2.koala": r = user == null ? signIn() : addRecord(faces.get(p.get("watchFaceId")), user); break;
            case "/mobile/watchface_record/delete2.koala": r = user == null ? signIn() : deleteRecord(p.get("id"), user); break;
            case "/mobile/watchface_record/syn2.koala": r = user == null ? signIn() : synRecords(user); break;
            case "/mobile/designer/info/get.koala": r = designer(designers.get(p.get("id"))); break;
            case "/apk/checkForUpdate.koala": r = appUpdate(p.get("channel")); break;
            case "/weather/city/query.koala": r = cityQuery(lower(p.get("keyword"))); break;
            case "/weather/v2/cities/query.koala": r = citiesWeather(p.get("cityCodes")); break;
            case "/login.koala": r = login(p); break;
            case "/oauth2/token.koala": r = token(p.get("username")); break;
            case "/logout": r = logout(p.get("access_token"), user); break;
            default:
                json(ex, 404, result(-1, "No such path: " + path));
                return;
        }
        json(ex, 200, r);
    }

    // ---- watch faces ----

    private JSONObject index(String user) {
        JSONArray rows = new JSONArray();
        for (Object o : catalogue.getJSONArray("indexRows")) {
            JSONObject row = (JSONObject) o;
            Map<String, String> p = new HashMap<>();
            p.put("orderBys", row.getString("orderBys"));
            JSONArray watchFaces = new JSONArray();
            for (JSONObject f : select(p, null)) {
                if (watchFaces.size() < 3) {
                    watchFaces.add(item(f, user));
                }
            }
            rows.add(new JSONObject(true).fluentPut("title", row.getString("title")).fluentPut("moreUrl", row.getString("moreUrl"))
                    .fluentPut("watchFaces", watchFaces));
        }
        return result(0, "").fluentPut("data", rows);
    }

    /** The categories a user browses; a hidden one (where DIY shares are uploaded) is left out. */
    private JSONObject categoryList() {
        JSONArray shown = new JSONArray();
        for (Object o : catalogue.getJSONArray("categories")) {
            if (!((JSONObject) o).getBooleanValue("hidden")) {
                shown.add(o);
            }
        }
        return result(0, "").fluentPut("datas", shown);
    }

    /** Faces passing the list filters (status defaults to VALIDATED), sorted by orderBys. */
    private List<JSONObject> select(Map<String, String> p, List<String> words) {
        String status = p.containsKey("status") ? p.get("status") : "VALIDATED";
        Set<String> formats = new HashSet<>(csv(p.containsKey("watchFaceFormat") ? p.get("watchFaceFormat") : p.get("watchFaceFormats")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : faces.values()) {
            boolean keep = status.equals(f.getString("status"))
                    && same(p.get("visualDesignResult"), f.getString("visualDesignResult"))
                    && same(p.get("categoryId"), f.getString("categoryId"))
                    && same(p.get("designerId"), f.getString("designerId"))
                    && same(p.get("ownership"), f.getString("ownership"))
                    && same(p.get("id"), f.getString("id"))
                    && lower(f.getString("name")).contains(lower(p.get("name")))
                    && (formats.isEmpty() || formats.contains(f.getString("watchFaceFormat")));
            for (String feature : csv(p.get("watchfaceFeatures"))) {
                keep &= f.getString("features").contains(feature);
            }
            if (words != null) {
                String t = p.get("t") == null ? "0" : p.get("t");
                for (String w : words) {
                    keep &= (!"2".equals(t) && lower(f.getString("name")).contains(w))
                            || (!"1".equals(t) && lower(designerName(f)).contains(w));
                }
            }
            if (keep) {
                out.add(f);
            }
        }
        List<String> order = csv(p.get("orderBys"));
        Collections.sort(out, comparator(order.isEmpty() ? Collections.singletonList("putOnShelveDate desc") : order));
        return out;
    }

    private static Comparator<JSONObject> comparator(final List<String> order) {
        return (a, b) -> {
            for (String o : order) {
                String[] fd = o.trim().split("\\s+");
                String key = "downloadCount".equals(fd[0]) || "useCount".equals(fd[0]) ? fd[0] : "uploadTime";
                int c = Long.compare(a.getLongValue(key), b.getLongValue(key));
                if (c != 0) {
                    return fd.length > 1 && "desc".equalsIgnoreCase(fd[1]) ? -c : c;
                }
            }
            return 0;
        };
    }

    private JSONObject page(List<JSONObject> all, Map<String, String> p, String user, List<String> words) {
        int current = Math.max(1, p.get("current") == null ? 1 : Integer.parseInt(p.get("current")));
        JSONArray data = new JSONArray();
        for (int i = (current - 1) * pageSize; i < Math.min(all.size(), current * pageSize); i++) {
            JSONObject o = item(all.get(i), user);
            if (words != null) {
                o.put("nameHtml", highlight(o.getString("name"), words));
                o.put("designerNameHtml", highlight(o.getString("designerName"), words));
            }
            data.add(o);
        }
        JSONObject page = new JSONObject(true).fluentPut("data", data).fluentPut("current", current)
                .fluentPut("pageSize", pageSize).fluentPut("pageCount", (all.size() + pageSize - 1) / pageSize)
                .fluentPut("totalCount", all.size());
        return result(0, "").fluentPut("page", page);
    }

    /** One face as a list item (WatchfaceData). */
    private JSONObject item(JSONObject f, String user) {
        String id = f.getString("id");
        return new JSONObject(true).fluentPut("id", id).fluentPut("name", f.getString("name"))
                .fluentPut("designerName", designerName(f)).fluentPut("imageUrl", url + "/watch_face/" + id + "/preview.png")
                .fluentPut("imageShape", f.getString("imageShape")).fluentPut("watchFaceFormat", f.getString("watchFaceFormat"))
                .fluentPut("features", f.getString("features")).fluentPut("locked", locked(f, user))
                .fluentPut("activityName", f.getString("activityName")).fluentPut("activityTip", f.getString("activityTip"))
                .fluentPut("status", f.getString("status")).fluentPut("ownership", f.getIntValue("ownership"))
                .fluentPut("pkgLength", packages.get(id).length).fluentPut("versionCode", f.getIntValue("versionCode"));
    }

    private JSONObject detail(JSONObject f, String user) {
        if (f == null) {
            return result(-1, "Watch face not found");
        }
        JSONObject d = item(f, user);
        JSONObject designer = designers.get(f.getString("designerId"));
        String format = f.getString("watchFaceFormat");
        d.fluentPut("designerId", f.getString("designerId"))
                .fluentPut("authorHeadPortrait", designer == null ? null : designer.getString("headPortrait"))
                .fluentPut("categoryId", f.getString("categoryId")).fluentPut("categoryName", categories.get(f.getString("categoryId")))
                .fluentPut("downloadCount", f.getLongValue("downloadCount")).fluentPut("useCount", f.getLongValue("useCount"))
                .fluentPut("fitWatchBrandNames", f.getJSONArray("fitWatchBrandNames")).fluentPut("uploadDate", f.getLongValue("uploadTime"))
                .fluentPut("watchFaceFormatName", "WATCH_MAKER".equals(format) ? "WatchMaker" : format.charAt(0) + format.substring(1).toLowerCase(Locale.US));
        return result(0, "").fluentPut("data", d);
    }

    private JSONObject listin(String ids, String user) {
        JSONArray data = new JSONArray();
        for (String id : csv(ids)) {
            if (faces.containsKey(id)) {
                data.add(item(faces.get(id), user));
            }
        }
        return result(0, "").fluentPut("data", data);
    }

    private JSONObject suggestions(String q) {
        JSONArray out = new JSONArray();
        Set<String> seen = new HashSet<>();
        List<String> words = Collections.singletonList(q);
        for (JSONObject f : select(new HashMap<String, String>(), null)) {
            String[] fields = {f.getString("name"), designerName(f)};
            for (int type = 1; type <= 2 && q.length() >= 2; type++) {
                String s = fields[type - 1];
                if (lower(s).contains(q) && seen.add(type + s)) {
                    out.add(new JSONObject(true).fluentPut("content", s).fluentPut("display", highlight(s, words)).fluentPut("type", type));
                }
            }
        }
        return result(0, "").fluentPut("suggestions", out);
    }

    private JSONObject search(Map<String, String> p, String user) {
        List<String> words = new ArrayList<>();
        for (String w : lower(p.get("q")).trim().split("\\s+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        if (words.isEmpty()) {
            return result(-1, "Type a word to search for");
        }
        Map<String, String> filter = new HashMap<>();
        filter.put("t", p.get("t"));
        filter.put("orderBys", "downloadCount desc");
        return page(select(filter, words), p, user, words);
    }

    private JSONObject changeStatus(JSONObject f, String status) {
        if (f == null || !STATUSES.contains(status)) {
            return result(-1, f == null ? "Watch face not found" : "Unknown status " + status);
        }
        f.put("status", status);
        return result(0, "Status changed to " + status);
    }

    private JSONObject updateFind(String watchfaces) {
        JSONArray out = new JSONArray();
        JSONArray asked = watchfaces == null ? null : JSON.parseObject(watchfaces).getJSONArray("data");
        for (int i = 0; asked != null && i < asked.size(); i++) {
            JSONObject v = asked.getJSONObject(i);
            JSONObject f = faces.get(v.getString("id"));
            if (f != null && f.getIntValue("versionCode") > v.getIntValue("versionCode")) {
                out.add(new JSONObject(true).fluentPut("id", f.getString("id")).fluentPut("versionCode", f.getIntValue("versionCode")));
            }
        }
        return result(0, "").fluentPut("data", out);
    }

    private JSONObject uploadCheck(JSONObject f) {
        return f == null ? result(-1, "Watch face not uploaded yet") : result(0, "").fluentPut("shareUrl", shareUrl(f));
    }

    private JSONObject upload(Map<String, String> p, Map<String, byte[]> files, String user) {
        String id = p.get("id");
        String format = null;
        for (int i = 0; i < FORMATS.length; i += 2) {
            if (files.containsKey("pkg." + FORMATS[i + 1])) {
                format = FORMATS[i];
            }
        }
        if (empty(id) || empty(p.get("name")) || format == null) {
            return result(-1, "A release needs an id, a name and a .dida, .facer or .watch package");
        }
        JSONObject old = faces.get(id);
        if (old != null && !user.equals(old.getString("designerId"))) {
            return result(-1, "This id belongs to another designer");
        }
        JSONObject profile = users.get(user);
        designers.put(user, new JSONObject(true).fluentPut("id", user).fluentPut("name", profile.getString("nickname"))
                .fluentPut("headPortrait", profile.getString("headPortrait")).fluentPut("introductionCards", new JSONArray()));
        JSONObject f = new JSONObject(true).fluentPut("id", id).fluentPut("name", p.get("name"))
                .fluentPut("watchFaceFormat", format).fluentPut("categoryId", p.get("categoryId")).fluentPut("designerId", user)
                .fluentPut("imageShape", empty(p.get("imageShape")) ? "FULL_CIRCLE" : p.get("imageShape"))
                .fluentPut("features", "").fluentPut("locked", false).fluentPut("status", "VALIDATED")
                .fluentPut("ownership", empty(p.get("ownership")) ? 2 : Integer.parseInt(p.get("ownership")))
                .fluentPut("versionCode", old == null ? 1 : old.getIntValue("versionCode") + 1)
                .fluentPut("downloadCount", 0).fluentPut("useCount", 0).fluentPut("uploadTime", System.currentTimeMillis())
                .fluentPut("fitWatchBrandNames", csv(p.get("fitWatchBrandsStr")));
        packages.put(id, files.get("pkg." + ext(format)));
        previews.put(id, files.get("preview.png"));
        faces.put(id, f);
        return result(0, "Released").fluentPut("shareUrl", shareUrl(f));
    }

    private JSONObject unlock(JSONObject f, String activityName, String user) {
        if (f == null) {
            return result(-1, "Watch face not found");
        }
        if (f.getBooleanValue("locked") && !same(f.getString("activityName"), activityName)) {
            return result(-1, "This face is not unlocked by " + activityName);
        }
        set(unlocked, user).add(f.getString("id"));
        return result(0, "Unlocked").fluentPut("token", UUID.randomUUID().toString().replace("-", ""));
    }

    private boolean locked(JSONObject f, String user) {
        return f.getBooleanValue("locked") && (user == null || !set(unlocked, user).contains(f.getString("id")));
    }

    private void facePath(HttpExchange ex, JSONObject f, String what, String user) throws IOException {
        JSONObject r;
        if ("download.koala".equals(what)) {
            download(ex, f, user);
            return;
        } else if ("preview.png".equals(what)) {
            file(ex, f == null ? null : previews.get(f.getString("id")), "image/png");
            return;
        } else if (f == null) {
            r = result(-1, "Watch face not found");
        } else if ("theme/check.koala".equals(what)) {
            r = locked(f, user) ? result(-1, f.getString("activityTip")) : result(0, "");
        } else {
            String key = what.startsWith("download") ? "downloadCount" : "useCount";
            f.put(key, f.getLongValue(key) + 1);
            r = result(0, "");
        }
        json(ex, 200, r);
    }

    private void download(HttpExchange ex, JSONObject f, String user) throws IOException {
        if (f != null && locked(f, user)) {
            send(ex, 403, "text/plain", "locked".getBytes(StandardCharsets.UTF_8));
        } else {
            file(ex, f == null ? null : packages.get(f.getString("id")), "application/octet-stream");
        }
    }

    private String shareUrl(JSONObject f) {
        return url + "/watch_face/" + f.getString("id") + "/preview.png";
    }

    private String designerName(JSONObject f) {
        JSONObject d = designers.get(f.getString("designerId"));
        return d == null ? "" : d.getString("name");
    }

    private JSONObject designer(JSONObject d) {
        if (d == null) {
            return result(-1, "Designer not found");
        }
        return result(0, "").fluentPut("data", d);
    }

    // ---- download records ----

    private JSONObject addRecord(JSONObject f, String user) {
        if (f == null) {
            return result(-1, "Watch face not found");
        }
        map(records, user).put(f.getString("id"), System.currentTimeMillis());
        return result(0, "");
    }

    private JSONObject deleteRecord(String id, String user) {
        return map(records, user).remove(id) == null ? result(-1, "No such record") : result(0, "");
    }

    private JSONObject synRecords(String user) {
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Long> e : map(records, user).entrySet()) {
            JSONObject f = faces.get(e.getKey());
            data.add(new JSONObject(true).fluentPut("id", e.getKey()).fluentPut("name", f.getString("name"))
                    .fluentPut("designerName", designerName(f)).fluentPut("imageUrl", url + "/watch_face/" + e.getKey() + "/preview.png")
                    .fluentPut("versionCode", f.getIntValue("versionCode")).fluentPut("imageShape", f.getString("imageShape"))
                    .fluentPut("watchFaceFormat", f.getString("watchFaceFormat")).fluentPut("useCount", f.getLongValue("useCount"))
                    .fluentPut("statusName", f.getString("status")).fluentPut("pkgLength", packages.get(e.getKey()).length)
                    .fluentPut("ownership", f.getIntValue("ownership")).fluentPut("downloadDate", e.getValue())
                    .fluentPut("features", f.getString("features")).fluentPut("downloadCount", f.getLongValue("downloadCount")));
        }
        return result(0, data.size() + " watch faces synced").fluentPut("data", data);
    }

    // ---- sign-in (a plain stand-in: any account signs in) ----

    private JSONObject signIn() {
        return result(1002, "Please sign in");
    }

    private JSONObject login(Map<String, String> p) {
        String name = !empty(p.get("username")) ? p.get("username") : !empty(p.get("account")) ? p.get("account") : p.get("nickname");
        if (empty(name)) {
            return result(1001, "No account given");
        }
        String username = (empty(p.get("accountOrigin")) ? "" : p.get("accountOrigin") + ":") + name;
        JSONObject profile = new JSONObject(true).fluentPut("username", username)
                .fluentPut("nickname", empty(p.get("nickname")) ? name : p.get("nickname")).fluentPut("headPortrait", p.get("headPortrait"));
        users.put(username, profile);
        JSONObject r = result(0, "Signed in");
        r.putAll(profile);
        return r;
    }

    private JSONObject token(String username) {
        if (empty(username)) {
            return result(-1, "No username given");
        }
        if (!users.containsKey(username)) {
            users.put(username, new JSONObject(true).fluentPut("username", username).fluentPut("nickname", username));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, username);
        return result(0, "").fluentPut("access_token", token).fluentPut("token_type", "bearer")
                .fluentPut("expires_in", 30 * 24 * 3600).fluentPut("refresh_token", UUID.randomUUID().toString().replace("-", ""));
    }

    private JSONObject logout(String token, String user) {
        if (user == null) {
            return result(1005, "Not signed in");
        }
        tokens.remove(token);
        return result(1004, "Signed out");
    }

    // ---- app update, weather ----

    private JSONObject appUpdate(String channel) {
        JSONObject data = new JSONObject(true);
        data.putAll(catalogue.getJSONObject("release"));
        data.put("length", apk.length);
        data.put("packagePath", url + "/apk/" + (empty(channel) ? "official" : channel) + ".apk");
        return result(0, "").fluentPut("data", data);
    }

    private JSONObject cityQuery(String keyword) {
        JSONArray data = new JSONArray();
        for (Object o : cities) {
            JSONObject c = (JSONObject) o;
            if (lower(c.getString("city") + "," + c.getString("province") + "," + c.getJSONArray("names")).contains(keyword)) {
                JSONObject city = new JSONObject(true);
                for (String k : new String[]{"id", "city", "province", "country", "latitude", "longitude"}) {
                    city.put(k, c.get(k));
                }
                data.add(city);
            }
        }
        return result(0, "").fluentPut("data", data);
    }

    /** Today's weather per asked city code, stamped with the current time and dates. */
    private JSONObject citiesWeather(String cityCodes) {
        List<String> codes = csv(cityCodes);
        JSONArray weathers = new JSONArray();
        Calendar cal = Calendar.getInstance();
        for (Object o : cities) {
            JSONObject c = (JSONObject) o;
            if (!codes.contains(c.getString("id"))) {
                continue;
            }
            JSONObject w = new JSONObject(true).fluentPut("cityCode", c.getString("id")).fluentPut("city", c.getString("city"))
                    .fluentPut("country", c.getString("country")).fluentPut("dataSource", "HeFeng")
                    .fluentPut("time", new SimpleDateFormat("HH:mm", Locale.US).format(cal.getTime()));
            w.putAll(c.getJSONObject("now"));
            JSONArray days = new JSONArray();
            for (Object d : c.getJSONArray("days")) {
                JSONArray day = (JSONArray) d;
                Calendar date = (Calendar) cal.clone();
                date.add(Calendar.DATE, days.size());
                days.add(new JSONObject(true).fluentPut("condition", day.get(0)).fluentPut("conditionCode", day.get(1))
                        .fluentPut("tempHigh", day.get(2)).fluentPut("tempLow", day.get(3)).fluentPut("dateMilliscond", date.getTimeInMillis()));
            }
            w.fluentPut("temperatureHigh", days.getJSONObject(0).get("tempHigh")).fluentPut("temperatureLow", days.getJSONObject(0).get("tempLow"))
                    .fluentPut("dayWeathers", days).fluentPut("indexs", c.getJSONArray("indexs")).fluentPut("accuCc", c.getJSONObject("accuCc"))
                    .fluentPut("aqi", new JSONObject(true).fluentPut("pub_time", cal.getTimeInMillis()));
            w.getJSONObject("aqi").putAll(c.getJSONObject("aqi"));
            weathers.add(w);
        }
        return result(0, "").fluentPut("weathers", weathers);
    }

    // ---- HTTP helpers ----

    private static JSONObject result(int code, String msg) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg);
    }

    /** A file with a real Content-Length; "Range: bytes=N-" gets the rest from N. */
    private static void file(HttpExchange ex, byte[] data, String type) throws IOException {
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from > 0 && from < data.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            send(ex, 206, type, Arrays.copyOfRange(data, from, data.length));
        } else {
            send(ex, 200, type, data);
        }
    }

    /** Text parts go to params, file parts to files under "name.ext" (e.g. "pkg.dida", "preview.png"). */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String sep = "--" + boundary;
        int at = all.indexOf(sep);
        while (at >= 0) {
            int start = at + sep.length() + 2;
            int next = all.indexOf("\r\n" + sep, start);
            if (next < 0) {
                break;
            }
            int headEnd = all.indexOf("\r\n\r\n", start);
            String head = all.substring(start, headEnd);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            if (name.find()) {
                if (fileName.find()) {
                    String f = fileName.group(1);
                    files.put(name.group(1) + f.substring(f.lastIndexOf('.')), data);
                } else {
                    params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            at = next + 2;
        }
    }

    private static byte[] read(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }

    private static String ext(String format) {
        for (int i = 0; i < FORMATS.length; i += 2) {
            if (FORMATS[i].equals(format)) {
                return FORMATS[i + 1];
            }
        }
        throw new IllegalArgumentException(format);
    }

    private static String highlight(String s, List<String> words) {
        String html = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        StringBuilder any = new StringBuilder();
        for (String w : words) {
            any.append(any.length() == 0 ? "" : "|").append(Pattern.quote(w));
        }
        return Pattern.compile(any.toString(), Pattern.CASE_INSENSITIVE).matcher(html).replaceAll("<font color=\"#ff5722\">$0</font>");
    }

    private static List<String> csv(String s) {
        List<String> out = new ArrayList<>();
        for (String part : empty(s) ? new String[0] : s.split(",")) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out;
    }

    private static boolean same(String wanted, String actual) {
        return empty(wanted) || wanted.equals(actual);
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    private static Set<String> set(Map<String, Set<String>> m, String user) {
        if (!m.containsKey(user)) {
            m.put(user, new HashSet<String>());
        }
        return m.get(user);
    }

    private static Map<String, Long> map(Map<String, Map<String, Long>> m, String user) {
        if (!m.containsKey(user)) {
            m.put(user, new LinkedHashMap<String, Long>());
        }
        return m.get(user);
    }
}
