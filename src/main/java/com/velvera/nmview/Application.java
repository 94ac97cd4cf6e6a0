/*
 * Serves as the Eclipse application entry point and as a static toolbox that the console's views
 * share. start() creates the SWT display and runs the workbench under ApplicationWorkbenchAdvisor.
 * Images, cursors, paths, date formats and patterns are built once, when the class loads. Most
 * IPMI helpers build a config with getIPMIInterfaceConfig, open a session through IPMIVersion,
 * send commands and close the session. DCM helpers work through commanders kept in
 * DcmCommanderManager, with the current one held by DcmBufferData. Licence decisions run
 * getLicenseType, then getTrialLeftDay, then the node-limit checks; UI feedback goes through
 * messageDialog and progressHandleException, and a scheduled monitor polls DCM servers and sends
 * SNMP traps.
 */
package com.velvera.nmview;

import com.intel.dcm.intf.wsdl.EntityType;
import com.intel.dcm.intf.wsdl.Exception_Exception;
import com.intel.dcm.intf.wsdl.PredefinedEventType;
import com.sun.org.apache.xml.internal.security.utils.Base64;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIFRUCommand;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMISoftwareFRUCommand;
import com.velvera.ipmi.IPMITwinProCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;
import com.velvera.ipmi.SystemLockdownCommand;
import com.velvera.ipmi.activation.CSWProductKey;
import com.velvera.ipmi.activation.SoftwareFRU;
import com.velvera.ipmi.text.ActivationAPI;
import com.velvera.ipmi.text.LicenseManager;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.converters.DcmRemoteExceptionConverter;
import com.velvera.jdcm.data.DcmEvent;
import com.velvera.jdcm.events.handlers.DcmEventHandler;
import com.velvera.jdcm.ipmi.IPMI;
import com.velvera.jdcm.managers.DcmCommanderManager;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jdcm.nodes.DcmEnclosure;
import com.velvera.jdcm.nodes.DcmGroup;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.nodes.Server;
import com.velvera.jdcm.savers.ServerSaver;
import com.velvera.jhierarchy.managers.NodeManager;
import com.velvera.jhierarchy.nodes.Group;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jutility.message.Messages;
import com.velvera.jutility.util.ArrayUtility;
import com.velvera.jutility.util.CalendarUtility;
import com.velvera.jutility.util.ComputerUtility;
import com.velvera.license.GUIDMismatchException;
import com.velvera.license.LicenseException;
import com.velvera.license.Licenser;
import com.velvera.license.ProductDetailsException;
import com.velvera.nmlicense.NMLicenser;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.composites.EmailAlertComposite;
import com.velvera.nmview.composites.PreferenceComposite;
import com.velvera.nmview.composites.SnmpAgentComposite;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.g2.dialogs.G2MessageDialog;
import com.velvera.nmview.g2.dialogs.G2ProgressMonitorDialog;
import com.velvera.nmview.icon.providers.IconProvider;
import com.velvera.nmview.jfreechart.DcmChartUtility;
import com.velvera.swproductkey.AESTool;
import com.velvera.swproductkey.ProductKey;
import com.velvera.swproductkey.ProductKeyActivation;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class Application implements IApplication {
	
	/**
	 * Gives JavaMail a fixed username and password whenever a session asks for authentication.
	 * sendMail installs it only when both preference values are non-empty.
	 */
	static class SmtpPasswordAuthenticator extends Authenticator {
	    String username;
	    String password;
	    
	    public SmtpPasswordAuthenticator(String username, String password) {
	        this.username = username;
	        this.password = password;
	    }
	    
	    /**
	     * Returns the credentials captured at construction on every request, so a wrong password
	     * fails at send time rather than here.
	     */
	    public PasswordAuthentication getPasswordAuthentication() {
	        return new PasswordAuthentication(username, password); 
	    }
	}
	
	//  VerifyListener for Digital
	public static final VerifyListener DigitalVerifyListener = new VerifyListener() {
    	// Vetoes the whole edit if any inserted character is not a decimal digit, so pasting "12a"
    	// inserts nothing at all. Deletions carry empty text, the loop does not run, and they
    	// always pass.
    	public void verifyText(VerifyEvent e) {
    		final String string = e.text;
    		final char[] chars = new char[string.length()];
    		string.getChars(0, chars.length, chars, 0);
    		for (int i = 0; i < chars.length; i++) {
    			if (!('0' <= chars[i] && chars[i] <= '9')) {
    				e.doit = false;
    				return;
    			}
    		}
    	}
    };
    
    //  VerifyListener for IP Address
	public static final VerifyListener IPVerifyListener = new VerifyListener() {
    	// Lets through only digits and dots, character by character, with no check on structure:
    	// "999..1" is accepted while typing. IPV4_PATTERN is what checks a complete address.
    	public void verifyText(VerifyEvent e) {
    		final String string = e.text;
    		final char[] chars = new char[string.length()];
    		string.getChars(0, chars.length, chars, 0);
    		for (int i = 0; i < chars.length; i++) {
    			if (!(('0' <= chars[i] && chars[i] <= '9') || 
    					('.' == chars[i]))) {
    				e.doit = false;
    				return;
    			}
    		}
    	}
    };
    
  //  VerifyListener for IPv6 Address
  	public static final VerifyListener IPv6VerifyListener = new VerifyListener() {
      	// Accepts digits, every lowercase letter a–z (not only hex digits), '.', ':' and '/'.
      	// Uppercase letters are rejected, so a pasted address must already be lowercase.
      	public void verifyText(VerifyEvent e) {
      		final String string = e.text;
      		final char[] chars = new char[string.length()];
      		string.getChars(0, chars.length, chars, 0);
      		for (int i = 0; i < chars.length; i++) {
      			if (!(('0' <= chars[i] && chars[i] <= '9') || 
      					('a' <= chars[i] && chars[i] <= 'z') ||
      					('.' == chars[i]) || (':' == chars[i]) || ('/' == chars[i]) )) {
      				e.doit = false;
      				return;
      			}
      		}
      	}
      };
    
    /**
     * Bundle for translated dialog and progress texts, looked up by key throughout this class.
     * Unlike UI it is not final.
     */
    public static Messages MESSAGES = new Messages("com.velvera.nmview.messages.messages");
	
		/*
		 * User Interface Fields : Message , Image , Image Descriptor
		 */
    public final static Messages UI = 
		   				new Messages("com.velvera.nmview.messages.ui");

	/**
	 * Each image is created once, the first time the class is used, from an icon path that
	 * IconProvider resolves through a UI bundle key. Nothing in this class disposes these images,
	 * so they live as long as the application.
	 */
	public final static Image COMPANY_IMAGE = 
			   			IconProvider.getImageDescriptor(
			   					UI.getString("AboutDialog.icon.company")
			   				  ).createImage();
			   
    public final static Image SHELL_IMAGE = 
			   				IconProvider.getImageDescriptor(
			   						UI.getString("Application.icon.shell")
			   					  ).createImage();
			
	public final static Image EVENT_DARK_TITLE_IMAGE =
 				IconProvider.getImageDescriptor(
		   				UI.getString("Application.eventDarkTitleImage")
		   		  ).createImage();
		
	public final static Image EVENT_CLEAR_TITLE_IMAGE =
			    IconProvider.getImageDescriptor(
		   			   	UI.getString("Application.eventClearTitleImage")
		   		  ).createImage();
		
	public final static Image RUN_IMAGE = 
				IconProvider.getImageDescriptor(
						UI.getString("DcmServerView.icon.dynamicTrendingAction")
					  ).createImage();
					 
	public final static Image STOP_IMAGE = 
				IconProvider.getImageDescriptor(
						UI.getString("DcmServerView.icon.dynamicTrendingAction.stop")
					  ).createImage();	
	
	public final static Image POWER_ON_STATUS_IMAGE =
				IconProvider.getImageDescriptor(
						UI.getString("DcmTreeView.powerOnStatusImage")
					  ).createImage();
		
	public final static Image POWER_OFF_STATUS_IMAGE = 
				IconProvider.getImageDescriptor(
						UI.getString("DcmTreeView.powerOffStatusImage")
					  ).createImage();
		
	public final static Image TO_TOP_IMAGE =
				IconProvider.getImageDescriptor(
						UI.getString("DcmEntityReportComposite.icon.toTop")
					  ).createImage();
				
				
	public final static Image CSV_IMAGE = 
			   	IconProvider.getImageDescriptor(
			   			UI.getString("Application.icon.csv")
			   		  ).createImage();
			   
	public final static Image PDF_IMAGE = 
			   	IconProvider.getImageDescriptor(
			   			UI.getString("Application.icon.pdf")
			   		  ).createImage();
			   

	/**
	 * Kept as descriptors rather than images, so each caller creates, and is responsible for, its
	 * own Image instance.
	 */
	public final static ImageDescriptor EVENT_ACTION_DARK_IMAGEDESCRIPTOR =
			   				IconProvider.getImageDescriptor(
			   						UI.getString("Application.eventActionDarkImageDescriptior")
			   					  );
			   
	public final static ImageDescriptor EVENT_ACTION_CLEAR_IMAGEDESCRIPTOR =
			   				IconProvider.getImageDescriptor(
			   						UI.getString("Application.eventActionClearImageDescriptior")
			   					  );
			   
	public static final ImageDescriptor RECEIVED_EVENT_IMAGEDESCRIPTOR = 
			   				IconProvider.getImageDescriptor(
			   						UI.getString("Application.icon.receivedEvent")
			   					  );
			   			
	public static final ImageDescriptor ALARM_IMAGEDESCRIPTOR =
			   				IconProvider.getImageDescriptor(
			   						UI.getString("Application.icon.alarm")
			   					  );
					
	public static final ImageDescriptor ZOOM_IN_IMAGEDESCRIPTOR = 
			   				IconProvider.getImageDescriptor(
					   			   UI.getString("Application.icon.zoomIn")
					   			 );
					   
	public static final ImageDescriptor ZOOM_OUT_IMAGEDESCRIPTOR = 
			   				IconProvider.getImageDescriptor(
			   						UI.getString("Application.icon.zoomOut")
			   					  );
					   
	public static final ImageDescriptor ADD_IMAGEDESCRIPTOR = 
			   				IconProvider.getImageDescriptor(
			   						UI.getString("Application.icon.add")
			   					  );
			
	/**
	 * Resolved to a URL rather than an Image so the animation resource can be loaded frame by
	 * frame by whoever shows it.
	 */
	public final static URL FLOATING_RAYS_CIRCULAR = 
					IconProvider.getImageUrl(
						UI.getString("Application.animation.floatingRaysCircular")
					 );
	
	/**
	 * Both cursors are created on the default display when the class loads and are shared by all
	 * widgets that set them.
	 */
	public static final Cursor HAND_CURSOR = 
			new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
	
	public static final Cursor WAIT_CURSOR = 
			new Cursor(Display.getDefault(), SWT.CURSOR_WAIT);
	
	/*
	 *  Directory Paths
	 */
	private static final String INSTALL_LOCATION = new File(Platform.getInstallLocation().getURL().getPath()).getPath();
	/**
	 * Falls back to the install location when the JVM reports no user.home, so the per-user files
	 * below always get a directory.
	 */
	private static final String USER_HOME = System.getProperty("user.home", INSTALL_LOCATION);
	/**
	 * The event directory and the server XML sit under the install location, while the licence
	 * key, check file and logs are per user.
	 */
	public static final String EVENT_DIR = 
							INSTALL_LOCATION + 
							File.separator +
							UI.getString("Application.dir.event");
	public static final String SERVER_XML_FILE = 
							INSTALL_LOCATION + 
							File.separator + 
							UI.getString("Application.serverFileName");
	
	/**
	 * The key read by getLicenseKey lives in the user's home, while the licence info file lives
	 * under the install's SPM-CLI folder.
	 */
	public static final String LICENSE_KEY_FILE = 
		USER_HOME + File.separator + UI.getString("Application.licenseKeyFileName");
	
	public static final String LICENSE_FILE = 
		INSTALL_LOCATION + File.separator + "SPM-CLI" + File.separator + UI.getString("Application.licenseFileName");
	
	/**
	 * Both the content and the last-modified time of this file drive the trial: getTrialLeftDay
	 * compares the content with getCheckString and counts days from the timestamp.
	 */
	public static final String CHECK_FILE =
			USER_HOME + File.separator + UI.getString("Application.checkFileName");
	
	public static final String LICENSE_FILE_DIR =
			INSTALL_LOCATION + File.separator + "SPM-CLI" + File.separator;
	
	/**
	 * Workspace metadata folder whose ".log" and "SPM.log" files are the platform and application
	 * logs.
	 */
	public static final String LOG_FILE_DIR = USER_HOME + File.separator
			+ "velvera" + File.separator + "SPM" + File.separator
			+ "workspace" + File.separator + ".metadata";

	public static final String PLATFORM_LOG_FILE = LOG_FILE_DIR + File.separator
			+ ".log";

	public static final String APPLICATION_LOG_FILE = LOG_FILE_DIR + File.separator
			+ "SPM.log";
	
		/*
		 * DateFormat
		 */
	public static final String DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";
	/**
	 * Shared SimpleDateFormat instances. SimpleDateFormat is not thread-safe, so concurrent use
	 * needs outside coordination; getTrialLeftDay also switches DATE_FORMAT's time zone to UTC for
	 * every later user.
	 */
	public static final SimpleDateFormat DATE_FORMAT = 
		new SimpleDateFormat(DATE_TIME_FORMAT);
	
	public static final String DATE_NO_TIME_FORMAT = "yyyy/MM/dd";
	public static final SimpleDateFormat NO_TIME_DATE_FORMAT = new SimpleDateFormat(
			DATE_NO_TIME_FORMAT);
	
	public static final String DATE_NO_DATE_FORMAT = "HH:mm:ss";
	public static final SimpleDateFormat NO_DATE_DATE_FORMAT = new SimpleDateFormat(
			DATE_NO_DATE_FORMAT);
	
	private static final String IPV4_REGEX = "(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}"
		    + "(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))";
	
	/**
	 * Compiled form of the regex above. The helpers in this class that need an IPv4 test use
	 * SnmpAgentComposite.IPV4_PATTERN instead.
	 */
	public static final Pattern IPV4_PATTERN = Pattern.compile(IPV4_REGEX);
	
	/*
	 * Customized Feature Control File
	 */
	public static final String DYNAMIC_FEATURE_CONTROL_FILE =
			INSTALL_LOCATION + File.separator + "SPM.properties";

	public static final String HARD_CAPPING_FEATURE = "HardCapping";
	
	public static final String MIC_FEATURE = "MIC";
	
	public static final String DISABLE_CORE_FEATURE = "DisableCore";
	
	/* 	
	 *  Temperature Symbol and Session Preference Keys
	 */
	public static final String TEMPERATURE_SYMBOL = "°C/°F";

	/**
	 * Preference keys that record which DCM server, which server under it, and which statistics
	 * line category were last shown.
	 */
	public static final String LAST_MONITOR_DCM_ID = "lastMonitorDcmId";
	
	public static final String LAST_MONITOR_SERVER_ID_OF_DCM = "lastMonitorServerIdOfDcm";
	
	public static final String LAST_STATISTICS_LINE_CATEGORY_NAME = "lastStatisticsLineCategoryName";
	
	/*
	 * Action ID
	 */
	public static final int ADD_ACTION = 0;
	public static final int COPY_ACTION = 1;
	public static final int EDIT_ACTION = 2;
	
	/* 
	 *  License Type
	 *  (1) NMLicenser license key and activity key
	 *  (2) Licenser features
	 *  (3) Mix of them
	 */
	public static final int LICENSE_TYPE = 3;
	
	/**
	 * Default states of the optional features named just above. Each is a mutable static, so any
	 * code can switch a feature at run time.
	 */
	public static boolean hardCappingFeature = false;
	public static boolean micFeature = true;
	public static boolean disableCoreFeature = true;
	
	// scheduling of the DCM status monitor
	private static ScheduledExecutorService monitorDcmStatusScheduler;
	/**
	 * Non-null exactly while the DCM status monitor is active; start, stop and the
	 * self-rescheduling pass all read and write it under the class lock.
	 */
	private static ScheduledFuture<?> monitorDcmStatusFuture;
	/**
	 * Built on the first start and reused by every later restart; the scheduler thread is also
	 * created only once.
	 */
	private static Runnable monitorDcmStatusRunnable;
	private static DcmEventHandler dcmEventHandler;
	/**
	 * Carries a dialog's answer out of the UI-thread Runnable in messageDialog, because that
	 * Runnable cannot return a value.
	 */
	private static boolean messageDialogReturn;
	private static NMLicenser nmLicenser;
	private static NodeManager serverNodeManager;
	private static DcmCommanderManager dcmCommanderManager;
	/**
	 * Written inside autoGroupMultiNode's progress runnable and read once the dialog has finished.
	 */
	private static boolean changedHierarchy;
	/**
	 * When set, isCanSavePolicyLicense skips every licence check and returns true.
	 */
	private static boolean debug;
	private static boolean debugAndPrint = false;
	/**
	 * Port kept for a debug connection; it defaults to 8688 and is changed only through its
	 * setter.
	 */
	private static int spmWebPortForDebug = 8688;
	private static DcmBufferData dcmBufferData;
	private static ActionFactory.IWorkbenchAction exitAction;

	/**
	 * Activates a product key on a node over IPMI and returns false if the session cannot be
	 * opened or any step throws. A node that supports HSM goes through LicenseManager. Any other
	 * node first has a stored software FRU entry with the same software ID cleared, and then
	 * activates through ActivationAPI. The session is closed in finally on both paths.
	 */
	public static boolean activateNodeProductKey(final String ip,
			final String id, final String password, final String key) {
		IPMIInterfaceConfig config = getIPMIInterfaceConfig(ip, id, password);
		ISessionController sessionController = IPMIVersion.getSessionController(config);
		if (sessionController == null) {
			return false;
		}
		IPMIInterface rmcp = sessionController.startup(config);
		if (rmcp == null) {
			return false;
		}

		try {
			// isHSMSupported opens and closes its own, separate IPMI session with the same
			// credentials.
			if (isHSMSupported(ip, id, password) == true) {
				LicenseManager licenseManager = new LicenseManager(rmcp, config);

				return licenseManager.activateLicense(key);
			} else {
				IPMILanCommand ipmiLanCommand = new IPMILanCommand(rmcp);
				// The LAN MAC is turned into raw bytes by dropping the colons and hex-decoding:
				// "0A:1B:2C:3D:4E:5F" becomes "0A1B2C3D4E5F", which is six bytes. Together with
				// the Base64-decoded key, these build the software FRU.
				String macStr = ipmiLanCommand.getMAC().replaceAll(":", "");

				SoftwareFRU softwareFRU = new SoftwareFRU(
						ByteUtility.hexToBytes(macStr),
						Base64.decode(key));
				// Converted to CSW form only so that its software ID can be compared with the IDs
				// of keys already stored on the node.
				CSWProductKey cswProductKey = softwareFRU.toCSWProductKey();

				// Blank values: a 256-byte FRU body and a one-byte FRU ID, both filled with 0xFF,
				// written over any matching old entry.
				byte[] fru = new byte[256];
				Arrays.fill(fru, (byte) 0xFF);
				byte[] swFRUID = new byte[1];
				Arrays.fill(swFRUID, (byte) 0xFF);

				IPMISoftwareFRUCommand ipmiSoftwareFRUCommand = new IPMISoftwareFRUCommand(
						rmcp);
				ipmiSoftwareFRUCommand.getActivationType();

				// Opens yet another session and gives null when no licence exists on the node, in
				// which case nothing is cleared.
				ArrayList<CSWProductKey> cswProductKeyList = (ArrayList<CSWProductKey>) getCSWProductKeyList(
						ip, id, password);

				if (cswProductKeyList != null) {
					for (CSWProductKey cswProductKeyEntry : cswProductKeyList) {
						// Entries without a software ID cannot be compared, so they are passed
						// over.
						if (cswProductKeyEntry.swID == null) {
							continue;
						}

						// The first entry with the same software ID has its index and its content
						// at that FRU location overwritten with the blanks, and the search stops
						// there. This removes the old copy before the new key is activated.
						if (cswProductKeyEntry.swIDToString().equals(
								cswProductKey.swIDToString())) {
							ipmiSoftwareFRUCommand.writeSoftwareFRUIndexByID(
									(byte) 0,
									(byte) cswProductKeyEntry.swFRULocation,
									swFRUID);
							ipmiSoftwareFRUCommand.writeSoftwareFRUByID(
									(byte) cswProductKeyEntry.swFRULocation,
									fru);

							break;
						}
					}
				}

				ActivationAPI activationAPI = new ActivationAPI(rmcp, key);
				activationAPI.activateNodeProductKey();
			}
		} catch (Exception e) {
			logException(null, e);

			return false;
		} finally {
			sessionController.closeSession();
		}

		return true;
	}

	/**
	 * Groups multi-node chassis under new enclosures, inside a progress dialog. For each root node
	 * from the matching plugin that is not yet grouped, it reads the chassis MCU over IPMI and
	 * collects the root nodes whose BMC addresses match the MCU's node IPs. It then creates one
	 * dummy enclosure for them and associates each of them with it. Returns whether any enclosure
	 * was added.
	 */
	public static boolean autoGroupMultiNode(final DcmCommander dcmCommander) {
		// Reset before the run so the result reflects only this call; the runnable sets it once an
		// enclosure is added.
		changedHierarchy = false;

		Application.progressHandleException(new IRunnableWithProgress() {
			public void run(IProgressMonitor progress)
					throws InvocationTargetException, InterruptedException {
				progress.beginTask(
						Application.MESSAGES.getString("Application.progressMonitor.autoGroupMultiNode"),
						IProgressMonitor.UNKNOWN);

				DcmModel dcmModel = (DcmModel) dcmCommander.getDcmView().getModel();
				List<Integer> ids = new ArrayList<Integer>();

				// Only direct children of the root are examined, with their long IDs narrowed to
				// int for getEntities.
				for (Long id : dcmModel.getEntitiesOfRoot()) {
					ids.add(id.intValue());
				}

				List<DcmNode> entities = new ArrayList<DcmNode>();

				try {
					for (INode node : dcmModel.getEntities(ids)) {
						if (node instanceof DcmNode) {
							DcmNode dcmNode = (DcmNode) node;

							// Only nodes whose connector's unique name equals this plugin
							// identifier can be part of a multi-node chassis here.
							if (dcmNode.getConnectorUName().equals("com.intel.dcm.plugin.smcNMPlugin")) {
								entities.add(dcmNode);
							}
						}
					}
				} catch (Exception_Exception e) {
					// A failed entity query is reported in an error dialog and ends the run with
					// nothing grouped.
					handleException(null, e);
					return;
				}

				if (entities.size() == 0) {
					return;
				}

				IPMITwinProCommand.TwinProMCU twinProMCU = null;
				List<DcmNode> groupedDcmNodes = new ArrayList<DcmNode>();
				String addedEnclodure = "";

				for (DcmNode dcmNode : entities) {
					boolean grouped = false;

					// Skips any node already placed in an enclosure earlier in this run, matched
					// by ID with a linear scan of the grouped list.
					for (DcmNode groupDcmNode : groupedDcmNodes) {
						if (groupDcmNode.getId() == dcmNode.getId()) {
							grouped = true;
							break;
						}
					}

					if (grouped == false) {
						try {
							// Parsed before the node's BMC address, user and software password are
							// read; a parse failure is only logged and the values at hand are
							// used.
							dcmNode.parseCustomizedInfo();
						} catch (Exception e) {
							logException(e);
						}

						progress.subTask(String.format(
								Application.MESSAGES.getString("Application.progressMonitor.checkMultiNode"),
								dcmNode.getBmcAddress()));
						// getTwinProMcu returns null on any IPMI failure, and the node is then
						// skipped without grouping.
						twinProMCU = Application.getTwinProMcu(
								dcmNode.getBmcAddress(), dcmNode.getBmcUser(),
								dcmNode.getSwPassword());
						
						if (twinProMCU == null) {
							continue;
						}

						Logger logger = LoggerFactory.getLogger(Application.class);
						logger.debug(twinProMCU.toFormatedHeader());
						logger.debug(twinProMCU.toFormatedString());
						logger.debug(twinProMCU.toNodeFormatedHeader());
						logger.debug(twinProMCU.toNodeFormatedString());
						logger.debug(twinProMCU.toFieldString());
						
						List<DcmNode> dcmNodes = new ArrayList<DcmNode>();
						
						// Walks every node slot the MCU reports and keeps the first root entity
						// whose BMC address equals that slot's display IP. Slots with no matching
						// entity are ignored.
						for (byte i = 0; i < twinProMCU.nodeSize; i++) {
							String ip = twinProMCU.displayIP(i);

							for (DcmNode aDcmNode : entities) {
								if (aDcmNode.getBmcAddress().equals(ip)) {
									dcmNodes.add(aDcmNode);
									logger.debug("Ready to add: " + ip);
									break;
								}
							}
						}

						// The first matched node serves as the index node: the enclosure's name,
						// management server and power estimator all refer to it.
						if (dcmNodes.size() > 0) {
							DcmNode indexNode = dcmNodes.get(0);
							DcmEnclosure dcmEnclosure = new DcmEnclosure();
							dcmEnclosure.setType(ArrayUtility.getIndex(
									EntityType.values(), EntityType.ENCLOSURE));
							dcmEnclosure.setName("Multi-Node_"
									+ (twinProMCU.stringIs0xFF(twinProMCU.systemPN) ? "(Empty)\n"
											: (new String(
													twinProMCU.replace0xFF(twinProMCU.systemPN))
													.trim()))
									+ "(index:" + indexNode.getBmcAddress()
									+ ")");
							dcmEnclosure.setConnectorUName("com.intel.dcm.plugin.DummyEnclosurePlugin");
							dcmEnclosure.setConnectorDName("Dummy Enclosure");
							dcmEnclosure.setManagementDcmServerId(indexNode.getManagementDcmServerId());
							dcmEnclosure.setPwrEstimator("PSUEstimator:"
									+ indexNode.getId());

							// addEntity returns the new enclosure's ID, which the associations
							// below need.
							int groupId = dcmCommander.addEntity(dcmEnclosure,
									false, false);
							changedHierarchy = true;

							// Builds a comma-separated list of the added enclosure names for the
							// single summary dialog.
							if (addedEnclodure.isEmpty()) {
								addedEnclodure += (dcmEnclosure.getName());
							} else {
								addedEnclodure += (", " + dcmEnclosure
										.getName());
							}

							// Every matched node, the index node included, is associated with the
							// enclosure and recorded as grouped so the outer loop skips it later.
							for (DcmNode aDcmNode : dcmNodes) {
								dcmCommander.associateEntity(groupId,
										(int) aDcmNode.getId(), false);
								groupedDcmNodes.add(aDcmNode);
								logger.debug("Added: " + aDcmNode.getBmcAddress());
							}
						}
					}
				}

				// A single information dialog (type 3) is shown at the end, and only when at least
				// one enclosure was created.
				if (!addedEnclodure.isEmpty()) {
					messageDialog(
							3,
							String.format(
									Application.MESSAGES.getString("Application.message.autoGroupMultiNode.result"),
									addedEnclodure), null);
				}

				progress.subTask(Application.MESSAGES.getString("common.finished"));

				progress.done();
			}
		});
		
		return changedHierarchy;
	}
	
	/**
	 * Delegates to the web helper held by DcmBufferData.
	 */
	public static boolean checkSWProductKey(final String ip, final String id,
			final String password) {
		return Application.getDcmBufferData().getSpmWeb().checkSWProductKey(ip,
				id, password);
	}
	
	/**
	 * Returns true when the node, or any node below it, is a DcmNode whose swExpired is 0 or 1.
	 * Groups and enclosures are searched depth-first through the current view's node manager; any
	 * other node type gives false.
	 */
	private static boolean childrenExistGrantley(DcmCommander dcmCommander, INode node) {
		if (node instanceof DcmNode) {
			DcmNode dcmNode = (DcmNode) node;
			
			try {
				dcmNode.parseCustomizedInfo();
			} catch (Exception e) {
				// A parse failure opens an error dialog, but the check still runs on the values
				// the node already holds.
				handleException(null, e);
			}
			
			if (dcmNode.getSwExpired() == 0
					|| dcmNode.getSwExpired() == 1) {
				return true;
			}		
		} else if (node instanceof DcmEnclosure || node instanceof DcmGroup) {
			List<INode> children = dcmCommander.getDcmView().getNodeManager().getChildren(node.getId());
			
			// A container with no recorded children has nothing to match.
			if (children == null) {
				return false;
			}

			for (INode child : children) {
				if (childrenExistGrantley(dcmCommander, child)) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * The value being compared could hold one of the following values: the
	 * value 0 if the first ip is numerically equal to the second ip; a value
	 * less than 0 if the first ip is numerically less than the ip ; and a
	 * value greater than 0 if the first ip is numerically greater than the ip.
	 */
	public static int compareIP(String ip, String ip2) {		
		// Splits on literal dots; an address with any other number of parts falls through to the 0
		// result.
		String[] ipA = ip.split("\\.");
		String[] ipB = ip2.split("\\.");
		
		if (ipA.length == 4 && ipB.length ==4) {
			String ipFormatted1 = String.format("%3s.%3s.%3s.%3s", ipA[0], ipA[1], ipA[2], ipA[3]);
			String ipFormatted2 = String.format("%3s.%3s.%3s.%3s", ipB[0], ipB[1], ipB[2], ipB[3]);	
	
			return ipFormatted1.compareTo(ipFormatted2);
		}
		
		// When either side is not four parts, 0 is returned, so such values compare equal to
		// everything.
		return 0;
	}

	/**
	 * Connects to a DCM server under a progress dialog, reusing a commander registered for its
	 * address (a connected one reads the hierarchy again, so the views show the server as it is
	 * now). The commander becomes the one every view shows and this console's event handler is
	 * subscribed.
	 *
	 * @return the connected commander, or null when none could be made
	 */
	public static DcmCommander connectToDcm(final Server server) {
		// One-element array so that the anonymous runnable can hand its commander back to this
		// method.
		final DcmCommander[] connected = new DcmCommander[1];

		progressHandleException(new IRunnableWithProgress() {
			public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				progress.beginTask(MESSAGES.getString("ApplicationWorkbenchAdvisor.message.connectToDcm"),
						IProgressMonitor.UNKNOWN);
				try {
					DcmCommanderManager dcmCommanderManager = getDcmCommanderManager();
					DcmCommander dcmCommander = dcmCommanderManager.getDcmCommander(server.getIp());
					boolean registered = dcmCommander != null;
					if (!registered) {
						dcmCommander = new DcmCommander(new NMViewWaitDcm());
					}
					// A registered commander that is still connected only re-reads the hierarchy.
					// A registered but disconnected one tries connectToDcm again and is not added
					// a second time.
					boolean reused = registered && dcmCommander.isConnect();
					if (reused || dcmCommander.connectToDcm(server.getIp(), server.getPort(), server.isTls())) {
						if (reused) {
							// Passes the same arguments as the first step of refreshDcmHierarchy.
							dcmCommander.getEntities(-1, null, false);
						}
						server.setStatus(true);
						dcmCommander.getDcmView().setServer(server);
						if (!registered) {
							dcmCommanderManager.addDcmCommander(dcmCommander);
						}
						getDcmBufferData().setDcmCommander(dcmCommander);
						// The handler URL is derived from the event-handler preference; when it
						// comes back null, the commander stays unsubscribed.
						String eventHandlerUrl = getDcmEventHandler().getEventHandlerUrl(
								PlatformUI.getPreferenceStore().getString(PreferenceComposite.DCM_EVENT_HANDLER));
						if (eventHandlerUrl != null) {
							dcmCommander.subscribeEventHandler(eventHandlerUrl, false);
						}
						connected[0] = dcmCommander;
					}
				} catch (Exception e) {
					logException(e);
				}
				progress.subTask(MESSAGES.getString("Application.progressDialog.done"));
				progress.done();
			}
		});

		return connected[0];
	}

	/**
	 * Rounds to two decimals with Math.rint, which rounds halves to the even neighbour. 3.14159
	 * becomes 314.159, then 314, then 3.14; 0.125 becomes 12.5, then 12, then 0.12.
	 */
	public static float decimalPoint(float number) {
		return (float) Math.rint(number * 100f) / 100f;
	}
	
	/**
	 * This method draws pdf tables of the time list followed by up to three
	 * value lists per table.
	 * @param doc
	 * @param timeList
	 * @param valuesList
	 * @param valueSize 
	 * @throws IOException
	 */
	public static void drawPdfTable(PDDocument doc,
			List<String> timeList,	List<List<String>> valuesList, int valueSize)
			throws IOException {
		// Index of the next value list still to be placed. Each table shows the time column plus
		// up to three value lists.
		int getValueIndex = 0;
		int valuesListSize = valuesList.size();
		
		// Runs size/3 + 1 times, and the check below ends the loop once every list is placed. With
		// 7 lists the tables hold lists 0–2, 3–5 and 6; with 6 lists the third pass returns at
		// once.
		for (int x = 0; x <= valuesListSize / 3; x++) {
			if (getValueIndex >= valuesListSize) {
				return;
			}
			
			List<List<String>> tempValuesList = new ArrayList<List<String>>();
			List<Integer> tempBounds = new ArrayList<Integer>();

			tempValuesList.add(timeList);
			// Column widths are 119 for time and 151 for each value, and 119 + 3 × 151 = 572. That
			// equals the default 612-point Letter width minus two 20-point margins.
			tempBounds.add(119);

			for (int i = 0; i < 3 && getValueIndex < valuesListSize; i++) {
				tempValuesList.add(valuesList.get(getValueIndex++));
				tempBounds.add(151);
			}
			
			// Row 0 holds element 0 of each list as its header, and rows 1..valueSize hold the
			// values. The time list and every value list therefore need at least valueSize + 1
			// entries.
			String[][] tableContent = new String[valueSize + 1][tempValuesList.size()];
			
			for (int i = 0; i < tempValuesList.size(); i++) {
				tableContent[0][i] = tempValuesList.get(i).get(0);
			}
			
			for (int i = 0; i < valueSize; i++) {
				for (int j = 0; j < tempValuesList.size(); j++) {
					tableContent[i + 1][j] = tempValuesList.get(j).get(i + 1);
				}
			}

			int[] bounds = new int[tempBounds.size()];

			for (int i = 0; i < tempBounds.size(); i++) {
				bounds[i] = tempBounds.get(i);
			}
	
			// Pages of 35 rows. Pass i covers rows i×35 up to (i+1)×35, and the last pass stops at
			// valueSize + 1, so the header row appears on the first page only.
			for (int i = 0; i <= valueSize / 35; i++) {
				 PDPage page = new PDPage();
				 doc.addPage(page);
			
				 PDPageContentStream content = new PDPageContentStream(doc, page);
			
				 if (i == valueSize / 35) {
					 drawPdfTable(page, content, 750, 20, tableContent, i * 35,valueSize + 1,
							 bounds);
				 } else {
					 drawPdfTable(page, content, 750, 20,
							 tableContent, i * 35, (i + 1) * 35, bounds);
				 }

				 // Each page's stream is closed before the next page is started.
				 content.close();
			 }
		}
	}
	
	public static void drawPdfTable(PDDocument doc, Table table,	String[] titles, 
			int[] bounds) throws IOException {
		// Copies a SWT table into a string grid: the titles form row 0, and each item's cell texts
		// follow, one row per item.
		int itemSize = table.getItemCount();
		final int columnSize = titles.length;
		String[][] tableContent = new String[itemSize + 1][columnSize];
		
		for (int i = 0; i < columnSize; i++) {
			tableContent[0][i] = titles[i];
		}
		
		for (int i = 0; i < itemSize; i++) {
			TableItem tableItem = table.getItem(i);
			
			for (int j = 0; j < columnSize; j++) {
				tableContent[i + 1][j] = tableItem.getText(j);
			}
		}

		// Example: 70 items give three passes. These cover rows 0–34, rows 35–69, and a last page
		// with row 70 alone, since it ends at itemSize + 1 = 71.
		for (int i = 0; i <= itemSize / 35; i++) {
			PDPage page = new PDPage();
			doc.addPage(page);
			
			PDPageContentStream content = new PDPageContentStream(doc, page);
			
			if (i == itemSize / 35) {
				drawPdfTable(page, content, 750, 20,
						tableContent, i * 35, itemSize + 1, bounds);
			} else {
				drawPdfTable(page, content, 750, 20,
						tableContent, i * 35, (i + 1) * 35, bounds);
			}
			
			content.close();
		}
	}

	public static void drawPdfTable(PDDocument doc, Table table,
			String[] titles, int[] bounds, int[] drawColumns)
			throws IOException {
		// Same as the overload above, but only the table columns listed in drawColumns are copied,
		// in that order. bounds is indexed by output column, not by table column.
		int itemSize = table.getItemCount();
		final int columnSize = drawColumns.length;
		String[][] tableContent = new String[itemSize + 1][columnSize];
		
		for (int i = 0; i < columnSize; i++) {
			tableContent[0][i] = titles[drawColumns[i]];
		}
		
		for (int i = 0; i < itemSize; i++) {
			TableItem tableItem = table.getItem(i);
			
			for (int j = 0; j < columnSize; j++) {
				tableContent[i + 1][j] = tableItem.getText(drawColumns[j]);
			}
		}

		for (int i = 0; i <= itemSize / 35; i++) {
			PDPage page = new PDPage();
			doc.addPage(page);
			
			PDPageContentStream content = new PDPageContentStream(doc, page);
			
			if (i == itemSize / 35) {
				drawPdfTable(page, content, 750, 20,
						tableContent, i * 35, itemSize + 1, bounds);
			} else {
				drawPdfTable(page, content, 750, 20,
						tableContent, i * 35, (i + 1) * 35, bounds);
			}
			
			content.close();
		}
	}
	
	public static void drawPdfTable(PDPage page, PDPageContentStream contentStream,	
		float y, float margin, String[][] content, int startRow, int endRow, int[] bounds) throws IOException { 
		// Draws rows startRow (inclusive) to endRow (exclusive) of content as a grid, starting at
		// height y and moving down 20 points per row.
		final int rows = endRow - startRow; 
		int cols = content[0].length; 
		float rowHeight = 20f; 
		// Horizontal lines span the media box width less both margins, while vertical lines are
		// placed from the bounds widths, so the two need not meet at the right edge.
		float tableWidth = page.getMediaBox().getWidth() - (2 * margin); 
		float tableHeight = rowHeight * rows;

		// draw the rows
		float nexty = y;
		
		// rows + 1 horizontal lines: a top border plus one under each row.
		for (int i = 0; i <= rows; i++) {
			contentStream.moveTo(margin, nexty);
			contentStream.lineTo(margin + tableWidth, nexty);
			contentStream.stroke();
			nexty -= rowHeight;
		}

		// draw the columns
		float nextx = margin;
		// A left border, then one vertical line after each column at the running sum of bounds.
		// bounds must therefore have at least as many entries as content has columns.
		contentStream.moveTo(nextx, y);
		contentStream.lineTo(nextx, y - tableHeight);
		contentStream.stroke();
		
		for (int i = 0; i < cols; i++) {
			nextx += bounds[i];
			contentStream.moveTo(nextx, y);
			contentStream.lineTo(nextx, y - tableHeight);
			contentStream.stroke();
		}

		// now add the text
		contentStream.setFont(PDType1Font.HELVETICA_BOLD, 12);

		// Text starts 5 points right of the margin and 15 points below each row's top line.
		float textx = margin + 5;
		float texty = y - 15;
		
		for (int i = startRow; i < endRow; i++) {
			for (int j = 0; j < content[i].length; j++) {
				// A column with zero width gets no text and does not move the x position, so it is
				// hidden.
				if (bounds[j] != 0) {
					String text = content[i][j];
					contentStream.beginText();
					contentStream.newLineAtOffset(textx, texty);
					contentStream.showText(text);
					contentStream.endText();
					textx += bounds[j];
				}
			}

			texty -= rowHeight;
			textx = margin + 5;
		}
	}
    
    public static List<String> getAliasIps(String ipHostname) {
    	List<String> ips = new ArrayList<String>();

    	try {
			if (ipHostname.equalsIgnoreCase("127.0.0.1")
					|| ipHostname.equalsIgnoreCase("localhost")) {
				ips.add("127.0.0.1");
				ips.add("localhost");

				for (String aIp : ComputerUtility.getEthernetAddress()) {
					ips.add(aIp);
				}
			} else if (!SnmpAgentComposite.IPV4_PATTERN.matcher(ipHostname)
					.matches()) {
				ips.add(ipHostname);
				ips.add(InetAddress.getByName(ipHostname).getHostAddress());
			} else {
				ips.add(ipHostname);
			}
		} catch (Exception e) {
			// A lookup failure is logged, and the entries collected before it are still returned.
			logException(null, e);
		}

		return ips;
    }
	
	/**
     * Returns a List containing all of the Dcm servers under the given node.
     */
	public static List<INode> getAllDCM(long id) {
		// Collects, depth-first, every Server of type 1 below the given node of the server tree;
		// Group children are searched recursively. A node with no children yields an empty list.
		NodeManager nodeManager = Application.getServerNodeManager();
		List<INode> nodes = nodeManager.getChildren(id);
		List<INode> dcmNodes = new ArrayList<INode>();
		
		if (nodes == null) {
	    	return dcmNodes;
	    }

		for (INode node : nodes) {
		    if (node instanceof Group) {
		    	dcmNodes.addAll(getAllDCM(node.getId()));
		    } else if (node instanceof Server && ((Server)node).getType() == 1) { 
		    	dcmNodes.add(node);
		    }
		}
		
		return dcmNodes;
    }
	
	/**
	 * Builds the expected content of the trial check file as the Base64 of the licenser's hash of
	 * "NMView". Returns null after an error dialog when the hash cannot be made.
	 */
	public static String getCheckString() {
		String checkString = null;

		try {	
			checkString = NMLicenser.byteToBase64(
					getNmLicenser().getHash("NMView".getBytes()));
		} catch (NoSuchAlgorithmException e) {
			Application.messageDialog(
					2,
					MESSAGES.getString("Application.errorMessage.failGetCheckString"),
					null);
		} catch (UnsupportedEncodingException e) {
			Application.messageDialog(
					2,
					MESSAGES.getString("Application.errorMessage.failGetCheckString"),
					null);
		}
		
		return checkString;
	}
	
	/**
	 * Returns the product keys stored on the node through LicenseManager, or null when no session
	 * could be opened, no licence exists, or the read fails.
	 */
	public static List<CSWProductKey> getCSWProductKeyList(String ip, String id,
			String password) {
		IPMIInterfaceConfig config = getIPMIInterfaceConfig(ip, id, password);
		ISessionController sessionController = IPMIVersion.getSessionController(config);
		
		if (sessionController == null) {
			return null;
		}
		
		IPMIInterface rmcp = sessionController.startup(config);
		
		if (rmcp == null) {
			return null;
		}

		LicenseManager licenseManager = new LicenseManager(rmcp, config);

		if (licenseManager.checkIfLicenseExist()) {
			try {
				return licenseManager.getProductKeyList();
			} catch (Exception e) {
				logException(null, e);
			}
		}

		sessionController.closeSession();

		return null;
	}

	/**
	 * Created lazily on the first call, with no locking; every later call returns the same
	 * instance.
	 */
	public static DcmBufferData getDcmBufferData() {
		if (dcmBufferData == null) {
			dcmBufferData = new DcmBufferData();
		}
		
		return dcmBufferData;
	}

	public static DcmCommanderManager getDcmCommanderManager() {
		if (dcmCommanderManager == null) {
			dcmCommanderManager = new DcmCommanderManager();
		}
		
		return dcmCommanderManager;
	}

	public static DcmEventHandler getDcmEventHandler() {
		if (dcmEventHandler == null) {
			// The listen port is read from preferences only when the handler is first created;
			// later preference changes do not reach the existing handler.
			dcmEventHandler = new DcmEventHandler(PlatformUI.getPreferenceStore()
					.getInt(PreferenceComposite.DCM_EVENT_LISTEN_PORT));
		}
		
		return dcmEventHandler;
	}
	
	/**
	 * Requires DcmBufferData to hold a current commander, as connectToDcm sets; before that the
	 * chained call has no commander to use.
	 */
	public static NodeManager getDcmNodeManager(){
        NodeManager nodeManager = getDcmBufferData().getDcmCommander()
        						  .getDcmView().getNodeManager();
        return nodeManager;
	}
	
	public static List<INode> getDcmServer(List<INode> entities){
		List<INode> dcmServers = new ArrayList<INode>();
		
		for (INode node : entities) {
			// The node's type is used as an index into EntityType.values(), so it must lie within
			// that enum's range.
			if (EntityType.values()[node.getType()].equals(EntityType.DCM_SERVER)) {
				dcmServers.add(node);
			}
		}
		
		return dcmServers;
	}
	
	public static ActionFactory.IWorkbenchAction getExitAction() {
		return exitAction;
	}
		
	/**
	 * Appends every regular file under folder, depth-first, to the caller's list. A path that is
	 * not a readable directory makes listFiles return null and adds nothing.
	 */
	public static void getFilesInFolder(File folder, List<File> fileList) {
	    File[] filesInFolder = folder.listFiles();
	    
	    if (filesInFolder != null) {
	        for (File fileEntry : filesInFolder) {
	            if (fileEntry.isDirectory()) {
	            	getFilesInFolder(fileEntry, fileList);
	            } else {
	            	fileList.add(fileEntry);
	            }
	        }
	    } else {
	    	return;
	    }
	}
	
	/**
	 * Reads the node's FRU data over its own IPMI session. Returns null when the session cannot be
	 * opened or the read throws, and closes the session in finally.
	 */
	public static FRUInfo getFru(final String ip, final String id,
			final String password) {
		FRUInfo fruInfo = null;
		IPMIInterfaceConfig config = getIPMIInterfaceConfig(ip, id, password);
		ISessionController sessionController = IPMIVersion.getSessionController(config);

		if (sessionController == null) {
			return null;
		}

		IPMIInterface rmcp = sessionController.startup(config);

		if (rmcp == null) {
			return null;
		}

		try {
			IPMIFRUCommand ipmiFRUCommand = new IPMIFRUCommand(rmcp);

			fruInfo = ipmiFRUCommand.getFRUData();
			
			return fruInfo;
		} catch (Exception e) {
			logException(ip, e);
		} finally {
			sessionController.closeSession();
		}
		
		return fruInfo;
	}
	
	/**
	 * Reads the bundle version from its manifest. 1.5 or later, and any 2.x or above, counts as
	 * generation 2, and anything earlier as 1: "1.4.3" gives 1 and "1.5.0" gives 2. The version
	 * must have at least major and minor parts.
	 */
	public static int getGeneration() {
		String version = (String) Platform.getBundle(UI.getString("NMView.id"))
		.getHeaders().get(org.osgi.framework.Constants.BUNDLE_VERSION);
		int major = Integer.parseInt(version.split("\\.")[0]);
		int minor = Integer.parseInt(version.split("\\.")[1]);
		
		if (major == 1 && minor >= 5) {
			return 2;
		} else if (major >= 2) {
			return 2;
		} else {
			return 1;
		}
	}
  
    public static String getIpByHostName(String hostname) {
		String ip = hostname;

    	if (hostname.equalsIgnoreCase("127.0.0.1")
				|| hostname.equalsIgnoreCase("localhost")) {
			ip = "127.0.0.1";
		} else if (!SnmpAgentComposite.IPV4_PATTERN.matcher(hostname).matches()) {
			try {
				ip = InetAddress.getByName(hostname).getHostAddress();
			} catch (UnknownHostException e) {
				logException(null, e);
				return null;
			}
		}

		return ip;
	}
	
	/**
	 * Returns the firmware version as "%02d" of revision 1, then the hex of revision 2 and of the
	 * first auxiliary byte, joined by dots. Returns null unless the device reports an auxiliary
	 * firmware version; failures are logged and also give null.
	 */
	public static String getIPMIFWThree(String ip, String id, String password) {
		String fw = null;

        IPMIInterfaceConfig config = getIPMIInterfaceConfig(ip, id, password);
        ISessionController sessionController = IPMIVersion.getSessionController(config);
        
        if (sessionController == null) {
        	return null;
        }
        
        IPMIInterface rmcp = sessionController.startup(config);
        
        if (rmcp == null) {
        	return null;
        }
 
        try {
			IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(rmcp);
			DeviceInfo deviceInfo = ipmiGlobalCommand.getDevice();

			if (deviceInfo.usingAuxiliaryFWVesion) {
				fw = String.format("%02d",
						deviceInfo.firmwareRevision1) + "."
						+ ByteUtility.byteToHex(deviceInfo.firmwareRevision2)
						+ "."
						+ ByteUtility.byteToHex(deviceInfo.auxiliaryFirmwareRevisionInfo[0]);
			}
		} catch (Exception e) {
			logException(ip, e);
		}

		sessionController.closeSession();
		
		return fw;
	} 
	
	/**
	 * Every IPMI helper here builds its session settings through this method, so all of them use
	 * the same fixed privilege byte.
	 */
	public static IPMIInterfaceConfig getIPMIInterfaceConfig(String ip, String id,
			String password) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(id);
		config.setPassword(password);
		config.setPrivilege((byte) 0x04);
		return config;
	}

	/**
	 * Reads the key file in the user's home. Returns null after an error dialog when it cannot be
	 * read.
	 */
	public static byte[] getLicenseKey() {
		try {
			return getNmLicenser().getLicenseKey(LICENSE_KEY_FILE);
		} catch (IOException e) {
			Application.handleException(null, e);
			return null;
		}	
	}
	
	public static String getLicenseType() {
		String licenseType = "";
		
		// LICENSE_TYPE is the final constant 3, so only case 3 runs; cases 1 and 2 are reachable
		// only if that constant is changed.
		switch (LICENSE_TYPE) {
		case 1:
			try {
				licenseType = "Basic";

				if (getNmLicenser().checkLicense(
						getNmLicenser().getActivityKey(), 
						Application.getLicenseKey())) {
					licenseType = "Advanced";
				} else {
					licenseType = getNmLicenser().getLicenseInfoType(
							new File(LICENSE_FILE), 
							"NMView", 
							null, 
							"nmview", 
							null, 
							"mnb9vcx", 
							INSTALL_LOCATION + File.separator + "SPM-CLI" + File.separator + "nmview.keystore"
							);
				}
			} catch (Exception e) {
				// keep the license type found so far
			}
			break;

		case 2:
			try {
				licenseType = Licenser.GetFeatureValue("Edition");
			} catch (ProductDetailsException e) {
				Application.handleException(null, e);
			} catch (UnsupportedEncodingException e) {
				Application.handleException(null, e);
			} catch (LicenseException e) {
				Application.handleException(null, e);
			}			
			break;

		// Reports the licensed edition only when the product is activated. Licenser errors show a
		// dialog and leave the type empty.
		case 3:
			try {
				if (Licenser.IsActivated()) {
					licenseType = Licenser.GetFeatureValue("Edition");
				}
			} catch (ProductDetailsException e) {
				Application.handleException(null, e);
			} catch (UnsupportedEncodingException e) {
				Application.handleException(null, e);
			} catch (LicenseException e) {
				Application.handleException(null, e);
			}

			// Anything other than Advanced, compared without case, becomes "Trial" while trial
			// days remain and "Standard" afterwards. Case 3 therefore yields only Advanced, Trial
			// or Standard.
			if (!licenseType.equalsIgnoreCase("Advanced")) {
				int trialLeftDay = Application.getTrialLeftDay();
				
				if (trialLeftDay > 0) {
					licenseType = "Trial";
				} else {
					licenseType = "Standard";
				}
			}		
			break;
		}

		return licenseType;
	}
	
	public static NMLicenser getNmLicenser() {
		if (nmLicenser == null) {
			nmLicenser = new NMLicenser();
		}
		
		return nmLicenser;
	}

	/**
	 * Finds the node's Node Manager through its OEM SDR and asks it for its version. Returns null
	 * when no session can be opened. Returns "" when there is no NM SDR, no reply, a code outside
	 * 1–7, or an error; the session is closed in finally.
	 */
	public static String getNodeManagerVersion(String ip, String id, String password) {
		String nmVersion = "";
		IPMIInterfaceConfig config = getIPMIInterfaceConfig(ip, id, password);
		ISessionController sessionController = IPMIVersion.getSessionController(config);
		
		if (sessionController == null) {
			return null;
		}
		
		IPMIInterface rmcp = sessionController.startup(config);
		
		if (rmcp == null) {
			return null;
		}
		
		try {
			SDRRecordC0h_NMOEMSDR nmOEMSDR = new IPMISDRCommand(rmcp).getNMSDR();

			if (nmOEMSDR == null || !nmOEMSDR.isNMOEMSDR()) {
				return nmVersion;
			}
			
			IPMINM20Command ipmiNM20Command = null;

			// When the SDR says Node Manager sits behind IPMB, commands are bridged to the slave
			// address and channel it gives; otherwise they go straight over the LAN session.
			if (nmOEMSDR.isIPMB()) {
				IPMB ipmb = new IPMB(rmcp);

				ipmb.setAddress(nmOEMSDR.getSlaveAddress());
				ipmb.setChannel(nmOEMSDR.getChannel());
				ipmb.setIpmbType(0);

				ipmiNM20Command = new IPMINM20Command(ipmb);
			} else {
				ipmiNM20Command = new IPMINM20Command(rmcp);
			}

			IPMINM20Command.NodeManagerVersion ver = ipmiNM20Command.getNodeManagerVersion();

			if (ver == null) {
				return nmVersion;
			}
			
			// Maps the reported code to a version string: 1→"1.0", 2→"1.5", 3→"2.0", 4→"2.5",
			// 5→"3.0", 6→"4.0", 7→"5.0".
			if (ver.nodeManagerVersion == 1) {
				nmVersion = "1.0";
			} else if (ver.nodeManagerVersion == 2) {
				nmVersion = "1.5";
			} else if (ver.nodeManagerVersion == 3) {
				nmVersion = "2.0";
			} else if (ver.nodeManagerVersion == 4) {
				nmVersion = "2.5";
			} else if (ver.nodeManagerVersion == 5) {
				nmVersion = "3.0";
			} else if (ver.nodeManagerVersion == 6) {
				nmVersion = "4.0";
			} else if (ver.nodeManagerVersion == 7) {
				nmVersion = "5.0";
			} 
		} catch (Exception e) {
			logException(ip, e);
		} finally {
			sessionController.closeSession();
		}
		
		return nmVersion;
	}	
	
	public static String getPredefinedEventDescription(String predefinedEventType) {
		// Compares against each event type's value string in order; the first match wins, and an
		// unknown type falls through to "". The type must not be null.
		if(predefinedEventType.equals(PredefinedEventType.IPMI_PWR_UNIT.value()))
			return MESSAGES.getString("PredefinedEvent.ipmiPowerUnit.description");
		else if(predefinedEventType.equals(PredefinedEventType.SNMP_PWR_UNIT.value()))
			return MESSAGES.getString("PredefinedEvent.snmpPowerUnit.description");
		else if(predefinedEventType.equals(PredefinedEventType.IPMI_PWR_SUPPLY.value()))
			return MESSAGES.getString("PredefinedEvent.ipmiPowerSupply.description");
		else if(predefinedEventType.equals(PredefinedEventType.IPMI_PROCESSOR_THERMAL_TRIP.value()))
			return MESSAGES.getString("PredefinedEvent.ipmiProcessorThermalTrip.description");
		else if(predefinedEventType.equals(PredefinedEventType.IPMI_FAN.value()))
			return MESSAGES.getString("PredefinedEvent.ipmiFan.description");
		else if(predefinedEventType.equals(PredefinedEventType.BMC_SEL_REACHING_FULL_CAPACITY.value()))
			return MESSAGES.getString("PredefinedEvent.bmcSelReachingFullCapacity.description");
		else if(predefinedEventType.equals(PredefinedEventType.BMC_SEL_AT_FULL_CAPACITY.value()))
			return MESSAGES.getString("PredefinedEvent.bmcSelAtFullCapacity.description");
		else if(predefinedEventType.equals(PredefinedEventType.ENTITY_CAPABILITIES_CHANGED.value()))
			return MESSAGES.getString("PredefinedEvent.entityPropertyChanged.description");
		else if(predefinedEventType.equals(PredefinedEventType.COMMUNICATION_WITH_NODE_FAILED.value()))
			return MESSAGES.getString("PredefinedEvent.communicationWithNodeFailed.description");
		else if(predefinedEventType.equals(PredefinedEventType.COMMUNICATION_WITH_NODE_RESTORED.value()))
			return MESSAGES.getString("PredefinedEvent.communicationWithNodeRestored.description");
		else if(predefinedEventType.equals(PredefinedEventType.INSUFFICIENT_NODE_PERMISSION.value()))
			return MESSAGES.getString("PredefinedEvent.insufficientNodePermission.description");
		else if(predefinedEventType.equals(PredefinedEventType.CONTROL_POLICY_CANNOT_BE_MAINTAINED.value()))
			return MESSAGES.getString("PredefinedEvent.controlPolicyCannotBeMaintained.description");
		else if(predefinedEventType.equals(PredefinedEventType.CANT_SET_NODE_EVENT.value()))
			return MESSAGES.getString("PredefinedEvent.cantSetNode.description");
		else if(predefinedEventType.equals(PredefinedEventType.CONTROL_POLICY_APPLIED.value()))
			return MESSAGES.getString("PredefinedEvent.controlPolicyApplied.description");
		else if(predefinedEventType.equals(PredefinedEventType.CONTROL_POLICY_ENDED.value()))
			return MESSAGES.getString("PredefinedEvent.controlPolicyEnded.description");
		else if(predefinedEventType.equals(PredefinedEventType.INTERNAL_ERROR.value()))
			return MESSAGES.getString("PredefinedEvent.internalError.description");
		else if(predefinedEventType.equals(PredefinedEventType.CONFIGURATION_CHANGED.value()))
			return MESSAGES.getString("PredefinedEvent.configurationChanged.description");
		else if(predefinedEventType.equals(PredefinedEventType.HIERARCHY_CHANGED.value()))
			return MESSAGES.getString("PredefinedEvent.hierarchyChanged.description");
		else if(predefinedEventType.equals(PredefinedEventType.CONTROL_POLICY_CHANGED.value()))
			return MESSAGES.getString("PredefinedEvent.controlPolicyChanged.description");
		else if(predefinedEventType.equals(PredefinedEventType.CUSTOM_EVENT_CHANGED.value()))
			return MESSAGES.getString("PredefinedEvent.customEventChanged.description");
		else if(predefinedEventType.equals(PredefinedEventType.EVENT_EVALUATION_FAILURE.value()))
			return MESSAGES.getString("PredefinedEvent.customEventEvaluationFailure.description");
		else if(predefinedEventType.equals(PredefinedEventType.COLLECTION_STATE_CHANGED.value()))
			return MESSAGES.getString("PredefinedEvent.collectionStateChanged.description");
		else if(predefinedEventType.equals(PredefinedEventType.IMPORTHIERARCHY_COMPLETED.value()))
			return MESSAGES.getString("PredefinedEvent.importHierarchyCompleted.description");
		else if(predefinedEventType.equals(PredefinedEventType.DB_MAINTENANCE_STARTING.value()))
			return MESSAGES.getString("PredefinedEvent.dbMaintenanceStarting.description");
		else if(predefinedEventType.equals(PredefinedEventType.DB_MAINTENANCE_ENDED.value()))
			return MESSAGES.getString("PredefinedEvent.dbMaintenanceEnded.description");
		else if(predefinedEventType.equals(PredefinedEventType.DB_CONNECTION_FAILED.value()))
			return MESSAGES.getString("PredefinedEvent.dbConnectionFailed.description");
		else if(predefinedEventType.equals(PredefinedEventType.DB_CONNECTION_RESTORED.value()))
			return MESSAGES.getString("PredefinedEvent.dbConnectionRestored.description");
		else if(predefinedEventType.equals(PredefinedEventType.CONTROL_POLICY_PRIORITY_CONFLICT.value()))
			return MESSAGES.getString("PredefinedEvent.controlPolicyPriorityConflict.description");
		else if(predefinedEventType.equals(PredefinedEventType.DCM_SERVER_CONNECTION_FAILED.value()))
			return MESSAGES.getString("PredefinedEvent.dcmServerConnectionFailed.description");
		else if(predefinedEventType.equals(PredefinedEventType.DCM_SERVER_CONNECTION_RESTORED.value()))
			return MESSAGES.getString("PredefinedEvent.dcmServerConnectionRestored.description");
		else if(predefinedEventType.equals(PredefinedEventType.CLOCK_NOT_SYNCHRONIZED.value()))
			return MESSAGES.getString("PredefinedEvent.clockNotSynchronized.description");
		else if(predefinedEventType.equals(PredefinedEventType.POWER_ON_MACHINE_FAILED.value()))
			return MESSAGES.getString("PredefinedEvent.powerOnMachineFailed.description");
		else if(predefinedEventType.equals(PredefinedEventType.POWER_OFF_MACHINE_FAILED.value()))
			return MESSAGES.getString("PredefinedEvent.powerOffMachineFailed.description");
		else if(predefinedEventType.equals(PredefinedEventType.DCM_SERVER_CONFLICT.value()))
			return MESSAGES.getString("PredefinedEvent.dcmServerConflict.description");
		else if(predefinedEventType.equals(PredefinedEventType.CRITICAL_DATA_SYNCHRONIZATION_STARTING.value()))
			return MESSAGES.getString("PredefinedEvent.criticalDataSynchronizationStarting.description");
		else if(predefinedEventType.equals(PredefinedEventType.CRITICAL_DATA_SYNCHRONIZATION_ENDED.value()))
			return MESSAGES.getString("PredefinedEvent.criticalDataSynchronizationEnded.description");
		else if(predefinedEventType.equals(PredefinedEventType.NOTIFICATION_CHANGED.value()))
			return MESSAGES.getString("PredefinedEvent.notificationChanged.description");
		else if(predefinedEventType.equals(PredefinedEventType.NOTIFICATION.value()))
			return MESSAGES.getString("PredefinedEvent.notification.description");
		else if(predefinedEventType.equals(PredefinedEventType.SET_POLICY_TO_ENTITY_FAILED.value()))
			return MESSAGES.getString("PredefinedEvent.setPolicyToEntityFailed.description");
		else if(predefinedEventType.equals(PredefinedEventType.REMOVE_POLICY_FROM_ENTITY_FAILED.value()))
			return MESSAGES.getString("PredefinedEvent.removePolicyFromEntityFailed.description");
		else if(predefinedEventType.equals(PredefinedEventType.COMMUNICATION_WITH_ENCLOSURE_FAILED.value()))
			return MESSAGES.getString("PredefinedEvent.communicationWithEnclosureFailed.description");
		else if(predefinedEventType.equals(PredefinedEventType.COMMUNICATION_WITH_ENCLOSURE_RESTORED.value()))
			return MESSAGES.getString("PredefinedEvent.communicationWithEnclosureRestored.description");
		else if(predefinedEventType.equals(PredefinedEventType.UPS_BAD_BATTERY.value()))
			return MESSAGES.getString("PredefinedEvent.upsBadBattery.description");
		else if(predefinedEventType.equals(PredefinedEventType.UPS_LOW_BATTERY.value()))
			return MESSAGES.getString("PredefinedEvent.upsLowBattery.description");
		else if(predefinedEventType.equals(PredefinedEventType.UPS_BAD_TEMPERATURE.value()))
			return MESSAGES.getString("PredefinedEvent.upsBadTemperature.description");
		else if(predefinedEventType.equals(PredefinedEventType.UPS_BAD_INPUT.value()))
			return MESSAGES.getString("PredefinedEvent.upsBadInput.description");
		else if(predefinedEventType.equals(PredefinedEventType.UPS_BAD_OUTPUT.value()))
			return MESSAGES.getString("PredefinedEvent.upsBadOutput.description");
		else if(predefinedEventType.equals(PredefinedEventType.UPS_OVERLOAD.value()))
			return MESSAGES.getString("PredefinedEvent.upsOverload.description");
		else if(predefinedEventType.equals(PredefinedEventType.UPS_ON_BYPASS.value()))
			return MESSAGES.getString("PredefinedEvent.upsOnBypass.description");
		else if(predefinedEventType.equals(PredefinedEventType.UPS_BAD_BYPASS.value()))
			return MESSAGES.getString("PredefinedEvent.upsBadBypass.description");
		else if(predefinedEventType.equals(PredefinedEventType.UPS_SHUTDOWN.value()))
			return MESSAGES.getString("PredefinedEvent.upsShutdown.description");
		else if(predefinedEventType.equals(PredefinedEventType.UPS_CHARGE_FAILURE.value()))
			return MESSAGES.getString("PredefinedEvent.upsChargeFailure.description");
		else if(predefinedEventType.equals(PredefinedEventType.UPS_FAN_FAILURE.value()))
			return MESSAGES.getString("PredefinedEvent.upsFanFailure.description");
		else if(predefinedEventType.equals(PredefinedEventType.UPS_COMMUNICATION_LOST.value()))
			return MESSAGES.getString("PredefinedEvent.upsCommunicationLost.description");
		else if(predefinedEventType.equals(PredefinedEventType.ENTITY_WITH_DUPLICATED_PLATFORMID.value()))
			return MESSAGES.getString("PredefinedEvent.entityWithDuplicatedPlatformId.description");
		else if(predefinedEventType.equals(PredefinedEventType.PDU_LOW_LOAD.value()))
			return MESSAGES.getString("PredefinedEvent.pduLowLoad.description");
		else if(predefinedEventType.equals(PredefinedEventType.PDU_HIGH_LOAD.value()))
			return MESSAGES.getString("PredefinedEvent.pduHighLoad.description");
		else if(predefinedEventType.equals(PredefinedEventType.PDU_OVERLOAD.value()))
			return MESSAGES.getString("PredefinedEvent.pduOverload.description");
		else if(predefinedEventType.equals(PredefinedEventType.PDU_OUTLET_ON.value()))
			return MESSAGES.getString("PredefinedEvent.pduOutletOn.description");
		else if(predefinedEventType.equals(PredefinedEventType.PDU_OUTLET_OFF.value()))
			return MESSAGES.getString("PredefinedEvent.pduOutletOff.description");
		else if(predefinedEventType.equals(PredefinedEventType.ENTITY_CAPABILITIES_CHANGED.value()))
			return MESSAGES.getString("PredefinedEvent.entityCapabilitiesChanged.description");
		else if(predefinedEventType.equals(PredefinedEventType.PDU_OUTLET_LOW_LOAD.value()))
			return MESSAGES.getString("PredefinedEvent.pduOutletLowLoad.description");
		else if(predefinedEventType.equals(PredefinedEventType.PDU_HIGH_LOAD.value()))
			return MESSAGES.getString("PredefinedEvent.pduOutletHighLoad.description");
		else if(predefinedEventType.equals(PredefinedEventType.PDU_OUTLET_OVERLOAD.value()))
			return MESSAGES.getString("PredefinedEvent.pduOutletOverload.description");
		else if(predefinedEventType.equals(PredefinedEventType.PLATFORM_OPERATION_FAILED.value()))
			return MESSAGES.getString("PredefinedEvent.platformOperationFailed.description");
		else if(predefinedEventType.equals(PredefinedEventType.IPMI_TEST_EVENT.value()))
			return MESSAGES.getString("PredefinedEvent.ipmiTestEvent.description");
		
		return "";
	}
 	
    /**
     * Read from preferences on each call, so a change takes effect without a restart.
     */
    public static int getRestApiPort() {
    	int port = PlatformUI.getPreferenceStore()
    							.getInt(PreferenceComposite.REST_API_PORT);
    	
    	return port;
    }
	
    /**
     * Created once, backed by a ServerSaver on SERVER_XML_FILE, with no locking. getAllDCM and the
     * status monitor both walk this tree.
     */
    public static NodeManager getServerNodeManager() {
        if (serverNodeManager == null) {
        	serverNodeManager = new NodeManager(
        			new ServerSaver(SERVER_XML_FILE));
        }
        
        return serverNodeManager;
    }
    
	/**
	 * The root group of the server tree, id 0; it is created and stored when the XML has none.
	 */
	public static Group getServerRootGroup() {
		INode node = getServerNodeManager().getNode(0L);
		if (node instanceof Group) {
			return (Group) node;
		}
		Group root = new Group(UI.getString("ManagedServerNavigatorView.rootGroupName"));
		root.setId(0L);
		getServerNodeManager().addNode(root);
		return root;
	}

	public static int getSpmWebPortForDebug() {
		return spmWebPortForDebug;
	}

	/**
	 * Collects the node's software product keys through ProductKeyActivation. Each stored key is
	 * decrypted with the node's MAC address and parsed. Returns an empty list when the node has no
	 * keys; when a slot fails, the keys already parsed are returned after the error is logged.
	 */
	public static List<ProductKey> getSWProductKeyList(String ip, String id,
			String password) {
		ArrayList<ProductKey> productKeyList = new ArrayList<ProductKey>();

		try {
			ProductKeyActivation pkActivation = new ProductKeyActivation(ip,
					id, password);

			if (pkActivation.getNumOfProductKey() > 0) {
				// Probes slots 1 to 254 and skips those whose software ID is 0xFF or 0, which
				// count as empty here.
				for (int i = 1; i < 255; i++) {
					byte aSWID = pkActivation.getProductKeySWID(i);

					if (aSWID != (byte) 0xFF && aSWID != 0) {
						// The encrypted bytes are Base64-encoded because the AES helper takes a
						// Base64 string, which it decodes and decrypts with the MAC address.
						String tmpStr = Base64.encode(pkActivation
								.getEncryptedProductKey(i));
						ProductKey pk = ProductKey
								.parseByteArray(AESTool
										.getBase64DecodeAndDecrypted(ProductKey
												.getNumOfUnencryptBlock(),
												pkActivation.getMacAddress(),
												tmpStr));

						productKeyList.add(pk);
					}
				}

				return productKeyList;
			}
		} catch (Exception e) {
			logException(null, e);
		}

		return productKeyList;
	}	
	
	/**
	 * Returns the trial days left: -1 when the check file's content does not match or the licence
	 * data cannot be read, 0 once the trial has ended, otherwise the count. With LICENSE_TYPE 3
	 * the file-based branch runs.
	 */
	public static int getTrialLeftDay() {
		int trialLeftDay = -1;
		
		switch (Application.LICENSE_TYPE) {
		case 1:
		case 3:
			try {
				String checkString = getCheckString();
				
				// The trial counts only when the check file holds exactly the expected hash from
				// getCheckString.
				if (checkString == null || !checkString
						.equals(NMLicenser.byteToBase64(getNmLicenser()
								.getLicenseKey(CHECK_FILE)))) {
					return trialLeftDay;
				}
				
				File checkFile = new File(CHECK_FILE);
				long nowTime = new Date().getTime();
				Date fileDate = new Date();
				
				fileDate.setTime(checkFile.lastModified());
				
				long fileTime = fileDate.getTime();
				int oneDay = 1000 * 60 * 60 * 24;

				// A future timestamp, or more than 45 whole days since the file was modified, ends
				// the trial. A file changed 10 days and 5 hours ago gives 10 whole days, so 45 −
				// 10 = 35 days are left.
				if (fileTime > nowTime || (((nowTime - fileTime) / oneDay) > 45)) {
					return 0;
				} else {
					long leftDay = 45 - ((nowTime - fileTime) / oneDay);
					trialLeftDay = (int) (leftDay < 0 ? 0 : leftDay);
				}
			} catch (IOException e) {
				Application.messageDialog(
						2,
						MESSAGES.getString("Application.errorMessage.failGetPeriodFile"),
						null);
			}
			break;

		case 2:
			try {
				String trialExpire = Licenser.GetFeatureValue("Trial_expire");

				if (!Licenser.IsDateValid(trialExpire,
						Licenser.TA_HAS_NOT_EXPIRED)) {

					return 0;
				}
				
				// Both the parsed expiry and now are taken in UTC. Note that this changes
				// DATE_FORMAT's zone for every later user.
				DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
				Calendar now = Calendar.getInstance(
						TimeZone.getTimeZone("UTC"));
				Calendar trialExpireDate = Calendar.getInstance(
						TimeZone.getTimeZone("UTC"));
				trialExpireDate.setTime(Application.DATE_FORMAT
						.parse(trialExpire));
				trialLeftDay = CalendarUtility.daysBetween(now, trialExpireDate);

			} catch (GUIDMismatchException e) {
				Application.handleException(null, e);
			} catch (ProductDetailsException e) {
				Application.handleException(null, e);
			} catch (LicenseException e) {
				Application.handleException(null, e);
			} catch (UnsupportedEncodingException e) {
				Application.handleException(null, e);
			} catch (ParseException e) {
				Application.handleException(null, e);
			}
			break;
		}
	
		return trialLeftDay;
	}
	
	/**
	 * Reads the multi-node chassis MCU data over IPMI. Returns null when the session cannot be
	 * opened or any command throws, and closes the session in finally.
	 */
	public static IPMITwinProCommand.TwinProMCU getTwinProMcu(String ip, String id,
			String password) {
		IPMITwinProCommand.TwinProMCU twinProMCU = null;
		IPMIInterfaceConfig config = getIPMIInterfaceConfig(ip, id, password);
		ISessionController sessionController = IPMIVersion.getSessionController(config);
		
		if (sessionController == null) {
			return null;
		}
		
		IPMIInterface rmcp = sessionController.startup(config);
		
		if (rmcp == null) {
			return null;
		}
		
		try {
			// The command is built without an interface and given the live session afterwards.
			IPMITwinProCommand ipmiTwinProCommand = new IPMITwinProCommand(
					null);

			ipmiTwinProCommand.setIPMIInterface(rmcp);
			twinProMCU = ipmiTwinProCommand.getTwinProMCU();
		} catch (Exception e) {
			// treated as no MCU data
		} finally {
			sessionController.closeSession();
		}
		
		return twinProMCU;
	}
	
	/**
	 * Display dialog with the message and log to file.
	 */
	public static void handleException(String sourceName, Exception e) {
		// A bare InterruptedException with no message, and messages about disposed widgets, type
		// mismatches or missing group associations, are only logged. Everything else also opens an
		// error dialog titled with sourceName and showing the DCM-filtered message.
		if (e.toString().startsWith("java.lang.InterruptedException")
				&& (e.getMessage() == null || e.getMessage().isEmpty())) {
			logException(e);
		} else if (e.getMessage() != null
				&& e.getMessage().contains("Widget is disposed")) {
			logException(e);
		} else if (e.getMessage() != null
				&& e.getMessage().contains("Query type and entity type mismatch")) {
			logException(e);
		} else if (e.getMessage() != null
				&& e.getMessage().contains(
						"does not exist or not associated with the group")) {
			logException(e);
		} else {
			messageDialog(2,
					DcmRemoteExceptionConverter.filterDcmException(e
							.getMessage()), sourceName);
			logException(e);
		}
	}
	
	/**
	 * For a group or enclosure, returns false as soon as any descendant gives false, and true when
	 * there are no children.
	 */
	private static boolean hasValidSwProductKey(DcmCommander dcmCommander, INode node) {
		if (node instanceof DcmNode) {
			DcmNode dcmNode = (DcmNode) node;
			
			try {
				dcmNode.parseCustomizedInfo();
			} catch (Exception e) {
				handleException(null, e);
			}
		
			dcmNode.getSwExpired();
		} else if (node instanceof DcmEnclosure || node instanceof DcmGroup) {
			List<INode> children = dcmCommander.getDcmView().getNodeManager().getChildren(node.getId());
			
			if (children == null) {
				return true;
			}

			for (INode child : children) {
				if (!hasValidSwProductKey(dcmCommander, child)) {
					return false;
				}
			}
		}

		return true;
	}
	
	/**
	 * Decides whether a policy may be saved on the node. Debug mode always allows it. A node with
	 * swExpired 0 or 1 is allowed. Any other node is allowed only while the policy-node licence
	 * limit is not reached. A group or enclosure with such a node below it defers to
	 * hasValidSwProductKey; otherwise the limit decides.
	 */
	public static boolean isCanSavePolicyLicense(DcmCommander dcmCommander, INode node) {
		if (isDebug()) {
			return true;
		}

		if (node instanceof DcmNode) {
			DcmNode dcmNode = (DcmNode) node;
			
			try {
				dcmNode.parseCustomizedInfo();
			} catch (Exception e) {
				handleException(null, e);
			}
			
			if (dcmNode.getSwExpired() == 0) {
				return true;
			} else if (dcmNode.getSwExpired() == 1) {
				return true;
			} else {
				if (overLicenseLimitPolicyNodes(dcmCommander)) {
					return false;
				} else {
					return true;
				}
			}
		} else if (node instanceof DcmEnclosure || node instanceof DcmGroup) {
			if (childrenExistGrantley(dcmCommander, node)) {
				return hasValidSwProductKey(dcmCommander, node);
			} else {
				if (overLicenseLimitPolicyNodes(dcmCommander)) {
				return false;
				} else {
					return true;
				}
			}
		}

		return true;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static boolean isDebugAndPrint() {
		return debugAndPrint;
	}

	public static boolean isFilterPredefinedEvent(DcmEvent event) {
		// Returns true for three event types. An ERROR event is also filtered when its information
		// text contains one of three listed completion codes; everything else passes.
		if(event.getPredefinedEventType().equals(PredefinedEventType.PLATFORM_OPERATION_FAILED.value()))
			return true;
		else if(event.getPredefinedEventType().equals(PredefinedEventType.INTERNAL_ERROR.value()))
			return true;
		else if(event.getPredefinedEventType().equals(PredefinedEventType.CANT_SET_NODE_EVENT.value()))
			return true;
		else if(event.getSeverityLevel().equals("ERROR")) {
			if(event.getInformation().contains("Completion code: 0x83"))
				return true;
			else if(event.getInformation().contains("Completion code: 0xC4"))
				return true;
			else if(event.getInformation().contains("Completion code: 0xC5"))
				return true;
		}
			
		return false;
	}
	
	/**
	 * The string overload filters only the platform-operation-failed type.
	 */
	public static boolean isFilterPredefinedEvent(String event) {
		if(event.equals(PredefinedEventType.PLATFORM_OPERATION_FAILED.value()))
			return true;
		else
			return false;
	}
	
	/**
	 * Decides whether the node uses the HSM licence path. It needs an IPMI login first. The answer
	 * is true when no software FRU exists, unless the activation type is NotSupported. An IPMI
	 * error while checking counts as HSM.
	 */
	public static boolean isHSMSupported(String ip, String id, String password) {
		boolean isHSM = false;
		if (ProductKeyActivation.isIpmiLoginable(ip, id, password) == false)
			return isHSM;
		
		IPMIInterfaceConfig config = getIPMIInterfaceConfig(ip, id, password);
		ISessionController sessionController = IPMIVersion.getSessionController(config);
        
        if (sessionController == null) {
        	return isHSM;
        }
        
        IPMIInterface rmcp = sessionController.startup(config);
        
        if (rmcp == null) {
        	return isHSM;
        }
        
		IPMISoftwareFRUCommand ipmiSoftwareFRUCommand = new IPMISoftwareFRUCommand(
				rmcp);
		// The activation type is read before the existence check and only used to veto the HSM
		// result.
		IPMISoftwareFRUCommand.Type type = ipmiSoftwareFRUCommand
				.getActivationType();
		
		try {
			isHSM = !ipmiSoftwareFRUCommand.checkIfSoftwareFRUExist();
			
			if (isHSM && type == IPMISoftwareFRUCommand.Type.NotSupported)
				isHSM = false;
		} catch (IPMIException e) {
			// An IPMIException is logged and the node is treated as HSM-capable; the session is
			// still closed in finally.
			logException(ip, e);
			isHSM = true;
			return isHSM;
		} finally {
			sessionController.closeSession();
		}
		
		return isHSM;
	}
	
	/**
	 * Reports a connection failure or a login failure in its own error dialog, and returns true
	 * only when connected and logged in.
	 */
	public static boolean isLoginIPMI(IPMI ipmi) {
    	if (!ipmi.isConnected()) {
    		Application.messageDialog(
    				2,
    				MESSAGES.getString("Application.errorMessage.canNotConnectToIpmiNode"), null);
    		return false;
    	} else if(!ipmi.isLogin()) {
    		Application.messageDialog(
    				2,
    				MESSAGES.getString("Application.errorMessage.invalidUserPassword"), null);
    		return false;
    	}
    	
    	return true;
	}
	
	/**
	 * Counts DcmNodes whose swExpired is neither 0 nor 1, stopping once the count reaches limit.
	 * "Over" means reached: with limit 5, four such nodes give false and five give true, and a
	 * limit of 0 always gives true. Any failure while parsing also gives true.
	 */
	private static boolean isOverLicenseLimitMonitorNodes(
			DcmCommander dcmCommander, int limit) {
		DcmModel dcmModel = (DcmModel) dcmCommander.getDcmView().getModel();
		List<INode> entities = dcmModel.getEntities();
		int monitorNodes = 0;
		
		try {
			for (INode entity : entities) {
				if (entity instanceof DcmNode) {
					DcmNode dcmNode = (DcmNode) entity;
					
					dcmNode.parseCustomizedInfo();
					
					if (dcmNode.getSwExpired() != 0 && 
							dcmNode.getSwExpired() != 1) {
						monitorNodes++;

						if (monitorNodes >= limit) {
							break;
						}
					}
				}
			}

			if (monitorNodes < limit) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			logException(e);
		}
		
		return true;
	}
	
	/**
	 * Same counting as the monitor check, but only nodes whose policy status is "on" (ignoring
	 * case) are counted.
	 */
	private static boolean isOverLicenseLimitPolicyNodes(DcmCommander dcmCommander,
			int limit) {
		int powerControlNodes = 0;
		DcmModel dcmModel = (DcmModel) dcmCommander.getDcmView().getModel();
		List<INode> entities = dcmModel.getEntities();
		
		try {
			for (INode entity : entities) {
				if (entity instanceof DcmNode) {
					DcmNode dcmNode = (DcmNode) entity;
					
					dcmNode.parseCustomizedInfo();
					
					if (dcmNode.getSwExpired() != 0 && 
							dcmNode.getSwExpired() != 1 &&
							dcmNode.getNodePolicyStatus().equalsIgnoreCase("on")) {
						powerControlNodes++;
						
						if (powerControlNodes >= limit) {
							break;
						}
					}
				}
			}
			
			if (powerControlNodes < limit) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			logException(e);
		}

		return true;
	}

	/**
	 * This method checks to see if a socket connection can be opened to a
	 * specified host and port.
	 * 
	 * @param hostName
	 * @param port
	 * @return true - socket connection was opened successfully.
	 */
	public static boolean isSocketAlive(String hostName, int port) {
		// Tries a TCP connect with a 2-second timeout, closes the socket at once on success, and
		// prints the reason to standard output on failure.
		boolean isAlive = false;		
		int timeout = 2000;
		
		SocketAddress socketAddress = new InetSocketAddress(hostName, port);
		Socket socket = new Socket();

		try {
			socket.connect(socketAddress, timeout);
			socket.close();
			isAlive = true;
		} catch (SocketTimeoutException exception) {
			System.out.println("SocketTimeoutException " + hostName + ":"
					+ port + ". " + exception.getMessage());
		} catch (IOException exception) {
			System.out.println("IOException - Unable to connect to " + hostName
					+ ":" + port + ". " + exception.getMessage());
		}

		return isAlive;
	}
	
	/**
	 * Sends a raw IPMI request with fixed net function, command and two data bytes. Returns true
	 * only when a response arrives with completion code 0 and non-empty data; any failure or
	 * exception gives false.
	 */
	public static boolean isSupportAmdCpu(String ip, String id, String password) {
        IPMIInterfaceConfig config = getIPMIInterfaceConfig(ip, id, password);
        ISessionController sessionController = IPMIVersion.getSessionController(config);
        
        if (sessionController == null) {
        	return false;
        }
        
        IPMIInterface rmcp = sessionController.startup(config);
        
        if (rmcp == null) {
        	return false;
        }
		
        try {
    		byte netfn = (byte) Integer.parseInt("30", 16);
    		byte cmd = (byte) Integer.parseInt("80", 16);

    		int dataSize = 2;
    	    byte[] data = new byte[dataSize];
    	    
    	    data[0] = (byte) Integer.parseInt("01", 16);
    	    data[1] = (byte) Integer.parseInt("00", 16);
    	    
            IPMIMessage ipmiMessage = new IPMIMessage();

            // The net function is shifted left two bits before it is put in the message, which
            // leaves the low two bits zero.
            netfn = (byte) (netfn << 2);

            ipmiMessage.setCommandAndData(netfn, cmd, data);

            IPMIMessage resMessage = rmcp.send(ipmiMessage);
            
            if (resMessage == null) {
            	return false;
            } else if (resMessage.completionCode != 0) {
            	return false;
            } else if (resMessage.data == null || resMessage.data.length == 0) {
            	return false;
            }
		} catch (Exception e) {
			logException(ip, e);
			return false;
		} finally {
			sessionController.closeSession();
		}
		
		return true;
	}
	
	/**
	 * True only when the node has a Node Manager OEM SDR that is reached through IPMB; every other
	 * outcome, errors included, gives false.
	 */
	public static boolean isSupportNodeManager(String ip, String id, String password) {
		IPMIInterfaceConfig config = getIPMIInterfaceConfig(ip, id, password);
		ISessionController sessionController = IPMIVersion.getSessionController(config);
		
		if (sessionController == null) {
			return false;
		}
		
		IPMIInterface rmcp = sessionController.startup(config);
		
		if (rmcp == null) {
			return false;
		}
		
		try {
			SDRRecordC0h_NMOEMSDR nmOEMSDR = new IPMISDRCommand(rmcp).getNMSDR();
			
			if (nmOEMSDR == null || !nmOEMSDR.isNMOEMSDR() 
					|| !nmOEMSDR.isIPMB()) {
				return false;
			}
		} catch (Exception e) {
			logException(ip, e);
			return false;
		} finally {
			sessionController.closeSession();
		}
		
		return true;
	}
	
	/**
	 * Delegates to the web helper held by DcmBufferData.
	 */
	public static boolean isSWFRUSupported(String ip, String id, String password) {
		return Application.getDcmBufferData().getSpmWeb().isSWFRUSupported(ip, id, password);
	}
	
    /**
     * Returns the node's lock state from SystemLockdownCommand, or false when the session cannot
     * be opened.
     */
    public static boolean isSystemLockdown(final String ip, final String id,
			final String password) {
    	IPMIInterfaceConfig config = Application.getIPMIInterfaceConfig(ip, 
    			id, password);
        ISessionController sessionController = IPMIVersion.getSessionController(config);
        
        if (sessionController == null) {
        	return false;
        }
        
        IPMIInterface rmcp = sessionController.startup(config);
        
        if (rmcp == null) {
        	return false;
        }
		
		 SystemLockdownCommand systemLockdownCommand = new SystemLockdownCommand(rmcp);
		 boolean isLock = systemLockdownCommand.isSystemLocked();
		 
		 sessionController.closeSession();
		 
		 return isLock;
	}
	
	/**
	 * Allows direct IPMI for the listed editions. With LICENSE_TYPE 3, getLicenseType returns only
	 * Standard, Trial or Advanced, so every outcome passes.
	 */
	public static boolean licenseCanDirectIPMI() {
		String licenseType = getLicenseType();

		switch (Application.LICENSE_TYPE) {
		case 1:			
			if(licenseType.equalsIgnoreCase("Evaluation") 
					|| licenseType.equalsIgnoreCase("Advanced"))
				return true;				
			break;
			
		case 2:
		case 3:			
			if (licenseType.equalsIgnoreCase("Standard")
					|| licenseType.equalsIgnoreCase("Trial")
					|| licenseType.equalsIgnoreCase("Advanced"))
				return true;			
			break;

		}
		
		return false;
	}
	
    /**
     * Both overloads write to the logger named "ROOT" at error level with the stack trace; this
     * one passes an empty message.
     */
    public static void logException(Exception e) {
    	Logger logger = LoggerFactory.getLogger("ROOT");
		logger.error("", e);
	}

	public static void logException(String titleMessage, Exception e) {
		Logger logger = LoggerFactory.getLogger("ROOT");
		logger.error(titleMessage, e);
	}
    
    /**
     * Turns an ISO-style "dateTtime[zone]" value into "date time" by cutting at 'T' and dropping
     * the zone suffix. Null is returned as null; input without a 'T' gives the date followed by "
     * null".
     */
    public static String melDatetimeFormat(String datetime) {
    	if (datetime != null) {
    		String dateString = null;
    		String timeString = null;
    		String[] datetimeArray = datetime.split("T");
    		
    		if (datetimeArray.length > 0) {
    			dateString = datetimeArray[0];
    		}
    		
    		if (datetimeArray.length > 1) {
    			// The character class splits on '-', '|', '+' or 'Z', so "12:30:00+08:00" and
    			// "12:30:00Z" both leave "12:30:00".
    			String[] timezoneArray = datetimeArray[1].split("[-|+|Z]");
    			
    			if (timezoneArray.length > 0) {
        			timeString = timezoneArray[0];
        		} else {
        			timeString = datetimeArray[1];
        		}
    		}
    		
    		return dateString + " " + timeString;
		} else {
			return datetime;
		}
    }
    
    /**
  	 * Opens a message dialog of the given type (1 confirm, 2 error,
  	 * 3 information, 4 question, 5 warning). Returns the user's answer for
  	 * confirm and question dialogs, otherwise <code>false</code>.
  	 */
    public static boolean messageDialog(final int type, final String message,
			final String sourceName) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				String titleTail = "";
				
				// A non-empty source name is added to the title as " - name".
				if (sourceName != null && !sourceName.isEmpty()) {
					titleTail = titleTail + " - " + sourceName;
				}

				switch (type) {
				case 3:
					G2MessageDialog.openInformation(
							Display.getDefault().getActiveShell(), MESSAGES
									.getString("common.information")
									+ titleTail, message);
					messageDialogReturn = false;
					break;

				case 5:
					G2MessageDialog.openWarning(
							Display.getDefault().getActiveShell(), MESSAGES
									.getString("common.warning")
									+ titleTail, message);

					messageDialogReturn = false;
					break;

				case 2:
					G2MessageDialog.openError(
							Display.getDefault().getActiveShell(), MESSAGES
									.getString("common.error")
									+ titleTail, message);
					messageDialogReturn = false;
					break;

				case 4:
					messageDialogReturn = G2MessageDialog
							.openQuestion(Display.getDefault().getActiveShell(),
									MESSAGES.getString("common.question")
											+ titleTail, message);
					break;

				case 1:
					messageDialogReturn = G2MessageDialog.openConfirm(
							Display.getDefault().getActiveShell(), MESSAGES
									.getString("common.confirm")
									+ titleTail, message);
					break;

				default:
					messageDialogReturn = false;
					break;
				}
			}
		});

		return messageDialogReturn;
	}
    
	/**
	 * Check the Monitor Nodes amount
	 * 
	 * @param dcmCommander
	 *            DcmCommander whose nodes are counted
	 * @return {@code true} if the monitored nodes are over the license limit,
	 *         otherwise {@code false}
	 */
	public static boolean overLicenseLimitMonitorNodes(
			DcmCommander dcmCommander) {
		// StandardEdition
		int MonitorNodes = 50;

		// Decides whether monitored nodes exceed the licence. Type 1 never limits. Trial and
		// Advanced are unlimited. Standard is checked against its limit. Any other outcome falls
		// through to true.
		switch (LICENSE_TYPE) {
		case 1:			
			return false;
			
		case 2:
			String licenseType = getLicenseType();
			
			if (licenseType.equalsIgnoreCase("Trial")) {
				return false;
			} else if (licenseType.equalsIgnoreCase("Advanced")) {
				return false;
			} else {
				try {
					if (licenseType.equalsIgnoreCase("Standard")) {
						// In case 2 the Standard limit comes from the "Monitor node" feature; a
						// parse or licence error shows a dialog and falls through to true.
						MonitorNodes = Integer.parseInt(Licenser.GetFeatureValue("Monitor node"));
						return isOverLicenseLimitMonitorNodes(dcmCommander, MonitorNodes);
					}
				} catch (NumberFormatException e) {
					Application.handleException(null, e);
				} catch (ProductDetailsException e) {
					Application.handleException(null, e);
				} catch (UnsupportedEncodingException e) {
					Application.handleException(null, e);
				} catch (LicenseException e) {
					Application.handleException(null, e);
				}
			}
			break;

		case 3:
			licenseType = getLicenseType();
			
			if (licenseType.equalsIgnoreCase("Trial")) {
				return false;
			} else if (licenseType.equalsIgnoreCase("Advanced")) {
				return false;
			} else if (licenseType.equalsIgnoreCase("Standard")) {
				IPreferenceStore store = PlatformUI.getPreferenceStore();

				// The first time Standard is seen, the flag is stored and the check file's
				// timestamp is set to now. That timestamp is the start point getTrialLeftDay
				// counts from.
				boolean isTriggeredTrial = store.getBoolean("trialeditionswptriggered");
				
				if (!isTriggeredTrial) {
					store.setValue("trialeditionswptriggered", true);
					File checkFile = new File(CHECK_FILE);

					checkFile.setLastModified(new Date().getTime());
				}
				
				// In case 3 Standard is checked against the fixed limit of 50 set above.
				return isOverLicenseLimitMonitorNodes(dcmCommander, MonitorNodes);
			}
			break;
		}
		
		/*
		 * The Function Default Status is over the limit.
		 */
		return true;
	}

	/**
	 * Decides whether policy-controlled nodes exceed the licence; every path that matches no
	 * edition, and every licence error, ends in true.
	 */
	public static boolean overLicenseLimitPolicyNodes(DcmCommander dcmCommander) {
		String licenseType = getLicenseType();
		
		switch (LICENSE_TYPE) {
		case 1:			
			if (licenseType.equalsIgnoreCase("Evaluation") && getTrialLeftDay() > 0) { // Trial Edition
				return isOverLicenseLimitPolicyNodes(dcmCommander, 5);
			} else if (licenseType.equalsIgnoreCase("Advanced")) {
				return isOverLicenseLimitPolicyNodes(dcmCommander, getNmLicenser().licenseNodes(getNmLicenser().getActivityKey(), Application.getLicenseKey()));
			}
			break;
			
		case 2:
			try {
				if (licenseType.equalsIgnoreCase("Trial") && getTrialLeftDay() > 0) {
					return isOverLicenseLimitPolicyNodes(dcmCommander, 
							Integer.parseInt(Licenser.GetFeatureValue("Management node")));
				} else if (licenseType.equalsIgnoreCase("Advanced")) {
					return isOverLicenseLimitPolicyNodes(dcmCommander, 
							Integer.parseInt(Licenser.GetFeatureValue("Management node")));
				}
			} catch (NumberFormatException e) {
				Application.handleException(null, e);
			} catch (ProductDetailsException e) {
				Application.handleException(null, e);
			} catch (UnsupportedEncodingException e) {
				Application.handleException(null, e);
			} catch (LicenseException e) {
				Application.handleException(null, e);
			}			
			break;

		case 3:		
			try {		
				// In case 3 an active trial counts as over the limit, Standard allows 5 policy
				// nodes, and Advanced allows the number given by its "Management node" feature.
				if (licenseType.equalsIgnoreCase("Trial") && getTrialLeftDay() > 0) {
					return true;
				} else if (licenseType.equalsIgnoreCase("Standard")) {
					return isOverLicenseLimitPolicyNodes(dcmCommander, 5);
				} else if (licenseType.equalsIgnoreCase("Advanced")) {
					return isOverLicenseLimitPolicyNodes(dcmCommander, 
							Integer.parseInt(Licenser.GetFeatureValue("Management node")));
				}
			} catch (NumberFormatException e) {
				Application.handleException(null, e);
			} catch (ProductDetailsException e) {
				Application.handleException(null, e);
			} catch (UnsupportedEncodingException e) {
				Application.handleException(null, e);
			} catch (LicenseException e) {
				Application.handleException(null, e);
			}
			break;
		}

		return true;
	}

    /**
     * Passes the result through, opening an error dialog first when it is false.
     */
    public static boolean popupIPMICommandError(boolean result) {
    	if (!result) {
    		Application.messageDialog(
    				2,
    				MESSAGES.getString("Application.errorMessage.runIPMICommandFault"), null);
    		return false;
    	}
    	
    	return true;
    }
    
	/**
	 * Runs the task in a cancelable, forked progress dialog and lets its exceptions reach the
	 * caller.
	 */
	public static void progress(IRunnableWithProgress runnableWithProgress)
			throws InvocationTargetException, InterruptedException {
		ProgressMonitorDialog pmd = new ProgressMonitorDialog(null);
		
		try {
			pmd.run(true, true, runnableWithProgress);
		} catch (InvocationTargetException e) {
			throw e;
		} catch (InterruptedException e) {
			throw e;
		}
	}
	
    /**
     * Runs the task on the UI thread in a forked, non-cancelable progress dialog. The call blocks
     * until the task ends, and its exceptions go to handleException instead of the caller.
     */
    public static void progressHandleException(
    		final IRunnableWithProgress runnableWithProgress) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					ProgressMonitorDialog pmd = new G2ProgressMonitorDialog(null);
					
					try {
						pmd.run(true, false, runnableWithProgress);
					} catch (InvocationTargetException e) {
						Application.handleException(null, e);
					} catch (InterruptedException e) {
						Application.handleException(null, e);
					}
				}
			});
	}
    
    /**
     * Re-reads the commander's hierarchy in three steps, with the wait dialog attached to the
     * active shell and no progress monitor. An interruption at any step is reported under the
     * server's name and skips the remaining steps.
     */
    public static void refreshDcmHierarchy(DcmCommander dcmCommander) {
    	NMViewWaitDcm nMViewWaitDcm = (NMViewWaitDcm) dcmCommander
				.getGuiWaitDcm();

		nMViewWaitDcm.setControl(PlatformUI.getWorkbench().getDisplay()
				.getActiveShell());
		nMViewWaitDcm.setProgress(null);

		try {
			dcmCommander.getEntities(-1, null, false);
		} catch (InterruptedException e) {
			handleException(dcmCommander.getDcmView().getServer().getName(), e);
			return;
		}

		try {
			dcmCommander.getEntities(0, null, false);
		} catch (InterruptedException e) {
			handleException(dcmCommander.getDcmView().getServer().getName(), e);
			return;
		}

		try {
			dcmCommander.runTask(3, true);
		} catch (InterruptedException e) {
			handleException(dcmCommander.getDcmView().getServer().getName(), e);
			return;
		}
    }

    /**
     * Copies each chart-series visibility flag from the preference store. A key never stored reads
     * as false, so each key here must match the one the preference page writes.
     */
    public static void relaodTrendingDataOptions() {
		DcmChartUtility dcmChartUtility = DcmChartUtility.getInstance();
		IPreferenceStore store = PlatformUI.getPreferenceStore();

		dcmChartUtility.SHOW_MAX_POWER = store.getBoolean("showMaxPower");
		dcmChartUtility.SHOW_AVG_POWER = store.getBoolean("showAvgPower");
		dcmChartUtility.SHOW_MIN_POWER = store.getBoolean("showMinPower");
		dcmChartUtility.SHOW_MAX_CPU_POWER = store.getBoolean("showMaxCpuPower");
		dcmChartUtility.SHOW_AVG_CPU_POWER = store.getBoolean("showAvgCpuPower");
		dcmChartUtility.SHOW_MIN_CPU_POWER = store.getBoolean("showMinCpuPower");
		dcmChartUtility.SHOW_MAX_MEM_POWER = store.getBoolean("showMaxMemPower");
		dcmChartUtility.SHOW_AVG_MEM_POWER = store.getBoolean("showAvgMemPower");
		dcmChartUtility.SHOW_MIN_MEM_POWER = store.getBoolean("showMinMemPower");
		dcmChartUtility.SHOW_MAX_AVG_POWER = store.getBoolean("showMaxAvgPower");
		dcmChartUtility.SHOW_TOTAL_MAX_POWER = store.getBoolean("showTotalMaxPower");
		dcmChartUtility.SHOW_TOTAL_AVG_POWER = store.getBoolean("showTotalAvgPower");
		dcmChartUtility.SHOW_TOTAL_MIN_POWER = store.getBoolean("showTotalMinPower");
		dcmChartUtility.SHOW_MAX_AVG_POWER_CAP = store.getBoolean("showMaxAvgPowerCap");
		dcmChartUtility.SHOW_TOTAL_MAX_POWER_CAP = store.getBoolean("showTotalMaxPowerCap");
		dcmChartUtility.SHOW_TOTAL_AVG_POWER_CAP = store.getBoolean("showTotalAvgPowerCap");
		dcmChartUtility.SHOW_MAX_TEMPERATURE = store.getBoolean("showMaxTemperature");
		dcmChartUtility.SHOW_AVG_TEMPERATURE = store.getBoolean("showAvgTemperature");
		dcmChartUtility.SHOW_MIN_TEMPERATURE = store.getBoolean("showMinTemperature");
		dcmChartUtility.SHOW_CPU_USED = store.getBoolean("showCpuUsed");
		dcmChartUtility.SHOW_MEM_USED = store.getBoolean("showMemUsed");
		dcmChartUtility.SHOW_IO_USED = store.getBoolean("showIoUsed");
		dcmChartUtility.SHOW_ESTIMATED_CPU_USED = store.getBoolean("showEstimatedCpuUsed");
		dcmChartUtility.SHOW_ESTIMATED_MEM_USED = store.getBoolean("showEstimatedMemUsed");
		dcmChartUtility.SHOW_ESTIMATED_DISK_USED = store.getBoolean("showEstimatedDiskUsed");
		dcmChartUtility.SHOW_NETWORK_USED = store.getBoolean("showNetworkUsed");
		dcmChartUtility.SHOW_INSTANTANEOUS_POWER = store.getBoolean("showInstantaneousPower");
		dcmChartUtility.SHOW_PDU_POWER = store.getBoolean("showPduPower");
		dcmChartUtility.SHOW_OBSERVED_MAX_PDU_POWER = store.getBoolean("showObservedMaxPduPower");
		dcmChartUtility.SHOW_CUPS = store.getBoolean("showCups");
		// This flag reads the "showOutletTemperature" key, not a key named after the field.
		dcmChartUtility.SHOW_AVG_OUTLET_TEMPERATURE = store.getBoolean("showOutletTemperature");
		dcmChartUtility.SHOW_AIRFLOW = store.getBoolean("showAirflow");
		dcmChartUtility.SHOW_ESTIMATED_POWER = store.getBoolean("showEstimatedPower");
		dcmChartUtility.SHOW_MIC_POWER = store.getBoolean("showMicPower");
		dcmChartUtility.SHOW_CPU_UTIL = store.getBoolean("showCpuUtil");
		dcmChartUtility.SHOW_DISK_IO = store.getBoolean("showDiskIo");
		dcmChartUtility.SHOW_DERATED_POWER = store.getBoolean("showDeratedPower");
		dcmChartUtility.SHOW_NAMEPLATE_POWER = store.getBoolean("showNameplatePower");
		dcmChartUtility.SHOW_REQUESTED_POWER_POLICY = store.getBoolean("showRequestedPowerPolicy");
	}
	
	/**
	 * Sends message as a plain-text email built from the SMTP preferences, with the fixed subject
	 * "Email Alert".
	 */
	public static void sendMail(String message) throws AddressException,
			MessagingException {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		String smtpServer = store.getString(EmailAlertComposite.SMTP_SERVER);
		String smtpPort = store.getString(EmailAlertComposite.SMTP_PORT);
		String from = store.getString(EmailAlertComposite.EMAIL_FROM);
		String to = store.getString(EmailAlertComposite.EMAIL_TO);
		String username = store.getString(EmailAlertComposite.EMAIL_USERNAME);
		String password = store.getString(EmailAlertComposite.EMAIL_PASSWORD);

		// Returns silently, without sending, when any of server, port, sender or recipient is not
		// configured.
		if (smtpServer.isEmpty() || smtpPort.isEmpty() || from.isEmpty()
				|| to.isEmpty()) {
			return;
		}

		Properties props = new Properties();
		props.put("mail.smtp.host", smtpServer);
		props.put("mail.smtp.port", smtpPort);

		Session session = null;

		// SMTP authentication is turned on only when both username and password are set; otherwise
		// the session has no authenticator.
		if (!username.isEmpty() && !password.isEmpty()) {
			props.put("mail.smtp.auth", "true");
			
			session = Session.getInstance(props, new SmtpPasswordAuthenticator(
					username, password));
		} else {
			session = Session.getInstance(props, null);
		}

		// Create a new MimeMessage object.
		MimeMessage mimeMessage = new MimeMessage(session);
		mimeMessage.setFrom(new InternetAddress(from));

		// The recipient preference can hold several comma-separated addresses, parsed without
		// strict syntax checks.
		InternetAddress[] address = InternetAddress.parse(to, false);
		mimeMessage.setRecipients(Message.RecipientType.TO, address);
		mimeMessage.setSubject("Email Alert");
		mimeMessage.setSentDate(new Date());

		// Create the message part
		MimeBodyPart messageBodyPart = new MimeBodyPart();
		messageBodyPart.setText(message);

		// Create a multipart message
		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(messageBodyPart);

		// Send the complete message parts
		mimeMessage.setContent(multipart);

		Transport.send(mimeMessage);
	}
	
	/**
	 * Sends message as an SNMP v2c trap to each target in the "SNMP_Targets" preference, on the
	 * "SNMP_Port" port, with community "public".
	 */
	public static void sendSnmp(String message) throws IOException {
		CommunityTarget communityTarget = new CommunityTarget();
		communityTarget.setCommunity(new OctetString("public"));
		communityTarget.setVersion(SnmpConstants.version2c);
		communityTarget.setRetries(2);
		// Each send is retried twice, with a 1500 ms timeout.
		communityTarget.setTimeout(1500);
		
		OID oid = new OID("1.3.6.1.4.1.10876.102.1");
		
		PDU pdu = new PDU();
		pdu.setType(PDU.TRAP);
		// The trap carries a fixed uptime of 123456 ticks, the trap OID, and the message bound to
		// that same OID.
		pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(
				123456)));
		pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, oid));
		pdu.add(new VariableBinding(oid, new OctetString(message)));
		// An empty binding keeps slot 3 in place, so it can be replaced per target with that
		// target's trap address.
		pdu.add(new VariableBinding());
		
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
		
		IPreferenceStore store = PlatformUI.getPreferenceStore();

		String port = store.getString("SNMP_Port");
		String targets = store.getString("SNMP_Targets");
		
		// Targets are comma-separated and blank entries are skipped. A name that cannot be
		// resolved throws out of the loop, and the remaining targets are not sent to.
		for (String target : targets.split(",")) {
			if (!target.isEmpty()) {
				/*
				 * Put the target to snmp trap address
				 */
				if (!SnmpAgentComposite.IPV4_PATTERN.matcher(target).matches()) {
					target = InetAddress.getByName(target).getHostAddress();
				}

				// The UDP address is written as "ip/port", the form UdpAddress parses.
				communityTarget.setAddress(new UdpAddress(target + "/" + port));
				pdu.set(3, new VariableBinding(
						SnmpConstants.snmpTrapAddress, new IpAddress(target)));
				snmp.send(pdu, communityTarget);
			}
		}
		
		snmp.close();
	}
			
	public static void setDebug(boolean debug) {
		Application.debug = debug;
	}

	public static void setDebugAndPrint(boolean debugAndPrint) {
		Application.debugAndPrint = debugAndPrint;
	}
	
	public static void setExitAction(ActionFactory.IWorkbenchAction exitAction) {
		Application.exitAction = exitAction;
	}
	
	public static void setSpmWebPortForDebug(int spmWebPortForDebug) {
		Application.spmWebPortForDebug = spmWebPortForDebug;
	}

    /**
	 * change the part state with activate the part.
	 * 
	 * @param workbenchPart
	 *            Part
	 * @param state
	 *            the new part state
	 */
    public static void setViewState(IWorkbenchPart workbenchPart, int state) {
        // Only when the part is not already in the requested state is it activated and then
        // switched to that state.
        final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		int currentState = page.getPartState(page.getReference(workbenchPart)); 
	
		if (currentState != state) {
			page.activate(workbenchPart);
			page.setPartState(page.getReference(workbenchPart), state);
		}
    }
    
    /**
     * Refreshes the buffered DCM views of the given type under a progress dialog.
     */
    public static void showQueryDCMDataProgress(final int type) {
		Application.progressHandleException(new IRunnableWithProgress() {
			public void run(IProgressMonitor progress)
					throws InvocationTargetException, InterruptedException {
				progress.beginTask(
						Application.MESSAGES.getString("Application.progressDialog.queryDcmData"),
						IProgressMonitor.UNKNOWN);

				Application.getDcmBufferData().refreshViews(type, true);

				progress.subTask(Application.MESSAGES.getString("Application.progressDialog.done"));
				
				// The dialog stays open showing the done text for 300 ms before it closes.
				Thread.sleep(300);
				
				progress.done();
			}
		});
    }
    
    /**
     * The numeric ID becomes the view's secondary ID, so each ID opens its own view instance. A
     * null view ID returns null.
     */
    public static IViewPart showView(String viewId, long id,	int mode)
			throws PartInitException {
		if (viewId == null) {
			return null;
		} else {
			return PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().showView(viewId, String.valueOf(id), mode);
		}
	}
    
    public static IViewPart showView(String viewId, String secondaryId, int mode)
			throws PartInitException {
		if (viewId == null) {
			return null;
		} else {
			return PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().showView(viewId, secondaryId, mode);
		}
	}
    
    /**
     * Starts the DCM status monitor. Its first pass runs 3 seconds after the start, and every pass
     * schedules the next one 30 seconds after it ends. A second call while the monitor is active
     * does nothing.
     */
    public static synchronized void startMonitorDcmStatus() {
    	if (monitorDcmStatusFuture != null) {
			return;
		}
    	
		if (monitorDcmStatusScheduler == null) {
			monitorDcmStatusScheduler = Executors
					.newSingleThreadScheduledExecutor();
		}

		if (monitorDcmStatusRunnable == null) {
			monitorDcmStatusRunnable = new Runnable() {
				public void run() {
					DcmCommanderManager dcmCommanderManager = Application.getDcmCommanderManager();
					// Each pass walks every DCM server under the root of the server tree.
					List<INode> dcmNodes = getAllDCM(0);

					for (INode dcmNode : dcmNodes) {
						Server server = (Server) dcmNode;
						DcmCommander dcmCommander = dcmCommanderManager
								.getDcmCommander(server.getIp());

						// A server with no registered commander gets a fresh connection attempt. A
						// failure or exception skips it quietly until the next pass, and a success
						// registers the commander.
						if (dcmCommander == null) {
							dcmCommander = new DcmCommander(
									new NMViewWaitDcm());

							try {
								if (!dcmCommander.connectToDcm(server.getIp(),
										server.getPort(), server.isTls())) {
									continue;
								}
							} catch (Exception e) {
								continue;
							}

							server.setStatus(true);
							
							dcmCommander.getDcmView().setServer(server);
							
							dcmCommanderManager.addDcmCommander(dcmCommander);
						} else {
							// Status is tracked on the commander's own Server object, not on the
							// tree node.
							server = dcmCommander.getDcmView().getServer();
							
							try {
								try {
									// A trap is sent only when the live connection state differs
									// from the stored one.
									boolean status = dcmCommander.isConnect();
									
									if (status != server.getStatus()) {
										server.setStatus(status);
										
										sendSnmp(String.format(MESSAGES.getString("Application.snmp.dcmStatusFormat"),
												server.getIp(), server.getStatus()));
									}
								} catch (InterruptedException e) {
									// An interrupted status check counts as disconnected, and a
									// trap is sent if the server was marked up.
									if (server.getStatus()) {
										server.setStatus(false);
										
										sendSnmp(String.format(MESSAGES.getString("Application.snmp.dcmStatusFormat"),
												server.getIp(), server.getStatus()));
									}
								}
							} catch (IOException e) {
								// A failed trap send is logged and does not stop the pass.
								Application.logException(e);
							}
						}
					}

					// The runnable reschedules itself 30 s after each pass ends, so passes never
					// overlap on the single scheduler thread; a pass that ends after a stop schedules none.
					synchronized (Application.class) {
						if (monitorDcmStatusFuture != null) {
							monitorDcmStatusFuture = monitorDcmStatusScheduler.schedule(
									monitorDcmStatusRunnable, 30, TimeUnit.SECONDS);
						}
					}
				}
			};
		}
		
		// Because monitorDcmStatusFuture is non-null from here on, each pass knows to schedule the
		// next.
		monitorDcmStatusFuture = monitorDcmStatusScheduler.schedule(
				monitorDcmStatusRunnable, 3, TimeUnit.SECONDS);
	}
	
	/**
	 * Stops the monitor; it does nothing when the monitor is not active.
	 */
	public static synchronized void stopMonitorDcmStatus() {
		if (monitorDcmStatusFuture == null) {
			return;
		}
		
		// cancel(true) interrupts a pass in progress. Clearing the future makes the pass's
		// reschedule check skip, so no further pass is queued.
		monitorDcmStatusFuture.cancel(true);
		monitorDcmStatusFuture = null;
	}

    /**
     * Looks only at the active page of the active window; a null view ID gives false.
     */
    public static boolean viewIsOpened(String viewId, String secondaryId) {
		if (viewId == null) {
			return false;
		} else if (PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().findViewReference(viewId, secondaryId) != null) {
			return true;
		} else {
			return false;
		}	
	}
  
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 */
	public Object start(IApplicationContext context) {
		// The display is created before anything else, since the workbench runs on it.
		Display display = PlatformUI.createDisplay();
		// Generation 1 restores no workbench layout (ApplicationWorkbenchAdvisor.initialize); the 4.x
		// platform takes that only from this property, read before the advisor runs.
		if (getGeneration() == 1) {
			System.setProperty("persistState", "false");
		}
		
		try {
			// Blocks until the workbench closes. A restart request maps to EXIT_RESTART, and
			// anything else maps to EXIT_OK.
			int returnCode = PlatformUI.createAndRunWorkbench(display,
					new ApplicationWorkbenchAdvisor());
			
			if (returnCode == PlatformUI.RETURN_RESTART) {
				return IApplication.EXIT_RESTART;
			} else {
				return IApplication.EXIT_OK;
			}
		} finally {
			// The display is disposed on every way out, including exceptions.
			display.dispose();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 */
	public void stop() {
		// Closes the workbench on its own UI thread, doing nothing when no workbench is returned
		// or its display is already disposed.
		final IWorkbench workbench = PlatformUI.getWorkbench();
		
		if (workbench == null) {
			return;
		}
		
		final Display display = workbench.getDisplay();
		display.syncExec(new Runnable() {
		@Override
			public void run() {
				if (!display.isDisposed()) {
					workbench.close();
				}
			}		
		});
	}
}
