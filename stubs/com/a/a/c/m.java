// stubs/: replacement for the scrambled async HTTP and WebSocket client com.a.a.* (real I/O).
package com.a.a.c;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Replacement for the scrambled async HTTP/WebSocket client (com.a.a.*): m = Headers of a
 * response. a(name) = the value, names matched ignoring case; a header sent several times gives
 * its values joined by ",". Null when absent.
 */
public class m {
	private final List<String[]> lines = new ArrayList<String[]>();

	m(Map<String, List<String>> fields) {
		for (Map.Entry<String, List<String>> field : fields.entrySet()) {
			// The status line comes under the null name.
			if (field.getKey() == null)
				continue;
			for (String value : field.getValue())
				lines.add(new String[] { field.getKey(), value });
		}
	}

	public String a(String name) {
		StringBuilder values = null;
		String wanted = name.toLowerCase(Locale.ROOT);
		for (String[] line : lines) {
			if (line[0].toLowerCase(Locale.ROOT).equals(wanted)) {
				if (values == null)
					values = new StringBuilder(line[1]);
				else
					values.append(',').append(line[1]);
			}
		}
		return values == null ? null : values.toString();
	}
}
