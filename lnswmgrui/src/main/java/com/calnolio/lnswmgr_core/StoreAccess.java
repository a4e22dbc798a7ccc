/*
 * Sends GET requests to a store server and turns the store's JSON into program descriptors. Every
 * request goes through send, which takes an HttpClient from a cache with one client per
 * ProxySettings value. It counts any status other than 200 as an error and wraps each IOException
 * in an unchecked KickStarterException carrying German UI text. Download streams the body into a
 * temp file, reports progress through a wrapping body subscriber, and deletes the file on any
 * failure. The proxy selector applies the manual, OS or no-proxy setting, with bypass rules in the
 * style of no_proxy.
 */
package com.calnolio.lnswmgr_core;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.base.time.LocalDate;
import com.calnolio.http.client.OSProxySettings;
import com.calnolio.lnswmgr_update.StatusListener;
import com.calnolio.program.DataTransferMethod;
import com.calnolio.program.InstallationParameter;
import com.calnolio.program.JdkId;
import com.calnolio.program.JdkVersionId;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramExecutionMode;
import com.calnolio.program.ProgramType;
import com.calnolio.program.RamSettings;
import com.calnolio.program.ReleaseLifeCycleState;
import com.calnolio.program.SwReleaseId;
import com.calnolio.program.SwReleaseInfo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Flow;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

/**
 * HTTP access to a store through the user's proxy, and the store's JSON formats.
 */
final class StoreAccess {

    /**
     * This mapper is shared with Registry. Jackson's ObjectMapper can be used from several threads
     * once it is configured.
     */
    static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Clients are reused across calls, so connections can be pooled. A new ProxySettings key
     * builds a new client.
     */
    private static final Map<ProxySettings, HttpClient> CLIENTS = new ConcurrentHashMap<>();

    private StoreAccess() {
    }

    /** A location on the server: a path ("/x") on the store URL, or an absolute URL. */
    static URI resolve(URL server, String location) {
        return URI.create(location.startsWith("/") ? server.toString().replaceFirst("/+$", "") + location : location);
    }

    static byte[] get(URI uri, ProxySettings proxy) throws InterruptedException {
        // Failures arrive as KickStarterException, which is unchecked because only
        // InterruptedException is declared.
        return send(uri, proxy, HttpResponse.BodyHandlers.ofByteArray()).body();
    }

    static JsonNode getJson(URI uri, ProxySettings proxy) throws InterruptedException {
        try {
            // A body that is not valid JSON gets the same "could not load" message as a transport
            // error.
            return JSON.readTree(get(uri, proxy));
        } catch (IOException e) {
            throw failure(uri, e);
        }
    }

    /** Downloads into a new file in the temp folder and reports the bytes to the listener. */
    static Path download(URI uri, ProxySettings proxy, Path tempDir, @Nullable StatusListener listener)
            throws InterruptedException, IOException {
        // The ".zip" suffix is used whatever the content is.
        Path file = Files.createTempFile(tempDir, "download", ".zip");
        boolean complete = false;
        // On a non-200 status the replacing subscriber discards the body and yields the file path,
        // and send then throws on the status. The listener is never started, and the finally block
        // deletes the file.
        try {
            // the client writes the file: waiting for its answer ends at an interrupt, a body stream's read may not
            send(uri, proxy, info -> info.statusCode() != 200 ? HttpResponse.BodySubscribers.replacing(file)
                    : reporting(HttpResponse.BodySubscribers.ofFile(file), info, listener));
            // This runs only after send returned, so the status was 200 and the whole body is in
            // the file.
            if (listener != null) {
                listener.finished();
            }
            // Any exception, including an interrupt, leaves complete false, so the partial file is
            // deleted.
            complete = true;
            return file;
        } finally {
            if (!complete) {
                Files.deleteIfExists(file);
            }
        }
    }

