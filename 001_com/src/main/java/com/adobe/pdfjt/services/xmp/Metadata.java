package com.adobe.pdfjt.services.xmp;

import com.adobe.internal.xmp.XMPException;
import com.adobe.pdfjt.core.exceptions.PDFException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASDate;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * PDFDocument level Metadata service, has access to the DocumentID/InstanceID
 *
 */
public interface Metadata extends PDFDictionaryMetadata
{
    /**
     * Updates the document and instance ID for the document.
     * @param random used to create IDs
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     * @exception PDFInvalidXMLException The XML is not well-formed
     * @exception PDFIOException An input/output error occurred
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFSecurityException Fail to do operation according to current security
     */
    public void updateIDs(Random random) throws
                                        PDFUnableToCompleteOperationException,
                                        PDFInvalidXMLException,
                                        PDFIOException,
                                        PDFInvalidDocumentException,
                                        PDFSecurityException;

    /**
     * Returns the DocumentID for the document.
     * @return A string representation of the document ID
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     * @exception PDFInvalidXMLException The XML is not well-formed
     * @exception PDFIOException An input/output error occurred
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFSecurityException Fail to do operation according to current security
     */
    public String getDocumentID() throws
                                        PDFUnableToCompleteOperationException,
                                        PDFInvalidXMLException,
                                        PDFIOException,
                                        PDFInvalidDocumentException,
                                        PDFSecurityException;

    /**
     * Returns the InstanceID for the document.
     * @return A string representation of the instance ID
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     * @exception PDFInvalidXMLException The XML is not well-formed
     * @exception PDFIOException An input/output error occurred
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFSecurityException Fail to do operation according to current security
     */
    public String getInstanceID() throws
                                        PDFUnableToCompleteOperationException,
                                        PDFInvalidXMLException,
                                        PDFIOException,
                                        PDFInvalidDocumentException,
                                        PDFSecurityException;

    /**
     * @return an ASDate object representing the modification
     * time found in this metadata object.
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     * @exception PDFInvalidXMLException The XML is not well-formed
     * @exception PDFIOException An input/output error occurred
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFSecurityException Fail to do operation according to current security
     */
    public ASDate getMetadataASDate() throws
                                        PDFUnableToCompleteOperationException,
                                        PDFInvalidXMLException,
                                        PDFIOException,
                                        PDFInvalidDocumentException,
                                        PDFSecurityException;

    /**
     * Sets the keywords for the document.
     * @param keywords Keywords, as a List
     * @exception PDFInvalidXMLException The XML is not well-formed
     * @exception PDFIOException An input/output error occurred
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public void setKeywords( List keywords ) throws
                                        PDFInvalidXMLException,
                                        PDFIOException,
                                        PDFInvalidDocumentException,
                                        PDFSecurityException,
                                        PDFUnableToCompleteOperationException;

    /**
     *
     * @param keywords the keywords for this object separated by ','.
     * @exception PDFInvalidXMLException The XML is not well-formed
     * @exception PDFIOException An input/output error occurred
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public void setKeywords( String keywords ) throws
                                        PDFInvalidXMLException,
                                        PDFIOException,
                                        PDFInvalidDocumentException,
                                        PDFSecurityException,
                                        PDFUnableToCompleteOperationException;

    /**
     * @return List Keywords for the document as a List of Strings
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public List getKeywordsAsList() throws PDFUnableToCompleteOperationException;

    /**
     * @return String Keywords for the document as a comma-delimited string
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public String getKeywordsAsString() throws  PDFInvalidDocumentException,
                                                PDFIOException,
                                                PDFSecurityException,
                                                PDFUnableToCompleteOperationException;

    /**
     * Add a keyword to the keyword list.
     *
     * @param keyword The keyword to add.
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public void addKeyword( String keyword ) throws PDFInvalidDocumentException,
                                                    PDFIOException,
                                                    PDFSecurityException,
                                                    PDFInvalidXMLException,
                                                    PDFUnableToCompleteOperationException;

    /**
     * Clear the keyword list.
     *
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public void removeKeywords() throws PDFInvalidDocumentException,
                                                    PDFIOException,
                                                    PDFSecurityException,
                                                    PDFInvalidXMLException,
                                                    PDFUnableToCompleteOperationException;

    /**
     * Remove a keyword from the keyword list.
     *
     * @param keyword The keyword to remove from keyword list
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     * @exception PDFInvalidXMLException The XML is not well-formed
     * @exception PDFIOException An input/output error occurred
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFSecurityException Fail to do operation according to current security
     */
    public void removeKeyword( String keyword ) throws
                                                    PDFUnableToCompleteOperationException,
                                                    PDFInvalidXMLException,
                                                    PDFIOException,
                                                    PDFInvalidDocumentException,
                                                    PDFSecurityException;

