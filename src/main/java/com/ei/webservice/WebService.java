/*
 * Builds HTTP requests from parameters, headers, resource ids and optional query pairs, sends them
 * through a shared OkHttp client, and reports the lifecycle to a WebServiceListener. There are
 * three entry points. start() enqueues the call, and OkHttp calls back onResponse or onFailure.
 * startSynchronous() runs the same path on the calling thread. initReactiveStream() wraps a
 * blocking execute in an RxJava Single and hands the body to a parser. Every path starts with the
 * same steps: add the default parameter and header, drop duplicates, check connectivity, then
 * build the Request. Every failure goes through handleConnectionExceptions, which ends with
 * serviceFinished(true). The running flag and publishHandler are shared state, and they decide
 * whether listener callbacks fire and on which thread.
 */
package com.ei.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ei.EIApplication;
import com.ei.extensions.JavaCompatCollection;
import com.ei.session.EISessionManager;
import com.ei.utils.Log;
import com.ei.utils.ManifestUtils;
import com.ei.utils.ObserverService;
import com.ei.utils.ResourcesUtils;
import com.ei.utils.ThreadUtils;
import com.ei.utils.acra.AcraExtensionKt;
import com.ei.utils.acra.Loglevel;
import com.ei.webservice.exceptions.ConnectionException;
import com.ei.webservice.exceptions.NetworkException;
import com.ei.webservice.exceptions.ServiceException;
import com.ei.webservice.exceptions.WebServiceException;
import com.ei.webservice.utils.WebServiceUtils;
import com.ei.webservices.parsers.reactive.ReactiveStreamFileDownLoader;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import org.acra.ACRA;
import org.xml.sax.InputSource;

/**
 * Our Asynchronous WebService class, which uses OkHttp to send HTTP requests
 */
public abstract class WebService implements Callback {

    /**
     * Form media type that getMediaType returns by default, so EIFormBody is labelled as
     * URL-encoded UTF-8 unless a subclass overrides it.
     */
    protected static final MediaType MEDIA_TYPE_URL_ENCODED_UTF8 = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");

    /**
     * Used to Execute a Call, we use the .enqueue(Callback) from this method
     */
    private Call call;

    /**
     * When true, the request carries "connection: close", and handleConnectionExceptions stops
     * telling the listener about errors, though serviceFinished still runs.
     */
    private boolean disconnect;
    /**
     * Set once by startSynchronous and never reset, so later start() calls on this instance also
     * execute on the calling thread without a publish handler.
     */
    private boolean synchronousCall = false;
    /**
     * Filled from each response before the success check, so they also hold values for non-2xx
     * responses that end in an error.
     */
    private Headers responseHeaderFields;
    private int responseHttpCode;

    private final WebServiceListener wsListener;

    private final List<RequestParameter> requestParameters;
    private final List<Pair<String, String> > optionalUrlParameters;
    private final List<Pair<String, String> > resourcesIds;
    /**
     * Unlike requestParameters, this list is not cleared by serviceFinished, so a restarted
     * instance keeps earlier headers, and deduplication stops the default Accept header from
     * piling up.
     */
    private final List<Pair<String, String> > headerParameters = new ArrayList<>();

    protected boolean dontNotifyError = false; // default value is false (notify error)
    protected Handler publishHandler = null; // publish handler to dispatch on user thread.
    /**
     * Set true by serviceStarted and false by serviceFinished or interrupt; the failure paths read
     * it to tell a real error from a cancellation.
     */
    private boolean running = false;
    protected String url;

    //Settings basiques constructeur
    public WebService(String url, WebServiceListener wsListener) {
        this.wsListener = wsListener;
        this.url = url;

        this.requestParameters = new ArrayList<>();
        this.optionalUrlParameters = new ArrayList<>();
        this.resourcesIds = new ArrayList<>();
    }

    public WebService(String url, WebServiceListener wsListener, boolean disconnect) {
        this(url, wsListener);

        this.disconnect = disconnect;
    }

    /**
     * A null value is sent as an empty header value rather than being skipped.
     */
    public void addHeaderParameters(String name, Object value) {
        if(value == null) {
            this.headerParameters.add(new Pair<>(name, ""));
        } else {
            this.headerParameters.add(new Pair<>(name, value.toString()));
        }
    }

    /**
     * Parameters without a content type go through the name/value path in WebServiceUtils; typed
     * ones are added to the list unchanged.
     */
    public void addParameter(RequestParameter parameter) {
        if(parameter.getContentType() == null) {
            addParameter(parameter.name, parameter.value);
        } else {
            this.getRequestParameters().add(parameter);
        }
    }

