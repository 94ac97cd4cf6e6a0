/*
 * Client for an HTTP REST service that manages a data center management server: its services,
 * timers, entities, discovery tasks, group power schedules, monitoring queries and alert settings
 * (SNMP, email, syslog). Each public method builds a path from the path constants, adds a
 * hand-built query string or a URL-encoded form body, and hands the request to one of the two
 * httpExecute overloads. Each of those builds a fresh client that uses digest credentials from id
 * and password against httpHost. Typed calls pass a ResponseHandler made in the constructor, and
 * each handler forwards to httpHandleResponse with its own integer type code. That method checks
 * the status, reads the body and converts it with Gson or a date reformat. Every failure is logged
 * and swallowed, so typed calls yield null and void calls simply return.
 */
package com.velvera.nmview;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.intel.dcm.intf.wsdl.AggregationLevel;
import com.intel.dcm.intf.wsdl.Day;
import com.intel.dcm.intf.wsdl.EntityDetailedInfo;
import com.intel.dcm.intf.wsdl.EntityDiscoverInfo;
import com.intel.dcm.intf.wsdl.EntityType;
import com.intel.dcm.intf.wsdl.PowerOffOption;
import com.intel.dcm.intf.wsdl.Property;
import com.intel.dcm.intf.wsdl.ProtocolType;
import com.intel.dcm.intf.wsdl.QueryType;
import com.velvera.jdcm.data.AutoDiscoveryForGroupTask;
import com.velvera.jdcm.decomposer.DcmEntityDecomposer;
import com.velvera.jdcm.web.domain.DcmServer;
import com.velvera.jdcm.web.domain.Disk;
import com.velvera.jdcm.web.domain.EmailConfig;
import com.velvera.jdcm.web.domain.GroupPowerOnOffTask;
import com.velvera.jdcm.web.domain.Memory;
import com.velvera.jdcm.web.domain.Service;
import com.velvera.jdcm.web.domain.SyslogConfig;
import com.velvera.jdcm.web.domain.TimerStatus;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.spm.web.dcm.data.EnumerationDataLongTime;
import com.velvera.nmview.spm.web.dcm.data.EnumerationRawDataLongTime;
import com.velvera.nmview.spm.web.dcm.data.RawPtDataLongTime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * One instance holds the target host, the shared HTTP context, Gson and all handlers, and serves
 * every call; id and password are read again on each request, so they may change between calls.
 */
public class SpmWeb {

	private static final String DEFAULT_USER = "ADMIN";

	private static final String DEFAULT_PASSWORD = "ADMIN";

	/**
	 * Response type codes: each handler passes one to httpHandleResponse, which picks the result
	 * type with an if-else chain. A new code needs both a handler and a branch there, otherwise
	 * the body is read and then discarded as null.
	 */
	private final static int DCM_RESPONSE = 1;

	private final static int TIMER_STATUS_RESPONSE = 2;

	private final static int MEMORY_RESPONSE = 3;

	private final static int DISK_RESPONSE = 4;

	private final static int SERVICE_RESPONSE = 5;

	private final static int SPM_LOG_RESPONSE = 6;

	private final static int SPM_LOG_LEVEL_RESPONSE = 7;

	private final static int SNMP_SEVERITY_LEVEL_RESPONSE = 8;

	private final static int SNMP_PORT_RESPONSE = 9;

	private final static int SNMP_TARGET_RESPONSE = 10;

	private final static int EMAIL_CONFIG_RESPONSE = 11;

	private final static int ADD_DCM_ENTITY_RESPONSE = 12;

	private final static int GET_DCM_ENTITIES_WITH_EDTAILS_RESPONSE = 13;

	private final static int POWER_ONOFF_GROUP_TASKS_RESPONSE = 14;

	private final static int POWER_ON_GROUP_RESPONSE = 15;

	private final static int POWER_OFF_GROUP_RESPONSE = 16;

	private final static int POWER_ONOFF_GROUP_STATUS_RESPONSE = 17;

	private final static int POWER_ONOFF_GROUP_STATUS_STR_RESPONSE = 18;

	private final static int POWER_ONOFF_GROUP_MESSAGE_RESPONSE = 19;

	private final static int POWER_ONOFF_GROUP_RUN_TIME_RESPONSE = 20;

	private final static int POWER_ONOFF_GROUP_DONE_TIME_RESPONSE = 21;

	private final static int DISCOVER_ENTITIES_RESPONSE = 22;

	private final static int GET_NEXT_DATA_RESPONSE = 23;

	private final static int GET_NEXT_RAW_DATA_RESPONSE = 24;

	private final static int GET_QUERY_DATA_RESPONSE = 25;

	private final static int GET_LATEST_QUERY_DATA_RESPONSE = 26;

	private final static int GET_AUTO_DISCOVERY_FOR_GROUP_TASK_RESPONSE = 27;

	private final static int GET_AUTO_DISCOVERY_FOR_GROUP_TASKS_RESPONSE = 28;

	private final static int SYSLOG_CONFIG_RESPONSE = 29;

	private final static int IS_SW_FRU_SUPPORTED_RESPONSE = 30;

	private final static int CHECK_SW_PRODUCT_KEY_RESPONSE = 31;

	/**
	 * Every request path hangs off this web name, so changing it moves all endpoints. Nested paths
	 * are built by appending to their parent, e.g. DCM_POLICY_POWER_ON_GROUP is DCM_API plus
	 * "/policy/powerOnGroup".
	 */
	public final static String SPM_WEB_NAME = "SpmWeb";

	public final static String SERVICE = "/" + SPM_WEB_NAME + "/dcmServices";

	public final static String IS_SW_FRU_SUPPORTED = "/" + SPM_WEB_NAME
			+ "/isSWFRUSupported";

	public final static String CHECK_SW_PRODUCT_KEY = "/" + SPM_WEB_NAME
			+ "/checkSWProductKey";

	public final static String MEMORY = "/" + SPM_WEB_NAME + "/memory";

	public final static String GC = "/" + SPM_WEB_NAME + "/gc";

	public final static String DISK = "/" + SPM_WEB_NAME + "/disk";

	public final static String SPM_LOG = "/" + SPM_WEB_NAME + "/spmLog";

	public final static String SPM_LOG_LEVEL = SPM_LOG + "/level";

	public final static String EMAIL_CONFIG = "/" + SPM_WEB_NAME
			+ "/emailConfig";

	public final static String SYSLOG_CONFIG = "/" + SPM_WEB_NAME
			+ "/syslogConfig";

	public final static String SNMP_SEVERITY_LEVEL = "/" + SPM_WEB_NAME
			+ "/snmpSeverityLevel";

	public final static String SEND_TEST_ALERT = "/" + SPM_WEB_NAME
			+ "/sendTestAlert";

	public final static String SNMP_PORT = "/" + SPM_WEB_NAME + "/snmpPort";

	public final static String SNMP_TARGET = "/" + SPM_WEB_NAME + "/snmpTarget";

	public final static String DCM_API = "/" + SPM_WEB_NAME + "/dcm";

	public final static String DCM_BACKUP_DB = DCM_API + "/backupDcm";

	public final static String DCM_RESTORE_DB = DCM_API + "/restoreDcm";

	public final static String DCM_CONNECT = DCM_API + "/connect";

	public final static String DCM_THERMAL_POLLING = DCM_API
			+ "/thermalPolling";

	public final static String DCM_CHECK_NODE_KEY_TIMER = DCM_API
			+ "/checkNodeKeyTimer";

	public final static String DCM_REFRESH_HIERARCHY_TIMER = DCM_API
			+ "/refreshHierarchyTimer";

	public final static String DCM_ENTITY = DCM_API + "/entity";

