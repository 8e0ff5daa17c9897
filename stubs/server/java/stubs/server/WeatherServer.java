// Replacement for the weather API (the Caiyun-style v2.5 weather.json that LoaderWeather calls), for runs and tests.
// Answers GET <any prefix>/{lng},{lat}/weather.json?dailysteps=N&hourlysteps=M&begin=epochSeconds on 127.0.0.1.
// Every value is computed from the coordinates and the time (seasonal and daily curves whose phases come from
// lat/lng), nothing is read from a file and nothing goes to the network. Dates are yyyy-MM-dd'T'HH:mm+0800.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.DoubleUnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers weather.json requests over plain HTTP on the loopback address, whereas the public
 * weather service it stands in for is reached over HTTPS on the internet. handle reads the
 * coordinates from the path and the step counts from the query, Place builds the realtime,
 * minutely, hourly and daily blocks from them, and obj and json turn the nested maps into the
 * reply text.
 */
public final class WeatherServer {

    private static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmxx");
    /**
     * Whatever path segments come before the coordinates are accepted as they are and never
     * checked, so any key or version segment in a caller's URL passes.
     */
    private static final Pattern PATH = Pattern.compile(".*/(-?[0-9.]+),(-?[0-9.]+)/weather\\.json");
    private static final double YEAR = 365.2425;

    private final HttpServer server;