    @Nullable
    public HttpUrl getHttpUrl() {
        // For methods that may carry a body, such as POST, PUT and DELETE, request parameters stay
        // in the body, so the URL is returned as is when there are no optional URL pairs.
        String completeUrl = WebServiceUtils.getCompleteURL(getBaseUrl(), url, getResourcesIds());
        HttpUrl httpUrl = HttpUrl.parse(completeUrl);
        List<Pair<String, String> > optionalUrlParameters = getOptionalUrlParameters();

        if(HttpMethod.permitsRequestBody(getHttpMethod().toString()) && (optionalUrlParameters == null || optionalUrlParameters.isEmpty())) {
            return httpUrl;
        }

        HttpUrl.Builder url = httpUrl.newBuilder();

        // For GET, only parameters with a non-empty name and a non-empty String value become query
        // pairs; for example q="x" plus optional p="1" gives ?q=x&p=1, while an Integer value is
        // left out.
        if(!HttpMethod.permitsRequestBody(getHttpMethod().toString())) {
            for(RequestParameter parameter : getRequestParameters()) {
                if(parameter.name != null && parameter.name.length() != 0 && parameter.value != null && parameter.value instanceof String && !((String)parameter.value).isEmpty()) {
                    url.addQueryParameter(parameter.name, (String) parameter.value);
                }
            }
        }

        if(optionalUrlParameters != null && !optionalUrlParameters.isEmpty()) {
            for(Pair<String, String> parameter : optionalUrlParameters) {
                url.addQueryParameter(parameter.first, parameter.second);
            }
        }

        return url.build();
    }

    @Nullable
    public RequestBody getRequestBody() {
        // Returns null for GET. When there are no parameters, POST and PUT get an empty body
        // because OkHttp requires one, while DELETE gets no body.
        if(!HttpMethod.permitsRequestBody(getHttpMethod().toString())) {
            return null;
        }

        List<RequestParameter> parameters = getRequestParameters();
        if(parameters == null || parameters.isEmpty()) {
            if(HttpMethod.requiresRequestBody(getHttpMethod().toString())) {
                return RequestBody.create(null, new byte[0]);
            }

            return null;
        }

        FormBody.Builder formBody = new FormBody.Builder();
        for(RequestParameter parameter : parameters) {
            String name = parameter.name;
            // Each value is cast to String and null becomes "", so every parameter reaching this
            // point must hold a String or null.
            String value = parameter.value == null ? "" : (String)parameter.value;

            formBody.add(name, value);
        }

        return new EIFormBody(formBody.build(), getMediaType());
    }

    /**
     * Add to the WebService the default parameter : media type
     */
    public void addDefaultParameters() {
        // Added again on every start; removeDuplicateHeadersAndParameters then filters the list by
        // name before the request is built.
        getRequestParameters().add(new RequestParameter("_media","AN")); // Always send Parameter : "_media = AN" to every services.
    }

    public void addDefaultHeaders() {
        // Appended after any caller headers, so the deduplication that keeps the first entry per
        // name lets a caller-set Accept header win.
        headerParameters.add(new Pair<>("Accept", "text/html,application/xml,application/json"));
    }

    /**
     * This is the base URL (ie: http://xxxx.xxx.xx/) to use to send the WebService
     * @return the base URL
     */
    public abstract String getBaseUrl();

    public abstract boolean needsAuthentication();

    public DealWithResponseStrategyInterface getDealWithResponseStrategy(final Headers headerFields) {
        return DealWithResponseDefaultStrategy.getStrategy(headerFields);
    }

    @NonNull
    public String getUserAgent() {
        // Produces a string such as
        // "AndroidVersion:<release>;Model:<model>;AppVersion:<versionName>;resolution:<value>" and
        // sends it as the User-Agent header on every request.
        StringBuilder userAgentBuilder = new StringBuilder();
        userAgentBuilder.append("AndroidVersion:");
        userAgentBuilder.append(Build.VERSION.RELEASE);
        userAgentBuilder.append(";Model:");
        userAgentBuilder.append(Build.MODEL);
        userAgentBuilder.append(";AppVersion:");
        userAgentBuilder.append(ManifestUtils.getVersionName(EIApplication.getResourcesContext()));
        userAgentBuilder.append(";resolution:");
        userAgentBuilder.append(ResourcesUtils.INSTANCE.getResolution(EIApplication.getApplication()));

        return userAgentBuilder.toString();
    }

