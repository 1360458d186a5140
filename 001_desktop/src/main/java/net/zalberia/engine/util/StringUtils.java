package net.zalberia.engine.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.service.EntryRules;
import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.gamesystem.GameSystem;

/**
 * String helpers: empty checks, URLs, ids, the licence check and the data-file authors.
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * Checks whether a string is null or empty.
	 *
	 * @param text the string
	 * @return true if null or ""
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	/**
	 * Normalises a typed URL: trims it and adds "http://" when it has no scheme.
	 *
	 * @param url the URL as typed
	 * @return the URL, or "" for null or blank input
	 */
	public static String normalizeUrl(String url) {
		if (url == null || url.trim().isEmpty()) {
			return "";
		}
		String trimmed = url.trim();
		// A scheme is "name://" (http, https, ftp, file, ...) or "mailto:"; "host:port" is not one.
		if (!trimmed.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*") && !trimmed.toLowerCase().startsWith("mailto:")) {
			trimmed = "http://" + trimmed;
		}
		return trimmed;
	}

	/**
	 * Generates a new unique id for a data element.
	 *
	 * @return the id
	 */
	public static String generateId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Checks a licence key against an e-mail address.
	 * <p>
	 * The real check is the maker's licence service, which is not rebuilt here. This stand-in
	 * refuses every key, so the program always runs as the free version. Nothing may pass it.
	 *
	 * @param email the e-mail address
	 * @param key the licence key
	 * @return always false
	 */
	public static boolean isValidLicense(String email, String key) {
		return false;
	}

	/**
	 * Lists the authors of the loaded data files (the game system and the catalogues), with their
	 * contact details, as an HTML fragment.
	 *
	 * @return the HTML fragment, or "" when no data file is loaded or none names an author
	 */
	public static String getDataFileAuthors() {
		StringBuilder html = new StringBuilder();
		GameSystem gameSystem = DataRepository.getGameData().getGameSystem();
		if (gameSystem != null) {
			appendAuthor(html, gameSystem.getName(), gameSystem.getAuthorName(), gameSystem.getAuthorContact(), gameSystem.getAuthorUrl());
		}
		for (EntryRules rules : DataRepository.getCatalogueHandlers()) {
			Catalogue catalogue = rules.getCatalogue();
			if (catalogue != null) {
				appendAuthor(html, catalogue.getName(), catalogue.getAuthorName(), catalogue.getAuthorContact(), catalogue.getAuthorUrl());
			}
		}
		return html.toString();
	}

	private static void appendAuthor(StringBuilder html, String fileName, String name, String contact, String url) {
		if (isEmpty(name) && isEmpty(contact) && isEmpty(url)) {
			return;
		}
		html.append("<p><b>").append(escapeHtml(fileName)).append("</b>");
		if (!isEmpty(name)) {
			html.append("<br>").append(escapeHtml(name));
		}
		if (!isEmpty(contact)) {
			html.append("<br>").append(escapeHtml(contact));
		}
		if (!isEmpty(url)) {
			String link = escapeHtml(normalizeUrl(url));
			html.append("<br><a href=\"").append(link).append("\">").append(link).append("</a>");
		}
		html.append("</p>");
	}

	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * URL-encodes the names and values of a URL's query ("?a=b&amp;c=d"); the rest of the URL is
	 * kept as it is.
	 *
	 * @param url the URL
	 * @return the URL with an encoded query
	 */
	public static String escapeUrl(String url) {
		if (url == null) {
			return null;
		}
		int queryStart = url.indexOf('?');
		if (queryStart < 0) {
			return url;
		}
		StringBuilder escaped = new StringBuilder(url.substring(0, queryStart + 1));
		String[] parameters = url.substring(queryStart + 1).split("&", -1);
		for (int i = 0; i < parameters.length; i++) {
			if (i > 0) {
				escaped.append('&');
			}
			int equals = parameters[i].indexOf('=');
			if (equals < 0) {
				escaped.append(URLEncoder.encode(parameters[i], StandardCharsets.UTF_8));
			} else {
				escaped.append(URLEncoder.encode(parameters[i].substring(0, equals), StandardCharsets.UTF_8))
						.append('=')
						.append(URLEncoder.encode(parameters[i].substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return escaped.toString();
	}
}
