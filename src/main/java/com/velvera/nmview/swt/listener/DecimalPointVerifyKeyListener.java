/*
 * Stops key presses and text edits in an SWT Text that would leave anything other than a
 * non-negative decimal with at most two fractional digits. Both listener callbacks go through one
 * verify step. It first rejects any inserted character that is not a digit or a dot, then builds
 * the text as it would be after the edit and matches it against the pattern.
 */
package com.velvera.nmview.swt.listener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * The Class DecimalPointVerifyKeyListener.
 */
public class DecimalPointVerifyKeyListener implements VerifyKeyListener, VerifyListener {

    /** 正数正则表达式 **/ 	
    private static final String REGEX = "^[0-9]*[.]?[0-9]{0,2}+$";

    /** 正数编译表达式 **/ 
    private static final Pattern pattern = Pattern.compile(REGEX);

    private void verify(VerifyEvent e) {

        // The cast requires this listener to be attached to a Text widget.
        Text text = (Text)e.getSource();

        String in = e.text; // New text value

        char[] chars = new char[in.length()];
        in.getChars(0, chars.length, chars, 0);

        // 不能输入逗号和句号<br>
        if ((",".equals(in) || ".".equals(in)) && text.getText().indexOf(',') >= 0) {
            e.doit = false;
            return;
        }

        // 新输入必须符合正则
        for (int i = 0; i < chars.length; i++) {
            if ('0' <= chars[i] && chars[i] <= '9' //
                || chars[i] == '.') {
            } else {
                e.doit = false;
                return;
            }

        }
        e.text = new String(chars);

        // 模拟输入最终结果
        String oldS = text.getText();
        // Example: the field holds "12.3", the caret is at the end (start = end = 4) and the input
        // is "4". The result is "12.34", which matches. A further "5" would give "12.345", with
        // three fractional digits, so that edit is refused.
        String newS = oldS.substring(0, e.start) + e.text + oldS.substring(e.end);

        Matcher matcher = pattern.matcher(newS);
        if (!matcher.matches()) { // 预期结果不符合正则
            e.doit = false;
            return;
        }
    }

    @Override
    public void verifyKey(VerifyEvent event) {
        verify(event);
    }

    @Override
    public void verifyText(VerifyEvent event) {
        verify(event);
    }

}