    @Nullable
    public WebServiceListener getWsListener() {
        // When no listener was given, a new logging listener is returned on each call, so callers
        // never get null here.
        if(wsListener == null) {
            return new WebServiceListener() {
                @Override
                public void onError(final WebServiceException exception, final WebService webService) {
                    Log.e("Sending onError to a fake webServiceListener for service " + webService.getClass().getName());
                    Log.e(exception);
                }

                @Override
                public void onServiceFinished(final WebService webService) {
                    Log.w("Sending onServiceFinished to a fake webServiceListener for service " + webService.getClass().getName());
                }

                @Override
                public void onServiceStarted(final WebService webService) {
                    Log.w("Sending onServiceStarted to a fake webServiceListener for service " + webService.getClass().getName());
                }
            };
        }
        
        return wsListener;
    }

    /**
     * WebService Error Management.
     * 
     * @param error
     *            Error thrown above
     */
    public void handleConnectionExceptions(@NonNull Throwable error, boolean wasRunning, HttpUrl httpUrl) {
        // Crash reporting is off unless a subclass overrides shouldReportConnectionException; the
        // report is sent from a new thread so the caller is not blocked.
        if(shouldReportConnectionException(error, wasRunning, httpUrl)) {
            String className = getClass().getSimpleName();
            String cancel = wasRunning ? "" : "CANCELLED ";

            final String description = className + " " + cancel + error.getMessage() + " " + getLogcrashAdditionalInfo();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AcraExtensionKt.handleSilentException(ACRA.getErrorReporter(), error, Loglevel.WARNING, description);
                }
            }).start();
        }

        // If the call was cancelled (wasRunning false), the error is only reported and never
        // reaches the listener. Non-WebServiceException errors are wrapped in a
        // ConnectionException; when the message is null it becomes "Could not connect to <url>".
        if(wasRunning) {
            Log.e(error);

            if(!isDisconnected()) {
                String message;

                if(error instanceof WebServiceException) {
                    notifyErrorToListener((WebServiceException) error, this);
                } else {
                    if(error.getMessage() != null) {
                        message = error.getMessage();
                    } else {
                        message = "Could not connect to " + httpUrl;
                    }

                    notifyErrorToListener(new ConnectionException(message, error), this);
                }
            }
        }

        // Runs on every path, including cancellation, so the listener always receives
        // onServiceFinished and requestParameters are cleared.
        serviceFinished(true);
    }

    /**
     * Returns null by default.
     */
    public WebServiceException handleCustomWebServiceException(WebServiceResponseInterface response) {
        return null;
    }

    /**
     * This method is used to know if the exception needs to go to crashlogs or not, override and return true if
     * you want to get a crash event for that particular exception type.
     *
     * @param e
     * @param wasRunning
     * @param url
     * @return true if exception should go to crashlogs
     */
    public boolean shouldReportConnectionException(@NonNull Throwable e, boolean wasRunning, @Nullable HttpUrl url) {
        return false;
    }

    public String getLogcrashAdditionalInfo() {
        return "";
    }

    public final boolean isDisconnected() {
        return disconnect;
    }

    private void checkHttpPrefixPresence() throws Exception {
        WebServiceUtils.getCompleteURL(getBaseUrl(), url, getResourcesIds());
    }

    public MediaType getMediaType() {
        return MEDIA_TYPE_URL_ENCODED_UTF8;
    }

    /**
     * Only checks whether the active network reports connected; it does not reach the server.
     */
    private boolean hasNetworkConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) EIApplication.getResourcesContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = cm.getActiveNetworkInfo();
        return activeNet != null && activeNet.isConnected();
    }

    /**
     * Same request assembly as start(), but it throws instead of notifying the listener and leaves
     * running unchanged; used only by the reactive path.
     */
    private void init() throws NetworkException {
        addDefaultParameters();
        addDefaultHeaders();

        removeDuplicateHeadersAndParameters();

        if(!hasNetworkConnectivity()) {
            throw new NetworkException("Device has no network connectivity.", null);
        }

        Request.Builder builder = new Request.Builder();
        builder.url(getHttpUrl());
        for (Pair<String, String> header : headerParameters) {
            builder.addHeader(header.first, header.second);
        }

        if(isDisconnected()) {
            builder.addHeader("connection", "close");
        }

        builder.addHeader("User-Agent", getUserAgent());

        builder.method(getHttpMethod().name(), getRequestBody());

        Request request = builder.build();
        call = getOkhttpClient().newCall(request);
    }

    private void removeDuplicateHeadersAndParameters() {
        // distinctBy keeps the first entry per name, and retainAll then removes every entry not
        // equal to one of those survivors.
        this.requestParameters.retainAll(JavaCompatCollection.Companion.distinctBy(this.requestParameters, new Function1<RequestParameter, Object>() {
            @Override
            public Object invoke(RequestParameter requestParameter) {
                return requestParameter.name;
            }
        }));

        // android.util.Pair compares both fields, so a later header with the same name and a
        // different value is dropped, while an exact repeat of the first one is kept.
        this.headerParameters.retainAll(JavaCompatCollection.Companion.distinctBy(this.headerParameters, new Function1<Pair<String, String>, Object>() {
            @Override
            public Object invoke(Pair<String, String> pair) {
                return pair.first;
            }
        }));
    }

    public boolean allowAllHttpCodes() {
        return false;
    }

    public Boolean shouldCheckRh7Migration() {
        return false;
    }

    public WebServiceParser<? extends WebServiceResponseInterface>  getParserForReactiveStream() {
        return null;
    }

    public FileDownloader< ? extends WebServiceResponseInterface> getParserForFileDownload() {
        return ReactiveStreamFileDownLoader.Companion.create();
    }

    public Single<? extends WebServiceResponseInterface> initReactiveStream() {
       // Nothing runs until the Single is subscribed; init() and the blocking execute() then run
       // on the subscribing thread. running is never set on this path, so errors reach
       // handleConnectionExceptions as cancelled and are not passed to the listener.
       Single<InputSource> OkHttpCallToSaxInputSource =  Single.<InputSource>create(e -> {
            Response response = null;

            try {
                init();

                response = call.execute();

                responseHeaderFields = response.headers();
                responseHttpCode = response.code();

                // Refreshes the session timer once a response has arrived, before its status code
                // is checked.
                EISessionManager.updateSessionTimer();
                
                // permit each WEBSERVICE to decide wether or not the response is acceptable
                if(!response.isSuccessful() && !allowAllHttpCodes()) {
                    IOException throwable = new IOException("Unexpected code: " + response);

                    // A non-2xx response without allowAllHttpCodes emits the IOException and also
                    // finishes the service as an error.
                    handleConnectionExceptions(throwable, running, getHttpUrl());

                    e.onError(throwable);
                    return;
                }

                final InputSource inputSource = new InputSource(new BufferedInputStream(response.body().byteStream()));
                // Charset choice order: getEncoding() override, then the charset in Content-Type
                // (for example "text/xml; charset=ISO-8859-1" gives ISO-8859-1), then UTF-8.
                if(getEncoding() != null) {
                    inputSource.setEncoding(getEncoding());
                } else if (response.body().contentType() != null && response.body().contentType().charset() != null) {
                    inputSource.setEncoding(response.body().contentType().charset().name());
                } else {
                    inputSource.setEncoding("UTF-8");
                }

                // When the check is enabled, the header must equal "true" exactly. Otherwise a
                // silent report is logged and the Single fails with ServiceException code -1.
                if (shouldCheckRh7Migration() && !"true".equals(responseHeaderFields.get("isRH7"))) {
                    String message = "Webservice : " + url + " is not migrated on RH7";
                    ServiceException exception = new ServiceException(-1, message);
                    Exception silentException = new Exception(message);

                    AcraExtensionKt.handleSilentException(ACRA.getErrorReporter(), silentException, Loglevel.WARNING, "Migration.RH7.Error");
                    e.onError(exception);
                    return;

                }

                e.onSuccess(inputSource);
            } catch (Exception exception) {
                handleConnectionExceptions(exception, running, getHttpUrl());
                e.onError(exception);
            } finally {
                // The body is closed in finally, after onSuccess returns and also after any error.
                if(response != null) {
                    response.body().close();
                }
            }
        });


        Single<? extends WebServiceResponseInterface> resultWebServiceResponse = OkHttpCallToSaxInputSource.flatMap(new Function<InputSource, SingleSource<? extends WebServiceResponseInterface>>() {
            @Override
            public SingleSource<? extends WebServiceResponseInterface> apply(final InputSource inputSource) {
                // File responses, as judged from the headers, go to the file downloader. Every
                // other response goes to getParserForReactiveStream, which returns null by
                // default, so a subclass using this path has to override it.
                if(FileDownloadUtils.isResponseAFile(responseHeaderFields)) {
                    FileDownloader<? extends WebServiceResponseInterface> fileDownLoader = getParserForFileDownload();
                    return fileDownLoader.parse(inputSource, responseHeaderFields);
                }

                return getParserForReactiveStream().parse(inputSource, responseHeaderFields);
            }
        });

        return resultWebServiceResponse;
    }

    public boolean isReturnCodeSuccess(int returnCode) {
        // 0 counts as success by default; subclasses may redefine it.
        return 0 == returnCode;
    }


    /**
     * Whether the given return code requests a new session.
     * @param returnCode
     * @return false by default
     */
    public boolean isReturnCodeRequestingNewSession(int returnCode) {
        return false;
    }

    public Integer getExpireReturnCode() {
        // Default return code that marks an expired session.
        return 1;
    }

    /**
     * This method is used by the default InputStream parser to extract the encoding of the response if
     * this has to be forced for instance.
     *
     * @return null by default, so the response charset (or UTF-8 when there is none) is used
     */
    public String getEncoding() {
        return null;
    }

    /**
     * Cancel this Webservice if it is running
     */
    public synchronized void interrupt() {
        // Setting running to false before cancel makes the resulting onFailure pass
        // wasRunning=false, so the listener gets onServiceFinished but no onError.
        if (running) {
            running = false;
            call.cancel();
        }
    }

    /**
     * Execute the webService synchronously, thread will be blocked until WebService finished.
     * /!\ unsafe method, don't directly interact with the webservice with your ui thread
     */
    public void startSynchronous() {
        // Blocks on execute(), so it refuses the main thread and refuses a second run while one is
        // in progress.
        if (ThreadUtils.isMainThread()) {
            throw new IllegalThreadStateException("Cannot run a synchronous WebService in the MainThread");
        }

        if (isRunning()) {
            throw new IllegalStateException("WebService is already Running, cannot start it twice in a synchronous call");
        }

        this.synchronousCall = true;
        this.start();
    }

    public void start(boolean dontNotifyError){
        this.dontNotifyError = dontNotifyError;
        start();
    }

    /**
     * synchronized so that two threads cannot both pass the running check and build two calls on
     * one instance.
     */
    public synchronized void start() {
        try {
            if (running) {
                Log.w("this instance of " + getClass().getSimpleName() + " is already running");
                return;
            }

            if(!synchronousCall) {
                // The Handler binds to the calling thread's Looper, so async listener callbacks
                // are posted back to the thread that called start.
                publishHandler = new Handler();
            }

            // Marks running before any checks, so that later failures count as real errors and
            // reach the listener.
            serviceStarted();

            addDefaultParameters();
            addDefaultHeaders();

            removeDuplicateHeadersAndParameters();

            if(!hasNetworkConnectivity()) {
                NetworkException exception = new NetworkException("Device has no network connectivity.", null);

                Log.e(exception);

                notifyErrorToListener(exception, this);
                // The missing-network case notifies and finishes directly, without going through
                // handleConnectionExceptions.
                serviceFinished(true);
                return;
            }

            Request.Builder builder = new Request.Builder();
            builder.url(getHttpUrl());
            for (Pair<String, String> header : headerParameters) {
                builder.addHeader(header.first, header.second);
            }

            if(isDisconnected()) {
                builder.addHeader("connection", "close");
            }

            builder.addHeader("User-Agent", getUserAgent());

            builder.method(getHttpMethod().name(), getRequestBody());

            Request request = builder.build();
            this.call = getOkhttpClient().newCall(request);

            if(synchronousCall) {
                try {
                    // Synchronous mode calls onResponse or onFailure on the current thread, as
                    // OkHttp would do for an enqueued call.
                    onResponse(this.call, this.call.execute());
                } catch (IOException exception) {
                    this.onFailure(this.call, exception);
                }
            } else {
                this.call.enqueue(this);
            }
        } catch (Throwable t) {
            Log.e(t);

            // Catches anything thrown while building or sending the request, including runtime
            // errors from URL or body construction, so the service still finishes.
            handleConnectionExceptions(t, running, getHttpUrl());
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        handleConnectionExceptions(e, running, getHttpUrl());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            responseHeaderFields = response.headers();
            responseHttpCode = response.code();

            // permit each WEBSERVICE to decide wether or not the response is acceptable
            if (!response.isSuccessful() && !allowAllHttpCodes()) {
                throw new IOException("Unexpected code: " + response);
            }

            // Reading the body is delegated to a strategy chosen from the response headers; the
            // body is closed in finally once the strategy returns.
            DealWithResponseStrategyInterface responseStrategy = getDealWithResponseStrategy(response.headers());
            responseStrategy.onResponse(this, call, response);
        } catch (Exception e) {
            // Cancels the call before reporting; wasRunning still reflects whether interrupt had
            // already run.
            call.cancel();
            handleConnectionExceptions(e, running, getHttpUrl());
        } finally {
            response.body().close();
        }
    }

    /**
     * Parse the webService response.
     *
     * @param inputStream
     */
    public abstract boolean parseResponse(final InputSource inputStream);

    /**
     * POST by default; the method decides whether parameters go in the body or the query string.
     */
    public HTTP_METHOD getHttpMethod() {
        return HTTP_METHOD.POST;
    }

    public OkHttpClient getOkhttpClient() {
        return EIApplication.getApplication().getOkHttpClient();
    }

    public void notifyErrorToListener(final WebServiceException exception, final WebService webService) {
        // With a handler, the error is posted to the thread that started the service; without one
        // (synchronous or reactive), the listener is called on the current thread.
        if (publishHandler != null) {
            publishHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyErrorToListenerRunnable(exception, webService);
                }
            });

        } else {
            notifyErrorToListenerRunnable(exception, webService);
        }
    }

    private void notifyErrorToListenerRunnable(WebServiceException exception, WebService webService) {
        getWsListener().onError(exception, webService);
    }
    
    /**
     * This method is called automatically when {@link #start() start} begins. It notifies the
     * listener that the webservice is about to be processed.
     */
    public void serviceStarted() {
        // running is set at once on the calling thread, even when the listener callback is posted
        // for later.
        running = true;
        if (publishHandler != null) {
            publishHandler.post(new Runnable() {
                @Override
                public void run() {
                    serviceStartedRunnable();
                }
            });
        } else {
            serviceStartedRunnable();
        }
    }

    private final void serviceStartedRunnable() {
        getWsListener().onServiceStarted(this);
    }

    /**
     * This method is called automatically when the service ends. It notifies the listener and
     * clears the request parameters.
     */
    public void serviceFinished(final boolean isError) {
        // running is cleared and requestParameters are emptied immediately, before the posted
        // listener callback runs; a reused instance must add its parameters again.
        running = false;
        if (publishHandler != null) {
            publishHandler.post(new Runnable() {
                @Override
                public void run() {
                    serviceFinishedRunnable(isError);
                }
            });
        } else {
            serviceFinishedRunnable(isError);
        }

        if(requestParameters != null) {
            requestParameters.clear();
        }
    }

    private void serviceFinishedRunnable(boolean isError) {
        getWsListener().onServiceFinished(this);
        if(isError) {
            // Error completions reach ObserverService only when dontNotifyError is false;
            // successes are always published under the class name.
            if(!dontNotifyError){
                ObserverService.notifyError(this.getClass().getName());
            }
        } else {
            ObserverService.notify(this.getClass().getName());
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Creates the publish handler without starting the service, meant to be used when mocking a WS.
     */
    public void mockStart() {
        // Lets code that fakes this service's results use the same posting path as a real start.
        publishHandler = new Handler();
    }

    public static enum HTTP_METHOD {GET, POST, PUT, DELETE}

    public void addParameter(String name, Object value) {
        // These helpers write straight into the shared lists that getHttpUrl, getRequestBody and
        // the deduplication step read.
        WebServiceUtils.addParameter(getRequestParameters(), name, value);
    }

    public void addOptionalUrlParameter(String name, Object value) {
        WebServiceUtils.addOptionalUrlParameter(getOptionalUrlParameters(), name, value);
    }

    public void addRessourceIdentifier(String resourcesName, String id) {
        WebServiceUtils.addResourceIdentifier(getResourcesIds(), resourcesName, id);
    }

    public List<RequestParameter> getRequestParameters() {
        return requestParameters;
    }

    public List<Pair<String, String>> getResourcesIds() {
        return resourcesIds;
    }

    public List<Pair<String, String>> getOptionalUrlParameters() {
        return optionalUrlParameters;
    }

    public List<Pair<String, String>> getHeaderParameters() {
        return headerParameters;
    }

    public Headers getResponseHeaderFields() {
        return responseHeaderFields;
    }

    public int getResponseHttpCode() {
        return responseHttpCode;
    }
}
