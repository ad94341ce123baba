/*
 * Builds Spring WebFlux WebClient instances on a Reactor Netty HttpClient, runs requests through
 * them with retries, and adds a few standalone HTTP helpers. The many buildWebClient overloads all
 * lead to two final builders, one with a hostnameValidation flag and one without. The raw-KeyStore
 * variants first turn a client keystore plus its sealed password into a KeyManagerFactory, and a
 * trust KeyStore into a TrustManagerFactory. A request is described as a ClientRequest by
 * constructClientRequest, copied onto a WebClient by constructWebClient, and run by
 * exchangeForHttpResource or retrieveHttpResource, which both pick their Retry through
 * checkRetryStrategy. The only shared state is one static ObjectMapper used by bytesToPojo; the
 * remaining helpers send a blocking JSON POST and pick a client IP from request headers.
 */
package net.normelia.utility.general;

import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DatabindException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.channel.ChannelOption;
import io.netty.handler.ssl.ClientAuth;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.util.InsecureTrustManagerFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.normelia.utility.constants.GeneralConstants;
import net.normelia.utility.constants.HttpConstants;
import net.normelia.utility.exception.NormeliaException;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.reactive.ReactorClientHttpConnector;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.ClientRequest;
import org.springframework.web.reactive.function.client.ExchangeStrategies;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;
import reactor.netty.http.client.HttpClient;
import reactor.netty.http.client.HttpClientSecurityUtils;
import reactor.netty.resources.ConnectionProvider;
import reactor.netty.tcp.SslProvider;
import reactor.netty.transport.ProxyProvider;
import reactor.util.annotation.Nullable;
import reactor.util.function.Tuple3;
import reactor.util.retry.Retry;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class HttpUtils {

    /**
     * Shared by every bytesToPojo call. Jackson's ObjectMapper can be reused across threads once
     * configured, and this class never reconfigures it after construction.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Sends httpBodyJson as a UTF-8 JSON POST over a blocking HttpURLConnection and returns only
     * the HTTP status code; the response body is never read. Any I/O failure, such as a refused
     * connection or an unreachable host, reaches the caller as IOException.
     */
    @Deprecated
    public static int sendRESTRequest(@NonNull String baseURL, @NonNull String httpBodyJson) throws IOException  {

        // A baseURL that cannot be parsed makes the URL constructor throw MalformedURLException,
        // which is an IOException and so falls under the declared throws clause.
        URL url = new URL(baseURL);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();

        // doOutput must be true before getOutputStream is called; otherwise the connection refuses
        // to give an output stream and no body can be written.
        con.setDoOutput(true);
        con.setUseCaches(false);

        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("Accept", "application/json");

        // try-with-resources closes the stream, which finishes the request body before
        // getResponseCode asks for the response.
        try (DataOutputStream wr = new DataOutputStream(con.getOutputStream())) {
            wr.write(httpBodyJson.getBytes(StandardCharsets.UTF_8));

        } catch (IOException ioe) {
            throw ioe;
        }
        // getResponseCode blocks until the status line arrives and returns -1 when the reply is
        // not valid HTTP, so callers can receive -1 as well as a real status code.
        return con.getResponseCode();
    }


    /**
     * Shortest overload, with no client certificate, no trust store and no proxy. It forwards null
     * key material, a null trust store and the proxy pair (null, -999) to the 11-argument builder.
     * The -999 port is never checked, because the final builder validates the port only when a
     * proxy host is given.
     */
    public static WebClient buildWebClient(@NonNull int connectionMaxIdleTimeout, @NonNull int connectionTimeout, @NonNull HttpConstants.TLS_TRUSTSTORE_TYPE tlsTrustStoreBehaviour, @NonNull List<String> tlsProtocolList, @NonNull int bufferSizeMultiplier) throws NormeliaException {

        return buildWebClient(connectionMaxIdleTimeout, connectionTimeout, tlsTrustStoreBehaviour, null, null, null, null, tlsProtocolList, null, -999, bufferSizeMultiplier);
    }

    /**
     * Same as the previous overload but forwards hostnameValidation, so the call ends in the
     * builder that can add hostname verification. Overloads without this flag never add it.
     */
    public static WebClient buildWebClient(@NonNull int connectionMaxIdleTimeout, @NonNull int connectionTimeout, @NonNull HttpConstants.TLS_TRUSTSTORE_TYPE tlsTrustStoreBehaviour, @NonNull List<String> tlsProtocolList, @NonNull int bufferSizeMultiplier, @NonNull boolean hostnameValidation) throws NormeliaException {

        return buildWebClient(connectionMaxIdleTimeout, connectionTimeout, tlsTrustStoreBehaviour, null, null, null, null, tlsProtocolList, null, -999, bufferSizeMultiplier, hostnameValidation);
    }

    /**
     * Proxy variant: proxyHost and proxyPort are forwarded unchanged. The final builder rejects a
     * port below 1 when the host is non-empty, so host "p" with port 0 fails with
     * NormeliaException.
     */
    public static WebClient buildWebClient(@NonNull int connectionMaxIdleTimeout, @NonNull int connectionTimeout, @NonNull HttpConstants.TLS_TRUSTSTORE_TYPE tlsTrustStoreBehaviour, @NonNull List<String> tlsProtocolList, @NonNull String proxyHost, @NonNull int proxyPort, @NonNull int bufferSizeMultiplier) throws NormeliaException {

        return buildWebClient(connectionMaxIdleTimeout, connectionTimeout, tlsTrustStoreBehaviour, null, null, null, null, tlsProtocolList, proxyHost, proxyPort, bufferSizeMultiplier);
    }

    /**
     * Proxy variant that also forwards the hostnameValidation flag to the 10-argument path.
     */
    public static WebClient buildWebClient(@NonNull int connectionMaxIdleTimeout, @NonNull int connectionTimeout, @NonNull HttpConstants.TLS_TRUSTSTORE_TYPE tlsTrustStoreBehaviour, @NonNull List<String> tlsProtocolList, @NonNull String proxyHost, @NonNull int proxyPort, @NonNull int bufferSizeMultiplier, @NonNull boolean hostnameValidation) throws NormeliaException {

        return buildWebClient(connectionMaxIdleTimeout, connectionTimeout, tlsTrustStoreBehaviour, null, null, null, null, tlsProtocolList, proxyHost, proxyPort, bufferSizeMultiplier, hostnameValidation);
    }

    /**
     * Trust-store variant. tlsTrustStore becomes a TrustManagerFactory in the 11-argument builder,
     * but that factory is installed only when tlsTrustStoreBehaviour is CUSTOM; the final builder
     * ignores it for any other behaviour. proxyHost may be null here, which means no proxy.
     */
    public static WebClient buildWebClient(@NonNull int connectionMaxIdleTimeout, @NonNull int connectionTimeout, @NonNull HttpConstants.TLS_TRUSTSTORE_TYPE tlsTrustStoreBehaviour, @NonNull KeyStore tlsTrustStore, @NonNull List<String> tlsProtocolList, String proxyHost, @NonNull int proxyPort, @NonNull int bufferSizeMultiplier) throws NormeliaException {

        return buildWebClient(connectionMaxIdleTimeout, connectionTimeout, tlsTrustStoreBehaviour, null, null, null, tlsTrustStore, tlsProtocolList, proxyHost, proxyPort, bufferSizeMultiplier);
    }

    /**
     * Trust-store variant with an optional proxy that also forwards hostnameValidation.
     */
    public static WebClient buildWebClient(@NonNull int connectionMaxIdleTimeout, @NonNull int connectionTimeout, @NonNull HttpConstants.TLS_TRUSTSTORE_TYPE tlsTrustStoreBehaviour, @NonNull KeyStore tlsTrustStore, @NonNull List<String> tlsProtocolList, String proxyHost, @NonNull int proxyPort, @NonNull int bufferSizeMultiplier, @NonNull boolean hostnameValidation) throws NormeliaException {

        return buildWebClient(connectionMaxIdleTimeout, connectionTimeout, tlsTrustStoreBehaviour, null, null, null, tlsTrustStore, tlsProtocolList, proxyHost, proxyPort, bufferSizeMultiplier, hostnameValidation);
    }

    /**
     * Trust-store variant without a proxy; it passes the (null, -999) proxy pair, which the final
     * builder does not validate.
     */
    public static WebClient buildWebClient(@NonNull int connectionMaxIdleTimeout, @NonNull int connectionTimeout, @NonNull HttpConstants.TLS_TRUSTSTORE_TYPE tlsTrustStoreBehaviour, @NonNull KeyStore tlsTrustStore, @NonNull List<String> tlsProtocolList, @NonNull int bufferSizeMultiplier) throws NormeliaException {

        return buildWebClient(connectionMaxIdleTimeout, connectionTimeout, tlsTrustStoreBehaviour, null, null, null, tlsTrustStore, tlsProtocolList, null, -999, bufferSizeMultiplier);
    }

    /**
     * Trust-store variant without a proxy that forwards hostnameValidation.
     */
    public static WebClient buildWebClient(@NonNull int connectionMaxIdleTimeout, @NonNull int connectionTimeout, @NonNull HttpConstants.TLS_TRUSTSTORE_TYPE tlsTrustStoreBehaviour, @NonNull KeyStore tlsTrustStore, @NonNull List<String> tlsProtocolList, @NonNull int bufferSizeMultiplier, @NonNull boolean hostnameValidation) throws NormeliaException {

        return buildWebClient(connectionMaxIdleTimeout, connectionTimeout, tlsTrustStoreBehaviour, null, null, null, tlsTrustStore, tlsProtocolList, null, -999, bufferSizeMultiplier, hostnameValidation);
    }

    /**
     * Client-certificate variant. The client KeyStore is opened with a password held as a
     * SealedObject that secretKey decrypts; no trust store and no proxy are set.
     */
    public static WebClient buildWebClient(@NonNull int connectionMaxIdleTimeout, @NonNull int connectionTimeout, @NonNull HttpConstants.TLS_TRUSTSTORE_TYPE tlsTrustStoreBehaviour, @NonNull SecretKey secretKey, @NonNull SealedObject sealedClientAuthenticationKeyStorePassword, @NonNull KeyStore clientAuthenticationKeyStore, @NonNull List<String> tlsProtocolList, @NonNull int bufferSizeMultiplier) throws NormeliaException {

        return buildWebClient(connectionMaxIdleTimeout, connectionTimeout, tlsTrustStoreBehaviour, secretKey, sealedClientAuthenticationKeyStorePassword, clientAuthenticationKeyStore, (KeyStore) null, tlsProtocolList, (String) null, -999, bufferSizeMultiplier);
    }

    /**
     * Client-certificate variant without a proxy that forwards hostnameValidation.
     */
    public static WebClient buildWebClient(@NonNull int connectionMaxIdleTimeout, @NonNull int connectionTimeout, @NonNull HttpConstants.TLS_TRUSTSTORE_TYPE tlsTrustStoreBehaviour, @NonNull SecretKey secretKey, @NonNull SealedObject sealedClientAuthenticationKeyStorePassword, @NonNull KeyStore clientAuthenticationKeyStore, @NonNull List<String> tlsProtocolList, @NonNull int bufferSizeMultiplier, @NonNull boolean hostnameValidation) throws NormeliaException {

        return buildWebClient(connectionMaxIdleTimeout, connectionTimeout, tlsTrustStoreBehaviour, secretKey, sealedClientAuthenticationKeyStorePassword, clientAuthenticationKeyStore, (KeyStore) null, tlsProtocolList, (String) null, -999, bufferSizeMultiplier, hostnameValidation);
    }

    /**
     * Client-certificate variant that also routes traffic through an HTTP proxy at
     * proxyHost:proxyPort.
     */
    public static WebClient buildWebClient(@NonNull int connectionMaxIdleTimeout, @NonNull int connectionTimeout, @NonNull HttpConstants.TLS_TRUSTSTORE_TYPE tlsTrustStoreBehaviour, @NonNull SecretKey secretKey, @NonNull SealedObject sealedClientAuthenticationKeyStorePassword, @NonNull KeyStore clientAuthenticationKeyStore, @NonNull List<String> tlsProtocolList, @NonNull String proxyHost, @NonNull int proxyPort, @NonNull int bufferSizeMultiplier) throws NormeliaException {

        return buildWebClient(connectionMaxIdleTimeout, connectionTimeout, tlsTrustStoreBehaviour, secretKey, sealedClientAuthenticationKeyStorePassword, clientAuthenticationKeyStore, (KeyStore) null, tlsProtocolList, proxyHost, proxyPort, bufferSizeMultiplier);
    }

    /**
     * Client-certificate and proxy variant that forwards hostnameValidation.
     */
    public static WebClient buildWebClient(@NonNull int connectionMaxIdleTimeout, @NonNull int connectionTimeout, @NonNull HttpConstants.TLS_TRUSTSTORE_TYPE tlsTrustStoreBehaviour, @NonNull SecretKey secretKey, @NonNull SealedObject sealedClientAuthenticationKeyStorePassword, @NonNull KeyStore clientAuthenticationKeyStore, @NonNull List<String> tlsProtocolList, @NonNull String proxyHost, @NonNull int proxyPort, @NonNull int bufferSizeMultiplier, @NonNull boolean hostnameValidation) throws NormeliaException {

        return buildWebClient(connectionMaxIdleTimeout, connectionTimeout, tlsTrustStoreBehaviour, secretKey, sealedClientAuthenticationKeyStorePassword, clientAuthenticationKeyStore, (KeyStore) null, tlsProtocolList, proxyHost, proxyPort, bufferSizeMultiplier, hostnameValidation);
    }

    /**
     * Turns raw key material into JSSE factories and passes them to the factory-based builder. A
     * key manager is built only when both the client keystore and its sealed password are present,
     * and a trust manager only when a trust store is present. Otherwise null goes through, and the
     * TLS context relies only on what tlsTrustStoreBehaviour selects.
     */
    public static WebClient buildWebClient(@NonNull int connectionMaxIdleTimeout, @NonNull int connectionTimeout, @NonNull HttpConstants.TLS_TRUSTSTORE_TYPE tlsTrustStoreBehaviour, SecretKey secretKey, SealedObject sealedClientAuthenticationKeyStorePassword, KeyStore clientAuthenticationKeyStore, KeyStore tlsTrustStore, @NonNull List<String> tlsProtocolList, String proxyHost, @NonNull int proxyPort, @NonNull int bufferSizeMultiplier) throws NormeliaException {
        if (tlsTrustStoreBehaviour == null) {
            throw new NullPointerException("tlsTrustStoreBehaviour is marked non-null but is null");
        }
        if (tlsProtocolList == null) {
            throw new NullPointerException("tlsProtocolList is marked non-null but is null");
        }

        KeyManagerFactory keyFactoryManager = null;
        TrustManagerFactory trustFactoryManager = null;

        //KeyStore
        if (!GeneralUtils.isNullOrEmpty(clientAuthenticationKeyStore) && !GeneralUtils.isNullOrEmpty(sealedClientAuthenticationKeyStorePassword)) {
            // Decrypts the sealed password with secretKey and initialises a KeyManagerFactory with
            // it; the decrypted characters are zero-filled inside that call, so no plain password
            // is kept in this method.
            keyFactoryManager = HttpUtils.getKeyFactoryManager(clientAuthenticationKeyStore, secretKey, sealedClientAuthenticationKeyStorePassword);
            try {
                if (GeneralUtils.isNullOrEmpty(secretKey)) {
                    //Regenerate a new SecretKey
                    secretKey = SecureStringUtils.generateSecretKey();
                }
            } catch (KeyException ke) {
                throw new NormeliaException(ke);
            } catch (NoSuchAlgorithmException nsae) {
                throw new NormeliaException(nsae);
            }
        }

        //TrustStore
        if (!GeneralUtils.isNullOrEmpty(tlsTrustStore)) {
            // Wraps the trust store with the platform default TrustManagerFactory algorithm; any
            // failure comes back as NormeliaException.
            trustFactoryManager = HttpUtils.getTrustFactoryManager(tlsTrustStore);
        }

        // Hands off to the 9-argument builder, which never installs hostname verification.
        return buildWebClient(connectionMaxIdleTimeout, connectionTimeout, tlsTrustStoreBehaviour, keyFactoryManager, trustFactoryManager, tlsProtocolList, proxyHost, proxyPort, bufferSizeMultiplier);
    }

    /**
     * Same conversion of key material and trust store as the 11-argument method, except that it
     * forwards hostnameValidation to the 10-argument builder.
     */
    public static WebClient buildWebClient(@NonNull int connectionMaxIdleTimeout, @NonNull int connectionTimeout, @NonNull HttpConstants.TLS_TRUSTSTORE_TYPE tlsTrustStoreBehaviour, SecretKey secretKey, SealedObject sealedClientAuthenticationKeyStorePassword, KeyStore clientAuthenticationKeyStore, KeyStore tlsTrustStore, @NonNull List<String> tlsProtocolList, String proxyHost, @NonNull int proxyPort, @NonNull int bufferSizeMultiplier, @NonNull boolean hostnameValidation) throws NormeliaException {
        if (tlsTrustStoreBehaviour == null) {
            throw new NullPointerException("tlsTrustStoreBehaviour is marked non-null but is null");
        }
        if (tlsProtocolList == null) {
            throw new NullPointerException("tlsProtocolList is marked non-null but is null");
        }

        KeyManagerFactory keyFactoryManager = null;
        TrustManagerFactory trustFactoryManager = null;

        //KeyStore
        if (!GeneralUtils.isNullOrEmpty(clientAuthenticationKeyStore) && !GeneralUtils.isNullOrEmpty(sealedClientAuthenticationKeyStorePassword)) {
            // Same decryption and key-manager initialisation as in the 11-argument method, with
            // the decrypted password zero-filled before this call returns.
            keyFactoryManager = HttpUtils.getKeyFactoryManager(clientAuthenticationKeyStore, secretKey, sealedClientAuthenticationKeyStorePassword);
            try {
                if (GeneralUtils.isNullOrEmpty(secretKey)) {
                    //Regenerate a new SecretKey
                    secretKey = SecureStringUtils.generateSecretKey();
                }
            } catch (KeyException ke) {
                throw new NormeliaException(ke);
            } catch (NoSuchAlgorithmException nsae) {
                throw new NormeliaException(nsae);
            }
        }

        //TrustStore
        if (!GeneralUtils.isNullOrEmpty(tlsTrustStore)) {
            trustFactoryManager = HttpUtils.getTrustFactoryManager(tlsTrustStore);
        }

        // Ends in the builder that adds the hostname-verification handler when hostnameValidation
        // is true.
        return buildWebClient(connectionMaxIdleTimeout, connectionTimeout, tlsTrustStoreBehaviour, keyFactoryManager, trustFactoryManager, tlsProtocolList, proxyHost, proxyPort, bufferSizeMultiplier, hostnameValidation);
    }

    /**
     * For callers that already hold a TrustManagerFactory. No key manager is passed, so the client
     * offers no certificate during the handshake.
     */
    public static WebClient buildWebClient(@NonNull int connectionMaxIdleTimeout, @NonNull int connectionTimeout, @NonNull HttpConstants.TLS_TRUSTSTORE_TYPE tlsTrustStoreBehaviour, @NonNull TrustManagerFactory tlsTrustManagerFactory, @NonNull List<String> tlsProtocolList, String proxyHost, @NonNull int proxyPort, @NonNull int bufferSizeMultiplier) throws NormeliaException {

        return buildWebClient(connectionMaxIdleTimeout, connectionTimeout, tlsTrustStoreBehaviour, null, tlsTrustManagerFactory, tlsProtocolList, proxyHost, proxyPort, bufferSizeMultiplier);
    }

    /**
     * Same as the previous overload, with hostnameValidation forwarded to the 10-argument builder.
     */
    public static WebClient buildWebClient(@NonNull int connectionMaxIdleTimeout, @NonNull int connectionTimeout, @NonNull HttpConstants.TLS_TRUSTSTORE_TYPE tlsTrustStoreBehaviour, @NonNull TrustManagerFactory tlsTrustManagerFactory, @NonNull List<String> tlsProtocolList, String proxyHost, @NonNull int proxyPort, @NonNull int bufferSizeMultiplier, @NonNull boolean hostnameValidation) throws NormeliaException {

        return buildWebClient(connectionMaxIdleTimeout, connectionTimeout, tlsTrustStoreBehaviour, null, tlsTrustManagerFactory, tlsProtocolList, proxyHost, proxyPort, bufferSizeMultiplier, hostnameValidation);
    }

    /**
     * Returns a {@link WebClient} built from the given connection, TLS, proxy and buffer settings.
     */
    public static WebClient buildWebClient(@NonNull int connectionMaxIdleTimeout, @NonNull int connectionTimeout, @NonNull HttpConstants.TLS_TRUSTSTORE_TYPE tlsTrustStoreBehaviour, KeyManagerFactory clientAuthenticationKeyManagerFactory, TrustManagerFactory tlsTrustManagerFactory, @NonNull List<String> tlsProtocolList, String proxyHost, @NonNull int proxyPort, @NonNull int bufferSizeMultiplier) throws NormeliaException {
        if (tlsTrustStoreBehaviour == null) {
            throw new NullPointerException("tlsTrustStoreBehaviour is marked non-null but is null");
        }
        if (tlsProtocolList == null) {
            throw new NullPointerException("tlsProtocolList is marked non-null but is null");
        }

        // The port is validated only when a proxy host is set. That is why the overloads can pass
        // -999 together with a null host without error.
        if (!GeneralUtils.isNullOrEmpty(proxyHost) && proxyPort < 1) {
            throw new NormeliaException("Proxy Port must be > 0");
        }
        // A negative multiplier is rejected. The value sets the codec in-memory limit in KiB
        // further down, so 256 allows response bodies up to 262144 bytes to be buffered.
        if (bufferSizeMultiplier < 0) {
            throw new NormeliaException("Buffer Size Multiplier must be > 0");
        }

        //Common
        TrustManagerFactory trustManagerFactory = null;
        ClientAuth clientAuth = ClientAuth.OPTIONAL;
        // protocols limits the offered TLS versions to tlsProtocolList; for example, a list
        // holding only TLSv1.3 rules out TLSv1.2 handshakes. Each call then builds its own pooled
        // ConnectionProvider. connectionMaxIdleTimeout is in seconds and connectionTimeout in
        // milliseconds, so 30 and 5000 close pooled connections idle for 30 s and abandon connects
        // after 5 s.
        SslContextBuilder sslContextBuilder = SslContextBuilder.forClient().clientAuth(clientAuth).protocols(tlsProtocolList);

        //Server Connection Pool with max idle time:
        ConnectionProvider connectionProvider = ConnectionProvider.builder("normelia-utility-http-library").maxIdleTime(Duration.ofSeconds(connectionMaxIdleTimeout)).build();

        //Configure HttpClient with ChannelOption.CONNECT_TIMEOUT_MILLIS timeout:
        HttpClient httpClient = HttpClient.create(connectionProvider).option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectionTimeout);

        //Client-side configuration for TLS Trusting
        if (HttpConstants.TLS_TRUSTSTORE_TYPE.INSECURE == tlsTrustStoreBehaviour) {
            //DO NOT ENABLE UNLESS IN NON-PRODUCTION ENVIRONMENT
            sslContextBuilder.trustManager(InsecureTrustManagerFactory.INSTANCE);
        }
        // Only CUSTOM installs tlsTrustManagerFactory. A behaviour other than INSECURE or CUSTOM
        // sets no trust manager on the builder, so Netty uses its default trust.
        if (!GeneralUtils.isNullOrEmpty(tlsTrustStoreBehaviour) && HttpConstants.TLS_TRUSTSTORE_TYPE.CUSTOM == tlsTrustStoreBehaviour) {
            //If a tlsTrustManagerFactory is provided, will trust according to this.
            //Use this for production environments.
            sslContextBuilder.trustManager(tlsTrustManagerFactory);
        }

        //Client-side configuration for (mutual) TLS client authentication
        if (!GeneralUtils.isNullOrEmpty(clientAuthenticationKeyManagerFactory)) {
            //Enable (mutual) TLS client authentication
            clientAuth = ClientAuth.REQUIRE;

            //Configure KeyManager for this client
            sslContextBuilder.keyManager(clientAuthenticationKeyManagerFactory);
        }

        //Client-side TLS/SSL configuration
        try {
            // sslContextBuilder.build() is where bad key material or protocol settings surface as
            // SSLException. In this variant the SslProvider gets no hostname-verification handler.
            SslProvider sslProvider = SslProvider.builder().sslContext(sslContextBuilder.build()).build();
            httpClient = httpClient.secure(sslProvider);
        } catch (SSLException e) {
            // Any SSLException from building the TLS context ends up here, whether or not a client
            // key manager was configured.
            throw new NormeliaException("Failed to construct TLS/SSL configuration for mutual client authentication", e);
        }
        // An HTTP proxy is used only when the host is non-empty; the port was validated earlier in
        // this method.
        if (!GeneralUtils.isNullOrEmpty(proxyHost)) {
            httpClient = httpClient.proxy(proxy -> proxy
                    .type(ProxyProvider.Proxy.HTTP)
                    .host(proxyHost)
                    .port(proxyPort)
            );
        }

        //Client-side configuration for following redirects
        httpClient = httpClient.followRedirect(true);

        //Enable cloning of the WebClient construction:
        WebClient.Builder builder = WebClient.builder().clone();

        //Create the ExchangeStrategies with maxInMemorySize configuration:
        ExchangeStrategies strategies = ExchangeStrategies.builder().codecs(clientCodecConfigurer -> clientCodecConfigurer
                .defaultCodecs()
                .maxInMemorySize(bufferSizeMultiplier * 1024)
        ).build();

        //Complete build of the WebClient with the configured HttpClient:
        return builder.exchangeStrategies(strategies).clientConnector(new ReactorClientHttpConnector(httpClient)).build();
    }

    /**
     * Builds the client the same way as the 9-argument builder, except that hostnameValidation
     * decides whether the SslProvider gets Reactor Netty's hostname-verification configurer.
     */
    public static WebClient buildWebClient(@NonNull int connectionMaxIdleTimeout, @NonNull int connectionTimeout, @NonNull HttpConstants.TLS_TRUSTSTORE_TYPE tlsTrustStoreBehaviour, KeyManagerFactory clientAuthenticationKeyManagerFactory, TrustManagerFactory tlsTrustManagerFactory, @NonNull List<String> tlsProtocolList, String proxyHost, @NonNull int proxyPort, @NonNull int bufferSizeMultiplier, @NonNull boolean hostnameValidation) throws NormeliaException {
        if (tlsTrustStoreBehaviour == null) {
            throw new NullPointerException("tlsTrustStoreBehaviour is marked non-null but is null");
        }
        if (tlsProtocolList == null) {
            throw new NullPointerException("tlsProtocolList is marked non-null but is null");
        }

        // Same proxy rule as in the 9-argument builder: -999 with a null host passes, while a set
        // host needs a port of at least 1.
        if (!GeneralUtils.isNullOrEmpty(proxyHost) && proxyPort < 1) {
            throw new NormeliaException("Proxy Port must be > 0");
        }
        if (bufferSizeMultiplier < 0) {
            throw new NormeliaException("Buffer Size Multiplier must be > 0");
        }

        //Common
        TrustManagerFactory trustManagerFactory = null;
        ClientAuth clientAuth = ClientAuth.OPTIONAL;
        SslContextBuilder sslContextBuilder = SslContextBuilder.forClient().clientAuth(clientAuth).protocols(tlsProtocolList);

        //Server Connection Pool with max idle time:
        ConnectionProvider connectionProvider = ConnectionProvider.builder("normelia-utility-http-library").maxIdleTime(Duration.ofSeconds(connectionMaxIdleTimeout)).build();

        //Configure HttpClient with ChannelOption.CONNECT_TIMEOUT_MILLIS timeout:
        HttpClient httpClient = HttpClient.create(connectionProvider).option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectionTimeout);

        //Client-side configuration for TLS Trusting
        if (HttpConstants.TLS_TRUSTSTORE_TYPE.INSECURE == tlsTrustStoreBehaviour) {
            //DO NOT ENABLE UNLESS IN NON-PRODUCTION ENVIRONMENT
            sslContextBuilder.trustManager(InsecureTrustManagerFactory.INSTANCE);
        }
        if (!GeneralUtils.isNullOrEmpty(tlsTrustStoreBehaviour) && HttpConstants.TLS_TRUSTSTORE_TYPE.CUSTOM == tlsTrustStoreBehaviour) {
            //If a tlsTrustManagerFactory is provided, will trust according to this.
            //Use this for production environments.
            sslContextBuilder.trustManager(tlsTrustManagerFactory);
        }

        //Client-side configuration for (mutual) TLS client authentication
        if (!GeneralUtils.isNullOrEmpty(clientAuthenticationKeyManagerFactory)) {
            //Enable (mutual) TLS client authentication
            clientAuth = ClientAuth.REQUIRE;

            //Configure KeyManager for this client
            sslContextBuilder.keyManager(clientAuthenticationKeyManagerFactory);
        }

        //Client-side TLS/SSL configuration
        try {
            SslProvider sslProvider;
            // When true, HOSTNAME_VERIFICATION_CONFIGURER makes the handshake check the server
            // certificate against the requested host name. When false, only the certificate chain
            // is judged by the trust settings; under INSECURE every chain is accepted.
            if (hostnameValidation) {
                //Enable Hostname Verification:
                sslProvider = SslProvider.builder().sslContext(sslContextBuilder.build()).handlerConfigurator(HttpClientSecurityUtils.HOSTNAME_VERIFICATION_CONFIGURER).build();
            } else {
                //Disable Hostname Verification:
                sslProvider = SslProvider.builder().sslContext(sslContextBuilder.build()).build();
            }
            httpClient = httpClient.secure(sslProvider);
        } catch (SSLException e) {
            throw new NormeliaException("Failed to construct TLS/SSL configuration for mutual client authentication", e);
        }
        if (!GeneralUtils.isNullOrEmpty(proxyHost)) {
            httpClient = httpClient.proxy(proxy -> proxy
                    .type(ProxyProvider.Proxy.HTTP)
                    .host(proxyHost)
                    .port(proxyPort)
            );
        }

        //Client-side configuration for following redirects
        httpClient = httpClient.followRedirect(true);

        //Enable cloning of the WebClient construction:
        WebClient.Builder builder = WebClient.builder().clone();

        //Create the ExchangeStrategies with maxInMemorySize configuration:
        ExchangeStrategies strategies = ExchangeStrategies.builder().codecs(clientCodecConfigurer -> clientCodecConfigurer
                .defaultCodecs()
                .maxInMemorySize(bufferSizeMultiplier * 1024)
        ).build();

        //Complete build of the WebClient with the configured HttpClient:
        return builder.exchangeStrategies(strategies).clientConnector(new ReactorClientHttpConnector(httpClient)).build();
    }

    /**
     * Initialises a KeyManagerFactory with the platform default algorithm from a keystore and a
     * plain password. The caller's array is passed to SecureStringUtils.clearCharacterArray in
     * finally, on success and failure alike, so callers must not rely on its contents afterwards.
     * NoSuchAlgorithmException is rewrapped without its cause and keeps only the algorithm name.
     */
    public static KeyManagerFactory getKeyFactoryManager(@NonNull KeyStore clientAuthenticationKeyStore, @NonNull char[] clientAuthenticationKeyStorePassword) throws NormeliaException {

        try {
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // init reads every private key with this one password, so a keystore whose key entries
            // use a different password fails with UnrecoverableKeyException and gets the
            // incorrect-password message.
            keyManagerFactory.init(clientAuthenticationKeyStore, clientAuthenticationKeyStorePassword);
            return keyManagerFactory;

        } catch (NoSuchAlgorithmException nsae) {
            throw new NormeliaException("Failed to instantiate WebClient's with Client Authentication algorithm: " + KeyManagerFactory.getDefaultAlgorithm());

        } catch (KeyStoreException | UnrecoverableKeyException ksukke) {
            throw new NormeliaException("Failed to instantiate WebClient with Client Authentication due to incorrect Client Authentication KeyStore Password", ksukke);

        } finally {
            //Clear password char[]
            SecureStringUtils.clearCharacterArray(clientAuthenticationKeyStorePassword);
        }
    }

    /**
     * For a password kept sealed: SecureStringUtils.extractSecureStringObject decrypts it with the
     * secret key into a char array. That array lives only for the init call and is zero-filled in
     * finally. Decryption failures and key-manager failures get different NormeliaException
     * messages.
     */
    public static KeyManagerFactory getKeyFactoryManager(@NonNull KeyStore clientAuthenticationKeyStore, @NonNull SecretKey clientAuthenticationSecretKey, @NonNull SealedObject sealedClientAuthenticationKeyStorePassword) throws NormeliaException {

        KeyManagerFactory factory = null;
        //Decrypt client's authentication sealedKeyStorePassword:
        char[] insecureClientAuthenticationKeyStorePassword = null;
        try {
            // Exceptions from this decryption go to the outer handlers. InvalidKeyException gets
            // its own message and drops the cause, while IOException, NoSuchAlgorithmException and
            // ClassNotFoundException share one message and keep the cause.
            insecureClientAuthenticationKeyStorePassword = SecureStringUtils.extractSecureStringObject(clientAuthenticationSecretKey, sealedClientAuthenticationKeyStorePassword);

            // The inner try keeps key-manager failures apart from decryption failures. Both stages
            // can throw NoSuchAlgorithmException, and a single handler could not tell them apart.
            try {
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(clientAuthenticationKeyStore, insecureClientAuthenticationKeyStorePassword);
                factory = keyManagerFactory;

            } catch (NoSuchAlgorithmException nsae) {
                throw new NormeliaException("Failed to instantiate WebClient's with Client Authentication algorithm: " + KeyManagerFactory.getDefaultAlgorithm());

            } catch (KeyStoreException | UnrecoverableKeyException ksukke) {
                throw new NormeliaException("Failed to instantiate WebClient with Client Authentication due to incorrect Client Authentication KeyStore Password", ksukke);

            }
        } catch (InvalidKeyException ike) {
            throw new NormeliaException("Invalid/incorrect provided SecretKey to decrypt sealedClientAuthenticationKeyStorePassword");

        } catch (IOException | NoSuchAlgorithmException | ClassNotFoundException e) {
            throw new NormeliaException("Failed to decrypt sealedClientAuthenticationKeyStorePassword", e);

        } finally {

            //Clear sensitive decrypted Secret Strings:
            if (insecureClientAuthenticationKeyStorePassword != null) {
                // The fill runs whether decryption or init succeeded or threw; the null check
                // covers a failure before the array was ever assigned.
                Arrays.fill(insecureClientAuthenticationKeyStorePassword, '\0');
            }
        }
        // Non-null whenever this line is reached, because every failure path above throws.
        return factory;
    }

    /**
     * Wraps a trust KeyStore in a TrustManagerFactory using the platform default algorithm, so the
     * store's trusted certificates become the anchors for server certificate checks. Each checked
     * failure becomes NormeliaException.
     */
    public static TrustManagerFactory getTrustFactoryManager(@NonNull KeyStore tlsTrustStore) throws NormeliaException {

        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(tlsTrustStore);
            return trustManagerFactory;

        } catch (NoSuchAlgorithmException nsae) {
            throw new NormeliaException("Failed to instantiate WebClient's with a custom TrustStore for Client Authentication with Trust Manager algorithm: " + TrustManagerFactory.getDefaultAlgorithm());

        } catch (KeyStoreException ksukke) {
            throw new NormeliaException("Failed to instantiate WebClient with a custom TrustStore for Client Authentication due to incorrect Client Authentication KeyStore Password", ksukke);

        }
    }

    /**
     * Picks the Retry for a request: the first supplied strategy, or, when none is supplied,
     * exponential backoff with up to 5 retries from a 3 s minimum delay and 0.5 jitter. Both
     * return paths give retryStrategy[0] whenever at least one strategy is passed; the length > 1
     * test only decides which statement returns it, so passing one or two strategies both yield
     * the first. With the default, delays run about 3, 6, 12, 24 and 48 s, each shifted randomly
     * by up to half, and the debug log counts 1/5 to 5/5 from totalRetriesInARow() + 1.
     */
    public static Retry checkRetryStrategy(@Nullable Retry... retryStrategy) {
        //Check for custom retry strategy:
        if (!GeneralUtils.isNullOrEmpty(retryStrategy) && retryStrategy.length > 1) {
            // Returns the first of several supplied strategies; any further entries are ignored.
            return retryStrategy[0];
        }

        //Default retry strategy is exponential backoff of retries of 5 attempts with 3 seconds minimum delay between retries and jitter of 0.5:
        return GeneralUtils.isNullOrEmpty(retryStrategy) ? Retry
                .backoff(5L, Duration.ofSeconds(3L))
                .jitter(0.5)
                .doBeforeRetry(retrySignal -> log.debug("Retry Count: [{}/{}] - [{}]", retrySignal.totalRetriesInARow() + 1, 5, retrySignal.failure().getMessage())) : retryStrategy[0];
    }

    /**
     * Copies the method, URL, body inserter and headers from a ClientRequest onto a request for
     * the given WebClient, so the ClientRequest only describes the request and is never sent
     * itself. Headers are added with addAll rather than replacing what the spec already holds.
     */
    private static WebClient.RequestHeadersSpec<?> constructWebClient(@NonNull WebClient webClient, @NonNull ClientRequest clientRequest) {

        return webClient
                .method(clientRequest.method())
                .uri(clientRequest.url())
                .body(clientRequest.body())
                .headers(httpHeaders -> httpHeaders.addAll(clientRequest.headers()));
    }

    public static ClientRequest constructClientRequest(@NonNull String uri, @NonNull HttpMethod httpMethod, @NonNull MultiValueMap<String, String> headersMultiValueMap, Object body) throws NormeliaException {
        try {
            if (GeneralUtils.isNullOrEmpty(uri)) {
                throw new NormeliaException("Provided uri is null or empty");
            }
            if (GeneralUtils.isNullOrEmpty(httpMethod)) {
                throw new NormeliaException("Provided httpMethod is null");
            }
            if (GeneralUtils.isNullOrEmpty(headersMultiValueMap)) {
                throw new NormeliaException("Provided headersMultiValueMap is null");
            }

            // new URI(uri) throws URISyntaxException for malformed input, for example a space
            // inside the path. The handler below turns it into NormeliaException without keeping
            // the cause.
            ClientRequest.Builder clientRequest = ClientRequest
                    .create(httpMethod, new URI(uri))
                    .headers(httpHeaders -> httpHeaders.addAll(headersMultiValueMap));

            // With no body, no inserter is set and the request keeps the builder's empty body.
            // Otherwise fromValue lets the WebClient's codecs serialise the object when the
            // request is written.
            if (GeneralUtils.isNullOrEmpty(body)) {
                log.debug("Provided body is null");
            } else {
                clientRequest.body(BodyInserters.fromValue(body));
            }

            return clientRequest.build();
        } catch (URISyntaxException use) {
            throw new NormeliaException("Invalid provided URI");
        }
    }

    /**
     * Runs the request and resolves to the status, headers and body bytes, 4xx and 5xx responses
     * included, because exchangeToMono hands every response to the callback without turning error
     * statuses into errors. The retries therefore cover only failures such as connection or
     * body-decoding errors. Once the Retry gives up, the failure is mapped to NormeliaException.
     */
    public static Mono<Tuple3<HttpStatusCode, HttpHeaders, ByteArrayResource>> exchangeForHttpResource(@NonNull WebClient webClient, @NonNull ClientRequest clientRequest, @NonNull Retry... retryStrategy) {

        //Check for custom retry strategy:
        Retry retryBackoffSpec = HttpUtils.checkRetryStrategy(retryStrategy);

        WebClient.RequestHeadersSpec<? extends WebClient.RequestHeadersSpec<?>> requestBodySpec = constructWebClient(webClient, clientRequest);

        // None of the status branches ends the exchange early, so error responses still reach the
        // returned tuple and callers must check getT1() themselves.
        return requestBodySpec.exchangeToMono(clientResponse -> {
                    //Logging within this scope will be executed before downstream operators are triggered:
                    if (clientResponse.statusCode().is3xxRedirection()) {
                        log.error("3XX redirection error encountered");
                    }
                    if (clientResponse.statusCode().is4xxClientError()) {
                        log.error("4XX client error encountered");
                    } else if (clientResponse.statusCode().is5xxServerError()) {
                        log.error("5XX client error encountered");
                    }

                    HttpStatusCode responseStatus = clientResponse.statusCode();
                    log.debug("Response status code: [{}]", responseStatus);

                    HttpHeaders responseHeaders = clientResponse.headers().asHttpHeaders();
                    log.debug("Response headers: [{}]", responseHeaders);

                    // The empty-body default matters because Mono.zip completes empty if any
                    // source is empty. Without it, a bodiless 204 response would produce no tuple
                    // at all.
                    return Mono.zip(
                            Mono.just(responseStatus),
                            Mono.just(responseHeaders),
                            //Provide an empty body if none is returned:
                            clientResponse.bodyToMono(ByteArrayResource.class).defaultIfEmpty(new ByteArrayResource(GeneralConstants.EMPTY_BYTE_ARRAY))
                    );
                })
                //Backoff retry when an error is encountered:
                .retryWhen(retryBackoffSpec)
                //Map errors to a NormeliaException:
                .onErrorResume(e -> {
                    // Reached only after the Retry gives up. With the default backoff, the error
                    // is Reactor's retry-exhausted exception, whose cause is the last failure, so
                    // the UnknownHostException test looks exactly one level down. The doOnError
                    // after this mapping then logs the resulting NormeliaException again.
                    log.error("Forwarding request to [{}] unsuccessful", clientRequest.url(), e);

                    if (e.getCause() instanceof UnknownHostException) {
                        return Mono.error(new NormeliaException("Unknown Host Exception!", e));
                    }
                    // Every failure that is not an UnknownHostException by direct cause gets this
                    // generic message, and the original error stays attached as the cause.
                    return Mono.error(new NormeliaException("Unknown Exception encountered", e));
                })
                .doOnError(error -> {
                    //Log errors encountered
                    log.error("Failed to retrieve resource from URL: [{}]", clientRequest.url());
                });
    }

    /**
     * Retrieves the body as raw bytes. Unlike exchangeForHttpResource, retrieve() signals 4xx and
     * 5xx statuses as errors, so after the Retry gives up they arrive as an error signal rather
     * than a value. Errors are logged but not rewrapped into NormeliaException.
     */
    public static Mono<ByteArrayResource> retrieveHttpResource(@NonNull WebClient webClient, @NonNull ClientRequest clientRequest, @Nullable Retry... retryStrategy) {

        //Check for custom/null retry strategy:
        Retry retryBackoffSpec = HttpUtils.checkRetryStrategy(retryStrategy);

        WebClient.RequestHeadersSpec<? extends WebClient.RequestHeadersSpec<?>> requestBodySpec =
                constructWebClient(webClient, clientRequest);

        // defaultIfEmpty comes before retryWhen, so a successful response without a body completes
        // with a zero-length resource and is not retried.
        return requestBodySpec.retrieve().bodyToMono(ByteArrayResource.class)
                .defaultIfEmpty(new ByteArrayResource(GeneralConstants.EMPTY_BYTE_ARRAY))
                //Backoff retry when a 4XX or 5XX HttpStatus error or any other Exception is encountered:
                .retryWhen(retryBackoffSpec)
                .doOnError(error -> {
                    //Log errors encountered
                    log.error("Failed to retrieve resource from URL: [{}]", clientRequest.url());
                });
    }

    /**
     * Typed variant: toEntity decodes the body into clazz and keeps the status and headers in a
     * ResponseEntity, with the same error-status and retry behaviour as the byte variant. No
     * empty-body default is applied, so a bodiless success gives an entity whose body is null.
     */
    public static Mono<ResponseEntity<?>> retrieveHttpResource(@NonNull WebClient webClient, @NonNull ClientRequest clientRequest, @NonNull Class clazz, @Nullable Retry... retryStrategy) {
        if (clazz == null) {
            throw new NullPointerException("clazz is marked non-null but is null");
        }

        Retry retryBackoffSpec = HttpUtils.checkRetryStrategy(retryStrategy);

        WebClient.RequestHeadersSpec<? extends WebClient.RequestHeadersSpec<?>> requestBodySpec =
                constructWebClient(webClient, clientRequest);

        return requestBodySpec.retrieve().toEntity(clazz)
                //Backoff retry when a 4XX or 5XX HttpStatus error or any other Exception is encountered:
                .retryWhen(retryBackoffSpec)
                .doOnError(error -> {
                    //Log errors encountered
                    log.error("Failed to retrieve resource from URL: [{}]", clientRequest.url());
                });
    }

    /**
     * Deserialises JSON bytes into an instance of clazz with the shared ObjectMapper; callers cast
     * the returned Object. A null body fails with Lombok's NullPointerException and an empty one
     * with NormeliaException. Jackson failures are split into malformed input
     * (StreamReadException), JSON that does not fit clazz (DatabindException) and any other
     * IOException.
     */
    public static Object bytesToPojo(@NonNull byte[] body, Class clazz) throws NormeliaException {

        try {
            if (GeneralUtils.isNullOrEmpty(body)) {
                throw new NormeliaException("Provided body is null");
            }

            // The two Jackson handlers must come before IOException because both types extend it;
            // in the other order the compiler rejects them as unreachable.
            return objectMapper.readValue(body, clazz);

        } catch (StreamReadException jpe) {
            throw new NormeliaException("StreamReadException while deserializing input to POJO", jpe);
        } catch (DatabindException jme) {
            throw new NormeliaException("DatabindException while deserializing input to POJO", jme);
        } catch (IOException e) {
            throw new NormeliaException("IOException while deserializing input to POJO", e);
        }
    }

    /**
     * Picks the client address: the first header in HttpConstants.IP_HEADERS order that is present
     * and non-empty wins, and if none is, the socket's remote address is used.
     */
    public static String getRequestIP(HttpServletRequest request) {

        for (String header : HttpConstants.IP_HEADERS) {
            if ((request.getHeader(header) != null) && (!request.getHeader(header).isEmpty())) {
                // Only the first comma-separated entry is used. The regex also drops spaces around
                // commas, so "A:4711 , B" splits into ["A:4711", "B"].
                String[] parts = request.getHeader(header).split("\\s*,\\s*");
                String[] ip = parts[0].split(":");
                // Exactly two colon-separated pieces are read as host:port and the port is
                // dropped, so "A:4711" becomes "A". A value with no colon, or with several colons
                // as in IPv6 text, is returned whole.
                return ip.length == 2 ? ip[0] : parts[0];
            }
        }
        // Reached when no listed header has a value, for example a direct connection that carries
        // no forwarding headers.
        return request.getRemoteAddr();
    }

    /**
     * Reference pipelines for the retrieve style: a byte body, a bodiless entity, a typed body
     * with a fallback value, a typed entity, and per-status handling. Each pipeline is assembled
     * without being subscribed, and a Mono sends nothing until something subscribes to it.
     */
    public static void SAMPLE_CODE_WEBFLUX_RETRIEVE_IN_CODE() {
        Retry retryStrategy = null;
        WebClient webClient = null;
        ClientRequest clientRequest = null;
        try {
            // The five-argument call resolves to the overload with no trust store and no proxy.
            webClient = buildWebClient(-1, -1, null, null, -1);
        } catch (NormeliaException e) {
            log.error("Log and process this error ..", e);
        }
        try {
            clientRequest = constructClientRequest(null, null, null, null);
        } catch (NormeliaException e) {
            log.error("Log and process this error ..", e);
        }

        //Check for custom/null retry strategy:
        Retry retryBackoffSpec = HttpUtils.checkRetryStrategy(retryStrategy);

        WebClient.RequestHeadersSpec<? extends WebClient.RequestHeadersSpec<?>> requestBodySpec =
                constructWebClient(webClient, clientRequest);

        // Same chain as retrieveHttpResource, minus the error logging.
        requestBodySpec.retrieve().bodyToMono(ByteArrayResource.class)
                .defaultIfEmpty(new ByteArrayResource(GeneralConstants.EMPTY_BYTE_ARRAY))
                .retryWhen(retryBackoffSpec);

        //Alternately:
        requestBodySpec.retrieve().toBodilessEntity()
                .retryWhen(retryBackoffSpec)
                .doOnError(error -> {
                    log.error("Failed to retrieve resource from URL: [{SPECIFY URL HERE}]");
                });


        //alternately:
        Class clazz = null;
        Class defaultClazzDefaultValue = null;
        // Typed-body pattern: bodyToMono decodes into clazz, and the value given to defaultIfEmpty
        // stands in when the response has no body.
        requestBodySpec.retrieve()
                .bodyToMono(clazz)
                .defaultIfEmpty(defaultClazzDefaultValue)
                .retryWhen(retryBackoffSpec)
                .doOnError(error -> {
                    log.error("Failed to retrieve resource from URL: [{SPECIFY URL HERE}]");
                });


        //Additional alternately:
        requestBodySpec.retrieve()
                .toEntity(clazz)
                .defaultIfEmpty(defaultClazzDefaultValue)
                .retryWhen(retryBackoffSpec)
                .doOnError(error -> {
                    log.error("Failed to retrieve resource from URL: [{SPECIFY URL HERE}]");
                });


        //Handle status code errors:
        requestBodySpec.retrieve()
                .onStatus(HttpStatusCode::is2xxSuccessful, clientResponse -> {
                    // onStatus picks statuses for custom handling with a predicate; a handler that
                    // returns Mono.empty() lets a matching response carry on as a normal response
                    // instead of an error.
                    clientResponse.statusCode();
                    return Mono.empty();
                });
    }

    /**
     * Exchange-style reference in which the callback decides what counts as failure. A 3xx is
     * signalled as an error so retryWhen retries it, other responses become status, headers and
     * body tuples, and the filter then passes only 5xx tuples.
     */
    public static void SAMPLE_CODE_WEBFLUX_EXCHANGE_IN_CODE() {
        Retry retryStrategy = null;
        WebClient webClient = null;
        ClientRequest clientRequest = null;
        try {
            webClient = buildWebClient(-1, -1, null, null, -1);
        } catch (NormeliaException e) {
            log.error("Log and process this error ..", e);
        }
        try {
            clientRequest = constructClientRequest(null, null, null, null);
        } catch (NormeliaException e) {
            log.error("Log and process this error ..", e);
        }

        //Check for custom retry strategy:
        Retry retryBackoffSpec = HttpUtils.checkRetryStrategy(retryStrategy);

        WebClient.RequestHeadersSpec<? extends WebClient.RequestHeadersSpec<?>> requestBodySpec = constructWebClient(webClient, clientRequest);

        requestBodySpec.exchangeToMono(clientResponse -> {
                    //Logging within this scope will be executed before downstream operators are triggered:
                    if (clientResponse.statusCode().is3xxRedirection()) {
                        log.error("3XX redirection error encountered");
                        //Signal the error immediately to trigger the downstream retry operator:
                        return Mono.error(new NormeliaException("Exception!!"));
                    }

                    HttpStatusCode responseStatus = clientResponse.statusCode();
                    log.debug("Response status code: [{}]", responseStatus);

                    HttpHeaders responseHeaders = clientResponse.headers().asHttpHeaders();
                    log.debug("Response headers: [{}]", responseHeaders);

                    return Mono.zip(
                            Mono.just(responseStatus),
                            Mono.just(responseHeaders),
                            //Provide an empty body if none is returned:
                            clientResponse.bodyToMono(ByteArrayResource.class).defaultIfEmpty(new ByteArrayResource(GeneralConstants.EMPTY_BYTE_ARRAY))
                    );
                })
                //Backoff retry when an error is encountered:
                .retryWhen(retryBackoffSpec)
                .filter(response -> {
                    // The filter comes after retryWhen, so a rejected response is never retried: a
                    // 200 tuple fails the predicate and the Mono completes empty, while a 503
                    // tuple passes through.
                    if (response.getT1().is5xxServerError()) {
                        return true;
                    }
                    return false;
                })
                .doOnError(error -> {
                    //Log errors encountered
                    log.error("Failed to retrieve resource from URL: [{SPECIFY URL HERE}]");
                });
    }
}
