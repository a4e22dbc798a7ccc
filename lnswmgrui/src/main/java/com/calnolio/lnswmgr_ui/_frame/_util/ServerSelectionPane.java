/*
 * Lets the user choose between the default store server and a custom server address, and turns
 * that choice into a URL plus a display name. The two radio buttons share one Bool property.
 * activate() links the buttons to it and makes the address field and example label appear only
 * while the custom option is chosen; deactivate() removes those links again. getSelection()
 * normalizes the typed address. CommittableBinding recomputes whether the current input may be
 * accepted.
 */
package com.calnolio.lnswmgr_ui._frame._util;

import com.calnolio.lnswmgr_core.util.NetworkUtil;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;
import java.util.regex.Pattern;

import ln.base_binding.bool.AbstractBooleanBinding;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.ui_node.styling.TagIdentifiers;
import ln.ui_node.window.master.UIFrame;
import ln.ui_node.window.popover.InputFieldPopoverBehavior;
import ln.ui_node.window.popover.PopoverMessage;
import ln.ui_node.window.popover.PopoverPosition;
import ln.ui_node.window.popover.PopoverType;
import ln.ui_visual.MaxSizePolicy;
import ln.ui_visual.MinSizePolicy;
import ln.ui_visual.control.InputField;
import ln.ui_visual.control.Label;
import ln.ui_visual.control.RadioButton;
import ln.ui_visual.pane.StackPane;
import ln.ui_visual.pane.VerticalPane;

import org.jetbrains.annotations.NotNull;

public final class ServerSelectionPane extends StackPane {

	/**
	 * Immutable pair of server URL and store name. Its private constructor means only this pane
	 * creates instances.
	 */
	public static final class Result {
		private Result(@NotNull URL serverUrl, @NotNull UIText storeName) {
			this.serverUrl = serverUrl;
			this.storeName = storeName;
		} //

		/**
		 * Built once from the default store's URL and description. getSelection() returns this
		 * same shared instance whenever the custom option is not chosen.
		 */
		private final static Result defaultResult = //
				new Result(NetworkUtil.LNStore.DEFAULT.getUrl() //
						, NetworkUtil.LNStore.DEFAULT.getDescription());

		public final URL serverUrl;
		public final UIText storeName;
	} //

	/**
	 * Both patterns match the literal port text. getSelection() uses them only after the parsed
	 * port has confirmed the default port for that protocol.
	 */
	private final static Pattern httpPortPattern = Pattern.compile(":80"); //$NON-NLS-1$
	private final static Pattern httpsPortPattern = Pattern.compile(":443"); //$NON-NLS-1$

	/**
	 * TRUE means the store option is chosen. The buttons carry TRUE and FALSE as their data values
	 * and are synchronized with this property in activate(). It starts as TRUE, so the store
	 * option is the initial choice.
	 */
	private final SimpleObjectProperty<Bool> storeSelectedProperty = //
			new SimpleObjectProperty<>(Bool.TRUE);

	private final RadioButton<Bool> storeServerButton = //
			new RadioButton<Bool>( //
					Identifier.valueOf("storeServer"), //$NON-NLS-1$
					UIText.DE("Anwendung aus dem Example.Store beziehen"), Bool.TRUE);//$NON-NLS-1$

	private final RadioButton<Bool> otherServerButton = //
			new RadioButton<Bool>(Identifier.valueOf("otherServer"), //$NON-NLS-1$
					UIText.DE("Anwendung von einem anderen Server beziehen"), Bool.FALSE);//$NON-NLS-1$

	private final InputField<Text> customServerField = //
			new InputField<>(Identifier.valueOf("customServer") //$NON-NLS-1$
					, UserDefinedDataType.valueOf(Text.TYPE, new ValidURLConstraint()));

	private final Label exampleLabel = //
			new Label(Identifier.valueOf("exampleLabel") //$NON-NLS-1$
					, UIText.DE("Beispiel: https://cloud.example"));//$NON-NLS-1$ 

	public ServerSelectionPane() {
		super(Identifier.valueOf("rootPane")); //$NON-NLS-1$
		buildLayout();
	}

	@NotNull
	public Result getSelection() {
		if (otherServerButton.isSelected().isTrue()) {
			try {

				String urlText = customServerField.propValue().get().stringValue();//

				// strip a trailing "/"
				if (urlText.endsWith("/")) { //$NON-NLS-1$
					urlText = urlText.substring(0, urlText.length() - 1);
				} //

				URL url = new URL(urlText);
				// strip an explicit default http port ":80"
				if (url.getPort() == 80 && //
						"http".equalsIgnoreCase(url.getProtocol())) {
					String strippedUrl = httpPortPattern.matcher(urlText)//
							.replaceFirst("");
					url = new URL(strippedUrl);
				}//

				// strip an explicit default https port ":443"
				if (url.getPort() == 443 && //
						"https".equalsIgnoreCase(url.getProtocol())) {
					String strippedUrl = httpsPortPattern.matcher(urlText)//
							.replaceFirst("");
					url = new URL(strippedUrl);
				}//

				// The store name is the field's raw text, not the normalized URL.
				return new Result(url,
						UIText.textGlobal("%1")//$NON-NLS-1$
								.param("%1", customServerField.propValue().get()) //$NON-NLS-1$
								.build());
			} catch (MalformedURLException ex2) {
				// Rethrown as an unchecked exception. Callers can use CommittableBinding
				// beforehand to ensure the address passes validation.
				throw new IllegalArgumentException(ex2);
			}
		}
		return Result.defaultResult;
	}

