/*
 * Captures one log4j logger's events while open. start builds and starts the appender, sets the
 * logger to level ALL, attaches the appender to that logger's config and refreshes the loggers.
 * append stores an immutable copy of each event and passes the event to the hook. close detaches
 * the appender, drops the level override and stops it, so it fits a try-with-resources block.
 */
package com.huawei.cloudsop.snb.sdk.testutil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.Property;

/**
 * A log4j appender on one logger, at every level, while open; each event also goes to an optional hook.
 */
public final class LogCapture extends AbstractAppender implements AutoCloseable {
    /**
     * Thread-safe so events logged from other threads can be added while a test reads the list.
     */
    public final List<LogEvent> events = new CopyOnWriteArrayList<>();

    private final String logger;

    private final Consumer<LogEvent> hook;

    private LogCapture(String logger, Consumer<LogEvent> hook) {
        // No filter and no layout; true makes the appender ignore its own exceptions.
        super("capture-" + logger, null, null, true, Property.EMPTY_ARRAY);
        this.logger = logger;
        this.hook = hook;
    }

    public static LogCapture start(String logger) {
        return start(logger, event -> { });
    }

    public static LogCapture start(String logger, Consumer<LogEvent> hook) {
        LogCapture capture = new LogCapture(logger, hook);
        capture.start();
        // Setting the level first gives the logger its own config, so the next line attaches to it
        // rather than to a parent logger's config.
        Configurator.setLevel(logger, Level.ALL);
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        ctx.getConfiguration().getLoggerConfig(logger).addAppender(capture, null, null);
        ctx.updateLoggers();
        return capture;
    }

    @Override
    public void append(LogEvent event) {
        // Resolves the caller location while still on the logging call, so the immutable copy
        // keeps it.
        event.getSource();
        events.add(event.toImmutable());
        hook.accept(event);
    }

    public List<String> messages() {
        return events.stream().map(e -> e.getMessage().getFormattedMessage()).collect(Collectors.toList());
    }

    @Override
    public void close() {
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        ctx.getConfiguration().getLoggerConfig(logger).removeAppender(getName());
        // A null level removes the override, and the logger inherits its level again.
        Configurator.setLevel(logger, (Level) null);
        stop();
    }
}
