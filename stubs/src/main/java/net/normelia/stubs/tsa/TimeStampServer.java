// Stand-in for an RFC 3161 time-stamp authority reached over HTTP (the service TSAConnecter talks to):
// answers POSTed application/timestamp-query requests with application/timestamp-reply tokens that it signs
// over the request's imprint, with the request's nonce and, when certReq is set, its certificate.
package net.normelia.stubs.tsa;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * Small RFC 3161 time-stamp server on 127.0.0.1 with a key and self-made certificate generated at start.
 * <p>
 * Usage: {@code TimeStampServer <port> [<file to write the TSA certificate to (PEM)>]}
 */
public class TimeStampServer {

    private static final ASN1ObjectIdentifier POLICY = new ASN1ObjectIdentifier("1.3.6.1.4.1.61170.1.1");

    private final HttpServer server;
    private final X509Certificate certificate;
    private final TimeStampResponseGenerator responseGenerator;
    private final SecureRandom random = new SecureRandom();

    private TimeStampServer(int port) throws Exception {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        // A new 2048-bit RSA key and a self-signed certificate are made at every start. Unlike a
        // real TSA, whose certificate is issued by a CA and stays the same, tokens from one run
        // verify only against that run's certificate, the one from getCertificate or from the PEM
        // file that main writes.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair keyPair = kpg.generateKeyPair();
        certificate = makeCertificate(keyPair);

        DigestCalculator sha256 = new JcaDigestCalculatorProviderBuilder().build()
                .get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256));
        TimeStampTokenGenerator tokenGenerator = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keyPair.getPrivate(), certificate),
                sha256, POLICY);
        tokenGenerator.addCertificates(new JcaCertStore(List.of(certificate)));
        responseGenerator = new TimeStampResponseGenerator(tokenGenerator, TSPAlgorithms.ALLOWED);

        // The server is bound to the loopback address only, so unlike a public TSA it can be
        // reached only from the same machine; a port of 0 picks a free port, which getUrl reports.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server in this process.
     *
     * @param port port on 127.0.0.1, 0 for any free port
     * @return the running server
     */
    public static TimeStampServer start(int port) throws Exception {
        return new TimeStampServer(port);
    }

    /** @return the URL to send time-stamp queries to */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** @return the certificate the tokens are signed with */
    public X509Certificate getCertificate() {
        return certificate;
    }

    public void stop() {
        server.stop(0);
    }

    private static X509Certificate makeCertificate(KeyPair keyPair) throws Exception {
        long now = System.currentTimeMillis();
        X500Name name = new X500Name("CN=Normelia Stand-in TSA, O=Normelia, C=US");
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
                new BigInteger(64, new SecureRandom()), new Date(now - 86_400_000L),
                new Date(now + 3_650L * 86_400_000L), name, keyPair.getPublic());
        JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        builder.addExtension(Extension.keyUsage, true,
                new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        builder.addExtension(Extension.subjectKeyIdentifier, false,
                utils.createSubjectKeyIdentifier(keyPair.getPublic()));
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] reply;
            try (InputStream in = exchange.getRequestBody()) {
                TimeStampRequest request = new TimeStampRequest(in.readAllBytes());
                TimeStampResponse response = responseGenerator.generate(request,
                        new BigInteger(64, random), new Date());
                reply = response.getEncoded();
            } catch (Exception e) {
                // A body that cannot be read or parsed gets a bare HTTP 400 with no content. RFC
                // 3161 instead expects a TimeStampResp whose status carries a failure such as
                // badDataFormat.
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: TimeStampServer <port> [<tsa-cert-out.pem>]");
            System.exit(2);
        }
        TimeStampServer tsa = start(Integer.parseInt(args[0]));
        if (args.length > 1) {
            try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(args[1]))) {
                writer.writeObject(tsa.getCertificate());
            }
            System.out.println("TSA certificate written to " + args[1]);
        }
        System.out.println("Time-stamp server listening on " + tsa.getUrl());
    }
}
