package com.velvera.nmview.composites;

import com.velvera.ipmi.ACPIInfo;
import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.DeviceInfo;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMICMMOEMCommand;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMII2CPMBusCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMIMessagingCommand;
import com.velvera.ipmi.IPMINM20Command;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;
import com.velvera.jdcm.nodes.DcmGroup;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.views.DcmView;
import com.velvera.jhierarchy.managers.NodeManager;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jutility.message.MessageManager;
import com.velvera.nmview.Application;
import com.velvera.nmview.dialogs.DiagnosisIpmiNodeDetailDialog;
import com.velvera.nmview.dialogs.DiagnosisIpmiNodeTitleAreaDialog;
import com.velvera.nmview.dialogs.UsersPasswordDialog;
import com.velvera.nmview.ipmi.IpmiNodeStatus;
import com.velvera.nmview.views.DcmServerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DiagnosisIpmiNodeComposite extends Composite {
    private static String     hex                             = Application.MESSAGES.getString("unit.hexadecimal");
    private static String     watt                            = Application.MESSAGES.getString("unit.watt");

    private Text              detailText;
    private Combo             ipmiNodeIpCombo;
    private Text              userIdtext;
    private Text              passwordtext;

    private Label             nmSupport;
    private Label             nmVersion;
    private Label             nmFirmwareVersion;
    private Label             ipmiVersion;
    private Label             ipmiFirmwareReversion;
    private Label             nmStatus;
    private Label             globalPowerStatistics;
    private Label             pState;
    private Label             tState;
    private Label             acpiStatus;
    private Label             pmBusSlaveAddress;
    private Label             pmBusAcInput;
    private Button            detailButton;
    private Button            tryFixButton;

    private Map<?, ?>[]       maps;
    private Map<String, IpmiNodeStatus> // <IP, IpmiNodeStatus>
                              nodeStatusMap;
    private IpmiNodeStatus    ipmiNodeStatus;

    static public IpmiNodeStatus diagnoseNode(String ip, String userId, String password) {
        IpmiNodeStatus ipmiNodeStatus = new IpmiNodeStatus();
        if (ip.length() == 0) {
            ipmiNodeStatus.errorNo = IpmiNodeStatus.IP_EMPTY;
            return ipmiNodeStatus;
        }
        if (ip.split("\\.").length != 4 ||
            ip.lastIndexOf(".") == (ip.length() - 1)) {
            ipmiNodeStatus.errorNo = IpmiNodeStatus.INVALID_IP_FORMAT;
            return ipmiNodeStatus;
        }
        try {
            InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            ipmiNodeStatus.errorNo = IpmiNodeStatus.CANNOT_CONNECT_TO_IP;
            ipmiNodeStatus.exception = e;
            return ipmiNodeStatus;
        }
        if (userId.length() == 0) {
            ipmiNodeStatus.errorNo = IpmiNodeStatus.USER_ID_EMPTY;
            return ipmiNodeStatus;
        }
        if (password.length() == 0) {
            ipmiNodeStatus.errorNo = IpmiNodeStatus.PASSWORD_EMPTY;
            return ipmiNodeStatus;
        }
        ipmiNodeStatus.userId = userId;
        ipmiNodeStatus.password = password;

        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(ip);
        config.setUserName(userId);
        config.setPassword(password);
        config.setPrivilege((byte) 4);

        ISessionController controller = IPMIVersion.getSessionController(config);
        if (controller == null) {
            ipmiNodeStatus.errorNo = IpmiNodeStatus.FAULT_CONNECT;
            return ipmiNodeStatus;
        }

        IPMIInterface rmcp = controller.startup(config);
        if (rmcp == null) {
            ipmiNodeStatus.errorNo = IpmiNodeStatus.INVALID_ID_PASSWORD;
            return ipmiNodeStatus;
        }
        IPMICMMOEMCommand cmmOEMCommand = new IPMICMMOEMCommand(rmcp);

        IPMISDRCommand sdrCommand = new IPMISDRCommand(rmcp);
        SDRRecordC0h_NMOEMSDR nmSDR = null;
        try {
            nmSDR = sdrCommand.getNMSDR();
        } catch (Exception e) {
            ipmiNodeStatus.exception = e;
        }

        IPMIDCMOEMCommand dcmOEMCommand = null;
        IPMINM20Command nm20Command = null;
        if (nmSDR != null &&
            nmSDR.isIPMB()) {
            IPMB ipmb = new IPMB(rmcp);
            ipmb.setAddress(nmSDR.getSlaveAddress());
            ipmb.setChannel(nmSDR.getChannel());
            ipmb.setIpmbType(0);

            dcmOEMCommand = new IPMIDCMOEMCommand(ipmb);
            nm20Command = new IPMINM20Command(ipmb);
        } else {
            dcmOEMCommand = new IPMIDCMOEMCommand(rmcp);
            nm20Command = new IPMINM20Command(rmcp);
        }

        //NM support
        IPMIDCMOEMCommand.NodeManagerVersion version = null;
        try {
            version = dcmOEMCommand.getNodeManagerVersion();
        } catch (Exception e) {
            ipmiNodeStatus.exception = e;
        }

        ipmiNodeStatus.detail = "------ " + ip + " ------" + "\n" + "\n";

        ipmiNodeStatus.detail += Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.detectNM") + "\n";
        if (version != null) {
            ipmiNodeStatus.supportNM = true;
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.supportNM") + "\n";
        } else {
            ipmiNodeStatus.supportNM = false;
            ipmiNodeStatus.errorNo = IpmiNodeStatus.NOT_SUPPORT_NM;
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.notSupportNM") + "\n";
        }
        ipmiNodeStatus.detail += "\n" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.getNMVersion") + "\n";
        if (version == null) {
            ipmiNodeStatus.detail += Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.failGetNMVersion") + "\n";
        } else {
            ipmiNodeStatus.detail += "\t" +
                           Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.nmVersion") + " = ";

            if (version.nodeManagerVersion == 1) ipmiNodeStatus.nmVersion = "1.0";
             else if (version.nodeManagerVersion == 2) ipmiNodeStatus.nmVersion = "1.5";
             else if (version.nodeManagerVersion == 3) ipmiNodeStatus.nmVersion = "2.0";
             else if (version.nodeManagerVersion == 4) ipmiNodeStatus.nmVersion = "2.5";
             else if (version.nodeManagerVersion == 5) ipmiNodeStatus.nmVersion = "3.0";
             else if (version.nodeManagerVersion == 6) ipmiNodeStatus.nmVersion = "4.0";
             else if (version.nodeManagerVersion == 7) ipmiNodeStatus.nmVersion = "5.0";
             else if (version.nodeManagerVersion == 8) ipmiNodeStatus.nmVersion = "6.0";
             else {
                 ipmiNodeStatus.nmVersion = Application.MESSAGES.getString("common.unknown");
             }

            ipmiNodeStatus.detail += ipmiNodeStatus.nmVersion + "\n";

            ipmiNodeStatus.detail += "\t" +
                           Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.nmFirmwareVersion") + " = ";

            ipmiNodeStatus.nmFirmwareVersion = version.majorFirmwareRevision + "." + ByteUtility.byteToHex(version.minorFirmwareRevision);
            ipmiNodeStatus.detail += ipmiNodeStatus.nmFirmwareVersion + "\n";
        }

        //IPMI version
        IPMIGlobalCommand globalCommand = new IPMIGlobalCommand(rmcp);
        DeviceInfo device = globalCommand.getDevice();
        ipmiNodeStatus.detail += "\n" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.getIpmiVersion") + "\n";
        if (device == null) {
            ipmiNodeStatus.detail += Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.failGetIpmiVersion") + "\n";
        } else {
            ipmiNodeStatus.ipmiVersion = (device.getIPMIVersion() == 2 ? "2.0" : "Unknown");
            if (device.usingAuxiliaryFWVesion) {
                ipmiNodeStatus.ipmiFirmwareRevision = ByteUtility.byteToHex(device.getFirmwareRevision1()) +
                               '.' +
                               ByteUtility.byteToHex(device.getFirmwareRevision2()) +
                               '.' +
                               ByteUtility.byteToHex(device.auxiliaryFirmwareRevisionInfo[0]);
            } else {
                ipmiNodeStatus.ipmiFirmwareRevision = ByteUtility.byteToHex(device.getFirmwareRevision1()) +
                               '.' +
                               ByteUtility.byteToHex(device.getFirmwareRevision2());
            }

            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.ipmiVersion") + " = "
                           + ipmiNodeStatus.ipmiVersion + "\n";
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.ipmiFirmwareRevision")
                           + " = " + ipmiNodeStatus.ipmiFirmwareRevision + "\n";

            byte[] SystemGUID = IPMIMessagingCommand.getSystemGUIDByIP(config.getIp());
            if (!IPMIMessagingCommand.isCMMGUID(SystemGUID) &&
                !IPMIMessagingCommand.isPepperconGUID(SystemGUID) &&
                !IPMIMessagingCommand.isPepperconNoneKVMGUID(SystemGUID)) {
                IPMIMessagingCommand.isSIMBL(SystemGUID);
            }
        }

        //Node Manager status
        IPMIDCMOEMCommand.NodeManagerStatistics statistics = null;
        try {
            statistics = dcmOEMCommand.getNodeManagerStatistics((byte) 1, (byte) 0, (byte) 0);
        } catch (Exception e) {
            ipmiNodeStatus.exception = e;
        }

        ipmiNodeStatus.detail += "\n" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.getNMStatus") + "\n";
        if (statistics == null) {
            ipmiNodeStatus.detail += Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.failGetNMStatus") + "\n";
        } else {
            if ((statistics.domainIdAndPolicyState & 0x10) == 0x10) {
                ipmiNodeStatus.nmStatus = true;
                ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.nmEnabled") + "\n";
            } else {
                ipmiNodeStatus.nmStatus = false;
                ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.nmDisabled") + "\n";
            }
        }

        //Global Power Statistics
        String unitV = Application.MESSAGES.getString("unit.voltage");
        String unitA = Application.MESSAGES.getString("unit.ampere");
        statistics = null;
        try {
            statistics = dcmOEMCommand.getNodeManagerStatistics((byte) 1, (byte) 0, (byte) -1);
        } catch (Exception e) {
            ipmiNodeStatus.exception = e;
        }

        ipmiNodeStatus.detail += "\n" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.getGlobalStatistics") + "\n";
        if (statistics == null) {
            ipmiNodeStatus.detail += Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.failGetGlobalPowerStatistics") + "\n";
        } else {
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("common.current") + " = " + ByteUtility.twoBytesToInt(statistics.current) + watt + "\n";
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("common.minimum") + " = " + ByteUtility.twoBytesToInt(statistics.minimum) + watt + "\n";
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("common.maximum") + " = " + ByteUtility.twoBytesToInt(statistics.maximum) + watt + "\n";
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("common.average") + " = " + ByteUtility.twoBytesToInt(statistics.average) + watt + "\n";
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("common.time") + " = " + ByteUtility.fourByteToDateFormat2(statistics.timeStamp) + "\n";
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("common.reportPeriod") + " = " + ByteUtility.twoBytesToInt(statistics.statisticsReportingPeriod) + " " + Application.MESSAGES.getString("unit.second") + "\n";
            if ((statistics.domainIdAndPolicyState & 0x10) == 0x10) {
                ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.nmEnabled") + "\n";
            } else {
                ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.nmDisabled") + "\n";
            }
            if ((statistics.domainIdAndPolicyState & 0x40) == 0x40) {
                ipmiNodeStatus.globalPowerStatisticsStatus = true;
            } else {
                ipmiNodeStatus.globalPowerStatisticsStatus = false;
            }
            ipmiNodeStatus.detail += "\t" + (ipmiNodeStatus.globalPowerStatisticsStatus?
                           Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.result.measurementInProgress") : Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.result.measurementSuspended"))
                           + "\n";
        }

        //Policy 0 Statistics
        statistics = null;
        try {
            statistics = dcmOEMCommand.getNodeManagerStatistics((byte) 1, (byte) 0, (byte) 0);
        } catch (Exception e) {
            ipmiNodeStatus.exception = e;
        }

        ipmiNodeStatus.detail += "\n" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.getPolicy0Statistics") + "\n";
        if (statistics == null) {
            ipmiNodeStatus.detail += Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.failGetPolicy0PowerStatistics") + "\n";
        } else {
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("common.current") + " = " + ByteUtility.twoBytesToInt(statistics.current) + watt + "\n";
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("common.minimum") + " = " + ByteUtility.twoBytesToInt(statistics.minimum) + watt + "\n";
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("common.maximum") + " = " + ByteUtility.twoBytesToInt(statistics.maximum) + watt + "\n";
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("common.average") + " = " + ByteUtility.twoBytesToInt(statistics.average) + watt + "\n";
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("common.time") + " = " + ByteUtility.fourByteToDateFormat2(statistics.timeStamp) + "\n";
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("common.reportPeriod") + " = " + ByteUtility.twoBytesToInt(statistics.statisticsReportingPeriod) + " " + Application.MESSAGES.getString("unit.second") + "\n";
            if ((statistics.domainIdAndPolicyState & 0x10) == 0x10) {
                ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.nmEnabled") + "\n";
            } else {
                ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.nmDisabled") + "\n";
            }
            if  ((statistics.domainIdAndPolicyState & 0x40) == 0x40) {
                ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.result.measurementInProgress") + "\n";
            } else {
                ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.result.measurementSuspended") + "\n";
            }
        }

        //P/T state
        ipmiNodeStatus.detail += "\n" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.getPTState") + "\n";
        byte[] maxAllowedCPU_P_T_State = null;
        try {
            maxAllowedCPU_P_T_State = dcmOEMCommand.getMaxAllowedCPU_P_T_State((byte) 0);
        } catch (Exception e) {
            ipmiNodeStatus.exception = e;
        }
        byte[] numberOf_P_T_StateRequest = null;
        try {
            numberOf_P_T_StateRequest = dcmOEMCommand.getNumberOf_P_T_StateRequest((byte) 0);
        } catch (Exception e) {
            ipmiNodeStatus.exception = e;
        }
        if (maxAllowedCPU_P_T_State != null &&
            numberOf_P_T_StateRequest != null) {
            ipmiNodeStatus.pStateNum = numberOf_P_T_StateRequest[0];
            ipmiNodeStatus.tStateNum = numberOf_P_T_StateRequest[1];
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.currentPState") + " = " + maxAllowedCPU_P_T_State[0] + "\n";
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.currentTState") + " = " + maxAllowedCPU_P_T_State[1] + "\n";
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.numberOfPState") + " = " + ipmiNodeStatus.pStateNum + "\n";
            ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.numberOfTState") + " = " + ipmiNodeStatus.tStateNum + "\n";
        } else {
            ipmiNodeStatus.detail += Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.failGetPTState") + "\n";
        }

        //ACPI state
        ipmiNodeStatus.detail += "\n" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.getAcpiStatus") + "\n";
        ACPIInfo ai = globalCommand.getACPI();
        ipmiNodeStatus.acpiStatus = ai.getSystemStateInfo();
        ipmiNodeStatus.detail += "\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.acpiStatus") + " : " + ipmiNodeStatus.acpiStatus + "\n";

        //PMBUS
        ipmiNodeStatus.detail += "\n"
                   + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.getPmbus")
                   + "\n";
        IPMII2CPMBusCommand i2cpmBusCommand = new IPMII2CPMBusCommand(null);
        i2cpmBusCommand.setIPMIInterface(rmcp);
        i2cpmBusCommand.detectBusID();
        try {
            i2cpmBusCommand.isUseOEMPsuCmd = i2cpmBusCommand.checkOEMGetPSUInfoCommand();
        } catch (Exception e) {
            ipmiNodeStatus.exception = e;
        }
        if (i2cpmBusCommand.isUseOEMPsuCmd) {
            i2cpmBusCommand.detectSlaveAddressWithPsuIndex();
        } else {
            i2cpmBusCommand.detectSlaveAddress();
        }

        if (i2cpmBusCommand.getBusID() == 0) {
            ipmiNodeStatus.detail += Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.failDetectBusId") + "\n";
        } else if (i2cpmBusCommand.getAvailableSlaveAddrs() == null) {
            ipmiNodeStatus.detail += Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.failDetectSlaveAddress") + "\n";
        } else {
            String unitRPM = Application.MESSAGES.getString("unit.rpm");
            String nline = "";
            for (int i = 0; i < i2cpmBusCommand.getAvailableSlaveAddrs().length; i++) {
                if (i > 0) {
                    ipmiNodeStatus.detail += "\n";
                }
                nline = "";
                int module = 0;
                byte slaveAddr = i2cpmBusCommand.getAvailableSlaveAddrs()[i];
                module = i2cpmBusCommand.getModule(slaveAddr);
                if (module != 0) {
                    nline = "[Module " + module + "]";
                }
                if (i2cpmBusCommand.getAvailablePsuIndexs() != null) {
                    String dtPSUID = ByteUtility.byteToHex(i2cpmBusCommand.getAvailablePsuIndexs()[i]);
                    module = Integer.parseInt(dtPSUID, 10);
                    nline = "[Module " + module + "]";
                }

                i2cpmBusCommand.setSlaveAddr(slaveAddr);

                if (i2cpmBusCommand.getAvailablePsuIndexs() != null) {
                    i2cpmBusCommand.setPsuIndex(i2cpmBusCommand.getAvailablePsuIndexs()[i]);
                }

                ipmiNodeStatus.pmbusSlaveAddress = ByteUtility.byteToHex(slaveAddr);

                IPMII2CPMBusCommand.PMBusHealth pmbusHealth = null;
                try {
                    pmbusHealth = i2cpmBusCommand.getAll();
                } catch (Exception e) {
                    ipmiNodeStatus.exception = e;
                    continue;
                }
                ipmiNodeStatus.pmbusAcInput = pmbusHealth.getACInputPower() + "";

                ipmiNodeStatus.detail
                               += "\t["
                                  + Application.MESSAGES.getString("common.slaveAddress")
                                  + " = "
                                  + ipmiNodeStatus.pmbusSlaveAddress
                                  + hex
                                  + "] " + nline + "\n";
                ipmiNodeStatus.detail
                               += "\t"
                                  + Application.MESSAGES.getString("common.status")
                                  + " : " + pmbusHealth.getStatus()
                                  + "\n";

                ipmiNodeStatus.detail
                               += "\t"
                                  + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.acInputVoltage")
                                  + " = "
                                  + pmbusHealth.doubleToString(pmbusHealth.getACInputVoltage())
                                  + unitV + "\n";
                ipmiNodeStatus.detail
                               += "\t"
                                  + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.acInputCurrent")
                                  + " = "
                                  + pmbusHealth.doubleToString(pmbusHealth.getACInputCurrent())
                                  + unitA + "\n";
                ipmiNodeStatus.detail
                               += "\t"
                                  + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.dc12vOutputVoltage")
                                  + " = "
                                  + pmbusHealth.doubleToString(pmbusHealth.getDC12VOutputVoltage())
                                  + unitV + "\n";
                ipmiNodeStatus.detail
                               += "\t"
                                  + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.dc12vOutputCurrent")
                                  + " = "
                                  + pmbusHealth.doubleToString(pmbusHealth.getDC12VOutputCurrent())
                                  + unitA + "\n";

                ipmiNodeStatus.detail
                               += "\t"
                                  + Application.MESSAGES.getString("common.temperature")
                                  + " 1"
                                  + " = "
                                  + showCandF(pmbusHealth.getTemperature1())
                                  + "\n";
                ipmiNodeStatus.detail
                               += "\t"
                                  + Application.MESSAGES.getString("common.temperature")
                                  + " 2"
                                  + " = "
                                  + showCandF(pmbusHealth.getTemperature2())
                                  + "\n";
                ipmiNodeStatus.detail
                               += "\t" + Application.MESSAGES.getString("common.fan")
                                  + " 1"
                                  + " = "
                                  + (int) pmbusHealth.getFan1()
                                  + " " + unitRPM + "\n";
                // fan 2 is not shown for 721 power supply modules
                if (pmbusHealth.isPwsModuleNumber &&
                                pmbusHealth.getPWSModuleNumber().indexOf("721") == -1) {
                    ipmiNodeStatus.detail
                                   += "\t" + Application.MESSAGES.getString("common.fan")
                                      + " 2"
                                      + " = "
                                      + (pmbusHealth.isFan2? ((int) pmbusHealth.getFan2() + " " + unitRPM) : "")
                                      + "\n";
                }
                ipmiNodeStatus.detail
                               += "\t"
                                  + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.dc12vOutputPower")
                                  + " = "
                                  + pmbusHealth.getDC12VOutputPower() + watt
                                  + "\n";
                ipmiNodeStatus.detail
                               += "\t"
                                  + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.acInputPower")
                                  + " = "
                                  + pmbusHealth.getACInputPower() + watt
                                  + "\n";
                ipmiNodeStatus.detail
                               += "\t"
                                  + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.pmbusRevision")
                                  + " = "
                                  + pmbusHealth.getPMBusRevision()
                                  + "\n";
                ipmiNodeStatus.detail
                               += "\t"
                                  + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.pwsSerialNumber")
                                  + " = "
                                  + pmbusHealth.getPWSSerialNumber().trim()
                                  + "\n";
                ipmiNodeStatus.detail
                               += "\t"
                                  + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.pwsModuleNumber")
                                  + " = "
                                  + pmbusHealth.getPWSModuleNumber().trim()
                                  + "\n";
                ipmiNodeStatus.detail
                               += "\t"
                                  + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.pwsRevision")
                                  + " = "
                                  + pmbusHealth.getPWSRevision().trim()
                                  + "\n";
            }// close FOR
        }

        //SDR record
        ipmiNodeStatus.detail += "\n" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.getNmSdr") + "\n";
        if (nmSDR == null) {
            ipmiNodeStatus.detail += Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.notSupportNM") + "\n";
        } else {
            ipmiNodeStatus.detail += nmSDR.toString();
        }

        //Get device ID
        ipmiNodeStatus.detail += "\n" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.getNmDeviceId") + "\n";
        DeviceInfo dev = null;
        try {
            dev = nm20Command.getDeviceID();
        } catch (Exception e) {
            ipmiNodeStatus.exception = e;
        }
        if (dev == null) {
            ipmiNodeStatus.detail += Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.notSupportNM") + "\n";
        } else {
            ipmiNodeStatus.detail += dev.toNM20ReadableString();
        }

        //Get Device Self Test Result
        ipmiNodeStatus.detail += "\n" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.getNmSelfTest") + "\n";
        byte[] str = null;
        try {
            str = nm20Command.getSelfTestResults();
        } catch (Exception e) {
            ipmiNodeStatus.exception = e;
        }
        if (str == null) {
            ipmiNodeStatus.detail += Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.notSupportNM") + "\n";
        } else {
            ipmiNodeStatus.detail += "\t" + nm20Command.selfTestResultToString(str) + "\n";
        }

        //Get Node Manager mode
        ipmiNodeStatus.detail += "\n" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.getNmMode") + "\n";
        if (version == null || dev == null) {
            ipmiNodeStatus.detail += Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.notSupportNM") + "\n";
        } else if ((byte) (dev.firmwareRevision1 & 0x80) == (byte) 0x80) {
            ipmiNodeStatus.detail += "\t" + "ME is in RECOVERY (update) mode" + "\n";
        } else {
            ipmiNodeStatus.detail += "\t" + "ME is in NORMAL mode" + "\n";
        }

        //OEM Get Power Consumption
        ipmiNodeStatus.detail += "\n" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.oemGetPower") + "\n";
        IPMINM20Command nm20CommandRAW = new IPMINM20Command(cmmOEMCommand.getIPMIInterface());
        int getPowerConsumption = -1;
        try {
            getPowerConsumption = nm20CommandRAW.oemGetPowerConsumption();
        } catch (Exception e) {
            ipmiNodeStatus.exception = e;
        }
        ipmiNodeStatus.detail += "\t" + getPowerConsumption + " watts" + "\n";

        //OEM Get Inlet Temperature
        ipmiNodeStatus.detail += "\n" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.oemGetTemperature") + "\n";
        try {
            getPowerConsumption = nm20CommandRAW.oemGetInletTemperature();
        } catch (Exception e) {
            ipmiNodeStatus.exception = e;
        }
        ipmiNodeStatus.detail += "\t" + getPowerConsumption + " (c)" + "\n";

        //NM policies
        ipmiNodeStatus.detail += "\n" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.getNmPolicies") + "\n";
        if (version != null) {
            int NoOfPolicy;
            int totalPolicies = 0;
            IPMINM20Command.NodeManagerPolicy policy = null;
            byte[] domains = { 0, 1, 2 };

            domainLoop: for (int i = 0; i < domains.length; i++) {
                byte count = 0;
                byte specificPolicyId = 0;
                while (true) {
                    try {
                        policy = nm20Command.getNodeManagerPolicy(domains[i], specificPolicyId);
                        ipmiNodeStatus.detail += "=============================================" + "\n";
                        ipmiNodeStatus.detail += "Domain ID = " + (domains[i] & 0xff) + " , Policy ID = " + (specificPolicyId & 0xff) + "\n";
                        ipmiNodeStatus.detail += "=============================================" + "\n";
                        ipmiNodeStatus.detail += printPolicy(policy);
                        count++;
                        specificPolicyId++;
                        totalPolicies++;
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        continue domainLoop;
                    } catch (IPMIException e) {
                        // completion code 0x80: the reply carries the next valid policy id and the policy count
                        if (e.getIPMIMessage().completionCode == -128) {
                            byte nextValidPolicyId = e.getIPMIMessage().data[3];
                            NoOfPolicy = e.getIPMIMessage().data[4];
                            if (count != NoOfPolicy) {
                                specificPolicyId = nextValidPolicyId;
                                continue;
                            }
                        }
                        continue domainLoop;
                    }
                }
            }
            ipmiNodeStatus.detail += "\n" + "Total Policies = " + totalPolicies + "\n";
        } else {
            ipmiNodeStatus.detail += Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.notSupportNM") + "\n";
        }
        controller.closeSession();
        return ipmiNodeStatus;
    }

    static private String printPolicy(IPMINM20Command.NodeManagerPolicy policy) {
        StringBuffer sb = new StringBuffer();
        sb.append("Values: " + "\n");
        sb.append("Power Limit                 = " + ByteUtility.twoBytesToIntLSB(policy.powerLimit) + " w" + "\n");
        sb.append("Correction Time limit       = " + ByteUtility.fourBytesToIntByLSBFirst(policy.correctionTimeLimit) + " ms" + "\n");
        sb.append("Statistics Reporting Period = " + ByteUtility.twoBytesToIntLSB(policy.statisticsReportingPeriod) + " s" + "\n");
        sb.append("Policy Trigger Limit        = " + ByteUtility.twoBytesToIntLSB(policy.policyTriggerLimit) + "\n");

        sb.append("Domain ID:" + "\n");
        if ((policy.domainIDAndPolicyState & 0x0f) == 0) {
            sb.append("    Entire platform" + "\n");
        } else if ((policy.domainIDAndPolicyState & 0x0f) == 1) {
            sb.append("    CPU subsystem" + "\n");
        } else if ((policy.domainIDAndPolicyState & 0x0f) == 2) {
            sb.append("    Memory subsystem" + "\n");
        } else if ((policy.domainIDAndPolicyState & 0x0f) == 3) {
            sb.append("    HW Protection" + "\n");
        } else if ((policy.domainIDAndPolicyState & 0x0f) == 4) {
            sb.append("    High Power I/O subsystem" + "\n");
        }

        sb.append("Policy state:" + "\n");
        if ((policy.domainIDAndPolicyState & 0x10) == 0x10) {
            sb.append("    Policy(Enabled)  ");
        } else {
            sb.append("    Policy(Disabled)  ");
        }
        if ((policy.domainIDAndPolicyState & 0x20) == 0x20) {
            sb.append("Domain(Enabled)  ");
        } else {
            sb.append("Domain(Disabled)  ");
        }
        if ((policy.domainIDAndPolicyState & 0x40) == 0x40) {
            sb.append("Global(Enabled)" + "\n");
        } else {
            sb.append("Global(Disabled)" + "\n");
        }
        if ((policy.domainIDAndPolicyState & ~0x7f) == -128) {
            sb.append("    Policy is created and managed by other management client" + "\n");
        }

        sb.append("Policy Trigger Type:" + "\n");
        if ((policy.policyAndTriggerType & 0x0F) == 0) {
            sb.append("    No Policy Trigger" + "\n");
        } else if ((policy.policyAndTriggerType & 0x0F) == 1) {
            sb.append("    Inlet Temperature Limit Policy Trigger in [Celsius]" + "\n");
        } else if ((policy.policyAndTriggerType & 0x0F) == 2) {
            sb.append("    Missing Power Reading Timeout in 1/10th of second" + "\n");
        } else if ((policy.policyAndTriggerType & 0x0F) == 3) {
            sb.append("    Time After Host Reset Trigger in 1/10th of second" + "\n");
        }

        sb.append("Aggressive CPU Power correction:" + "\n");
        if ((policy.policyAndTriggerType & 0x60) == 0) {
            sb.append("    Backward compatible with NMV1.5" + "\n");
        } else if ((policy.policyAndTriggerType & 0x60) == 0x20) {
            sb.append("    NM is not allowed to use T-states" + "\n");
        } else if ((policy.policyAndTriggerType & 0x60) == 0x40) {
            sb.append("    NM is allowed to use T-states" + "\n");
        }

        sb.append("Policy Exception action state:" + "\n");
        if ((policy.policyException & 0x01) == 0x01) {
            sb.append("    Send alert" + "\n");
        }
        if ((policy.policyException & 0x02) == 0x02) {
            sb.append("    Shutdown system" + "\n");
        }

        sb.append("raw = " + ByteUtility.bytesToHex(policy.raw) + "\n");

        return sb.toString();
    }

    static private String showCandF(int c) {
        String unitF = Application.MESSAGES.getString("unit.fahrenheit");
        String unitC = Application.MESSAGES.getString("unit.centigrade");
        if (c == 0) {
            return "";
        }
        long f = Math.round(1.8 * (double) (c) + 32);
        return String.valueOf(c) + unitC + '/' + f + unitF;
    }

    public DiagnosisIpmiNodeComposite(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());

        ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
        Composite c = new Composite(sc, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        c.setLayoutData(gd);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        c.setLayout(gridLayout);

        Label ipmiNodeIplabel = new Label(c, SWT.NONE);
        ipmiNodeIplabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.ipmiNodeIplabel.text"));
        ipmiNodeIpCombo = new Combo(c, SWT.BORDER);
        GridData ipmiNodeIpComboGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        ipmiNodeIpComboGridData.widthHint = 300;
        ipmiNodeIpCombo.setLayoutData(ipmiNodeIpComboGridData);
        ipmiNodeIpCombo.addKeyListener(new KeyListener() {
            @Override
            public void keyPressed(KeyEvent e) {
                // only digits, dots and editing keys are accepted
                char num = e.character;
                if ((num >= '0' && num <= '9')
                    || num == '.'
                    || num == SWT.BS
                    || num == '\u0010'
                    || num == '\u001c'
                    || num == '\u001d'
                    || num == SWT.DEL
                    || e.keyCode == SWT.ARROW_LEFT
                    || e.keyCode == SWT.ARROW_RIGHT) {
                    return;
                }
                e.doit = false;
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }
        });
        ipmiNodeIpCombo.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
            @Override
            public void widgetSelected(SelectionEvent e) {
                showDiagnoseResult(nodeStatusMap.get(ipmiNodeIpCombo.getText()));
            }
        });

        Label ipmiNodeIdlabel = new Label(c, SWT.NONE);
        ipmiNodeIdlabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.ipmiNodeIdlabel.text"));
        userIdtext = new Text(c, SWT.BORDER);
        GridData ipmiNodeAddTextGrid = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        ipmiNodeAddTextGrid.widthHint = 100;
        userIdtext.setLayoutData(ipmiNodeAddTextGrid);

        Label ipmiNodePasswordlabel = new Label(c, SWT.NONE);
        ipmiNodePasswordlabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.ipmiNodePasswordlabel.text"));
        passwordtext = new Text(c, SWT.BORDER | SWT.PASSWORD);
        passwordtext.setLayoutData(new GridData(100, SWT.DEFAULT));

        new Label(c, SWT.NONE);
        Button diagnoseButton = new Button(c, SWT.NONE);
        diagnoseButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 2, 1));
        diagnoseButton.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.diagnoseButton.text"));
        diagnoseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                final String ip = ipmiNodeIpCombo.getText();
                final String userId = userIdtext.getText();
                final String password = passwordtext.getText();
                Application.progressHandleException(new IRunnableWithProgress() {
                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        monitor.beginTask(
                                Application.MESSAGES.getString("IpmiNodesPasswordDialog.dialog.diagnoseNode"),
                                IProgressMonitor.UNKNOWN);
                        try {
                            ipmiNodeStatus = DiagnosisIpmiNodeComposite.diagnoseNode(ip, userId, password);

                            if (nodeStatusMap != null &&
                                nodeStatusMap.containsKey(ip)) {
                                nodeStatusMap.put(ip, ipmiNodeStatus);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ipmiNodeStatus = new IpmiNodeStatus();
                            ipmiNodeStatus.errorNo = IpmiNodeStatus.FAULT_CONNECT;
                            ipmiNodeStatus.exception = e;
                        }
                        monitor.subTask(Application.MESSAGES.getString("common.finished"));
                        monitor.done();
                    }
                });

                showDiagnoseResult(ipmiNodeStatus);
            }
        });
        parent.getShell().setDefaultButton(diagnoseButton);

        Group resultGroup = new Group(c, SWT.NONE);
        resultGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
        GridLayout resultGroupGridLayout = new GridLayout();
        resultGroupGridLayout.numColumns = 3;
        resultGroup.setLayout(resultGroupGridLayout);
        resultGroup.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.resultGroup.text"));
        Label nmSupportLabel = new Label(resultGroup, SWT.NONE);
        nmSupportLabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.nmSupportLabel.text"));
        nmSupport = new Label(resultGroup, SWT.NONE);
        nmSupport.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Label nmVersionLabel = new Label(resultGroup, SWT.NONE);
        nmVersionLabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.nmVersionLabel.text"));
        nmVersion = new Label(resultGroup, SWT.NONE);
        nmVersion.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Label nmFirmwareVersionLabel = new Label(resultGroup, SWT.NONE);
        nmFirmwareVersionLabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.nmFirmwareVersionLabel.text"));
        nmFirmwareVersion = new Label(resultGroup, SWT.NONE);
        nmFirmwareVersion.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Label ipmiVersionLabel = new Label(resultGroup, SWT.NONE);
        ipmiVersionLabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.ipmiVersionLabel.text"));
        ipmiVersion = new Label(resultGroup, SWT.NONE);
        ipmiVersion.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Label ipmiFirmwareReversionLabel = new Label(resultGroup, SWT.NONE);
        ipmiFirmwareReversionLabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.ipmiFirmwareReversionLabel.text"));
        ipmiFirmwareReversion = new Label(resultGroup, SWT.NONE);
        ipmiFirmwareReversion.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Label nmStatusLabel = new Label(resultGroup, SWT.NONE);
        nmStatusLabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.nmStatusLabel.text"));
        nmStatus = new Label(resultGroup, SWT.NONE);
        nmStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Label globalPowerStatisticLabel = new Label(resultGroup, SWT.NONE);
        globalPowerStatisticLabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.globalPowerStatistics.text"));
        globalPowerStatistics = new Label(resultGroup, SWT.NONE);
        globalPowerStatistics.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Label pStateLabel = new Label(resultGroup, SWT.NONE);
        pStateLabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.pState.text"));
        pState = new Label(resultGroup, SWT.NONE);
        pState.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Label tStateLabel = new Label(resultGroup, SWT.NONE);
        tStateLabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.tState.text"));
        tState = new Label(resultGroup, SWT.NONE);
        tState.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Label acpiStatusLabel = new Label(resultGroup, SWT.NONE);
        acpiStatusLabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.acpiStatus.text"));
        acpiStatus = new Label(resultGroup, SWT.NONE);
        acpiStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Label pmBusSlaveAddressLabel = new Label(resultGroup, SWT.NONE);
        pmBusSlaveAddressLabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.pmBusSlaveAddress.text"));
        pmBusSlaveAddress = new Label(resultGroup, SWT.NONE);
        pmBusSlaveAddress.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Label pmBusAcInputLabel = new Label(resultGroup, SWT.NONE);
        pmBusAcInputLabel.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.pmBusAcInput.text"));
        pmBusAcInput = new Label(resultGroup, SWT.NONE);
        pmBusAcInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        new Label(resultGroup, SWT.NONE);
        detailButton = new Button(resultGroup, SWT.NONE);
        detailButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        detailButton.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detailButton.text"));
        detailButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DiagnosisIpmiNodeDetailDialog dialog = new DiagnosisIpmiNodeDetailDialog(getShell());
                dialog.setNeedData(
                        ipmiNodeIpCombo.getItems(),
                        ipmiNodeIpCombo.getText(),
                        nodeStatusMap);
                dialog.create();
                dialog.setDetail(detailText.getText());
                dialog.open();
            }
        });

        tryFixButton = new Button(resultGroup, SWT.NONE);
        tryFixButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        tryFixButton.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.tryFixButton.text"));
        tryFixButton.setEnabled(false);
        tryFixButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                tryFixButton.setEnabled(false);
                tryFix();
            }
        });

        Group detailGroup = new Group(c, SWT.NONE);
        detailGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        detailGroup.setLayout(new GridLayout());
        detailGroup.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detailButton.text"));
        detailText = new Text(detailGroup, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
        detailText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        sc.setContent(c);
        sc.setMinSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
    }

    private void clearResult() {
        nmSupport.setText("");
        nmSupport.setForeground(null);
        nmVersion.setText("");
        nmFirmwareVersion.setText("");
        ipmiVersion.setText("");
        ipmiFirmwareReversion.setText("");
        nmStatus.setText("");
        nmStatus.setForeground(null);
        globalPowerStatistics.setText("");
        globalPowerStatistics.setForeground(null);
        pState.setText("");
        tState.setText("");
        acpiStatus.setText("");
        pmBusSlaveAddress.setText("");
        pmBusAcInput.setText("");
        tryFixButton.setEnabled(false);
        detailText.setText("");
    }

    public void exportAsFile() {
        FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
        fd.setFilterNames(new String[] { MessageManager.getString("fileDialog.filterName.*") }); //$NON-NLS-1$
        fd.setFilterExtensions(new String[] { MessageManager.getString("fileDialog.filterExtension.*") }); //$NON-NLS-1$
        String fileName = fd.open();
        if (fileName == null) return;

        try {
            File f = new File(fileName);
            if (f.exists()) {
                boolean confirm = Application.messageDialog(4,
                                                   String.format(MessageManager.getString("replaceFile.areYouSure"), //$NON-NLS-1$
                                                   fileName),
                                                   null);
                if (!confirm) {
                    return;
                }
            }
            PrintStream printStream = new PrintStream(new FileOutputStream(f));
            if (nodeStatusMap != null) {
                for (String ip : nodeStatusMap.keySet()) {
                    IpmiNodeStatus ipmiNodeStatus = nodeStatusMap.get(ip);
                    printStream.println(ipmiNodeStatus.detail);
                }
            } else {
                printStream.println(detailText.getText());
            }
            printStream.close();
        } catch (FileNotFoundException ex) {
            Application.handleException(null, ex);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<?, ?>[] getNodes(NodeManager nodeManager, INode node) {
        Map<String, DcmNode>  nodesMap = new TreeMap<String, DcmNode>();
        Map<String, String> usersMap = new TreeMap<String, String>();
        if (node == null || !(node instanceof DcmGroup)) {
            return new Map[] {nodesMap, usersMap};
        }

        INode nodeChild;
        Iterator<INode> iterator = nodeManager.getChildren(node.getId()).listIterator();
        while (iterator.hasNext()) {
            nodeChild = iterator.next();
            Map[] maps;
            if (nodeChild instanceof DcmGroup) {
                maps = getNodes(nodeManager, nodeChild);
                Iterator<?> nodesIterator = maps[0].entrySet().iterator();
                Map.Entry<?, ?> entry;
                while (nodesIterator.hasNext()) {
                    entry = (Map.Entry<?, ?>) nodesIterator.next();
                    if (!nodesMap.containsKey(entry.getKey())) nodesMap.put((String)entry.getKey(), (DcmNode)entry.getValue());
                }
                Iterator<?> userIterator = maps[1].entrySet().iterator();
                while (userIterator.hasNext()) {
                    entry = (Map.Entry<?, ?>) userIterator.next();
                    if (!usersMap.containsKey(entry.getKey())) usersMap.put((String) entry.getKey(), (String) entry.getValue());
                }
            } else if (nodeChild instanceof DcmNode) {
                DcmNode dcmNode = (DcmNode)nodeChild;
                if (!nodesMap.containsKey(dcmNode.getBmcAddress())) nodesMap.put(dcmNode.getBmcAddress(), dcmNode);
                if (!usersMap.containsKey(dcmNode.getBmcUser())) usersMap.put(dcmNode.getBmcUser(), dcmNode.getBmcPassword());
            }
        }
        return new Map[] {nodesMap, usersMap};
    }

    public void setData(final DiagnosisIpmiNodeTitleAreaDialog dialog, DcmView dcmView, INode node) {
        if (node == null) {
            return;
        }
        if (node instanceof DcmNode) {
            ipmiNodeIpCombo.setText(((DcmNode)node).getBmcAddress());
            userIdtext.setText(((DcmNode)node).getBmcUser());
            passwordtext.setFocus();
        } else if (node instanceof DcmGroup) {
            maps = getNodes(dcmView.getNodeManager(), node);

            UsersPasswordDialog usersPasswordDialog = new UsersPasswordDialog(getShell());
            usersPasswordDialog.setMaps(maps);
            if (usersPasswordDialog.open() == Window.CANCEL) {
                dialog.setCanOpen(false);
            } else {
                if (maps == null) return;
                Application.progressHandleException(new IRunnableWithProgress() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        monitor.beginTask(Application.MESSAGES.getString("IpmiNodesPasswordDialog.dialog.diagnoseNodes"),
                                          IProgressMonitor.UNKNOWN);
                        nodeStatusMap = new TreeMap<String, IpmiNodeStatus>();
                        Iterator<?> iterator = maps[0].entrySet().iterator();
                        IpmiNodeStatus ipmiNodeStatus;
                        Map.Entry<String, DcmNode> entry;
                        while (iterator.hasNext()) {
                            entry = (Map.Entry<String, DcmNode>) iterator.next();
                            final String ip = entry.getKey();
                            final String userId = entry.getValue().getBmcUser();
                            final String password = (String) maps[1].get(ip);
                            monitor.subTask(Application.MESSAGES.getString("IpmiNodesPasswordDialog.dialog.diagnoseNodes.diagnose") + " " + ip + "...");
                            if (!monitor.isCanceled()) {
                                ipmiNodeStatus = diagnoseNode(ip, userId, password);
                            } else {
                                ipmiNodeStatus = new IpmiNodeStatus();
                                ipmiNodeStatus.canceled = true;
                            }
                            ipmiNodeStatus.userId = userId;
                            ipmiNodeStatus.password = password;
                            nodeStatusMap.put(ip, ipmiNodeStatus);

                            Display.getDefault().syncExec(new Runnable() {
                                @Override
                                public void run() {
                                    ipmiNodeIpCombo.add(ip);
                                }
                            });
                        }
                        monitor.subTask(Application.MESSAGES.getString("common.finished"));
                        monitor.done();
                    }
                });
                ipmiNodeIpCombo.select(0);
                showDiagnoseResult(nodeStatusMap.get(ipmiNodeIpCombo.getText()));
            }
        }
    }

    private void showDiagnoseResult(IpmiNodeStatus ipmiNodeStatus) {
        if (ipmiNodeStatus.userId != null) {
            userIdtext.setText(ipmiNodeStatus.userId);
        }
        if (ipmiNodeStatus.password != null) {
            passwordtext.setText(ipmiNodeStatus.password);
        }
        clearResult();
        if (ipmiNodeStatus.detail != null) {
            detailText.setText(ipmiNodeStatus.detail);
        }

        if (ipmiNodeStatus.canceled) {
            Application.messageDialog(2,
                   Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.message.cancelDiagnose"),
                   null);
            return;
        } else if (ipmiNodeStatus.errorNo == IpmiNodeStatus.IP_EMPTY) {
            Application.messageDialog(2,
                                      Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.ipEmpty"),
                                      null);
            ipmiNodeIpCombo.setFocus();
            return;
        } else if (ipmiNodeStatus.errorNo == IpmiNodeStatus.INVALID_IP_FORMAT) {
            Application.messageDialog(2,
                                      Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.ipFormatNotCorrect"),
                                      null);
            ipmiNodeIpCombo.setFocus();
            return;
        } else if (ipmiNodeStatus.errorNo == IpmiNodeStatus.CANNOT_CONNECT_TO_IP) {
            Application.messageDialog(2,
                                      Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.cannotConnect"),
                                      null);
            ipmiNodeIpCombo.setFocus();
            ipmiNodeStatus.exception.printStackTrace();
            return;
        } else if (ipmiNodeStatus.errorNo == IpmiNodeStatus.USER_ID_EMPTY) {
            Application.messageDialog(2,
                                      Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.idEmpty"),
                                      null);
            userIdtext.setFocus();
            return;
        } else if (ipmiNodeStatus.errorNo == IpmiNodeStatus.PASSWORD_EMPTY) {
            Application.messageDialog(2,
                                      Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.passwordEmpty"),
                                      null);
            passwordtext.setFocus();
            return;
        } else if (ipmiNodeStatus.errorNo == IpmiNodeStatus.FAULT_CONNECT) {
            Application.messageDialog(2,
                                      Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.cannotConnect"),
                                      null);
            ipmiNodeIpCombo.setFocus();
            return;
        } else if (ipmiNodeStatus.errorNo == IpmiNodeStatus.INVALID_ID_PASSWORD) {
            Application.messageDialog(2,
                                      Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.invalidIdPassword"),
                                      null);
            userIdtext.setFocus();
            return;
        } else if (ipmiNodeStatus.errorNo == IpmiNodeStatus.NOT_SUPPORT_NM) {
            nmSupport.setText(Application.MESSAGES.getString("common.no"));
            nmSupport.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
        }

        if (ipmiNodeStatus.supportNM) {
            nmSupport.setText(Application.MESSAGES.getString("common.yes"));
            nmSupport.setForeground(null);
        } else {
            nmSupport.setText(Application.MESSAGES.getString("common.no"));
            nmSupport.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
        }

        if (ipmiNodeStatus.nmVersion == null) {
            Application.messageDialog(2,
                                      Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.failGetNMVersion"),
                                      null);
        } else {
            nmVersion.setText(ipmiNodeStatus.nmVersion);
            nmFirmwareVersion.setText(ipmiNodeStatus.nmFirmwareVersion);
        }

        if (ipmiNodeStatus.ipmiVersion == null) {
            Application.messageDialog(2,
                                      Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.failGetIpmiVersion"),
                                      null);
        } else {
            ipmiVersion.setText(ipmiNodeStatus.ipmiVersion);
            ipmiFirmwareReversion.setText(ipmiNodeStatus.ipmiFirmwareRevision);
        }

        if (ipmiNodeStatus.supportNM) {
            if (ipmiNodeStatus.nmStatus) {
                nmStatus.setText(Application.MESSAGES.getString("common.enabled"));
            } else {
                nmStatus.setForeground(DcmServerView.COLOR_RED);
                nmStatus.setText(Application.MESSAGES.getString("common.disabled"));
                tryFixButton.setEnabled(true);
            }
        }

        if (ipmiNodeStatus.supportNM) {
            if (ipmiNodeStatus.globalPowerStatisticsStatus) {
                globalPowerStatistics.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.result.measurementInProgress"));
            } else {
                globalPowerStatistics.setForeground(DcmServerView.COLOR_RED);
                globalPowerStatistics.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.result.measurementSuspended"));
                tryFixButton.setEnabled(true);
            }
            pState.setText(String.valueOf(ipmiNodeStatus.pStateNum));
            tState.setText(String.valueOf(ipmiNodeStatus.tStateNum));
        }

        acpiStatus.setText(ipmiNodeStatus.acpiStatus);

        if (ipmiNodeStatus.pmbusSlaveAddress == null) {
            Application.messageDialog(2,
                                      Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.failDetectSlaveAddress"),
                                      null);
        } else {
            pmBusSlaveAddress.setText(ipmiNodeStatus.pmbusSlaveAddress + hex);
            pmBusAcInput.setText(ipmiNodeStatus.pmbusAcInput+ watt);
        }
    }

    private void tryFix() {
        boolean error = false;

        IPMIInterfaceConfig config = new IPMIInterfaceConfig();
        config.setIp(ipmiNodeIpCombo.getText());
        config.setUserName(userIdtext.getText());
        config.setPassword(passwordtext.getText());
        config.setPrivilege((byte) 4);

        ISessionController controller = IPMIVersion.getSessionController(config);
        if (controller == null) {
            Application.messageDialog(2,
                                      Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.cannotConnect"),
                                      null);
            ipmiNodeIpCombo.setFocus();
            return;
        }

        IPMIInterface rmcp = controller.startup(config);
        if (rmcp == null) {
            Application.messageDialog(2,
                                      Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.invalidIdPassword"),
                                      null);
            userIdtext.setFocus();
            return;
        }
        try {
            IPMISDRCommand sdrCommand = new IPMISDRCommand(rmcp);
            SDRRecordC0h_NMOEMSDR nmSDR = sdrCommand.getNMSDR();
            IPMIDCMOEMCommand dcmOEMCommand = null;
            IPMINM20Command nm20Command = null;

            if (nmSDR.isIPMB()) {
                IPMB ipmb = new IPMB(rmcp);
                ipmb.setAddress(nmSDR.getSlaveAddress());
                ipmb.setChannel(nmSDR.getChannel());
                ipmb.setIpmbType(0);

                dcmOEMCommand = new IPMIDCMOEMCommand(ipmb);
                nm20Command = new IPMINM20Command(ipmb);
            } else {
                dcmOEMCommand = new IPMIDCMOEMCommand(rmcp);
                nm20Command = new IPMINM20Command(rmcp);
            }

            detailText.append("\n" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.tryFix") + "\n");

            detailText.append("[" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.enableNM") + "]" + "\n");
            dcmOEMCommand.enableDisableNodeManagerPolicyControl(
                           (byte) 1,
                           (byte) 0x00,
                           (byte) 0x00);

            IPMIDCMOEMCommand.NodeManagerStatistics statistics;
            statistics = dcmOEMCommand.getNodeManagerStatistics((byte) 1, (byte) 0, (byte) 0);

            detailText.append("\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.getNMStatus") + "\n");
            if (statistics == null) {
                Application.messageDialog(2,
                                          Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.failGetNMStatus"),
                                          null);
                detailText.append(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.failGetNMStatus") + "\n");
            } else if ((statistics.domainIdAndPolicyState & 0x10) == 0x10) {
                nmStatus.setForeground(null);
                nmStatus.setText(Application.MESSAGES.getString("common.enabled"));
                detailText.append("\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.nmEnabled") + "\n");
            } else {
                nmStatus.setForeground(DcmServerView.COLOR_RED);
                nmStatus.setText(Application.MESSAGES.getString("common.disabled"));
                error = true;
                detailText.append("\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.nmDisabled") + "\n");
            }

            detailText.append("[" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.resetGlobalPowerStatistics") + "]" + "\n");
            dcmOEMCommand.resetNodeManagerStatistics(
                           (byte) 0,
                           (byte) 0,
                           (byte) 0);

            statistics = dcmOEMCommand.getNodeManagerStatistics(
                          (byte) 1,
                          (byte) 0,
                          (byte) -1);

            detailText.append("\t" + Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.getGlobalStatistics") + "\n");
            if (statistics == null) {
                Application.messageDialog(2,
                                          Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.failGetGlobalPowerStatistics"),
                                          null);
                detailText.append(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.errorMessage.failGetGlobalPowerStatistics") + "\n");
            } else {
                if ((statistics.domainIdAndPolicyState & 0x40) == 0x40) {
                    globalPowerStatistics.setForeground(null);
                    globalPowerStatistics.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.result.measurementInProgress"));
                } else {
                    globalPowerStatistics.setForeground(DcmServerView.COLOR_RED);
                    globalPowerStatistics.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.result.measurementSuspended"));
                    error = true;
                }
                detailText.append("\t" + globalPowerStatistics.getText() + "\n");
            }
        } catch (Exception e) {
            Application.handleException(null, e);
        }

        if (error) {
            tryFixButton.setEnabled(true);
        }
        controller.closeSession();
    }

}
