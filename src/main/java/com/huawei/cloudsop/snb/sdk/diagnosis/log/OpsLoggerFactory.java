/*
 * Creates log4j2 rolling-file loggers at runtime for the diagnosis and health logs, and plain
 * OpsLogger instances for operation logs. The static block takes the core LoggerContext and its
 * Configuration. getDiagLogger and getHealthReportLogger check the log directory and then, holding
 * the Configuration's lock, add a named logger with its own appender only if the name is new. They
 * return the LogManager logger, or null when the check fails. Both paths share one static appender
 * builder and one rollover strategy builder, so each init must run right before its build inside
 * that lock.
 */
package com.huawei.cloudsop.snb.sdk.diagnosis.log;

import com.huawei.cloudsop.snb.sdk.diagnosis.util.CommonUtil;

import java.io.File;
import java.util.Locale;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.spi.LoggerContext;

/**
 * 本类用于创建操作工具日志、诊断日志、心跳日志的配置
 */
public class OpsLoggerFactory
{
    /**
     * Used as a format pattern in the init methods, with the app name as its argument.
     */
    private static final String DIAG_LOG_FILE = CommonUtil.getOperationutilLogPath() + "diag.log";

    private static final String HEALTH_LOG_FILE = CommonUtil.getOperationutilLogPath() + "health.log";

    /**
     * Files roll at 20MB; with min 1 and max 10, at most ten numbered backups are kept.
     */
    private static final String MAX_FILE_SIZE = "20MB";

    private static final String MAX_BACKUP_INDEX = "10";

    private static final String DIAG_LOG_NAME = "diagnosislog";

    private static final String HEALTH_LOG_NAME = "healthlog";

    /**
     * Shared mutable builders: diagInit and healthInit overwrite the same settings, so the last
     * init decides what the next build produces.
     */
    private static final RollingFileAppender.Builder BUILDER = RollingFileAppender.newBuilder();

    private static final DefaultRolloverStrategy.Builder STRATEGY_BUILDER = DefaultRolloverStrategy.newBuilder();

    private static AppenderRef[] refs;

    private static AppenderRef[] healthRefs;

    private static RollingFileAppender diagAppender;

    private static RollingFileAppender healthReportAppender;

    private static org.apache.logging.log4j.core.LoggerContext ctx;

    private static Configuration config;

    static
    {
        LoggerContext contextTemp = LogManager.getContext(false);
        // Only a log4j-core context is kept, since getConfiguration and updateLoggers need the
        // core type.
        if (contextTemp instanceof org.apache.logging.log4j.core.LoggerContext)
        {
            ctx = (org.apache.logging.log4j.core.LoggerContext) contextTemp;
        }
        config = ctx.getConfiguration();
    }

    /**
     * 诊断日志初始化
     */
    private static void diagInit()
    {
        // Compression level 0 with fileIndex min: on rollover the live file becomes .1, older
        // files shift up by one, and the file past .10 is removed.
        STRATEGY_BUILDER.withCompressionLevelStr("0").withFileIndex("min").withMax(MAX_BACKUP_INDEX)
                .withMin("1").withConfig(config);
        BUILDER.withAdvertise(false).withBufferedIo(false).setName(DIAG_LOG_NAME);
        BUILDER.withFileName(String.format(Locale.ROOT, DIAG_LOG_FILE, CommonUtil.getAppName()));
        BUILDER.withFilePattern(String.format(Locale.ROOT, DIAG_LOG_FILE, CommonUtil.getAppName()) + ".%i");
        BUILDER.withPolicy(SizeBasedTriggeringPolicy.createPolicy(MAX_FILE_SIZE));
        BUILDER.withStrategy(STRATEGY_BUILDER.build());
        BUILDER.setLayout(PatternLayout.createDefaultLayout());
        // Permissions for the created files: owner rwx, group r-x, others none.
        BUILDER.withFilePermissions("rwxr-x---");
        // Refers by name to the appender that diagStart adds to the config.
        refs = new AppenderRef[] {AppenderRef.createAppenderRef(DIAG_LOG_NAME, null, null)};
    }

