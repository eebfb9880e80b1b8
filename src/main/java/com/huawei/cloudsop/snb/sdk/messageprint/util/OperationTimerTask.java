/*
 * Timer task that, on each run, deletes regular files in the message log base directory last
 * modified more than 72 hours earlier. Exceptions from a run are logged and do not propagate out
 * of run.
 */
package com.huawei.cloudsop.snb.sdk.messageprint.util;

import com.huawei.cloudsop.snb.sdk.diagnosis.util.CommonUtil;

import java.io.File;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class OperationTimerTask extends TimerTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(OperationTimerTask.class);

    private static final String PATH = CommonUtil.getMessageLogBasePath();

    @Override
    public void run() {
        try {
            LOGGER.warn("begin deleting history file");
            deleteFile();
            LOGGER.warn("end deleting history file");
        } catch (Exception e) {
            LOGGER.error("failed to delete history file {}.", e.toString());
        }
    }


    /**
     * 删除文件
     */
    private void deleteFile() {
        //执行删除3天以前的文件
        File file = new File(PATH);
        File[] fileList = file.listFiles();
        // A missing or unreadable directory gives null and the run ends without deleting anything.
        if (fileList == null) {
            return;
        }
        for (File element : fileList) {
            // Subdirectories are skipped; only plain files are aged out.
            if (element.isFile()) {
                long time = element.lastModified();
                // 259200000 ms is 72 hours; a file last modified 73 hours ago is deleted, one
                // modified 71 hours ago is kept.
                if (System.currentTimeMillis() - time > 259200000L) {
                    // 删除返回值在不抛异常的情况下一般不存在false的情况，这里的错误处理返回值仅当告警信息
                    boolean isDeleted = element.delete();
                    if (!isDeleted) {
                        LOGGER.error("function=deleteFile, delete file is failed!");
                    }
                }
            }
        }

    }

}
