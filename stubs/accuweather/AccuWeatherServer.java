/*
 * Stand-in for AccuWeather's web API (the real one can't be reached here): a small JDK-only HTTP
 * server answering the five calls the app makes, from a file with one city a line:
 *   Key,LocalizedName,latitude,longitude,WeatherText,WeatherIcon,°C now,icon/min°F/max°F x 5
 * Run: java stubs/accuweather/AccuWeatherServer.java PORT [FILE]   (FILE: the sample beside it)
 */
package accuweather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AccuWeatherServer {
    private static final String SAMPLE = "stubs/accuweather/cities.txt";

    private final HttpServer server;
    private final List<String[]> cities = new ArrayList<>();

    public AccuWeatherServer(int port, Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) cities.add(line.split(","));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AccuWeatherServer s = new AccuWeatherServer(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : SAMPLE));
        System.out.println("AccuWeather stand-in on http://127.0.0.1:" + s.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String q = param(query, "q");
        String body = null;
        if (path.equals("/locations/v1/cities/translate.json") && q != null) {
            List<String> found = new ArrayList<>();
            for (String[] c : cities) if (c[1].equalsIgnoreCase(q.trim())) found.add(city(c));
            body = "[" + String.join(",", found) + "]";
        } else if (path.equals("/locations/v1/cities/geoposition/search.json") && q != null) {
            String[] ll = q.split(",");
            double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]), best = Double.MAX_VALUE;
            for (String[] c : cities) {
                double d = Math.pow(Double.parseDouble(c[2]) - lat, 2) + Math.pow(Double.parseDouble(c[3]) - lon, 2);
                if (d < best) {
                    best = d;
                    body = city(c);
                }
            }
        } else if (path.startsWith("/currentconditions/v1/")) {
            String[] c = byKey(path);
            if (c != null) {
                double celsius = Double.parseDouble(c[6]);
                body = "[{\"WeatherText\":" + str(c[4]) + ",\"WeatherIcon\":" + c[5] + ",\"Temperature\":{"
                        + "\"Metric\":" + value(celsius, "C") + ",\"Imperial\":" + value(celsius * 1.8 + 32, "F") + "}}]";
            }
        } else if (path.startsWith("/forecasts/v1/daily/5day/")) {
            String[] c = byKey(path);
            if (c != null) {
                List<String> days = new ArrayList<>();
                for (int i = 0; i < 5; i++) {
                    String[] d = c[7 + i].split("/");
                    days.add("{\"Day\":{\"Icon\":" + d[0] + "},\"Temperature\":{\"Minimum\":"
                            + value(Double.parseDouble(d[1]), "F") + ",\"Maximum\":" + value(Double.parseDouble(d[2]), "F") + "}}");
                }
                body = "{\"DailyForecasts\":[" + String.join(",", days) + "]}";
            }
        } else if (path.startsWith("/forecasts/v1/hourly/24hour/")) {
            String[] c = byKey(path);
            if (c != null) body = hourly(c);
        }
        byte[] bytes = (body == null ? "{\"Code\":\"NotFound\"}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The next 24 whole hours: each takes its day's icon and lies between that day's min and max. */
    private String hourly(String[] c) {
        Calendar hour = Calendar.getInstance();
        int today = hour.get(Calendar.DAY_OF_YEAR);
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hour.add(Calendar.HOUR_OF_DAY, 1);
            String[] d = c[hour.get(Calendar.DAY_OF_YEAR) == today ? 7 : 8].split("/");
            double min = Double.parseDouble(d[1]), max = Double.parseDouble(d[2]);
            // Unlike AccuWeather, whose hourly forecast carries its own values, each hour here is
            // made up from the day's min and max. 14:00 gets the max, 00:00 the min, and 20:00
            // gets min + (max − min) × 8/14. Hours still in today use the first day's field, and
            // later hours use the second.
            double t = min + (max - min) * (1 - Math.abs(hour.get(Calendar.HOUR_OF_DAY) - 14) / 14.0);
            hours.add("{\"EpochDateTime\":" + hour.getTimeInMillis() / 1000 + ",\"WeatherIcon\":" + d[0]
                    + ",\"Temperature\":" + value(t, "F") + "}");
        }
        return "[" + String.join(",", hours) + "]";
    }

    private String[] byKey(String path) {
        String key = path.substring(path.lastIndexOf('/') + 1);
        for (String[] c : cities) if (c[0].equals(key)) return c;
        return null;
    }

    private static String city(String[] c) {
        return "{\"Key\":" + str(c[0]) + ",\"LocalizedName\":" + str(c[1]) + "}";
    }

    private static String value(double v, String unit) {
        return String.format(Locale.ROOT, "{\"Value\":%.1f,\"Unit\":\"%s\"}", v, unit);
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }
}
