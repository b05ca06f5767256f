package ru.yandex.speechkit;

/**
 * Строитель для {@link BiometryGroup}.
 *
 * @see BiometryGroup
 */
public class BiometryGroup$Builder {

    private final String biometryGroupUuid;
    private UniProxySession uniProxySession;

    /**
     * Вспомогательный класс для создания объекта {@link BiometryGroup}
     * в конструктор следует передать id группы биометрии.
     */
    public BiometryGroup$Builder(String biometryGroupUuid) {
        this.biometryGroupUuid = biometryGroupUuid;
    }

    /**
     * Установка сессии (соединения с сервером), с помощью которого будет производиться запрос
     *
     * @param uniProxySession Сессия
     * @see UniProxySession
     */
    public BiometryGroup$Builder setUniProxySession(UniProxySession uniProxySession) {
        // Optional. If it is never called, build passes a null session to the group.
        this.uniProxySession = uniProxySession;
        return this;
    }

    /**
     * Создает группу биометрии с заданными id и сессией.
     *
     * @see BiometryGroup
     */
    public BiometryGroup build(){
        // Each call creates a new group from the current values.
        return new BiometryGroup(this.biometryGroupUuid, this.uniProxySession);
    }

}
