package com.calnolio.lnswmgr_ui._frame._util;

import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_update.ServiceState;
import com.calnolio.lnswmgr_update.ServiceStatus;

import java.util.EnumSet;

import ln.base_binding.notnull.NotNullProperty;
import ln.ui_node.UINodeService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Class for checking the state of a service and create a request to get the state of the service.<br>
 * The class holds a counter, that describes the number of failed attempts to check the service status.<br>
 * The attempts counter is reset to 0 at the start of each status request.
 */
public final class ServiceStatusRequester {
    private static final Logger logger = LogManager.getLogger(ServiceStatusRequester.class);
    private static final int SLEEP_MILLIS = 1000;

    private int attempts;

    public ServiceStatusRequester() {
    }

    /**
     * Checks the status of the service: If one of the given service status matches the current status of the service,
     * the method returns. If none of the given service states matches, the status is checked again until the given
     * number of attempts is reached.
     *
     * @param api_p             {@link ProgramAPI}, needs to be service capable and installed as a service.
     * @param serviceStates_p   EnumSet of service states for the matching to identify, that the service answered in the
     *                          expected way.
     * @param maxNumberAttempts_p  Maximum number of attempts for calling {@link #checkStatus check status}.
     * @throws KickStarterException
     */
    public void requestStatus(@NotNull ProgramAPI api_p, @NotNull EnumSet<ServiceState> serviceStates_p, int maxNumberAttempts_p) throws KickStarterException {
        // Programs that are not service capable or not installed as a service return without any
        // query or log, and the status is left untouched.
        if (!api_p.isServiceCapable() || !api_p.isServiceInstallation()) {
            return;
        }

        logger.trace("Start for call requestStatus for program " + api_p.getName().stringValue() + " with " + serviceStates_p);
        // The counter belongs to the instance and is reset here, so each request gets the full
        // number of attempts.
        attempts = 0;

        // The result is only logged; callers learn the outcome from the program's service state
        // property.
        ServiceState serviceState = checkStatus(api_p, serviceStates_p, maxNumberAttempts_p);

        logger.trace("End for call requestStatus for program " + api_p.getName().stringValue() + "  with " + serviceStates_p + " with result=" + serviceState);
    }

    /**
     * Checks the status of the service: If one of the given service status matches the current status of the service,
     * the method returns. If none of the given service states matches, the call waits for a second and checks the
     * status again until the given number of attempts is reached.
     *
     * @param api_p             {@link ProgramAPI}, needs to be service capable and installed as a service.
     * @param serviceStates_p   EnumSet of service states for the matching to identify, that the service answered in the
     *                          expected way.
     * @param maxNumberAttempts_p  Maximum number of attempts for calling {@link #checkStatus check status}.
     * @return Last answered ServiceState.
     * @throws KickStarterException
     */
    private ServiceState checkStatus(@NotNull ProgramAPI api_p, @NotNull EnumSet<ServiceState> serviceStates_p, int maxNumberAttempts_p) throws KickStarterException {
        logger.trace("Check service status, request for " + serviceStates_p);
        api_p.refreshServiceState();
        ServiceStatus serviceStatus = api_p.propServiceState().get();
        ServiceState currentServiceState = serviceStatus.getServiceState();
        // The first retry follows immediately and later ones wait a second each. With a maximum of
        // 3 there are 4 refreshes and 2 sleeps, about 2 seconds. With 0 there is a single check. A
        // negative maximum never equals the counter, so polling goes on until a state matches or
        // the thread is interrupted.
        if (serviceStates_p.contains(currentServiceState)) {
            return currentServiceState;
        } else if (attempts == maxNumberAttempts_p) {
            setStatusUnknown(api_p);
            return currentServiceState;
        } else {
            if (attempts != 0) {
                try {
                    Thread.sleep(SLEEP_MILLIS);
                } catch (InterruptedException e) {
                    // An interrupt ends polling early and is treated like running out of attempts.
                    setStatusUnknown(api_p);
                    return currentServiceState;
                }
            }
            attempts++;
            // Each attempt adds one stack frame, so the depth grows with the maximum.
            return checkStatus(api_p, serviceStates_p, maxNumberAttempts_p);
        }
    }

    /**
     * Posted to the UI thread when called elsewhere. The property is read at that later point, and
     * only the state is replaced with UNKNOWN while name, installed flag and process ID are kept.
     */
    private void setStatusUnknown(@NotNull ProgramAPI api_p) {
        if (!UINodeService.get().isUIThread()) {
            UINodeService.get().runInUIThread(() -> setStatusUnknown(api_p));
            return;
        }

        NotNullProperty<ServiceStatus> propServiceState = api_p.propServiceState();
        ServiceStatus serviceStatus = propServiceState.get();
        propServiceState.set(new ServiceStatus(serviceStatus.getServiceName(), serviceStatus.isInstalled(), ServiceState.UNKNOWN, serviceStatus.getProcessID()));
    }
}