	public final static String DCM_ENTITY_ENUMERATE_ENTITIES_WITH_DETAILS = DCM_ENTITY
			+ "/enumerateEntitiesWithDetails";

	public final static String DCM_POLICY = DCM_API + "/policy";

	public final static String DCM_POLICY_POWER_ONOFF_GROUP_TASKS = DCM_POLICY
			+ "/powerOnOffGroupTasks";

	public final static String DCM_POLICY_POWER_ON_GROUP = DCM_POLICY
			+ "/powerOnGroup";

	public final static String DCM_POLICY_POWER_OFF_GROUP = DCM_POLICY
			+ "/powerOffGroup";

	public final static String DCM_POLICY_POWER_ONOFF_GROUP_STATUS = DCM_POLICY
			+ "/powerOnOffGroupStatus";

	public final static String DCM_POLICY_POWER_ONOFF_GROUP_STATUS_STR = DCM_POLICY
			+ "/powerOnOffGroupStatusStr";

	public final static String DCM_POLICY_POWER_ONOFF_GROUP_MESSAGE = DCM_POLICY
			+ "/powerOnOffGroupMessage";

	public final static String DCM_POLICY_POWER_ONOFF_GROUP_RUN_TIME = DCM_POLICY
			+ "/powerOnOffGroupRunTime";

	public final static String DCM_POLICY_POWER_ONOFF_GROUP_DONE_TIME = DCM_POLICY
			+ "/powerOnOffGroupDoneTime";

	public final static String DCM_ENTITY_DISCOVER_ENTITIES = DCM_ENTITY
			+ "/discoverEntities";

	public final static String DCM_ENTITY_ADD_AUTO_DISCOVERY_FOR_GROUP_TASK = DCM_ENTITY
			+ "/addAutoDiscoveryForGroupTask";

	public final static String DCM_ENTITY_UPDATE_AUTO_DISCOVERY_FOR_GROUP_TASK = DCM_ENTITY
			+ "/updateAutoDiscoveryForGroupTask";

	public final static String DCM_ENTITY_REMOVE_AUTO_DISCOVERY_FOR_GROUP_TASK = DCM_ENTITY
			+ "/removeAutoDiscoveryForGroupTask";

	public final static String DCM_ENTITY_GET_AUTO_DISCOVERY_FOR_GROUP_TASK = DCM_ENTITY
			+ "/getAutoDiscoveryForGroupTask";

	public final static String DCM_ENTITY_GET_AUTO_DISCOVERY_FOR_GROUP_TASKS = DCM_ENTITY
			+ "/getAutoDiscoveryForGroupTasks";

	public final static String DCM_ENTITY_RESTART_AUTO_DISCOVERY_FOR_GROUP_TASK = DCM_ENTITY
			+ "/restartAutoDiscoveryForGroupTask";

	public final static String DCM_ENTITY_STOP_AUTO_DISCOVERY_FOR_GROUP_TASK = DCM_ENTITY
			+ "/stopAutoDiscoveryForGroupTask";

	public final static String DCM_MONITOR = DCM_API + "/monitor";

	public final static String DCM_MONITOR_GET_NEXT_DATA = DCM_MONITOR
			+ "/getNextData";

	public final static String DCM_MONITOR_GET_NEXT_RAW_DATA = DCM_MONITOR
			+ "/getNextRawData";

	public final static String DCM_MONITOR_GET_QUERY_DATA = DCM_MONITOR
			+ "/getQueryData";

	public final static String DCM_MONITOR_GET_LATEST_QUERY_DATA = DCM_MONITOR
			+ "/getLatestQueryData";

	/**
	 * The trailing Z produces a numeric zone offset such as +0100. Its plus sign would be read as
	 * a space by a form decoder, which is why formatted times go through urlEncodeForSpecialChar.
	 * httpHandleResponse also uses this pattern to parse run and done times.
	 */
	public final static String URL_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	/**
	 * One static formatter shared by every instance and call; it formats in the JVM default time
	 * zone.
	 */
	public final static SimpleDateFormat URL_DATE_TIME_FORMATTER = new SimpleDateFormat(
			URL_DATE_TIME_FORMAT);

	public final static String RUN_STATUS = "Running";

	public final static String FINISH_STATUS = "Finished";

	/**
	 * Parses date with the first pattern and prints the same instant with the second, both in the
	 * default time zone. DateFormat.parse(String) stops where the pattern ends, so trailing text
	 * such as the line separator appended by readContent is ignored. Text that does not match from
	 * its first character throws ParseException. Example: a value carrying offset +0000 comes out
	 * as yyyy/MM/dd HH:mm:ss shifted to local time.
	 */
	private static String changeDateFormat(String date,
			String prevDateFormatStr, String newDateFormatStr)
			throws ParseException {
		final SimpleDateFormat oFormat = new SimpleDateFormat(prevDateFormatStr);
		final SimpleDateFormat cFormat = new SimpleDateFormat(newDateFormatStr);
		// The Calendar round trip leaves the parsed instant unchanged; the output zone comes only
		// from cFormat's default time zone.
		final Calendar oCalendar = Calendar.getInstance();
		oCalendar.setTime(oFormat.parse(date));
		final String result = cFormat.format(oCalendar.getTime());
		return result;
	}

	/**
	 * Initial target: localhost on the REST API port from Application. The constructor reads this
	 * value for the auth cache before replacing it with its own arguments.
	 */
	private HttpHost httpHost = new HttpHost("localhost",
			Application.getRestApiPort());

	/**
	 * Default Gson; it serializes request values (tasks, properties, enums, lists) and
	 * deserializes every JSON response.
	 */
	private Gson gson;

	/**
	 * Each handler field is built once in the constructor and reused. It casts
	 * httpHandleResponse's Object to its declared type, so the type code and the declared type
	 * must agree. A mismatch fails the cast, or, for the List handlers, fails only later when
	 * elements are read, because generic casts are unchecked.
	 */
	private ResponseHandler<String> spmLogResponseHandler;

	private ResponseHandler<String> spmLogLevelResponseHandler;

	private ResponseHandler<DcmServer> dcmResponseHandler;

	private ResponseHandler<Service> serviceResponseHandler;

	private ResponseHandler<TimerStatus> timerStatusResponseHandler;

	private ResponseHandler<Memory> memoryResponseHandler;

	private ResponseHandler<List<Disk>> diskResponseHandler;

	private ResponseHandler<List<String>> snmpSeverityLevelResponseHandler;

	private ResponseHandler<Integer> snmpPortResponseHandler;

	private ResponseHandler<List<String>> snmpTargetResponseHandler;

	private ResponseHandler<EmailConfig> emailConfigResponseHandler;

	private ResponseHandler<SyslogConfig> syslogConfigResponseHandler;

	private ResponseHandler<Integer> addDcmEntityResponseHandler;

	private ResponseHandler<List<EntityDetailedInfo>> enumerateEntitiesWithDetailsResponseHandler;

	private ResponseHandler<List<GroupPowerOnOffTask>> powerOnOffGroupTasksResponseHandler;

	private ResponseHandler<Long> powerOnGroupResponseHandler;

	private ResponseHandler<Long> powerOffGroupResponseHandler;

	private ResponseHandler<Integer> powerOnOffGroupStatusResponseHandler;

	private ResponseHandler<String> powerOnOffGroupStatusStrResponseHandler;

	private ResponseHandler<String> powerOnOffGroupMessageResponseHandler;

	private ResponseHandler<String> powerOnOffGroupRunTimeResponseHandler;

	private ResponseHandler<String> powerOnOffGroupDoneTimeResponseHandler;

	private ResponseHandler<List<EntityDiscoverInfo>> discoverEntitiesResponseHandler;

