package com.ei.webservice.json;

import com.ei.containers.Amount;
import com.ei.containers.Date;
import com.ei.containers.amount.EIDecimal;
import com.ei.containers.ribIban.RibIbanContainer;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * A class containing 5 {@link JsonDeserializer} and {@link JsonSerializer} for our custom objects.
 * An IbanDeserializer to unmarshall an {@link com.ei.containers.ribIban.RibIbanContainer} object
 * An IntegerDeserializer to unmarshall an Integer object
 * An EIAmountDeserializer to unmarshall an {@link com.ei.containers.Amount} object
 * An EIDecimalDeserializer to unmarshall an {@link EIDecimal} object
 * A DateDeserializer to unmarshall an {@link com.ei.containers.Date} object
 *
 * To add a better way to marshall and unmarshall your object, simple refer to
 * {@link JSONUtils#addTypeAdapter(Type, Object)} or extend the one of the Deserializers present in
 * this class
 */
public class EIJSONDeserializer {

    /**
     * A {@link JsonDeserializer} for the {@link RibIbanContainer} object
     */
    public static class IbanJSONDeserializer implements JsonDeserializer<RibIbanContainer>, JsonSerializer<RibIbanContainer>{

        @Override
        public RibIbanContainer deserialize(JsonElement json, Type typeOfT,
                                            JsonDeserializationContext context) throws JsonParseException {
            // A number, boolean, object or array becomes an empty container instead of raising a
            // parse error.
            if(json.isJsonPrimitive() && json.getAsJsonPrimitive().isString())
                return new RibIbanContainer(json.getAsString());
            return new RibIbanContainer("");
        }

        @Override
        public JsonElement serialize(RibIbanContainer src, Type typeOfSrc, JsonSerializationContext context) {
            // A null raw value is written as "" rather than JSON null, so the field always carries
            // a string.
            if (src.getRawValue() != null)
                return new JsonPrimitive(src.getRawValue());
            else
                return new JsonPrimitive("");
        }
    }

    /**
     * A {@link JsonDeserializer} for the {@link Integer} object
     */
    public static class IntegerJSONDeserializer implements JsonDeserializer<Integer>{

        @Override
        public Integer deserialize(JsonElement json, Type typeOfT,
                                   JsonDeserializationContext context) throws JsonParseException {
            // Reads through the string form, so both 42 and "42" parse. A decimal such as 4.5
            // throws NumberFormatException, and an object or array fails in getAsJsonPrimitive().
            return Integer.valueOf(json.getAsJsonPrimitive().getAsString());
        }
    }

    /**
     * A {@link JsonDeserializer} for the {@link Amount} object
     */
    public static class EIAmountJSONDeserializer implements JsonDeserializer<Amount> , JsonSerializer<Amount> {

        @Override
        public Amount deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
            // A JSON string is passed without its quotes.
            if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
                return Amount.parse(json.getAsString());
            }
            // Anything else is passed as its JSON text, e.g. a bare number 12.5 arrives as "12.5".
            return Amount.parse(json.toString());
        }

        @Override
        public JsonElement serialize(Amount src, Type typeOfSrc, JsonSerializationContext context) {
            // Always written as a JSON string in the web service format, never as a JSON number.
            return new JsonPrimitive(Amount.WEBSERVICE_AMOUNT_FORMATTER.format(src));
        }
    }

    /**
     * A {@link JsonDeserializer} for the {@link EIDecimal} object
     */
    public static class EIDecimalDeserializer implements JsonDeserializer<EIDecimal>, JsonSerializer<EIDecimal>{

        @Override
        public EIDecimal deserialize(JsonElement json, Type typeOfT,
                                     JsonDeserializationContext context) throws JsonParseException {
            // Accepts a number or a numeric string. BigDecimal keeps the exact digits, with no
            // double rounding.
            return new EIDecimal(json.getAsJsonPrimitive().getAsBigDecimal());
        }

        @Override
        public JsonElement serialize(EIDecimal eiDecimal, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(eiDecimal.getBigDecimal());
        }
    }

    /**
     * A {@link JsonDeserializer} for the {@link Date} object
     */
    public static class DateJSONDeserializer implements JsonDeserializer<Date>, JsonSerializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type typeOfT,
                                JsonDeserializationContext context) throws JsonParseException {
            return Date.parse(json.getAsJsonPrimitive().getAsString());
        }

        @Override
        public JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
            // Uses the same CLASSIC_WS_DATE_FORMATTER as the URL parameters built in
            // WebServiceUtils.
            return new JsonPrimitive(date.format(Date.CLASSIC_WS_DATE_FORMATTER));
        }
    }
}
