/*
 * Checks that calls to @I18n methods on a Spring-proxied bean come back with each ${key}
 * placeholder replaced by the t_i18n row for the language in the OSS_LANG system property. That
 * applies both to a returned String and to the name and level of a returned Alarm. start builds
 * two H2 in-memory databases and fills only one with rows for two keys in zh_CN and en_US. It then
 * copies I18nMapper.xml under a temporary APP_BASE_HOME and only after that opens the context,
 * whose SnbMyBatisMapperInit beans run init for each database. The tests share that context and
 * the OSS_LANG property, so each sets the language it needs before calling.
 */
package com.huawei.cloudsop.snb.sdk.utils.i18n.servicemonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.util.concurrent.Uninterruptibles;
import com.huawei.bsp.mybatis.mapper.MapperFilesMgr;
import com.huawei.bsp.mybatis.session.MapperManager;
import com.huawei.cloudsop.snb.sdk.testutil.LogCapture;
import com.huawei.cloudsop.snb.sdk.utils.SnbMyBatisMapperInit;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.ibatis.datasource.unpooled.UnpooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * {@code @I18n} methods in Spring, translated from the i18n table of an H2 database (MySQL mode) whose
 * mapper SnbMyBatisMapperInit loads from APP_BASE_HOME.
 */
class I18nAspectTest {
    private static final String DB = "t4cI18nDb";

    /**
     * Registered like DB, but the table script never runs on it, so every lookup here has no table
     * to read.
     */
    private static final String NO_TABLE_DB = "t4cNoTableDb";

    /**
     * Two placeholders; it is the expected result whenever translation finds nothing, and "告警: 重要"
     * or "Alarm: Major" when it does.
     */
    private static final String TEXT = "${alarm.name}: ${alarm.level.major}";

    @TempDir
    static Path appBaseHome;

    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void start() throws Exception {
        // Both databases are registered and filled before the context is built, because the init
        // methods of the mapper beans run during context creation.
        UnpooledDataSource dataSource = register(DB);
        register(NO_TABLE_DB);
        try (Connection connection = dataSource.getConnection()) {
            // H2's RUNSCRIPT runs the table script from the classpath, and only on DB.
            connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/mybatis/mysql/create_i18n_table.sql'");
            PreparedStatement insert = connection.prepareStatement(
                "INSERT INTO t_i18n (i18n_key, language, i18n_value) VALUES (?, ?, ?)");
            // Two keys times two languages; there are no fr_FR rows, which
            // languageWithoutRowsKeepsTheText relies on.
            for (String[] row : new String[][] {{"alarm.name", "zh_CN", "告警"}, {"alarm.level.major", "zh_CN", "重要"},
                {"alarm.name", "en_US", "Alarm"}, {"alarm.level.major", "en_US", "Major"}}) {
                insert.setString(1, row[0]);
                insert.setString(2, row[1]);
                insert.setString(3, row[2]);
                insert.executeUpdate();
            }
        }
        // The mapper goes under WEB-INF/classes/mybatis/mysql, matching the DB_TYPE value set
        // below.
        Path mappers = Files.createDirectories(appBaseHome.resolve("WEB-INF/classes/mybatis/mysql"));
        try (InputStream in = I18nAspectTest.class.getResourceAsStream("/mybatis/mysql/I18nMapper.xml")) {
            Files.copy(in, mappers.resolve("I18nMapper.xml"));
        }
        System.setProperty("APP_BASE_HOME", appBaseHome.toString());
        System.setProperty("DB_TYPE", "mysql");
        // Built last so that APP_BASE_HOME, DB_TYPE and the mapper file are already in place when
        // the init beans run.
        context = new AnnotationConfigApplicationContext(Config.class);
    }

    private static UnpooledDataSource register(String db) {
        // The nanoTime suffix gives a fresh database per run in the same JVM; DB_CLOSE_DELAY=-1
        // keeps the in-memory data after start closes its connection, since an UnpooledDataSource
        // opens a new one each time; MODE=MySQL lets the mysql mapper SQL run.
        UnpooledDataSource dataSource = new UnpooledDataSource("org.h2.Driver",
            "jdbc:h2:mem:" + db + System.nanoTime() + ";MODE=MySQL;DB_CLOSE_DELAY=-1", "sa", "");
        // Registered under the plain name without the suffix, so lookups by DB or NO_TABLE_DB find
        // it.
        MapperManager.register(db, new SqlSessionFactoryBuilder().build(
            new Configuration(new Environment("t4c", new JdbcTransactionFactory(), dataSource))));
        return dataSource;
    }

    @AfterAll
    static void stop() {
        // Also clears OSS_LANG, which the tests set but never reset.
        context.close();
        System.clearProperty("APP_BASE_HOME");
        System.clearProperty("DB_TYPE");
        System.clearProperty("OSS_LANG");
    }

    @Test
    void translatesStringAndObjectInTheLanguageOfEachCall() {
        // The bean is the proxy; the same instance answers in zh_CN and then en_US, so the
        // language is read on each call.
        AlarmService service = context.getBean(AlarmService.class);
        System.setProperty("OSS_LANG", "zh_CN");
        assertEquals("告警: 重要", service.title());
        Alarm alarm = service.alarm();
        assertEquals("告警", alarm.getName());
        // id is an int and comes back as 7 while level is translated, giving "重要 (7)".
        assertEquals("重要 (7)", alarm.getLevel() + " (" + alarm.getId() + ")");
        System.setProperty("OSS_LANG", "en_US");
        assertEquals("Alarm: Major", service.title());
    }

