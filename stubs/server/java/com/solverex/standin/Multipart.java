package com.solverex.standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Reads a multipart/form-data body: text parts become parameters, file parts are kept in the
 * store's uploads and their indexes listed under the parameter "files" (comma-joined).
 */
class Multipart {

	static void parse(byte[] body, String contentType, Map<String, String> params, Store store) {
		String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		StringBuilder files = new StringBuilder();
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=")) {
				store.uploads.add(content.getBytes(StandardCharsets.ISO_8859_1));
				files.append(files.length() == 0 ? "" : ",").append(store.uploads.size() - 1);
			} else {
				params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		params.put("files", files.toString());
	}
}