    private WeatherServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1; port 0 takes any free port (see port()). */
    public static WeatherServer start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", WeatherServer::handle);
            server.start();
            return new WeatherServer(server);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        int code = 200;
        String body;
        try {
            if (!"GET".equals(exchange.getRequestMethod()) || !m.matches()) {
                code = 404;
                body = json(obj("status", "failed", "error", "not found"));
            } else {
                Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
                long now = System.currentTimeMillis() / 1000;
                long begin = q.containsKey("begin") ? Long.parseLong(q.get("begin")) : now;
                int days = Integer.parseInt(q.getOrDefault("dailysteps", "5"));
                int hours = Integer.parseInt(q.getOrDefault("hourlysteps", "48"));
                Place place = new Place(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
                body = json(place.weather(now, begin, days, hours));
            }
        } catch (RuntimeException e) {
            code = 400;
            body = json(obj("status", "failed", "error", String.valueOf(e.getMessage())));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The weather of one place. Time is t, in days since 1970-01-01 00:00+0800 (fractional); every quantity is a
     * smooth curve of t whose phases depend on lat/lng, so the same place and time always give the same answer.
     */
    private static final class Place {
        final double lng, lat, seed;

        Place(double lng, double lat) {
            this.lng = lng;
            this.lat = lat;
            double s = Math.sin(Math.round(lat * 10) / 10.0 * 12.9898 + Math.round(lng * 10) / 10.0 * 78.233) * 43758.5453;
            this.seed = (s - Math.floor(s)) * 2 * Math.PI;
        }

        static double t(long epochSeconds) {
            return (epochSeconds + 8 * 3600) / 86400.0;
        }

        static double hour(double t) {
            return (t - Math.floor(t)) * 24;
        }

        /** +1 in mid-January, -1 in mid-July. */
        static double winter(double t) {
            return Math.cos(2 * Math.PI * (t - 15) / YEAR);
        }

        static double afternoon(double t) {
            return Math.cos(2 * Math.PI * (hour(t) - 15) / 24);
        }

        /** -1.5 (clear) .. 1.5 (storm); above 0.7 it rains or snows. */
        double cloud(double t) {
            return Math.sin(t * 0.9 + seed) + 0.5 * Math.sin(t * 2.3 + 3 * seed);
        }

        double temperature(double t) {
            double mean = 24 - 0.55 * (lat - 23) - (8 + 0.4 * (lat - 23)) * winter(t);
            return mean + 2.5 * Math.sin(t * 0.45 + seed) + (4 + 1.5 * Math.sin(t * 0.7 + seed)) * afternoon(t)
                    - 1.5 * Math.max(0, cloud(t));
        }

        double humidity(double t) {
            double h = 0.6 + 0.2 * cloud(t) / 1.5 - 0.12 * afternoon(t) - 0.005 * (lat - 30);
            return Math.min(0.99, Math.max(0.15, h));
        }

        double windSpeed(double t) {
            return Math.max(0.5, 9 + 7 * Math.sin(t * 1.1 + 5 * seed) + 3 * afternoon(t));
        }

        double windDirection(double t) {
            return ((200 + 160 * Math.sin(t * 0.35 + 6 * seed)) % 360 + 360) % 360;
        }

        double aqi(double t) {
            double north = Math.max(0, lat - 30) * 5 * (0.5 + 0.5 * winter(t));
            return Math.max(8, 60 + 45 * Math.sin(t * 0.6 + 4 * seed) + north - 25 * Math.max(0, cloud(t)));
        }

        double pressure(double t) {
            return 101300 + 900 * winter(t) - 600 * cloud(t);
        }

        /** mm/h, 0 when dry. */
        double precipitation(double t) {
            return Math.max(0, cloud(t) - 0.7) * 4;
        }

        /**
         * Rain or snow is decided once per day, from the day's mean temperature, so that the sky now, the two-hour
         * text, the hours and the day's card all name the same kind.
         */
        boolean snowy(double t) {
            return stats(this::temperature, Math.floor(t))[2] < 3;
        }

        /** Between the day's sunrise and sunset (astro), so a day icon never shows after the sunset the page gives. */
        boolean daylight(double t) {
            double[] sun = sun(Math.floor(t));
            return hour(t) >= sun[0] && hour(t) < sun[1];
        }

        String skycon(double t) {
            double c = cloud(t);
            boolean day = daylight(t);
            if (c > 0.7) {
                String level = c > 1.3 ? "STORM" : c > 1.15 ? "HEAVY" : c > 0.95 ? "MODERATE" : "LIGHT";
                return level + (snowy(t) ? "_SNOW" : "_RAIN");
            }
            double aqi = aqi(t);
            if (aqi > 150) {
                return aqi > 300 ? "HEAVY_HAZE" : aqi > 200 ? "MODERATE_HAZE" : "LIGHT_HAZE";
            }
            if (c > 0.2) {
                return "CLOUDY";
            }
            if (c > -0.5) {
                return day ? "PARTLY_CLOUDY_DAY" : "PARTLY_CLOUDY_NIGHT";
            }
            return day ? "CLEAR_DAY" : "CLEAR_NIGHT";
        }

        Map<String, Object> weather(long now, long begin, int days, int hours) {
            double tn = t(now);
            Map<String, Object> minutely = minutely(tn);
            String keypoint = (String) minutely.get("description");
            Map<String, Object> realtime = obj("skycon", skycon(tn), "temperature", temperature(tn),
                    "humidity", humidity(tn), "wind", wind(tn), "air_quality", obj("aqi", obj("chn", aqi(tn))));
            Map<String, Object> result = obj("realtime", realtime, "minutely", minutely,
                    "hourly", hourly(tn, begin, hours, keypoint), "daily", daily(begin, days), "forecast_keypoint", keypoint);
            return obj("status", "ok", "api_version", "v2.5", "server_time", now, "result", result);
        }

        Map<String, Object> wind(double t) {
            return obj("speed", windSpeed(t), "direction", windDirection(t));
        }

        Map<String, Object> minutely(double tn) {
            List<Object> rain = new ArrayList<>();
            int starts = -1;
            int stops = -1;
            for (int i = 0; i < 120; i++) {
                double p = precipitation(tn + i / 1440.0);
                rain.add(p);
                if (p > 0 && starts < 0) {
                    starts = i;
                }
                if (p == 0 && starts == 0 && stops < 0) {
                    stops = i;
                }
            }
            List<Object> probability = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                double c = cloud(tn + (i * 30 + 15) / 1440.0);
                probability.add(Math.min(1, Math.max(0, (c - 0.4) / 0.6)));
            }
            String kind = snowy(tn + Math.max(starts, 0) / 1440.0) ? "雪" : "雨";
            String description = starts < 0 ? "未来两小时不会下" + kind + "，放心出门吧"
                    : starts > 0 ? starts + "分钟后开始下" + kind + "，出门记得带伞"
                    : stops > 0 ? kind + "还在下，" + stops + "分钟后" + kind + "停" : kind + "还在下，未来两小时不会停";
            return obj("precipitation_2h", rain, "probability", probability, "description", description);
        }

        Map<String, Object> hourly(double tn, long begin, int hours, String keypoint) {
            List<Object> skycon = new ArrayList<>();
            List<Object> temperature = new ArrayList<>();
            List<Object> wind = new ArrayList<>();
            List<Object> aqi = new ArrayList<>();
            long first = Math.floorDiv(begin, 3600) * 3600;
            for (int i = 0; i < hours; i++) {
                long s = first + i * 3600L;
                double t = t(s);
                String date = date(s);
                skycon.add(obj("datetime", date, "value", skycon(t)));
                temperature.add(obj("datetime", date, "value", temperature(t)));
                Map<String, Object> w = wind(t);
                w.put("datetime", date);
                wind.add(w);
                aqi.add(obj("datetime", date, "value", obj("chn", aqi(t))));
            }
            double[] next = stats(this::temperature, tn);
            String description = String.format(Locale.ROOT, "未来24小时最高气温%d°，最低气温%d°",
                    Math.round(next[1]), Math.round(next[0]));
            return obj("description", description, "forecast_keypoint", keypoint,
                    "skycon", skycon, "temperature", temperature, "wind", wind, "air_quality", obj("aqi", aqi));
        }

        Map<String, Object> daily(long begin, int days) {
            Map<String, List<Object>> lists = new LinkedHashMap<>();
            String[] names = {"skycon", "skycon_08h_20h", "skycon_20h_32h", "temperature", "wind", "astro",
                    "humidity", "pressure", "aqi", "ultraviolet", "carWashing", "dressing", "comfort", "coldRisk"};
            for (String name : names) {
                lists.put(name, new ArrayList<>());
            }
            long firstDay = Math.floorDiv(begin + 8 * 3600, 86400);
            for (int k = 0; k < days; k++) {
                double t0 = firstDay + k;
                String date = date((long) (t0 * 86400) - 8 * 3600);
                double[] temp = stats(this::temperature, t0);
                double[] speed = stats(this::windSpeed, t0);
                double[] aqi = stats(this::aqi, t0);
                double noon = t0 + 0.5;
                boolean rainToday = cloud(noon) > 0.7;
                lists.get("skycon").add(obj("date", date, "value", skycon(noon)));
                lists.get("skycon_08h_20h").add(obj("date", date, "value", skycon(t0 + 14 / 24.0)));
                lists.get("skycon_20h_32h").add(obj("date", date, "value", skycon(t0 + 26 / 24.0)));
                // whole degrees, as the day's card (rounded) and the day page (cut) then show the same numbers
                lists.get("temperature").add(obj("date", date, "max", (double) Math.round(temp[1]),
                        "min", (double) Math.round(temp[0]), "avg", temp[2]));
                double direction = windDirection(noon);
                lists.get("wind").add(obj("date", date, "max", obj("speed", speed[1], "direction", direction),
                        "min", obj("speed", speed[0], "direction", direction),
                        "avg", obj("speed", speed[2], "direction", direction)));
                lists.get("astro").add(astro(date, t0));
                lists.get("humidity").add(range(date, stats(this::humidity, t0)));
                lists.get("pressure").add(range(date, stats(this::pressure, t0)));
                lists.get("aqi").add(obj("date", date, "max", obj("chn", aqi[1]), "min", obj("chn", aqi[0]),
                        "avg", obj("chn", aqi[2])));
                double elevation = 90 - Math.abs(lat - declination(t0));
                int uv = 1 + (int) Math.min(4, 4 * elevation / 90 * (1 - 0.6 * Math.max(0, cloud(noon)) / 1.5) + 0.5);
                lists.get("ultraviolet").add(index(date, uv, new String[]{"最弱", "弱", "中等", "强", "很强"}[uv - 1]));
                int wash = rainToday ? 4 : cloud(noon + 1) > 0.7 ? 3 : cloud(noon) > 0.2 ? 2 : 1;
                lists.get("carWashing").add(index(date, wash, new String[]{"适宜", "较适宜", "较不宜", "不宜"}[wash - 1]));
                int dress = (int) Math.min(8, Math.max(0, (32 - temp[2]) / 5));
                lists.get("dressing").add(index(date, dress,
                        new String[]{"极热", "很热", "热", "温暖", "舒适", "凉爽", "冷", "寒冷", "极冷"}[dress]));
                int comfort = (int) Math.min(10, Math.max(0, (34 - temp[2]) / 4));
                lists.get("comfort").add(index(date, comfort, new String[]{"闷热", "酷热", "很热", "热", "温暖", "舒适",
                        "凉爽", "冷", "很冷", "寒冷", "极冷"}[comfort]));
                int cold = (int) Math.min(4, 1 + (temp[1] - temp[0]) / 5 + (temp[2] < 5 ? 1 : 0));
                lists.get("coldRisk").add(index(date, cold, new String[]{"少发", "较易发", "易发", "极易发"}[cold - 1]));
            }
            return obj("skycon", lists.get("skycon"), "skycon_08h_20h", lists.get("skycon_08h_20h"),
                    "skycon_20h_32h", lists.get("skycon_20h_32h"), "temperature", lists.get("temperature"),
                    "wind", lists.get("wind"), "astro", lists.get("astro"), "humidity", lists.get("humidity"),
                    "pressure", lists.get("pressure"), "air_quality", obj("aqi", lists.get("aqi")),
                    "life_index", obj("ultraviolet", lists.get("ultraviolet"), "carWashing", lists.get("carWashing"),
                            "dressing", lists.get("dressing"), "comfort", lists.get("comfort"),
                            "coldRisk", lists.get("coldRisk")));
        }

        /** Degrees; the sun's declination on day t. */
        static double declination(double t) {
            return 23.44 * Math.sin(2 * Math.PI * (t - 80) / YEAR);
        }

        /** Sunrise and sunset of day t0 in hours of the +0800 clock: solar noon from the longitude, day length from lat and season. */
        double[] sun(double t0) {
            double d = Math.toRadians(declination(t0));
            double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(d);
            double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
            double noon = 12 - (lng - 120) / 15;
            return new double[]{noon - halfDay, noon + halfDay};
        }

        Map<String, Object> astro(String date, double t0) {
            double[] sun = sun(t0);
            return obj("date", date, "sunrise", obj("time", clock(sun[0])), "sunset", obj("time", clock(sun[1])));
        }

        static String clock(double hours) {
            int minutes = (int) Math.round(((hours % 24) + 24) % 24 * 60) % 1440;
            return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
        }

        /** min, max and average of f over the 24 hours from t0, sampled every 5 minutes (so "now" stays inside the day's range). */
        static double[] stats(DoubleUnaryOperator f, double t0) {
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            double sum = 0;
            for (int j = 0; j < 288; j++) {
                double v = f.applyAsDouble(t0 + j / 288.0);
                min = Math.min(min, v);
                max = Math.max(max, v);
                sum += v;
            }
            return new double[]{min, max, sum / 288};
        }

        static Map<String, Object> range(String date, double[] s) {
            return obj("date", date, "max", s[1], "min", s[0], "avg", s[2]);
        }

        static Map<String, Object> index(String date, int index, String desc) {
            return obj("date", date, "index", String.valueOf(index), "desc", desc);
        }
    }

    private static String date(long epochSeconds) {
        return Instant.ofEpochSecond(epochSeconds).atOffset(ZONE).format(DATE);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object value) {
        StringBuilder b = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                b.append(b.length() == 0 ? "[" : ",").append(json(item));
            }
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (value instanceof String) {
            return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        }
        if (value instanceof Double) {
            return String.format(Locale.ROOT, "%.2f", (Double) value);
        }
        return String.valueOf(value);
    }
}
