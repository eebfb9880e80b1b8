/*
 * Loads MyBatis mapper files for each configured database type from the application's
 * WEB-INF/classes/mybatis/<dbType> directory through the injected MapperFilesMgr.
 * setMapperFilesMgr must be called before init. init also routes MyBatis internal logging to Log4J
 * when debug is enabled and turns it off otherwise.
 */
package com.huawei.cloudsop.snb.sdk.utils;

import com.huawei.bsp.deploy.util.AppVersionUtil;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.mybatis.mapper.MapperFilesMgr;
import com.huawei.bsp.util.FilePathAnonyUtil;

import java.util.List;

import org.apache.ibatis.logging.LogFactory;

/**
 * MyBatisMapper初始化类
 *
 */
public class SnbMyBatisMapperInit
{
    private static final OssLog LOG = OssLogFactory.getLogger(SnbMyBatisMapperInit.class);

    private MapperFilesMgr mapperFilesMgr;

    private static final String WAR_META_MYBATIS = "WEB-INF/classes/mybatis/";
    
    public void init()
    {
        if (LOG.isDebugEnabled())
        {
            LogFactory.useLog4JLogging();
        }
        else
        {
            LogFactory.useNoLogging();
        }
        
        LOG.warn("Start init mapper file!");

        List<String> dbTypes = AppVersionUtil.getInstance().getDbTypes();
        String baseHome = System.getProperty("APP_BASE_HOME");
        // APP_BASE_HOME is read as a JVM system property, not an environment variable; without it
        // no mappers are loaded.
        if (baseHome == null)
        {
            throw new IllegalArgumentException("APP_BASE_HOME is null, please set it properly");
        }
        if (!baseHome.endsWith("/"))
        {
            // Adds the separator before the relative path, e.g. "/opt/app" gives
            // "/opt/app/WEB-INF/classes/mybatis/mysql".
            baseHome = baseHome + "/";
        }
        
        // 未配置数据库类型时默认加载mysql目录下的mapper
        if (dbTypes == null || dbTypes.isEmpty())
        {
            String dbType = "mysql";
            String baseDir = baseHome + WAR_META_MYBATIS + dbType;
            LOG.warn("start load maper from:{}", FilePathAnonyUtil.anony(baseDir, 0));
            mapperFilesMgr.loadMapperFilesFromWarDir(baseDir);
        }
        else
        {
            // Each type is loaded in list order from its own directory; a duplicate type loads the
            // same directory again.
            for (String dbType : dbTypes)
            {
                String baseDir = baseHome + WAR_META_MYBATIS + dbType;
                LOG.warn("start load maper from:{}", FilePathAnonyUtil.anony(baseDir, 0));
                mapperFilesMgr.loadMapperFilesFromWarDir(baseDir);
            }
        }
    }

    /**
     * 
     * @return 返回MapperFilesMgr
     */
    public MapperFilesMgr getMapperFilesMgr()
    {
        return mapperFilesMgr;
    }

    /**
     * 
     * @param mapperFilesMgr MapperFilesMgr
     * @see
     */
    public void setMapperFilesMgr(MapperFilesMgr mapperFilesMgr)
    {
        this.mapperFilesMgr = mapperFilesMgr;
    }
}