	/**
	 * Each property is released first, so calling activate() again does not stack a second binding
	 * or synchronization on it. The field's visibility and enablement are the negation of the
	 * store flag, with null mapping to FALSE. The example label simply follows the field's
	 * visibility.
	 */
	public void activate() {
		storeServerButton.propData() //
				.releaseIfBoundOrSynchronized(); //

		otherServerButton.propData() //
				.releaseIfBoundOrSynchronized(); //

		customServerField.propVisible() //
				.releaseIfBoundOrSynchronized(); //

		customServerField.propEnable() //
				.releaseIfBoundOrSynchronized(); //

		exampleLabel.propVisible() //
				.releaseIfBoundOrSynchronized(); //

		storeServerButton.propData() //
				.synchronizeWith(storeSelectedProperty); //

		otherServerButton.propData() //
				.synchronizeWith(storeSelectedProperty); //

		customServerField.propVisible() //
				.bindTo(storeSelectedProperty.boxedNotNull((Bool storeSelected) ->//
				(storeSelected == null) //
						? Bool.FALSE //
						: storeSelected.not() //
				));

		customServerField.propEnable() //
				.bindTo(storeSelectedProperty.boxedNotNull((Bool storeSelected) ->//
				(storeSelected == null) //
						? Bool.FALSE //
						: storeSelected.not() //
				));

		exampleLabel.propVisible() //
				.bindTo(customServerField.propVisible());
	}

	/**
	 * Reverses activate(), releasing every binding and synchronization it created.
	 */
	public void deactivate() {
		customServerField.propEnable().unbind();
		customServerField.propVisible().unbind();
		exampleLabel.propVisible().unbind();

		otherServerButton.propData().unsynchronize();
		storeServerButton.propData().unsynchronize();
	}

	@NotNull
	public CommittableBinding createCommittableBinding() {
		return new CommittableBinding();
	} //

	private void buildLayout() {
		// Holds the four controls in top-to-bottom order, with a fixed minimum height of 100 and a
		// maximum size equal to the preferred size.
		VerticalPane innerPane = new VerticalPane(Identifier.valueOf("optionPane"), false); //$NON-NLS-1$
		innerPane.addTags(TagIdentifiers.TAG_INNER);

		innerPane.addAll(//
				storeServerButton, //
				otherServerButton, //
				customServerField, //
				exampleLabel//
		); //

		innerPane.propMinHeightPolicy().set(MinSizePolicy.fixed(100));
		innerPane.propMaxWidthPolicy().set(MaxSizePolicy.AS_PREFERRED_SIZE);
		innerPane.propMaxHeightPolicy().set(MaxSizePolicy.AS_PREFERRED_SIZE);

		add(innerPane);

		addTags(//
				TagIdentifiers.TAG_INNER, //
				SoftwareManagerStyleSheet.TAG_WIZARD_ROOT//
		); //

		exampleLabel.addTags(SoftwareManagerStyleSheet.TAG_EXAMPLE);

		InputFieldPopoverBehavior behavior = new InputFieldPopoverBehavior();
		behavior.setOnInvalid(//
				new PopoverMessage(//
						UIText.DE("Die Serveradresse ist ungültig."), ///$NON-NLS-1$
						PopoverType.ERROR, //
						PopoverPosition.RIGHT//
				)//
		); //

		customServerField.propPopoverBehavior().set(behavior);
		// Committing on every keystroke keeps propValue current while typing, so
		// CommittableBinding and the invalid-address popover react immediately.
		customServerField.propIsCommittingEveryKeystroke().set(true);
		customServerField.propPromptText().set(UIText.DE("Serveradresse"));//$NON-NLS-1$
		// The field starts disabled and hidden to match the initial store selection before
		// activate() takes over.
		customServerField.propEnable().set(Bool.FALSE);
		customServerField.propVisible().set(Bool.FALSE);

	}

	//#################################################################################
	//
	//
	// CommittableBinding
	//
	//
	//#################################################################################
	public final class CommittableBinding extends AbstractBooleanBinding {

		/**
		 * The dependency order defines the argument indices read in compute(): 0 is the store
		 * button, 1 is the other button, 2 is the field value.
		 */
		private CommittableBinding() {
			super(//
					storeServerButton.isSelected(), //
					otherServerButton.isSelected(), //
					customServerField.propValue()//
			); //
		}

		@Override
		protected boolean compute() {
			boolean storeServerSelected = getArgAsBoolean(0);
			boolean otherServerSelected = getArgAsBoolean(1);
			Text customServerAddress = (Text) getArgAsObject(2);
			// Choosing the store always allows committing, whatever the field holds. The custom
			// option needs a non-empty address that passes isValidStoreURL. With neither option
			// chosen, committing is not allowed.
			if (storeServerSelected) {
				return true;
			} else if (otherServerSelected) {
				return !customServerAddress.isEmpty() && //
						ValidURLConstraint.isValidStoreURL(customServerAddress.stringValue());
			}
			return false;
		}
	} //

	public void setFocusOnSelectedServer(UIFrame frame) {
		// requireNonNull throws if the store flag is null. Focus goes to whichever radio button
		// matches the current choice.
		if (Objects.requireNonNull(storeSelectedProperty.get()).isTrue()) {
			frame.requestFocusFor(storeServerButton);
		} else {
			frame.requestFocusFor(otherServerButton);
		}
	}
}
