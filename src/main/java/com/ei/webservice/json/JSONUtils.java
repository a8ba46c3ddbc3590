package com.ei.webservice.json;

import com.ei.containers.Amount;
import com.ei.containers.Date;
import com.ei.containers.amount.EIDecimal;
import com.ei.containers.ribIban.RibIbanContainer;
import com.ei.utils.Log;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;
import com.ei.webservice.exceptions.ServiceException;
import com.ei.webservice.exceptions.SessionException;
import com.ei.webservice.exceptions.WebServiceException;
import com.ei.webservice.exceptions.XmlParserException;
import com.ei.webservices.WebServiceResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.InputSource;

public class JSONUtils {

    /** Map containing, the type adapter for Gson parsing */
    public static final Map<Type, Object> gsonTypeAdapter = new LinkedHashMap<Type, Object>();

    static {
        // Runs when the class loads, so the defaults are in the map before the first
        // getEIGsonParser() call.
        setDefaultTypeAdapters();
    }

    /**
     * This {@link Gson} object is not meant to be public cause, the json serialisation used
     * by our webservice implies the use of a Type adapter, such as
     * {@link EIJSONDeserializer.IntegerJSONDeserializer} if our webservice is returning an Integer which
     * might not always be the case </br>
     * <b>Do not use it (gson.toJson(<myObject>)) thru that object as it is, the serialised JSON object
     * won't be accepted by our webservice cause it won't follow our designed JSON scheme</b>
     */
    private static Gson gson;

    /**
     * Return the Google GsonJSONParser if not null or create a new one.<br/>
     * Since Gson cannot resolve {@link Amount}, {@link com.ei.containers.Date} and other EI
     * specific containers,
     * the JSON Parser is parametrized with the EI {@link EIJSONDeserializer}'s parsers
     * @see EIJSONDeserializer
     * @return the Gson JSON Parser
     */
    public static Gson getEIGsonParser(){
        // Lazy creation is not synchronized; two threads may each build an instance from the same
        // adapter map.
        if (gson == null) {
            GsonBuilder parser = new GsonBuilder();
            // The map is read only when gson is built. Later addTypeAdapter or
            // setDefaultTypeAdapters calls take effect only after resetGson().
            for(Map.Entry<Type, Object> entry : gsonTypeAdapter.entrySet()){
                parser.registerTypeAdapter(entry.getKey(), entry.getValue());
            }
            parser.disableHtmlEscaping();
            gson = parser.create();
        }

        return gson;
    }


    /**
     * Parse an InputSource of a WS response with the given parser and notify the listener in case
     * of errors
     * @param inputSource        the InputSource to parse
     */
    public static boolean parseInputSourceAndHandleErrors(JSONParser<?> parser, final InputSource inputSource, WebServiceListener ws_listener, WebService webService) {
        boolean success = false;
        try{
            parseInputSource(parser, inputSource);
            success = true;
        }catch(final Exception e){
            // Any exception, read errors included, is reported as an XmlParserException, and false
            // is returned.
            webService.notifyErrorToListener(new XmlParserException(e.getMessage(), e), webService);
        }
        return success;
    }

    /**
     * Parse an InputSource of a WS response with the given parser and notify the listener in case of
     * errors AND for the eventual default errors. Success of the web service depends on the parsing
     * success AND on the default errors.
     * @param parser            the parser to use
     * @param inputSource       the InputSource to parse
     */
    public static boolean parseInputSourceAndHandleErrorsAndDefaultMessages(JSONParser<? extends WebServiceResponse> parser, final InputSource inputSource, WebServiceListener ws_listener, WebService webService) {
        try{
            parseInputSource(parser, inputSource);
            // A null response, e.g. from an empty body, counts as a parse failure, so the return
            // code checks below never dereference null.
            if (parser.getWebServiceResponse() == null) {
                throw new IOException("Empty web service response");
            }
        }catch(final Exception e){
            webService.notifyErrorToListener(new XmlParserException(e.getMessage(),e), webService);
            return false;
        }

        // Order of checks: success code, then a custom exception, then session expiry, then a
        // generic ServiceException. A failure notifies the listener exactly once; a success
        // notifies nothing.
        if (webService.isReturnCodeSuccess(parser.getWebServiceResponse().getReturnCode())) {
            return true;
        }

        // A custom exception defined by the web service for this response takes precedence over
        // the session and generic handling.
        final WebServiceException lastCustomException = webService.handleCustomWebServiceException(parser.getWebServiceResponse());
        if (lastCustomException != null) {
            webService.notifyErrorToListener(lastCustomException, webService);
            return false;
        } else if ((webService.getExpireReturnCode() != null && webService.getExpireReturnCode().equals(parser.getWebServiceResponse().getReturnCode()))
                   || webService.isReturnCodeRequestingNewSession(parser.getWebServiceResponse().getReturnCode())) {
            // Reached when the return code equals the expire code, which may be null, or when the
            // service asks for a new session.
            webService.notifyErrorToListener(new SessionException(parser.getWebServiceResponse().getMessage(), null), webService);
            return false;
        } else {
            webService.notifyErrorToListener(new ServiceException(parser.getWebServiceResponse().getReturnCode(), parser.getWebServiceResponse().getMessage(), null), webService);
            return false;
        }
    }


