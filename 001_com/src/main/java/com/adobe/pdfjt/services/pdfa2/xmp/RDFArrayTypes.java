package com.adobe.pdfjt.services.pdfa2.xmp;

// Alt - alternate choices
// Bag - unordered array
//Seq - ordered array
public enum RDFArrayTypes {
        /**
         * NONE marks a node that is not an RDF container; isArray tests against it.
         */
        ALT, BAG, SEQ, NONE;
    }
