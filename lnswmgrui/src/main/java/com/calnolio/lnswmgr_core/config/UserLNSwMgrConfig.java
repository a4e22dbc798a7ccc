/*
 * Reads and writes the user's settings as one JSON object in the manager's config folder. get()
 * builds a snapshot from the file and fills gaps with defaults: language de_AT, an empty program
 * order, and no proxy when proxySettings is absent. save() merges the snapshot's three entries
 * into the object the file already holds and swaps the file in through FilesUtil.replaceJson, so
 * alternativeLocalProxySettings and unknown keys survive a save.
 */
package com.calnolio.lnswmgr_core.config;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_core.util.FilesUtil;
import com.calnolio.lnswmgr_update.util.PathsUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user's configuration of the Software Manager, the JSON file {@code user-config.json} in its config
 * folder: language, order of the installed programs and proxy. An administrator may add
 * {@code alternativeLocalProxySettings} there, a proxy that takes precedence over the user's.
 */
public final class UserLNSwMgrConfig {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String FILE = "user-config.json";

    public final String languageTag;
    public final IList<String> programOrder;
    public final ProxySettings proxySettings;
    public final @Nullable ProxySettings alternativeLocalProxySettings;

    public UserLNSwMgrConfig(@NotNull String languageTag, @NotNull IList<String> programOrder,
                             @NotNull ProxySettings proxySettings) {
        // Instances made by callers never carry the administrator's proxy; only get() fills it
        // from the file.
        this(languageTag, programOrder, proxySettings, null);
    }

    private UserLNSwMgrConfig(String languageTag, IList<String> programOrder, ProxySettings proxySettings,
                              @Nullable ProxySettings alternativeLocalProxySettings) {
        this.languageTag = languageTag;
        this.programOrder = programOrder;
        this.proxySettings = proxySettings;
        this.alternativeLocalProxySettings = alternativeLocalProxySettings;
    }

    /** The stored configuration; empty if none was saved yet. */
    public static @NotNull Optional<UserLNSwMgrConfig> get() {
        try {
            Path file = file();
            // A missing file is the first-run case, not an error.
            if (!Files.exists(file)) {
                return Optional.empty();
            }
            JsonNode root = JSON.readTree(file.toFile());
            List<String> order = new ArrayList<>();
            // path() gives a missing node instead of null, so an absent or non-array programOrder
            // yields an empty order; each element is read as text, so a number 5 becomes "5".
            root.path("programOrder").forEach(id -> order.add(id.asText()));
            return Optional.of(new UserLNSwMgrConfig(root.path("languageTag").asText("de_AT"), IList.ofAll(order::iterator),
                    readProxy(root.get("proxySettings")), root.hasNonNull("alternativeLocalProxySettings")
                    ? readProxy(root.get("alternativeLocalProxySettings")) : null));
        } catch (IOException e) {
            // Read failures, malformed JSON included, surface unchecked because get() declares no
            // exception.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Writes language, program order and proxy; other entries of the file are kept. The file is replaced in one
     * step, so readers never see half of it.
     */
    public void save() throws IOException {
        // The class lock keeps two saves in this process from interleaving their read-modify-write
        // of the same file.
        synchronized (UserLNSwMgrConfig.class) {
            Path file = file();
            ObjectNode root = Files.exists(file) ? (ObjectNode) JSON.readTree(file.toFile()) : JSON.createObjectNode();
            root.put("languageTag", languageTag);
            // putArray replaces any existing programOrder array, so the stored order is exactly
            // this one and is not appended to the old one.
            programOrder.forEach(root.putArray("programOrder")::add);
            ObjectNode proxy = root.putObject("proxySettings");
            proxy.put("type", proxySettings.type.name());
            proxy.put("host", proxySettings.host);
            proxy.put("port", proxySettings.port);
            proxy.put("bypassHosts", proxySettings.bypassHosts);
            proxy.put("bypassLocalAddresses", proxySettings.bypassLocalAddresses);
            FilesUtil.replaceJson(file, root);
        }
    }

    private static ProxySettings readProxy(@Nullable JsonNode node) {
        if (node == null) {
            // A file without proxySettings means a direct connection that still bypasses local
            // addresses.
            return ProxySettings.of(ProxySettings.Type.NO_PROXY, null, null, null, true);
        }
        // valueOf throws IllegalArgumentException for a type name the enum lacks; a port stored as
        // text, e.g. "8080", is read as no port, and bypassLocalAddresses defaults to true when
        // absent.
        return ProxySettings.of(ProxySettings.Type.valueOf(node.path("type").asText()), node.path("host").textValue(),
                node.path("port").isInt() ? node.get("port").intValue() : null, node.path("bypassHosts").textValue(),
                node.path("bypassLocalAddresses").asBoolean(true));
    }

    private static Path file() throws IOException {
        // Resolved again on each call, so get() and save() use the config folder PathsUtil reports
        // at that moment.
        return JdkFileBridge.toJdkPath(PathsUtil.getSoftwareManagerConfigDir()).resolve(FILE);
    }
}
