/*
 * An SWT panel for viewing and editing one DiscoveryRule. The rule-kind combo decides which
 * controls are shown: three IPv4 fields for kind 0, or a single data text for kinds 1 to 4, with
 * wildcard options, a bracketed range editor, a combination-length combo and a DNS server box.
 * Visibility changes always end in removeBlankWhenhide and layout(), so hidden controls leave no
 * gaps. setRule must run before any handler that reads the rule field, and before save. save
 * checks the on-screen values, copies them into the rule and sets the saved flag.
 */
package com.velvera.nmview.g2.composites;

import com.velvera.jdcm.data.DiscoveryRule;
import com.velvera.nmview.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.net.util.SubnetUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.xbill.DNS.ResolverConfig;

/**
 * Stores its working state in the shared rule object. Text fields, radio buttons and the combos
 * are read back only in save or when ranges are recomputed.
 */
public class DiscoveryRuleComposite extends Composite {
	/**
	 * Display labels for the five rule kinds. The array index is the combo index, the value save
	 * passes to rule.setType, and the value setRule uses to select the combo. rulesComboChange
	 * compares label text, so the labels must all differ.
	 */
	public static final String[] RULES = { 
		Application.MESSAGES.getString("DiscoveryRuleComposite.rule.ipRange"), 
		Application.MESSAGES.getString("DiscoveryRuleComposite.rule.ipRanges"), 
		Application.MESSAGES.getString("DiscoveryRuleComposite.rule.hostname"),
		Application.MESSAGES.getString("DiscoveryRuleComposite.rule.serialNumber"),
		Application.MESSAGES.getString("DiscoveryRuleComposite.rule.assetTag") };

	private Combo rulesCombo;
	private Group wildcardTypeGroup;
	/**
	 * Radio buttons in one group, so one is selected at a time. Their position 1 to 4 is what save
	 * stores as the wildcard type and what setRule restores.
	 */
	private Button wildcardType1button;
	private Button wildcardType2button;
	private Button wildcardType3button;
	private Button wildcardType4button; 
	private Label startIpLabel;
	private Label endIpLabel;
	private Label subnetMaskLabel;
	private Text startIpText;
	private Text endIpText;
	private Text subnetMaskText;
	/**
	 * Shared input for kinds 1 to 4: a ';'-separated CIDR list, a hostname, a serial number or an
	 * asset tag. Each '?' marks a range position and '*' marks a wildcard.
	 */
	private Text ruleDataText;
	private Text dnsServerText; 
	private Button changeRangeButton;
	private Button applyRangeButton;
	private Button cancelRangeButton;
	private Label ruleStartRangeLabel;
	private Label ruleEndRangeLabel;
	/**
	 * Show the data text with each '?' replaced by [start] or [end]. They are editable only
	 * between Change and Apply/Cancel, and save treats an enabled field as an edit that was never
	 * applied.
	 */
	private Text ruleStartRangeText;
	private Text ruleEndRangeText;
	private Label ruleMatchTotalLabel;
	private Label lengthToCalCombinationsLabel;
	/**
	 * The selected index plus one (1 to 4) is the length used for wildcard combinations, both in
	 * loadRange and in save.
	 */
	private Combo lengthToCalCombinationsCombo;
	private Label notesLabel;
	private Group dnsServerGroup;
	private Button changeDnsButton;
	private Button applyDnsButton;
	private Button cancelDnsButton;
	private Button zoneTransferButton;

	/**
	 * Null until setRule runs. loadRange, the Apply/Cancel handlers and save all dereference it.
	 */
	private DiscoveryRule rule;
	private String matchString = Application.MESSAGES.getString("common.matches");
	private String estimatedString = Application.MESSAGES.getString("common.estimated");
	/**
	 * Becomes true only when save reaches its end without throwing and without the user declining
	 * a confirmation.
	 */
	private boolean saved = false;
	/**
	 * The first system resolver, or the rule's stored server. The DNS Cancel button falls back to
	 * it when the rule holds no server.
	 */
	private String dnsServerDefault;

	public DiscoveryRuleComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		
		// The scrolled container wraps everything. Its minimum size is set at the end of the
		// constructor, after every child exists, so scrollbars appear once the panel is smaller
		// than its content.
		ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		Composite child = new Composite(sc, SWT.NONE);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		child.setLayout(new GridLayout());
		
		Composite rulesComposite = new Composite(child, SWT.NONE);
		rulesComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Seven columns fit the combo plus three label/text pairs. Excluded controls take no cell,
		// so when the IP fields are hidden the data text moves up beside the combo.
		rulesComposite.setLayout(new GridLayout(7, false));
		rulesCombo = new Combo(rulesComposite, SWT.READ_ONLY);
		rulesCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		rulesCombo.setItems(RULES);
		rulesCombo.select(0);
		rulesCombo.addSelectionListener(new SelectionAdapter() { 
			@Override
			public void widgetSelected(SelectionEvent e) { 
				rulesComboChange(rulesCombo.getText());
			}
		});

		startIpLabel = new Label(rulesComposite, SWT.NONE); 
		startIpLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		startIpLabel.setText(Application.MESSAGES.getString("DiscoveryRuleComposite.startIpLabel.text"));
		startIpText = new Text(rulesComposite, SWT.BORDER); 
		startIpText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		startIpText.addVerifyListener(Application.IPv6VerifyListener);
		 
		endIpLabel = new Label(rulesComposite, SWT.NONE);
		endIpLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		endIpLabel.setText(Application.MESSAGES.getString("DiscoveryRuleComposite.endIpLabel.text"));
		endIpText = new Text(rulesComposite, SWT.BORDER);
		endIpText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		endIpText.addVerifyListener(Application.IPv6VerifyListener);
		 
