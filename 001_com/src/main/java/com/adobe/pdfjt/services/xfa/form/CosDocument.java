/*
 * Loads the XFA packets embedded in a PDF into an AppModel and pulls form settings out of the
 * config packet. loadXfaData reads either the PDF's XFA stream or an already set DOM Document
 * through XMLStorage.loadXDP, passing this object as both the packet handler and the user
 * parameter that filterPackets casts back. filterPackets drops packets not named in the filter and
 * sends the config packet to applyDataOptions, readLocale, readSubmitUrls and readVersionControl.
 * Those readers store their results in instance state (factory options, mbModifyData,
 * msConfigLocale, msConfigSubmitUrl and the AppModel's source limits), which getSubmitUrl later
 * combines with the loaded data. Static helpers find the XFA entry in the AcroForm dictionary and
 * check a loaded XDP for a template packet and repeated packets.
 */
package com.adobe.pdfjt.services.xfa.form;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNull;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.xfa.XFADOMService;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.xfa.AppModel;
import com.adobe.xfa.Attribute;
import com.adobe.xfa.Document;
import com.adobe.xfa.Element;
import com.adobe.xfa.EnumAttr;
import com.adobe.xfa.EnumType;
import com.adobe.xfa.EnumValue;
import com.adobe.xfa.Node;
import com.adobe.xfa.TextNode;
import com.adobe.xfa.XFA;
import com.adobe.xfa.data.DataModel;
import com.adobe.xfa.data.DataModelFactory;
import com.adobe.xfa.data.DataNode;
import com.adobe.xfa.service.storage.PacketHandler;
import com.adobe.xfa.service.storage.XMLStorage;
import com.adobe.xfa.template.TemplateModel;
import com.adobe.xfa.ut.BooleanHolder;
import com.adobe.xfa.ut.ExFull;
import com.adobe.xfa.ut.MsgFormatPos;
import com.adobe.xfa.ut.ResId;
import com.adobe.xfa.ut.Storage;
import com.adobe.xfa.ut.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class CosDocument implements PacketHandler {

	/**
	 * Receives data options from applyDataOptions through setOption without a null check, so it
	 * must be set before a config packet with a data section is read.
	 */
	protected DataModelFactory moDataModelFactory;
	/**
	 * When non-null, loadXfaData reloads this DOM instead of reading the XFA stream out of the
	 * PDF.
	 */
	protected Document moDomDoc;
	/**
	 * Filled by readProducerInfo from the XMP metadata; it stays null if the catalog's Metadata
	 * entry is not a stream.
	 */
	private String producer;
	private String creatorTool;
	/**
	 * An empty value or "*" keeps every packet; any other value keeps a packet only if its name
	 * occurs as a substring, so "template config" keeps both of those packets.
	 */
	private String filterNames;

	private PDFDocument pdfDocument;

	/**
	 * Shared with the cached XFA DOM when one exists, so loading into it changes that cached model
	 * too.
	 */
	public AppModel moAppModel;

	protected boolean mbIsReady;
	/**
	 * Set to true by reset and overridden by a numeric adjustData value in the config.
	 */
	protected boolean mbModifyData;
	protected boolean mbSavePDFOnly;

	protected String msConfigLocale;
	/**
	 * Submit URLs in the order their submitUrl elements appear in the config; getSubmitUrl indexes
	 * into this list.
	 */
	protected Storage<String> msConfigSubmitUrl;

	String datasetsPackets[] = { "datasets" };

	String allPackets[] = { "template", "config", "sourceSet", "connectionSet",
			"stylesheet", "datasets", "xfdf", "localeSet", "form" };

	String packetsWithoutDatasets[] = { "template", "config", "sourceSet",
			"connectionSet", "stylesheet", "xfdf", "localeSet",
			"dataDescription" };

	String packetsWithoutDatasetsAndForm[] = { "template", "config",
			"sourceSet", "connectionSet", "stylesheet", "localeSet",
			"dataDescription" };

	/**
	 * Packet list that loadXfaData applies by default.
	 */
	String packetsWithoutXfdf[] = { "template", "config", "sourceSet", "connectionSet",
			"stylesheet", "datasets", "form" };

	/**
	 * Packet list that loadXfaData applies instead when the template's original XFA version is 25
	 * or higher.
	 */
	String packetsForDatasetForm[] = { "template", "datasets", "form" };

	public CosDocument(PDFDocument pdfDocument) {

		this.pdfDocument = pdfDocument;
		this.mbIsReady = false;
		// Reuses the AppModel of a DOM already cached for this PDF rather than building a second,
		// independent model.
		if (XFADOMService.isXFADOMCreated(pdfDocument))
			this.moAppModel = XFADOMService.getXFADOMFromCache(pdfDocument)
					.getAppModel();
		else
			this.moAppModel = new AppModel(null);
		this.filterNames = "";
		this.msConfigLocale = "";
		this.msConfigSubmitUrl = new Storage<String>();
	}

	/**
	 * Same as reset(true); the flag does not change the outcome.
	 */
	boolean resetAll() {
		return reset(true);
	}

	public com.adobe.pdfjt.core.cos.CosDocument getCosDocument() {
		return pdfDocument.getCosDocument();
	}

	/**
	 * force is not consulted and the result is always true. An existing AppModel is kept, so only
	 * the three flags go back to their defaults.
	 */
	boolean reset(boolean force) {
		this.mbModifyData = true;
		this.mbSavePDFOnly = false;
		this.mbIsReady = false;
		if (moAppModel == null)
			moAppModel = new AppModel(null);
		return true;
	}

	/**
	 * Returns false only when no XFA stream could be read from the PDF; otherwise it loads,
	 * applies the legacy fixes, picks the packet list and returns true.
	 */
	boolean loadXfaData() {
		XMLStorage moXMLStorage = new XMLStorage();
		Document domDoc = getDocument();

		if (domDoc == null) {
			ByteArrayOutputStream acOutfdfStream = new ByteArrayOutputStream();

			// With no DOM set, the raw XFA bytes are copied out of the PDF first and then parsed
			// from memory.
			if (!getXFAStream(pdfDocument, acOutfdfStream))
				return false;
			ByteArrayInputStream inputStream = null;
			try {

				inputStream = new ByteArrayInputStream(
						acOutfdfStream.toByteArray());
				moXMLStorage.loadXDP(moAppModel, inputStream, this, this, false);
			} finally {
				try {
					if (acOutfdfStream != null)
						acOutfdfStream.close();
					if (inputStream != null)
						inputStream.close();

				} catch (IOException ex) {

				}

			}

		} else {
			// Clears the id index before the same Document is loaded again, so that ids indexed by
			// an earlier load do not remain.
			domDoc.clearIdMap();
			moXMLStorage.loadXDP(moAppModel, domDoc, this, this, false);
		}

		// make any needed settings to support the legacy template/run-time
		// settings

		fixLegacySettings(moAppModel);

		// A template whose original XFA version is 25 or more switches to the three-packet list;
		// when no template model exists the default list stays.
		String packets[] = packetsWithoutXfdf;
		if (moAppModel != null) {
			TemplateModel rootModel = TemplateModel.getTemplateModel(moAppModel,
					false);

			if (rootModel != null
					&& rootModel.getOriginalXFAVersion() >= 25) {
				packets = packetsForDatasetForm;

			}

		}

		applyPackets(true, packets, false);
		// Errors collected during loading are discarded here, so callers cannot read them after
		// this method returns.
		moAppModel.clearErrorList();

		return true;
	}

	/**
	 * Turns off legacy positioning and the legacy event model only for templates with no original
	 * version string and original XFA version 21 whose creator tool or producer contains one of
	 * the two marker strings. An ExFull from the template lookup is swallowed and leaves the
	 * settings unchanged.
	 */
	void fixLegacySettings(AppModel moAppModel) {

		try {
			TemplateModel rootModel = TemplateModel.getTemplateModel(moAppModel,
					false);
			if (rootModel != null) {
				if (StringUtils.isEmpty(rootModel.getOriginalVersion(false))
						&& rootModel.getOriginalXFAVersion() == 21) {
					String producer = getProducer();
					String creatorTool = getCreatorTool();

					int foundDesigner = -1;
					if (creatorTool != null) {
						foundDesigner = creatorTool.indexOf("Adobe Designer 7.0");

					}

					int foundProducer = -1;
					if (producer != null)
						foundProducer = producer.indexOf("Adobe PDF Library 7.0");

					// Either marker string is enough; a null producer or creator tool counts as
					// not found.
					if (foundDesigner >= 0 || foundProducer >= 0) {

						rootModel.setLegacySetting(
								AppModel.XFA_LEGACY_POSITIONING, false);
						rootModel.setLegacySetting(AppModel.XFA_LEGACY_EVENTMODEL,
								false);

					}

				}

			}

		} catch (ExFull e) {

		}
	}

	/**
	 * Scans the catalog's Metadata stream as UTF-8 text for the producer and creator tool element
	 * contents, without parsing the XML.
	 */
	void readProducerInfo()
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			CosObject dictionary = getCosDocument().getRoot().get(
					ASName.k_Metadata);
			if (dictionary instanceof CosStream) {
				CosStream stream2 = (CosStream) dictionary;
				stream2.copyStream(stream, true);
				String content = stream.toString("UTF-8");
				String producerName = "<pdf:Producer>";
				int index = content.indexOf(producerName);
				int end = content.indexOf("</pdf:Producer>", index);
				if (index >= 0)
					this.producer = content.substring(index
							+ producerName.length(), end);
				else
					this.producer = "";
				// The xap and xmp opening tags have the same length (17 characters), so
				// producerName.length() gives the right offset for both; for example
				// "<xmp:CreatorTool>Foo</xmp:CreatorTool>" yields substring(17, 20) = "Foo".
				producerName = "<xap:CreatorTool>";
				if ((index = content.indexOf(producerName)) >= 0
						&& (end = content.indexOf("</xap:CreatorTool>", index)) >= 0)
					this.creatorTool = content.substring(index
							+ producerName.length(), end);
				else if ((index = content.indexOf("<xmp:CreatorTool>")) >= 0
						&& (end = content.indexOf("</xmp:CreatorTool>", index)) >= 0)
					this.creatorTool = content.substring(index
							+ producerName.length(), end);
				else
					this.creatorTool = "";
			}
		} catch (PDFException ex) {
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException("encoding not supported.", ex);
		} finally {
			try {
				stream.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * The metadata is read again on every call, so the result follows the current stream contents.
	 */
	String getProducer() {
		readProducerInfo();
		return this.producer;
	}

	String getCreatorTool() {
		readProducerInfo();
		return this.creatorTool;
	}

	public void setReady(boolean isReady) {
		mbIsReady = isReady;
	}

	public boolean isReady() {
		return mbIsReady;
	}

	/**
	 * Looks for a submitUrlIndex value under a server-context-data "variables" element in the data
	 * and uses it to pick a configured URL. Without a usable index it falls back to the data's
	 * FSTARGETURL_ alias value (only when no URLs are configured and forceConfig is false), then
	 * to the first configured URL, and finally to "".
	 */
	public String getSubmitUrl(boolean forceConfig) {

		DataModel dataModel = DataModel.getDataModel(moAppModel, false, false);
		if (dataModel != null) {

			String xdpNS = "http://ns.adobe.com/server-context-data/";
			String variablesEl = "variables";
			String indexEl = "submitUrlIndex";

			Node el = dataModel.getFirstXMLChild();
			while (el != null) {
				if (el instanceof DataNode
						&& xdpNS.equals(((DataNode) el).getNS())
						&& variablesEl.equals(el.getName())) {
					Node mightBeCount = el.getFirstXMLChild();
					while (mightBeCount != null) {
						if (indexEl.equals(mightBeCount.getName())
								&& mightBeCount instanceof DataNode
								&& xdpNS.equals(((DataNode) mightBeCount).getNS())
								&& mightBeCount.getClassTag() == XFA.DATAVALUETAG) {
							DataNode tmpNode = (DataNode) mightBeCount;
							int countNum = StringUtils.safeNumber(tmpNode
									.getValue());
							// An index outside the list is ignored; with URLs [a, b], index 1
							// returns b, while index 5 ends in returning a from the first-URL
							// fallback below.
							if (countNum >= 0 && countNum < msConfigSubmitUrl.size()) {
								return msConfigSubmitUrl.get(countNum);
							}
						}
						mightBeCount = mightBeCount.getNextXMLSibling();
					}
				}
				el = el.getNextXMLSibling();
			}

			// forceConfig skips the value carried in the data, leaving only configured URLs or "".
			if (msConfigSubmitUrl.size() == 0 && !forceConfig) {
				Node alNode = dataModel.getAliasNode();
				if (alNode != null) {
					Node exNode = alNode.locateChildByName("FSTARGETURL_", 0);
					if (exNode != null
							&& exNode.getClassTag() == XFA.DATAVALUETAG)
						return ((DataNode) exNode).getValue();
				}
			}
		}

		if (msConfigSubmitUrl.size() > 0)
			return msConfigSubmitUrl.get(0);

		return "";
	}

	public Document getDocument() {
		return this.moDomDoc;
	}

	public void setDocument(Document domDoc) {
		this.moDomDoc = domDoc;
	}

	/**
	 * A PDFException is rethrown as an unchecked ExFull; a false result means no XFA stream was
	 * written into result.
	 */
	public static boolean getXFAStream(PDFDocument pdfDoc,
			ByteArrayOutputStream result) {

		try {
			return XFAService.getFullStream(pdfDoc, result);
		} catch (PDFException ex) {
			throw new ExFull(ex);
		}
	}

	/**
	 * Returns the AcroForm XFA entry only when it is a stream or an array; a missing or
	 * non-dictionary AcroForm, any other entry type, or a PDFException gives a CosNull.
	 */
	public static CosObject getXFACosObject(PDFDocument pdfDoc) {

		com.adobe.pdfjt.core.cos.CosDocument cosDoc = pdfDoc.getCosDocument();
		CosObject formObject = cosDoc.createCosNull();
		try {
			CosObject acroform = cosDoc.getRoot().get(ASName.k_AcroForm);
			if (!(acroform instanceof CosDictionary)) {
				return formObject;
			}
			CosDictionary dictionary = (CosDictionary) acroform;

			CosObject xfaObject = dictionary.get(ASName.k_XFA);

			if (xfaObject instanceof CosStream || xfaObject instanceof CosArray) {
				formObject = xfaObject;
			}
		} catch (PDFException ex) {
			// do nothing, leave formObject as CosNull.
		}
		return formObject;
	}

	/**
	 * Always loads the XFA stream from the PDF into domDoc before checking it.
	 */
	public static boolean isXFADoc(PDFDocument pdfDoc, Document domDoc,
			Document altDoc, boolean throwOnLoadError, boolean doPdfDoc) {
		return isXFADoc(pdfDoc, domDoc, altDoc, throwOnLoadError, doPdfDoc,
				false);
	}

	/**
	 * Marks the holder that matches name and sets duplicate when that holder was already set. Only
	 * these seven packet names are tracked; any other name leaves every holder unchanged.
	 */
	public static void isProperXFAPacket(String name, BooleanHolder template,
			BooleanHolder config, BooleanHolder sourceSet,
			BooleanHolder connectionSet, BooleanHolder datasets,
			BooleanHolder localeSet, BooleanHolder form, BooleanHolder duplicate) {
		if (name.equals("template")) {
			if (template.value) {
				duplicate.value = true;
			}
			template.value = true;
		} else if (name.equals("config")) {
			if (config.value) {
				duplicate.value = true;
			}
			config.value = true;
		} else if (name.equals("sourceSet")) {
			if (sourceSet.value) {
				duplicate.value = true;
			}
			sourceSet.value = true;
		} else if (name.equals("connectionSet")) {
			if (connectionSet.value) {
				duplicate.value = true;
			}
			connectionSet.value = true;
		} else if (name.equals("localeSet")) {
			if (localeSet.value) {
				duplicate.value = true;
			}
			localeSet.value = true;
		} else if (name.equals("form")) {
			if (form.value) {
				duplicate.value = true;
			}
			form.value = true;
		} else if (name.equals("datasets")) {
			if (datasets.value) {
				duplicate.value = true;
			}
			datasets.value = true;
		}
	}

	/**
	 * Returns false when the PDF has no XFA entry or stream, or when no template packet is found.
	 * A repeated packet either throws or returns false, depending on throwOnLoadError.
	 */
	public static boolean isXFADoc(PDFDocument pdfDoc, Document domDoc,
			Document altDom,
			boolean throwOnLoadError, boolean doPdfDoc,
			boolean alt // True if domDoc is already loaded and must not be reloaded from the PDF.
	) {

		CosObject xfaObject = getXFACosObject(pdfDoc);
		if (xfaObject instanceof CosNull)
			return false;

		// An IOException while loading is ignored, and the packet scan then runs on whatever
		// domDoc holds.
		if (!alt) {
			ByteArrayOutputStream acOutfdfStream = new ByteArrayOutputStream();
			if (!getXFAStream(pdfDoc, acOutfdfStream))
				return false;
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					acOutfdfStream.toByteArray());

			try {
				acOutfdfStream.close();
				acOutfdfStream = null;
				domDoc.load(inputStream, null, true);
				inputStream.close();
				inputStream = null;
			} catch (IOException e) {
			}
		}

		BooleanHolder templatePkt = new BooleanHolder(false);
		BooleanHolder configPkt = new BooleanHolder(false);
		BooleanHolder sourceSetPkt = new BooleanHolder(false);
		BooleanHolder connectionSetPkt = new BooleanHolder(false);
		BooleanHolder datasetsPkt = new BooleanHolder(false);
		BooleanHolder localeSetPkt = new BooleanHolder(false);
		BooleanHolder formPkt = new BooleanHolder(false);
		BooleanHolder duplicatePkt = new BooleanHolder(false);

		// Only XFA root elements among domDoc's top-level children are scanned, and the holders
		// span all of them, so a template in one root and a second template in another still count
		// as a duplicate.
		Node xfaNode = domDoc.getFirstXMLChild();
		while (xfaNode != null) {

			if (xfaNode instanceof Element && AppModel.isXFANode((Element) xfaNode)) {
				Node packet = xfaNode.getFirstXMLChild();
				while (packet != null) {
					String name = (packet).getName();
					isProperXFAPacket(name, templatePkt, configPkt, sourceSetPkt,
							connectionSetPkt, datasetsPkt, localeSetPkt,
							formPkt, duplicatePkt);
					// With an alternate DOM supplied, a first datasets packet whose first child is
					// AcroformData is rejected with UNSUPPORTED_OPERATION.
					if (name.equals("datasets") && altDom != null
							&& !duplicatePkt.value) {
						if (packet.getFirstXMLChild() != null
								&& packet.getFirstXMLChild().getName()
								.equals("AcroformData")) {
							throw new ExFull(ResId.UNSUPPORTED_OPERATION);
						}
					}

					// Checked after each packet, so scanning stops at the first repeated packet.
					if (duplicatePkt.value) {
						if (throwOnLoadError) {
							MsgFormatPos msgFmt = new MsgFormatPos(
									ResId.DuplicateModelLoadException);
							msgFmt.format(name);
							throw new ExFull(msgFmt);
						} else {
							return false;
						}
					}
					packet = packet.getNextXMLSibling();
				}
			}
			xfaNode = xfaNode.getNextXMLSibling();

		}
		if (!templatePkt.value)
			return false;

		return true;
	}

	void applyPackets(boolean skipCheck, String[] applyList, boolean freshLoad) {
		return;
	}

	@Override
	public void filterPackets(Node packet, Object userParam) {
		CosDocument cosDoc = (CosDocument) userParam;
		if (packet instanceof Element) {
			Element element = (Element) packet;
			String mustHaveName = cosDoc.getFilterNames();
			String packetName = element.getName();
			boolean applyFilter = !StringUtils.isEmpty(mustHaveName)
					&& !"*".equals(mustHaveName);

			// Index the ids of the stylesheet, even when the packet is
			// filtered out afterwards.
			if ("stylesheet".equals(packetName)) {
				element.getOwnerDocument().declareXFAId(element.getNS(), "id");
				element.getOwnerDocument().indexSubtree(element, false);
			}

			// When a filter is active, config is read only if the filter string contains "config".
			if (packetName.equals("config")
					&& (!applyFilter || mustHaveName.indexOf("config") >= 0)) {
				cosDoc.applyDataOptions(element);
				cosDoc.readLocale(element);
				cosDoc.readSubmitUrls(element);
				cosDoc.readVersionControl(element);
			} else if (applyFilter && mustHaveName.indexOf(packetName) == -1) {
				element.getXFAParent().removeChild(element);
			}
		}
	}

	String getFilterNames() {
		return filterNames;
	}

	/**
	 * Reads the data section under acrobat (or agent) then common in the config and passes each
	 * recognised child to the data model factory. Only children whose first child is non-empty
	 * text take effect, except transform, which is always handled.
	 */
	void applyDataOptions(Node configNode) {
		if (configNode != null) {
			assert ("config".equals(configNode.getName()));

			String common = "common";
			String noSpace = "";

			Node acrobat = Utils.findChildByName(configNode, "acrobat",
					noSpace);
			// Falls back to an "agent" child looked up with "acrobat" when no plain acrobat child
			// exists; the same lookup order is used by the other config readers.
			if (null == acrobat) {
				acrobat = Utils.findChildByName(configNode, "agent",
						"acrobat");
			}

			if (null != acrobat) {
				Node cmnNode = Utils.findChildByName(acrobat, common, noSpace);
				if (cmnNode != null) {
					Node dataNode = Utils.findChildByName(cmnNode, "data",
							noSpace);
					if (dataNode != null) {
						StringBuilder excludeNS = new StringBuilder();
						Node child = dataNode.getFirstXMLChild();
						for (; child != null; child = child.getNextXMLSibling()) {
							String childName = child.getName();
							// Builds one attribute string from the transform's ref attribute and
							// every child with non-empty text; for example a child picture with
							// text x and no ref gives "picture='x'" once the trailing space is
							// trimmed.
							if ("transform".equals(childName)) {
								String dataName = null;
								if (child instanceof Element) {
									Element el = (Element) child;
									Attribute namespace = el
											.getAttribute(XFA.REFTAG);
									if (namespace != null) {
										dataName = namespace.getAttrValue();
									}

								}

								String transform = "data_transform";
								StringBuilder dataAttrs = new StringBuilder();
								if (dataName != null) {
									dataAttrs.append(XFA.REFTAG);
									dataAttrs.append("='");
									dataAttrs.append(dataName);
									dataAttrs.append("' ");
								}

								for (Node c2 = child.getFirstXMLChild(); c2 != null; c2 = c2
										.getNextXMLSibling()) {
									String attrName = c2.getName();
									String v2 = noSpace;
									Node c3 = c2.getFirstXMLChild();
									if (c3 instanceof TextNode)
										v2 = ((TextNode) c3).getValue();

									if (!StringUtils.isEmpty(v2)) {
										dataAttrs.append(attrName);
										dataAttrs.append("='");
										dataAttrs.append(v2);
										dataAttrs.append("' ");

									}

								}
								StringUtils.trim(dataAttrs);

								moDataModelFactory.setOption(
										transform,
										dataAttrs.toString(), false);

								continue;
							}

							String v = noSpace;
							Node c4 = child.getFirstXMLChild();
							if (c4 instanceof TextNode)
								v = ((TextNode) c4).getValue();

							if (!StringUtils.isEmpty(v)) {
								// excludeNS values accumulate space-separated, and the option is
								// set again with the whole list each time; values a then b give
								// "a" and then "a b".
								if ("excludeNS".equals(childName)) {
									if (excludeNS.length() != 0)
										excludeNS.append(' ');
									excludeNS.append(v);
									moDataModelFactory.setOption(childName,
											excludeNS.toString(), false);
								} else if ("attributes".equals(childName)
										|| "record".equals(childName)
										|| "startNode".equals(childName)) {
									moDataModelFactory.setOption(childName, v,
											false);
								} else if ("adjustData".equals(childName)) {
									Integer num = StringUtils.number(v);
									if (num != null) {
										mbModifyData = num != 0;
									}
								}
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Takes the locale only when the locale element holds exactly one child and it is a non-empty
	 * text node; otherwise msConfigLocale keeps its previous value.
	 */
	void readLocale(Node configNode) {
		if (configNode != null) {
			assert ("config".equals(configNode.getName()));
			String common = "common";
			String noSpace = "";
			Node acrobat = Utils.findChildByName(configNode, "acrobat",
					noSpace);

			if (null == acrobat) {
				acrobat = Utils.findChildByName(configNode, "agent",
						"acrobat");
			}

			if (null != acrobat) {
				Node cmnNode = Utils.findChildByName(acrobat, common, noSpace);
				if (cmnNode != null) {
					Node localeNode = Utils.findChildByName(cmnNode, "locale",
							noSpace);
					if (localeNode != null) {
						Node localeValue = localeNode.getFirstXFAChild();
						if (localeValue instanceof TextNode 
								&& localeValue.getNextXMLSibling() == null) {
							String localeName = ((TextNode) localeValue)
									.getValue();
							if (!StringUtils.isEmpty(localeName))
								msConfigLocale = localeName;
						}
					}
				}
			}

		}
	}

	/**
	 * Finds the first submitUrl directly under acrobat (or agent), or failing that under present,
	 * then walks it and its following siblings. Each submitUrl whose first child is text is
	 * appended to the list, duplicates included.
	 */
	void readSubmitUrls(Node configNode) {
		if (configNode != null) {
			assert ("config".equals(configNode.getName()));
			String noSpace = "";
			Node acrobat = Utils.findChildByName(configNode, "acrobat",
					noSpace);
			if (null == acrobat) {
				acrobat = Utils.findChildByName(configNode, "agent",
						"acrobat");
			}
			Node sibling = null;
			if (null != acrobat)
				sibling = Utils.findChildByName(acrobat, "submitUrl", noSpace);

			if (sibling == null) {
				Node present = Utils.findChildByName(configNode, "present",
						noSpace);
				if (present != null) {
					sibling = Utils.findChildByName(present, "submitUrl",
							noSpace);
				}
			}

			for (; sibling != null; sibling = sibling.getNextXMLSibling()) {
				if ("submitUrl".equals(sibling.getName())) {
					Node urlValue = sibling.getFirstXMLChild();
					if (urlValue instanceof TextNode) {
						String url = ((TextNode) urlValue).getValue();
						msConfigSubmitUrl.add(url);
					}
				}
			}
		}
	}

	/**
	 * Resets sourceBelow to its default on every call before reading the config; sourceAbove gets
	 * no default here, so it keeps any earlier value when the config omits it.
	 */
	void readVersionControl(Node configNode) {
		AppModel app = this.moAppModel;

		EnumValue value;
		// default used when the config does not override it
		app.setSourceBelow(8192000);
		if (configNode != null) {
			assert ("config".equals(configNode.getName()));
			String common = "common";
			String noSpace = "";
			Node acrobat = Utils.findChildByName(configNode, "acrobat",
					noSpace);

			if (null == acrobat) {
				acrobat = Utils.findChildByName(configNode, "agent",
						"acrobat");
			}

			if (null != acrobat) {
				Node cmnNode = Utils.findChildByName(acrobat, common, noSpace);
				if (cmnNode != null) {
					Node verCtrlNode = Utils.findChildByName(cmnNode,
							"versionControl", noSpace);
					// The instanceof test also rejects a missing versionControl element, leaving
					// the default sourceBelow in place.
					if (verCtrlNode instanceof Element) {
						Attribute mo = ((Element) verCtrlNode)
								.getAttribute(XFA.SOURCEBELOWTAG);
						if (mo != null) {
							String suValue = mo.getAttrValue();
							// Each attribute's text is mapped through its enum type, and that
							// enum's integer value is what the AppModel stores.
							EnumAttr enumUsageType = EnumAttr.getEnum(
									EnumType.SOURCEBELOW_TYPE, suValue);
							value = EnumValue.getEnum(XFA.SOURCEBELOWTAG,
									enumUsageType);
							app.setSourceBelow(value.getInt());
						}
						mo = ((Element) verCtrlNode)
								.getAttribute(XFA.SOURCEABOVETAG);
						if (mo != null) {
							String suValue = mo.getAttrValue();
							EnumAttr enumUsageType = EnumAttr.getEnum(
									EnumType.SOURCEABOVE_TYPE, suValue);
							value = EnumValue.getEnum(XFA.SOURCEABOVETAG,
									enumUsageType);
							app.setSourceAbove(value.getInt());
						}
					}
				}
			}

		}
	}

}
