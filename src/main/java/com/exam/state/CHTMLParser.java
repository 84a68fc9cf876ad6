/*
 * Scrapes web pages with jsoup to find a representative, a state's representatives, senators and
 * governor, and pulls a ZIP+4 code out of USPS lookup HTML. The static URL fields are loaded from
 * a links page by findUrls, or from built-in defaults when that fails. The two-argument
 * constructor builds the target URL and stores it in a static Connection shared by every instance,
 * so each getter reads whichever page the most recent constructor chose. A getter returns -1 after
 * appending results to the list, or a string resource id naming the failure; an IOException
 * appends an "error" entry and still returns -1.
 */
package com.exam.state;

import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CHTMLParser {
	
	/**
	 * Picks the page to scrape; the URLs come from static fields, so they are only filled in after
	 * findUrls or setDefaultUrl has run, and Governor and Capital share one page.
	 */
	public enum EUrl {
		Usps, Representative, Governor, Senators, Usa, Links, Capital;
		
		protected String getUrlString(){
			switch (this){
				case Usps: return uspsUrl;
				case Representative: return houseUrl;
				case Governor:
				case Capital : return exam + "governorsCapitals.html";
				case Senators : return senateUrl;
				case Usa : return usaUrl;
				case Links : return exam + "links.html";
			}
			// Every declared constant has a case, so this fallback to the constant's name is only
			// reached if a constant is added without one.
			return toString();
		}
	}
	
	/**
	 * Shared by all instances and overwritten by findUrls and by the two-argument constructor.
	 */
	private static Connection connection;
	private static String exam = "http://www.passcitizenshipexam.com/variableAnswers/";
	private static String uspsUrl = "";
	private static String houseUrl = "";
	private static String senateUrl = "";
	private static String usaUrl = "";
	/**
	 * Stays true until all four links are read from the links page, so findUrls keeps retrying on
	 * later calls while the defaults are in use.
	 */
	private static boolean defaultLinks = true;
	
	ArrayList<String> stateIds = new ArrayList<String>();
	
	public CHTMLParser(){
		findUrls();		
	}
	/**
	 * The zip, when not null, is appended verbatim, so the base URL must end exactly where the
	 * value belongs.
	 */
	public CHTMLParser(EUrl eUrl, String zip){
		findUrls();
		String strUrl = eUrl.getUrlString();
		try{
			if(zip != null) strUrl  += zip;
			// Jsoup.connect only prepares the request; the page is fetched later, when a getter
			// calls get().
			connection = Jsoup.connect(strUrl);
		}catch (Exception e) {
			connection = null;
			e.printStackTrace();
		}
	}

	/**
	 * Each connection.get() performs a new request. A missing element id makes getElementById
	 * return null and attr throw; the catch then resets every URL to the defaults, overwriting any
	 * values already read.
	 */
	private static void findUrls() {
		if(defaultLinks) {
			try {
				connection = Jsoup.connect(EUrl.Links.getUrlString());
				senateUrl = connection.get().getElementById("senate").attr("href");
				houseUrl = connection.get().getElementById("house").attr("href");
				usaUrl = connection.get().getElementById("usa").attr("href");
				uspsUrl = connection.get().getElementById("usps").attr("href");
				defaultLinks = false;
			} catch (Exception e) {
				setDefaultUrl();
			}
		}
	}

	private static void setDefaultUrl() {
		defaultLinks = true;
		exam = "http://www.passcitizenshipexam.com/variableAnswers/";
		senateUrl = "http://www.senate.gov/general/contact_information/senators_cfm.cfm?State=";
		houseUrl = "http://www.house.gov/htbin/findrep?ZIP=";
		usaUrl = "http://m.usa.gov/usa/Agencies/State-and-Territories/";
		uspsUrl = "https://tools.usps.com/go/ZipLookupAction_input";
	}

	/**
	 * getElementsByTag also returns the element itself, which is why the outer div is skipped;
	 * each inner div adds its first link's text, or its own text if it has no link.
	 */
	public int getRepresentative(Resources resource, ArrayList<String> res) {
		if(connection == null)
			return R.string.no_web_access;	
		try {
			Element div = connection.get().getElementById("PossibleReps");
			if (div == null)
				return R.string.no_repr;	
			Elements divs = div.getElementsByTag("div");
			if(divs == null || divs.size() == 0) 
				return R.string.no_repr;
			for (Iterator<Element> iterator = divs.iterator(); iterator.hasNext();) {
				Element d = iterator.next();
				if(d != div){
					Elements as = d.getElementsByTag("a");
					String str = as != null && as.size() != 0 ? as.get(0).text() : d.text();
					res.add(str);
				}
			}		
		} catch (IOException e) {
			String m = e.getMessage();
			// A null message adds a bare "error".
			res.add("error" + (m == null ? "" : m));
			e.printStackTrace();
		}
		return -1;
	}

	public int getRepresentatives(Resources resource, String stateCode, ArrayList<String> res) {
		if(connection == null)
			return R.string.no_web_access;
		try {
			// The state's marker is found by a lower-cased id, so "CA" looks for "state_ca"; the
			// table holding the names is the marker's next sibling.
			Element table = connection.get().getElementById("state_" + stateCode.toLowerCase());
			if(table != null)
				table = table.nextElementSibling();
			if(table == null)
				return R.string.no_reprs;
			Elements trs = table.getElementsByTag("tr");
			if(trs == null || trs.size() == 0) 
				return R.string.no_reprs;
			for (Iterator<Element> iterator = trs.iterator(); iterator.hasNext();) {
				Element el = iterator.next();
				Elements tds = el.getElementsByTag("td");
				// Rows with fewer than two cells, such as headers, are skipped; the second cell
				// holds the name.
				if (tds != null && tds.size() > 1)
					res.add(tds.get(1).text());
			}
		} catch (IOException e) {
			res.add("error" + e.getMessage());
			e.printStackTrace();
		}
		return -1;
	}

	public int getSenators(Resources resource, ArrayList<String> res) {
		if(connection == null)
			return R.string.no_web_access;
		try {
			// The first element whose alt is "horizontal line" marks the spot; the links sit in
			// its next sibling.
			Element table = connection.get().getElementsByAttributeValue("alt","horizontal line").first();
			if(table != null)
				table = table.nextElementSibling();
			if(table == null)
				return R.string.no_senators;
			Elements as = table.getElementsByTag("a");
			if(as == null || as.size() == 0) 
				return R.string.no_senators;
			for (Iterator<Element> iterator = as.iterator(); iterator.hasNext();) {
				Element el = iterator.next();
				// A link is kept only when its parent holds no colspan element; the parent itself
				// is included in that search.
				Elements td = el.parent().getElementsByAttribute("colspan");
				if(td == null || td.size() == 0)
					res.add(el.text());
			}
		} catch (IOException e) {
			res.add("error" + e.getMessage());
			e.printStackTrace();
		}
		return -1;
	}

	public int getGovernor(Resources resource, String stateCode, ArrayList<String> res) {
		if(connection == null)
			return R.string.no_web_access;
		try {
			// The row id is the upper-cased state code, and the name is read from its third cell,
			// so the row must have at least three cells.
			Element el = connection.get().getElementById(stateCode.toUpperCase()); 
			if(el == null)
				return R.string.no_governor;
			res.add(el.getElementsByTag("td").get(2).text().trim());
		} catch (IOException e) {
			res.add("error" + e.getMessage());
			e.printStackTrace();
		}
		return -1;
	}


	/**
	 * Only tags[0] is used, so at least one tag must be passed.
	 */
	public void parseZipByClasses(String html, String... tags) {
		Document doc = Jsoup.parseBodyFragment(html);
		Element body = doc.body();
		Elements zips = body.getElementsByClass(tags[0]);
		for (int i = 0; i < zips.size(); i++) {
			Log.i("html", "zip=" + zips.get(i).text() + "-" + zips.get(i).text());
		}
	}
	
	/**     
	 * @return String in format xxxxx-xxxx
	 */
	public String parseUspsZip(String html) {
		// Reads the second td cell and returns its last ten characters if they are digits, with a
		// '-' also allowed at index 5: "...12345-6789" gives "12345-6789". Any other shape gives
		// "".
		Document doc = Jsoup.parseBodyFragment(html);
		Element body = doc.body();
		Elements table = body.getElementsByTag("td");
		if(table.size() < 2)
			return "";
		String address = table.get(1).text();
		int len = address.length();
		if(len < 10)
			return "";
		String res = address.substring(len - 10, len);
		for (int i = 0; i < 10; i++) {
			if (!Character.isDigit(res.charAt(i)) && !(i == 5 && res.charAt(i) == '-'))//ignore char between zip and zip4
				return "";
		}
		return res;
	}


	/**
	 * website must be the exact name of an EUrl constant, or valueOf throws
	 * IllegalArgumentException; Links skips the refresh because its URL depends only on exam.
	 */
	protected static String findAddressUrl(String website) {
		EUrl url = EUrl.valueOf(website);
		if(url != EUrl.Links)
			findUrls();        				
		return url.getUrlString();
	}
}
