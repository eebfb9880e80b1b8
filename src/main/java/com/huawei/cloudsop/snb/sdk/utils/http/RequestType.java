/*
 * HTTP request kinds; the REST proxy sends any kind besides GET, PUT and DELETE as POST.
 */
package com.huawei.cloudsop.snb.sdk.utils.http;

/**
 * RESTFUL通信方式枚举类
 *
 */
public enum RequestType {
	GET, POST, PATCH, PUT, DELETE, SET, TRAP, UPLOAD, DOWNLOAD;
}
