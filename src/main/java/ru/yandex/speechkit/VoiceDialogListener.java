package ru.yandex.speechkit;

// CHECKSTYLE:OFF
public interface VoiceDialogListener {

    /**
     * Запуск работы Phrase Spotter.
     *
     * @param voiceDialog {@linkplain VoiceDialog}
     */
    void onPhraseSpotterBegin(VoiceDialog voiceDialog);

    /**
     * Распознавание ключевой фразы.
     *
     * @param voiceDialog {@linkplain VoiceDialog}
     * @param keyword     Распознанное слово.
     */
    void onPhraseSpotted(VoiceDialog voiceDialog, String keyword);

    /**
     * Ошибка Phrase Spotter.
     *
     * @param voiceDialog {@linkplain VoiceDialog}
     */
    void onPhraseSpotterError(VoiceDialog voiceDialog, Error error);

    /**
     * Распознавание фразы-прерывания.
     *
     * @param voiceDialog {@linkplain VoiceDialog}
     */
    void onInterruptionPhraseSpotted(VoiceDialog voiceDialog, String keyword);

    /**
     * Начало процесса распознавания.
     *
     * @param voiceDialog {@linkplain VoiceDialog}
     */
    void onRecognitionBegin(VoiceDialog voiceDialog);

    /**
     * Распознавание процесса обработки голосовой активности
     *
     * @param voiceDialog {@linkplain VoiceDialog}
     */
    void onRecognitionVoice(VoiceDialog voiceDialog, float power, boolean hasVoice);

    /**
     * Распознавание результата получения результатов.
     *
     * @param voiceDialog {@linkplain VoiceDialog}
     * @param results     {@linkplain Recognition}
     */
    void onRecognitionResults(VoiceDialog voiceDialog, Recognition results, boolean isFinal);

    /**
     * Окончание процесса распознавания.
     *
     * @param voiceDialog {@linkplain VoiceDialog}
     */
    void onRecognitionEnd(VoiceDialog voiceDialog);

    /**
     * Ошибка процесса распознавания.
     *
     * @param voiceDialog {@linkplain VoiceDialog}
     * @param error     Интерфейс {@linkplain Error}
     */
    void onRecognitionError(VoiceDialog voiceDialog, Error error);

    /**
     * Начало процесса запроса VINS.
     *
     * @param voiceDialog {@linkplain VoiceDialog}
     */
    void onVinsRequestBegin(VoiceDialog voiceDialog);

    /**
     * Получение результата запроса vins.
     *
     * @param voiceDialog {@linkplain VoiceDialog}
     * @param response    Интерфейс  {@linkplain VinsResponse}
     */
    void onVinsResponse(VoiceDialog voiceDialog, VinsResponse response);

    /**
     * Ошибка процесса запроса vins.
     *
     * @param voiceDialog {@linkplain VoiceDialog}
     * @param error     Интерфейс {@linkplain Error}
     */
    void onVinsError(VoiceDialog voiceDialog, Error error);

    /**
     * Начало озвучивания текста.
     *
     * @param voiceDialog {@linkplain VoiceDialog}
     */
    void onSayingBegin(VoiceDialog voiceDialog);

    /**
     * Окончание процесса озвучивания.
     *
     * @param voiceDialog {@linkplain VoiceDialog}
     */
    void onSayingEnd(VoiceDialog voiceDialog);

    /**
     * Ошибка процесса озвучивания.
     *
     * @param voiceDialog {@linkplain VoiceDialog}
     */
    void onSayingError(VoiceDialog voiceDialog, Error error);
}
