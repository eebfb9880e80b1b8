/*
 * String error keys in a dotted common.area.outcome form. Keys with db in the area, such as
 * common.querydb.fail, sit beside a plain form, such as common.query.fail, so a database step and
 * the overall operation can report separately.
 */
package com.huawei.cloudsop.snb.sdk.constant;

public interface ErrorCode {
    String COMMON_SUBSERVICE_HANDLER_ERROR = "common.subService.handlerError";
    String COMMON_INNERSERVICE_HANDLER_ERROR = "common.innerService.handlerError";
    String COMMON_PARAM_INVALID = "common.param.checkError";

    String COMMON_DB_ERROR = "common.db.operateError";
    String COMMON_AUTHENTICATE_FAIL = "common.authenticate.fail";
    String COMMON_QUERY_FAIL = "common.query.fail";
    String COMMON_ADD_FAIL = "common.add.fail";
    String COMMON_SAVE_FAIL = "common.save.fail";
    String COMMON_DELETE_FAIL = "common.delete.fail";
    String COMMON_UPDATE_FAIL = "common.update.fail";

    String COMMON_SAVE_PARAM_FAIL = "common.saveParam.fail";
    String COMMON_QUERYDB_FAIL = "common.querydb.fail";
    String COMMON_ADDDB_FAIL = "common.adddb.fail";
    String COMMON_DELETEDB_FAIL = "common.deletedb.fail";
    String COMMON_UPDATEDB_FAIL = "common.updatedb.fail";
    String COMMON_BATCH_DELETE_FAIL = "common.batchDelete.fail";
}