    /** Reports the start and the bytes that pass on to the target. */
    private static HttpResponse.BodySubscriber<Path> reporting(HttpResponse.BodySubscriber<Path> target,
                                                               HttpResponse.ResponseInfo info,
                                                               @Nullable StatusListener listener) {
        // Without a listener the file subscriber is used unchanged.
        if (listener == null) {
            return target;
        }
        // This runs once the response headers are in, before any body bytes arrive. A missing
        // Content-Length header is reported as -1.
        listener.started(info.headers().firstValueAsLong("Content-Length").orElse(-1));
        return new HttpResponse.BodySubscriber<>() {
            @Override
            public CompletionStage<Path> getBody() {
                return target.getBody();
            }

            @Override
            public void onSubscribe(Flow.Subscription subscription) {
                target.onSubscribe(subscription);
            }

            @Override
            public void onNext(List<ByteBuffer> item) {
                // The bytes are counted before the buffers go to the target, since writing them to
                // the file may consume them and leave remaining() at 0.
                long n = item.stream().mapToLong(ByteBuffer::remaining).sum();
                target.onNext(item);
                // The listener gets this chunk's byte count as an increment, not a running total.
                listener.update(n);
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors and completion are only forwarded. The listener's finished call comes
                // from download after send returns.
                target.onError(throwable);
            }

            @Override
            public void onComplete() {
                target.onComplete();
            }
        };
    }

    private static <T> HttpResponse<T> send(URI uri, ProxySettings proxy, HttpResponse.BodyHandler<T> handler)
            throws InterruptedException {
        // The connect timeout is 20 s, and no request timeout is set, so a stalled transfer keeps
        // waiting. NORMAL redirects are followed, except from HTTPS to HTTP.
        HttpClient client = CLIENTS.computeIfAbsent(proxy, settings -> HttpClient.newBuilder()
                .proxy(proxySelector(settings)).followRedirects(HttpClient.Redirect.NORMAL)
                .connectTimeout(Duration.ofSeconds(20)).build());
        try {
            // The call blocks, and an interrupt while waiting surfaces as InterruptedException,
            // which passes through uncaught.
            HttpResponse<T> response = client.send(HttpRequest.newBuilder(uri).GET().build(), handler);
            // Only 200 counts as success, so a 204 or 206, for example, fails as well.
            if (response.statusCode() != 200) {
                throw new IOException("HTTP " + response.statusCode() + ": " + uri);
            }
            return response;
        } catch (IOException e) {
            // Both transport errors and the status error above are mapped here. The status error
            // gets the "could not load" message, because it is not a ConnectException.
            throw failure(uri, e);
        }
    }

    /** The server unreachable (cause ConnectException) or the data not loadable. */
    private static KickStarterException failure(URI uri, IOException e) {
        if (e instanceof ConnectException) {
            return new KickStarterException(UIText.textDE("Der Server '%1' ist nicht erreichbar.")
                    .param("%1", uri.getScheme() + "://" + uri.getAuthority()).build(), e);
        }
        return new KickStarterException(UIText.textDE("Die Daten konnten nicht von '%1' geladen werden.")
                .param("%1", uri).build(), e);
    }

    /** An abort of an operation that does not declare InterruptedException; the thread stays interrupted. */
    static KickStarterException aborted(InterruptedException e) {
        // The interrupt flag is set again so that callers further up still see the interruption.
        Thread.currentThread().interrupt();
        return new KickStarterException(UIText.DE("Der Vorgang wurde abgebrochen."), e);
    }

