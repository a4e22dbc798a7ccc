package com.calnolio.lnswmgr_ui._frame._configdialog;

import com.calnolio.base.misc.ProxySettings;
import com.calnolio.http.client.OSProxySettings;
import com.calnolio.lnswmgr_ui._config.SoftwareManagerConfiguration;

import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Text;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.dialog.DialogFactory;

import org.jetbrains.annotations.NotNull;

public final class ProxyDialogConnector {

    private ProxyDialogConnector() {
        throw new UnsupportedOperationException("snh");
    }

    public static void openProxyDialog(@NotNull UIFrame owner) {
        var applyToHttps = (Predicate<ProxySettings>)
                it -> OSProxySettings.isSupported();
        var getTitle = (Supplier<Data<?>>)() -> {
            assert OSProxySettings.isSupported();
            var proxySettings_http = OSProxySettings.read("http");
            var proxySettings_https = OSProxySettings.read("https");
            if (proxySettings_http.isEnabled || proxySettings_https.isEnabled) {
                var bypass = describeBypassHosts(proxySettings_http);
                if (! bypass.isNIL()) {
                    return UIText.textDE("%1 (Ausnahme: %2)")
                        .param("%1", describeProxies(proxySettings_http, proxySettings_https))
                        .param("%2", bypass)
                        .build();
                }
                return describeProxies(proxySettings_http, proxySettings_https);
            }
            return UIText.DE("Kein Proxy-Server");
        };
        var dialog = DialogFactory.newProxyDialog(owner,
            SoftwareManagerConfiguration.getInstance().getProxySettings(),
            applyToHttps,
            getTitle
        );
        var newSettings = dialog.display();
        SoftwareManagerConfiguration.getInstance().setProxyConfig(newSettings);
    }

    private static @NotNull Data<?> describeProxies(
        @NotNull OSProxySettings proxySettings_http,
        @NotNull OSProxySettings proxySettings_https
    ) {
        var hostAndPort_http = proxySettings_http.isEnabled ? proxySettings_http.host + ":" + proxySettings_http.port : null;
        var hostAndPort_https = proxySettings_https.isEnabled ? proxySettings_https.host + ":" + proxySettings_https.port : null;
        if (Objects.equals(hostAndPort_http, hostAndPort_https)) {
            assert hostAndPort_http != null;
            return UIText.GLOBAL(hostAndPort_http);
        } else {
            return UIText.GLOBAL(String.join(", ",
                hostAndPort_http == null ? "" : "HTTP: " + hostAndPort_http,
                hostAndPort_https == null ? "" : "HTTPS: " + hostAndPort_https
            ));
        }
    }

    private static @NotNull Data<?> describeBypassHosts(@NotNull OSProxySettings proxySettings) {
        var bypassHosts = proxySettings.noProxyHosts;
        if (bypassHosts.isEmpty() && proxySettings.useProxyForLocalHost) return Text.NIL;
        var first = true;
        var list = UITextBlockGlobalBuilder.<String>create();
        if (! proxySettings.useProxyForLocalHost) {
            list.append(UIText.DE("lokale Adressen"));
            first = false;
        }
        for (var bypassHost : bypassHosts) {
            if (first) {
                first = false;
            } else {
                list.append(", ");
            }
            list.append(Text.safeValueOf(bypassHost));
        }
        return list.toUITextBlock();
    }

}
