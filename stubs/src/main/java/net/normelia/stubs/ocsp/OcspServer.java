// Stand-in for an RFC 6960 OCSP responder reached over HTTP (the service OCSPHelper talks to):
// answers POSTed application/ocsp-request requests (and GET with the base64 request in the path) for the
// certificates of one CA, GOOD or REVOKED as the CA's CRL / revoked serials say, UNKNOWN for other issuers,
// echoing the request nonce and signed by the CA key (or a responder key given).
package net.normelia.stubs.ocsp;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Small OCSP responder on 127.0.0.1 for the certificates of one CA.
 * <p>
 * Usage: {@code OcspServer <port> <ca-cert.pem> <ca-key.pem> [<crl>]} or
 * {@code OcspServer <port> <ca.p12> <password> [<crl>]}
 */
public class OcspServer {

    private final HttpServer server;
    private final X509CertificateHolder caCert;
    private final X509Certificate responderCert;
    private final PrivateKey responderKey;
    private final X509CRL crl;
    private final Set<BigInteger> revoked;
    private final Date started = new Date();
    private final DigestCalculatorProvider digests;

    private OcspServer(int port, X509Certificate caCert, X509Certificate responderCert, PrivateKey responderKey,
                       X509CRL crl, Set<BigInteger> revoked) throws Exception {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        this.caCert = new JcaX509CertificateHolder(caCert);
        this.responderCert = responderCert;
        this.responderKey = responderKey;
        this.crl = crl;
        this.revoked = revoked == null ? Collections.emptySet() : revoked;
        this.digests = new JcaDigestCalculatorProviderBuilder().build();
        // The responder is bound to the loopback address only, so unlike a public OCSP responder
        // it answers clients on the same machine alone; a port of 0 lets the system pick a free
        // port, which getUrl then reports.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a responder in this process that signs with the CA key.
     *
     * @param port    port on 127.0.0.1, 0 for any free port
     * @param crl     the CA's CRL, or null
     * @param revoked further revoked serial numbers (revocation time: the server's start), or null
     */
    public static OcspServer start(int port, X509Certificate caCert, PrivateKey caKey, X509CRL crl,
                                   Set<BigInteger> revoked) throws Exception {
        return new OcspServer(port, caCert, caCert, caKey, crl, revoked);
    }

    /** Like {@link #start(int, X509Certificate, PrivateKey, X509CRL, Set)}, signing with a delegated responder key. */
    public static OcspServer start(int port, X509Certificate caCert, X509Certificate responderCert,
                                   PrivateKey responderKey, X509CRL crl, Set<BigInteger> revoked) throws Exception {
        return new OcspServer(port, caCert, responderCert, responderKey, crl, revoked);
    }

    /** @return the URL to send OCSP requests to */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private CertificateStatus statusOf(CertificateID id) throws Exception {
        if (!id.matchesIssuer(caCert, digests)) {
            return new UnknownStatus();
        }
        X509CRLEntry entry = crl == null ? null : crl.getRevokedCertificate(id.getSerialNumber());
        if (entry != null) {
            return entry.getRevocationReason() == null ? new RevokedStatus(entry.getRevocationDate())
                    : new RevokedStatus(entry.getRevocationDate(), entry.getRevocationReason().ordinal());
        }
        // Serials from the extra set are reported revoked as of this server's start time and with
        // no reason. That is a fixed date, not the revocation time a CA records and a real
        // responder returns. Any serial of this CA found in neither the CRL nor the set is
        // reported GOOD.
        return revoked.contains(id.getSerialNumber()) ? new RevokedStatus(started) : CertificateStatus.GOOD;
    }

    private byte[] answer(byte[] body) throws Exception {
        OCSPReq request;
        try {
            request = new OCSPReq(body);
        } catch (Exception e) {
            return new OCSPRespBuilder().build(OCSPRespBuilder.MALFORMED_REQUEST, null).getEncoded();
        }
        Date now = new Date();
        BasicOCSPRespBuilder builder = new JcaBasicOCSPRespBuilder(responderCert.getPublicKey(),
                digests.get(CertificateID.HASH_SHA1));
        for (Req req : request.getRequestList()) {
            // If there is no CRL, or it has no next update, every answer is marked valid for a
            // fixed one day (86,400,000 ms) from the time of the request, whatever the
            // certificate's state.
            Date next = crl != null && crl.getNextUpdate() != null ? crl.getNextUpdate()
                    : new Date(now.getTime() + 86_400_000L);
            builder.addResponse(req.getCertID(), statusOf(req.getCertID()), now, next, null);
        }
        Extension nonce = request.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
        if (nonce != null) {
            builder.setResponseExtensions(new Extensions(nonce));
        }
        String algorithm = "EC".equals(responderKey.getAlgorithm()) ? "SHA256withECDSA" : "SHA256withRSA";
        X509CertificateHolder responder = new JcaX509CertificateHolder(responderCert);
        X509CertificateHolder[] chain = responder.equals(caCert) ? new X509CertificateHolder[]{caCert}
                : new X509CertificateHolder[]{responder, caCert};
        return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
                builder.build(new JcaContentSignerBuilder(algorithm).build(responderKey), chain, now)).getEncoded();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            byte[] body;
            if ("POST".equals(exchange.getRequestMethod())) {
                try (InputStream in = exchange.getRequestBody()) {
                    body = in.readAllBytes();
                }
            } else if ("GET".equals(exchange.getRequestMethod())) {
                String path = exchange.getRequestURI().getRawPath();
                String encoded = URLDecoder.decode(path.substring(1)
                        .replace("+", "%2B"), StandardCharsets.UTF_8);
                body = encoded.isEmpty() ? new byte[0] : Base64.getMimeDecoder().decode(encoded);
            } else {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] reply;
            try {
                reply = answer(body);
            } catch (Exception e) {
                reply = new OCSPRespBuilder().build(OCSPRespBuilder.INTERNAL_ERROR, null).getEncoded();
            }
            exchange.getResponseHeaders().set("Content-Type", "application/ocsp-response");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static PrivateKey readPemKey(String file) throws IOException {
        try (PEMParser parser = new PEMParser(new FileReader(file))) {
            Object o = parser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            return o instanceof PEMKeyPair ? converter.getKeyPair((PEMKeyPair) o).getPrivate()
                    : converter.getPrivateKey((PrivateKeyInfo) o);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: OcspServer <port> (<ca-cert.pem> <ca-key.pem> | <ca.p12> <password>) [<crl>]");
            System.exit(2);
        }
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate caCert;
        PrivateKey caKey;
        if (args[1].toLowerCase().matches(".*\\.(p12|pfx)")) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(args[1])) {
                ks.load(in, args[2].toCharArray());
            }
            String alias = null;
            for (String a : Collections.list(ks.aliases())) {
                alias = alias == null && ks.isKeyEntry(a) ? a : alias;
            }
            caCert = (X509Certificate) ks.getCertificate(alias);
            caKey = (PrivateKey) ks.getKey(alias, args[2].toCharArray());
        } else {
            try (InputStream in = new FileInputStream(args[1])) {
                caCert = (X509Certificate) cf.generateCertificate(in);
            }
            caKey = readPemKey(args[2]);
        }
        X509CRL crl = null;
        if (args.length > 3) {
            try (InputStream in = new FileInputStream(args[3])) {
                crl = (X509CRL) cf.generateCRL(in);
            }
        }
        OcspServer ocsp = start(Integer.parseInt(args[0]), caCert, caKey, crl, null);
        System.out.println("OCSP responder for " + caCert.getSubjectX500Principal() + " listening on " + ocsp.getUrl());
    }
}
