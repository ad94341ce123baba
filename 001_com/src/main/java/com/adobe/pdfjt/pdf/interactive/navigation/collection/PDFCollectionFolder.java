/*
 * Wraps a Folder dictionary of a PDF portable collection and keeps folders in a tree through
 * Parent, Child and Next links. Each folder's children form a singly linked list that starts at
 * its Child entry and continues through each child's Next entry. The static factories create a
 * folder, set a Name and an ID, and append it as its parent's last child. Getters read optional
 * keys and return null when a key is absent, and setters remove a key when given null. Files are
 * looked up in the document's named embedded files under a "<ID>name" key, so file lookups depend
 * on the folder's ID.
 */
package com.adobe.pdfjt.pdf.interactive.navigation.collection;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.core.util.PDFDocEncoding;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.document.PDFNamedEmbeddedFiles;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectFactory;

import java.util.ArrayList;

/**
 * PDFCollectionFolder represents the Folder construct in a Collection.
 *    <p>
 *    <b>Note: </b>Folder is an extension of PDFCosDictionary. Clients
 *    should use the setter APIs defined here to keep the folder tree
 *    (Parent, Child and Next links) consistent.<p>
 */
public class PDFCollectionFolder extends PDFCosDictionary
  {
    /**
     * Wraps an existing dictionary without changing it; only getInstance calls this, after no
     * cached wrapper was found.
     */
    private PDFCollectionFolder(final CosObject instance)
                throws PDFInvalidDocumentException
      {
        super(instance);
      }

    /**
     * Builds a new, empty dictionary in doc; Name, ID and the tree links are left for the
     * factories to set.
     */
    private PDFCollectionFolder(final PDFDocument doc)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      { 
        super(PDFCosObject.newCosDictionary(doc)); 
        // Type is set to Folder here, so every folder created through the factories carries it.
        setDictionaryNameValue(ASName.k_Type, k_Folder);
      }

    /**
     * Constructs a PDFCollectionFolder from a CosObject.
     *    
     * @param instance  The CosObject which is a Folder dictionary.
     *
     * @return the PDFCollectionFolder, or null if instance is a null object
     *
     */    
    public static PDFCollectionFolder getInstance(final CosObject instance)
           throws PDFInvalidDocumentException
      {
        PDFCollectionFolder result = null;
        // A null reference or a COS null object both give a null result instead of a wrapper.
        final CosObject o = PDFCosObject.checkNullCosObject(instance);
        if (o == null)
          {
            return result;
          }
        // Reuses a wrapper the library already holds for this object; a new wrapper is built only
        // when none exists.
        result = PDFCosObject.getCachedInstance(instance, PDFCollectionFolder.class);
        if (result == null)
          {
            result = new PDFCollectionFolder(instance);
          }
        return result;
      }

    /**
     * Creates a folder root.
     *    
     * @param doc - The document to which the Folder will be added.
     *
     * @param name - The name of folder root.
     *
     * @param id - The ID of folder root.
     *
     * @return the new Folder
     *
     * @exception PDFInvalidDocumentException if name is null
     *
     */    
    protected static PDFCollectionFolder newInstanceFolderRoot(final PDFDocument doc,
                                                               final String name,
                                                               final long id)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFUnsupportedFeatureException,
             PDFSecurityException
      {
        // The root keeps its Type, Name and ID but gets no Parent, Child or Next entries here.
        final PDFCollectionFolder folder = new PDFCollectionFolder(doc);

        // The root folder has no parent to link to
        folder.linkToParent(null);

        // Set Name - it is a required key
        folder.setName(null, name);

        // ID
        folder.setID(id);

        return folder;
      }

    /**
     * Creates a new Folder instance in a document.
     * 
     * <p>
     * The new folder is returned as the last child of parent. parent
     * cannot be null and is defined as a folder in a Collection.
     * <p>
     *    
     * @param parent The parent folder.
     *
     * @param name - The name of the folder.
     *
     * @return the new Folder.
     *
     * @exception PDFInvalidDocumentException if parent is null, or if name
     * is null or not unique among the parent's children
     *
     */    
    public static PDFCollectionFolder newInstance(final PDFCollectionFolder parent,
                                                  final String name)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        // Checked first, because every later step reads the parent's document.
        if (parent == null)
          {
            throw new PDFInvalidDocumentException("parent folder cannot be null");
          }

        // The ID comes from the document-wide allocator; it later forms the "<ID>" prefix of the
        // keys of files stored in this folder.
        final long id = PDFCollectionUtil.allocateFolderId(parent.getPDFDocument());
        final PDFCollectionFolder folder = new PDFCollectionFolder(parent.getPDFDocument());

        // Set Name - it is a required key and must be unique
        folder.setName(parent, name);

        // Link to parent object (if it is not null)
        folder.linkToParent(parent);

        // ID
        folder.setID(id);

        return folder;
      }

    /**
     * Creates and adds a new Folder to a document with optional
     * parameters.
     * 
     * <P>
     * The new folder is returned as the last child of parent. parent
     * cannot be null and is a folder in the corresponding
     * PortableCollection dictionary.
     * <P>
     *    
     * @param parent         The parent folder.
     * @param name           The name of the folder.
     * @param description    The description of folder.
     * @param creationDate   The creation date of folder.
     * @param modDate        The modification date of folder.
     * @param thumb          The folder's thumb nail.
     * @param collectionItem The corresponding collection item to folder.
     *
     * @return the new Folder.
     *
     * @exception PDFInvalidDocumentException if parent is null, or if name
     * is null or not unique among the parent's children
     *
     */    
    public static PDFCollectionFolder newInstance(final PDFCollectionFolder parent,
                                                  final String name,
                                                  final String description,
                                                  final ASDate creationDate,
                                                  final ASDate modDate,
                                                  final PDFXObject thumb,
                                                  final PDFCollectionItem collectionItem)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        // The folder is already named, linked and given an ID before any optional value is set.
        // Each optional argument that is null removes its key, so on this fresh folder the key is
        // simply left absent.
        final PDFCollectionFolder folder = PDFCollectionFolder.newInstance(parent, name);

        // Set Description
        folder.setDescription(description);

        // Set Modification Date
        folder.setModificationDate(modDate);

        // Set Creation Date
        folder.setCreationDate(creationDate);

        // Set Thumbnail image
        folder.setThumb(thumb);

        // Set CollectionItem
        folder.setCollectionItem(collectionItem);

        return folder;
      }

    /**
     * Returns an ArrayList of children
     */
    public ArrayList getChildren() 
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        // Returns an empty list when there is no Child entry; otherwise the list holds the
        // children in link order, first child first.
        final ArrayList children = new ArrayList();

        PDFCollectionFolder child = getChild();
        while (child != null)
          {
            children.add(child);
            child = child.getNext();
          }

        return children;
      }

    /**
     * Returns an ArrayList of siblings
     */
    public ArrayList getSiblings() 
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        final ArrayList siblings = new ArrayList();

        // A folder without a Parent entry, such as the root, gets a list holding only itself.
        final PDFCollectionFolder parent = getParent();
        if (parent == null)
          {
            siblings.add(this);
            return siblings;
          }

        // The list is the parent's whole child chain, so it includes this folder itself at its
        // link position.
        PDFCollectionFolder child = parent.getChild();
        while (child != null)
          {
            siblings.add(child);
            child = child.getNext();
          }
 
        return siblings;
      }

    public PDFCollectionFolder getChildFolder(final String name)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        // The search is linear and uses exact, case-sensitive equality; it returns the first
        // match, or null when nothing matches or name is null. A child without a Name makes
        // getName throw.
        final ArrayList children = getChildren();
        for (int i = 0; i < children.size(); i++)
          {
            final PDFCollectionFolder child = (PDFCollectionFolder)children.get(i);
            if (child.getName().equals(name))
              {
                return child;
              }
          }
        return null;
      }

    public PDFCollectionFolder getSiblingFolder(final String name)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        // For a folder without a parent this can only match the folder itself.
        final ArrayList siblings = getSiblings();
        for (int i = 0; i < siblings.size(); i++)
          {
            final PDFCollectionFolder sibling = (PDFCollectionFolder)siblings.get(i);
            if (sibling.getName().equals(name))
              {
                return sibling;
              }
          }
        return null;
      }

    public void setName(final PDFCollectionFolder parent, 
                        final String name)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        // Name is a required key, so null is rejected rather than removing the key.
        if (name == null)
          {
            throw new PDFInvalidDocumentException("Name is null - it is a required key in Folder");
          }

        // parent is used only for the uniqueness check; this method changes no links. The check
        // covers every current child of parent, and a null parent skips it.
        if (isNameUnique(parent, name))
          {
            // The name is stored as a PDF text string object under the Name key.
            final PDFText pdfText = PDFText.newInstance(getPDFDocument(), name);
            ((CosDictionary)getCosObject()).put(ASName.k_Name, pdfText.getCosObject());
          }
        else
          {
            throw new PDFInvalidDocumentException("Name of folder is not unique");
          }
      }


    public String getName()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        final CosObject name = ((CosDictionary)getCosObject()).get(ASName.k_Name);
        final PDFText pdfText = PDFText.getInstance(name);
        if (pdfText != null)
          {
            return pdfText.stringValue();
          }
        // A missing or unreadable Name throws rather than returning null; getChildFolder,
        // getSiblingFolder and isNameUnique depend on this.
        throw new PDFInvalidDocumentException("Name does not exist - it is a required key in Folder");
      }

    public void setDescription(final String description)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      { 
        if (description == null)
          {
            removeValue(k_Desc);
          }
        else
          {
            final PDFText pdfText = PDFText.newInstance(getPDFDocument(), description);
            ((CosDictionary)getCosObject()).put(ASName.k_Desc, pdfText.getCosObject());
          }
      } 

    public String getDescription()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        final CosObject desc = ((CosDictionary)getCosObject()).get(ASName.k_Desc);
        final PDFText pdfText = PDFText.getInstance(desc);
        if (pdfText != null)
          {
            return pdfText.stringValue();
          }
        // Unlike getName, a missing description returns null.
        return null;
      }

    public void setModificationDate(final ASDate date)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      { 
        if (date == null)
          {
            removeValue(k_ModDate);
          }
        else
          {
            // The date is stored in its string form; getModificationDate parses it back with the
            // ASDate constructor, which can throw PDFParseException.
            final String modDate = date.asString();
            setDictionaryStringValue(k_ModDate, modDate);
          }
      } 

    public ASDate getModificationDate()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException,
             PDFParseException
      {
        if (dictionaryContains(k_ModDate))
          {
            final ASString modDate = getDictionaryStringValue(k_ModDate);
            // An entry that is present but cannot be parsed surfaces as PDFParseException instead
            // of null.
            return new ASDate(modDate);
          }
        return null;
      }

    public void setCreationDate(final ASDate date)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      { 
        if (date == null)
          {
            removeValue(k_CreationDate);
          }
        else
          {
            // Stored the same way as ModDate, as the ASDate string form.
            final String creationDate = date.asString();
            setDictionaryStringValue(k_CreationDate, creationDate);
          }
      } 

    public ASDate getCreationDate()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException,
             PDFParseException
      {
        if (dictionaryContains(k_CreationDate))
          {
            final ASString creationDate = getDictionaryStringValue(k_CreationDate);
            return new ASDate(creationDate);
          }
        return null;
      }

    public void setCollectionItem(final PDFCollectionItem item)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      { 
        if (item == null)
          {
            removeValue(k_CI);
          }
        else
          {
            // The item's dictionary is stored under CI; a null item removes the entry instead.
            setDictionaryValue(k_CI, item);
	  }
      } 

    public PDFCollectionItem getCollectionItem()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        if (dictionaryContains(k_CI))
          {
            final CosObject item = getDictionaryValue(k_CI);
            // Returns null when the CI entry is absent; the entry is wrapped again on each call.
            return PDFCollectionItem.getInstance(item);
          }
        return null;
      }

    public void setThumb(final PDFXObject thumb)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      { 
        if (thumb == null)
          {
            removeValue(k_Thumb);
          }
        else
          {
            setDictionaryValue(k_Thumb, thumb);
	  }
      } 

    public PDFXObject getThumb()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        if (dictionaryContains(k_Thumb))
          {
            final CosObject thumb = getDictionaryValue(k_Thumb);
            // The factory picks the XObject subtype that matches the stored object.
            return PDFXObjectFactory.getInstance(thumb);
          }
        return null;
      }

    public PDFFileSpecification get(final String name)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        PDFFileSpecification result = null;

        // The name tree of embedded files is shared by the whole document, so all folders look up
        // files in one tree.
        final PDFNamedEmbeddedFiles namedEmbeddedFiles = PDFCollectionUtil.getNamedEmbeddedFiles(getPDFDocument());

        final StringBuffer buffer = new StringBuffer("<");
        // For example, folder ID 5 and name "a.pdf" give the key "<5>a.pdf".
        buffer.append(getID()); buffer.append(">"); buffer.append(name);
        final String pathAndName = buffer.toString();

        // The key is converted from Unicode through PDFDocEncoding before the lookup, so it has
        // the same byte form as the stored names.
        ASString key = new ASString(PDFDocEncoding.fromUnicodeString(pathAndName, true));
        result = namedEmbeddedFiles.getEntry(key);
        if (result != null)
          {
            // A match under the folder-prefixed key wins over any bare-name entry.
            return result;
          }

        // If the current folder is root-folder, see if the file matches
        if (PDFCollectionUtil.isRootFolder(this))
          {
            // Only the root also tries the bare name, so files stored without a folder prefix are
            // found at the root level.
            key = new ASString(PDFDocEncoding.fromUnicodeString(name, true));
            result = namedEmbeddedFiles.getEntry(key);
          }

        return result;
      }

    public void add(final PDFCollectionFolder targetFolder, 
                    final String name, 
                    final PDFFileSpecification fileSpec)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFInvalidParameterException,
             PDFSecurityException
      {
        // Only the document comes from this folder; the file's location comes from targetFolder.
        final PDFNamedEmbeddedFiles namedEmbeddedFiles = PDFCollectionUtil.getNamedEmbeddedFiles(getPDFDocument());

        final StringBuffer buffer = new StringBuffer("<");
        // targetFolder sets the "<ID>" prefix, so the file is stored under that folder, not
        // necessarily this one. targetFolder must not be null.
        buffer.append(targetFolder.getID()); buffer.append(">"); buffer.append(name);
        final String pathAndName = buffer.toString();

        // The key goes through a PDFText string and its stringValue, not through the
        // PDFDocEncoding conversion that get uses.
        final PDFText paths = PDFText.newInstance(pathAndName, true, getPDFDocument());

        namedEmbeddedFiles.addEntry(new ASString(paths.stringValue()), fileSpec);
      }


    public byte[] findKey(final String name)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        // An empty array, not null, marks a key that was not found.
        final byte[] nullArray = {};
        byte[] result = {};

        final PDFNamedEmbeddedFiles namedEmbeddedFiles = PDFCollectionUtil.getNamedEmbeddedFiles(getPDFDocument());

        final StringBuffer buffer = new StringBuffer("<");
        buffer.append(getID()); buffer.append(">"); buffer.append(name);
        final String pathAndName = buffer.toString();

        // The lookup tries the folder-prefixed form first, as in get, but passes the plain Java
        // string.
        result = namedEmbeddedFiles.findKey(pathAndName);

        if (result.length != 0)
          {
            return result;
          }

        if (PDFCollectionUtil.isRootFolder(this))
          {
            // At the root, the result of the bare-name lookup is returned as is, including an
            // empty array when that lookup also fails.
            return namedEmbeddedFiles.findKey(name);
          }

        return nullArray;
      }

    protected void setID(final long id)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      { 
        // The ID is written as an integer value; getID reads it back narrowed to int.
        setDictionaryIntValue(k_ID, id);
      }

    public int getID()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        // -1 is never returned: a missing ID throws, and otherwise the stored value replaces it.
        int result = -1;
        if (dictionaryContains(k_ID))
          {
            // The long value is cast to int, so an ID outside the int range is narrowed.
            result = (int)getDictionaryIntValue(k_ID);
          }
        else
          {
            throw new PDFInvalidDocumentException("ID is a required key in Folder");
          }
        return result;
      }

    private void linkToParent(final PDFCollectionFolder parent)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        // A null parent does nothing; the root factory relies on this.
        if (parent != null)
          {
            // Set Parent
            setDictionaryValue(k_Parent, parent);

            // Get Parent's children (if any) and link to them
            final ArrayList children = parent.getChildren();
            // The parent's children are read before this folder is linked, so this folder is not
            // yet in the list. With an empty list it becomes the parent's Child. Otherwise it is
            // appended after the last child: with children A then B, a new C is linked through B's
            // Next entry, giving A, B, C.
            if (children.isEmpty())
              {
                parent.setDictionaryValue(k_Child, this);
              }
            else
              {
                // Set to Next of Parent's last child
                final PDFCollectionFolder lastChild = (PDFCollectionFolder)children.get(children.size()-1);
                lastChild.setDictionaryValue(k_Next, this);
              }
          }
      }

    public PDFCollectionFolder getParent()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        if (dictionaryContains(k_Parent))
          {
            final CosObject parent = getDictionaryValue(k_Parent); 
            // Parent, Child and Next are all resolved through getInstance, so a folder reached by
            // any of these links can return a wrapper that is already cached.
            return PDFCollectionFolder.getInstance(parent);
          }
        return null;
      }

    public PDFCollectionFolder getChild()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        if (dictionaryContains(k_Child))
          {
            final CosObject child = getDictionaryValue(k_Child); 
            return PDFCollectionFolder.getInstance(child);
          }
        return null;
      }

    /**
     * Sets only this folder's Child entry; the new child's Parent and Next entries and the old
     * chain are not updated, so the caller must keep the tree consistent.
     */
    public void setChild(final PDFCollectionFolder child)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        if (child == null)
          {
            removeValue(k_Child);
          }
        else
          {
            setDictionaryValue(k_Child, child);
          }
      }

    public PDFCollectionFolder getNext()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        if (dictionaryContains(k_Next))
          { 
            final CosObject next = getDictionaryValue(k_Next); 
            return PDFCollectionFolder.getInstance(next);
          }
        return null;
      }

    /**
     * Changes only this folder's Next entry; a non-null value points it at the new folder and cuts
     * off any siblings that followed it, and null ends the chain here.
     */
    public void setNext(final PDFCollectionFolder next)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        if (next == null)
          {
            removeValue(k_Next);
          }
        else
          {
            setDictionaryValue(k_Next, next);
          }
      }

    /**
     * Returns the Free array as stored, or null when it is absent.
     */
    protected CosArray getFree()
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        if (dictionaryContains(k_Free))
          {
            return getDictionaryArrayValue(k_Free);
          }
        return null;
      }

    /**
     * The array is stored under Free as given, and a null array removes the entry.
     */
    protected void setFree(final CosArray free)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        if (free == null)
          {
            removeValue(k_Free);
          }
        else
          {
            setDictionaryArrayValue(k_Free, free);
          }
      }

    private boolean isNameUnique(final PDFCollectionFolder parent,
                                 final String name)
      throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException
      {
        // A null parent means there are no siblings to collide with, so any name is accepted.
        if (parent == null)
          {
            return true;
          }
        // The comparison is case-sensitive, so "Docs" and "docs" count as different names. A child
        // without a Name makes getName throw here.
        ArrayList children = parent.getChildren();
        for (int i = 0; i < children.size(); i++)
          {
            final PDFCollectionFolder child = (PDFCollectionFolder)children.get(i);
            if (child.getName().equals(name))
              {
                return false;
              }
          }
        return true;
      }

    /**
     * The Name through Free constants are the keys of a Folder dictionary; k_Folder is the Type
     * value set by the creating constructor.
     */
    public static final ASName k_Name           = ASName.create("Name");
    public static final ASName k_Desc           = ASName.create("Desc");
    public static final ASName k_ModDate        = ASName.create("ModDate");
    public static final ASName k_CreationDate   = ASName.create("CreationDate");
    public static final ASName k_ID             = ASName.create("ID");
    public static final ASName k_Parent         = ASName.create("Parent");
    public static final ASName k_Next           = ASName.create("Next");
    public static final ASName k_Child          = ASName.create("Child");
    public static final ASName k_CI             = ASName.create("CI");
    public static final ASName k_Thumb          = ASName.create("Thumb");
    public static final ASName k_Free           = ASName.create("Free");
    public static final ASName k_Folder         = ASName.create("Folder");
}
