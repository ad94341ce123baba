package com.adobe.pdfjt.core.permissionprovider;

/**
 * Operations whose permission can be queried from a PermissionProvider.
 */
public class ObjectOperations
{
  /**
   * Label returned by toString. It takes no part in equality.
   */
  private String operationName;

  /**
   * Private, so the constants below are the only instances. The class does not override equals or
   * hashCode, so maps keyed by these objects, such as the tables in PermissionProviderStandard,
   * match by identity. Each constant must therefore be looked up as the same static field, never
   * rebuilt from its label. An operation with no entry in PermissionProviderStandard's expression
   * table is always permitted there: DOC_SELECT, DOC_SUMMARIZE, DOC_SPAWNTEMPLATE, ANNOT_ONLINE,
   * ANNOT_SUMMARY_VIEW, FORM_SUBMIT_STANDALONE, FORM_ONLINE and FORM_BARCODE_PLAINTEXT. A constant
   * added here is likewise always permitted by that provider until it is given an expression, and
   * it is never turned into a bit by its newInstance until it is given a basic permission name.
   */
  private ObjectOperations(String operationName)
  {
    this.operationName = operationName;
  }

  /**
   * Returns the label exactly as given to the constructor. Nothing here maps a label back to its
   * constant.
   */
  @Override
  public String toString()
  {
    return operationName;
  }

  // Operations which are denoted by category DOCUMENT

  /**
   * Modify document objects or components in bulk, changing state of document.
   */
  public static final ObjectOperations DOC_MODIFY = new ObjectOperations("DOC_MODIFY");

  /**
   * Copy document objects in bulk.
   */
  public static final ObjectOperations DOC_COPY = new ObjectOperations("DOC_COPY");

  /**
   * Copy document objects in bulk for accessibility.
   */
  public static final ObjectOperations DOC_ACCESSIBLE = new ObjectOperations("DOC_ACCESSIBLE");

  /**
   * Select objects, search document objects.
   */
  public static final ObjectOperations DOC_SELECT = new ObjectOperations("DOC_SELECT");

  /**
   * Open a password secured document.
   */
  public static final ObjectOperations DOC_OPEN = new ObjectOperations("DOC_OPEN");

  /**
   * Secure (already open) document with new password.
   */
  public static final ObjectOperations DOC_SECURE = new ObjectOperations("DOC_SECURE");

  /**
   * Print the document in a manner that requires more than low quality digital
   * representation.
   */
  public static final ObjectOperations DOC_PRINT_HIGH = new ObjectOperations("DOC_PRINT_HIGH");

  /**
   * Print at least a low quality digital representation of the document.
   */
  public static final ObjectOperations DOC_PRINT_LOW = new ObjectOperations("DOC_PRINT_LOW");

  /**
   * Create document summary.
   */
  public static final ObjectOperations DOC_SUMMARIZE = new ObjectOperations("DOC_SUMMARIZE");

  /**
   * Insert objects into the document.
   */
  public static final ObjectOperations DOC_INSERT = new ObjectOperations("DOC_INSERT");

  /**
   * Reorder the document.
   */
  public static final ObjectOperations DOC_REORDER = new ObjectOperations("DOC_REORDER");

  /**
   * Save document with full save.
   */
  public static final ObjectOperations DOC_FULLSAVE = new ObjectOperations("DOC_FULLSAVE");

  /**
   * Import document objects in bulk.
   */
  public static final ObjectOperations DOC_IMPORT = new ObjectOperations("DOC_IMPORT");

  /**
   * Export document objects in bulk.
   */
  public static final ObjectOperations DOC_EXPORT = new ObjectOperations("DOC_EXPORT");

  /**
   * Spawn document template.
   */
  public static final ObjectOperations DOC_SPAWNTEMPLATE = new ObjectOperations("DOC_SPANTEMPLATE");

  // Operations which are denoted by category PAGE

  /**
   * Create new pages & page elements.
   */
  public static final ObjectOperations PAGE_CREATE = new ObjectOperations("PAGE_CREATE");

  /**
   * Delete pages & page elements.
   */
  public static final ObjectOperations PAGE_DELETE = new ObjectOperations("PAGE_DELETE");

