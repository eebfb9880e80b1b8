/*
 * Registers MyBatis mapper XML files packaged with this class into the injected
 * SqlSessionFactory's configuration. init picks a database type, using mysql when none is
 * configured, and finds the archive this class was loaded from. It then walks the archive's zip
 * entries and parses each XML file under that type's folder. An entry whose stream fails to read
 * is logged and skipped, and the remaining entries still load.
 */
package com.huawei.cloudsop.snb.sdk.utils.i18n.servicemonitor;

import com.huawei.bsp.deploy.util.AppVersionUtil;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 功能描述 加载Mapper文件
 *
 */
public class MapperFileLoader {

    private static final OssLog LOG = OssLogFactory.getLog(MapperFileLoader.class);

    @Autowired(required = true)
    private SqlSessionFactory sqlSessionFactory;

    /**
     * 加载Mapper文件
     */
    public void init() {
        LOG.warn("Start init mapper file for cmdb core!");
        String dbType = AppVersionUtil.getInstance().getDbType();
        if (StringUtils.isEmpty(dbType)) {
            dbType = "mysql";
        }
        String jarPathName = this.getJarPathName();
        LOG.warn("Start load maper from:" + jarPathName);
        try {
            this.loadMapperJARFile(sqlSessionFactory.getConfiguration(), jarPathName, dbType);
        } catch (IOException e) {
            LOG.error("load mapper files error", e);
        }
    }

    private String getJarPathName() {
        // The code-source location is URL-encoded, for example a space as %20, so it is decoded
        // before being used as a file path.
        String path = this.getClass().getProtectionDomain().getCodeSource().getLocation().getFile();
        try {
            path = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.error("get jar Name failed", e);
            // Java always supports UTF-8, so this branch does not occur in practice.
            return null;
        }
        return path;
    }

    private void loadMapperJARFile(Configuration configuration, String path, String dbType) throws IOException {
        ZipFile zipFile = null;

        File file = new File(path);
        try {
            // The location must be an archive. An exploded classes directory makes ZipFile throw,
            // and init logs that failure.
            zipFile = new ZipFile(file);
            String metaInf = StringUtils.EMPTY;
            // With dbType mysql inside a .jar, an entry such as mybatis/mysql/a.xml is loaded and
            // mybatis/oracle/a.xml is skipped. For other archives the prefix is empty, so entries
            // must start with /mysql.
            if (file.getName().endsWith(".jar")) {
                metaInf = "mybatis";
            }

            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {

                ZipEntry zipEntry = entries.nextElement();
                String fileName = zipEntry.getName();
                if (!(fileName.startsWith(metaInf + "/" + dbType) && fileName.endsWith(".xml"))) {
                    continue;
                }

                // try-with-resources closes each entry stream even when parsing throws.
                try (InputStream fileInput = zipFile.getInputStream(zipEntry)) {
                    loadMapperFileIntoMybatis(fileInput, configuration, zipEntry.getName(),
                            configuration.getSqlFragments());
                } catch (IOException ex) {
                    LOG.error("load mapper file error,load next file...", ex);
                }
            }
        } finally {
            try {
                if (null != zipFile) {
                    zipFile.close();
                }
            } catch (IOException e) {
                LOG.error("close zip file error.", e);
            }
        }
    }

    private synchronized void loadMapperFileIntoMybatis(InputStream inputStream, Configuration configuration,
            String resource, Map<String, XNode> sqlFragments) {
        LOG.info("load mapper file:{}", resource);
        XMLMapperBuilder xmlMapperBuilder = new XMLMapperBuilder(inputStream, configuration, resource, sqlFragments);
        // Parsing adds the file's statements to the shared Configuration. The method is
        // synchronized on this loader, so two calls on it parse one after the other.
        xmlMapperBuilder.parse();
    }
}
