/*
 * Builds a log4j configuration in code with a single console appender and an INFO root logger.
 */
package com.calnolio.lnswmgr_core.util;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

/**
 * The logging of the Software Manager: INFO and above to the console.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void initLogger() {
        ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
        builder.add(builder.newAppender("console", "Console").add(builder.newLayout("PatternLayout")
                .addAttribute("pattern", "%d{HH:mm:ss.SSS} %-5level [%t] %c{1} - %msg%n%throwable")));
        builder.add(builder.newRootLogger(Level.INFO).add(builder.newAppenderRef("console")));
        // reconfigure replaces the active configuration, so calling this drops any configuration
        // loaded earlier.
        Configurator.reconfigure(builder.build());
    }
}
