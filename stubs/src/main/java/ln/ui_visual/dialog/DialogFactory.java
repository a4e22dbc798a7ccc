// Stand-in for the maker's UI toolkit ln.ui_visual: creates the standard dialogs
package ln.ui_visual.dialog;

import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.calnolio.base.misc.ProxySettings;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.LanguageTag;
import ln.base_data.other.Symbol;
import ln.ui_node.control.progress.BackgroundTask;
import ln.ui_node.window.UIWindow;
import ln.ui_x.optionpane.Answer;

/**
 * Creates the toolkit's dialogs; each is shown with {@code display()}, on the UI thread.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    /** A message with an "OK" button. */
    public static SimpleDialog newInfoDialog(UIWindow owner, Data<?> title, Data<?> header, Data<?> message) {
        return new SimpleDialog(owner, title, Symbol.INFORMATION_16, header, message, Answer.OK);
    }

    /** An error message with an "OK" button. */
    public static Dialog newErrorDialog(UIWindow owner, Data<?> title, Data<?> header, Data<?> message) {
        return new Dialog(owner, title, null, header, message, Answer.OK);
    }

    /** A question with the buttons "Ja" and "Nein". */
    public static Dialog newYesNoDialog(UIWindow owner, Data<?> title, Data<?> header, Data<?> message) {
        return new Dialog(owner, title, null, header, message, Answer.YES, Answer.NO);
    }

    /** A message with one button per answer, in the given order. */
    public static SimpleDialog newCustomDialog(UIWindow owner, Data<?> title, Symbol symbol, Data<?> header,
                                               Data<?> message, Answer... answers) {
        return new SimpleDialog(owner, title, symbol, header, message, answers);
    }

    /** Shown while the task, which the caller runs, has not finished. */
    public static PleaseWaitDialog newPleaseWaitDialog(UIWindow owner, BackgroundTask<?> task) {
        return new PleaseWaitDialog(owner, task);
    }

    /**
     * Edits the proxy settings.
     *
     * @param osProxySupported whether the operating system's proxy can be offered
     * @param osProxyDescription describes the operating system's proxy; called only if it is offered
     * @param readOnly the settings are shown but cannot be changed
     * @param restartRequired a hint tells that changes take effect after a restart
     */
    public static ProxyDialog newProxyDialog(UIWindow owner, ProxySettings settings,
                                             Predicate<ProxySettings> osProxySupported,
                                             Supplier<Data<?>> osProxyDescription, boolean readOnly,
                                             boolean restartRequired) {
        return new ProxyDialog(owner, settings, osProxySupported, osProxyDescription, readOnly, restartRequired);
    }

    /** Lets the user choose the language of the user interface and hands it to the setter. */
    public static LanguageSettingsDialog newLanguageSettingsDialog(UIWindow owner,
                                                                   NotNullProperty<DataFormatContext> formatContext,
                                                                   Consumer<LanguageTag> languageSetter) {
        return new LanguageSettingsDialog(owner, formatContext, languageSetter);
    }
}