		subnetMaskLabel = new Label(rulesComposite, SWT.NONE);
		subnetMaskLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		subnetMaskLabel.setText(Application.MESSAGES.getString("DiscoveryRuleComposite.subnetMaskLabel.text"));
		subnetMaskText = new Text(rulesComposite, SWT.BORDER);
		subnetMaskText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		subnetMaskText.addVerifyListener(Application.IPv6VerifyListener);
		// Default mask for the single-range kind.
		subnetMaskText.setText("255.255.255.0");
		
		ruleDataText = new Text(rulesComposite, SWT.BORDER);
		ruleDataText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ruleDataText.setVisible(false);
		// For hostname, serial and asset-tag rules, each key release rebuilds the range texts from
		// the current data and locks the range editor. A range edit still pending is dropped, and
		// each new '?' gets a default pair.
		ruleDataText.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				String ruleString = rulesCombo.getText();
				if(ruleString.equals(RULES[2]) || ruleString.equals(RULES[3]) || ruleString.equals(RULES[4])) {
					loadRange();
					changeRangeButton(true);
				}
			}
		});
				
		// Four radio columns, one per wildcard type. changeWildcardTypeButton decides which
		// controls below depend on the choice.
		wildcardTypeGroup = new Group(child, SWT.NONE);
		wildcardTypeGroup.setText(Application.MESSAGES.getString("common.wildcard") + " " + Application.MESSAGES.getString("common.type"));
		wildcardTypeGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		wildcardTypeGroup.setLayout(new GridLayout(4, false));
		wildcardType1button = new Button(wildcardTypeGroup, SWT.RADIO);
		wildcardType1button.setText(Application.MESSAGES.getString("DiscoveryRuleComposite.wildcardType1button.text"));
		wildcardType1button.setSelection(true);
		wildcardType1button.addSelectionListener(new SelectionAdapter() { 
			@Override
			public void widgetSelected(SelectionEvent e) { 
				changeWildcardTypeButton();
			}
		});
		wildcardType2button = new Button(wildcardTypeGroup, SWT.RADIO);
		wildcardType2button.setText(Application.MESSAGES.getString("DiscoveryRuleComposite.wildcardType2button.text"));
		wildcardType2button.addSelectionListener(new SelectionAdapter() { 
			@Override
			public void widgetSelected(SelectionEvent e) { 
				changeWildcardTypeButton();
			}
		});
		wildcardType3button = new Button(wildcardTypeGroup, SWT.RADIO);
		wildcardType3button.setText(Application.MESSAGES.getString("DiscoveryRuleComposite.wildcardType3button.text"));
		wildcardType3button.addSelectionListener(new SelectionAdapter() { 
			@Override
			public void widgetSelected(SelectionEvent e) { 
				changeWildcardTypeButton();
			}
		});
		wildcardType4button = new Button(wildcardTypeGroup, SWT.RADIO);
		wildcardType4button.setText(Application.MESSAGES.getString("DiscoveryRuleComposite.wildcardType4button.text"));
		wildcardType4button.addSelectionListener(new SelectionAdapter() { 
			@Override
			public void widgetSelected(SelectionEvent e) { 
				changeWildcardTypeButton();
			}
		});
		
		// One column holding the start/end range editor, its buttons, the red notes label and the
		// DNS group.
		Composite rangeComposite = new Composite(child, SWT.NONE);
		rangeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true)); 
		rangeComposite.setLayout(new GridLayout(1, false)); 
		
		ruleStartRangeLabel = new Label(rangeComposite, SWT.NONE);
		ruleStartRangeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		ruleStartRangeLabel.setText(Application.MESSAGES.getString("DiscoveryRuleComposite.ruleStartRangeLabel.text"));
		ruleStartRangeText = new Text(rangeComposite, SWT.NONE);
		ruleStartRangeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false)); 
		ruleStartRangeText.setEnabled(false);
		  
		ruleEndRangeLabel = new Label(rangeComposite, SWT.NONE);
		ruleEndRangeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		ruleEndRangeLabel.setText(Application.MESSAGES.getString("DiscoveryRuleComposite.ruleEndRangeLabel.text"));
		ruleEndRangeText = new Text(rangeComposite, SWT.NONE);
		ruleEndRangeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false)); 
		ruleEndRangeText.setEnabled(false);   
		
		// Four columns: Change, Apply and Cancel in the first row. The length label and combo each
		// span the full width below them.
		Composite rangeButtonsComposite = new Composite(rangeComposite, SWT.NONE);
		rangeButtonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true)); 
		rangeButtonsComposite.setLayout(new GridLayout(4, false)); 
		changeRangeButton = new Button(rangeButtonsComposite, SWT.NONE);
		changeRangeButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		changeRangeButton.setText(Application.MESSAGES.getString("DiscoveryRuleComposite.changeRangeButton.text"));
		changeRangeButton.addSelectionListener(new SelectionAdapter() { 
			@Override
			public void widgetSelected(SelectionEvent e) {  
				changeRangeButton(false); 
			}
		});
		applyRangeButton = new Button(rangeButtonsComposite, SWT.NONE);
		applyRangeButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		applyRangeButton.setText(Application.MESSAGES.getString("common.apply"));
		applyRangeButton.addSelectionListener(new SelectionAdapter() { 
			@Override
			public void widgetSelected(SelectionEvent e) {   
				// Lazily captures the text inside each bracket pair. For example, "sw[1][a]"
				// yields "1" and then "a".
				Pattern pattern = Pattern.compile("\\[(.*?)\\]");
				Matcher startMatch = pattern.matcher(ruleStartRangeText.getText());
				Matcher endMatch = pattern.matcher(ruleEndRangeText.getText());
				
				int startMatchNum = 0;
				int endMatchNum = 0;
				
				// Counting both sides first means a mismatched count is reported before any value
				// is parsed.
				while (startMatch.find()) {
					startMatchNum++;
				}
				while (endMatch.find()) {
					endMatchNum++;
				}
				
				if(startMatchNum != endMatchNum) {
					Application.messageDialog(2, 
							Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.rangeNumberDifferent"), 
							null);
					return;
				}

				// The counting loops used up the matchers, so they are created again for the real
				// pass.
				startMatch = pattern.matcher(ruleStartRangeText.getText());
				endMatch = pattern.matcher(ruleEndRangeText.getText());
				
				List<String> startRegEx = new ArrayList<String>();
				List<String> endRegEx = new ArrayList<String>();
				
				// The count check above guarantees both matchers yield the same number of groups,
				// so the two lists stay the same size.
				while (startMatch.find() && endMatch.find()) {
					
					String start = startMatch.group(1);
					String end = endMatch.group(1);
					
					startRegEx.add(start);
					endRegEx.add(end);
					
					try {
						// A pair is accepted if both values are digit strings with start <= end,
						// or both are single uppercase letters, or both are single lowercase
						// letters. So [0]..[12] passes, while [5]..[3] and [a]..[Z] fail. Digit
						// strings too long for int make parseInt throw, and the catch below shows
						// that exception's message.
						if(!(NumberUtils.isDigits(start) && NumberUtils.isDigits(end) && Integer.parseInt(start) <= Integer.parseInt(end)) &&
								!(start.length() == 1 && end.length() == 1 && (start.charAt(0) >= 'A' && start.charAt(0) <= 'Z') && (end.charAt(0) >= 'A' && end.charAt(0) <= 'Z')) &&
								!(start.length() == 1 && end.length() == 1 && (start.charAt(0) >= 'a' && start.charAt(0) <= 'z') && (end.charAt(0) >= 'a' && end.charAt(0) <= 'z')) 
							  ) {
							throw new Exception(Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.wrongRange"));
						}
						
						// Numeric order was already checked above. Letter order was not, so it is
						// checked by the character-class test.
						if (NumberUtils.isDigits(start) && NumberUtils.isDigits(end)){
							continue;
						} else {
							// a letter range in the wrong order makes this throw a PatternSyntaxException
							"".matches("[" + startMatch.group(1) + "-" + endMatch.group(1) + "]");
						}
					} catch (Exception ex) {
						// The first bad pair stops Apply. The partly filled lists are never
						// written to the rule.
						Application.messageDialog(2, ex.getMessage(), null);
						return;
					}
				}
				
				// Rebuilds the expected start text from the data, putting the next captured start
				// value at each '?'. Only bracket contents may differ from the data. Data "sw??"
				// matches "sw[0][1]". More '?' than brackets fails here, and fewer '?' than
				// brackets fails the comparison below.
				String ruleData = ruleDataText.getText();
				char[] chars = new char[ruleData.length()];
				StringBuffer startRange = new StringBuffer("");
				
				ruleData.getChars(0, chars.length, chars, 0);
				int index = 0;
				
				for(int i=0; i<chars.length; i++) {
					if (chars[i] == '?') {  
						if(startRegEx.size() <= index ) {
							Application.messageDialog(2, 
									Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.rangeNotMatchRule"), 
									null);
							return;
						}
						
						startRange.append("[" + startRegEx.get(index++) + "]");
					} else {
						startRange.append(chars[i]);
					}
				}
				
				if(!startRange.toString().equals(ruleStartRangeText.getText())) {
					
					Application.messageDialog(2, 
							Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.rangeNotMatchRule"), 
							null);
					return;
				} 
				
				// The count of matches is the product of the range widths. For example, [0]..[9]
				// and [a]..[c] give 10 * 3 = 30. Letters are counted by their char codes.
				int total = 1;
				
				for(int i=0; i<startRegEx.size(); i++) {
					String startStr = startRegEx.get(i);
					String endStr = endRegEx.get(i);
					
					if(NumberUtils.isDigits(startStr) && NumberUtils.isDigits(endStr)) {
						
						int start = Integer.parseInt(startStr);
						int end = Integer.parseInt(endStr);
						total *= (end - start) + 1;
					} else {
						int start = (int) startStr.charAt(0);
						int end = (int) endStr.charAt(0);
						total *= (end - start) + 1;
					}
				}
				
				// The lists and total reach the rule only after every check has passed. Locking
				// the editor afterwards is what save checks for.
				rule.setStartRegEx(startRegEx);
				rule.setEndRegEx(endRegEx);
				rule.setTotal(total);
				ruleMatchTotalLabel.setText(matchString + ": " + total);
				ruleMatchTotalLabel.getParent().layout();
				changeRangeButton(true); 
			}
		});
		cancelRangeButton = new Button(rangeButtonsComposite, SWT.NONE);
		cancelRangeButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		cancelRangeButton.setText(Application.MESSAGES.getString("common.cancel"));
		cancelRangeButton.addSelectionListener(new SelectionAdapter() { 
			@Override
			public void widgetSelected(SelectionEvent e) {  
				// Rebuilds both texts from the lists the rule already holds, which discards the
				// user's edits.
				loadRange();
				changeRangeButton(true); 
			}
		});
		lengthToCalCombinationsLabel = new Label(rangeButtonsComposite, SWT.NONE);
		lengthToCalCombinationsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		lengthToCalCombinationsLabel.setText(Application.MESSAGES.getString("DiscoveryRuleComposite.lengthToCalCombinationsLabel.text"));
		lengthToCalCombinationsCombo = new Combo(rangeButtonsComposite, SWT.READ_ONLY);
		lengthToCalCombinationsCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		// Items "1" to "4". Index 2, a length of 3, is the default.
		String [] items = new String[4];
		
		for(int i=0; i<4; i++) {
			items[i] = ("" + (i + 1));
		}
		
		lengthToCalCombinationsCombo.setItems(items);
		lengthToCalCombinationsCombo.select(2);
		lengthToCalCombinationsCombo.addSelectionListener(new SelectionAdapter() { 
			@Override
			public void widgetSelected(SelectionEvent e) {   
				// A new length changes the wildcard count, so the totals are recomputed.
				loadRange();  
			}
		});
		// Shows the count computed by Apply or loadRange.
		ruleMatchTotalLabel = new Label(rangeButtonsComposite, SWT.NONE);
		ruleMatchTotalLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false)); 
		notesLabel = new Label(rangeComposite, SWT.NONE);
		notesLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true)); 
		notesLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		notesLabel.setText(Application.MESSAGES.getString("DiscoveryRuleComposite.notesLabel.range.text"));
		notesLabel.setVisible(false);
		// DNS server editing follows the same Edit/Apply/Cancel locking as the range editor.
		dnsServerGroup = new Group(rangeComposite, SWT.NONE);
		dnsServerGroup.setText(Application.MESSAGES.getString("common.dnsServer"));
		dnsServerGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		dnsServerGroup.setLayout(new GridLayout(4, false));
		dnsServerText = new Text(dnsServerGroup, SWT.BORDER); 
		dnsServerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		dnsServerText.setSize(300, dnsServerText.getSize().y);
		changeDnsButton = new Button(dnsServerGroup, SWT.NONE);
		changeDnsButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		changeDnsButton.setText(Application.MESSAGES.getString("common.edit"));
		changeDnsButton.addSelectionListener(new SelectionAdapter() { 
			@Override
			public void widgetSelected(SelectionEvent e) {   
				changeDnsButton(false); 
			}
		});
		applyDnsButton = new Button(dnsServerGroup, SWT.NONE);
		applyDnsButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		applyDnsButton.setText(Application.MESSAGES.getString("common.apply"));
		applyDnsButton.addSelectionListener(new SelectionAdapter() { 
			@Override
			public void widgetSelected(SelectionEvent e) {   
				// Stores the typed text as is, without validation.
				rule.setDnsServer(dnsServerText.getText()); 
				changeDnsButton(true); 
			}
		});
		cancelDnsButton = new Button(dnsServerGroup, SWT.NONE);
		cancelDnsButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		cancelDnsButton.setText(Application.MESSAGES.getString("common.cancel"));
		cancelDnsButton.addSelectionListener(new SelectionAdapter() { 
			@Override
			public void widgetSelected(SelectionEvent e) {   
				// Restores the rule's stored server, or the resolver default when the rule has
				// none.
				dnsServerText.setText(rule.getDnsServer() == null ? dnsServerDefault : rule.getDnsServer()); 
				changeDnsButton(true); 
			}
		}); 
		zoneTransferButton = new Button(dnsServerGroup, SWT.CHECK);
		zoneTransferButton.setSelection(false);
		zoneTransferButton.setText(Application.MESSAGES.getString("DiscoveryRuleComposite.zoneTransferButton.text"));
		zoneTransferButton.setSelection(false);
		
		// Sets the content first and then its size, so the scroll extent reflects the fully built
		// child.
		sc.setContent(child);
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true); 
		rulesCombo.select(0);
		// Starts in the IPv4-range view. That path never calls loadRange, so it runs safely before
		// setRule has supplied a rule.
		rulesComboChange(RULES[0]);
		changeRangeButton(true);
		changeDnsButton(true);
	}
 
	/**
	 * true is the locked view: only Edit is usable. false is editing: the text, Apply and Cancel
	 * are usable. save rejects the rule while the text is still enabled.
	 */
	private void changeDnsButton(boolean enabled) {
		dnsServerText.setEnabled(!enabled);
		changeDnsButton.setEnabled(enabled);
		applyDnsButton.setEnabled(!enabled);
		cancelDnsButton.setEnabled(!enabled);
	}
	
	/**
	 * Same pattern for the range editor. true locks both range texts and leaves only Change
	 * usable.
	 */
	private void changeRangeButton(boolean enabled) {
		ruleStartRangeText.setEnabled(!enabled);
		ruleEndRangeText.setEnabled(!enabled);
		changeRangeButton.setEnabled(enabled);
		applyRangeButton.setEnabled(!enabled);
		cancelRangeButton.setEnabled(!enabled); 
	}
	
	/**
	 * Recomputes ranges and totals first (loadRange needs the rule set), then hides every
	 * wildcard-dependent control and shows back only those for the selected type. Type 1 gets the
	 * range editor, type 2 the length combo, and types 3 and 4 only their note. It finishes with
	 * exclusion and relayout.
	 */
	private void changeWildcardTypeButton() {
		loadRange();
		changeRangeButton.setVisible(false);
		applyRangeButton.setVisible(false);
		cancelRangeButton.setVisible(false);
		ruleStartRangeLabel.setVisible(false);
		ruleEndRangeLabel.setVisible(false);
		ruleStartRangeText.setVisible(false);
		ruleEndRangeText.setVisible(false); 
		notesLabel.setVisible(true);
		lengthToCalCombinationsLabel.setVisible(false);
		lengthToCalCombinationsCombo.setVisible(false);
     
		if(wildcardType1button.getSelection()) {  
			changeRangeButton.setVisible(true);
			applyRangeButton.setVisible(true);
			cancelRangeButton.setVisible(true);  
			ruleStartRangeLabel.setVisible(true);
			ruleEndRangeLabel.setVisible(true);
			ruleStartRangeText.setVisible(true);
			ruleEndRangeText.setVisible(true); 
			notesLabel.setText(Application.MESSAGES.getString("DiscoveryRuleComposite.notesLabel.range.text"));
		} else if(wildcardType2button.getSelection()) { 
			lengthToCalCombinationsLabel.setVisible(true);
			lengthToCalCombinationsCombo.setVisible(true);
			notesLabel.setText(Application.MESSAGES.getString("DiscoveryRuleComposite.notesLabel.wildcard.text"));
		} else if(wildcardType3button.getSelection()) { 
			notesLabel.setText(Application.MESSAGES.getString("DiscoveryRuleComposite.notesLabel.wildcardInIpRange.text"));
		} else if(wildcardType4button.getSelection()) {  
			notesLabel.setText(Application.MESSAGES.getString("DiscoveryRuleComposite.notesLabel.wildcardWithZoneTransfer.text"));
		} 
		
		removeBlankWhenhide();	
		ruleStartRangeLabel.getParent().layout();
	} 
	 
	/**
	 * Returns the working rule, which save fills in place.
	 */
	public DiscoveryRule getRule() {
		return rule;
	}

	public boolean isSaved() {
		return saved;
	}  
 
	/**
	 * Recomputes the range texts and the total for the selected wildcard type, then writes the
	 * lists and total back into the rule. For types 2 to 4 the range texts are left empty, so both
	 * range fields are cleared.
	 */
	private void loadRange() {
		String ruleData = ruleDataText.getText();
		char[] chars = new char[ruleData.length()];
		StringBuffer startRange = new StringBuffer("");
		StringBuffer endRange = new StringBuffer("");
		
		ruleData.getChars(0, chars.length, chars, 0);
		List<String> startRegEx = rule.getStartRegEx(); 
		List<String> endRegEx = rule.getEndRegEx();
		int total = 1;
		int index = 0;
		
		// Each '?' uses the next stored pair. When none is left, a [0]..[9] pair is appended to
		// the lists and the count is multiplied by 10. Data "ap??" with stored ["1"],["3"] gives
		// "ap[1][0]" / "ap[3][9]" and a total of 3 * 10 = 30. Stored pairs beyond the number of
		// '?' stay in the lists but are not counted.
		if(wildcardType1button.getSelection()) {  

			for(int i=0; i<chars.length; i++) {
				if (chars[i] == '?') {
					if(startRegEx.size() > index) {
						String startStr = startRegEx.get(index);
						String endStr = endRegEx.get(index++);
						startRange.append("[" + startStr + "]");
						endRange.append("[" + endStr + "]");
						
						if(NumberUtils.isDigits(startStr) && NumberUtils.isDigits(endStr)) {
							int start = Integer.parseInt(startStr);
							int end = Integer.parseInt(endStr);
							total *= (end - start) + 1;
						} else {
							int start = (int) startStr.charAt(0);
							int end = (int) endStr.charAt(0);
							total *= (end - start) + 1;
						}
					} else {
						startRange.append("[0]");
						endRange.append("[9]");
						startRegEx.add("0"); 
						endRegEx.add("9");
						total *= 10;
					}
				} else {
					startRange.append(chars[i]);
					endRange.append(chars[i]);
				}
			}
			
			ruleMatchTotalLabel.setText(matchString + ": " + total); 
			ruleMatchTotalLabel.setVisible(true);
		} else if(wildcardType2button.getSelection()) {  
			// The total is 37 raised to the chosen length. A length of 3 gives 50653.
			int lengthCalCombinations = lengthToCalCombinationsCombo.getSelectionIndex() + 1;
			
			for(int i=0; i<lengthCalCombinations; i++) {
				total *= 37; 
			}
			
			// The label shows 1 when the data has no '*', but the rule below still receives the
			// power.
			if(ruleData.contains("*")) {
				ruleMatchTotalLabel.setText(matchString + ": " + total);
			} else {
				ruleMatchTotalLabel.setText(matchString + ": " + 1);
			}
			
			ruleMatchTotalLabel.setVisible(true);
		} else if(wildcardType3button.getSelection()) {
			String temp = "1";
			long estimatedTime = 1l;
			int startExtendNum = 0;
			
			// Only a '*' that comes before the first '.' (or before the end, when there is no dot)
			// adds factors.
			if(ruleData.contains("*")) {
				int startIndex = ruleData.indexOf("*");
				int dotIndex = ruleData.indexOf(".");
				
				if(dotIndex < 0) {
					dotIndex = ruleData.length();
				}
				
				if(startIndex > -1 && dotIndex > startIndex) {
					// This simplifies to 64 - dotIndex, so only the dot's position matters. In
					// "ab*.lan" the dot is at 3, giving 61 factors of 37.
					startExtendNum = 63 - startIndex - (dotIndex - startIndex - 1);
					
					for(int i=0; i<startExtendNum; i++) {
						total *= 37; 
						estimatedTime *= 37L; 
						
						if(i == 0) {
							temp = "37";
						} else {
							temp += "*37";
						}
					} 
				} 
			} 
			
			ruleMatchTotalLabel.setText(matchString + ": " + temp);
			ruleMatchTotalLabel.setText(estimatedString + ": " + estimatedTime);
			ruleMatchTotalLabel.setText(matchString + ": " + estimatedTime);
			
			if(startExtendNum > 13) {
				ruleMatchTotalLabel.setVisible(false);
			} else {
				ruleMatchTotalLabel.setVisible(true);
			}
			
			ruleMatchTotalLabel.setVisible(false); 
		}
	 	
		// Runs for every wildcard type, so the rule always holds the last computed lists and
		// total.
		rule.setStartRegEx(startRegEx);
		rule.setEndRegEx(endRegEx);
		rule.setTotal(total);
		ruleStartRangeText.setText(startRange.toString());
		ruleEndRangeText.setText(endRange.toString());
		ruleStartRangeLabel.getParent().layout();
		ruleMatchTotalLabel.getParent().layout();
	}
	
	/**
	 * GridData.exclude makes GridLayout skip a control's cell, so hidden controls leave no blank
	 * space. Call this after visibility changes and before layout(). Every control listed must
	 * carry GridData, as the constructor gives each of them.
	 */
	private void removeBlankWhenhide() {
		((GridData)wildcardTypeGroup.getLayoutData()).exclude = !wildcardTypeGroup.getVisible();
		((GridData)startIpLabel.getLayoutData()).exclude = !startIpLabel.getVisible();
		((GridData)endIpLabel.getLayoutData()).exclude = !endIpLabel.getVisible();
		((GridData)subnetMaskLabel.getLayoutData()).exclude = !subnetMaskLabel.getVisible();
		((GridData)startIpText.getLayoutData()).exclude = !startIpText.getVisible();
		((GridData)endIpText.getLayoutData()).exclude = !endIpText.getVisible();
		((GridData)subnetMaskText.getLayoutData()).exclude = !subnetMaskText.getVisible();
		((GridData)ruleDataText.getLayoutData()).exclude = !ruleDataText.getVisible();
		((GridData)changeRangeButton.getLayoutData()).exclude = !changeRangeButton.getVisible();
		((GridData)applyRangeButton.getLayoutData()).exclude = !applyRangeButton.getVisible();
		((GridData)cancelRangeButton.getLayoutData()).exclude = !cancelRangeButton.getVisible();
		((GridData)ruleStartRangeLabel.getLayoutData()).exclude = !ruleStartRangeLabel.getVisible();
		((GridData)ruleEndRangeLabel.getLayoutData()).exclude = !ruleEndRangeLabel.getVisible();
		((GridData)ruleStartRangeText.getLayoutData()).exclude = !ruleStartRangeText.getVisible();
		((GridData)ruleEndRangeText.getLayoutData()).exclude = !ruleEndRangeText.getVisible();
		((GridData)dnsServerGroup.getLayoutData()).exclude = !dnsServerGroup.getVisible();
		((GridData)ruleMatchTotalLabel.getLayoutData()).exclude = !ruleMatchTotalLabel.getVisible();
		((GridData)lengthToCalCombinationsLabel.getLayoutData()).exclude = !lengthToCalCombinationsLabel.getVisible();
		((GridData)lengthToCalCombinationsCombo.getLayoutData()).exclude = !lengthToCalCombinationsCombo.getVisible();
	}
 
	/**
	 * The parameter is a combo label, not the DiscoveryRule field of the same name. All controls
	 * are first reset to the wildcard layout. Kind 0 then shows only the IPv4 trio, kind 1 only
	 * the data text and its note, and kinds 2 to 4 defer to changeWildcardTypeButton. Only
	 * hostnames keep the DNS group.
	 */
	private void rulesComboChange(String rule) {  
		wildcardTypeGroup.setVisible(true);
		startIpLabel.setVisible(false);
		endIpLabel.setVisible(false);
		subnetMaskLabel.setVisible(false);
		startIpText.setVisible(false);
		endIpText.setVisible(false);
		subnetMaskText.setVisible(false);
		ruleDataText.setVisible(true);
		changeRangeButton.setVisible(true);
		applyRangeButton.setVisible(true);
		cancelRangeButton.setVisible(true);
		ruleStartRangeLabel.setVisible(true);
		ruleEndRangeLabel.setVisible(true);
		ruleStartRangeText.setVisible(true);
		ruleEndRangeText.setVisible(true); 
		notesLabel.setVisible(true);
		dnsServerGroup.setVisible(true);
		ruleMatchTotalLabel.setVisible(true);
		lengthToCalCombinationsLabel.setVisible(false);
		lengthToCalCombinationsCombo.setVisible(false);
		
		if(rule.equals(RULES[0])) { 
			wildcardTypeGroup.setVisible(false);
			startIpLabel.setVisible(true);
			endIpLabel.setVisible(true);
			subnetMaskLabel.setVisible(true);
			startIpText.setVisible(true);
			endIpText.setVisible(true);
			subnetMaskText.setVisible(true);
			ruleDataText.setVisible(false);
			changeRangeButton.setVisible(false);
			applyRangeButton.setVisible(false);
			cancelRangeButton.setVisible(false);
			ruleStartRangeLabel.setVisible(false);
			ruleEndRangeLabel.setVisible(false);
			ruleStartRangeText.setVisible(false);
			ruleEndRangeText.setVisible(false);
			notesLabel.setVisible(false);
			dnsServerGroup.setVisible(false);
			ruleMatchTotalLabel.setVisible(false);
		} else if(rule.equals(RULES[1])) { 
			wildcardTypeGroup.setVisible(false);
			changeRangeButton.setVisible(false);
			applyRangeButton.setVisible(false);
			cancelRangeButton.setVisible(false);
			ruleStartRangeLabel.setVisible(false);
			ruleEndRangeLabel.setVisible(false);
			ruleStartRangeText.setVisible(false);
			ruleEndRangeText.setVisible(false);
			dnsServerGroup.setVisible(false);
			ruleMatchTotalLabel.setVisible(false);
			notesLabel.setText(Application.MESSAGES.getString("DiscoveryRuleComposite.notesLabel.ipRanges.text"));
		} else if(rule.equals(RULES[2])) {  
			// Shown here but hidden again by changeWildcardTypeButton unless wildcard type 2 is
			// selected.
			lengthToCalCombinationsLabel.setVisible(true);
			lengthToCalCombinationsCombo.setVisible(true);
			changeWildcardTypeButton();
		} else if(rule.equals(RULES[3])) {  
			dnsServerGroup.setVisible(false);
			changeWildcardTypeButton();
		} else if(rule.equals(RULES[4])) { 
			dnsServerGroup.setVisible(false);
			changeWildcardTypeButton();
		}
		
		// Several parents are relaid out because the changed controls sit in different composites.
		removeBlankWhenhide();	
		wildcardTypeGroup.getParent().layout();
		startIpLabel.getParent().layout();
		ruleStartRangeLabel.getParent().layout();
	}
	  
	/**
	 * Records the selected wildcard type for every kind, then checks the fields for the selected
	 * kind. Invalid input throws an Exception carrying a localized message for the caller to show.
	 * Declining a confirmation returns without setting saved, though fields written earlier remain
	 * in the rule.
	 */
	public void save() throws Exception {
		if(wildcardType1button.getSelection()) {
			rule.setWildcardType(1);
		} else if(wildcardType2button.getSelection()) {
			rule.setWildcardType(2);
		} else if(wildcardType3button.getSelection()) {
			rule.setWildcardType(3);
		} else if(wildcardType4button.getSelection()) {
			rule.setWildcardType(4);
		} 
		
		switch(rulesCombo.getSelectionIndex()) {
			// Only start and end go through IPV4_PATTERN. The mask is checked only for being
			// non-empty.
			case 0:
				//IPv4 address range
				if (startIpText.getText().length() == 0 || endIpText.getText().length() == 0 || subnetMaskText.getText().length() == 0) {
					throw new Exception(Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.emptyIp"));
				}
				
				if(!(Application.IPV4_PATTERN.matcher(startIpText.getText()).matches() && 
						Application.IPV4_PATTERN.matcher(endIpText.getText()).matches())) {
					throw new Exception(Application.MESSAGES.getString("common.invalidIp"));
				}

				rule.setType(0);
				rule.setStartIP(startIpText.getText());
				rule.setEndIP(endIpText.getText());
				rule.setNetMask(subnetMaskText.getText());
				break;
			case 1:
				//Multiple IPv4 address ranges
				if (ruleDataText.getText().length() == 0) {
					throw new Exception(Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.emptyIpRanges"));
				}

				String[] ipRangesToken = ruleDataText.getText().split(";");
				long count = 0;
				List<String> ipRanges = new ArrayList<String>();

				for (String ipRange : ipRangesToken) {
					SubnetUtils.SubnetInfo info = new SubnetUtils(ipRange).getInfo();
					count += info.getAddressCountLong();
					ipRanges.add(ipRange);
				}
				
				if (count > 1000L) {
					boolean retVal = Application.messageDialog(1, 
							Application.MESSAGES.getString("DiscoveryRuleComposite.confirmMessage.ruleMatchTooMuch"), null);

					if (!retVal) {
						return;
					}
				}
				
				rule.setType(1);
				rule.setIpRanges(ipRanges);
				break;
			case 2:
				//Hostname (may contain wildcards)
				String ruleData = ruleDataText.getText();

				if (ruleData.length() == 0) {
					throw new Exception(Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.emptyHostname"));
				}
				
				// The 255-character limit applies only to names that contain a dot.
				if (ruleData.contains(".") && ruleData.length() > 255) {
					throw new Exception(Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.FQDNTooLong"));
				}

				String[] tokens = ruleData.split("\\.");
				
				// Each dot-separated label may have at most 63 characters. With wildcard type 2, a
				// label containing '*' also adds the combo index (length - 1). For example, "web*"
				// at length 4 counts 4 + 3 = 7.
				for(String token : tokens) {
					if (token.contains("*") && wildcardType2button.getSelection() && 
							((token.length() + lengthToCalCombinationsCombo.getSelectionIndex()) > 63)) {
						throw new Exception(Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.hostnameTooLong"));
					} else if (token.length() > 63) {
						throw new Exception(Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.hostnameTooLong"));
					}
				}
				
				// An enabled range or DNS text means Change or Edit was pressed without Apply or
				// Cancel.
				if(ruleStartRangeText.isEnabled()) {
					throw new Exception(Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.rangeNotYetApply"));
				}
				
				if(dnsServerText.isEnabled()) {
					throw new Exception(Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.dnsNotYetApply"));
				}
				
				// A zone transfer needs at least two labels and the checkbox ticked. The domain is
				// everything after the first dot, so "*.corp.lan" gives "corp.lan".
				if(wildcardType4button.getSelection()) {
					if(tokens.length < 2) {
						throw new Exception(Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.FQDNForZoneTransfer"));
					}
 
					if(!zoneTransferButton.getSelection()) {
						throw new Exception(Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.checkZoneTransfer"));
					} 
					
					rule.setDomain(ruleData.substring(ruleData.indexOf('.') + 1));
				} 
				
				rule.setType(2);
				rule.setHostname(ruleData);
				rule.setLengthCombinations(lengthToCalCombinationsCombo.getSelectionIndex() + 1);
				rule.setDnsZoneTransfer(zoneTransferButton.getSelection());
				
				// Type 1 has a hard limit checked against the total from the last Apply or
				// loadRange. Types 2 and 3 always ask for confirmation, and type 4 never does.
				if(wildcardType1button.getSelection()) {
					if (rule.getTotal() > 10000) {
						throw new Exception(Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.ruleMatchTooMuch") + " " + "("+rule.getTotal()+")");
					} 
				} else if(wildcardType2button.getSelection() || wildcardType3button.getSelection()) { 
					boolean retVal = Application.messageDialog(1, 
							Application.MESSAGES.getString("DiscoveryRuleComposite.confirmMessage.ruleMatchTooMuch"), null);

					if (!retVal) {
						return;
					}
				} 
				
				break;
			case 3:
				//Serial number (may contain wildcards)
				if (ruleDataText.getText().length() == 0) {
					throw new Exception(Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.emptySerialNumber"));
				}
				
				// Serial numbers have no DNS box, so only an unapplied range edit blocks saving.
				if(ruleStartRangeText.isEnabled()) {
					throw new Exception(Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.rangeNotYetApply"));
				}
				
				rule.setType(3);
				rule.setSeialNum(ruleDataText.getText());
				rule.setLengthCombinations(lengthToCalCombinationsCombo.getSelectionIndex() + 1);
				break;
			case 4:
				//Asset tag (may contain wildcards)
				if (ruleDataText.getText().length() == 0) {
					throw new Exception(Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.emptyAssetTag"));
				}
				
				// Same checks as for serial numbers, stored as an asset tag.
				if(ruleStartRangeText.isEnabled()) {
					throw new Exception(Application.MESSAGES.getString("DiscoveryRuleComposite.errorMessage.rangeNotYetApply"));
				}
				
				rule.setType(4);
				rule.setAssetTag(ruleDataText.getText());
				rule.setLengthCombinations(lengthToCalCombinationsCombo.getSelectionIndex() + 1);
				break;
		}

		saved = true;
	} 

	/**
	 * A null rule is replaced by a new DiscoveryRule. The DNS default comes from the system
	 * resolver configuration. When newAction is true, only the DNS text is set. Otherwise the
	 * radios, fields and combo are restored from the rule.
	 */
	public void setRule(DiscoveryRule rule, boolean newAction) {
		this.rule = rule;

		if(this.rule == null) {
			this.rule = new DiscoveryRule();
		}
		
		String[] resolvers = ResolverConfig.getCurrentConfig().servers();
		
		if(resolvers != null && resolvers.length > 0) {
			dnsServerDefault = resolvers[0];
		} else { 
			dnsServerDefault = "";
		}
		
		dnsServerText.setText(dnsServerDefault); 
		
		if(!newAction) {
			// SWT radio buttons do not deselect their siblings when set from code, so every button
			// is set explicitly. Any other stored value leaves the radios unchanged.
			switch(rule.getWildcardType()) {
				case 1:
					wildcardType1button.setSelection(true);
					wildcardType2button.setSelection(false);
					wildcardType3button.setSelection(false);
					wildcardType4button.setSelection(false); 
					break;
				case 2:
					wildcardType1button.setSelection(false);
					wildcardType2button.setSelection(true);
					wildcardType3button.setSelection(false);
					wildcardType4button.setSelection(false); 
					break;
				case 3:
					wildcardType1button.setSelection(false);
					wildcardType2button.setSelection(false);
					wildcardType3button.setSelection(true);
					wildcardType4button.setSelection(false); 
					break;
				case 4:
					wildcardType1button.setSelection(false);
					wildcardType2button.setSelection(false);
					wildcardType3button.setSelection(false);
					wildcardType4button.setSelection(true); 
					break;
			}
			
			String type = "";
			
			switch (rule.getType()) {
				case 0:
					type = RULES[0];
					startIpText.setText(rule.getStartIP());
					endIpText.setText(rule.getEndIP());
					subnetMaskText.setText(rule.getNetMask());
					break;
				case 1:
					type = RULES[1];
					List<String> ipRanges = rule.getIpRanges();
					String text = "";

					// Joins the stored ranges with ';' and no trailing separator, the same format
					// save splits.
					for (int i=0; i<ipRanges.size(); i++) {
						String ipRange = ipRanges.get(i);
						
						if (i == ipRanges.size() - 1) {
							text += ipRange;
						} else {
							text += (ipRange + ";");
						}
					}

					ruleDataText.setText(text);
					break;
				case 2:
					type = RULES[2];
					ruleDataText.setText(rule.getHostname());
					// A stored length of 1 to 4 maps back to combo index 0 to 3.
					lengthToCalCombinationsCombo.select(rule.getLengthCombinations() - 1);
					zoneTransferButton.setSelection(rule.isDnsZoneTransfer());
					showRange();
					// A stored non-empty server replaces the resolver default and becomes what DNS
					// Cancel restores.
					if(rule.getDnsServer() != null && !rule.getDnsServer().isEmpty()) {
						dnsServerDefault = rule.getDnsServer();
						dnsServerText.setText(dnsServerDefault); 
					}
					
					break;
				case 3:
					type = RULES[3];
					ruleDataText.setText(rule.getSeialNum());
					lengthToCalCombinationsCombo.select(rule.getLengthCombinations() - 1);
					showRange();
					break;
				case 4:
					type = RULES[4];
					ruleDataText.setText(rule.getAssetTag());
					lengthToCalCombinationsCombo.select(rule.getLengthCombinations() - 1);
					showRange();
					break;
			}
	
			// Radios and the data text are restored before this point, so the type switch and
			// loadRange below see the restored values. loadRange then rebuilds the range texts
			// that showRange filled.
			rulesCombo.select(rule.getType());
			rulesComboChange(type);
			loadRange();
		}
	}  
	
	/**
	 * Builds the bracketed start/end texts from the stored pairs only. Unlike loadRange, it adds
	 * no defaults, computes no total and leaves the rule unchanged. A '?' without a stored pair is
	 * dropped, so data "a??" with one pair ["1"],["5"] shows "a[1]" and "a[5]". It leaves both
	 * range fields locked.
	 */
	private void showRange() { 
		String ruleData = ruleDataText.getText();
		char[] chars = new char[ruleData.length()];
		StringBuffer startRange = new StringBuffer("");
		StringBuffer endRange = new StringBuffer("");
		 
		ruleData.getChars(0, chars.length, chars, 0);
		List<String> startRegEx = rule.getStartRegEx(); 
		List<String> endRegEx = rule.getEndRegEx();  
		int index = 0;

		for(int i=0; i<chars.length; i++) {
			if (chars[i] == '?') {
				if(startRegEx.size() > index) {
					startRange.append("[" + startRegEx.get(index) + "]");
					endRange.append("[" + endRegEx.get(index++) + "]");
				}
			} else {
				startRange.append(chars[i]);
				endRange.append(chars[i]);
			}
		}
		
		ruleStartRangeText.setText(startRange.toString());
		ruleEndRangeText.setText(endRange.toString());
		ruleStartRangeLabel.getParent().layout();
		ruleStartRangeText.setEnabled(false);
		ruleEndRangeText.setEnabled(false);
	}
}
