/*
 * Checks that an XMP metadata node holds a structure whose child properties all come from a field
 * table supplied by a subclass. isValid first steps through a lone rdf:Description wrapper. Every
 * remaining child must then name a known field, sit in the subclass namespace when one is given,
 * use that field's RDF array type, and pass the field's own value-type check, item by item for
 * arrays.
 */
package com.adobe.pdfjt.services.pdfa2.xmp;

import com.adobe.pdfjt.xml.XMLUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

abstract class AbstractXMPStructValidator implements XMPValueType {
	@Override
	public boolean isValid(MetadataUsageTreeNode node) {
		if(node.getChildren() != null) {
			// A single rdf:Description child (prefix and local name compared ignoring case) is
			// treated as a wrapper, so validation recurses into it instead of looking it up as a
			// field.
			if(node.getChildren().size() == 1 && node.getChildren().get(0).getLocalName() != null 
					&& node.getChildren().get(0).getLocalName().equalsIgnoreCase("description") && node.getChildren().get(0).getPrefix() != null 
					&& node.getChildren().get(0).getPrefix().equalsIgnoreCase("rdf")) {
				return this.isValid(node.getChildren().get(0));
			} else {
				HashMap<String, XMPField> fields = this.getFields();
				List<MetadataUsageTreeNode> child = node.getChildren();
		        Iterator<MetadataUsageTreeNode> it = child.iterator();
		        
		        while(it.hasNext()) {
		            MetadataUsageTreeNode n1 = it.next();
		            XMPField field = fields.get(n1.getLocalName());
		            if(field != null) {
		            	String namespace = getNamespace();
		            	if(namespace != null && namespace.length() > 0)
		            		if(!XMLUtils.matchNamespaces(namespace, n1.getNamespaceURI()))
		            			return false;
		           
		            	XMPValueType expectedValType = field.getValueType();

		            	if(field.getArrayType() == n1.getArrayType()) {
		            		 if(n1.isArray()) {
		            			 List<MetadataUsageTreeNode> itemNodes = n1.getChildren();
		            			 // An array node with null item children fails instead of counting
		            			 // as an empty array.
		            			 if(itemNodes == null) {
		            				 return false;
		            			 }
		            			 Iterator<MetadataUsageTreeNode> itemit = itemNodes.iterator();
		            			 
		            			 while(itemit.hasNext()) {
		            				 MetadataUsageTreeNode itemNode = itemit.next();
		            				 if(!expectedValType.isValid(itemNode)) {
		            					 return false;
		            				 }
		            			 }
		            		 } else {
		            			 if(!expectedValType.isValid(n1)) {
		            				 return false;
		            			 }
		            		 }
		            	} else {
		            		return false;
		            	} 
		            } else {
		                // Any child whose local name is missing from the field table makes the
		                // whole structure invalid.
		                return false;
		          }
		       }
			}
		} else {
			// Null children are rejected, while an empty child list passes because the loop never
			// runs.
			return false;
		}
		
		return true;
	}
	@Override
	public boolean isValid(MetadataUsageTreeNode node, boolean object) {
		return this.isValid(node);
	}	
	
    abstract HashMap<String, XMPField> getFields();
    /**
     * The empty default skips the namespace comparison entirely.
     */
    protected String getNamespace() { return ""; }
}
