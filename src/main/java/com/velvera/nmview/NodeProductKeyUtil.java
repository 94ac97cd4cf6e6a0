/*
 * Turns text lines into NodeProductKey objects. parse splits a line on semicolons, checks each
 * field with the ProductKeyListInstance validators and tries a base64 decode of the key. The file
 * method reads every line, skips blank and comment lines, and passes the rest to parse.
 */
package com.velvera.nmview;

import com.sun.org.apache.xml.internal.security.utils.Base64;
import com.velvera.swproductkey.ProductKeyListInstance;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NodeProductKeyUtil {

    /**
     * Parse a "mac;ip;key" or "mac;ip;id;pw;key" line into a NodeProductKey
     * 
     * @param aLine line to parse
     * @return NodeProductKey instance, or null if the line is invalid
     */
    public static NodeProductKey parse(String aLine) {
        // split drops trailing empty strings, so "mac;ip;" yields 2 parts and is rejected, and a
        // four-field line is rejected as well.
        String[] results = aLine.split(";");

        String productKey = "";

        String retMac = null;
        String retIp = null;
        String retId = null;
        String retPw = null;
        byte[] retKey = (byte[]) null;
        boolean isBase64 = false;

        if (results.length == 3) {
            // mac;ip;p_key
            retMac = results[0].trim();
            retIp = results[1].trim();
            productKey = results[2].trim();
        } else if (results.length == 5) {
            // mac;ip;id;pw;p_key
            retMac = results[0].trim();
            retIp = results[1].trim();
            retId = results[2].trim();
            retPw = results[3].trim();
            productKey = results[4].trim();
        } else {
            // error
            return null;
        }

        // The checks run in order (MAC, IP, then id and password only when present, then key
        // text), and the first failure returns null.
        if (!ProductKeyListInstance.validMacAddress(retMac)) {
            // error
            return null;
        }

        if (!ProductKeyListInstance.validIpAddress(retIp)) {
            // error
            return null;
        }

        if (retId != null && 
           !ProductKeyListInstance.validIpmiIdOrPw(retId)) { 
            // error
            return null;
        }

        if (retPw != null && 
            !ProductKeyListInstance.validIpmiIdOrPw(retPw)) {
            // error
            return null;
        }

        // A key of only spaces still counts as a third field, e.g. "mac;ip; " splits into 3 parts,
        // but it trims to empty and is rejected here.
        if (productKey.length() == 0) {
            // error
            return null;
        }

        try {
            // A decode that throws leaves retKey null and isBase64 false; text that decodes to any
            // length other than 256 bytes also gets a null key.
            retKey = Base64.decode(productKey.getBytes("UTF-8"));
            if (retKey.length != 256) {
                retKey = (byte[]) null;
            }
            // Set after the length check, so a valid base64 key of the wrong length is flagged
            // base64 but carries null bytes.
            isBase64 = true;

        } catch (Exception ex) {
            // not base64: retKey stays null
        }

        return new NodeProductKey(retMac, retIp, retId, retPw, productKey, 
                retKey, isBase64);
    }

    /**
     * Parse NodeProductKey list from a file, skipping blank lines and lines
     * starting with '#'
     * 
     * @param aFile file name
     * @return List<NodeProductKey> instance
     * @throws IOException
     */
    public static List<NodeProductKey> parseNodeProductKeyListFromFile(
            String aFile) throws IOException {
        List<String> lines = new ArrayList<String>();

        // An IOException while reading propagates to the caller before close is reached.
        FileReader fileReader = new FileReader(new File(aFile));
        BufferedReader bufferedReader = new BufferedReader(fileReader);

        String aLine;
        while ((aLine = bufferedReader.readLine()) != null) {
            lines.add(aLine);
        }

        // Closing the FileReader releases the file that the BufferedReader wraps.
        fileReader.close();

        // parse product key file
        List<NodeProductKey> npkList = new ArrayList<NodeProductKey>();

        for (String line : lines) {
            // The trimmed line is tested, so indented comment lines such as "   # note" are
            // skipped as well.
            if ((line.trim().length() == 0) || (line.trim().indexOf("#") == 0)) {
                continue;
            }

            // Lines that parse rejects add null entries, so the list has one element per
            // non-blank, non-comment line and callers must allow for nulls.
            npkList.add(NodeProductKeyUtil.parse(line));
        }

        return npkList;
    }

}
