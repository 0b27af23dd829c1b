package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's API server, on port 80 of the loopback address; stubs/hosts maps both
 * host names the app uses to it. It serves the clubs and events in stubs/data and the images in
 * stubs/images. An event names its club and a day counted from today with a time; the server
 * turns these into an ISO 8601 date and adds the club's name and location.
 */
public final class ApiServer {

	/**
	 * Starts the server unless one is already listening on port 80.
	 */
	public static void start() throws IOException {
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		} catch (BindException alreadyRunning) {
			return;
		}
		server.createContext("/api/clubs/", exchange -> {
			String id = exchange.getRequestURI().getPath().substring("/api/clubs/".length());
			Map<String, String> query = query(exchange);
			JsonArray found = new JsonArray();
			for (JsonElement club : read("clubs.json")) {
				String clubId = club.getAsJsonObject().get("id").getAsString();
				String cityId = club.getAsJsonObject().getAsJsonObject("city").get("id").getAsString();
				if (id.isEmpty() ? !query.containsKey("city") || query.get("city").equals(cityId) : id.equals(clubId)) {
					found.add(club);
				}
			}
			if (!id.isEmpty()) {
				send(exchange, found.size() == 0 ? 404 : 200, found.size() == 0 ? "{}" : found.get(0).toString());
			} else {
				send(exchange, 200, found.toString());
			}
		});
		server.createContext("/api/events/", exchange -> {
			Map<String, String> query = query(exchange);
			Map<String, JsonObject> clubs = new HashMap<String, JsonObject>();
			for (JsonElement club : read("clubs.json")) {
				clubs.put(club.getAsJsonObject().get("id").getAsString(), club.getAsJsonObject());
			}
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement element : read("events.json")) {
				JsonObject event = element.getAsJsonObject();
				JsonObject club = clubs.get(event.get("club").getAsString());
				LocalDate day = LocalDate.now().plusDays(event.get("day").getAsInt());
				boolean wanted;
				if (query.containsKey("club")) {
					wanted = event.get("day").getAsInt() >= 0
							&& Arrays.asList(query.get("club").split(",")).contains(event.get("club").getAsString());
				} else {
					// date=M.D.YYYY. as the app writes it
					String[] date = query.get("date").split("\\.");
					wanted = day.equals(LocalDate.of(Integer.parseInt(date[2]), Integer.parseInt(date[0]), Integer.parseInt(date[1])))
							&& (!query.containsKey("city") || query.get("city").equals(club.getAsJsonObject("city").get("id").getAsString()));
				}
				if (wanted) {
					LocalDateTime date = day.atTime(LocalTime.parse(event.get("time").getAsString()));
					event.addProperty("date", date.atZone(ZoneId.systemDefault()).toOffsetDateTime().toString());
					event.addProperty("clubName", club.get("name").getAsString());
					event.add("location", club.get("location"));
					found.add(event);
				}
			}
			found.sort(Comparator.comparing(event -> event.get("date").getAsString()));
			JsonArray array = new JsonArray();
			found.forEach(array::add);
			send(exchange, 200, array.toString());
		});
		server.createContext("/images/", exchange -> {
			Path image = Paths.get("stubs", exchange.getRequestURI().getPath().substring(1));
			if (Files.isRegularFile(image)) {
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, Files.size(image));
				try (OutputStream body = exchange.getResponseBody()) {
					Files.copy(image, body);
				}
			} else {
				send(exchange, 404, "not found");
			}
		});
		server.start();
	}

	static JsonArray read(String name) throws IOException {
		try (FileReader reader = new FileReader(Paths.get("stubs", "data", name).toFile())) {
			return JsonParser.parseReader(reader).getAsJsonArray();
		}
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] parts = pair.split("=", 2);
			query.put(parts[0], parts.length > 1 ? parts[1] : "");
		}
		return query;
	}

	static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
