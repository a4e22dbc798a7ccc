/*
 * Wraps one service-handler operation, supplied as a ServiceHandlerCall, in a background task that
 * cannot be aborted and shows indeterminate progress. The caller provides the task label, the
 * untranslated task name and the error title. execute runs the call and turns every failure into a
 * KickStarterException.
 */
package com.calnolio.lnswmgr_ui._frame._librarytab._async;

import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_ui_shared.async.AbstractSWMBackgroundTask;
import com.calnolio.lnswmgr_update.ServiceUpdateException;

import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.ui_node.control.progress.AbstractUIBackgroundTask;
import ln.ui_node.window.master.UIFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * A standard long-running task for service operations of
 * the service handler.
 *
 */
public final class ServiceHandlerCallTask extends AbstractSWMBackgroundTask<Void> {

	// ##########
	// # FIELDS #
	// ##########

	private final ServiceHandlerCall handlerCall;
	private final String operationName;
	private final UIText errorTitle;

	// ################
	// # CONSTRUCTORS #
	// ################

	public ServiceHandlerCallTask (	@NotNull final UIFrame uiFrame,
									@NotNull final ServiceHandlerCall handlerCall,
									@NotNull final String operationName,
									@NotNull final UIText taskLabel,
									@NotNull final UIText errorTitle) {
		super(uiFrame, AbstractUIBackgroundTask.Abortable.OFF, AbstractUIBackgroundTask.Progress.INFINITY, 0,
				new SimpleNotNullProperty<>(taskLabel));
		this.handlerCall = handlerCall;
		this.operationName = operationName;
		this.errorTitle = errorTitle;
	}

	public void suppressErrorDialog () {
		// Installs a predicate that returns true for any exception, so every failure of this task
		// is treated as silent.
		setSilentException(x -> true);
	}

	// ###########
	// # METHODS #
	// ###########

	@Override
	protected Void execute () throws KickStarterException {
		// The order of the catch clauses matters. A KickStarterException must be rethrown as is
		// before the generic Exception clause, which would otherwise log it and wrap it a second
		// time. A ServiceUpdateException is converted by the KickStarterException factory.
		try {
			handlerCall.call();
		} catch (final ServiceUpdateException e) {
			throw KickStarterException.fromServiceUpdateException(e);
		} catch (final KickStarterException e) {
			throw e;
		} catch (final Exception e) {
			// Any other exception, runtime ones included, is logged with the call's toString and
			// then wrapped. Callers therefore only ever see a KickStarterException.
			getLogger().error("Can't execute service handler operation " + handlerCall, e);
			throw new KickStarterException(e);
		}
		return null;
	}

	/** NOT translated. */
	@NotNull
	@Override
	public Name getTaskName () {
		return Name.safeValueOf(operationName);
	}

	@NotNull
	@Override
	protected UIText getErrorTitle () {
		return errorTitle;
	}

	@NotNull
	@Override
	protected Logger getLogger () {
		return LogManager.getLogger(ServiceHandlerCallTask.class);
	}



	// #############################
	// # INTERFACE ServiceHandlerCall #
	// #############################

	public interface ServiceHandlerCall {
		/**
		 * May throw either checked exception, and execute maps both to KickStarterException.
		 */
		void call () throws KickStarterException, ServiceUpdateException;
	}

}
