/*
 * Static helpers that send a REST request through one shared Restful client and read back its
 * result. Every public interactInIR and interactInER overload builds a RestfulParametes and
 * funnels into interact. Interact copies the caller's header, parameter and raw-data values into a
 * fresh object and adds a JSON Content-Type header. For the ER forms it also points the request at
 * a given host and port. getResponse, requestSucceed and getResponseMsg then turn a possibly null
 * RestfulResponse into an entity, a success flag or a log text, and the client, logger and default
 * header map are static and shared by all callers.
 */
package com.huawei.cloudsop.snb.sdk.utils.http;

import com.google.common.collect.Maps;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.huawei.cloudsop.common.tokenhelper.util.rpc.RestAdapter;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLogger;
import com.huawei.cloudsop.snb.sdk.utils.log.OCLoggerFactory;

import java.util.Map;

public class RestfulInteractiveUtilProxy {
	private static final OCLogger LOG = OCLoggerFactory.getLogger(RestfulInteractiveUtilProxy.class);
	private static final Restful REST = new RestAdapter(RestfulFactory.getRestInstance());
	/**
	 * Default headers holding only the JSON Content-Type; it becomes the header map itself when
	 * the caller supplies none and is merged into the caller's map otherwise.
	 */
	private static final Map<String, String> HEADER = Maps.newHashMap();

	static {
		HEADER.put("Content-Type", "application/json");
	}

	/**
	 * A null ip means no RestfulOptions are passed; the port is applied only when an ip is given
	 * and the port is above zero.
	 */
	private static RestfulResponse interact(String path, String ip, int port, RequestType requestType,
			RestfulParametes parameters) throws ServiceException {
		// A null type yields a null response instead of an exception; getResponse maps that to
		// code 500 and requestSucceed to false.
		if (null == requestType) {
			LOG.error("requestType is null!");
			return null;
		}
		
		// A fresh parameters object is filled so the caller's own object is not re-pointed at the
		// default header map.
		RestfulParametes restParameters = new RestfulParametes();
		
		if ( null == parameters )
		{
		    restParameters.setHeaderMap(HEADER);
		}
		else
		{
		    // Header map, parameter map and raw body are all taken from the caller.
		    restParameters.setHeaderMap(parameters.getHeaderMap());
		    restParameters.setParamMap(parameters.getParamMap());
		    restParameters.setRawData(parameters.getRawData());
		    
		    if ( null == parameters.getHeaderMap() )
		    {
			restParameters.setHeaderMap(HEADER);
		    }
		    else
		    {
			// putAll replaces an entry under the same 'Content-Type' key, so the JSON type wins
			// over a caller's value for that key.
			restParameters.getHeaderMap().putAll(HEADER);
		    }
		}
		

		RestfulOptions options = null;
		if (ip != null) {
			options = new RestfulOptions();
			options.setHost(ip);
			if (port > 0) {
				options.setPort(port);
			}
		}

		switch (requestType) {
		case POST:
			return REST.post(path, restParameters, options);
		case PUT:
			return REST.put(path, restParameters, options);
		case DELETE:
			return REST.delete(path, restParameters, options);
		case GET:
			return REST.get(path, restParameters, options);
		// PATCH, SET, TRAP, UPLOAD and DOWNLOAD all fall through to POST.
		default:
			return REST.post(path, restParameters, options);
		}
	}

	/**
	 * 不指定IP进行交互
	 * 
	 * @param path           访问的URI
	 * @param requestType    请求类型：GET,POST,PUT,DELETE
	 * @param parameters     请求的相应的参数
	 * @return               返回调用RESTFULL的结果
	 * @throws ServiceException 
	 *             调用RESTFULL抛出的异常
	 */	
	public static RestfulResponse interactInIR(String path, RequestType requestType, RestfulParametes parameters)
			throws ServiceException {
		// No host or port, so the options passed to the client stay null.
		return interact(path, null, 0, requestType, parameters);
	}

        /**
         * Sends an empty parameters object, which interact fills with the default JSON header.
         */
        public static RestfulResponse interactInIR( String path, RequestType requestType ) 
            throws ServiceException
        {
            RestfulParametes restfulParametes = new RestfulParametes( );
            return interactInIR( path, requestType, restfulParametes );
        }
        
