/*
 * Runs a report-issue wizard that gathers diagnostic data into an SPM_LOG folder under a
 * destination the user picks. addPages builds four pages, and getNextPage skips the node and DCM
 * pages according to the issue types checked on the first page. performFinish then handles each
 * checked type in turn: the IPMI node diagnosis, the last two days of DCM action log, or system
 * properties, memory figures and the platform and application logs. Each step writes its own file
 * into that folder and may set a failure code that chooses the closing message.
 */
package com.velvera.nmview.wizard;

import com.intel.dcm.intf.wsdl.ActionLogType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.nodes.Server;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.composites.DiagnosisIpmiNodeComposite;
import com.velvera.nmview.ipmi.IpmiNodeStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class ReportIssueWizard extends Wizard {

	

	/**
	 * Created in addPages and shared by page navigation and performFinish.
	 */
	protected CheckIssueTypesPage	checkIssueTypePage;
	protected ChooseDestinationPage	chooseDestinationPage;
	protected NodeIssuePage	nodeIssuePage;
	protected DcmIssuePage dcmIssuePage;

	public ReportIssueWizard(){
		super();
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		checkIssueTypePage =	new CheckIssueTypesPage();
		chooseDestinationPage = new ChooseDestinationPage();
		nodeIssuePage = new NodeIssuePage();
		dcmIssuePage = new DcmIssuePage(); 
		addPage(checkIssueTypePage);
		addPage(chooseDestinationPage);
		addPage(nodeIssuePage);
		addPage(dcmIssuePage);
		checkIssueTypePage.init();
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if(page == chooseDestinationPage){
			if(checkIssueTypePage.isIpmiNodeIssue()){
				return nodeIssuePage;
			}else if(checkIssueTypePage.isDcmIssue()){
				return dcmIssuePage;
			}else{
				return null;
			}
		}else if(page == nodeIssuePage){
			if(checkIssueTypePage.isDcmIssue()){
				return dcmIssuePage;
			}else{
				return null;
			}
		}else{
			return super.getNextPage(page);
		}
	}
	@Override
	public String getWindowTitle() {
		return Application.MESSAGES.getString("ReportIssueWizard.title");
	}

	@Override
	public boolean performFinish() {
		// 0 means success, 1 folder, 2 node, 3 DCM, 4 SPM logs. Every checked step still runs
		// after a failure, and a later failure overwrites the code, so only the last failing step
		// is reported.
		int failStep = 0;
		File folder = new File(chooseDestinationPage.getDestinationFolder()+File.separator+"SPM_LOG");
		// An existing path that is not a directory counts as a failure, just like a failed mkdirs.
		if(!folder.exists()){
			if(!folder.mkdirs()){
				failStep = 1;
			}
		}else{
			if(!folder.isDirectory()){
				failStep = 1;
			}
		}

		if(checkIssueTypePage.isIpmiNodeIssue()){
			String ip = 	nodeIssuePage.getIP();
			String id =		nodeIssuePage.getID();
			String pw = 	nodeIssuePage.getPassword();

			IpmiNodeStatus ipmiNodeStatus = DiagnosisIpmiNodeComposite.diagnoseNode(ip, id, pw);
			String ipmiLog = ipmiNodeStatus.detail;
			// A null detail is treated as a failed diagnosis and no IPMI_NODE file is written.
			if(ipmiLog != null){
				File nodeFile = new File(folder.getPath() + File.separator + "IPMI_NODE");
				try {
					PrintStream printStream = new PrintStream(new FileOutputStream(nodeFile));
					printStream.println(ipmiLog);
					printStream.close();
				} catch (FileNotFoundException e) {
					failStep = 2;
					Application.logException(e);
				}
			}else{
				failStep = 2;
			}
		}
		if(checkIssueTypePage.isDcmIssue()){
			try{
				Server dcm = dcmIssuePage.getServer();
				// An existing commander for that IP is reused; otherwise a new one connects with
				// the server's port and TLS setting and gets the server attached to its view.
				DcmCommander dcmCommander = Application.getDcmCommanderManager().getDcmCommander(dcm.getIp());
				if(null == dcmCommander){
					dcmCommander = new DcmCommander(new NMViewWaitDcm());
					dcmCommander.connectToDcm(dcm.getIp(), dcm.getPort(), dcm.isTls());
					dcmCommander.getDcmView().setServer(dcm);
				}
				Calendar startTime = Calendar.getInstance();
				Calendar endTime = Calendar.getInstance();
				// Example: finishing at noon on day N requests records from noon on day N-2 up to
				// now.
				startTime.add(Calendar.DATE, -2);
				String[] logs = dcmCommander.getActionLogRecords(ActionLogType.ALL, startTime, endTime, false);
				File dcmFile = new File(folder.getPath() + File.separator + "DCM");
				PrintStream printStream = new PrintStream(new FileOutputStream(dcmFile));
				for(String line:logs){
					printStream.println(line);
				}
				printStream.close();
			} catch(Exception e){
				failStep = 3;
				Application.logException(e);
			}
		}
		if(checkIssueTypePage.isSpmIssue()){
			try {
				File sysFile = new File(folder.getPath() + File.separator + "system.properties");
				PrintStream printStream = new PrintStream(new FileOutputStream(sysFile));
				Properties properties = System.getProperties();
				Iterator<Object> propertyIterator = properties.keySet().iterator();
				while(propertyIterator.hasNext()){
					String property = (String)propertyIterator.next();
					// "\r\n" is replaced before the lone "\r" and "\n" so a Windows line break
					// becomes one space. The extra "\n" leaves a blank line between entries.
					printStream.println(property + "=" + properties.getProperty(property).replace("\r\n", " ").replace("\r", " ").replace("\n", " ") + "\n");
				}
				Runtime runTime = Runtime.getRuntime();
				
				// Memory figures come from Runtime and are in bytes.
				printStream.println(Application.MESSAGES.getString("AboutDialog.tableItem.freeMemory") + "=" + runTime.freeMemory()+"\n");
				printStream.println(Application.MESSAGES.getString("AboutDialog.tableItem.maxMemory") + "=" + runTime.maxMemory()+"\n");
				printStream.println(Application.MESSAGES.getString("AboutDialog.tableItem.totalMemory") + "=" + runTime.totalMemory()+"\n");
				

				printStream.close();

				// Each log is copied only if it exists as a regular file; the whole file is read
				// into one buffer sized by available() and decoded as UTF-8.
				if(new File(Application.PLATFORM_LOG_FILE).isFile()){
					File platformFile = new File(folder.getPath() + File.separator + "platform.log");
					printStream = new PrintStream(new FileOutputStream(platformFile));
					FileInputStream platformLogInputStream = new FileInputStream(Application.PLATFORM_LOG_FILE);
					byte []platformLogFileData = new byte[platformLogInputStream.available()];
					platformLogInputStream.read(platformLogFileData);
					platformLogInputStream.close();
					printStream.println(new String(platformLogFileData, "UTF-8"));
					printStream.close();
				}
				if(new File(Application.APPLICATION_LOG_FILE).isFile()){
					File appFile =new File(folder.getPath() + File.separator + "application.log");
					printStream = new PrintStream(new FileOutputStream(appFile));
					FileInputStream applicationLogInputStream = new FileInputStream(Application.APPLICATION_LOG_FILE);
					byte []applicationLogFileData = new byte[applicationLogInputStream.available()];
					applicationLogInputStream.read(applicationLogFileData);
					applicationLogInputStream.close();
					printStream.println(new String(applicationLogFileData, "UTF-8"));
					printStream.close();
				}
			} catch (FileNotFoundException e) {
				failStep = 4;
				Application.logException(e);
			} catch (IOException e) {
				failStep = 4;
				Application.logException(e);
			}
		}
		// Returning true lets the wizard close, while false keeps it open after the error dialog.
		if(failStep == 0){
			Application.messageDialog(3,Application.MESSAGES.getString("ReportIssueWizard.message.doneToSaveLogs") + " " + folder.getPath(),null);
			return true;
		}else{
			if(failStep == 1){
				Application.messageDialog(2, Application.MESSAGES.getString("ReportIssueWizard.errorMessage.failCreateLogFolder"),null);
			}else if(failStep == 2){
				Application.messageDialog(2, Application.MESSAGES.getString("ReportIssueWizard.errorMessage.failDiagnoseNode"),null);
			}else if(failStep == 3){
				Application.messageDialog(2, Application.MESSAGES.getString("ReportIssueWizard.errorMessage.failGetDcmLog"),null);
			}else if(failStep == 4){
				Application.messageDialog(2, Application.MESSAGES.getString("ReportIssueWizard.errorMessage.failGetSpmLog"),null);
			}
			return false;
		}
	}
}
