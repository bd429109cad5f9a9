// Stand-in for the cooperative's API server, for the tests and the start command: serves
// https://<host>/api-service/provider/<endpoint> on 127.0.0.1 from the data in data.json,
// keeps what the app stores in memory (uploaded images as files) and answers GET /health;
// POST /stub/version lets a test publish a newer app version.
// Run from the repository root: java -cp <gson jar> stubs/api-server/ApiServer.java
// System properties (defaults): port (443), keystore (target/stub-api.p12, made with keytool
// when missing), storepass (unicages-stub), data (stubs/api-server/data.json),
// hosts (stubs/api-server/hosts, the names put in the certificate), store (target/stub-api-store).

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.net.ssl.*;

/**
 * Loads data.json once, adds empty erp and fotos arrays, finds the highest albaran line id so that
 * new lines continue from it, then serves HTTPS with a keystore that it creates with keytool when
 * the file is missing. Each request's body is parsed as urlencoded or multipart fields and files,
 * and POSTs under the provider prefix go to dispatch while holding the lock on ApiServer.class,
 * which guards the shared data, sessions and lastLine. dispatch lets access and the tokenless
 * forms version check through without a session. Other endpoints need a session token, may return
 * a per-user fail entry and must have the required fields; they then reach query, whose references
 * read or change the in-memory albaranes, ERP lines and photos.
 */
