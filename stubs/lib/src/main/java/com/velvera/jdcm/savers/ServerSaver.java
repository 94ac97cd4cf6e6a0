/* Stand-in for the missing com.velvera.jdcm library: keeps the console's server list (groups and servers) in an XML file (written from the callers). */
package com.velvera.jdcm.savers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.velvera.jdcm.nodes.Server;
import com.velvera.jhierarchy.nodes.Group;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jhierarchy.savers.ISaver;

/**
 * The file is <servers> with one <group> or <server> element per node; attributes hold the fields, parent and
 * children are comma-separated id lists. A server's connection status is not kept.
 */
public class ServerSaver implements ISaver {

	private final File file;

	public ServerSaver(String fileName) {
		this.file = new File(fileName);
	}

	@Override
	public List<INode> load() throws IOException {
		List<INode> nodes = new ArrayList<INode>();
		if (!file.isFile()) {
			return nodes;
		}
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			NodeList elements = document.getDocumentElement().getChildNodes();
			for (int i = 0; i < elements.getLength(); i++) {
				if (!(elements.item(i) instanceof Element)) {
					continue;
				}
				Element element = (Element) elements.item(i);
				INode node;
				if (element.getTagName().equals("server")) {
					Server server = new Server();
					server.setType(Integer.parseInt(element.getAttribute("type")));
					server.setIp(element.getAttribute("ip"));
					server.setPort(Integer.parseInt(element.getAttribute("port")));
					server.setUser(element.getAttribute("user"));
					server.setPassword(element.getAttribute("password"));
					server.setDescription(element.getAttribute("description"));
					server.setTls(Boolean.parseBoolean(element.getAttribute("tls")));
					server.autoLogin(Boolean.parseBoolean(element.getAttribute("autoLogin")));
					node = server;
				} else {
					Group group = new Group();
					group.setType(Integer.parseInt(element.getAttribute("type")));
					node = group;
				}
				node.setId(Long.parseLong(element.getAttribute("id")));
				node.setName(element.getAttribute("name"));
				node.setParent(toIds(element.getAttribute("parent")));
				node.setChildren(toIds(element.getAttribute("children")));
				nodes.add(node);
			}
		} catch (Exception e) {
			throw new IOException("Cannot read " + file + ": " + e.getMessage(), e);
		}
		return nodes;
	}

	@Override
	public void save(List<INode> nodes) throws IOException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement("servers");
			document.appendChild(root);
			for (INode node : nodes) {
				Element element = document.createElement(node instanceof Server ? "server" : "group");
				element.setAttribute("id", String.valueOf(node.getId()));
				element.setAttribute("name", node.getName() == null ? "" : node.getName());
				element.setAttribute("type", String.valueOf(node.getType()));
				element.setAttribute("parent", toText(node.getParent()));
				element.setAttribute("children", toText(node.getChildren()));
				if (node instanceof Server) {
					Server server = (Server) node;
					element.setAttribute("ip", server.getIp() == null ? "" : server.getIp());
					element.setAttribute("port", String.valueOf(server.getPort()));
					element.setAttribute("user", server.getUser() == null ? "" : server.getUser());
					element.setAttribute("password", server.getPassword() == null ? "" : server.getPassword());
					element.setAttribute("description", server.getDescription() == null ? "" : server.getDescription());
					element.setAttribute("tls", String.valueOf(server.isTls()));
					element.setAttribute("autoLogin", String.valueOf(server.isAutoLogin()));
				}
				root.appendChild(element);
			}
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(file));
		} catch (Exception e) {
			throw new IOException("Cannot write " + file + ": " + e.getMessage(), e);
		}
	}

	private static List<Long> toIds(String text) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		List<Long> ids = new ArrayList<Long>();
		for (String id : text.split(",")) {
			ids.add(Long.parseLong(id.trim()));
		}
		return ids;
	}

	private static String toText(List<Long> ids) {
		StringBuilder text = new StringBuilder();
		if (ids != null) {
			for (Long id : ids) {
				text.append(text.length() == 0 ? "" : ",").append(id);
			}
		}
		return text.toString();
	}
}
