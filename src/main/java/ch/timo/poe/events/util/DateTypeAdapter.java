package ch.timo.poe.events.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Reads the API's date strings through the format it is given. A string that does not parse is a
 * Gson parse error.
 */
public class DateTypeAdapter implements JsonDeserializer<Date> {

	private final DateFormat format;

	public DateTypeAdapter(final DateFormat format) {
		this.format = format;
	}

	@Override
	public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
		try {
			return format.parse(json.getAsString());
		} catch (final ParseException e) {
			throw new JsonSyntaxException(json.getAsString(), e);
		}
	}
}