    /**
     * Get the author of the document.
     * @return the author of the document
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public String getAuthor() throws PDFUnableToCompleteOperationException;

    /**
     * @return a <code>List</code> of the authors
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public List getAuthors() throws PDFUnableToCompleteOperationException;

    /**
     * @param author Sets the author of the document.
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public void setAuthor(String author) throws PDFInvalidDocumentException,
                                    PDFIOException,
                                    PDFSecurityException,
                                    PDFInvalidXMLException,
                                    PDFUnableToCompleteOperationException,
                                    PDFException;

    /**
     * @param author Adds an author of the document.
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     */
    public void addAuthor(String author) throws PDFUnableToCompleteOperationException,
                                PDFInvalidDocumentException,
                                PDFIOException,
                                PDFSecurityException,
                                PDFInvalidXMLException;

    /**
     * Clear all authors.
     *
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public void removeAuthors() throws PDFInvalidDocumentException,
                                PDFIOException,
                                PDFSecurityException,
                                PDFInvalidXMLException,
                                PDFUnableToCompleteOperationException;

    /**
     * @param subject Sets the subject of the document.
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     */
    public void setSubject(String subject) throws PDFUnableToCompleteOperationException,
                                PDFInvalidDocumentException,
                                PDFIOException,
                                PDFSecurityException,
                                PDFInvalidXMLException;

    /**
     * @return String The subject of the document
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public String getSubject() throws PDFUnableToCompleteOperationException;

    /**
     * Remove the subject.
     *
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public void removeSubject() throws PDFInvalidDocumentException,
                                PDFIOException,
                                PDFSecurityException,
                                PDFInvalidXMLException,
                                PDFUnableToCompleteOperationException;

    /**
     * @param title Sets the title of the document.
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     */
    public void setTitle(String title) throws PDFUnableToCompleteOperationException,
                               PDFInvalidDocumentException,
                               PDFIOException,
                               PDFSecurityException,
                               PDFInvalidXMLException;

    /**
     * @return String The title of the document
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public String getTitle() throws PDFUnableToCompleteOperationException;

    /**
     * Remove the title.
     *
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public void removeTitle() throws PDFInvalidDocumentException,
                               PDFIOException,
                               PDFSecurityException,
                               PDFInvalidXMLException,
                               PDFUnableToCompleteOperationException;

    /**
     * @param producer Set the producer of the document.
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     */
    public void setProducer(String producer) throws PDFUnableToCompleteOperationException,
                                PDFInvalidDocumentException,
                                PDFIOException,
                                PDFSecurityException,
                                PDFInvalidXMLException;

    /**
     * @return String The producer of the document
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public String getProducer() throws PDFUnableToCompleteOperationException;

    /**
     * Remove the producer.
     *
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public void removeProducer() throws PDFInvalidDocumentException,
                                PDFIOException,
                                PDFSecurityException,
                                PDFInvalidXMLException,
                                PDFUnableToCompleteOperationException;

    /**
     * @param creator Set the creator of the document.
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     */
    public void setCreator(String creator) throws PDFUnableToCompleteOperationException,
                               PDFInvalidDocumentException,
                               PDFIOException,
                               PDFSecurityException,
                               PDFInvalidXMLException;

    /**
     * @return String The creator of the document
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public String getCreator() throws PDFUnableToCompleteOperationException;

    /**
     * Remove the creator.
     *
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public void removeCreator() throws PDFInvalidDocumentException,
                               PDFIOException,
                               PDFSecurityException,
                               PDFInvalidXMLException,
                               PDFUnableToCompleteOperationException;

    /**
     * @return Date The creation date of the document
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public Date getCreationDate() throws PDFUnableToCompleteOperationException;

    /**
     * Set the creation date.
     * @param creationDate what to set the date to
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     */
    public void setCreationDate(Date creationDate) throws PDFUnableToCompleteOperationException,
                                                                PDFInvalidDocumentException,
                                                                PDFIOException,
                                                                PDFSecurityException,
                                                                PDFInvalidXMLException;

    /**
     * @see Metadata#getCreationDate()
     * @return an <code>ASDate</code> representation of the <code>getCreationDate</code> method
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public ASDate getCreationASDate() throws PDFUnableToCompleteOperationException;

    /**
     * @see Metadata#setCreationDate(java.util.Date)
     * @param newDate The date, as an <code>ASDate</code>, to set the creation date to
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     */
    public void setCreationDate(ASDate newDate) throws PDFUnableToCompleteOperationException,
                                                                PDFInvalidDocumentException,
                                                                PDFIOException,
                                                                PDFSecurityException,
                                                                PDFInvalidXMLException;

    /**
     * @return a <code>Date</code> representation of the last modified date
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public Date getModificationDate() throws PDFUnableToCompleteOperationException;

    /**
     * Set the modification date.
     * @param newDate The new modification date for the document
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     */
    public void setModificationDate(Date newDate) throws PDFUnableToCompleteOperationException,
                                                                PDFInvalidDocumentException,
                                                                PDFIOException,
                                                                PDFSecurityException,
                                                                PDFInvalidXMLException;