    @Test
    void languageWithoutRowsKeepsTheText() {
        // fr_FR has no rows, so both placeholders stay as written in the String and in the Alarm
        // name.
        System.setProperty("OSS_LANG", "fr_FR");
        AlarmService service = context.getBean(AlarmService.class);
        assertEquals(TEXT, service.title());
        assertEquals("${alarm.name}", service.alarm().getName());
    }

    @Test
    void databaseWithoutTheTableKeepsTheText() {
        System.setProperty("OSS_LANG", "en_US");
        // The table is missing in NO_TABLE_DB, yet the call returns TEXT unchanged instead of
        // raising an error to the caller.
        assertEquals(TEXT, context.getBean(AlarmService.class).titleWithoutTable());
    }

    @Test
    void concurrentCallsEachUseTheirOwnDatabase() throws Exception {
        // The first call is held at its log line until a second call, on another database, has begun.
        CountDownLatch firstLogged = new CountDownLatch(1);
        // Counted down by the second call's log line; the first thread waits on it.
        CountDownLatch secondLogged = new CountDownLatch(1);
        I18nTranslator translator = context.getBean(I18nTranslator.class);
        // Calls the translator directly with an explicit language and database, so OSS_LANG plays
        // no part.
        FutureTask<String> first = new FutureTask<>(() -> translator.translate(TEXT, "zh_CN", DB));
        try (LogCapture gate = LogCapture.start(I18nTranslator.class.getName(), event -> {
            if (event.getMessage().getFormattedMessage().startsWith("Translate ")) {
                // The thread name set below is what tells the first call's event from the
                // second's.
                if ("t4cFirst".equals(event.getThreadName())) {
                    firstLogged.countDown();
                    // The ten-second bound lets the test go on rather than hang if the second call
                    // never logs.
                    Uninterruptibles.awaitUninterruptibly(secondLogged, 10, TimeUnit.SECONDS);
                } else {
                    secondLogged.countDown();
                }
            }
        })) {
            new Thread(first, "t4cFirst").start();
            // Waits until the first translation is parked inside its log call, so both calls are
            // in progress at once.
            Uninterruptibles.awaitUninterruptibly(firstLogged, 10, TimeUnit.SECONDS);
            // Runs on the main thread against the table-less database while the first call is
            // still open.
            assertEquals(TEXT, translator.translate(TEXT, "zh_CN", NO_TABLE_DB));
            // The first call still gets its own database's rows; if the database name were shared
            // between calls, it would see NO_TABLE_DB and return TEXT.
            assertEquals("告警: 重要", first.get(10, TimeUnit.SECONDS));
        }
    }

    /**
     * Auto-proxying is what makes I18nAspect apply to AlarmService calls made through the context.
     */
    @EnableAspectJAutoProxy
    static class Config {
        @Bean
        I18nAspect i18nAspect() {
            return new I18nAspect();
        }

        @Bean
        I18nTranslator i18nTranslator() {
            return new I18nTranslator();
        }

        @Bean
        MapperManager mapperManager() {
            return new MapperManager();
        }

        @Bean(DB)
        I18nCache i18nCache(MapperManager mapperManager) {
            return newCache(DB, mapperManager);
        }

        @Bean(NO_TABLE_DB)
        I18nCache noTableCache(MapperManager mapperManager) {
            return newCache(NO_TABLE_DB, mapperManager);
        }

        private static I18nCache newCache(String db, MapperManager mapperManager) {
            I18nCache cache = new I18nCache();
            cache.setDbName(db);
            cache.setMapperManager(mapperManager);
            return cache;
        }

        /**
         * init runs while the context is built, once per database through its own MapperFilesMgr.
         */
        @Bean(initMethod = "init")
        SnbMyBatisMapperInit mapperInit() {
            return newMapperInit(DB);
        }

        @Bean(initMethod = "init")
        SnbMyBatisMapperInit noTableMapperInit() {
            return newMapperInit(NO_TABLE_DB);
        }

        private static SnbMyBatisMapperInit newMapperInit(String db) {
            SnbMyBatisMapperInit init = new SnbMyBatisMapperInit();
            init.setMapperFilesMgr(new MapperFilesMgr(db));
            return init;
        }

        @Bean
        AlarmService alarmService() {
            return new AlarmService();
        }
    }

    /**
     * Has no interface, so Spring proxies the class itself; only calls through the bean from the
     * context are translated.
     */
    static class AlarmService {
        @I18n(dbName = DB)
        public String title() {
            return TEXT;
        }

        @I18n(dbName = NO_TABLE_DB)
        public String titleWithoutTable() {
            return TEXT;
        }

        /**
         * type = Alarm.class is the case where the test expects the returned object's name and
         * level to be translated.
         */
        @I18n(dbName = DB, type = Alarm.class)
        public Alarm alarm() {
            Alarm alarm = new Alarm();
            alarm.setId(7);
            alarm.setName("${alarm.name}");
            alarm.setLevel("${alarm.level.major}");
            return alarm;
        }
    }

    public static class Alarm {
        private int id;

        private String name;

        private String level;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }
    }
}
