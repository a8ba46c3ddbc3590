package com.ei.webservice.utils;

import android.text.TextUtils;
import android.util.Pair;

import com.ei.containers.Date;
import com.ei.utils.Log;
import com.ei.webservice.RequestParameter;
import com.ei.webservice.json.JSONUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities class providing some methods to manipulate and transform information used by webservices.
 * Most of our business specific calls are already done in this class.
 */
public class WebServiceUtils {

    /**
     * Private constructor : this class only provide static methods
     */
    private WebServiceUtils(){
    }

    /**
     * Add an Object to a JSON Parameter Map if its value it not null. Additionally, the map is not added if name
     * or objectToAdd is null.
     * Integer, Double, Boolean and Long values are added as they are, other objects are serialized with Gson.
     *
     * @param jsonParams  the jsonParams Map
     * @param name        the name of the object to add
     * @param objectToAdd the object to add
     */
    public static void addJSONParameter(final Map<String, Object> jsonParams, final String name, final Object objectToAdd) {
        if (jsonParams == null) {
            return;
        }

        if (name == null) {
            return;
        }

        if (objectToAdd == null) {
            return;
        }

        // Only these four types keep their JSON type. Everything else, String included, is stored
        // as Gson JSON text: "abc" is stored as "\"abc\"", and getJsonParameters strips the quotes
        // again. A Float or BigDecimal therefore ends up as a JSON string.
        if (objectToAdd instanceof Integer || objectToAdd instanceof Double || objectToAdd instanceof Boolean || objectToAdd instanceof Long){
            jsonParams.put(name, objectToAdd);
        }
        else{
            //not a standard object, serialize with GSON
            final String jsonObject = JSONUtils.getEIGsonParser().toJson(objectToAdd);
            jsonParams.put(name, jsonObject);
        }
    }

    /**
     * Add the parameter to the list; a null value is added as a null entry.
     *
     * @param list  the list to add the parameter to
     * @param key   The key of the parameter
     * @param value The value of the parameter
     */
    public static void addOptionalUrlParameter(final List<Pair<String, String>> list, final String key, final Object value) {
        if (value == null) {
            // A null value still adds an entry, with a null value, rather than being skipped.
            list.add(new Pair<String, String>(key, null));
        } else if (value instanceof Date) {
            // Dates use the web service date format; every other type uses String.valueOf().
            list.add(new Pair<String, String>(key, ((Date)value).format(Date.CLASSIC_WS_DATE_FORMATTER, null)));
        } else {
            list.add(new Pair<String, String>(key, String.valueOf(value)));
        }
    }

    /**
     * Add the parameter to the list
     *
     * @param list  the list to add the parameter to
     * @param key   the key of the parameter
     * @param value the value of the parameter
     */
    public static void addParameter(final List<RequestParameter> list, final String key, final Object value) {
        if (value == null) {
            list.add(new RequestParameter(key, null));
        } else if (value instanceof Date) {
            list.add(new RequestParameter(key, ((Date)value).format(Date.CLASSIC_WS_DATE_FORMATTER, null)));
        } else if (value instanceof Collection<?>) {
            // Each element becomes its own parameter under the same key: ids with [1, 2] gives
            // ids=1 and ids=2. An empty collection adds nothing, elements are not date-formatted,
            // and a null element becomes "null".
            for (Object o : (Collection<?>)value) {
                list.add(new RequestParameter(key, String.valueOf(o)));
            }
        } else {
            list.add(new RequestParameter(key, String.valueOf(value)));
        }
    }

    /**
     * Add the resource identifier if not null of empty to a list of parameters
     *
     * @param parameters             The list of parameters to add this identifier to
     * @param resourceIdentifierName the resource identifier name
     * @param resourceIdentifierKey  the resource identifier value
     */
    public static void addResourceIdentifier(final List<Pair<String, String>> parameters, final String resourceIdentifierName, final String resourceIdentifierKey) {
        // Only the value is checked; a null name is still added.
        if (resourceIdentifierKey == null || resourceIdentifierKey.length() == 0) { return; }
        parameters.add(new Pair<String, String>(resourceIdentifierName, resourceIdentifierKey));
    }

    /**
     * convert a JSONObject or JSONArray result as String to the corresponding JSONObject or JSONArray.
     * A result wrapped in quotes is returned without its quotes; any other result, or one that
     * failed to be converted, is returned as the String itself.
     *
     * @param  result The WS result to convert
     * @return A JSONObject or JSONArray containing the result of a webservice or just a String
     */
    private static Object convertStringObject(final String result) {
        Object contentObject = result;
        String transformedResult = result;

        try {
            // Strips one pair of surrounding quotes, e.g. "\"abc\"" becomes "abc". Nothing inside
            // is unescaped.
            if (result.startsWith("\"") && result.endsWith("\"")) {
                // result is string, not a json object
                contentObject = result.substring(1, result.length()-1);
                transformedResult = result.substring(1, result.length()-1);
            }
            else if (result.startsWith("{") && result.endsWith("}")) {
                contentObject = new JSONObject(result);
            }
            else if (result.startsWith("[") && result.endsWith("]")) {
                contentObject = new JSONArray(result);
            }
        }
        catch (JSONException e) {
            Log.e("Converting String to JSONObject or JSONArray failed");
            Log.e(e);
            // A malformed object or array text falls back to the raw string through
            // getCorrectValue().
            contentObject = null;
        }

        // return JSONObject or JSONArray contentObject otherwise the String result
        return getCorrectValue(transformedResult, contentObject);
    }

    /**
     * get the correct value in order to be used by the GSON.
     *
     * @param pureResult              the raw input for webservice
     * @param resultStartingWithColon the converted object, or null if the conversion failed
     * @return resultStartingWithColon if not null, otherwise pureResult
     */
    private static Object getCorrectValue(final String pureResult, final Object resultStartingWithColon) {
        return resultStartingWithColon != null ? resultStartingWithColon : pureResult;
    }