        /**
         * The JSON text becomes the raw request body.
         */
        public static RestfulResponse interactInIR( String path, RequestType requestType, String jsonContent) 
            throws ServiceException
        {
            RestfulParametes restfulParametes = new RestfulParametes( );
            restfulParametes.setRawData( jsonContent );
            
            return interactInIR( path, requestType, restfulParametes );
        }
        
        /**
         * The map becomes the request parameters, not the body.
         */
        public static RestfulResponse interactInIR( String path, RequestType requestType, Map<String, String> mapContent ) 
            throws ServiceException
        {
            RestfulParametes restfulParametes = new RestfulParametes( );
            restfulParametes.setParamMap( mapContent );
            
            return interactInIR( path, requestType, restfulParametes );
        }
	/**
	 * 通过指定IP的格式进行交互
	 * 
	 * @param path           访问的URI
	 * @param requestType    请求类型：GET,POST,PUT,DELETE
	 * @param ip             目标IP
	 * @param port           目标端口，大于0时生效
	 * @param parameters     请求的相应的参数
	 * @return               返回调用RESTFULL的结果
	 * @throws ServiceException 
	 *             调用RESTFULL抛出的异常
	 */
	public static RestfulResponse interactInER(String path, RequestType requestType, String ip, int port,
			RestfulParametes parameters) throws ServiceException {
		return interact(path, ip, port, requestType, parameters);
	}
        
       /**
        * Same as the IR forms but aimed at the given ip and port.
        */
       public static RestfulResponse interactInER( String path, RequestType requestType, String ip, int port ) 
            throws ServiceException
        {
            RestfulParametes restfulParametes = new RestfulParametes( );
            return interactInER( path, requestType, ip, port, restfulParametes );
        }
        
        /**
         * Raw JSON body sent to the given host.
         */
        public static RestfulResponse interactInER( String path, RequestType requestType, String ip, int port, String jsonContent) 
            throws ServiceException
        {
            RestfulParametes restfulParametes = new RestfulParametes( );
            restfulParametes.setRawData( jsonContent );
            
            return interactInER( path, requestType, ip, port, restfulParametes );
        }
        
        /**
         * Map sent as request parameters to the given host.
         */
        public static RestfulResponse interactInER( String path, RequestType requestType, String ip, int port, Map<String, String> mapContent ) 
            throws ServiceException
        {
            RestfulParametes restfulParametes = new RestfulParametes( );
            restfulParametes.setParamMap( mapContent );
            
            return interactInER( path, requestType, ip, port, restfulParametes );
        }
	
	/**
	 * 获取RESTFULT接口返回内容
	 * 
	 * @param restfulResponse RESTFULT返回对象
	 * @return 返回内容实体类
	 */
	public static ResponseEntity getResponse(RestfulResponse restfulResponse) {
		// A null response, as interact returns for a null request type, becomes code 500 with the
		// message 'Inner error.' and no content.
		ResponseEntity responseEntity = new ResponseEntity();
		if (null != restfulResponse) {
			responseEntity.setHttpCode(restfulResponse.getStatus());
			responseEntity.setHeader(restfulResponse.getRespHeaderMap());
			responseEntity.setContent(restfulResponse.getResponseContent());
		} else {
			responseEntity.setHttpCode(500);
			responseEntity.setErrorMsg("Inner error.");
		}
		return responseEntity;
	}

	/**
	 * 判断请求是否成功
	 * 
	 * @param response RESTFUTL返回结果
	 * @return true 表示请求成功
	 */
	public static boolean requestSucceed(RestfulResponse response) {
		// Integer division groups codes by hundreds: 204 / 100 is 2, success; 302 / 100 is 3,
		// failure; a null response is failure.
		return null != response && (response.getStatus() / 100 == 2);
	}

	/**
	 * 获取RESTFUTL返回结果的状态码和内容
	 * 
	 * @param response RESTFULT返回结果
	 * @return 状态码 + 返回内容
	 */
	public static String getResponseMsg(RestfulResponse response) {
		// Gives text like 'Status: 404, content: ...' for logs, or 'Null response'.
		return null == response ? "Null response" : "Status: " + response.getStatus() + ", content: "
				+ response.getResponseContent();
	}
}
