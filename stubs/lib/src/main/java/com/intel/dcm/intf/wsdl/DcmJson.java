/*
 * Stand-in part of the missing DCM web-service client: the JSON form of the Dcm port calls, shared by the client
 * (Dcm_Service) and the server stand-in. A call is {"method": name, "args": [...]} with the arguments in the order
 * and with the Java types of the Dcm method's parameters; the answer is {"result": value} (absent or null for
 * void) or {"fault": "message"}. Dates (XMLGregorianCalendar, Calendar) travel as xsd:dateTime strings, enums of
 * this package as their value().
 */
package com.intel.dcm.intf.wsdl;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * encodeCall and decodeAnswer share one Gson whose adapters handle calendars and this package's
 * enums, while enums of other packages keep Gson's default form. decodeAnswer checks for a
 * non-null fault before anything else, then gives null for void methods and, for an absent or null
 * result, false, 0 or 0L for boolean, int or long returns and null otherwise. An enum string that
 * fromValue() rejects is reported by the adapter as an IOException naming the type, and the
 * DatatypeFactory is created once, under the class lock, on first use.
 */
public final class DcmJson {
	public static final Gson GSON = new GsonBuilder()
			.registerTypeHierarchyAdapter(XMLGregorianCalendar.class, new XmlCalendarAdapter().nullSafe())
			.registerTypeHierarchyAdapter(Calendar.class, new CalendarAdapter().nullSafe())
			.registerTypeAdapterFactory(new EnumByValueFactory())
			.serializeNulls()
			.create();

	private static DatatypeFactory datatypeFactory;

	public static synchronized DatatypeFactory datatypeFactory() {
		if (datatypeFactory == null) {
			try {
				datatypeFactory = DatatypeFactory.newInstance();
			} catch (DatatypeConfigurationException e) {
				throw new IllegalStateException(e);
			}
		}
		return datatypeFactory;
	}

	public static XMLGregorianCalendar toXml(Calendar calendar) {
		if (calendar == null) {
			return null;
		}
		GregorianCalendar gregorianCalendar = new GregorianCalendar(calendar.getTimeZone());
		gregorianCalendar.setTimeInMillis(calendar.getTimeInMillis());
		return datatypeFactory().newXMLGregorianCalendar(gregorianCalendar);
	}

	public static String encodeCall(Method method, Object[] args) {
		JsonObject call = new JsonObject();
		call.addProperty("method", method.getName());
		JsonArray array = new JsonArray();
		Type[] types = method.getGenericParameterTypes();
		for (int i = 0; i < types.length; i++) {
			array.add(GSON.toJsonTree(args[i], types[i]));
		}
		call.add("args", array);
		return GSON.toJson(call);
	}

	public static Object decodeAnswer(Method method, String body) throws Exception_Exception {
		JsonObject answer = JsonParser.parseString(body).getAsJsonObject();
		if (answer.has("fault") && !answer.get("fault").isJsonNull()) {
			throw new Exception_Exception(answer.get("fault").getAsString());
		}
		JsonElement result = answer.get("result");
		if (method.getReturnType() == void.class) {
			return null;
		}
		if (result == null || result.isJsonNull()) {
			return defaultValue(method.getGenericReturnType());
		}
		return GSON.fromJson(result, method.getGenericReturnType());
	}

	public static Object defaultValue(Type type) {
		if (type == boolean.class) {
			return Boolean.FALSE;
		}
		if (type == int.class) {
			return Integer.valueOf(0);
		}
		if (type == long.class) {
			return Long.valueOf(0L);
		}
		return null;
	}

	private static class XmlCalendarAdapter extends TypeAdapter<XMLGregorianCalendar> {
		@Override
		public void write(JsonWriter out, XMLGregorianCalendar value) throws IOException {
			out.value(value.toXMLFormat());
		}

		@Override
		public XMLGregorianCalendar read(JsonReader in) throws IOException {
			return datatypeFactory().newXMLGregorianCalendar(in.nextString());
		}
	}

	private static class CalendarAdapter extends TypeAdapter<Calendar> {
		@Override
		public void write(JsonWriter out, Calendar value) throws IOException {
			out.value(toXml(value).toXMLFormat());
		}

		@Override
		public Calendar read(JsonReader in) throws IOException {
			return datatypeFactory().newXMLGregorianCalendar(in.nextString()).toGregorianCalendar();
		}
	}

	/** Enums of this package as their value() string, read back with fromValue(). */
	private static class EnumByValueFactory implements TypeAdapterFactory {
		@Override
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
			final Class<? super T> rawType = typeToken.getRawType();
			if (!rawType.isEnum() || !rawType.getPackage().getName().equals(DcmJson.class.getPackage().getName())) {
				return null;
			}
			return (TypeAdapter<T>) new TypeAdapter<Enum>() {
				@Override
				public void write(JsonWriter out, Enum value) throws IOException {
					if (value == null) {
						out.nullValue();
						return;
					}
					try {
						out.value((String) rawType.getMethod("value").invoke(value));
					} catch (ReflectiveOperationException e) {
						throw new IOException(e);
					}
				}

				@Override
				public Enum read(JsonReader in) throws IOException {
					if (in.peek() == JsonToken.NULL) {
						in.nextNull();
						return null;
					}
					String value = in.nextString();
					try {
						return (Enum) rawType.getMethod("fromValue", String.class).invoke(null, value);
					} catch (ReflectiveOperationException e) {
						throw new IOException("Unknown " + rawType.getSimpleName() + ": " + value, e);
					}
				}
			};
		}
	}
}