    /**
     * 心跳日志初始化
     */
    private static void healthInit()
    {
        STRATEGY_BUILDER.withCompressionLevelStr("0").withFileIndex("min").withMax(MAX_BACKUP_INDEX)
                .withMin("1").withConfig(config);
        BUILDER.withAdvertise(false).withBufferedIo(false).setName(HEALTH_LOG_NAME);
        BUILDER.withFileName(String.format(Locale.ROOT, HEALTH_LOG_FILE, CommonUtil.getAppName()));
        BUILDER.withFilePattern(String.format(Locale.ROOT, HEALTH_LOG_FILE, CommonUtil.getAppName()) + ".%i");
        BUILDER.withPolicy(SizeBasedTriggeringPolicy.createPolicy(MAX_FILE_SIZE));
        BUILDER.withStrategy(STRATEGY_BUILDER.build());
        BUILDER.setLayout(PatternLayout.createDefaultLayout());
        BUILDER.withFilePermissions("rwxr-x---");
        healthRefs = new AppenderRef[] {AppenderRef.createAppenderRef(HEALTH_LOG_NAME, null, null)};
    }

    private static void diagStart(String loggerName)
    {
        diagInit();
        diagAppender = BUILDER.build();
        config.addAppender(diagAppender);
        diagAppender.start();

        // Additivity is false, so events do not also reach parent loggers; level WARN drops info
        // and debug calls; location information is included.
        LoggerConfig loggerConfig = LoggerConfig.createLogger(false, Level.WARN, loggerName, "true",
                refs, null, config, null);
        loggerConfig.addAppender(diagAppender, null, null);

        config.addLogger(loggerName, loggerConfig);
        // Makes existing Logger objects pick up the newly added LoggerConfig.
        ctx.updateLoggers();
    }

    private static void healthStart(String loggerName)
    {
        healthInit();
        healthReportAppender = BUILDER.build();
        config.addAppender(healthReportAppender);
        healthReportAppender.start();

        LoggerConfig healthLoggerConfig = LoggerConfig.createLogger(false, Level.WARN, loggerName, "true", healthRefs, null, config, null);
        healthLoggerConfig.addAppender(healthReportAppender, null, null);

        config.addLogger(loggerName, healthLoggerConfig);
        ctx.updateLoggers();
        healthReportAppender = BUILDER.build();
    }


    /**
     * 主体意义，将Logger 作为log4j实现类 returnLogger
     */
    public static Logger getDiagLogger(String loggerName)
    {
        // 检查父路径父文件夹是否存在，父文件夹是否可读，父文件夹是否可写，如果不是，那么不开启日志功能
        File diagLogFile = new File(String.format(Locale.ROOT, CommonUtil.getDiagnosisLogBasePath(),
                CommonUtil.getAppName()));
        // The check is on the diagnosis base path formatted with the app name; a missing,
        // unreadable or unwritable directory yields null, and no logger or appender is added.
        if (diagLogFile.exists() && diagLogFile.canRead() && diagLogFile.canWrite())
        {
            // 如果config里面没有这个logger，就新建这个logger，为线程安全，设定此锁
            synchronized (config)
            {
                // The containsKey check keeps a second call with the same name from adding another
                // appender.
                if (!config.getLoggers().containsKey(loggerName))
                {
                    diagStart(loggerName);
                }
            }
            return LogManager.getLogger(loggerName);
        }
        return null;
    }

    /**
     * 用于心跳上报的log4j日志实现类
     */
    public static Logger getHealthReportLogger(String loggerName)
    {
        // 检查父路径父文件夹是否存在，父文件夹是否可读，父文件夹是否可写，如果不是，那么不开启日志功能
        File healthDiagLogFile = new File(String.format(Locale.ROOT, CommonUtil.getDiagnosisLogBasePath(),
                CommonUtil.getAppName()));
        if (healthDiagLogFile.exists() && healthDiagLogFile.canRead() && healthDiagLogFile.canWrite())
        {
            // 如果config里面没有这个logger，就新建这个logger，为线程安全，设定此锁
            synchronized (config)
            {
                if (!config.getLoggers().containsKey(loggerName))
                {
                    healthStart(loggerName);
                }
            }
            return LogManager.getLogger(loggerName);
        }
        return null;
    }

    /**
     * 用于业务埋点上报OpsLog的日志实现类
     */
    public static OpsLogger getOpsLogger(String name)
    {
        // Returns a new OpsLogger on each call; that logger checks
        // OperationUtilConfig.isOpsLogEnabled on every log call.
        return new OpsLogger(name);
    }

    public static OpsLogger getOpsLogger(Class<?> clazz)
    {
        return new OpsLogger(clazz);
    }
}
