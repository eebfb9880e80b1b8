/*
 * Saves northbound or southbound message records as JSON files and keeps the number of entries in
 * the message log directory bounded. saveMessage parses each raw string into a map and rejects it
 * unless it holds the six keys that setMessageInfo writes. It then truncates the strings and
 * writes them to a file named by a random UUID. Before each write, checkFileNum scans the
 * directory at most once a minute. At 10000 or more entries it hands deleteExcessFile to one
 * background thread, which removes the 1000 oldest. The scan timestamp, in-progress flag and
 * executor are static, so every instance shares them.
 */
package com.huawei.cloudsop.snb.sdk.messageprint.service.impl;

import com.google.common.collect.Maps;
import com.huawei.cloudsop.snb.sdk.diagnosis.util.CommonUtil;
import com.huawei.cloudsop.snb.sdk.messageprint.service.inf.IMessagePrint;
import com.huawei.cloudsop.snb.sdk.utils.FileUtil;
import com.huawei.cloudsop.snb.sdk.utils.JsonUtil;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class MessagePrintImpl implements IMessagePrint {
    /**
     * 记录日志
     */
    private static final OCLogger LOGGER = OCLoggerFactory.getLogger(MessagePrintImpl.class);

    /**
     * %s is replaced with the UUID in saveMessage; the UUID is appended directly to the base path
     * with no separator added here.
     */
    private final String BOUND_FILE_PATH = CommonUtil.getMessageLogBasePath() + "%s.json";

    private final String BOUND_FILE_DIRECOTY = CommonUtil.getMessageLogBasePath();

    private final String ELLIPSIS = "......";

    private final int MAX_FILE_NUM = 10000;

    private final int DELETE_FILE_NUM = 1000;

    /**
     * Minimum gap in milliseconds (60 s) between two directory scans in checkFileNum.
     */
    private static final Long CHECK_FILE_EXPIRATION = 60000L;

    /**
     * 1 while a cleanup task is queued or running, 0 otherwise; it is read and written only inside
     * LOCKOBJECT blocks.
     */
    private static int deleteFileNumFlag = 0;

    /**
     * Keyed by directory path; the value is the time of the last scan, used for the one-minute
     * throttle.
     */
    private static Map<String, Long> checkFileTimeMap = new ConcurrentHashMap<String, Long>();

    private static final Object LOCKOBJECT = new Object();

    private static final int MAX_THREAD_QUEUE_SIZE = 100;

    private static ThreadPoolExecutor threadExecutor;

    static {
        RejectedExecutionHandler handler = (runable, executor) ->
                LOGGER.warn("Thread queue is fulled! Drop task " + runable.toString());
        // One worker thread with room for 100 waiting tasks; when the queue is full, the handler
        // only logs a warning and the task is dropped.
        threadExecutor = new ThreadPoolExecutor(1,
                1,
                0L,
                TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<>(MAX_THREAD_QUEUE_SIZE),
                handler);

    }

    /**
     * Which arguments are present chooses the kind: a request alone means northbound and only the
     * request is stored; a request with a response means southbound and both are stored. An empty
     * request returns "". The result is the UUID used as the file name, without directory or .json
     * suffix, or "" when input is rejected or the write fails, so callers test for the empty
     * string.
     */
    @Override
    public String saveMessage(String request, String response) {
        Map<String, Object> result = new HashMap<String, Object>();
        //判断是南向还是北向报文
        if (!StringUtils.isEmpty(request) && StringUtils.isEmpty(response)) {
            //判断请求报文是否是json格式
            LOGGER.info("function=saveMessage, North message begin to save!");
            // A null or empty parse result counts as a format error in checkResource, since
            // MapUtils.isEmpty covers both.
            Map<String, Object> resMap = JsonUtil.parse(request, Map.class);
            // checkResource returns true on failure, so true here means reject.
            if (checkResource(resMap)) {
                LOGGER.error("function=saveMessage, North request content format is error!");
                return "";
            }
            //北向报文
            result.put("request", extractOverlongMessage(request));
        } else {
            if (StringUtils.isEmpty(request) || StringUtils.isEmpty(response)) {
                //request为空直接返回
                LOGGER.error("function=saveMessage, Param request must be exist.");
                return "";
            }

            LOGGER.info("function=saveMessage, South message begin to save!");
            //判断请求报文是否是json格式
            Map<String, Object> requestMap = JsonUtil.parse(request, Map.class);
            if (checkResource(requestMap)) {
                LOGGER.error("function=saveMessage, South request content format is error!");
                return "";
            }

            //判断响应报文是否是json格式
            Map<String, Object> responseMap = JsonUtil.parse(response, Map.class);
            if (checkResource(responseMap)) {
                LOGGER.error("function=saveMessage, South response content format is error!");
                return "";
            }

            //南向报文
            // 报文长度检查
            result.put("request", extractOverlongMessage(request));
            // The stored values are the raw strings, not the parsed maps, each capped at 1006
            // characters.
            result.put("response", extractOverlongMessage(response));
        }

        //创建指定目录
        File file = new File(BOUND_FILE_DIRECOTY);
        //目录存在或创建成功时继续
        if (!file.exists() && !file.mkdir()) {
            LOGGER.error("function=saveMessage, create bound file direcory failed");
            return "";
        }

        // Runs before the new file is written, so that file is not counted; any cleanup it starts
        // runs on the background thread and does not delay this save.
        checkFileNum();

        //保存报文信息到文件中
        String boundFiledName = UUID.randomUUID().toString();
        // The full path is base path + UUID + ".json".
        String boundFile = String.format(Locale.ROOT, BOUND_FILE_PATH, boundFiledName);
        try {
            FileUtil.save(boundFile, JsonUtil.getJson(result));
            return boundFiledName;
        } catch (IOException e) {
            LOGGER.error("function=saveMessage, save north or south message failed, catch IOException!");
            return "";
        }
    }

    /**
     * 如果报文长度超最大长度，截断到最大长度。
     *
     * @param message 报文
     * @return 截断后的报文
     */
    private String extractOverlongMessage(String message) {
        String extractedResult = message;
        // Example: a 1500-character message becomes its first 1000 characters plus "......", 1006
        // in all; a message of exactly 1000 characters is kept as is.
        if (message.length() > 1000) {
            LOGGER.warn("MessagePrintImpl>> the length of message can not be more than 1000. Cut the message");
            extractedResult = message.substring(0, 1000) + ELLIPSIS;
        }

        return extractedResult;
    }

    /**
     * 校验属性
     *
     * @param resMap 报文内容
     * @return 校验不通过时返回true
     */
    private boolean checkResource(Map<String, Object> resMap) {
        if (MapUtils.isEmpty(resMap)) {
            LOGGER.error("function=checkResource, resMap is empty!");
            return true;
        }

        // Only the presence of the keys is checked, so a key mapped to null or an empty value
        // still passes.
        boolean isContains = resMap.containsKey("serviceName") && resMap.containsKey("traceId")
                && resMap.containsKey("url") && resMap.containsKey("action")
                && resMap.containsKey("time") && resMap.containsKey("body");

        if (!isContains) {
            LOGGER.error("function=checkResource, resMap is not contains serviceName/traceId/url/action/time/body!");
            return true;
        }
        return false;
    }

    /**
     * 检查文件个数
     *
     */
    private void checkFileNum() {
        // Example: after a scan at t=0, a call at t=30 s returns here and a call at t=61 s scans
        // again.
        if (checkFileTimeMap.containsKey(BOUND_FILE_DIRECOTY)
                && System.currentTimeMillis() - checkFileTimeMap.get(BOUND_FILE_DIRECOTY) < CHECK_FILE_EXPIRATION) {
            return;
        }

        // The timestamp is stored before scanning, so a scan that finds a missing directory or too
        // few entries still postpones the next scan by a minute.
        checkFileTimeMap.put(BOUND_FILE_DIRECOTY, System.currentTimeMillis());

        File file = new File(BOUND_FILE_DIRECOTY);
        // listFiles gives null when the path is not a readable directory; subdirectories are
        // counted along with files.
        File[] fileList = file.listFiles();
        if (fileList == null) {
            return;
        }

        int fileLength = fileList.length;

        if (fileLength < MAX_FILE_NUM) {
            return;
        }

        //判断当前是否有其他线程在清除文件
        synchronized (LOCKOBJECT) {
            // Testing and setting the flag under one lock lets only one cleanup task be submitted
            // at a time; other callers return at once.
            if (1 == deleteFileNumFlag) {
                return;
            }
            deleteFileNumFlag = 1;
        }

        // The finally block resets the flag even if deleteExcessFile throws, so later scans can
        // start a new cleanup.
        threadExecutor.execute(() -> {
            try {
                LOGGER.info("function=checkFileNum, Begin to delete message info files...");
                long startTime = System.currentTimeMillis();
                deleteExcessFile();
                LOGGER.info("function=checkFileNum, end to delete message info files, cost time: {}",
                        System.currentTimeMillis() - startTime);
            } finally {
                synchronized (LOCKOBJECT) {
                    deleteFileNumFlag = 0;
                }
            }
        });
    }


    /**
     * 删除最早修改的文件
     *
     */
    private void deleteExcessFile() {
        //删除较早时间文件
        File filePath = new File(BOUND_FILE_DIRECOTY);
        File[] fileArr = filePath.listFiles();
        if (fileArr == null) {
            LOGGER.error("function=deleteExcessFile, messageLog file is null!");
            return;
        }

        // Arrays.asList is backed by fileArr, so the sort reorders that array in place, ordering
        // entries by ascending lastModified, oldest first.
        List<File> files = Arrays.asList(fileArr);
        Collections.sort(files, (file1, file2) -> {
            if (file1.lastModified() > file2.lastModified()) {
                return 1;
            } else if (file1.lastModified() == file2.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        });

        // Removes the first 1000 sorted entries, the oldest ones; for example, 10200 entries leave
        // 9200 if every delete succeeds.
        for (int i = 0; i < DELETE_FILE_NUM; i++) {
            // 删除返回值在不抛异常的情况下一般不存在false的情况，这里的错误处理返回值仅当告警信息
            boolean isDeleted = files.get(i).delete();
            if (!isDeleted) {
                LOGGER.error("function=deleteExcessFile, delete file is failed!");
            }
        }
    }

    /**
     * 组装南北向报文信息
     *
     * @param serviceName 服务名
     * @param traceId     请求id
     * @param url         请求url
     * @param action      请求类型
     * @param messageInfo 请求内容
     * @return json格式的报文信息，参数为空时返回null
     */
    public String setMessageInfo(String serviceName, String traceId, String url, String action,
                                 String messageInfo) {
        // A concurrent map rejects null values; the checks below make sure all six values are
        // non-null.
        Map<String, Object> messageData = Maps.newConcurrentMap();
        boolean isEmpty = StringUtils.isEmpty(serviceName) || StringUtils.isEmpty(traceId)
                || StringUtils.isEmpty(url) || StringUtils.isEmpty(action);
        // Returns null rather than "" when any of the four identifying fields is empty;
        // messageInfo alone may be empty.
        if (isEmpty) {
            return null;
        }
        String messageInfoTemp = messageInfo;
        // The body is never empty: a null or empty messageInfo becomes "no data".
        if (StringUtils.isEmpty(messageInfo)) {
            messageInfoTemp = "no data";
        }
        // Epoch milliseconds as a decimal string, so the record carries its creation time.
        String time = Long.toString(System.currentTimeMillis());
        messageData.put("serviceName", serviceName);
        messageData.put("traceId", traceId);
        messageData.put("url", url);
        messageData.put("action", action);
        messageData.put("time", time);
        messageData.put("body", messageInfoTemp);
        // The six keys written here are exactly those checkResource requires, so this output
        // passes saveMessage's validation.
        return JsonUtil.getJson(messageData);
    }


}
