/*
 * Holds HTTP constants: the TLS trust choice and the ordered list of proxy address headers. The
 * class cannot be instantiated. IP_HEADERS comes from Arrays.asList, whose list has a fixed size,
 * so adding or removing elements throws UnsupportedOperationException.
 */
package net.normelia.utility.constants;

import java.util.Arrays;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class HttpConstants {

    /**
     * How a WebClient trusts the server's TLS certificate: DEFAULT uses the JVM's trust store,
     * CUSTOM the given trust manager, INSECURE trusts any certificate (non-production only).
     */
    public enum TLS_TRUSTSTORE_TYPE {
        DEFAULT,
        CUSTOM,
        INSECURE
    }

    /**
     * Headers that proxies use to pass on the client's address, read in this order.
     */
    public static final List<String> IP_HEADERS = Arrays.asList(
            "X-Forwarded-For",
            "Proxy-Client-IP",
            "WL-Proxy-Client-IP",
            "HTTP_X_FORWARDED_FOR",
            "HTTP_X_FORWARDED",
            "HTTP_X_CLUSTER_CLIENT_IP",
            "HTTP_CLIENT_IP",
            "HTTP_FORWARDED_FOR",
            "HTTP_FORWARDED",
            "HTTP_VIA",
            "REMOTE_ADDR");

}
