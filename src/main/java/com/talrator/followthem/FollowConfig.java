/*
 * Keeps the follow settings in memory and mirrors them in a properties file. The constructor
 * resolves the path once and loads any existing values over the field defaults. Each setter
 * changes one field and then rewrites the whole file, so a successful save always writes all four
 * keys.
 */
package com.talrator.followthem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

final class FollowConfig {
    private static final String FILE_NAME = "followthem.properties";

    private final Path path;
    /**
     * Defaults are camera off, sprint and jump on, and a 2.5 block distance; each stays in effect
     * for any key the file lacks.
     */
    private boolean cameraMovement;
    private boolean autoSprint = true;
    private boolean autoJump = true;
    private double stopDistance = 2.5D;

    FollowConfig() {
        path = resolveConfigPath();
        load();
    }

    boolean cameraMovement() { return cameraMovement; }
    boolean autoSprint() { return autoSprint; }
    boolean autoJump() { return autoJump; }
    double stopDistance() { return stopDistance; }

    void setCameraMovement(boolean value) { cameraMovement = value; save(); }
    void setAutoSprint(boolean value) { autoSprint = value; save(); }
    void setAutoJump(boolean value) { autoJump = value; save(); }
    /**
     * Out-of-range values are clamped rather than rejected: 20 is stored as 16.0 and 0.1 as 0.5.
     */
    void setStopDistance(double value) { stopDistance = clamp(value, 0.5D, 16.0D); save(); }

    private void load() {
        // A missing file leaves every default in place, and nothing is written until the first
        // setter runs.
        if (!Files.isRegularFile(path)) return;

        Properties properties = new Properties();
        try (InputStream stream = Files.newInputStream(path)) {
            properties.load(stream);
            cameraMovement = booleanProperty(properties, "cameraMovement", cameraMovement);
            autoSprint = booleanProperty(properties, "autoSprint", autoSprint);
            autoJump = booleanProperty(properties, "autoJump", autoJump);
            stopDistance = doubleProperty(properties, "stopDistance", stopDistance, 0.5D, 16.0D);
        } catch (IOException | RuntimeException e) {
            System.err.println("[Follow Them] Could not read " + path + ": " + e.getMessage());
        }
    }

    private void save() {
        Properties properties = new Properties();
        properties.setProperty("cameraMovement", Boolean.toString(cameraMovement));
        properties.setProperty("autoSprint", Boolean.toString(autoSprint));
        properties.setProperty("autoJump", Boolean.toString(autoJump));
        properties.setProperty("stopDistance", Double.toString(stopDistance));

        try {
            Path parent = path.getParent();
            // Missing directories are created first so that a save on a fresh install can succeed.
            // A failed save is only logged, and the in-memory field keeps the new value.
            if (parent != null) Files.createDirectories(parent);
            try (OutputStream stream = Files.newOutputStream(path)) {
                properties.store(stream, "Follow Them 2.1.0 settings");
            }
        } catch (IOException e) {
            System.err.println("[Follow Them] Could not save " + path + ": " + e.getMessage());
        }
    }

    /**
     * Asks the loader for its config directory reflectively. If the class is absent, a call fails
     * or the result is not a Path, it falls back to config under the working directory, made
     * absolute.
     */
    private static Path resolveConfigPath() {
        try {
            Class<?> loader = Class.forName("net.fabricmc.loader.api.FabricLoader");
            Object instance = loader.getMethod("getInstance").invoke(null);
            Object directory = loader.getMethod("getConfigDir").invoke(instance);
            if (directory instanceof Path path) return path.resolve(FILE_NAME);
        } catch (ReflectiveOperationException | RuntimeException ignored) {}
        return Paths.get("config").resolve(FILE_NAME).toAbsolutePath();
    }

    private static boolean booleanProperty(Properties properties, String key, boolean fallback) {
        String value = properties.getProperty(key);
        // Boolean.parseBoolean is true only for "true", ignoring case, so a present but
        // unrecognised value such as "yes" becomes false, not the fallback.
        return value == null ? fallback : Boolean.parseBoolean(value.trim());
    }

    private static double doubleProperty(Properties properties, String key, double fallback, double min, double max) {
        String value = properties.getProperty(key);
        if (value == null) return fallback;
        try {
            // Unparseable text returns the fallback, while a parsed number is clamped: "40" yields
            // 16.0.
            return clamp(Double.parseDouble(value.trim()), min, max);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
