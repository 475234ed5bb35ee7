// stubs/: the stand-in for the app's servers (see StandInServer) - one request as a handler sees it.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One call to the stand-in: the path (without the host prefix), which of the app's hosts it was
 * sent to, the merged query / form / multipart parameters, the uploaded files, and the account of
 * its token (null on whitelisted paths called without one).
 */
public class Request {

	/** The app's three API hosts (ApiEndpoints currentBaseUrl, currentBizBaseUrl, currentImUrl). */
	public enum Host {
		BASE, BIZ, IM
	}

	/** A file part of a multipart body. */
	public static class FilePart {
		public final String fileName, contentType;
		public final byte[] bytes;

		FilePart(String fileName, String contentType, byte[] bytes) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	public final String method;
	public final String path;
	public final Host host;
	/** Every value of each parameter, in the order sent (query first, then the body). */
	public final Map<String, List<String>> params = new LinkedHashMap<>();
	public final Map<String, FilePart> files = new LinkedHashMap<>();
	public Store.Account account;
	final StandInServer server;
	final List<Runnable> afterReply = new ArrayList<>();

	Request(StandInServer server, String method, String path, Host host) {
		this.server = server;
		this.method = method;
		this.path = path;
		this.host = host;
	}

	void add(String name, String value) {
		params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	/** The first non-empty value of the parameter, or "" (a caller may send a name twice). */
	public String param(String name) {
		for (String value : params.getOrDefault(name, Collections.emptyList()))
			if (value != null && !value.isEmpty())
				return value;
		return "";
	}

	public String param(String name, String fallback) {
		String value = param(name);
		return value.isEmpty() ? fallback : value;
	}

	public int intParam(String name, int fallback) {
		try {
			return Integer.parseInt(param(name).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** The token the app sends (access_token and app_access_token carry the same value). */
	public String token() {
		return param("access_token", param("app_access_token"));
	}

	/** Runs after the reply has been written (pushes that must not overtake it). */
	public void afterReply(Runnable action) {
		afterReply.add(action);
	}

	public StandInServer server() {
		return server;
	}

	public Store store() {
		return server.store();
	}
}