    /** NO_PROXY: direct; OS_PROXY: the OS setting of the URL's scheme; MANUAL_PROXY: host and port. */
    private static ProxySelector proxySelector(ProxySettings settings) {
        // One selector is built per cached client, and select runs for each request. For OS_PROXY
        // the OS setting is read on every select, so changes take effect without a new client.
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // A URI without a host gives "", which only the "*" entry can bypass.
                String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
                InetSocketAddress address = null;
                // Manual bypass hosts are a comma-separated string, and null means none.
                if (settings.type == ProxySettings.Type.MANUAL_PROXY && !bypasses(host, settings.bypassLocalAddresses,
                        settings.bypassHosts == null ? List.of() : Arrays.asList(settings.bypassHosts.split(",")))) {
                    // createUnresolved does no DNS lookup inside select.
                    address = InetSocketAddress.createUnresolved(settings.host, settings.port);
                } else if (settings.type == ProxySettings.Type.OS_PROXY) {
                    OSProxySettings os = OSProxySettings.read(uri.getScheme());
                    // The OS flag says whether local hosts use the proxy, so it is negated to mean
                    // "local hosts bypass".
                    if (os.isEnabled && !bypasses(host, !os.useProxyForLocalHost, list(os.noProxyHosts))) {
                        address = InetSocketAddress.createUnresolved(os.host, os.port);
                    }
                }
                // The result always holds exactly one entry: the HTTP proxy, or NO_PROXY for a
                // direct connection.
                return List.of(address == null ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, address));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                // the request fails with the exception
            }
        };
    }

    /** True for local hosts (if they bypass) and for hosts matching a no-proxy entry (as in {@code no_proxy}). */
    private static boolean bypasses(String host, boolean localBypasses, List<String> noProxyHosts) {
        // URI.getHost returns IPv6 literals in brackets, hence "[::1]".
        if (localBypasses && (host.equals("localhost") || host.startsWith("127.") || host.equals("[::1]"))) {
            return true;
        }
        for (String entry : noProxyHosts) {
            // A leading "*" is dropped. "*.corp.lan" becomes ".corp.lan", which matches "corp.lan"
            // itself (after the dot is stripped) and "a.corp.lan" (by suffix). "corp.lan" matches
            // "a.corp.lan" through the added dot, but not "xcorp.lan". A blank entry gives an
            // empty suffix and matches nothing, and "*" alone matches every host.
            String suffix = entry.strip().toLowerCase(Locale.ROOT).replaceFirst("^\\*", "");
            if (entry.strip().equals("*") || (!suffix.isEmpty() && (host.equals(suffix.replaceFirst("^\\.", ""))
                    || host.endsWith(suffix.startsWith(".") ? suffix : "." + suffix)))) {
                return true;
            }
        }
        return false;
    }

    private static List<String> list(ObjectIterable<String> elements) {
        List<String> list = new ArrayList<>();
        elements.forEach(list::add);
        return list;
    }

    /** Reads a program descriptor in the store's JSON format. */
    static ProgramDescriptor parseDescriptor(byte[] json) throws IOException {
        // Malformed JSON throws here, outside the try, as Jackson's own IOException.
        JsonNode root = JSON.readTree(json);
        try {
            // Required fields are read with get, so a missing one causes a NullPointerException,
            // which is wrapped below. Optional ones use path: missing download locations,
            // parameters or ramSettings give empty lists, false or 0.
            JsonNode info = root.get("swReleaseInfo");
            JsonNode jdk = root.get("jdkId");
            JsonNode ram = root.path("ramSettings");
            List<String> locations = new ArrayList<>();
            root.path("downloadLocations").forEach(location -> locations.add(location.asText()));
            List<InstallationParameter> parameters = new ArrayList<>();
            root.path("installationParameters").forEach(p -> parameters.add(InstallationParameter.of(p.get("identifier").asText())));
            // Only the lifecycle "EOL" means end of life. Any other value, or none, means
            // generally available.
            SwReleaseInfo releaseInfo = SwReleaseInfo.of(info.get("programId").asText(), info.get("productName").asText(),
                    SwReleaseId.of(info.get("swReleaseId").asText()), info.path("lts").asBoolean(),
                    LocalDate.parse(info.get("releaseDate").asText()), "EOL".equals(info.path("lifecycle").asText())
                            ? ReleaseLifeCycleState.END_OF_LIFE : ReleaseLifeCycleState.GENERAL_AVAILABLE, null);
            // The release id is read twice: from the root here, and from swReleaseInfo for the
            // release info. A missing dataTransferMethod defaults to BEAMABLES, and a missing
            // mainModule gives null.
            return ProgramDescriptor.of(SwReleaseId.of(root.get("swReleaseId").asText()), releaseInfo,
                    root.get("programID").asText(), root.get("programName").asText(),
                    ProgramType.valueOf(root.get("programType").asText()), false, IList.ofAll(locations::iterator),
                    null, IList.of(), IList.of(),
                    JdkId.of(jdk.get("vendor").asText(), JdkVersionId.of(jdk.get("version").asText())), IList.of(),
                    IList.of(), root.path("mainModule").textValue(), root.get("mainClass").asText(),
                    IList.ofAll(parameters::iterator), RamSettings.of(ram.path("minCustomizable").asBoolean(),
                            ram.path("maxCustomizable").asBoolean(), ram.path("defaultMinMb").asInt(),
                            ram.path("defaultMaxMb").asInt()), true,
                    DataTransferMethod.valueOf(root.path("dataTransferMethod").asText("BEAMABLES")),
                    ProgramExecutionMode.valueOf(root.get("programExecutionMode").asText()));
        } catch (RuntimeException e) {
            // Every RuntimeException from reading the fields, such as a missing field or an
            // unknown enum name, reaches the caller as a single IOException.
            throw new IOException("Invalid program descriptor", e);
        }
    }
}
