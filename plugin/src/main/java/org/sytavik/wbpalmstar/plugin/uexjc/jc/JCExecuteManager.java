/*
 * Reads XML files into DOM documents, edits them, and writes them back, and separately runs XSLT
 * stylesheets over XML to produce output. Edits find their target element by its UID attribute
 * through one shared XPath object, and createElement gives new elements a UID, so an element added
 * earlier in a batch can be found by a later item. read returns the Document that resetSignoff and
 * updateJC change, and updateJC and the append methods end by serializing it through write. Each
 * transform overload builds a new Saxon transformer and stores it in a field, and the
 * generateContent overloads open the output file around those calls.
 */
package org.sytavik.wbpalmstar.plugin.uexjc.jc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import nu.xom.Serializer;
import nu.xom.converters.DOMConverter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class JCExecuteManager {

	private static final String TAG = JCExecuteManager.class.getSimpleName();
	private static final String UID_ATT_NAME = "UID";

	/**
	 * updateJC compares these codes case-sensitively against each item's action; any other
	 * non-blank code is passed over without error.
	 */
	public final static String ADD_ATT_ACTION = "ADD_ATT";
	public final static String REMOVE_ATT_ACTION = "REMOVE_ATT";
	public final static String ADD_ACTION = "ADD";
	public final static String ADD_VALUE_ACTION = "ADD_VALUE";
	public final static String ADD_ELEMENT_ACTION = "ADD_ELEMENT";

	private static final String ENCODING = "UTF-8";
	private XPathFactory xpf = XPathFactory.newInstance();
	private XPath xpath;
	private TransformerFactory tfactory;
	/**
	 * Every transform call replaces this, so one instance keeps only the most recent stylesheet's
	 * transformer.
	 */
	private Transformer transformer = null;

	public JCExecuteManager() {
		// Saxon is requested by class name through this class's loader, so construction fails if
		// that class cannot be loaded.
		this.tfactory = TransformerFactory.newInstance(
				"net.sf.saxon.TransformerFactoryImpl",
				JCExecuteManager.class.getClassLoader());
		init();
	}

	private void init() {
		xpath = xpf.newXPath();
	}

	/**
	 * Adds a JC-EX-SIGNOFF of TYPE RISK under the first JC-RISKS element and writes the whole
	 * document. Output may be the same path as input, because read closes the file before write
	 * opens it.
	 */
	public void appendRiskSignoff(final String input, final String output,
			final String userId, final String userName, final String time)
			throws Exception {
		Document doc = read(input);
		String risksPath = "//JC-RISKS[1]";
		// //JC-RISKS[1] matches each JC-RISKS that comes first among its siblings, and a
		// single-node evaluation returns the first of these in document order, which is the
		// document's first JC-RISKS.
		Element insertPoint = getElementByPath(doc, risksPath);
		Element exSignoff = createExSignoff(doc, "RISK", userId, userName, time);
		insertPoint.appendChild(exSignoff);
		write(doc, output);

	}

	/**
	 * Appends a TOPIC named EX_REASON as the root's last child. It holds a fixed title, then a
	 * STEP containing the reason paragraph and a signoff of TYPE EX_REASON; a blank reason leaves
	 * PARAC empty because createElement skips blank text.
	 */
	public void appendMismatchedVerReason(final String input,
			final String output, final String userId, final String userName,
			final String time, final String reason) throws Exception {

		Document doc = read(input);
		Element root = doc.getDocumentElement();
		List<JCAttr> atts = new ArrayList<JCAttr>();
		atts.add(new JCAttr("name", "EX_REASON"));
		Element topic = createElement(doc, "TOPIC", null, null, atts);
		Element titlec = createElement(doc, "TITLEC", "版本变更说明", null, null);

		Element step = createElement(doc, "STEP", null, null, null);
		Element parac = createElement(doc, "PARAC", reason, null, null);

		Element exSignoff = createExSignoff(doc, "EX_REASON", userId, userName,
				time);

		step.appendChild(parac);
		step.appendChild(exSignoff);
		topic.appendChild(titlec);
		topic.appendChild(step);
		root.appendChild(topic);
		write(doc, output);
	}

	/**
	 * Stamps the items in place with one shared instant. MEMO items get a formatted ADD_TIME.
	 * SIGNOFF items get epoch milliseconds plus the formatted form, prefixed SUP_ when isSupp is
	 * true, followed by every userMap entry. Items with other names are left alone.
	 */
	public void appendTime(List<JCItem> items, boolean isSupp,
			Map<String, String> userMap) {

		Date currentDate = new Date();
		String dateLong = String.valueOf(currentDate.getTime());

		// The pattern uses the default time zone, so DIS_STIME depends on the device zone while
		// STIME does not.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = sdf.format(currentDate);
		for (JCItem jcItem : items) {
			if ("MEMO".equals(jcItem.getName())) {
				jcItem.getAtts().add(new JCAttr("ADD_TIME", dateStr));
			} else if ("SIGNOFF".equals(jcItem.getName())) {
				if (isSupp) {
					jcItem.getAtts().add(new JCAttr("SUP_STIME", dateLong));
					jcItem.getAtts().add(new JCAttr("SUP_DIS_STIME", dateStr));
				} else {
					jcItem.getAtts().add(new JCAttr("STIME", dateLong));
					jcItem.getAtts().add(new JCAttr("DIS_STIME", dateStr));
				}
				// The user entries come after the time attributes, and handleAtt replaces an
				// attribute each time the name repeats, so a userMap key such as STIME would
				// override the stamp.
				if (userMap != null) {
					for (Map.Entry<String, String> entry : userMap.entrySet()) {
						jcItem.getAtts().add(
								new JCAttr(entry.getKey(), entry.getValue()));
					}
				}
			}
		}
	}

	private Element createExSignoff(Document doc, final String riskTypeAtt,
			final String userIdAtt, final String userNameAtt,
			final String timeAtt) {
		Element exSignoff = doc.createElement("JC-EX-SIGNOFF");
		Node type = createAttribute(doc, "TYPE", riskTypeAtt);
		Node userId = createAttribute(doc, "USER_ID", userIdAtt);
		Node userName = createAttribute(doc, "USER_NAME", userNameAtt);
		Node time = createAttribute(doc, "TIME", timeAtt);
		exSignoff.getAttributes().setNamedItem(type);
		exSignoff.getAttributes().setNamedItem(userId);
		exSignoff.getAttributes().setNamedItem(userName);
		exSignoff.getAttributes().setNamedItem(time);
		return exSignoff;
	}

	/**
	 * For each SIGNOFF item, removes the listed signer and time attributes from the element with
	 * that item's UID, changing doc only in memory. An XPath failure is printed and that item is
	 * skipped.
	 */
	public void resetSignoff(List<JCItem> items, Document doc) {
		if (items == null || doc == null)
			return;
		final String[] attrs = new String[] { "MECH", "MECHNAME", "INSP",
				"INSPNAME", "VERF", "VERFNAME", "STIME", "DIS_STIME",
				"SUP_STIME", "SUP_DIS_STIME" };
		for (JCItem item : items) {
			if (item.getName().equals("SIGNOFF")) {

				try {
					Element element = getElementByUID(doc, item);
					NamedNodeMap map = element.getAttributes();
					for (int i = 0; i < map.getLength(); i++) {
						Node node = map.item(i);
						String name = node.getNodeName();
						for (int j = 0; j < attrs.length; j++) {
							if (name.equals(attrs[j])) {
								element.removeAttribute(name);
								// the map is live, so the next attribute moves into this index
								i--;
								break;
							}
						}
					}

				} catch (XPathExpressionException e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Items run in list order, so an ADD can target a parent created by an earlier ADD in the same
	 * list. A null or blank action throws before anything is written, although earlier items have
	 * already changed doc in memory.
	 */
	public void updateJC(List<JCItem> items, Document doc, final String output)
			throws Exception {
		for (JCItem item : items) {
			String action = item.getAction();
			if (action == null || action.trim().equals("")) {
				throw new RuntimeException("No specifical action!");
			}
			if (action.equals(ADD_ACTION)) {
				handleAdd(doc, item);
			} else if (action.equals(ADD_ATT_ACTION)) {
				handleATT(doc, item);
			} else if (action.equals(ADD_ELEMENT_ACTION)) {
				handleElem(doc, item);
			} else if (action.equals(ADD_VALUE_ACTION)) {
				handleValue(doc, item);
			} else if (action.equals(REMOVE_ATT_ACTION)) {
				handleRemove(doc, item);
			}
		}
		write(doc, output);

	}

	/**
	 * The item's name is the attribute to drop from the element with the item's id; a missing
	 * attribute makes this a no-op.
	 */
	private void handleRemove(Document doc, JCItem item)
			throws XPathExpressionException {

		Node node = getElementByUID(doc, item);
		if (node != null && node.getAttributes().getNamedItem(item.getName()) != null)
			node.getAttributes().removeNamedItem(item.getName());

	}

	/**
	 * The new element is appended as the last child of the element whose UID equals the item's
	 * parent id, and it takes the item's own id as its UID.
	 */
	private void handleAdd(Document doc, JCItem item)
			throws XPathExpressionException {
		Element parent = getElementByUID(doc, item.getParentId());

		String name = item.getName();
		String value = item.getValue();
		String uid = item.getId();
		List<JCAttr> atts = item.getAtts();
		Element element = createElement(doc, name, value, uid, atts);
		parent.appendChild(element);

	}

	private void handleValue(final Document doc, final JCItem item)
			throws XPathExpressionException {
		Node node = getElementByUID(doc, item);
		// setTextContent replaces all children of the matched element with a single text node, so
		// any nested elements are discarded.
		node.setTextContent(item.getValue());

	}

	private void handleElem(final Document doc, final JCItem item)
			throws XPathExpressionException {
		Element parent = getElementByUID(doc, item);
		List<JCElement> elems = item.getElems();

		// Children are appended in list order under the element with the item's own id.
		for (JCElement ele : elems) {
			String name = ele.getName();
			String value = ele.getText();
			String uid = ele.getUid();
			List<JCAttr> atts = ele.getAtts();

			Element element = createElement(doc, name, value, uid, atts);
			parent.appendChild(element);
		}
	}

	/**
	 * A blank value or uid is skipped, so "  " produces an empty element with no UID. The atts are
	 * applied last, so an entry named UID overrides the uid argument.
	 */
	private Element createElement(Document doc, String name, String value,
			String uid, List<JCAttr> atts) {
		Element element = doc.createElement(name);
		if (value != null && !value.trim().equals("")) {
			element.setTextContent(value);
		}
		if (uid != null && !uid.trim().equals("")) {
			Node uidAtt = createAttribute(doc, UID_ATT_NAME, uid);
			if (uidAtt != null)
				element.getAttributes().setNamedItem(uidAtt);
		}
		if (atts != null && atts.size() > 0) {
			handleAtt(doc, element, atts);
		}
		return element;
	}

	private void handleATT(Document doc, JCItem item)
			throws XPathExpressionException {
		Node node = getElementByUID(doc, item);
		List<JCAttr> atts = item.getAtts();
		handleAtt(doc, node, atts);
	}

	/**
	 * Each named attribute is removed before it is re-created, and createAttribute returns null
	 * for an empty or null value, so an entry with an empty value deletes that attribute instead
	 * of setting it to "". Entries with an empty name are skipped.
	 */
	private void handleAtt(Document doc, Node node, List<JCAttr> atts) {
		for (JCAttr att : atts) {
			String name = att.getName();
			String value = att.getValue();
			if (name == null || name.equals("")) {
				continue;
			}
			Node originalNode = node.getAttributes().getNamedItem(name);
			if (originalNode != null) {
				node.getAttributes().removeNamedItem(name);
			}
			Node newAtt = createAttribute(doc, name, value);
			if (newAtt != null) {
				node.getAttributes().setNamedItem(newAtt);
			}

		}
	}

	private Element getElementByUID(Document doc, JCItem item)
			throws XPathExpressionException {
		String uid = item.getId();
		return getElementByUID(doc, uid);
	}

	private Element getElementByUID(Document doc, String uid)
			throws XPathExpressionException {

		// A NODE result is the first match in document order, or null when no element has the UID;
		// later elements with a duplicate UID are never reached.
		Element ele = (Element) xpath.evaluate("//*[@UID=" + toXPathLiteral(uid) + "]", doc,
				XPathConstants.NODE);
		return ele;
	}

	private Element getElementByPath(Document doc, String path)
			throws XPathExpressionException {
		Element ele = (Element) xpath.evaluate(path, doc, XPathConstants.NODE);
		return ele;
	}

	// Builds an XPath string literal for any value, including ones with quotes
	private static String toXPathLiteral(String value) {
		// String.valueOf turns a null uid into the text null, so the query then looks for
		// UID='null'. Example: a'b"c contains both quote kinds and becomes concat('a',"'",'b"c'),
		// with each single quote emitted as its own double-quoted piece.
		String text = String.valueOf(value);
		if (text.indexOf('\'') < 0) {
			return "'" + text + "'";
		}
		if (text.indexOf('"') < 0) {
			return "\"" + text + "\"";
		}
		return "concat('" + text.replace("'", "',\"'\",'") + "')";
	}

	/**
	 * Returns null when the name or value is null or empty, so callers that test for null leave
	 * the attribute off.
	 */
	private Node createAttribute(Document doc, String name, String value) {
		Node attr = null;
		if (name != null && !name.equals("") && value != null
				&& !value.equals("")) {
			attr = doc.createAttribute(name);
			attr.setNodeValue(value);
		}
		return attr;
	}

	/**
	 * External entities are turned off where the parser allows it. A file that cannot be opened or
	 * parsed throws.
	 */
	public Document read(String input) throws Exception {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputStream in = null;
		try {
			in = new FileInputStream(input);
			doc = db.parse(in);
		} catch (Exception e) {
			e.printStackTrace();
			// The original exception is rethrown unchanged, and the finally block closes the
			// stream in both outcomes.
			throw e;
		} finally {
			if (in != null)
				in.close();
		}
		return doc;
	}

	/**
	 * Truncates or creates the output file, converts the DOM to a XOM document, and serializes it.
	 * Any failure is printed and rethrown wrapped in a plain Exception, and the stream is closed
	 * either way.
	 */
	public void write(Document doc, final String output) throws Exception {
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(output));
			Serializer serializer = new Serializer(out);
			serializer.write(DOMConverter.convert(doc));
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		} finally {
			if (out != null)
				out.close();
		}
	}

	/**
	 * Returns the share of SIGNOFF elements for srId that have REAL-SIGN='Y', rounded half-up to
	 * two places: 3 of 4 gives 0.75, and 2 of 3 gives 0.666… and so 0.67.
	 */
	public Double calculatePercent(final String input, final String srId)
			throws Exception {
		System.out.println("srdId ==> " + srId);
		Document doc = read(input);
		Double totalSignedNum = (Double) xpath.evaluate(
				"count(//SIGNOFF[@SR-ID=" + toXPathLiteral(srId) + "])", doc,
				XPathConstants.NUMBER);
		Double signedNum = (Double) xpath.evaluate("count(//SIGNOFF[@SR-ID="
				+ toXPathLiteral(srId) + " and @REAL-SIGN='Y'])", doc, XPathConstants.NUMBER);
		// When nothing matches, both counts are 0 and the quotient is NaN; BigDecimal rejects NaN
		// with NumberFormatException, and the catch turns that into 0.
		Double result = signedNum / totalSignedNum;
		BigDecimal decimal;
		try {
			decimal = new BigDecimal(result.doubleValue());
		} catch (Exception e) {
			return new Double(0);
		}
		return decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

	}

	/**
	 * Finds the last STEP that contains a signed SIGNOFF for srId and returns its TITLEC text. If
	 * that text is empty, it falls back to the first PARAC anywhere under the step. When no step
	 * matches, every query gives the empty string value of an empty node-set, so "" is returned.
	 */
	public String calculteStepTitle(final String input, final String srId)
			throws Exception {
		Document doc = read(input);

		return !"".equals(xpath.evaluate(
				"(//STEP[SIGNOFF[@SR-ID=" + toXPathLiteral(srId)
						+ " and @REAL-SIGN='Y']])[last()]/TITLEC", doc,
				XPathConstants.STRING)) ? (String) xpath.evaluate(
				"(//STEP[SIGNOFF[@SR-ID=" + toXPathLiteral(srId)
						+ " and @REAL-SIGN='Y']])[last()]/TITLEC", doc,
				XPathConstants.STRING) : (String) xpath.evaluate(
				"((//STEP[SIGNOFF[@SR-ID=" + toXPathLiteral(srId)
						+ " and @REAL-SIGN='Y']])[last()]//PARAC)[1]", doc,
				XPathConstants.STRING);

	}

	/**
	 * Builds a new transformer from the stylesheet file, passes each parameter as a string, and
	 * writes indented output without an XML declaration into the caller's stream, which stays
	 * open. Both files opened here are closed in finally.
	 */
	public void transform(final String xmlFile, final String xslFile,
			OutputStream output, Map<String, String> parameter)
			throws Exception {
		InputStream xslIn = null;
		InputStream xmlIn = null;
		try {
			xslIn = new FileInputStream(xslFile);
			StreamSource xsl = new StreamSource(new BufferedInputStream(xslIn));
			this.transformer = tfactory.newTransformer(xsl);

			if (parameter != null && parameter.size() > 0) {
				for (String key : parameter.keySet()) {
					transformer.setParameter(key, parameter.get(key));

				}
			}

			xmlIn = new FileInputStream(xmlFile);
			// The XML is decoded as UTF-8 through a Reader, so any encoding named in the file's
			// own declaration is not applied.
			StreamSource in = new StreamSource(new InputStreamReader(xmlIn, ENCODING));
			this.transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
					"yes");
			this.transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			this.transformer.transform(in, new StreamResult(output));
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		} finally {
			if (xslIn != null)
				xslIn.close();
			if (xmlIn != null)
				xmlIn.close();
		}
	}

	/**
	 * Works like the file variant, but the XML comes from the caller's stream, which is left open;
	 * only the stylesheet file opened here is closed.
	 */
	public void transform(final InputStream is, final String xslFile,
			OutputStream output, Map<String, String> parameter)
			throws Exception {
		InputStream xslIn = null;
		try {
			xslIn = new FileInputStream(xslFile);
			StreamSource xsl = new StreamSource(new BufferedInputStream(xslIn));
			this.transformer = tfactory.newTransformer(xsl);

			if (parameter != null && parameter.size() > 0) {
				for (String key : parameter.keySet()) {
					transformer.setParameter(key, parameter.get(key));

				}
			}

			StreamSource in = new StreamSource(new InputStreamReader(is,
					ENCODING));
			this.transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
					"yes");
			this.transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			this.transformer.transform(in, new StreamResult(output));
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		} finally {
			if (xslIn != null)
				xslIn.close();
		}
	}

	/**
	 * Both inputs and the output belong to the caller, and none of them is closed here; a failure
	 * is printed and rethrown wrapped.
	 */
	public void transform(final InputStream is, final InputStream xslFile,
			OutputStream output, Map<String, String> parameter)
			throws Exception {
		try {

			StreamSource xsl = new StreamSource(new BufferedInputStream(xslFile));
			this.transformer = tfactory.newTransformer(xsl);

			if (parameter != null && parameter.size() > 0) {
				for (String key : parameter.keySet()) {
					transformer.setParameter(key, parameter.get(key));

				}
			}

			StreamSource in = new StreamSource(new InputStreamReader(is,
					ENCODING));
			this.transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
					"yes");
			this.transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			this.transformer.transform(in, new StreamResult(output));
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
	}

	/**
	 * The output file is created, and left possibly empty, even when the transform fails; the
	 * failure is then thrown.
	 */
	public void generateContent(final String sourcePath,
			final String outputPath, Map<String, String> parameters,
			final String xslPath) throws Exception {
		OutputStream out = null;
		try {
			out = new FileOutputStream(outputPath);
			transform(sourcePath, xslPath, out, parameters);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (out != null)
				out.close();
		}
	}

	/**
	 * Opens the source file and the output file around the stream-stylesheet transform and closes
	 * both, while the stylesheet stream stays the caller's to close.
	 */
	public void generateContent(final String sourcePath,
			final String outputPath, Map<String, String> parameters,
			final InputStream xslStream) throws Exception {
		OutputStream out = null;
		InputStream in = null;
		try {
			in = new FileInputStream(sourcePath);
			out = new FileOutputStream(outputPath);
			transform(in, xslStream, out, parameters);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (out != null)
				out.close();
			if (in != null)
				in.close();
		}

	}

	/**
	 * Only the output file opened here is closed, and the caller's source stream is left open; the
	 * output file exists even if the transform throws.
	 */
	public void generateContent(final InputStream sourceStream,
			final String outputPath, Map<String, String> parameters,
			final String xslPath) throws Exception {
		OutputStream out = null;
		try {
			out = new FileOutputStream(outputPath);
			transform(sourceStream, xslPath, out, parameters);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (out != null)
				out.close();
		}
	}

	/**
	 * Both input streams belong to the caller. The output file is created before transforming and
	 * remains, possibly empty, if the transform fails.
	 */
	public void generateContent(final InputStream sourceStream,
			final String outputPath, Map<String, String> parameters,
			final InputStream xslStream) throws Exception {
		OutputStream out = null;
		try {
			out = new FileOutputStream(outputPath);
			transform(sourceStream, xslStream, out, parameters);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (out != null)
				out.close();
		}
	}

}
