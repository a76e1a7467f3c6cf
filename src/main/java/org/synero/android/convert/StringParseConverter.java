/*
 * Jackson deserializer that lets a String-typed property receive a whole JSON object or array as
 * text. For a scalar token it returns that token's text. For START_OBJECT or START_ARRAY it reads
 * tokens and counts nesting depth, rebuilding compact JSON text as it goes. It appends a comma
 * after each value and strips the trailing comma before each closing bracket.
 */
package org.synero.android.convert;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class StringParseConverter extends JsonDeserializer<String> {
	@Override
	public String deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {

		int objectnum = 0;
		StringBuffer sb = new StringBuffer();
		sb.append(jp.getText());
		if (jp.getCurrentToken() == JsonToken.START_OBJECT
				|| jp.getCurrentToken() == JsonToken.START_ARRAY) {
			objectnum++;
			JsonToken tok;
			while (objectnum != 0) {
				tok = jp.nextToken();
				if (jp.getCurrentToken() == JsonToken.START_OBJECT
						|| jp.getCurrentToken() == JsonToken.START_ARRAY) {
					objectnum++;
					sb.append(jp.getText());
				} else if (tok == JsonToken.FIELD_NAME) {// fieldname
					sb.append(String.format("\"%s\":", jp.getText()));
				} else if (tok == JsonToken.VALUE_STRING) {
					sb.append(String.format("\"%s\",", jp.getText()));
				} else if (tok == JsonToken.VALUE_NUMBER_FLOAT) {
					sb.append(String.format("%s,", jp.getText()));
				} else if (tok == JsonToken.VALUE_NUMBER_INT) {
					sb.append(String.format("%s,", jp.getText()));
				} else if (tok == JsonToken.VALUE_TRUE
						|| tok == JsonToken.VALUE_FALSE) {
					sb.append(String.format("%s,", jp.getBooleanValue()));
				} else if (tok == JsonToken.VALUE_NULL) {
					sb.append(jp.getText()+",");
				} else if (tok == JsonToken.END_OBJECT
						|| tok == JsonToken.END_ARRAY) {
					if (sb.charAt(sb.length() - 1) == ',')
						sb.delete(sb.length() - 1, sb.length());
					sb.append(jp.getText());
					sb.append(",");
					objectnum--;
				}
			}
			// Each closing bracket is followed by a comma, so the outermost one is removed here.
			// For {"a":1} the buffer {"a":1}, becomes {"a":1}.
			sb.delete(sb.length() - 1, sb.length());
			return sb.toString();
		} else {
			return sb.toString();
		}
	}

}
