/*
 * Opens the proxy configuration dialog for a frame and stores what it returns. openProxyDialog
 * passes the dialog the stored proxy settings, a check whether the operating system's proxy
 * settings can be read, and a supplier that turns the OS HTTP and HTTPS settings into display text
 * through describeProxies and describeBypassHosts. The dialog's resulting ProxySettings is written
 * back to the shared SoftwareManagerConfiguration singleton.
 */
package com.calnolio.lnswmgr_ui._frame._configdialog;

import com.calnolio.base.misc.ProxySettings;
import com.calnolio.http.client.OSProxySettings;
import com.calnolio.lnswmgr_core.config.UserLNSwMgrConfig;
import com.calnolio.lnswmgr_ui._config.SoftwareManagerConfiguration;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;
import com.calnolio.lnswmgr_ui_shared.styling.DialogStyler;

import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Text;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.dialog.DialogFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Utility class for connecting the proxy dialog to the backend.
 */
public final class ProxyDialogConnector
{
    /**
     * Throws even when reached reflectively, so the class is never instantiated and only its
     * static entry point is used.
     */
    private ProxyDialogConnector()
    {
        super();
        throw new UnsupportedOperationException("snh");
    }

    /**
     * The dialog result goes to setProxyConfig without any check, so whatever DialogFactory
     * returns decides what is stored.
     */
    public static void openProxyDialog(@NotNull final UIFrame frame)
    {
        //Tells the dialog whether the OS supports reading its proxy settings
        final Predicate<ProxySettings> OSSupportingProxySettings = proxySettings -> OSProxySettings.isSupported();

        //Describes the OS proxy settings; only called when the OS supports reading them
        final Supplier<Data<?>> readDataWhenProxyEnabled = () ->
        {
            // The dialog is expected to call this supplier only after the predicate above returned
            // true; the assertion checks that when assertions are enabled.
            assert OSProxySettings.isSupported();

            final OSProxySettings httpSettings = OSProxySettings.read("http");
            final OSProxySettings httpsSettings = OSProxySettings.read("https");

            //Neither HTTP nor HTTPS is enabled -> No proxy.
            if (!httpSettings.isEnabled && !httpsSettings.isEnabled)
            {
                return UIText.DE("Kein Proxy-Server");
            }

            // Bypass rules are taken from the HTTP settings only; on NIL the plain proxy text is
            // returned, otherwise it is wrapped, e.g. 'host:8080 (Ausnahme: lokale Adressen)'.
            final Data<?> bypassDescription = describeBypassHosts(httpSettings);
            return bypassDescription.isNIL()
                   ? describeProxies(httpSettings, httpsSettings)
                   : UIText.textDE("%1 (Ausnahme: %2)") //
                           .param("%1", describeProxies(httpSettings, httpsSettings)) //
                           .param("%2", bypassDescription) //
                           .build();
        };
        final boolean useLocalSettings = SoftwareManagerConfiguration.getInstance().isGlobalProxySetting();
        // An absent user config counts as false; the last dialog argument below is true exactly
        // when one of the two flags is set, e.g. true and false give true, true and true give
        // false.
        final boolean useOSSettings =
                UserLNSwMgrConfig.get().map(c -> Objects.nonNull(c.alternativeLocalProxySettings)).orElse(false);

        //Shows the dialog and stores its result as the new proxy configuration
        final ProxySettings dialogResult = DialogStyler
                .applyStyling(DialogFactory.newProxyDialog(frame, //
                        SoftwareManagerConfiguration.getInstance().getProxySettings(), //
                        OSSupportingProxySettings, //
                        readDataWhenProxyEnabled, //
                        useLocalSettings, //
                        useLocalSettings != useOSSettings), //
                        SoftwareManagerStyleSheet::new) //
                .display();

        SoftwareManagerConfiguration.getInstance().setProxyConfig(dialogResult);
    }

    /**
     * Describes the proxy servers - only one address if both schemes use the same server.
     */
    @NotNull
    private static Data<?> describeProxies(@NotNull final OSProxySettings httpSettings,
                                           @NotNull final OSProxySettings httpsSettings)
    {
        // An address is 'host:port' for an enabled scheme and null otherwise; the caller returns
        // early when neither scheme is enabled.
        final String httpAddress = httpSettings.isEnabled ? (httpSettings.host + ":" + httpSettings.port) : null;
        final String httpsAddress = httpsSettings.isEnabled ? (httpsSettings.host + ":" + httpsSettings.port) : null;

        // Equal addresses mean both schemes use one server, e.g. both 'host:8080' give just
        // 'host:8080'; two nulls cannot get here, which the assertion checks.
        if (Objects.equals(httpAddress, httpsAddress))
        {
            assert httpAddress != null;
            return UIText.GLOBAL(httpAddress);
        }
        else
        {
            // Differing addresses get scheme labels and empty parts are dropped before joining, so
            // HTTP only gives 'HTTP: h:80' and both give 'HTTP: h:80, HTTPS: h:443'.
            return UIText.GLOBAL(Stream.of( //
                    httpAddress == null ? "" : "HTTP: " + httpAddress, //
                    httpsAddress == null ? "" : "HTTPS: " + httpsAddress).filter(s -> !s.isEmpty()).collect(Collectors.joining(", ")));
        }
    }

    /**
     * Describes the hosts that bypass the proxy (based on the host patterns and the useProxyForLocalHost flag).
     */
    @NotNull
    private static Data<?> describeBypassHosts(@NotNull final OSProxySettings httpSettings)
    {
        // Nothing bypasses the proxy when there are no host patterns and local hosts use it too;
        // NIL tells the caller to omit the exception suffix.
        if (httpSettings.noProxyHosts.isEmpty() && httpSettings.useProxyForLocalHost)
        {
            return Text.NIL;
        }
        else
        {
            // first decides whether a separator is needed, and the local-address entry counts as
            // the first item, e.g. local bypass with patterns a and b gives 'lokale Adressen, a,
            // b'.
            boolean first = true;
            final UITextBlockGlobalBuilder sb = UITextBlockGlobalBuilder.create();
            if (!httpSettings.useProxyForLocalHost)
            {
                sb.append(UIText.DE("lokale Adressen"));
                first = false;
            }

            for (final String noProxyHost : httpSettings.noProxyHosts)
            {
                if (!first)
                {
                    sb.append(", ");
                }
                else
                {
                    first = false;
                }

                sb.append(Text.safeValueOf(noProxyHost));
            }

            return sb.toUITextBlock();
        }
    }
}
