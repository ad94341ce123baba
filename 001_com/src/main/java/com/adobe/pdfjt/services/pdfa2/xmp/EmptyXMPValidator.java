/*
 * Accepts only an XMP node with no content. After unwrapping a single rdf:Description child, the
 * node must have null children and no RDF array type; a null node, or any other arrangement of
 * children, fails.
 */
package com.adobe.pdfjt.services.pdfa2.xmp;

abstract class EmptyXMPValidator implements XMPValueType {
	@Override
	public boolean isValid(MetadataUsageTreeNode node) {
		if(node == null) {
			return false;
		} else if(node.getChildren() != null) {
			if(node.getChildren().size() == 1 && node.getChildren().get(0).getLocalName() != null 
					&& node.getChildren().get(0).getLocalName().equalsIgnoreCase("description") && node.getChildren().get(0).getPrefix() != null 
					&& node.getChildren().get(0).getPrefix().equalsIgnoreCase("rdf")) {
				return this.isValid(node.getChildren().get(0));
			} else {
				return false;
			}
		} else {
			if(node.getArrayType() == RDFArrayTypes.NONE && node.getChildren() == null) {
				return true;
			} else {
	        	return false;   
	        }
	    }
	}
	@Override
	public boolean isValid(MetadataUsageTreeNode node, boolean object) {
		return this.isValid(node);
	}	
}
