// Stand-in for the app's update server (update_db.php and update_db_for_day.php), which cannot be
// had here. It serves the daily rates of rates.txt as gzip-compressed lines of SQL for the tables
// that DBAdapter creates, on 127.0.0.1 only.
// Start: java stubs/server/UpdateServer.java PORT [RATES_FILE]   (PORT 0 picks a free port)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

public class UpdateServer {
    /** Currency lines: code, currency, unit, country1, country2, country3. */
    private final List<String[]> currencies = new ArrayList<>();
    /** Day to its rates, one "middle/buy/sell" per currency in the order of currencies. */
    private final TreeMap<String, String[]> days = new TreeMap<>();
    private String indikativni = "";

    UpdateServer(Path ratesFile) throws IOException {
        for (String line : Files.readAllLines(ratesFile, StandardCharsets.UTF_8)) {
            String[] f = line.split(";", -1);
            switch (f[0]) {
                case "C" -> currencies.add(java.util.Arrays.copyOfRange(f, 1, f.length));
                case "I" -> indikativni = f[1];
                case "D" -> days.put(f[1], java.util.Arrays.copyOfRange(f, 2, f.length));
                default -> { }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        UpdateServer data = new UpdateServer(Path.of(args.length > 1 ? args[1] : "stubs/server/rates.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", data::handle);
        server.start();
        System.out.println("Update server stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        List<String> lines;
        if (path.endsWith("/update_db.php")) {
            lines = latest(query.getOrDefault("from", ""), query.getOrDefault("months", ""));
        } else if (path.endsWith("/update_db_for_day.php")) {
            lines = forDay(query.getOrDefault("day", ""));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = gzip(String.join("\n", lines));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The days after from or, with from empty, the last months months; then the indicative rates. */
    List<String> latest(String from, String months) {
        String after = from;
        if (from.isEmpty()) {
            int n;
            try {
                n = Integer.parseInt(months);
            } catch (NumberFormatException e) {
                n = 1;
            }
            after = LocalDate.parse(days.lastKey()).minusMonths(n).toString();
        }
        List<String> lines = new ArrayList<>();
        for (String day : days.tailMap(after, false).keySet()) {
            lines.addAll(inserts(day, day, false));
        }
        lines.add("UPDATE razno SET indikativni=" + quote(indikativni));
        return lines;
    }

    /** The list in force on day, stored under day as manual rows; nothing before the first day. */
    List<String> forDay(String day) {
        String inForce = days.floorKey(day);
        return inForce == null ? List.of() : inserts(inForce, day, true);
    }

    private List<String> inserts(String dataDay, String storedDay, boolean manual) {
        String created = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        String[] rates = days.get(dataDay);
        // The server's row ids grow with the day and follow the list's order within it.
        int firstId = days.headMap(dataDay).size() * 100 + 1;
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < currencies.size(); i++) {
            String[] c = currencies.get(i);
            String[] r = rates[i].split("/", -1);
            lines.add("INSERT INTO lista (day, code, srednji, kupovni, prodajni, create_date, id, currency, unit,"
                    + " country1, country2, country3, manual) VALUES (" + quote(storedDay) + ", " + c[0] + ", "
                    + quote(r[0]) + ", " + quote(r[1]) + ", " + quote(r[2]) + ", " + quote(created) + ", "
                    + (firstId + i) + ", " + quote(c[1]) + ", " + c[2] + ", " + quote(c[3]) + ", "
                    + quote(c[4]) + ", " + quote(c[5]) + ", " + (manual ? 1 : 0) + ")");
        }
        return lines;
    }

    private static String quote(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static byte[] gzip(String text) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
