/*
 * Controls a program's operating-system service by running the sc command and scanning its text
 * output. Every operation goes through sc(), which launches the command, reads the merged output
 * and turns a "FAILED n:" line into a ServiceUpdateException, classed as an illegal action or a
 * plain failure by the code n. The service name comes from the install folder's name and binPath
 * from the program's start command, so install, configure and start all register the current
 * command line. getServiceStatus parses STATE and PID from queryex output and maps the
 * unknown-service failure to a not-installed status.
 */
package com.calnolio.lnswmgr_core.service;

import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.Program;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_update.ServiceState;
import com.calnolio.lnswmgr_update.ServiceStatus;
import com.calnolio.lnswmgr_update.ServiceUpdateException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIText;

/**
 * The {@link ServiceHandler} on the {@code sc} command: its output is read as Windows prints it.
 */
final class ScServiceHandler implements ServiceHandler {

    /**
     * Probed once when the class is initialised; later changes to the lnswmgr.sc setting do not
     * change it.
     */
    static final boolean AVAILABLE = isRunnable();

    /**
     * Matches sc's error line, e.g. "[SC] OpenService FAILED 1060:", capturing the numeric code.
     */
    private static final Pattern FAILED = Pattern.compile("FAILED (\\d+):");
    private static final Pattern STATE = Pattern.compile("STATE\\s*:\\s*(\\d+)");
    private static final Pattern PID = Pattern.compile("PID\\s*:\\s*(\\d+)");
    /** Codes of requests that do not fit the service's state: running, unknown, not started, existing. */
    private static final Set<Integer> ILLEGAL_ACTIONS = Set.of(1056, 1060, 1062, 1073);
    /**
     * The code the status query treats as no such service; it is also one of the illegal-action
     * codes.
     */
    private static final int UNKNOWN_SERVICE = 1060;

    @Override
    public void installService(ProgramAPI program, ServiceStartType startType) throws ServiceUpdateException {
        // sc expects each option's name with its equals sign and its value as separate arguments,
        // e.g. create CalnoLioService_App binPath= "..." start= auto.
        sc("create", serviceName(program), "binPath=", commandLine(program), "start=", startType.scValue);
    }

    @Override
    public void installServiceAndStart(ProgramAPI program, ServiceStartType startType) throws ServiceUpdateException {
        // If creation fails the exception propagates and no start is tried.
        installService(program, startType);
        startService(program);
    }

    @Override
    public void uninstallService(ProgramAPI program) throws ServiceUpdateException {
        // sc only marks a running service for deletion: it is stopped first
        if (getServiceStatus(program).getServiceState() == ServiceState.RUNNING) {
            stopService(program);
        }
        sc("delete", serviceName(program));
    }

    @Override
    public void startService(ProgramAPI program) throws ServiceUpdateException {
        // the command line changes with updates and memory settings
        configure(program);
        sc("start", serviceName(program));
    }

    static void configure(ProgramAPI program) throws ServiceUpdateException {
        sc("config", serviceName(program), "binPath=", commandLine(program));
    }

    @Override
    public void stopService(ProgramAPI program) throws ServiceUpdateException {
        sc("stop", serviceName(program));
    }

    @Override
    public ServiceStatus getServiceStatus(ProgramAPI program) {
        String name = serviceName(program);
        try {
            String output = sc("queryex", name);
            Matcher state = STATE.matcher(output);
            Matcher pid = PID.matcher(output);
            // A stopped service reports PID 0, which is returned as -1 like an absent PID; e.g.
            // "STATE : 1 STOPPED" with "PID : 0" gives STOPPED and -1, while "STATE : 4" with "PID
            // : 1234" gives RUNNING and 1234.
            long processId = pid.find() ? Long.parseLong(pid.group(1)) : 0;
            return new ServiceStatus(name, true, state.find() ? state(Integer.parseInt(state.group(1))) : ServiceState.UNKNOWN,
                    processId == 0 ? -1 : processId);
        } catch (ServiceUpdateException e) {
            // Only the unknown-service code becomes a status; any other sc failure is rethrown
            // wrapped in a KickStarterException.
            if (e.getMessage().contains("FAILED " + UNKNOWN_SERVICE + ":")) {
                return new ServiceStatus(name, false, ServiceState.UNKNOWN, -1);
            }
            throw KickStarterException.fromServiceUpdateException(e);
        }
    }

    private static ServiceState state(int code) {
        // Maps sc's numeric state codes; any other code becomes UNKNOWN.
        switch (code) {
            case 1:
                return ServiceState.STOPPED;
            case 2:
                return ServiceState.STARTING;
            case 3:
                return ServiceState.STOPPING;
            case 4:
                return ServiceState.RUNNING;
            default:
                return ServiceState.UNKNOWN;
        }
    }

    private static String serviceName(ProgramAPI program) {
        // Only the last element of the install path is used, e.g. an install folder D:\apps\Shop
        // gives CalnoLioService_Shop.
        return "CalnoLioService_" + JdkFileBridge.toJdkPath(program.getInstallDir()).getFileName();
    }

    /** The program's start command, arguments with blanks in double quotes. */
    private static String commandLine(ProgramAPI program) {
        // The cast requires the ProgramAPI to be a Program; empty arguments are quoted too so they
        // keep their place, e.g. [java, -jar, C:\My Apps\a.jar] becomes java -jar "C:\My
        // Apps\a.jar".
        return ((Program) program).getStartCommand().stream()
                .map(arg -> arg.isEmpty() || arg.contains(" ") ? '"' + arg + '"' : arg)
                .collect(Collectors.joining(" "));
    }

    /** Runs sc; returns its output, or throws its error. */
    private static String sc(String... arguments) throws ServiceUpdateException {
        String output;
        try {
            List<String> command = new ArrayList<>(List.of(command()));
            command.addAll(List.of(arguments));
            // Merging stderr into stdout lets one read catch FAILED lines whichever stream sc
            // prints them to, and reading to the end before waitFor keeps the process from
            // stalling on a full pipe.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // The console output is decoded with the platform's default charset.
            output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());
            process.waitFor();
        } catch (IOException e) {
            throw new KickStarterException(UIText.textDE("Die Dienstverwaltung '%1' konnte nicht ausgeführt werden.")
                    .param("%1", command()).build(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new KickStarterException(UIText.DE("Der Vorgang wurde abgebrochen."), e);
        }
        Matcher failed = FAILED.matcher(output);
        // The exit code is not consulted: failure is detected only by the FAILED text, and the
        // whole stripped output becomes the exception message, which getServiceStatus later
        // searches for the code.
        if (failed.find()) {
            throw new ServiceUpdateException(ILLEGAL_ACTIONS.contains(Integer.parseInt(failed.group(1)))
                    ? ServiceUpdateException.Type.ILLEGAL_ACTION : ServiceUpdateException.Type.FAILED, output.strip());
        }
        return output;
    }

    private static String command() {
        // The system property names the executable; without it plain sc is run.
        return System.getProperty("lnswmgr.sc", "sc");
    }

    private static boolean isRunnable() {
        try {
            // Run without arguments, sc only prints its usage; just a failure to launch the
            // program counts as unavailable, while its output and exit code are ignored.
            Process process = new ProcessBuilder(command()).redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            process.waitFor();
            return true;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