  /**
   * Modify pages & page elements.
   */
  public static final ObjectOperations PAGE_MODIFY = new ObjectOperations("PAGE_MODIFY");

  /**
   * Make copy of pages.
   */
  public static final ObjectOperations PAGE_COPY = new ObjectOperations("PAGE_COPY");

  /**
   * Rotate pages.
   */
  public static final ObjectOperations PAGE_ROTATE = new ObjectOperations("PAGE_ROTATE");

  /**
   * Crop or trim pages.
   */
  public static final ObjectOperations PAGE_CROP = new ObjectOperations("PAGE_CROP");

  /**
   * Insert pages/page elements.
   */
  public static final ObjectOperations PAGE_INSERT = new ObjectOperations("PAGE_INSERT");

  /**
   * Replace pages/page elements.
   */
  public static final ObjectOperations PAGE_REPLACE = new ObjectOperations("PAGE_REPLACE");

  /**
   * Reorder pages/page elements.
   */
  public static final ObjectOperations PAGE_REORDER = new ObjectOperations("PAGE_REORDER");

  /**
   * Extract page elements for export.
   */
  public static final ObjectOperations PAGE_EXPORT = new ObjectOperations("PAGE_EXPORT");

  // Operations which are denoted by category LINK

  /**
   * Create link.
   */
  public static final ObjectOperations LINK_CREATE = new ObjectOperations("LINK_CREATE");

  /**
   * Delete link.
   */
  public static final ObjectOperations LINK_DELETE = new ObjectOperations("LINK_DELETE");

  /**
   * Modify link.
   */
  public static final ObjectOperations LINK_MODIFY = new ObjectOperations("LINK_MODIFY");

  /**
   * Import link.
   */
  public static final ObjectOperations LINK_IMPORT = new ObjectOperations("LINK_IMPORT");

  /**
   * Export link.
   */
  public static final ObjectOperations LINK_EXPORT = new ObjectOperations("LINK_EXPORT");

  // Operations which are denoted by category BOOKMARK

  /**
   * Create bookmark.
   */
  public static final ObjectOperations BOOKMARK_CREATE = new ObjectOperations("BOOKMARK_CREATE");

  /**
   * Delete bookmark.
   */
  public static final ObjectOperations BOOKMARK_DELETE = new ObjectOperations("BOOKMARK_DELETE");

  /**
   * Modify bookmark.
   */
  public static final ObjectOperations BOOKMARK_MODIFY = new ObjectOperations("BOOKMARK_MODIFY");

  /**
   * Export bookmark.
   */
  public static final ObjectOperations BOOKMARK_EXPORT = new ObjectOperations("BOOKMARK_EXPORT");

  // Operations which are denoted by category THUMBNAIL

  /**
   * Create page thumbnail.
   */
  public static final ObjectOperations THUMBNAIL_CREATE = new ObjectOperations("THUMBNAIL_CREATE");

  /**
   * Delete page thumbnail.
   */
  public static final ObjectOperations THUMBNAIL_DELETE = new ObjectOperations("THUMBNAIL_DELETE");

  /**
   * Export page thumbnail.
   */
  public static final ObjectOperations THUMBNAIL_EXPORT = new ObjectOperations("THUMBNAIL_EXPORT");

  // ---------------------------------------------------------------------------------------------
  // Operations which are denoted by category COMMENTS
  // ---------------------------------------------------------------------------------------------
  

  /**
   * Create annotations.
   */
  public static final ObjectOperations ANNOT_CREATE = new ObjectOperations("ANNOT_CREATE");

  /**
   * Delete annotations.
   */
  public static final ObjectOperations ANNOT_DELETE = new ObjectOperations("ANNOT_DELETE");

  /**
   * Modify annotations.
   */
  public static final ObjectOperations ANNOT_MODIFY = new ObjectOperations("ANNOT_MODIFY");

  /**
   * Copy annotations.
   */
  public static final ObjectOperations ANNOT_COPY = new ObjectOperations("ANNOT_COPY");

  /**
   * Summarize annotations.
   */
  public static final ObjectOperations ANNOT_SUMMARIZE = new ObjectOperations("ANNOT_SUMMARIZE");

