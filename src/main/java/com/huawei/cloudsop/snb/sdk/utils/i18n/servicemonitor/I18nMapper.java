package com.huawei.cloudsop.snb.sdk.utils.i18n.servicemonitor;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 功能描述 i18n关系表的mapper文件
 *
 */
public interface I18nMapper {

    /**
     * 功能描述 获取所有指定类型的I18nEntity对象
     *
     * @param language 类型的对象
     * @return java.util.List<com.huawei.cloudsop.snb.sdk.utils.i18n.servicemonitor.I18nEntity> 对应类型的实体对象
     */
    List<I18nEntity> getI18nEntities(@Param("language")String language);
}
