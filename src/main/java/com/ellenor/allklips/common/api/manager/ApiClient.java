/*
 * Builds and shares the app's Retrofit REST layer. A static initializer reads two endpoint URLs
 * from manifest metadata and creates one RestAdapter per Provider. Both adapters use one OkHttp
 * client with a disk cache, one Gson converter, a background HTTP pool and main-thread callbacks.
 * getService turns an annotated BaseApi subclass into a cached wrapper around a Retrofit proxy
 * from the adapter its annotation names. Only the ATK adapter adds headers through
 * HeaderInterceptor and routes failures through ApiErrorHandler, which may post a delayed re-login
 * or clear-task intent to the main handler; AuthManager feeds the bearer token in through
 * setAuthToken.
 */
package com.ellenor.allklips.common.api.manager;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.ellenor.allklips.AllKlipsApp;
import com.ellenor.allklips.common.api.ApiErrors;
import com.ellenor.allklips.common.api.ApiService;
import com.ellenor.allklips.common.api.BaseApi;
import com.ellenor.allklips.common.api.Provider;
import com.ellenor.allklips.common.api.TopicRepository;
import com.ellenor.allklips.common.data.ResultResponse;
import com.ellenor.allklips.common.model.Gender;
import com.ellenor.allklips.common.model.KlipsAndTopics;
import com.ellenor.allklips.common.model.klip.Author;
import com.ellenor.allklips.common.model.topic.MapTopic;
import com.ellenor.allklips.common.analytics.Analytics;
import com.ellenor.allklips.common.tracking.Client;
import com.ellenor.allklips.common.tracking.DummyCache;
import com.ellenor.allklips.common.util.AppUtils;
import com.ellenor.allklips.common.util.DateHelper;
import com.ellenor.allklips.common.util.EnumTypeAdapter;
import com.ellenor.allklips.common.util.Logger;
import com.ellenor.allklips.common.util.ReflectionFactory;
import com.ellenor.allklips.common.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.android.MainThreadExecutor;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

@SuppressWarnings("unchecked")
public final class ApiClient {
    private static final AbstractMap<Class<? extends BaseApi>, BaseApi<?>> services;
    private static final AbstractMap<Provider, RestAdapter> adaptersByProvider;
    private static final HeaderInterceptor headerInterceptor;
    /**
     * Weak references let createHttpClient and createGson hand back the instances built at startup
     * while something else still holds them, and build fresh ones once those are collected.
     */
    private static Reference<OkHttpClient> okHttpClientRef;
    private static Reference<Gson> gsonRef;

    static {
        // Created first because the ATK adapter below takes it, and its constructor already
        // computes the first Accept-Language value.
        headerInterceptor = new HeaderInterceptor();

        final Bundle bundle = AppUtils.getMetaData();
        final String atkUrl = bundle.getString("atkApiUrl");
        final String pictorUrl = bundle.getString("pictorApiUrl");
        // Both URLs are required; a missing one fails class initialization, so the first use of
        // ApiClient throws ExceptionInInitializerError and later uses fail with
        // NoClassDefFoundError.
        if (atkUrl == null || pictorUrl == null) {
            throw new RuntimeException("Could not find API URLs");
        }

        // gsonRef and okHttpClientRef are still null here, so both calls build fresh instances;
        // the references are reassigned at the end of this block.
        final Gson gson = createGson();
        final OkHttpClient okHttpClient = createHttpClient();
        // One pool serves both adapters, and its threads come from RetrofitThreadFactory so HTTP
        // work runs at background priority; MainThreadExecutor delivers callbacks on the UI
        // thread.
        final ExecutorService httpExecutor = Executors.newCachedThreadPool(RetrofitThreadFactory.getInstance());
        final Executor callbackExecutor = new MainThreadExecutor();
        // Both adapters send requests through this single Client, which wraps the OkClient
        // together with a DummyCache.
        final Client client = new Client(new OkClient(okHttpClient), new DummyCache());
        final GsonConverter converter = new GsonConverter(gson);

        final RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;
        final RestAdapter atkAdapter = new RestAdapter.Builder()
                .setEndpoint(atkUrl).setClient(client)
                .setConverter(converter)
                .setRequestInterceptor(headerInterceptor)
                .setErrorHandler(new ApiErrorHandler())
                .setExecutors(httpExecutor, callbackExecutor)
                .setLogLevel(logLevel)
                .build();
        // The Pictor adapter has no request interceptor or error handler, so its calls carry no
        // version, language or Authorization header, and its failures skip the 401/403 handling.
        final RestAdapter pictorAdapter = new RestAdapter.Builder()
                .setEndpoint(pictorUrl).setClient(client)
                .setConverter(converter)
                .setExecutors(httpExecutor, callbackExecutor)
                .setLogLevel(logLevel)
                .build();

        // services caches service wrappers by class. adaptersByProvider
        // holds the two adapters keyed by Provider.
        services = new HashMap<Class<? extends BaseApi>, BaseApi<?>>(8);
        // getService fails with IllegalStateException for any provider not put into this map.
        adaptersByProvider = new EnumMap<Provider, RestAdapter>(Provider.class);
        adaptersByProvider.put(Provider.ATK, atkAdapter);
        adaptersByProvider.put(Provider.PICTOR, pictorAdapter);

        okHttpClientRef = new WeakReference<OkHttpClient>(okHttpClient);
        gsonRef = new WeakReference<Gson>(gson);
    }

