package eu.weldanor.simulation_plugins;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.logging.Logger;

/**
 * Helpers shared by simulation plug-ins
 */
public final class SimulationUtils {

    // Time between two looks at the monitored file
    private static final long POLL_INTERVAL_MS = 100;

    private static final Logger LOGGER = Logger.getLogger(SimulationUtils.class.getName());

    private SimulationUtils() {
    }

    /**
     * Reports the progress of a simulation from the size of its output file. Returns at once; a
     * daemon thread calls the listener with share × min(1, size / expectedSize) each time the size
     * changes, and ends once the file has reached the expected size.
     *
     * @param progressListener The listener to inform of the progress
     * @param outputFile The file written by the simulation
     * @param expectedSize The size in bytes of the complete file
     * @param share The share of the whole job that the simulation stands for
     */
    public static void monitorOutputFileSize(Consumer<Float> progressListener, Path outputFile, int expectedSize, double share) {
        Thread monitor = new Thread(() -> {
            long lastSize = -1;
            try {
                while (lastSize < expectedSize) {
                    long size = Files.isReadable(outputFile) ? Files.size(outputFile) : 0;
                    if (size != lastSize) {
                        progressListener.accept((float) (share * Math.min(1.0, (double) size / expectedSize)));
                        lastSize = size;
                    }
                    Thread.sleep(POLL_INTERVAL_MS);
                }
            } catch (IOException e) {
                LOGGER.warning("Cannot monitor " + outputFile + ": " + e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "monitor " + outputFile.getFileName());
        monitor.setDaemon(true);
        monitor.start();
    }
}
