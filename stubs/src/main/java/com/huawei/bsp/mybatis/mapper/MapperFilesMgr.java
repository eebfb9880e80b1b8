/*
 * Stand-in for the platform's MyBatis MapperFilesMgr: parses the mapper XML files of a folder
 * into the configuration of a database registered with MapperManager (by the name this manager
 * is given), so MapperManager.getMapper serves their mappers.
 */
package com.huawei.bsp.mybatis.mapper;

import com.huawei.bsp.mybatis.session.MapperManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.session.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads mapper files into one database's configuration.
 */
public class MapperFilesMgr {
    private static final Logger LOG = LoggerFactory.getLogger(MapperFilesMgr.class);

    private String dbName;

    public MapperFilesMgr() {
    }

    /**
     * @param dbName name of the database (as registered with MapperManager) the files go to
     */
    public MapperFilesMgr(String dbName) {
        this.dbName = dbName;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    /**
     * Parses every *.xml under the folder (sub folders too, in name order); a missing folder
     * loads nothing. A file already loaded is skipped.
     *
     * @param dir folder of mapper files
     */
    public void loadMapperFilesFromWarDir(String dir) {
        Path root = (dir == null) ? null : Paths.get(dir);
        if (root == null || !Files.isDirectory(root)) {
            LOG.warn("no mapper folder {}", dir);
            return;
        }
        Configuration configuration = MapperManager.getSqlSessionFactory(dbName).getConfiguration();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(p -> Files.isRegularFile(p) && p.getFileName().toString().endsWith(".xml"))
                .sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new IllegalStateException("cannot list mapper folder " + dir, e);
        }
        synchronized (configuration) {
            for (Path file : files) {
                String resource = file.toAbsolutePath().toString();
                try (InputStream in = Files.newInputStream(file)) {
                    new XMLMapperBuilder(in, configuration, resource, configuration.getSqlFragments()).parse();
                    LOG.info("loaded mapper file {}", file.getFileName());
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read mapper file " + file.getFileName(), e);
                }
            }
        }
    }
}
