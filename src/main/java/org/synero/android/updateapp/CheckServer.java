/*
 * Fetches the version JSON from the configured URL with an HTTP GET and maps it onto VersionResult
 * with Jackson. Newlines become spaces and the ends are trimmed before parsing; parse and I/O
 * errors propagate to the caller.
 */
package org.synero.android.updateapp;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.synero.android.updateapp.model.VersionResult;
import org.synero.android.util.ApacheHttpUtil;

public class CheckServer {

	private String rootUrl;

	public CheckServer(String url) {
		rootUrl = url;
	}

	public VersionResult getUpdateMessage() throws JsonParseException,
			JsonMappingException, IOException {

		String result = ApacheHttpUtil.methodGet(rootUrl);

		// 去除json中的回车和首尾空格，值里的空格保留
		result = StringUtils.replaceChars(result, '\n', ' ');
		result = StringUtils.trim(result);

		// 解析json
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(result, VersionResult.class);
	}
}