    /**
     * parse the input source with the given parser
     */
    public static void parseInputSource(JSONParser<?> parser, InputSource inputSource) throws IOException {
        final long start = System.currentTimeMillis();
        BufferedReader br;
        // A byte stream takes precedence and is always decoded as UTF-8, whatever encoding the
        // InputSource declares. With neither stream set, the BufferedReader constructor throws
        // NullPointerException.
        if(inputSource.getByteStream()!=null){
            BufferedInputStream bis = new BufferedInputStream(inputSource.getByteStream());
            bis.mark(1000000); // Save current position.
            br = new BufferedReader(new InputStreamReader(bis,"UTF-8"));
        }else{
            br = new BufferedReader(inputSource.getCharacterStream());
        }
        StringBuilder responseStrBuilder = new StringBuilder();
        String inputStr;
        // readLine() drops line terminators and each line is rejoined with \n, so \r\n becomes \n
        // and the text always ends with \n.
        while ((inputStr = br.readLine()) != null){
            responseStrBuilder.append(inputStr);
            responseStrBuilder.append("\n");
        }
        Log.d("read response in "+(System.currentTimeMillis()-start));
        final long startParse = System.currentTimeMillis();

        parser.parseWebServiceResponse(responseStrBuilder.toString());
        Log.d("parse response in "+(System.currentTimeMillis()-startParse));
    }



    /**
     * Add type adapter for JSON serialisation
     * @param type the type to register
     * @param actualParser the parser implementing {@link com.google.gson.JsonSerializer} or {@link com.google.gson.JsonDeserializer}
     */
    public static void addTypeAdapter(final Type type, Object actualParser){
        // Replaces any adapter already registered for the same type.
        gsonTypeAdapter.put(type, actualParser);
    }
    /**
     * Clear current type adatper for JSON serialisation
     */
    public static void clearTypeAdapters(){
        gsonTypeAdapter.clear();
    }
    /**
     * Add default type adapter for JSON serialisation.</br>
     * They are:</br>
     * {@link Amount}.class -> new {@link EIJSONDeserializer.EIAmountJSONDeserializer}()</br>
     * {@link com.ei.containers.Date}.class ->  new {@link EIJSONDeserializer.DateJSONDeserializer}()</br>
     * {@link java.lang.Integer} -> Integer.class -> {@link EIJSONDeserializer.IntegerJSONDeserializer}()</br>
     * {@link EIDecimal} -> new {@link EIJSONDeserializer.EIDecimalDeserializer}()</br>
     *  {@link com.ei.containers.ribIban.RibIbanContainer} -> {@link EIJSONDeserializer.IbanJSONDeserializer}()</br>
     */
    public static void setDefaultTypeAdapters(){
        // Clearing first drops every custom adapter added before this call.
        clearTypeAdapters();
        gsonTypeAdapter.put(Amount.class, new EIJSONDeserializer.EIAmountJSONDeserializer());
        gsonTypeAdapter.put(Date.class, new EIJSONDeserializer.DateJSONDeserializer());
        gsonTypeAdapter.put(Integer.class, new EIJSONDeserializer.IntegerJSONDeserializer());
        gsonTypeAdapter.put(EIDecimal.class, new EIJSONDeserializer.EIDecimalDeserializer());
        gsonTypeAdapter.put(RibIbanContainer.class, new EIJSONDeserializer.IbanJSONDeserializer());
    }

    /**
     * Reset the gson object
     */
    public static void resetGson(){
        // The next getEIGsonParser() call rebuilds the parser from the current adapter map.
        gson = null;
    }
}
