package com.velvera.nmview;

/**
 * Plain holder for one host or host group entry. Every field is stored and returned exactly as
 * set, with no parsing, trimming or validation, and the setters accept null.
 */
public class SSMCFG {
    /**
     * All String fields start as null until set, so a caller reading an unset entry gets null
     * rather than an empty string.
     */
    private String use; 
 	private String register;
 	private String hostgroup_name;
 	private String alias;
 	private String hostgroup_type;
 	private String members;
 	private String hostgroup_members;
 	private String reason;
 	private String ipmi_id;
 	/**
 	 * Stored as a plain String and returned by getIpmi_password exactly as given; nothing here
 	 * masks or encodes it.
 	 */
 	private String ipmi_password;
 	private String ipmi_address;
 	private String display_name;
 	private String ipmi_mac_address;
 	/**
 	 * Power limits are kept as text and nothing here checks that they hold numbers, so any
 	 * parsing, and its failure, happens wherever the value is read.
 	 */
 	private String max_ps_output;
 	private String derated_ac_power;
 	private String derated_dc_power;
 	/**
 	 * Interval and attempt counts are also text and pass through unchanged; no range or unit is
 	 * enforced here.
 	 */
 	private String check_interval;
 	private String retry_interval;
 	private String max_check_attempts;
 	private String address;
 	private String host_name;
 	/**
 	 * This is the only numeric field. It defaults to 0 when never set, so 0 cannot be told apart
 	 * from an unset id.
 	 */
 	private int    dcmEntityId;
 	/**
 	 * Free text, never interpreted by this class.
 	 */
 	private String tag;
	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * @return the alias
	 */
	public String getAlias() {
		return alias;
	}
	/**
	 * @return the check_interval
	 */
	public String getCheck_interval() {
		return check_interval;
	}
	public int getDcmEntityId() {
		return dcmEntityId;
	}
	/**
	 * @return the derated_ac_power
	 */
	public String getDerated_ac_power() {
		return derated_ac_power;
	}
	/**
	 * @return the derated_dc_power
	 */
	public String getDerated_dc_power() {
		return derated_dc_power;
	}
	/**
	 * @return the display_name
	 */
	public String getDisplay_name() {
		return display_name;
	}
	/**
	 * @return the host_name
	 */
	public String getHost_name() {
		return host_name;
	}
	/**
	 * @return the hostgroup_members
	 */
	public String getHostgroup_members() {
		return hostgroup_members;
	}
	/**
	 * @return the hostgroup_name
	 */
	public String getHostgroup_name() {
		return hostgroup_name;
	}
	/**
	 * @return the hostgroup_type
	 */
	public String getHostgroup_type() {
		return hostgroup_type;
	}
	/**
	 * @return the ipmi_address
	 */
	public String getIpmi_address() {
		return ipmi_address;
	}
	/**
	 * @return the ipmi_id
	 */
	public String getIpmi_id() {
		return ipmi_id;
	}
	/**
	 * @return the ipmi_mac_address
	 */
	public String getIpmi_mac_address() {
		return ipmi_mac_address;
	}
	/**
	 * @return the ipmi_password
	 */
	public String getIpmi_password() {
		return ipmi_password;
	}
	/**
	 * @return the max_check_attempts
	 */
	public String getMax_check_attempts() {
		return max_check_attempts;
	}

	/**
	 * @return the max_ps_output
	 */
	public String getMax_ps_output() {
		return max_ps_output;
	}
	/**
	 * @return the members
	 */
	public String getMembers() {
		return members;
	}
	/**
	 * @return the reason
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * @return the register
	 */
	public String getRegister() {
		return register;
	}

	/**
	 * @return the retry_interval
	 */
	public String getRetry_interval() {
		return retry_interval;
	}
	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * @return the use
	 */
	public String getUse() {
		return use;
	}

	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @param alias the alias to set
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * @param check_interval the check_interval to set
	 */
	public void setCheck_interval(String check_interval) {
		this.check_interval = check_interval;
	}
	/**
	 * Takes any int, including zero or negative values; nothing rejects them.
	 */
	public void setDcmEntityId(int dcmEntityId) {
		this.dcmEntityId = dcmEntityId;
	}

	/**
	 * @param derated_ac_power the derated_ac_power to set
	 */
	public void setDerated_ac_power(String derated_ac_power) {
		this.derated_ac_power = derated_ac_power;
	}

	/**
	 * @param derated_dc_power the derated_dc_power to set
	 */
	public void setDerated_dc_power(String derated_dc_power) {
		this.derated_dc_power = derated_dc_power;
	}

	/**
	 * @param display_name the display_name to set
	 */
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	/**
	 * @param host_name the host_name to set
	 */
	public void setHost_name(String host_name) {
		this.host_name = host_name;
	}

	/**
	 * @param hostgroup_members the hostgroup_members to set
	 */
	public void setHostgroup_members(String hostgroup_members) {
		this.hostgroup_members = hostgroup_members;
	}

	/**
	 * @param hostgroup_name the hostgroup_name to set
	 */
	public void setHostgroup_name(String hostgroup_name) {
		this.hostgroup_name = hostgroup_name;
	}

	/**
	 * @param hostgroup_type the hostgroup_type to set
	 */
	public void setHostgroup_type(String hostgroup_type) {
		this.hostgroup_type = hostgroup_type;
	}

	/**
	 * @param ipmi_address the ipmi_address to set
	 */
	public void setIpmi_address(String ipmi_address) {
		this.ipmi_address = ipmi_address;
	}

	/**
	 * @param ipmi_id the ipmi_id to set
	 */
	public void setIpmi_id(String ipmi_id) {
		this.ipmi_id = ipmi_id;
	}

	/**
	 * @param ipmi_mac_address the ipmi_mac_address to set
	 */
	public void setIpmi_mac_address(String ipmi_mac_address) {
		this.ipmi_mac_address = ipmi_mac_address;
	}

	/**
	 * @param ipmi_password the ipmi_password to set
	 */
	public void setIpmi_password(String ipmi_password) {
		this.ipmi_password = ipmi_password;
	}

	/**
	 * @param max_check_attempts the max_check_attempts to set
	 */
	public void setMax_check_attempts(String max_check_attempts) {
		this.max_check_attempts = max_check_attempts;
	}

	/**
	 * @param max_ps_output the max_ps_output to set
	 */
	public void setMax_ps_output(String max_ps_output) {
		this.max_ps_output = max_ps_output;
	}

	/**
	 * @param members the members to set
	 */
	public void setMembers(String members) {
		this.members = members;
	}

	/**
	 * @param reason the reason to set
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * @param register the register to set
	 */
	public void setRegister(String register) {
		this.register = register;
	}

	/**
	 * @param retry_interval the retry_interval to set
	 */
	public void setRetry_interval(String retry_interval) {
		this.retry_interval = retry_interval;
	}

	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * @param use the use to set
	 */
	public void setUse(String use) {
		this.use = use;
	}
}
