/*
 * Contract for a pane that shows a status text and exposes a bindable property holding its current
 * background task.
 */
package com.calnolio.lnswmgr_ui._frame._librarytab._behaviour;

import ln.base_binding.object.ObjectProperty;
import ln.base_data.i18n.UIText;
import ln.ui_node.control.progress.BackgroundTask;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UpdatePane {
	/**
	 * The text argument may be null.
	 */
	void setStatusText(final @Nullable UIText pUIText);

	@NotNull ObjectProperty<BackgroundTask<?>> getTaskProperty();
}