    public static String getAddUrlParametersSeparator(String currentUrl) {
        URI uri = null;
        try {
            uri = URI.create(currentUrl);
        } catch (Exception e) {}
        // "&" only when the URL parses and already has a query part; an unparsable URL gets "?".
        return uri == null || uri.getRawQuery() == null ? "?" : "&";
    }
    /**
     * @param baseUrl URL of the webservice
     * @param additionalPart Part to concatenate
     *                       urlParam are the parameters to insert at the right place in the url (between the correct "/"). If this method is used all the url parts has to bet at the right place in additionalPart only (here wsProperties holds only the server part of the url)
     * @return complete URL to web-service
     */
    @Deprecated
    public static String getCompleteURL(String baseUrl, String additionalPart, final List<Pair<String, String>> urlParam){
        String finalUrl;
        final int lastSlashIndex = additionalPart.lastIndexOf("/");
        String lastKey = null;
        // Without a baseUrl, additionalPart is used unchanged when it has no slash or there are no
        // parameters.
        if (baseUrl == null && (lastSlashIndex == -1 || urlParam.isEmpty())) {
            Log.w("BaseUrl is null, switching in compatibility mode. baseUrl must be non-null");
            finalUrl = additionalPart;
        } else {
            if (baseUrl == null) {
                Log.w("BaseUrl is null, switching in compatibility mode. baseUrl must be non-null");
                // removing old added parameter
                finalUrl = additionalPart.substring(0, lastSlashIndex);
                for (final Pair<String, String> pair : urlParam){
                    finalUrl = finalUrl.concat("/").concat(pair.first).concat("/").concat(pair.second);
                    lastKey = pair.first;
                }
                if (!additionalPart.substring(lastSlashIndex + 1).equals(lastKey)){
                    finalUrl = finalUrl.concat(additionalPart.substring(lastSlashIndex));
                }
            } else if (urlParam.isEmpty()) {
                finalUrl = baseUrl.concat(additionalPart);
            } else {
                String before;
                String after = null;
                final int hint = additionalPart.indexOf("?");
                // A query at index 0 means the whole additionalPart is kept as the query suffix.
                if (hint == 0) {
                    before= "";
                    after = additionalPart;
                } else if (hint > 0) {
                    before = additionalPart.substring(0, hint);
                    after = additionalPart.substring(hint);
                } else {
                    before = additionalPart;
                }
                String[] partBefore = TextUtils.split(before, "/");
                List<String> newUrl = new ArrayList<>();
                for (String aSplittedPartBefore : partBefore) {
                    // Empty segments from leading, trailing or doubled slashes are dropped, so the
                    // rebuilt path has single slashes.
                    if (!TextUtils.isEmpty(aSplittedPartBefore)) {
                        newUrl.add(aSplittedPartBefore);
                    }
                }
                // Each missing key is inserted at the front. "/accounts/list?x=1" with (acc, 12)
                // and (page, 2) gives baseUrl + "/acc/12/page/2/accounts/list?x=1".
                for (int i = urlParam.size() - 1; i>=0; --i) { // Looping in reverse order to keep the original parameters order
                    final Pair<String, String> pair = urlParam.get(i);
                    // The first matching segment anywhere in the path is used, including a value
                    // inserted on an earlier pass. For "/accounts/list" with (accounts, 12), the
                    // result is "/accounts/12/list".
                    final int keyIdx = newUrl.indexOf(pair.first);
                    if (keyIdx > -1) {
                        newUrl.add(keyIdx + 1, pair.second);
                    } else {
                        newUrl.add(0, pair.first);
                        newUrl.add(1, pair.second);
                    }
                }
                finalUrl = baseUrl.concat("/" + TextUtils.join("/", newUrl));
                if (after != null) {
                    finalUrl += after;
                }
            }
        }
        return finalUrl;
    }

    /**
     * Converts an HashMap to a JsonObject and returns its string equivalent
     * @param jsonParams
     * @return The string value of the json object
     * @throws JSONException
     */
    public static String getJsonParameters(final Map<String, Object> jsonParams, boolean acceptsJSONArray) throws JSONException {
        JSONObject jsonResponse = new JSONObject();
        if (jsonParams != null) {
            // With a single entry, the null and empty filter below does not apply. A value holding
            // JSON object text becomes the whole body instead of being nested: {"data":
            // "{\"a\":1}"} gives {"a":1}.
            if (jsonParams.size() == 1 && !acceptsJSONArray) {
                Map.Entry<String, Object> entry = jsonParams.entrySet().iterator().next();
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String) {
                    Object jo = convertStringObject((String)value);
                    if (jo instanceof JSONObject) {
                        jsonResponse = (JSONObject)jo;
                    } else {
                        jsonResponse.put(key, jo);
                    }
                } else {
                    jsonResponse.put(key, value);
                }
            } else {
                Iterator<String> i = jsonParams.keySet().iterator();
                while(i.hasNext()) {
                    final String key = i.next();

                    // Skips null or empty keys, null values, and values whose text form is empty,
                    // such as "".
                    if (key == null || key.length() == 0 || jsonParams.get(key) == null || String.valueOf(jsonParams.get(key)).length() == 0) {
                        //bypass null and empty keys and values
                        continue;
                    }
                    Object value = jsonParams.get(key);
                    if (value instanceof String) {
                        jsonResponse.put(key, convertStringObject((String)value));
                    } else {
                        jsonResponse.put(key, value);
                    }
                }
            }
        }
        // A null or empty map gives "{}".
        return jsonResponse.toString();
    }
}
