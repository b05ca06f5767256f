package ru.yandex.speechkit;

import android.content.Context;

import o.axb;

import ru.yandex.speechkit.internal.DefaultLocationProvider;
import ru.yandex.speechkit.internal.EventLoggerImpl;
import ru.yandex.speechkit.internal.SKLog;

/**
 * Java side of the SpeechKit settings. Most accessors call native code directly, so init must
 * succeed before they are used.
 */
public class BaseSpeechKit {
    private LocationProvider locationProvider = null;
    private EventLoggerImpl eventLogger = new EventLoggerImpl();


    protected BaseSpeechKit() {
    }

    /**
     * Инициализирует SpeechKit с DefaultLocationProvider.
     *
     * @param context контекст приложения
     * @param apiKey  ключ для доступа к Yandex Speechkit Cloud API
     */
    public void init(Context context, String apiKey) throws BaseSpeechKit$LibraryInitializationException {
        init(context, apiKey, new DefaultLocationProvider(context));
    }

    /**
     * Инициализирует SpeechKit с заданным LocationProvider.
     *
     * @param context          контекст приложения
     * @param apiKey           ключ для доступа к Yandex Speechkit Cloud API
     * @param locationProvider источник местоположения
     */
    public void init(Context context, String apiKey, LocationProvider locationProvider) throws BaseSpeechKit$LibraryInitializationException {
        SKLog.logMethod();
        // The provider is stored before loading, so it stays set even if init then throws.
        this.locationProvider = locationProvider;

        try {
            // Any Throwable from loading, including linkage errors, is wrapped in the checked
            // exception, and native_init is then not reached.
            axb.a(context, "YandexSpeechKitJni.3.12.2");
        } catch (Throwable e) {
            throw new BaseSpeechKit$LibraryInitializationException(e);
        }

        // The native side receives the application context, not the one passed in, so it outlives
        // any Activity.
        native_init(context.getApplicationContext(), apiKey);
    }

    /**
     * Устанавливает визуально уникальную строку для идентификации приложения
     *
     * @param uuid визуально уникальная строка для идентификации приложения
     */
    public void setUuid(String uuid) {
        native_setUuid(uuid);
    }

    /**
     * Возвращает ключ API
     *
     * @return ключ API
     */
    public String getApiKey() {
        return native_getApiKey();
    }

    /**
     * Возвращает визуально уникальную строку для идентификации приложения
     *
     * @return визуально уникальная строка для идентификации приложения
     */
    public String getUuid() {
        return native_getUuid();
    }

    /**
     * Устанавливает путь для дампов
     *
     * @param dumpPath путь к папке
     */
    public void setDumpPath(String dumpPath) {
        native_setDumpPath(dumpPath);
    }

    /**
     * Возвращает путь для дампов
     *
     * @return путь к папке
     */
    public String getDumpPath() {
        return native_getDumpPath();
    }

    /**
     * Установка уровня логирования
     *
     * @param level уровень логирования
     */
    public void setLogLevel(BaseSpeechKit$LogLevel level) {
        // Set log level both on native and java side
        native_setLogLevel(level.ordinal());
        // The native side gets the ordinal, so reordering the BaseSpeechKit$LogLevel constants
        // changes the level it receives.
        SKLog.setLogLevel(level);
    }


    public Context getContext() {
        return (Context) native_getContext();
    }

    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public EventLoggerImpl getEventLogger() {
        return eventLogger;
    }

    public void setEventLogger(EventLogger eventLogger) {
        // The wrapper always takes the new external logger. The native side gets the wrapper, or
        // null to detach when the argument is null.
        this.eventLogger.setExternalLogger(eventLogger);

        if (eventLogger == null) {
            native_setEventLogger(null);
        } else {
            native_setEventLogger(this.eventLogger);
        }
    }

    /**
     * Переопределяет deviceId
     * @param deviceId - идентификатор устройства
     */
    public void setDeviceId(String deviceId) {
        native_setDeviceId(deviceId);
    }

    /**
     * Возвращает deviceId
     * @return идентификатор устройства
     */
    public String getDeviceId() {
        return native_getDeviceId();
    }

    /**
     * Возвращает версию SpeechKit
     * @return версия
     */
    public static String getVersion() {
        // This literal matches the suffix of the library name loaded in init, so change both
        // together.
        return "3.12.2";
    }


    private native void native_init(Context context, String apiKey);

    private native void native_setUuid(String uuid);

    private native String native_getUuid();

    private native void native_setDumpPath(String dumpPath);

    private native String native_getDumpPath();

    private native String native_getApiKey();

    private native void native_setLogLevel(int logLevel);

    private native Object native_getContext();

    private native void native_setEventLogger(EventLogger eventLogger);

    private native void native_setDeviceId(String deviceId);

    private native String native_getDeviceId();

    private static native String native_getVersion();
}