public class ApiServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Pattern HROW = Pattern.compile("@Hrow\\s+idArticulo=\"([^\"]*)\"\\s+tipo=\"([^\"]*)\"\\s+cantidad=\"([^\"]*)\"");
    static JsonObject data;
    static final Map<String, String> sessions = new HashMap<>(); // token -> username
    static File store;
    static long lastLine; // IDLinea of the newest albaran line

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("port", 443);
        String ks = System.getProperty("keystore", "target/stub-api.p12");
        char[] pw = System.getProperty("storepass", "unicages-stub").toCharArray();
        data = JsonParser.parseString(Files.readString(Path.of(System.getProperty("data", "stubs/api-server/data.json")))).getAsJsonObject();
        store = new File(System.getProperty("store", "target/stub-api-store"));
        for (String k : new String[]{"erp", "fotos"}) data.add(k, new JsonArray()); // what the app stores
        for (JsonObject a : list("albaranes"))
            for (JsonElement l : a.getAsJsonArray("lineas")) lastLine = Math.max(lastLine, l.getAsJsonObject().get("id").getAsLong());
        if (!new File(ks).exists()) makeKeystore(ks, new String(pw));

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) { keys.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pw);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", ApiServer::exchange);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("ApiServer ready on https://127.0.0.1:" + port + " (data " + System.getProperty("data", "stubs/api-server/data.json") + ")");
    }

    /** A self-signed certificate naming every host of the hosts file, made with the JDK's keytool. */
    static void makeKeystore(String ks, String pw) throws Exception {
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String line : Files.readAllLines(Path.of(System.getProperty("hosts", "stubs/api-server/hosts")))) {
            String[] f = line.trim().split("\\s+");
            if (f.length > 1 && !f[0].startsWith("#")) san.append(",dns:").append(f[1]);
        }
        new File(ks).getAbsoluteFile().getParentFile().mkdirs();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "api",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.backend.example", "-ext", san.toString(),
                "-keystore", ks, "-storetype", "PKCS12", "-storepass", pw, "-keypass", pw).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
    }

    // ---------------------------------------------------------------- HTTP

    static void exchange(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String prefix = "/api-service/provider/";
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            if (path.equals("/health")) { send(x, 200, "OK", "text/plain"); return; }
            if (path.equals("/stub/version")) { // a test publishes a new app version (revision, annotation, resource)
                Map<String, String> p = new HashMap<>();
                parse(x.getRequestHeaders().getFirst("Content-Type"), body, p, new HashMap<>());
                synchronized (ApiServer.class) { p.forEach(data.getAsJsonObject("version")::addProperty); }
                send(x, 200, "OK", "text/plain");
                return;
            }
            JsonObject answer = null;
            if (x.getRequestMethod().equals("POST") && path.startsWith(prefix)) {
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                parse(x.getRequestHeaders().getFirst("Content-Type"), body, params, files);
                synchronized (ApiServer.class) { answer = dispatch(path.substring(prefix.length()), params, files); }
                System.out.println("POST " + path + " " + params.getOrDefault("idquery", "") + " -> " + s(answer, "status") + " " + s(answer, "code"));
            }
            if (answer == null) send(x, 404, "Not found", "text/plain");
            else if (answer.has("http")) send(x, answer.get("http").getAsInt(), "Servicio no disponible", "text/plain"); // a "fail" entry such as {"http": 503} answers that HTTP error
            else send(x, 200, GSON.toJson(answer), "application/json; charset=UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, String.valueOf(e), "text/plain");
        }
    }

    static void send(HttpExchange x, int code, String text, String type) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        try (OutputStream o = x.getResponseBody()) { o.write(out); }
    }

    /** Form fields of an urlencoded or a multipart body; multipart parts with a filename or a non-text type are files. */
    static void parse(String type, byte[] body, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.startsWith("multipart/") && b.find()) {
            for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), content = part.substring(h + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                Matcher n = Pattern.compile("(?<![a-zA-Z])name=\"([^\"]*)\"").matcher(head);
                if (!n.find()) continue;
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                String lower = head.toLowerCase();
                if (lower.contains("filename=") || (lower.contains("content-type:") && !lower.contains("text/plain"))) files.put(n.group(1), bytes);
                else params.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- endpoints

    static JsonObject dispatch(String endpoint, Map<String, String> p, Map<String, byte[]> f) throws IOException {
        if (endpoint.equals("access")) return access(p);
        if (endpoint.equals("forms") && !p.containsKey("token") && !p.containsKey("idquery")) return version(p);
        String username = sessions.get(p.getOrDefault("token", ""));
        if (username == null) return obj("status", "EXCEPTION", "code", 901, "message", "Sesion no valida");
        JsonObject user = find("users", "username", username);
        JsonObject fail = fail(user, endpoint);
        if (fail != null) return fail;
        switch (endpoint) {
            case "profile": {
                JsonArray menu = new JsonArray();
                for (JsonObject m : list("menu"))
                    menu.add(obj("id_query", m.get("id"), "menu_layout", s(m, "layout"), "query_title", s(m, "title"),
                            "query_type", s(m, "type"), "query_reference", s(m, "reference")));
                return ok(obj("menu", menu));
            }
            case "unsecure":
                sessions.remove(p.get("token"));
                return ok(new JsonObject());
            case "notifications":
                return notifications(p, username);
            case "queries": case "forms":
                break;
            default:
                return null;
        }
        String ref = null;
        for (JsonObject m : list("menu")) if (s(m, "id").equals(p.get("idquery"))) ref = s(m, "reference");
        if (ref == null) return obj("status", "ERROR", "code", 90201, "message", "Consulta desconocida: " + p.get("idquery"));
        fail = fail(user, ref);
        if (fail != null) return fail;
        JsonArray missing = new JsonArray();
        JsonElement required = data.getAsJsonObject("required").get(ref);
        if (required != null)
            for (JsonElement r : required.getAsJsonArray())
                if (p.getOrDefault(r.getAsString(), "").isBlank() && !f.containsKey(r.getAsString()))
                    missing.add(problem(r.getAsString(), "Falta el campo " + r.getAsString()));
        if (missing.size() > 0) return ok(obj("exception", missing, "data", new JsonArray()));
        return query(ref, p, f, user);
    }

    /** Login: user and password, then the device must be one the user confirmed, or the right passcode confirms it. */
    static JsonObject access(Map<String, String> p) {
        JsonObject user = find("users", "username", p.getOrDefault("username", ""));
        if (user == null || !s(user, "password").equals(p.get("password")))
            return obj("status", "FAIL", "message", "Usuario o contrasena incorrecta");
        JsonObject fail = fail(user, "access");
        if (fail != null) return fail;
        String device = p.getOrDefault("unique", "");
        JsonArray devices = user.getAsJsonArray("devices");
        if (!devices.contains(new JsonPrimitive(device))) {
            if (!p.containsKey("passcode")) return obj("status", "EXCEPTION", "code", 902, "message", "Dispositivo no confirmado");
            if (!s(user, "passcode").equals(p.get("passcode").trim())) return obj("status", "DENIED", "message", "Codigo incorrecto");
            devices.add(device);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, s(user, "username"));
        return obj("status", "OK", "session", obj("token", token, "username", s(user, "username")), "results", new JsonObject());
    }

    /** Version check: OK unless data.json names a newer revision than the app's. */
    static JsonObject version(Map<String, String> p) {
        JsonObject v = data.getAsJsonObject("version");
        String[] mine = p.getOrDefault("revision", "0").split("\\."), latest = s(v, "revision").split("\\.");
        for (int i = 0; i < Math.max(mine.length, latest.length); i++) {
            int a = i < mine.length ? Integer.parseInt(mine[i]) : 0, b = i < latest.length ? Integer.parseInt(latest[i]) : 0;
            if (a != b) return a > b ? ok(new JsonObject()) : obj("status", "EXCEPTION", "code", 903, "results", obj("version", v.deepCopy()));
        }
        return ok(new JsonObject());
    }

    static JsonObject notifications(Map<String, String> p, String username) {
        int size = Integer.parseInt(p.getOrDefault("pagesize", "10")), page = Integer.parseInt(p.getOrDefault("page", "0"));
        List<JsonObject> all = list("notificaciones");
        all.sort(Comparator.comparingLong(n -> n.get("minutesAgo").getAsLong()));
        JsonArray out = new JsonArray();
        int unread = 0;
        for (int i = 0; i < all.size(); i++) {
            JsonObject n = all.get(i);
            if (s(n, "review").equals("0")) unread++;
            if (i >= page * size && i < (page + 1) * size)
                out.add(obj("resource", s(n, "resource"), "id_resource", s(n, "id_resource"), "username", username,
                        "reference", s(n, "reference"), "summary", s(n, "summary"), "message", s(n, "message"), "review", s(n, "review"),
                        "update", LocalDateTime.now().minusMinutes(n.get("minutesAgo").getAsLong()).format(DATE)));
        }
        return ok(obj("unread", unread, "total", all.size(), "page", page, "notifications", out));
    }

    // ---------------------------------------------------------------- queries and forms by reference

    static JsonObject query(String ref, Map<String, String> p, Map<String, byte[]> f, JsonObject user) throws IOException {
        List<JsonObject> rows = new ArrayList<>();
        switch (ref) {
            case "UnicagesPermisos": {
                if (!same(s(user, "username"), p.getOrDefault("unicages_codigo", "")) || !s(user, "password").equals(p.get("unicages_clave")))
                    return rows(rows);
                JsonObject answer = rows(List.of(obj("usuario", s(user, "username"))));
                answer.getAsJsonObject("results").add("annex", obj("extra", user.get("permisos").deepCopy(),
                        "serie", array(obj("reference", "ListadoCampanas", "extra", data.get("campanas").deepCopy()))));
                return answer;
            }
            case "EnvasesGestion": {
                JsonObject owner = find("users", "username", p.getOrDefault("albaranes_usuario", ""));
                String id = owner == null ? null : s(owner.getAsJsonObject("permisos"), "usuario_id");
                for (JsonObject a : latest()) {
                    if (!s(a, "usuario").equals(id)) continue;
                    double total = 0;
                    for (JsonElement l : a.getAsJsonArray("lineas")) total += num(s(l.getAsJsonObject(), "cantidad"));
                    JsonObject row = albaranRow(a);
                    row.addProperty("AlbaranCantidad", fmt(total));
                    rows.add(row);
                }
                return rows(rows);
            }
            case "EnvasesBuscarSocios": case "EnvasesSocioTarjeta":
                for (JsonObject so : list("socios"))
                    if (same(s(so, "almacen"), p.getOrDefault("almacen", ""))
                            && (ref.equals("EnvasesBuscarSocios") || same(s(so, "tarjeta"), p.getOrDefault("CodigoTarjeta", ""))))
                        rows.add(obj("PRid", s(so, "PRid"), "CodigoSocio", s(so, "CodigoSocio"), "SocioFiscal", s(so, "SocioFiscal"),
                                "SocioNombre", s(so, "SocioNombre"), "SocioApellidos", apellidos(so), "FechaDesde", s(so, "FechaDesde")));
                return rows(rows);
            case "EnvasesBuscarEnvases": {
                String text = p.getOrDefault("search", "").trim().toLowerCase();
                for (JsonObject e : list("envases"))
                    if ((s(e, "EnvaseNombre") + " " + s(e, "EnvaseCodigo") + " " + s(e, "EnvaseAlias")).toLowerCase().contains(text)) rows.add(e.deepCopy());
                return rows(rows);
            }
            case "EnvasesBuscarUltimos": { // the socio's envases of that tipo, newest albaran first
                JsonObject so = find("socios", "CodigoSocio", p.getOrDefault("codigo", ""));
                Set<String> seen = new LinkedHashSet<>();
                for (JsonObject a : latest())
                    if (so != null && same(s(a, "proveedor"), s(so, "PRid")))
                        for (JsonElement l : a.getAsJsonArray("lineas"))
                            if (!p.containsKey("tipo") || same(s(l.getAsJsonObject(), "tipo"), p.get("tipo"))) seen.add(s(l.getAsJsonObject(), "articulo"));
                for (String id : seen) { JsonObject e = find("envases", "IDEnvase", id); if (e != null) rows.add(e.deepCopy()); }
                return rows(rows);
            }
            case "Envasesmiembrosasociados": {
                JsonObject so = find("socios", "CodigoSocio", p.getOrDefault("codigo", ""));
                if (so != null)
                    for (JsonElement code : so.getAsJsonArray("asociados")) {
                        JsonObject m = find("socios", "CodigoSocio", code.getAsString());
                        if (m != null) rows.add(obj("CODIGO", s(m, "CodigoSocio"), "APELLIDOSNOMBRECOMPLETO", apellidos(m) + ", " + s(m, "SocioNombre")));
                    }
                return rows(rows);
            }
            case "EnvasesTopeSaldo": { // no tope in the data: no rows, the app shows no limit
                String prov = p.getOrDefault("idproveedor", ""), art = p.getOrDefault("idarticulo", "");
                JsonArray moves = new JsonArray();
                for (JsonObject t : list("topes"))
                    if (same(s(t, "proveedor"), prov) && same(s(t, "articulo"), art)) rows.add(obj("tope", s(t, "tope")));
                for (JsonObject a : list("albaranes"))
                    if (same(s(a, "proveedor"), prov))
                        for (JsonElement l : a.getAsJsonArray("lineas"))
                            if (same(s(l.getAsJsonObject(), "articulo"), art))
                                moves.add(obj("TIPO", s(l.getAsJsonObject(), "tipo"), "CANTIDAD", s(l.getAsJsonObject(), "cantidad")));
                JsonObject answer = rows(rows.isEmpty() ? rows : rows.subList(0, 1));
                answer.getAsJsonObject("results").add("annex", obj("serie", array(obj("reference", "Saldo", "extra", moves))));
                return answer;
            }
            case "EnvasesAlbaranConsulta": {
                JsonObject a = albaran(p.get("albaran_serie"), p.get("albaran_numero"));
                if (a != null)
                    for (JsonElement le : a.getAsJsonArray("lineas")) {
                        JsonObject l = le.getAsJsonObject(), row = albaranRow(a), e = find("envases", "IDEnvase", s(l, "articulo"));
                        if (e == null) e = new JsonObject();
                        for (String k : new String[]{"IDEnvase", "EnvaseAlias", "EnvaseCodigo", "EnvaseNombre"}) row.addProperty(k, s(e, k));
                        row.addProperty("IDEnvase", s(l, "articulo"));
                        row.addProperty("EnvaseTipo", s(l, "tipo"));
                        row.addProperty("EnvaseCantidad", s(l, "cantidad"));
                        row.addProperty("IDLinea", s(l, "id"));
                        row.addProperty("EnvaseurlFoto", s(e, "EnvaseurlFoto"));
                        rows.add(row);
                    }
                return rows(rows);
            }
            case "EnvasesInsertarAlbaran": case "EnvasesGestionAlbaranes": {
                if (find("socios", "PRid", p.get("envases_idproveedor")) == null)
                    return ok(obj("exception", array(problem("envases_idproveedor", "Socio desconocido")), "data", new JsonArray()));
                JsonObject a = newAlbaran(p);
                for (Matcher m = HROW.matcher(p.getOrDefault("lineas", "")); m.find(); ) addLine(a, m.group(1), m.group(2), m.group(3));
                JsonObject made = obj("numero", s(a, "numero"), "serie", s(a, "serie"), "fecha", s(a, "fecha").substring(0, 10));
                return ref.equals("EnvasesGestionAlbaranes") ? ok(obj("extra", made)) : rows(List.of(made));
            }
            case "EnvasesEditarMovimientos": {
                JsonObject a = albaran(p.get("envases_serie"), p.get("albaran_numero"));
                if (a == null)
                    return ok(obj("exception", array(problem("albaran_numero", "Albaran no encontrado")), "data", array(obj("row", obj("error", "0")))));
                a.add("lineas", new JsonArray());
                for (Matcher m = HROW.matcher(p.get("lineasI")); m.find(); ) addLine(a, m.group(1), m.group(2), m.group(3));
                return rows(List.of(obj("error", "1", "numero", s(a, "numero"), "serie", s(a, "serie"))));
            }
            case "EnvasesEnviarFirma": {
                JsonObject a = albaran(p.get("serie"), p.get("numero"));
                if (a == null) return ok(obj("exception", array(problem("numero", "Albaran no encontrado"))));
                a.addProperty("firma", save("firmas", s(a, "serie") + "-" + s(a, "numero"), f.get("imagen"), null));
                return ok(new JsonObject());
            }
            case "EnvasesGestionAlbaranLineas": case "EnvasesGestionAlbaranesERP": {
                boolean erp = ref.endsWith("ERP"), insert = "INSERT".equals(p.get("idaction"));
                JsonArray problems = new JsonArray(), cajas = p.containsKey("data") ? JsonParser.parseString(p.get("data")).getAsJsonArray() : new JsonArray();
                if (erp && !insert) // DELETE: the ERP lines of one albaran
                    list("erp").stream().filter(c -> same(s(c, "envases_serie"), p.getOrDefault("albaran_serie", ""))
                            && same(s(c, "envases_numero"), p.getOrDefault("albaran_numero", ""))).forEach(c -> data.getAsJsonArray("erp").remove(c));
                for (JsonElement ce : cajas) {
                    JsonObject c = ce.getAsJsonObject(), a = albaran(s(c, "envases_serie"), s(c, "envases_numero"));
                    if (erp) { if (insert) data.getAsJsonArray("erp").add(c); }
                    else if (a == null) problems.add(problem("envases_numero", "Albaran no encontrado: " + s(c, "envases_numero")));
                    else if (insert) addLine(a, s(c, "envases_idarticulo"), s(c, "envases_tipo"), s(c, "envases_cantidad"));
                    else a.getAsJsonArray("lineas").remove(find(a.getAsJsonArray("lineas"), "id", s(c, "envases_linea")));
                }
                return ok(obj("exception", problems));
            }
            case "ComprobarCMRExiste":
                for (JsonObject c : list("cmrs"))
                    if (same(s(c, "serie"), p.getOrDefault("seriecmr", "")) && same(s(c, "numero"), p.getOrDefault("numerocmr", ""))) rows.add(obj("id", s(c, "id")));
                return rows(rows);
            case "ComprobarCMRExisteId":
                for (JsonObject c : list("cmrs"))
                    if (same(s(c, "id"), p.getOrDefault("idalbaran", ""))) rows.add(obj("Serie", s(c, "serie"), "Numero", s(c, "numero")));
                return rows(rows);
            case "ComprobarPedidoExiste":
                for (JsonObject o : list("pedidos"))
                    if (same(s(o, "serie"), p.getOrDefault("seriepedido", "")) && same(s(o, "numero"), p.getOrDefault("numeropedido", ""))) {
                        for (JsonElement lote : o.getAsJsonArray("lotes")) rows.add(obj("PedidoId", s(o, "id"), "PedidoLote", lote.getAsString()));
                        if (o.getAsJsonArray("lotes").isEmpty()) rows.add(obj("PedidoId", s(o, "id"), "PedidoLote", ""));
                    }
                return rows(rows);
            case "CodigoBarrasPartida":
                for (JsonObject o : list("partidas"))
                    if (same(s(o, "codigo"), p.getOrDefault("Codigo_barras", ""))) rows.add(obj("numero", s(o, "numero"), "serie", s(o, "serie")));
                return rows(rows);
            case "ComprobarMaquinaExiste": case "ComprobarPreventivosExiste": case "ComprobarAveriasExiste": {
                String list = ref.equals("ComprobarMaquinaExiste") ? "maquinas" : ref.equals("ComprobarPreventivosExiste") ? "preventivos" : "averias";
                String code = p.getOrDefault(list.equals("maquinas") ? "codigo" : list.equals("preventivos") ? "idpreventivo" : "idaveria", "");
                for (JsonObject o : list(list))
                    if (same(s(o, "id"), code) || same(s(o, "codigo"), code)) rows.add(obj("Nombre", s(o, "nombre"), "Id", s(o, "id")));
                return rows(rows);
            }
            case "FotosSociosCentrosAsociados":
                for (JsonObject o : list("centros"))
                    if (same(s(o, "empresa"), p.getOrDefault("empresa", ""))) rows.add(obj("codigo", s(o, "codigo"), "Nombre", s(o, "nombre")));
                return rows(rows);
            default:
                if (!ref.startsWith("Fotos") || ref.endsWith("M"))
                    return obj("status", "ERROR", "code", 90201, "message", "Consulta desconocida: " + ref);
                JsonObject fields = new JsonObject(); // a photo form: the file and the screen's fields
                p.forEach((k, v) -> { if (!k.equals("token")) fields.addProperty(k, v); });
                fields.addProperty("usuario", s(user, "username"));
                fields.addProperty("file", save("fotos", ref + "-" + System.currentTimeMillis() + "-" + (list("fotos").size() + 1), f.get("imagen"), fields));
                data.getAsJsonArray("fotos").add(fields);
                return ok(new JsonObject());
        }
    }

    // ---------------------------------------------------------------- albaranes

    static JsonObject newAlbaran(Map<String, String> p) {
        String serie = p.get("envases_serie");
        long numero = 0;
        for (JsonObject a : list("albaranes")) if (serie.equals(s(a, "serie"))) numero = Math.max(numero, a.get("numero").getAsLong());
        JsonObject a = obj("serie", serie, "numero", numero + 1, "fecha", LocalDateTime.now().format(DATE), "usuario", p.get("evases_usuario"),
                "almacen", p.getOrDefault("envases_idalmacen", ""), "proveedor", p.get("envases_idproveedor"), "lineas", new JsonArray());
        data.getAsJsonArray("albaranes").add(a);
        return a;
    }

    static void addLine(JsonObject a, String articulo, String tipo, String cantidad) {
        a.getAsJsonArray("lineas").add(obj("id", ++lastLine, "articulo", articulo, "tipo", tipo, "cantidad", cantidad));
    }

    static JsonObject albaran(String serie, String numero) {
        for (JsonObject a : list("albaranes"))
            if (serie != null && numero != null && serie.equals(s(a, "serie")) && same(s(a, "numero"), numero.replace(".", ""))) return a;
        return null;
    }

    /** Albaranes, newest first. */
    static List<JsonObject> latest() {
        List<JsonObject> all = list("albaranes");
        all.sort(Comparator.comparing((JsonObject a) -> s(a, "fecha")).thenComparingLong(a -> a.get("numero").getAsLong()).reversed());
        return all;
    }

    static JsonObject albaranRow(JsonObject a) {
        JsonObject so = find("socios", "PRid", s(a, "proveedor"));
        if (so == null) so = new JsonObject();
        String fecha = s(a, "fecha");
        return obj("AlbaranSerie", s(a, "serie"), "AlbaranNumero", s(a, "numero"), "AlbaranFechaHora", fecha,
                "AlbaranFecha", fecha.substring(0, 10), "AlbaranHora", fecha.substring(11), "SocioProveedor", s(a, "proveedor"),
                "SocioCodigo", s(so, "CodigoSocio"), "SocioFiscal", s(so, "SocioFiscal"), "SocioNombre", s(so, "SocioNombre"),
                "SocioPrimerApellido", s(so, "SocioPrimerApellido"), "SocioSegundoApellido", s(so, "SocioSegundoApellido"));
    }

    static String apellidos(JsonObject so) { return (s(so, "SocioPrimerApellido") + " " + s(so, "SocioSegundoApellido")).trim(); }

    /** Writes an upload under the storage folder (and its fields beside it); returns the file's path. */
    static String save(String folder, String name, byte[] bytes, JsonObject fields) throws IOException {
        File dir = new File(store, folder);
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        Files.write(file.toPath(), bytes);
        if (fields != null) Files.writeString(new File(dir, name + ".json").toPath(), GSON.toJson(fields));
        return file.getPath();
    }

    // ---------------------------------------------------------------- helpers

    /** The answer data.json names for this user and endpoint or reference, if any (e.g. ERROR 90202; "http" sends that HTTP status). */
    static JsonObject fail(JsonObject user, String key) {
        JsonElement f = user.has("fail") ? user.getAsJsonObject("fail").get(key) : null;
        return f == null ? null : f.getAsJsonObject().deepCopy();
    }

    static JsonObject ok(JsonObject results) {
        if (!results.has("exception")) results.add("exception", new JsonArray());
        return obj("status", "OK", "results", results);
    }

    static JsonObject rows(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) out.add(obj("row", r));
        return ok(obj("data", out));
    }

    static JsonObject problem(String field, String message) { return obj("field", field, "message", message); }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], (String) v);
        }
        return o;
    }

    static JsonArray array(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject find(String list, String key, String value) { return find(data.getAsJsonArray(list), key, value); }

    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) if (value != null && same(s(e.getAsJsonObject(), key), value)) return e.getAsJsonObject();
        return null;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Equal text, or equal numbers whatever their leading zeros ("002301" is "2301"). */
    static boolean same(String a, String b) {
        a = a.trim(); b = b.trim();
        if (a.matches("\\d+") && b.matches("\\d+")) return a.replaceFirst("^0+(?=.)", "").equals(b.replaceFirst("^0+(?=.)", ""));
        return a.equalsIgnoreCase(b);
    }

    static double num(String v) { try { return Double.parseDouble(v.replace(',', '.')); } catch (NumberFormatException e) { return 0; } }

    static String fmt(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v); }
}
