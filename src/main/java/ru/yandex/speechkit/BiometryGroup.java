/*
 * Holds a biometry group id and a UniProxySession, and creates voice requests bound to both.
 * Registration requests also take a file name; identification requests do not. Each call builds a
 * new request from the given audio source and listener.
 */
package ru.yandex.speechkit;

import ru.yandex.speechkit.internal.IdentificationRequest;
import ru.yandex.speechkit.internal.RegistrationRequest;

public class BiometryGroup {

    private final String biometryGroupUuid;
    private UniProxySession uniProxySession;

    /**
     * uniProxySession is null when the builder never received one, and it is passed into each
     * request unchanged.
     */
    BiometryGroup(String biometryGroupUuid, UniProxySession uniProxySession) {
        this.biometryGroupUuid = biometryGroupUuid;
        this.uniProxySession = uniProxySession;
    }


    public String getBiometryGroupUuid() {
        return biometryGroupUuid;
    }

    public UniProxySession getUniProxySession() {
        return uniProxySession;
    }

    public VoiceRequest createRegistrationRequest(String fileName, AudioSource audioSource, RegistrationListener listener) {
        return new RegistrationRequest(uniProxySession, audioSource, listener, fileName, biometryGroupUuid);
    }

    public VoiceRequest createIdentificationRequest(AudioSource audioSource, IdentificationListener identificationListener) {
        return new IdentificationRequest(uniProxySession, audioSource, identificationListener, biometryGroupUuid);
    }
}