  /**
   * Import annotations.
   */
  public static final ObjectOperations ANNOT_IMPORT = new ObjectOperations("ANNOT_IMPORT");

  /**
   * Export annotations.
   */
  public static final ObjectOperations ANNOT_EXPORT = new ObjectOperations("ANNOT_EXPORT");

  /**
   * Online interaction with annotations.
   */
  public static final ObjectOperations ANNOT_ONLINE = new ObjectOperations("ANNOT_ONLINE");

  /**
   * User views summary.
   */
  public static final ObjectOperations ANNOT_SUMMARY_VIEW = new ObjectOperations("ANNOT_SUMMARY_VIEW");

  // ---------------------------------------------------------------------------------------------
  // Operations which are denoted by category FORM
  // ---------------------------------------------------------------------------------------------
  

  /**
   * Create form.
   */
  public static final ObjectOperations FORM_CREATE = new ObjectOperations("FORM_CREATE");

  /**
   * Delete form.
   */
  public static final ObjectOperations FORM_DELETE = new ObjectOperations("FORM_DELETE");

  /**
   * Modify form.
   */
  public static final ObjectOperations FORM_MODIFY = new ObjectOperations("FORM_MODIFY");

  /**
   * Form fill in.
   */
  public static final ObjectOperations FORM_FILLIN = new ObjectOperations("FORM_FILLIN");

  /**
   * Import form.
   */
  public static final ObjectOperations FORM_IMPORT = new ObjectOperations("FORM_IMPORT");

  /**
   * Export form.
   */
  public static final ObjectOperations FORM_EXPORT = new ObjectOperations("FORM_EXPORT");

  /**
   * Submit form using mechanism independent of Doc subsystem.
   */
  public static final ObjectOperations FORM_SUBMIT_STANDALONE = new ObjectOperations("FORM_SUBMIT_STANDALONE");

  /**
   * Spawn form template.
   */
  public static final ObjectOperations FORM_SPAWN_TEMPLATE = new ObjectOperations("FORM_SPAWN_TEMPLATE");

  /**
   * Online interaction with form field.
   */
  public static final ObjectOperations FORM_ONLINE = new ObjectOperations("FORM_ONLINE");

  /**
   * Set formfield value using plain text.
   */
  public static final ObjectOperations FORM_BARCODE_PLAINTEXT = new ObjectOperations("FORM_BARCODE_PLAINTEXT");

  // ---------------------------------------------------------------------------------------------
  // Operations which are denoted by category SIGNATURE
  // ---------------------------------------------------------------------------------------------
  

  /**
   * Create signature field.
   */
  public static final ObjectOperations SIGNATURE_CREATE = new ObjectOperations("SIGNATURE_CREATE");

  /**
   * Delete signature field.
   */
  public static final ObjectOperations SIGNATURE_DELETE = new ObjectOperations("SIGNATURE_DELETE");

  /**
   * Modify signature.
   */
  public static final ObjectOperations SIGNATURE_MODIFY = new ObjectOperations("SIGNATURE_MODIFY");

  /**
   * Fill in signature.
   */
  public static final ObjectOperations SIGNATURE_FILLIN = new ObjectOperations("SIGNATURE_FILLIN");

  // ---------------------------------------------------------------------------------------------
  // Operations which are denoted by category EMBEDDEDFILE
  // ---------------------------------------------------------------------------------------------
  

  /**
   * Create embedded file.
   */
  public static final ObjectOperations EF_CREATE = new ObjectOperations("EF_CREATE");

  /**
   * Delete embedded file.
   */
  public static final ObjectOperations EF_DELETE = new ObjectOperations("EF_DELETE");

  /**
   * Modify embedded file.
   */
  public static final ObjectOperations EF_MODIFY = new ObjectOperations("EF_MODIFY");

  /**
   * Import embedded file.
   */
  public static final ObjectOperations EF_IMPORT = new ObjectOperations("EF_IMPORT");

  /**
   * Export embedded file.
   */
  public static final ObjectOperations EF_EXPORT = new ObjectOperations("EF_EXPORT");

}
