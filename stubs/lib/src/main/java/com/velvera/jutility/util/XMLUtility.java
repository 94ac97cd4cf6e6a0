/* Stand-in for the missing com.velvera.jutility library: XML helpers (written from the callers). */
package com.velvera.jutility.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class XMLUtility {

	/** Writes the document, indented, in UTF-8; a failure is printed, not thrown. */
	public static void writeToXML(File file, Document document) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
			writer.write(document);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
