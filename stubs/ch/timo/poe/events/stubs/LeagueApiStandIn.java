package ch.timo.poe.events.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the game's league API, which these machines can't reach: a JDK HttpServer on
 * loopback serving a leagues file (a JSON array in the API's shape), read anew on each request.
 * GET /leagues answers the whole array, GET /leagues?type=event the leagues whose event is true,
 * any other path 404; a file that can't be read answers 500.
 */
public class LeagueApiStandIn {

	private final HttpServer server;

	private volatile Path leaguesFile;

	/** Port 0 takes a free one. */
	public LeagueApiStandIn(final Path leaguesFile, final int port) throws IOException {
		this.leaguesFile = leaguesFile;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void setLeaguesFile(final Path leaguesFile) {
		this.leaguesFile = leaguesFile;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(final HttpExchange exchange) throws IOException {
		final String query = exchange.getRequestURI().getQuery();
		if (!exchange.getRequestURI().getPath().equals("/leagues")) {
			answer(exchange, 404, "not found");
			return;
		}
		final JsonArray leagues;
		try {
			leagues = JsonParser.parseString(Files.readString(leaguesFile)).getAsJsonArray();
		} catch (final IOException e) {
			answer(exchange, 500, e.toString());
			return;
		}
		final JsonArray answer = new JsonArray();
		for (final JsonElement league : leagues) {
			if (!"type=event".equals(query) || league.getAsJsonObject().get("event").getAsBoolean())
				answer.add(league);
		}
		answer(exchange, 200, answer.toString());
	}

	private static void answer(final HttpExchange exchange, final int status, final String body) throws IOException {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