    /**
     * @see Metadata#getModificationDate()
     * @return An <code>ASDate</code> version of the <code>getModificationDate</code> method
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public ASDate getModificationASDate() throws PDFUnableToCompleteOperationException;

    /**
     * @see Metadata#setModificationDate(java.util.Date)
     * @param newDate The new modification date given as an <code>ASDate</code>
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     */
    public void setModificationDate(ASDate newDate) throws PDFUnableToCompleteOperationException,
                                                                PDFInvalidDocumentException,
                                                                PDFIOException,
                                                                PDFSecurityException,
                                                                PDFInvalidXMLException;

    /**
     * @return String The trapped value
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public String getTrapped() throws PDFUnableToCompleteOperationException;

    /**
     * @param trapped The <code>String</code> token to write out
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     */
    public void setTrapped(String trapped) throws PDFUnableToCompleteOperationException,
                                                                PDFInvalidDocumentException,
                                                                PDFIOException,
                                                                PDFSecurityException,
                                                                PDFInvalidXMLException;

    /**
     * @return A <code>List</code> of custom property names
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public List getCustomPropertyNames() throws PDFUnableToCompleteOperationException;

    /**
     * Gets the value of a custom property
     * @param name The name/key of the custom property for which to fetch the value.
     * @return value of the custom property
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public String getCustomProperty(String name) throws PDFUnableToCompleteOperationException;

    /**
     * Add a custom property.
     * @param name The name/key of the property to add.
     * @param value Value of the property to add.
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     */
    public void addCustomProperty(String name, String value) throws PDFUnableToCompleteOperationException,
                                                                PDFInvalidDocumentException,
                                                                PDFIOException,
                                                                PDFSecurityException,
                                                                PDFInvalidXMLException;

    /**
     * Remove a custom property
     * @param name Name of the property to remove.
     */
    public void removeCustomProperty( String name );

    /**
     * Return the value of a property for a namespace/property name
     * pair.
     * @param namespace The namespace
     * @param name  The name of the property in the namespace.
     * @return   Corresponding property value.
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     */
    public String getProperty( String namespace,
                               String name ) throws PDFUnableToCompleteOperationException;

    /**
     * Adds a property for a namespace/property name pair.
     * @param namespace The namespace
     * @param name The name of the property in the namespace.
     * @param value Corresponding property value to set
     * @exception PDFUnableToCompleteOperationException Unable to complete the action, see
     * thrown exception for details
     * @exception PDFInvalidDocumentException This document is broken
     * @exception PDFIOException An input/output error occurred
     * @exception PDFSecurityException Fail to do operation according to current security
     * @exception PDFInvalidXMLException The XML is not well-formed
     */
    public void addProperty(String namespace,
                            String name,
                            String value) throws PDFUnableToCompleteOperationException,
                            PDFInvalidDocumentException,
                            PDFIOException,
                            PDFSecurityException,
                            PDFInvalidXMLException;

    /**
     * Removes the value of a property for a namespace/property name
     * pair.
     * @param namespace The namespace
     * @param name  The name of the property in the namespace.
     */
    public void removeProperty(
        String namespace,
        String name);

    /**
     * Registers a namespace.
     * @param namespace the namespace prefix to be added
     * @param namespaceUri the namespace URI to be added
     * @return The registered namespace prefix
     * @exception PDFUnableToCompleteOperationException If unable to register
     * the item
     */
    public String registerNameSpace(String namespace,
                                    String namespaceUri) throws PDFUnableToCompleteOperationException;

    /**
     * Retrieve all namespaces.
     * @return A map from namespace URI to namespace prefix.
     * @exception XMPException If the XMP operation fails.
     */
    public Map<String, String> getAllNamespaces() throws XMPException;

    /**
     * Returns a String->String map containing the properties located in the namespace
     * identified by namespaceURI.  The keys are property names, the values are
     * property values.
     * @param namespaceURI This is the namespace to use when finding all of its properties.
     * @return All properties in the namespace.
     * @throws PDFUnableToCompleteOperationException if the operation fails.
     */
    public Map<String, String> getPropertiesForNamespace(String namespaceURI) throws PDFUnableToCompleteOperationException;

    /**
     * Returns a map containing the properties located in each registered namespace.  The
     * keys identify the registered namespaces and the values are maps themselves.  Each
     * value map keys the property names, and values are the corresponding values.
     * @return Returns all properties for all registered namespaces, each in its own map.
     * @throws PDFUnableToCompleteOperationException if the operation fails.
     * @throws XMPException If the XMP operation fails.
     */
    public Map<String, Map<String, String>> getPropertiesForAllRegisteredNamespaces()
            throws PDFUnableToCompleteOperationException, XMPException;
}
