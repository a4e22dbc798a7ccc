// Stand-in for the maker's UI toolkit ln.ui_visual: a dialog to edit the proxy settings
package ln.ui_visual.dialog;

import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.calnolio.base.misc.ProxySettings;

import ln.base_binding.bool.AbstractBooleanBinding;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.URIPort;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.ui_node.window.UIWindow;
import ln.ui_visual.control.Button;
import ln.ui_visual.control.CheckBox;
import ln.ui_visual.control.InputField;
import ln.ui_visual.control.Label;
import ln.ui_visual.control.RadioButton;
import ln.ui_visual.pane.VerticalPane;
import ln.ui_x.optionpane.Answer;

/**
 * Edits proxy settings: no proxy ({@code proxyNone}), the operating system's proxy ({@code proxyOS}, offered
 * if the predicate accepts the settings, described by the supplier) or an own proxy ({@code proxyManual})
 * with host ({@code proxyHost}), port ({@code proxyPort}), bypassed hosts ({@code proxyBypassHosts}) and
 * whether local addresses bypass it ({@code proxyBypassLocal}). "OK" (enabled while the settings are
 * complete) returns the edited settings, "Abbrechen" the given ones. Read-only settings are shown but
 * cannot be changed.
 */
public final class ProxyDialog extends AbstractDialog<ProxySettings> {

    private final ProxySettings initial;
    private final SimpleObjectProperty<ProxySettings.Type> type;
    private final InputField<Text> host = new InputField<>(Identifier.valueOf("proxyHost"), Text.TYPE);
    private final InputField<URIPort> port = new InputField<>(Identifier.valueOf("proxyPort"), URIPort.TYPE);
    private final InputField<Text> bypassHosts = new InputField<>(Identifier.valueOf("proxyBypassHosts"), Text.TYPE);
    private final CheckBox bypassLocal;
    private ProxySettings result;

    ProxyDialog(UIWindow owner, ProxySettings settings, Predicate<ProxySettings> osProxySupported,
                Supplier<Data<?>> osProxyDescription, boolean readOnly, boolean restartRequired) {
        super(owner, UIText.DE("Proxy-Einstellungen"));
        this.initial = settings;
        this.type = new SimpleObjectProperty<>(settings.type);
        RadioButton<ProxySettings.Type> none = radio("proxyNone", UIText.DE("Keinen Proxy-Server verwenden"),
                ProxySettings.Type.NO_PROXY);
        RadioButton<ProxySettings.Type> os = radio("proxyOS", UIText.DE("Proxy-Einstellungen des Betriebssystems verwenden"),
                ProxySettings.Type.OS_PROXY);
        RadioButton<ProxySettings.Type> manual = radio("proxyManual", UIText.DE("Eigenen Proxy-Server verwenden"),
                ProxySettings.Type.MANUAL_PROXY);
        boolean osSupported = osProxySupported.test(settings);
        os.propEnable().set(osSupported);
        Label osDescription = new Label(Identifier.valueOf("proxyOSDescription"), osSupported ? osProxyDescription.get() : Text.NIL);
        osDescription.propVisible().set(osSupported);

        host.propValue().set(Text.safeValueOf(settings.host));
        host.propLabel().set(UIText.DE("Host:"));
        port.propValue().set(settings.port == null ? URIPort.NIL : URIPort.valueOf(settings.port));
        port.propLabel().set(UIText.DE("Port:"));
        bypassHosts.propValue().set(Text.safeValueOf(settings.bypassHosts));
        bypassHosts.propLabel().set(UIText.DE("Ausnahmen:"));
        bypassLocal = new CheckBox(Identifier.valueOf("proxyBypassLocal"), UIText.DE("Lokale Adressen nicht über den Proxy-Server"),
                settings.bypassLocalAddresses);
        for (InputField<?> field : List.of(host, port, bypassHosts)) {
            field.propIsCommittingEveryKeystroke().set(true);
        }
        VerticalPane manualFields = new VerticalPane(Identifier.valueOf("proxyManualFields"), true);
        manualFields.addAll(host, port, bypassHosts, bypassLocal);
        manualFields.propEnable().bindTo(type.boxedBoolean(value -> value == ProxySettings.Type.MANUAL_PROXY));

        VerticalPane form = new VerticalPane(Identifier.valueOf("proxyForm"), false);
        form.addAll(none, os, osDescription, manual, manualFields);
        form.propEnable().set(!readOnly);
        getContent().add(form);
        Label restartHint = new Label(Identifier.valueOf("proxyRestartHint"),
                UIText.DE("Die Proxy-Einstellungen werden erst nach einem Neustart wirksam."));
        restartHint.propVisible().set(restartRequired);
        getContent().add(restartHint);

        Button ok = addButton(Identifier.valueOf(Answer.OK.name()), UIText.DE("OK"), () -> {
            result = readOnly ? initial : edited();
            close();
        });
        ok.propEnable().bindTo(new AbstractBooleanBinding(type, host.propValue(), port.propValue()) {
            @Override
            protected boolean compute() {
                return readOnly || type.get() != ProxySettings.Type.MANUAL_PROXY
                        || !host.propValue().get().stringValue().isBlank() && !port.propValue().get().isNIL();
            }
        });
        addButton(Identifier.valueOf(Answer.CANCEL.name()), UIText.DE("Abbrechen"), this::close);
    }

    private RadioButton<ProxySettings.Type> radio(String id, UIText text, ProxySettings.Type value) {
        RadioButton<ProxySettings.Type> radio = new RadioButton<>(Identifier.valueOf(id), text, value);
        radio.propData().synchronizeWith(type);
        return radio;
    }

    private ProxySettings edited() {
        if (type.get() != ProxySettings.Type.MANUAL_PROXY) {
            return ProxySettings.of(type.get(), null, null, null, bypassLocal.propSelected().isTrue());
        }
        String bypass = bypassHosts.propValue().get().stringValue();
        return ProxySettings.of(ProxySettings.Type.MANUAL_PROXY, host.propValue().get().stringValue().strip(),
                Integer.valueOf(port.propValue().get().encode()), bypass.isBlank() ? null : bypass,
                bypassLocal.propSelected().isTrue());
    }

    /** Returns the edited settings, or the given ones if the dialog was cancelled or read-only. */
    @Override
    public ProxySettings display() {
        result = initial;
        showAndWait();
        return result;
    }
}
