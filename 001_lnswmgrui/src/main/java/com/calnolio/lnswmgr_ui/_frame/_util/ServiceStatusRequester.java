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

public final class ServiceStatusRequester {
    private static final Logger LOG = LogManager.getLogger(ServiceStatusRequester.class);
    private static final int POLL_DELAY_MS = 1000;

    private int attemptCount;

    public ServiceStatusRequester() {

    }

    public void requestStatus(@NotNull ProgramAPI programAPI, @NotNull EnumSet<ServiceState> desiredStates, int maxTries) throws KickStarterException {
        if(!programAPI.isServiceCapable() || !programAPI.isServiceInstallation()){
            return;
        }
        LOG.trace("Start for call requestStatus for program " + programAPI.getName().stringValue() + " with " + desiredStates);
        attemptCount = 0;
        ServiceState result = awaitServiceState(programAPI, desiredStates, maxTries);
        LOG.trace("End for call requestStatus for program " + programAPI.getName().stringValue() + "  with " + desiredStates + " with result=" + result);
    }

    private ServiceState awaitServiceState(@NotNull ProgramAPI programAPI, @NotNull EnumSet<ServiceState> desiredStates, int maxTries) throws KickStarterException {
        LOG.trace("Check service status, request for " + desiredStates );
        programAPI.refreshServiceState();
        ServiceState lastState = programAPI.propServiceState().get().getServiceState();

        try {
            if(desiredStates.contains(lastState)){
                return lastState;
            }
            else if(attemptCount == maxTries) {
                markStateUnknown(programAPI);
                return lastState;
            }
            else {
                if(attemptCount != 0) {
                    try {
                        Thread.sleep(POLL_DELAY_MS);
                    } catch (InterruptedException ex) {
                        markStateUnknown(programAPI);
                        return lastState;
                    }
                }
                ++attemptCount;

                return awaitServiceState(programAPI, desiredStates, maxTries);
            }
        }
        catch(KickStarterException ex) {
            throw ex;
        }
    }

    private void markStateUnknown(@NotNull ProgramAPI programAPI){
        if(!UINodeService.get().isUIThread()){
            UINodeService.get().runInUIThread(() -> markStateUnknown(programAPI));
            return;
        }
        NotNullProperty<ServiceStatus> propState = programAPI.propServiceState();
        ServiceStatus currentStatus = propState.get();
        ServiceStatus unknownStatus = new ServiceStatus(currentStatus.getServiceName(), currentStatus.isInstalled(), ServiceState.UNKNOWN, currentStatus.getProcessID());
        propState.set(unknownStatus);
    }
}
