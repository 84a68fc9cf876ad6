// Stand-in for the web pages that the app's lookups read (the exam site's links and governors
// pages, the Senate's senators page, the House's find-your-representative page). The sites
// cannot be reached here, so this small server answers them, building each page from the request
// and from data.txt beside it. The app reaches it through the JVM's proxy setting
// (http.proxyHost/http.proxyPort), so its fixed host names stay as they are.
// Run: java stubs/web/WebStandIn.java [port] [data file]   (defaults: 18089, stubs/web/data.txt)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class WebStandIn
{
	static final String SENATE = "http://www.senate.gov/senators/contact/?State=";
	static final String HOUSE = "http://www.house.gov/representatives/find/?ZIP=";

	// "ID" -> senators of a state, "zip" -> representatives, each list split by ';'; "ID" -> governor
	static Map<String, String[]> senators = new HashMap<>(), reps = new HashMap<>();
	static Map<String, String> governors = new HashMap<>();

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/web/data.txt")))
		{
			String[] f = line.split("\\|", -1);
			if (f[0].equals("state"))
			{
				senators.put(f[1], f[2].isEmpty() ? new String[0] : f[2].split(";"));
				if (!f[3].isEmpty()) governors.put(f[1], f[3]);
			}
			else if (f[0].equals("zip"))
				reps.put(f[1], f[2].split(";"));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", WebStandIn::answer);
		server.start();
		System.out.println("Web stand-in on port " + port);
	}

	static void answer(HttpExchange exchange) throws IOException
	{
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String address = "http://" + host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
		String body;
		if (address.endsWith("/variableAnswers/links.html"))
			body = "<a id=\"senate\" href=\"" + SENATE + "\">Senate</a> <a id=\"house\" href=\"" + HOUSE + "\">House</a>"
					+ " <a id=\"usa\" href=\"http://www.usa.gov/states-and-territories\">USA.gov</a>"
					+ " <a id=\"usps\" href=\"http://tools.usps.com/zip-code-lookup.htm\">USPS</a>";
		else if (address.endsWith("/variableAnswers/governorsCapitals.html"))
		{
			StringBuilder rows = new StringBuilder("<table>");
			governors.forEach((id, g) -> rows.append("<tr id=\"" + id + "\"><td>" + id + "</td><td></td><td>" + g + "</td></tr>"));
			body = rows + "</table>";
		}
		else if (address.startsWith(SENATE))
			body = "<img alt=\"horizontal line\"><table>"
					+ rows(senators.get(address.substring(SENATE.length())), "<tr><td><a href=\"#\">", "</a></td></tr>") + "</table>";
		else if (address.startsWith(HOUSE))
		{
			String zip = address.substring(HOUSE.length());
			String[] found = reps.containsKey(zip) ? reps.get(zip) : reps.get(zip.substring(0, Math.min(5, zip.length())));
			body = "<section id=\"PossibleReps\">" + rows(found, "<div><a href=\"#\">", "</a></div>") + "</section>";
		}
		else
			body = "<p>" + address + "</p>";
		byte[] page = ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, page.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(page);
		}
	}

	static String rows(String[] names, String open, String close)
	{
		StringBuilder s = new StringBuilder();
		if (names != null) for (String n : names)
			s.append(open).append(n).append(close);
		return s.toString();
	}
}
