package com.calnolio.lnswmgr_ui._frame._librarytab._behaviour;

import ln.base_binding.object.ObjectProperty;
import ln.ui_node.control.progress.BackgroundTask;

import org.jetbrains.annotations.NotNull;

public interface UpdatePane {
	@NotNull
	ObjectProperty<BackgroundTask<?>> getTaskProperty();
}