	private ResponseHandler<RawPtDataLongTime> getLatestQueryDataResponseHandler;

	private ResponseHandler<EnumerationDataLongTime> getQueryDataResponseHandler;

	private ResponseHandler<EnumerationDataLongTime> getNextDataResponseHandler;

	private ResponseHandler<EnumerationRawDataLongTime> getNextRawDataResponseHandler;

	private ResponseHandler<AutoDiscoveryForGroupTask> autoDiscoveryForGroupTaskResponseHandler;

	private ResponseHandler<List<AutoDiscoveryForGroupTask>> autoDiscoveryForGroupTasksResponseHandler;

	private ResponseHandler<Boolean> isSWFRUSupportedResponseHandler;

	private ResponseHandler<Boolean> checkSWProductKeyResponseHandler;

	/**
	 * Reused by every request even though each call builds a new client, so the auth cache set up
	 * in the constructor and anything the client stores in the context persist across calls.
	 */
	private HttpClientContext httpContext;

	/**
	 * Sent as the username by provider() on each request; setId takes effect on the next call.
	 */
	private String id;

	/**
	 * Paired with id in provider(); setPassword likewise affects only later calls.
	 */
	private String password;

	public SpmWeb(String hostname, int port, String scheme) {
		// Defaults are applied first; callers override them with setId and setPassword after
		// construction.
		setId(DEFAULT_USER);
		setPassword(DEFAULT_PASSWORD);
		final AuthCache authCache = new BasicAuthCache();
		final DigestScheme digestAuth = new DigestScheme();
		// Presets the realm parameter on the digest scheme before any challenge has been received.
		digestAuth.overrideParamter("realm", "SPM Digest");
		// The cache entry is keyed by whatever httpHost holds at this moment, which is still the
		// field initializer's value, since the reassignment happens at the end of the constructor.
		authCache.put(httpHost, digestAuth);

		httpContext = HttpClientContext.create();
		httpContext.setAuthCache(authCache);

		// Must exist before any request, because every handler's httpHandleResponse call and every
		// JSON parameter uses it.
		gson = new GsonBuilder().create();

		// Each anonymous handler only pairs a response type code with a cast; all parsing logic
		// lives in httpHandleResponse.
		dcmResponseHandler = new ResponseHandler<DcmServer>() {

			@Override
			public DcmServer handleResponse(HttpResponse response)
					throws IOException {
				return (DcmServer) httpHandleResponse(response, DCM_RESPONSE);
			}
		};

		timerStatusResponseHandler = new ResponseHandler<TimerStatus>() {

			@Override
			public TimerStatus handleResponse(HttpResponse response)
					throws IOException {
				return (TimerStatus) httpHandleResponse(response,
						TIMER_STATUS_RESPONSE);
			}
		};

		memoryResponseHandler = new ResponseHandler<Memory>() {

			@Override
			public Memory handleResponse(HttpResponse response)
					throws IOException {
				return (Memory) httpHandleResponse(response, MEMORY_RESPONSE);
			}
		};

		diskResponseHandler = new ResponseHandler<List<Disk>>() {

			@Override
			public List<Disk> handleResponse(HttpResponse response)
					throws IOException {
				return (List<Disk>) httpHandleResponse(response, DISK_RESPONSE);
			}
		};

		serviceResponseHandler = new ResponseHandler<Service>() {

			@Override
			public Service handleResponse(HttpResponse response)
					throws IOException {
				return (Service) httpHandleResponse(response, SERVICE_RESPONSE);
			}
		};

		spmLogResponseHandler = new ResponseHandler<String>() {

			@Override
			public String handleResponse(HttpResponse response)
					throws IOException {
				return (String) httpHandleResponse(response, SPM_LOG_RESPONSE);
			}
		};

		spmLogLevelResponseHandler = new ResponseHandler<String>() {

			@Override
			public String handleResponse(HttpResponse response)
					throws IOException {
				return (String) httpHandleResponse(response,
						SPM_LOG_LEVEL_RESPONSE);
			}
		};

		snmpSeverityLevelResponseHandler = new ResponseHandler<List<String>>() {

			@Override
			public List<String> handleResponse(HttpResponse response)
					throws IOException {
				return (List<String>) httpHandleResponse(response,
						SNMP_SEVERITY_LEVEL_RESPONSE);
			}
		};

		snmpPortResponseHandler = new ResponseHandler<Integer>() {

			@Override
			public Integer handleResponse(HttpResponse response)
					throws IOException {
				return (Integer) httpHandleResponse(response, SNMP_PORT_RESPONSE);
			}
		};

		snmpTargetResponseHandler = new ResponseHandler<List<String>>() {

			@Override
			public List<String> handleResponse(HttpResponse response)
					throws IOException {
				return (List<String>) httpHandleResponse(response,
						SNMP_TARGET_RESPONSE);
			}
		};

		emailConfigResponseHandler = new ResponseHandler<EmailConfig>() {

			@Override
			public EmailConfig handleResponse(HttpResponse response)
					throws IOException {
				return (EmailConfig) httpHandleResponse(response,
						EMAIL_CONFIG_RESPONSE);
			}
		};

		syslogConfigResponseHandler = new ResponseHandler<SyslogConfig>() {

			@Override
			public SyslogConfig handleResponse(HttpResponse response)
					throws IOException {
				return (SyslogConfig) httpHandleResponse(response,
						SYSLOG_CONFIG_RESPONSE);
			}
		};

		addDcmEntityResponseHandler = new ResponseHandler<Integer>() {

			@Override
			public Integer handleResponse(HttpResponse response)
					throws IOException {
				return (Integer) httpHandleResponse(response,
						ADD_DCM_ENTITY_RESPONSE);
			}
		};

		enumerateEntitiesWithDetailsResponseHandler = new ResponseHandler<List<EntityDetailedInfo>>() {

			@Override
			public List<EntityDetailedInfo> handleResponse(
					HttpResponse response) throws IOException {
				return (List<EntityDetailedInfo>) httpHandleResponse(response,
						GET_DCM_ENTITIES_WITH_EDTAILS_RESPONSE);
			}
		};

		powerOnOffGroupTasksResponseHandler = new ResponseHandler<List<GroupPowerOnOffTask>>() {

			@Override
			public List<GroupPowerOnOffTask> handleResponse(
					HttpResponse response) throws IOException {
				return (List<GroupPowerOnOffTask>) httpHandleResponse(response,
						POWER_ONOFF_GROUP_TASKS_RESPONSE);
			}
		};

		powerOnGroupResponseHandler = new ResponseHandler<Long>() {

			@Override
			public Long handleResponse(HttpResponse response) throws IOException {
				return (Long) httpHandleResponse(response,
						POWER_ON_GROUP_RESPONSE);
			}
		};

		powerOffGroupResponseHandler = new ResponseHandler<Long>() {

			@Override
			public Long handleResponse(HttpResponse response) throws IOException {
				return (Long) httpHandleResponse(response,
						POWER_OFF_GROUP_RESPONSE);
			}
		};

		powerOnOffGroupStatusResponseHandler = new ResponseHandler<Integer>() {

			@Override
			public Integer handleResponse(HttpResponse response)
					throws IOException {
				return (Integer) httpHandleResponse(response,
						POWER_ONOFF_GROUP_STATUS_RESPONSE);
			}
		};

		powerOnOffGroupStatusStrResponseHandler = new ResponseHandler<String>() {

			@Override
			public String handleResponse(HttpResponse response)
					throws IOException {
				return (String) httpHandleResponse(response,
						POWER_ONOFF_GROUP_STATUS_STR_RESPONSE);
			}
		};

		powerOnOffGroupMessageResponseHandler = new ResponseHandler<String>() {

			@Override
			public String handleResponse(HttpResponse response)
					throws IOException {
				return (String) httpHandleResponse(response,
						POWER_ONOFF_GROUP_MESSAGE_RESPONSE);
			}
		};

		powerOnOffGroupRunTimeResponseHandler = new ResponseHandler<String>() {

			@Override
			public String handleResponse(HttpResponse response)
					throws IOException {
				return (String) httpHandleResponse(response,
						POWER_ONOFF_GROUP_RUN_TIME_RESPONSE);
			}
		};

		powerOnOffGroupDoneTimeResponseHandler = new ResponseHandler<String>() {

			@Override
			public String handleResponse(HttpResponse response)
					throws IOException {
				return (String) httpHandleResponse(response,
						POWER_ONOFF_GROUP_DONE_TIME_RESPONSE);
			}
		};

		discoverEntitiesResponseHandler = new ResponseHandler<List<EntityDiscoverInfo>>() {

			@Override
			public List<EntityDiscoverInfo> handleResponse(
					HttpResponse response) throws IOException {
				return (List<EntityDiscoverInfo>) httpHandleResponse(response,
						DISCOVER_ENTITIES_RESPONSE);
			}
		};

		getNextDataResponseHandler = new ResponseHandler<EnumerationDataLongTime>() {

			@Override
			public EnumerationDataLongTime handleResponse(HttpResponse response)
					throws IOException {
				return (EnumerationDataLongTime) httpHandleResponse(response,
						GET_NEXT_DATA_RESPONSE);
			}
		};

		getNextRawDataResponseHandler = new ResponseHandler<EnumerationRawDataLongTime>() {

			@Override
			public EnumerationRawDataLongTime handleResponse(
					HttpResponse response) throws IOException {
				return (EnumerationRawDataLongTime) httpHandleResponse(
						response, GET_NEXT_RAW_DATA_RESPONSE);
			}
		};

		getQueryDataResponseHandler = new ResponseHandler<EnumerationDataLongTime>() {

			@Override
			public EnumerationDataLongTime handleResponse(HttpResponse response)
					throws IOException {
				return (EnumerationDataLongTime) httpHandleResponse(response,
						GET_QUERY_DATA_RESPONSE);
			}
		};

		getLatestQueryDataResponseHandler = new ResponseHandler<RawPtDataLongTime>() {

			@Override
			public RawPtDataLongTime handleResponse(HttpResponse response)
					throws IOException {
				return (RawPtDataLongTime) httpHandleResponse(response,
						GET_LATEST_QUERY_DATA_RESPONSE);
			}
		};

		autoDiscoveryForGroupTaskResponseHandler = new ResponseHandler<AutoDiscoveryForGroupTask>() {

			@Override
			public AutoDiscoveryForGroupTask handleResponse(
					HttpResponse response) throws IOException {
				return (AutoDiscoveryForGroupTask) httpHandleResponse(response,
						GET_AUTO_DISCOVERY_FOR_GROUP_TASK_RESPONSE);
			}
		};

		autoDiscoveryForGroupTasksResponseHandler = new ResponseHandler<List<AutoDiscoveryForGroupTask>>() {

			@Override
			public List<AutoDiscoveryForGroupTask> handleResponse(
					HttpResponse response) throws IOException {
				return (List<AutoDiscoveryForGroupTask>) httpHandleResponse(
						response, GET_AUTO_DISCOVERY_FOR_GROUP_TASKS_RESPONSE);
			}
		};

		isSWFRUSupportedResponseHandler = new ResponseHandler<Boolean>() {

			@Override
			public Boolean handleResponse(HttpResponse response)
					throws IOException {
				return (Boolean) httpHandleResponse(response,
						IS_SW_FRU_SUPPORTED_RESPONSE);
			}
		};

		checkSWProductKeyResponseHandler = new ResponseHandler<Boolean>() {

			@Override
			public Boolean handleResponse(HttpResponse response)
					throws IOException {
				return (Boolean) httpHandleResponse(response,
						CHECK_SW_PRODUCT_KEY_RESPONSE);
			}
		};

		// httpHost is reassigned only after the handlers are built, so every later call targets
		// the hostname, port and scheme given here, and provider() scopes credentials to them.
		httpHost = new HttpHost(hostname, port, scheme);
	}

