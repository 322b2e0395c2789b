/*
 * decode always throws GeneralSecurityException, whatever data and key it gets, so a caller never
 * receives a decoded string and always takes its catch path.
 */
package app.shared.core.util;

import java.security.GeneralSecurityException;

/**
 * Stand-in for the decoder of the app's encrypted "data" asset. It decodes nothing: the asset is
 * not shipped, so BaseApplication takes its own fallback and the servers come from the api_url
 * and device_url settings instead.
 */
public class CryptoUtils {
    public static String decode(String data, String key) throws GeneralSecurityException {
        throw new GeneralSecurityException("no decoder for the settings asset");
    }
}