    /**
     * Sizes the HTTP disk cache as one fiftieth of the total size of the filesystem holding
     * directory, clamped to 5–50 MiB. Example: a 1 GiB volume gives 1073741824 / 50 = 21474836
     * bytes, about 20.5 MiB, which is kept; a 100 MiB volume gives 2 MiB, which is raised to 5
     * MiB.
     */
    private static long calculateCacheSize(File directory) {
        long size = 5 * 1024 * 1024;
        try {
            // If StatFs throws IllegalArgumentException for a path it cannot read, size stays at
            // the 5 MiB floor.
            StatFs statFs = new StatFs(directory.getAbsolutePath());
            //noinspection deprecation
            long available = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                    ? statFs.getBlockCount()
                    : statFs.getBlockCountLong());
            //noinspection deprecation
            size = available * (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                    ? statFs.getBlockSize() : statFs.getBlockSizeLong()) / 50;
        } catch (IllegalArgumentException ignored) {
        }
        return Math.max(Math.min(size, 50 * 1024 * 1024), 5 * 1024 * 1024);
    }

    /**
     * Recomputes Accept-Language from the current default locale, which also updates the header
     * the ATK interceptor sends. The value is then copied to TopicRepository, which sends it as
     * the lang query of its requests. getService creates that wrapper if it does not exist yet.
     */
    public static void applyLocaleHeader() {
        if (headerInterceptor != null) {
            final String acceptLanguage = headerInterceptor.buildAcceptLanguage();
            getService(TopicRepository.class).language = acceptLanguage;
        }
    }

    /**
     * Returns the shared OkHttp client while it is still reachable. Otherwise it builds one with a
     * disk cache in the http folder under the app cache dir, a 15 s connect timeout and a 20 s
     * read timeout, and remembers it weakly.
     */
    public static OkHttpClient createHttpClient() {
        OkHttpClient client = okHttpClientRef == null ? null : okHttpClientRef.get();
        if (client == null) {
            client = new OkHttpClient();

            final File dir = new File(AllKlipsApp.getInstance().getCacheDir(), "http");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            client.setCache(new Cache(dir, calculateCacheSize(dir)));
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            client.setReadTimeout(20, TimeUnit.SECONDS);

            okHttpClientRef = new WeakReference<OkHttpClient>(client);
        }

        return client;
    }

    /**
     * Returns the shared Gson while it is still reachable. Otherwise it builds one with the app's
     * adapters for Date, Gender, MapTopic, KlipsAndTopics and Author.AuthorStatus; the last is an
     * EnumTypeAdapter given AuthorStatus.NONE as its default.
     */
    public static Gson createGson() {
        Gson gson = gsonRef == null ? null : gsonRef.get();
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateHelper.DateTypeAdapter())
                    .registerTypeAdapter(Gender.class, new Gender.GenderAdapter())
                    .registerTypeAdapter(MapTopic.class, new MapTopic.MapTopicDeserializer())
                    .registerTypeAdapter(KlipsAndTopics.class, new KlipsAndTopics.KlipsAndTopicsDeserializer())
                    .registerTypeAdapter(Author.AuthorStatus.class, new EnumTypeAdapter<Author.AuthorStatus>(Author.AuthorStatus.class, Author.AuthorStatus.NONE));

            gson = builder.create();
            gsonRef = new WeakReference<Gson>(gson);
        }

        return gson;
    }

    /**
     * Returns the cached wrapper for type, creating it on first request. The ApiService annotation
     * supplies the Retrofit interface and the Provider. The matching adapter builds a proxy for
     * that interface, and ReflectionFactory calls the constructor of type that takes one argument
     * of that interface. Throws IllegalArgumentException without the annotation and
     * IllegalStateException for a provider with no adapter.
     */
    public static <S extends BaseApi> S getService(Class<S> type) {
        final BaseApi<?> candidate = services.get(type);
        if (candidate != null) {
            return (S) candidate;
        }

        final ApiService apiService = type.getAnnotation(ApiService.class);
        if (apiService == null) {
            throw new IllegalArgumentException(type + " does not have configuration with " + ApiService.class);
        }

        final Class apiType = apiService.apiType();
        final RestAdapter restAdapter = adaptersByProvider.get(apiService.provider());
        if (restAdapter == null) {
            throw new IllegalStateException("Unknown API class: apiType=" + apiService.provider() + ", class=" + apiType);
        }

        final BaseApi<?> service = (BaseApi<?>) ReflectionFactory
                .of(type)
                .withParameterTypes(new Class[] { apiType })
                .newInstance(restAdapter.create(apiType));
        // A null from ReflectionFactory becomes a RuntimeException; nothing is cached in that
        // case, so a later call tries again.
        if (service == null) {
            throw new RuntimeException("Failed to create api service: class=" + type);
        }
        services.put(type, service);

        return (S) service;
    }

    /**
     * Error handler of the ATK adapter. It reacts to 401, and to a 403 with a particular error
     * code, by scheduling a runnable on the main handler. It reports each failure it sees to
     * Analytics and returns the original RetrofitError so callbacks still receive it.
     */
    static final class ApiErrorHandler implements ErrorHandler {
        private static Runnable unauthorized;
        private static Runnable upgrade;

        @Override public Throwable handleError(RetrofitError cause) {
            // Stays -1 when no response arrived, such as on a network failure.
            int status = -1;
            final Response response = cause.getResponse();
            if (response != null) {
                status = response.getStatus();
                switch (status) {
                    case 401: {
                        Logger.logDebugAndTrack("Unauthorized: " + response.getUrl(), cause);
                        if (unauthorized == null) {
                            unauthorized = UnauthorizedRunnable.getInstance();
                        }
                        // 4444 is the Message.what key, not a delay. While a message with that key
                        // is queued, further 401s add nothing, so a burst of failing calls leads
                        // to a single UnauthorizedRunnable run.
                        postDelayed(4444, unauthorized);
                        break;
                    }
                    case 403: {
                        Logger.logDebugAndTrack("Incompatible app version: 39", cause);
                        final ResultResponse resultResponse = ApiErrors.parseBody(cause, ResultResponse.class);
                        // Only a parsable body whose error code is exactly 4030101 schedules
                        // UpgradeRunnable; other 403s are just logged and tracked.
                        if (resultResponse != null && resultResponse.getErrorCode() == 4030101) {
                            if (upgrade == null) {
                                upgrade = UpgradeRunnable.getInstance();
                            }
                            postDelayed(1111, upgrade);
                        }
                    }
                }
            }

            final Analytics analytics = Analytics.getInstance();
            // The tracked text reads like status=401, networkError=false, url=..., with status -1
            // when no response arrived.
            analytics.trackError(new StringBuilder().append("status=").append(status)
                    .append(", networkError=").append(cause.getKind() == RetrofitError.Kind.NETWORK)
                    .append(", url=").append(cause.getUrl()).toString(), null);
            return cause;
        }

        /**
         * Posts runnable to the main handler after a fixed 500 ms, tagged with postKey as
         * Message.what. hasMessages checks that key, so a pending post is not duplicated, while
         * one that has already run does not block a new one.
         */
        private static void postDelayed(int postKey, Runnable runnable) {
            final Handler handler = AllKlipsApp.getMainHandler();
            if (!handler.hasMessages(postKey)) {
                final Message message = Message.obtain(handler, runnable);
                message.what = postKey;
                handler.sendMessageDelayed(message, 500);
            }
        }

        /**
         * Releases the AuthManager singleton with a local logout before launching the intent, so
         * the next getInstance reloads from preferences. FLAG_UPDATE_CURRENT lets a repeated
         * request code reuse the existing PendingIntent with the new intent's extras.
         */
        static void sendPendingIntent(int requestCode, Intent intent) {
            AuthManager.release(true);
            final PendingIntent pendingIntent = PendingIntent.getActivity(AllKlipsApp.getInstance(), requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                Logger.logWarningAndTrack("Pending intent canceled", e);
            }
        }
    }

    /**
     * Adds the ATK headers to each request of the ATK adapter: X-ATK-Version fixed at 39,
     * Accept-Language when the locale has a language, and Authorization once setAuthToken has
     * stored a bearer value.
     */
    private static final class HeaderInterceptor implements RequestInterceptor {
        /**
         * Holds the full header value including the Bearer prefix, or null to send no
         * Authorization header; within this class only setAuthToken writes it.
         */
        String authorization;
        private String acceptLanguage;

        HeaderInterceptor() {
            buildAcceptLanguage();
        }

        /**
         * Rebuilds the value from Locale.getDefault and stores it for intercept as the language
         * plus the lower-cased country. So en_US gives en-us, and a locale with no country gives
         * just the language; an empty language yields null and suppresses the header.
         */
        final String buildAcceptLanguage() {
            final Locale locale = Locale.getDefault();
            if (!StringUtils.isEmpty(locale.getLanguage())) {
                final StringBuilder builder = new StringBuilder();
                builder.append(locale.getLanguage());
                if (!StringUtils.isEmpty(locale.getCountry())) {
                    builder.append('-').append(locale.getCountry().toLowerCase(locale));
                }
                acceptLanguage = builder.toString();
            } else {
                acceptLanguage = null;
            }
            return acceptLanguage;
        }

        @Override public final void intercept(RequestFacade request) {
            request.addHeader("X-ATK-Version", "39");
            if (acceptLanguage != null) {
                request.addHeader("Accept-Language", acceptLanguage);
            }

            if (authorization != null) {
                request.addHeader("Authorization", authorization);
            }
        }
    }

    /**
     * A null or empty token clears the header; otherwise abc becomes Bearer abc on every later ATK
     * request.
     */
    static void setAuthToken(String token) {
        headerInterceptor.authorization = StringUtils.isEmpty(token) ? null : "Bearer " + token;
    }
}