	/**
	 * Sends the whole task as JSON in a single form field named task. UTF-8 form encoding of the
	 * POST body takes care of escaping, so no manual URL encoding is needed. No response is read,
	 * and failures are only logged.
	 */
	public void addAutoDiscoveryForGroupTask(
			AutoDiscoveryForGroupTask autoDiscoveryForGroupTask) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("task", gson
				.toJson(autoDiscoveryForGroupTask)));

		final UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
				params, Consts.UTF_8);
		final HttpPost httpPost = new HttpPost(
				DCM_ENTITY_ADD_AUTO_DISCOVERY_FOR_GROUP_TASK);
		httpPost.setEntity(urlEncodedFormEntity);
		httpExecute(httpPost);
	}

	/**
	 * The entity type is chosen by ordinal: getType() indexes EntityType.values(), so 0 maps to
	 * the first constant. An out-of-range value throws ArrayIndexOutOfBoundsException here, before
	 * any request and outside httpExecute's catch. Properties come from DcmEntityDecomposer with
	 * its flag set to false. forceAddition travels as the text true or false.
	 */
	public int addDcmEntity(INode entity, boolean forceAddition) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("entityType", gson.toJson(EntityType
				.values()[entity.getType()])));
		params.add(new BasicNameValuePair("properties", gson
				.toJson(DcmEntityDecomposer.toProperties(entity, false))));
		params.add(new BasicNameValuePair("forceAddition", String
				.valueOf(forceAddition)));
		final UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
				params, Consts.UTF_8);
		final HttpPost httpPost = new HttpPost(DCM_ENTITY);
		httpPost.setEntity(urlEncodedFormEntity);
		// intValue() throws NullPointerException whenever httpExecute returned null after a logged
		// failure or an empty body.
		return httpExecute(httpPost, addDcmEntityResponseHandler).intValue();
	}

	/**
	 * Posts one target as a UTF-8 form field and returns the target list decoded from the reply.
	 */
	public List<String> addSnmpTarget(String target) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("target", target));
		final UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
				params, Consts.UTF_8);
		final HttpPost httpPost = new HttpPost(SNMP_TARGET);
		httpPost.setEntity(urlEncodedFormEntity);
		return httpExecute(httpPost, snmpTargetResponseHandler);
	}

	/**
	 * Bodiless PUT; nothing is returned, so a failed backup shows up only in the log.
	 */
	public void backupDB() {
		httpExecute(new HttpPut(DCM_BACKUP_DB));
	}

	/**
	 * ip, id and password are appended unencoded, so they must not contain characters such as & or
	 * =. A failed call unboxes null and throws NullPointerException.
	 */
	public boolean checkSWProductKey(String ip, String id, String password) {
		return ((Boolean) httpExecute(new HttpGet(CHECK_SW_PRODUCT_KEY
				+ "?ip=" + ip + "&id=" + id + "&password=" + password),
				checkSWProductKeyResponseHandler)).booleanValue();
	}

	/**
	 * The query always names a fixed local address and port with TLS off, regardless of the host
	 * this client talks to.
	 */
	public void connectDcm() {
		final HttpPut httpPut = new HttpPut(DCM_CONNECT
				+ "?ip=localhost&port=8688&tls=false");
		httpExecute(httpPut);
	}

	/**
	 * Targets are joined with a comma after every element, so ["a","b"] becomes targets=a,b, and
	 * an empty list sends targets= with no value. Items are not URL-encoded.
	 */
	public List<String> deleteSnmpTarget(List<String> targets) {
		String targetsParam = "";
		for (String target : targets) {
			targetsParam += target + ",";
		}
		return httpExecute(
				new HttpDelete(SNMP_TARGET + "?targets=" + targetsParam),
				snmpTargetResponseHandler);
	}

	/**
	 * All timer enable, disable and get calls share timerStatusResponseHandler and differ only in
	 * path and the status query value.
	 */
	public TimerStatus disableCheckNodeKeyTimer() {
		return httpExecute(
				new HttpPut(DCM_CHECK_NODE_KEY_TIMER + "?status=disable"),
				timerStatusResponseHandler);
	}

	public TimerStatus disableRefreshHierarchyTimer() {
		return httpExecute(
				new HttpPut(DCM_REFRESH_HIERARCHY_TIMER + "?status=disable"),
				timerStatusResponseHandler);
	}

	public TimerStatus disableThermalPolling() {
		return httpExecute(
				new HttpPut(DCM_THERMAL_POLLING + "?status=disable"),
				timerStatusResponseHandler);
	}

	/**
	 * Only properties is URL-encoded, after Gson writes it as a JSON array with the explicit
	 * List<Property> type. The IP and mask strings are appended as given. protocolType.value()
	 * supplies the wire text, so a null protocolType throws NullPointerException before any
	 * request.
	 */
	public List<EntityDiscoverInfo> discoverEntities(String startIp,
			String endIp, String netMask, ProtocolType protocolType,
			List<Property> properties) throws UnsupportedEncodingException {
		final String params = "?startIp=" + startIp + "&endIp=" + endIp
				+ "&netMask=" + netMask + "&protocolType="
				+ protocolType.value() + "&properties="
				+ this.urlEncodeForSpecialChar(gson.toJson(properties,
						new TypeToken<List<Property>>() {
						}.getType()));
		return httpExecute(new HttpGet(DCM_ENTITY_DISCOVER_ENTITIES + params),
				discoverEntitiesResponseHandler);
	}

	public TimerStatus enableCheckNodeKeyTimer() {
		return httpExecute(
				new HttpPut(DCM_CHECK_NODE_KEY_TIMER + "?status=enable"),
				timerStatusResponseHandler);
	}

	public TimerStatus enableRefreshHierarchyTimer() {
		return httpExecute(
				new HttpPut(DCM_REFRESH_HIERARCHY_TIMER + "?status=enable"),
				timerStatusResponseHandler);
	}

	public TimerStatus enableThermalPolling() {
		return httpExecute(
				new HttpPut(DCM_THERMAL_POLLING + "?status=enable"),
				timerStatusResponseHandler);
	}

	/**
	 * Bodiless PUT to the gc path; the reply is ignored.
	 */
	public void gc() {
		httpExecute(new HttpPut(GC));
	}

	/**
	 * The task id goes in the query as a decimal long; a failed or empty reply gives null.
	 */
	public AutoDiscoveryForGroupTask getAutoDiscoveryForGroupTask(long taskId) {
		return httpExecute(
				new HttpGet(DCM_ENTITY_GET_AUTO_DISCOVERY_FOR_GROUP_TASK
						+ "?taskId=" + taskId),
				autoDiscoveryForGroupTaskResponseHandler);
	}

	public List<AutoDiscoveryForGroupTask> getAutoDiscoveryForGroupTasks() {
		return httpExecute(
				new HttpGet(DCM_ENTITY_GET_AUTO_DISCOVERY_FOR_GROUP_TASKS),
				autoDiscoveryForGroupTasksResponseHandler);
	}

	/**
	 * The bare DCM_API path returns the server description decoded as DcmServer.
	 */
	public DcmServer getDcm() {
		return httpExecute(new HttpGet(DCM_API), dcmResponseHandler);
	}

	public TimerStatus getDcmCheckNodeKeyTimer() {
		return httpExecute(new HttpGet(DCM_CHECK_NODE_KEY_TIMER),
				timerStatusResponseHandler);
	}

	/**
	 * Concatenating null writes the literal text null, so the query is
	 * ?entityId=-1&entityType=null.
	 */
	public List<EntityDetailedInfo> getDcmEntitiesWithDetails() {
		return httpExecute(
				new HttpGet(
						DCM_ENTITY_ENUMERATE_ENTITIES_WITH_DETAILS
								+ "?entityId=-1&entityType=" + null),
				enumerateEntitiesWithDetailsResponseHandler);
	}

	/**
	 * Same query as the overload above, but with the caller's entityId in place of -1.
	 */
	public List<EntityDetailedInfo> getDcmEntitiesWithDetails(int entityId) {
		return httpExecute(
				new HttpGet(
						DCM_ENTITY_ENUMERATE_ENTITIES_WITH_DETAILS
								+ "?entityId=" + entityId + "&entityType="
								+ null), enumerateEntitiesWithDetailsResponseHandler);
	}

	public TimerStatus getDcmRefreshHierarchy() {
		return httpExecute(new HttpGet(DCM_REFRESH_HIERARCHY_TIMER),
				timerStatusResponseHandler);
	}

	public TimerStatus getDcmThermalPolling() {
		return httpExecute(new HttpGet(DCM_THERMAL_POLLING),
				timerStatusResponseHandler);
	}

	public List<Disk> getDisk() {
		return httpExecute(new HttpGet(DISK), diskResponseHandler);
	}

	public EmailConfig getEmailConfig() {
		return httpExecute(new HttpGet(EMAIL_CONFIG), emailConfigResponseHandler);
	}

	public String getHttpHost() {
		return httpHost.toURI();
	}

	public String getId() {
		return id;
	}

	/**
	 * Gson writes queryType as JSON (an enum becomes a quoted name), so encoding turns the quotes
	 * into %22 before it joins the query.
	 */
	public RawPtDataLongTime getLatestQueryData(int entityId, QueryType queryType)
			throws UnsupportedEncodingException {
		return httpExecute(
				new HttpGet(DCM_MONITOR_GET_LATEST_QUERY_DATA + "?entityId="
						+ entityId + "&queryType="
						+ urlEncodeForSpecialChar(gson.toJson(queryType))),
				getLatestQueryDataResponseHandler);
	}

	public Memory getMemory() {
		return httpExecute(new HttpGet(MEMORY), memoryResponseHandler);
	}

	/**
	 * The handle travels as a plain decimal int, and the reply is decoded as
	 * EnumerationDataLongTime.
	 */
	public EnumerationDataLongTime getNextData(int enumerationHandle)
			throws UnsupportedEncodingException {
		return httpExecute(new HttpGet(DCM_MONITOR_GET_NEXT_DATA
				+ "?enumerationHandle=" + enumerationHandle),
				getNextDataResponseHandler);
	}

	/**
	 * Same request shape as getNextData but on the raw-data path with its own result type.
	 */
	public EnumerationRawDataLongTime getNextRawData(int enumerationHandle)
			throws UnsupportedEncodingException {
		return httpExecute(new HttpGet(DCM_MONITOR_GET_NEXT_RAW_DATA
				+ "?enumerationHandle=" + enumerationHandle),
				getNextRawDataResponseHandler);
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Each Calendar is formatted with URL_DATE_TIME_FORMATTER in the default zone and then
	 * encoded, so an offset such as +0200 is sent as %2B0200. A null startTime or endTime throws
	 * NullPointerException before any request.
	 */
	public EnumerationDataLongTime getQueryData(int entityId,
			QueryType queryType, AggregationLevel aggregationLevel,
			Calendar startTime, Calendar endTime, int aggPeriod)
			throws UnsupportedEncodingException {
		final String param = "?entityId="
				+ entityId
				+ "&queryType="
				+ urlEncodeForSpecialChar(gson.toJson(queryType))
				+ "&aggregationLevel="
				+ urlEncodeForSpecialChar(gson.toJson(aggregationLevel))
				+ "&startTime="
				+ urlEncodeForSpecialChar(URL_DATE_TIME_FORMATTER.format(startTime.getTime()))
				+ "&endTime="
				+ urlEncodeForSpecialChar(URL_DATE_TIME_FORMATTER.format(endTime.getTime()))
				+ "&aggPeriod=" + aggPeriod;
		return httpExecute(new HttpGet(DCM_MONITOR_GET_QUERY_DATA + param),
				getQueryDataResponseHandler);
	}

	/**
	 * startTime and endTime are appended unchanged, so the caller must pass text that is already
	 * in URL_DATE_TIME_FORMAT and already URL-encoded. A raw plus sign in the offset would
	 * otherwise reach the server as a space.
	 */
	public EnumerationDataLongTime getQueryData(int entityId,
			QueryType queryType, AggregationLevel aggregationLevel,
			String startTime, String endTime, int aggPeriod)
			throws UnsupportedEncodingException {
		final String param = "?entityId="
				+ entityId
				+ "&queryType="
				+ urlEncodeForSpecialChar(gson.toJson(queryType))
				+ "&aggregationLevel="
				+ urlEncodeForSpecialChar(gson.toJson(aggregationLevel))
				+ "&startTime="
				+ startTime + "&endTime=" + endTime + "&aggPeriod=" + aggPeriod;
		return httpExecute(new HttpGet(DCM_MONITOR_GET_QUERY_DATA + param),
				getQueryDataResponseHandler);
	}

	public Service getServices() {
		return httpExecute(new HttpGet(SERVICE), serviceResponseHandler);
	}

	/**
	 * Unboxing throws NullPointerException when the call fails or the body is empty.
	 */
	public int getSnmpPort() {
		return httpExecute(new HttpGet(SNMP_PORT), snmpPortResponseHandler)
				.intValue();
	}

	public List<String> getSnmpSeverityLevel() {
		return httpExecute(new HttpGet(SNMP_SEVERITY_LEVEL),
				snmpSeverityLevelResponseHandler);
	}

	public List<String> getSnmpTarget() {
		return httpExecute(new HttpGet(SNMP_TARGET), snmpTargetResponseHandler);
	}

	/**
	 * Returns the body as read by readContent, with every line ending in System.lineSeparator.
	 */
	public String getSpmLog() {
		return httpExecute(new HttpGet(SPM_LOG), spmLogResponseHandler);
	}

	public String getSpmLogLevel() {
		return httpExecute(new HttpGet(SPM_LOG_LEVEL),
				spmLogLevelResponseHandler);
	}

	public SyslogConfig getSyslogConfig() {
		return httpExecute(new HttpGet(SYSLOG_CONFIG),
				syslogConfigResponseHandler);
	}

	/**
	 * Builds a new client per call, using credentials from provider() and settings from system
	 * properties such as proxies. The response is not read. Any exception is logged and swallowed,
	 * so callers cannot tell success from failure.
	 */
	private void httpExecute(HttpRequest request) {
		try {
			final CloseableHttpClient httpClient = HttpClientBuilder
					.create()
					.setDefaultCredentialsProvider(provider())
					.useSystemProperties()
					.build();
			try {
				// Adds the Accept header to the request itself; each public method builds a fresh
				// request, so it is added once.
				request.addHeader("accept", "application/" + "json");
				httpClient.execute(httpHost, request, httpContext);
			} finally {
				// Closes the client whether execute succeeded or threw.
				httpClient.close();
			}
		} catch (Exception e) {
			Application.logException(e);
		}
	}

	/**
	 * The handler runs inside execute. Exceptions it raises, such as the status error or a Gson
	 * parse error, reach the catch below and become a logged null result.
	 */
	private <T> T httpExecute(HttpRequest request,
			ResponseHandler<? extends T> responseHandler) {
		try {
			final CloseableHttpClient httpClient = HttpClientBuilder
					.create()
					.setDefaultCredentialsProvider(provider())
					.useSystemProperties()
					.build();
			try {
				request.addHeader("accept", "application/" + "json");
				return httpClient.execute(httpHost, request, responseHandler,
						httpContext);
			} finally {
				httpClient.close();
			}
		} catch (Exception e) {
			Application.logException(e);
			return null;
		}
	}

	/**
	 * Any status of 300 or more is treated as failure, including redirects that reach here: a 404
	 * becomes HttpResponseException(404, reason), which httpExecute logs before returning null. A
	 * response without an entity throws ClientProtocolException.
	 */
	private Object httpHandleResponse(HttpResponse response, int type)
			throws IOException {
		final StatusLine statusLine = response.getStatusLine();
		final HttpEntity httpEntity = response.getEntity();
		if (statusLine.getStatusCode() >= 300) {
			throw new HttpResponseException(statusLine.getStatusCode(),
					statusLine.getReasonPhrase());
		}
		if (httpEntity == null) {
			throw new ClientProtocolException("Response contains no content");
		}
		// InputStreamReader with no charset decodes the body with the platform default encoding.
		final BufferedReader br = new BufferedReader(new InputStreamReader(
				httpEntity.getContent()));
		final String content = readContent(br);
		// Plain-string types return the body exactly as read, trailing separator included. JSON
		// types go through Gson, which returns null for an empty body.
		if (type == DCM_RESPONSE) {
			return gson.fromJson(content, DcmServer.class);
		} else if (type == SPM_LOG_RESPONSE) {
			return content;
		} else if (type == TIMER_STATUS_RESPONSE) {
			return gson.fromJson(content, TimerStatus.class);
		} else if (type == MEMORY_RESPONSE) {
			return gson.fromJson(content, Memory.class);
		} else if (type == DISK_RESPONSE) {
			return gson.fromJson(content, new TypeToken<List<Disk>>() {
			}.getType());
		} else if (type == SERVICE_RESPONSE) {
			return gson.fromJson(content, Service.class);
		} else if (type == SPM_LOG_LEVEL_RESPONSE) {
			return content;
		} else if (type == SNMP_SEVERITY_LEVEL_RESPONSE) {
			return gson.fromJson(content, new TypeToken<List<String>>() {
			}.getType());
		} else if (type == SNMP_PORT_RESPONSE) {
			return gson.fromJson(content, Integer.class);
		} else if (type == SNMP_TARGET_RESPONSE) {
			return gson.fromJson(content, new TypeToken<List<String>>() {
			}.getType());
		} else if (type == EMAIL_CONFIG_RESPONSE) {
			return gson.fromJson(content, EmailConfig.class);
		} else if (type == SYSLOG_CONFIG_RESPONSE) {
			return gson.fromJson(content, SyslogConfig.class);
		} else if (type == ADD_DCM_ENTITY_RESPONSE) {
			return gson.fromJson(content, Integer.class);
		} else if (type == GET_DCM_ENTITIES_WITH_EDTAILS_RESPONSE) {
			return gson.fromJson(content,
					new TypeToken<List<EntityDetailedInfo>>() {
					}.getType());
		} else if (type == POWER_ONOFF_GROUP_RUN_TIME_RESPONSE) {
			// Run and done times are reformatted for display; a ParseException is logged and
			// turned into null rather than thrown to the handler.
			try {
				return changeDateFormat(content, URL_DATE_TIME_FORMAT,
						"yyyy/MM/dd HH:mm:ss");
			} catch (ParseException e) {
				Application.logException(e);
				return null;
			}
		} else if (type == POWER_ONOFF_GROUP_DONE_TIME_RESPONSE) {
			try {
				return changeDateFormat(content, URL_DATE_TIME_FORMAT,
						"yyyy/MM/dd HH:mm:ss");
			} catch (ParseException e) {
				Application.logException(e);
				return null;
			}
		} else if (type == POWER_ONOFF_GROUP_TASKS_RESPONSE) {
			return gson.fromJson(content,
					new TypeToken<List<GroupPowerOnOffTask>>() {
					}.getType());
		} else if (type == POWER_ON_GROUP_RESPONSE) {
			return gson.fromJson(content, Long.class);
		} else if (type == POWER_OFF_GROUP_RESPONSE) {
			return gson.fromJson(content, Long.class);
		} else if (type == POWER_ONOFF_GROUP_STATUS_RESPONSE) {
			return gson.fromJson(content, Integer.class);
		} else if (type == POWER_ONOFF_GROUP_STATUS_STR_RESPONSE) {
			return content;
		} else if (type == POWER_ONOFF_GROUP_MESSAGE_RESPONSE) {
			return content;
		} else if (type == DISCOVER_ENTITIES_RESPONSE) {
			return gson.fromJson(content,
					new TypeToken<List<EntityDiscoverInfo>>() {
					}.getType());
		} else if (type == GET_NEXT_RAW_DATA_RESPONSE) {
			return gson.fromJson(content, EnumerationRawDataLongTime.class);
		} else if (type == GET_NEXT_DATA_RESPONSE) {
			return gson.fromJson(content, EnumerationDataLongTime.class);
		} else if (type == GET_QUERY_DATA_RESPONSE) {
			return gson.fromJson(content, EnumerationDataLongTime.class);
		} else if (type == GET_LATEST_QUERY_DATA_RESPONSE) {
			return gson.fromJson(content, RawPtDataLongTime.class);
		} else if (type == GET_AUTO_DISCOVERY_FOR_GROUP_TASK_RESPONSE) {
			return gson.fromJson(content, AutoDiscoveryForGroupTask.class);
		} else if (type == GET_AUTO_DISCOVERY_FOR_GROUP_TASKS_RESPONSE) {
			return gson.fromJson(content,
					new TypeToken<List<AutoDiscoveryForGroupTask>>() {
					}.getType());
		} else if (type == IS_SW_FRU_SUPPORTED_RESPONSE) {
			return gson.fromJson(content, Boolean.class);
		} else if (type == CHECK_SW_PRODUCT_KEY_RESPONSE) {
			return gson.fromJson(content, Boolean.class);
		}
		// A type code with no branch still consumes the body but yields null.
		return null;
	}

	/**
	 * Same query shape and encoding rules as checkSWProductKey; a failed call unboxes null and
	 * throws NullPointerException.
	 */
	public boolean isSWFRUSupported(String ip, String id, String password) {
		return ((Boolean) httpExecute(new HttpGet(IS_SW_FRU_SUPPORTED + "?ip="
				+ ip + "&id=" + id + "&password=" + password),
				isSWFRUSupportedResponseHandler)).booleanValue();
	}

	/**
	 * Both id lists are written as JSON arrays and encoded, so [1,2] becomes %5B1%2C2%5D. option
	 * comes from powerOffOption.value(), delay as a decimal, and repeat as true or false.
	 * startTime is required and is dereferenced before any request.
	 */
	public long powerOffGroup(List<Integer> serverIds, List<String> servers,
			PowerOffOption powerOffOption, long delay, Calendar startTime,
			boolean repeat, Calendar endTime, List<Day> days)
			throws UnsupportedEncodingException {
		final String ids = gson.toJson(serverIds);
		final String serversStr = gson.toJson(servers);
		final String option = powerOffOption.value();
		final String startTimeStr = URL_DATE_TIME_FORMATTER.format(startTime
				.getTime());
		// When endTime is null this stays null, and string concatenation then sends the literal
		// text endTime=null.
		String endTimeStr = null;
		if (endTime != null) {
			endTimeStr = urlEncodeForSpecialChar(URL_DATE_TIME_FORMATTER
					.format(endTime.getTime()));
		}
		// The explicit List<Day> type makes Gson serialize the days as a JSON array of Day values.
		final String daysStr = gson.toJson(days,
				new TypeToken<List<Day>>() {
				}.getType());
		final String param = "?entityIds="
				+ urlEncodeForSpecialChar(ids)
				+ "&servers="
				+ urlEncodeForSpecialChar(serversStr)
				+ "&option="
				+ option
				+ "&delay="
				+ delay
				+ "&startTime="
				+ urlEncodeForSpecialChar(startTimeStr)
				+ "&repeat="
				+ String.valueOf(repeat)

				+ "&endTime="
				+ endTimeStr
				+ "&days="
				+ urlEncodeForSpecialChar(daysStr);

		// longValue() throws NullPointerException if the PUT failed and the handler result is
		// null.
		return httpExecute(
				new HttpPut(DCM_POLICY_POWER_OFF_GROUP + param),
				powerOffGroupResponseHandler).longValue();
	}

	/**
	 * Builds the same query as powerOffGroup without the option parameter, with the same null
	 * handling for endTime and the same encoding of ids, servers, start time and days.
	 */
	public long powerOnGroup(List<Integer> serverIds, List<String> servers,
			long delay, Calendar startTime, boolean repeat, Calendar endTime,
			List<Day> days) throws UnsupportedEncodingException {
		final String ids = gson.toJson(serverIds);
		final String serversStr = gson.toJson(servers);
		final String startTimeStr = URL_DATE_TIME_FORMATTER.format(startTime
				.getTime());
		String endTimeStr = null;
		if (endTime != null) {
			endTimeStr = urlEncodeForSpecialChar(URL_DATE_TIME_FORMATTER
					.format(endTime.getTime()));
		}
		final String daysStr = gson.toJson(days,
				new TypeToken<List<Day>>() {
				}.getType());
		final String param = "?entityIds="
				+ urlEncodeForSpecialChar(ids)
				+ "&servers="
				+ urlEncodeForSpecialChar(serversStr)
				+ "&delay="
				+ delay
				+ "&startTime="
				+ urlEncodeForSpecialChar(startTimeStr)
				+ "&repeat="
				+ String.valueOf(repeat)

				+ "&endTime=" + endTimeStr + "&days="
				+ urlEncodeForSpecialChar(daysStr);
		return httpExecute(new HttpPut(DCM_POLICY_POWER_ON_GROUP + param),
				powerOnGroupResponseHandler).longValue();
	}

	/**
	 * The reply is reformatted by httpHandleResponse from URL_DATE_TIME_FORMAT to yyyy/MM/dd
	 * HH:mm:ss, or is null if parsing fails.
	 */
	public String powerOnOffGroupDoneTime(long taskId) {
		return httpExecute(new HttpGet(DCM_POLICY_POWER_ONOFF_GROUP_DONE_TIME
				+ "?taskId=" + taskId), powerOnOffGroupDoneTimeResponseHandler);
	}

	/**
	 * Returns the body text unparsed, including the trailing line separator added by readContent.
	 */
	public String powerOnOffGroupMessage(long taskId) {
		return httpExecute(new HttpGet(DCM_POLICY_POWER_ONOFF_GROUP_MESSAGE
				+ "?taskId=" + taskId), powerOnOffGroupMessageResponseHandler);
	}

	/**
	 * Reformatted the same way as powerOnOffGroupDoneTime.
	 */
	public String powerOnOffGroupRunTime(long taskId) {
		return httpExecute(new HttpGet(DCM_POLICY_POWER_ONOFF_GROUP_RUN_TIME
				+ "?taskId=" + taskId), powerOnOffGroupRunTimeResponseHandler);
	}

	/**
	 * Unboxing throws NullPointerException when the call fails.
	 */
	public int powerOnOffGroupStatus(long taskId) {
		return httpExecute(new HttpGet(DCM_POLICY_POWER_ONOFF_GROUP_STATUS
				+ "?taskId=" + taskId), powerOnOffGroupStatusResponseHandler)
				.intValue();
	}

	/**
	 * Returns the raw body text, trailing separator included.
	 */
	public String powerOnOffGroupStatusStr(long taskId) {
		return httpExecute(new HttpGet(DCM_POLICY_POWER_ONOFF_GROUP_STATUS_STR
				+ "?taskId=" + taskId), powerOnOffGroupStatusStrResponseHandler);
	}

	/**
	 * Decoded with an explicit List<GroupPowerOnOffTask> type so Gson builds typed elements.
	 */
	public List<GroupPowerOnOffTask> powerOnOffGroupTasks() {

		return httpExecute(new HttpGet(DCM_POLICY_POWER_ONOFF_GROUP_TASKS),
				powerOnOffGroupTasksResponseHandler);
	}

	/**
	 * A new provider is built per request, scoped to httpHost's current host name and port, so
	 * credentials are offered only to that target and always reflect the latest id and password.
	 */
	private final CredentialsProvider provider() {
		final CredentialsProvider provider = new BasicCredentialsProvider();
		final UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(
				id, password);
		provider.setCredentials(new AuthScope(httpHost.getHostName(), httpHost
				.getPort()), credentials);
		return provider;
	}

	/**
	 * Rebuilds the body line by line and ends every line, including the last, with
	 * System.lineSeparator. On a Unix JVM, "a\r\nb" therefore becomes "a\nb\n". An empty body
	 * yields the empty string.
	 */
	private String readContent(BufferedReader br) throws IOException {
		final StringBuffer stringBuffer = new StringBuffer();
		String line;
		while ((line = br.readLine()) != null) {
			stringBuffer.append(line);
			stringBuffer.append(System.lineSeparator());
		}
		return stringBuffer.toString();
	}

	/**
	 * DELETE with the task id in the query; the outcome is only logged on failure.
	 */
	public void removeAutoDiscoveryForGroupTask(long taskId) {
		httpExecute(new HttpDelete(DCM_ENTITY_REMOVE_AUTO_DISCOVERY_FOR_GROUP_TASK
				+ "?taskId=" + taskId));
	}

	/**
	 * The restart, stop and remove task calls differ only in HTTP method and path; none of them
	 * reads the reply.
	 */
	public void restartAutoDiscoveryForGroupTask(long taskId) {
		httpExecute(new HttpPut(DCM_ENTITY_RESTART_AUTO_DISCOVERY_FOR_GROUP_TASK
				+ "?taskId=" + taskId));
	}

	/**
	 * The start, stop and restart service calls all PUT to the same path and differ only in the
	 * action value.
	 */
	public void restartDcmServices() {
		httpExecute(new HttpPut(SERVICE + "?action=restart"));
	}

	/**
	 * Bodiless PUT; nothing is returned, so a failed restore shows up only in the log.
	 */
	public void restoreDB() {
		httpExecute(new HttpPut(DCM_RESTORE_DB));
	}

	/**
	 * GET whose reply is ignored; the call only triggers the alert.
	 */
	public void sendTestAlert() {
		httpExecute(new HttpGet(SEND_TEST_ALERT));
	}

	/**
	 * Only to and password are URL-encoded. smtpServer, smtpPort, from and userName are appended
	 * as given, so they must already be URL-safe. The reply is decoded back into an EmailConfig.
	 */
	public EmailConfig setEmailConfig(EmailConfig emailConfigWeb)
			throws UnsupportedEncodingException {
		final String emailConfigParam = "?smtpServer="
				+ emailConfigWeb.getSmtpServer() + "&smtpPort="
				+ emailConfigWeb.getSmtpPort() + "&from="
				+ emailConfigWeb.getFrom() + "&to="
				+ urlEncodeForSpecialChar(emailConfigWeb.getTo()) + "&userName="
				+ emailConfigWeb.getUserName() + "&password="
				+ urlEncodeForSpecialChar(emailConfigWeb.getPassword());
		return httpExecute(new HttpPut(EMAIL_CONFIG + emailConfigParam),
				emailConfigResponseHandler);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returns the port decoded from the reply; unboxing throws NullPointerException on failure.
	 */
	public int setSnmpPort(int port) {
		return httpExecute(new HttpPut(SNMP_PORT + "?port=" + port),
				snmpPortResponseHandler).intValue();
	}

	/**
	 * Levels are joined with a comma after each one, as in deleteSnmpTarget, so ["a"] sends
	 * levels=a, and each level is sent unencoded.
	 */
	public List<String> setSnmpSeverityLevel(List<String> levels) {
		String levelsParam = "";
		for (String level : levels) {
			levelsParam += level + ",";
		}
		return httpExecute(new HttpPut(SNMP_SEVERITY_LEVEL + "?levels="
				+ levelsParam), snmpSeverityLevelResponseHandler);
	}

	/**
	 * level is appended unencoded, and the reply body is returned as raw text.
	 */
	public String setSpmLogLevel(String level) {
		return httpExecute(new HttpPut(SPM_LOG_LEVEL + "?level=" + level),
				spmLogLevelResponseHandler);
	}

	/**
	 * All three syslog fields are appended unencoded, so values must be URL-safe. Unlike
	 * setEmailConfig, this method declares no encoding exception because it never calls
	 * urlEncodeForSpecialChar.
	 */
	public SyslogConfig setSyslogConfig(SyslogConfig syslogConfigWeb) {
		final String syslogConfigParam = "?syslogServer="
				+ syslogConfigWeb.getSyslogServer() + "&syslogProtocol="
				+ syslogConfigWeb.getSyslogProtocol() + "&syslogPort="
				+ syslogConfigWeb.getSyslogPort();
		return httpExecute(new HttpPut(SYSLOG_CONFIG + syslogConfigParam),
				syslogConfigResponseHandler);
	}

	public void startDcmServices() {
		httpExecute(new HttpPut(SERVICE + "?action=start"));
	}

	public void stopAutoDiscoveryForGroupTask(long taskId) {
		httpExecute(new HttpPut(DCM_ENTITY_STOP_AUTO_DISCOVERY_FOR_GROUP_TASK
				+ "?taskId=" + taskId));
	}

	public void stopDcmServices() {
		httpExecute(new HttpPut(SERVICE + "?action=stop"));
	}

	/**
	 * Mirrors addAutoDiscoveryForGroupTask on the update path: the whole task goes as JSON in the
	 * task form field and no reply is read.
	 */
	public void updateAutoDiscoveryForGroupTask(
			AutoDiscoveryForGroupTask autoDiscoveryForGroupTask)
			throws UnsupportedEncodingException {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("task", gson
				.toJson(autoDiscoveryForGroupTask)));

		final UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
				params, Consts.UTF_8);
		final HttpPost httpPost = new HttpPost(
				DCM_ENTITY_UPDATE_AUTO_DISCOVERY_FOR_GROUP_TASK);
		httpPost.setEntity(urlEncodedFormEntity);
		httpExecute(httpPost);

	}

	/**
	 * Applies form encoding with URLEncoder: a space becomes +, a plus becomes %2B, a quote
	 * becomes %22, and [ becomes %5B. UTF-8 is a charset every JVM must support. A null argument
	 * throws NullPointerException.
	 */
	protected String urlEncodeForSpecialChar(String uri)
			throws UnsupportedEncodingException {
		return URLEncoder.encode(uri, "UTF-8");
	}

}
