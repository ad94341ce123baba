package com.adobe.pdfjt.core.filter;

import com.adobe.pdfjt.core.filter.spi.CustomDecodeFilter;
import com.adobe.pdfjt.core.filter.spi.CustomEncodeFilter;
import com.adobe.pdfjt.core.filter.spi.CustomFilter;
import com.adobe.pdfjt.core.filter.spi.CustomFilterException;
import com.adobe.pdfjt.core.types.ASName;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Maintains the collection of custom filters.
 */
public class CustomFilterRegistry
{

  /**
   * Two separate maps keyed by filter name. A filter that implements both interfaces sits in both
   * maps under the same name. Registering another filter with an existing name replaces the
   * earlier one in that map.
   */
  private HashMap<ASName, CustomDecodeFilter> decodeFilters = new HashMap<ASName, CustomDecodeFilter>();
  private HashMap<ASName, CustomEncodeFilter> encodeFilters = new HashMap<ASName, CustomEncodeFilter>();

  /**
   * Registers an externally defined filter that is to be used by this instance
   * of {@link CustomFilterRegistry}.
   * 
   * @param filter
   *          The filter to be added
   */
  public void registerFilter(CustomFilter filter)
  {
    // These checks are independent, not else-if, so a filter that is both an encode and a decode
    // filter ends up in both maps.
    if (filter instanceof CustomEncodeFilter)
    {
      registerEncodeFilter((CustomEncodeFilter)filter);
    }
    if (filter instanceof CustomDecodeFilter)
    {
      registerDecodeFilter((CustomDecodeFilter)filter);
    }
  }

  /**
   * Unregister an external filter that was previously added so that this
   * {@link CustomFilterRegistry} no longer has access to it.
   * 
   * @param filter
   *          The filter previously registered
   */
  protected void unregister(CustomFilter filter)
  {
    // Removal is by name only, so it drops whatever filter is currently registered under that
    // name, even if it is a different instance from the one passed in.
    if (decodeFilters != null && decodeFilters.containsKey(filter.getName()))
    {
      decodeFilters.remove(filter.getName());
    }
    if (encodeFilters != null && encodeFilters.containsKey(filter.getName()))
    {
      encodeFilters.remove(filter.getName());
    }
  }

  /**
   * Is the encode <code>CustomFilter</code> having the name
   * <code>filterName</code> registered with this <code>CustomFilterRegistry</code>?
   * 
   * @param filterName
   *          The filter name to query
   * @return <code>true</code> if an encode filter exists in this
   *         <code>CustomFilterRegistry</code> with the given name;
   *         <code>false</code> otherwise
   */
  public boolean isEncodeFilterRegistered(ASName filterName)
  {
    boolean found = false;
    if (encodeFilters != null && encodeFilters.containsKey(filterName))
    {
      found = true;
    }
    return found;
  }

  /**
   * Is the decode <code>CustomFilter</code> having the name
   * <code>filterName</code> registered with this <code>CustomFilterRegistry</code>?
   * 
   * @param filterName
   *          The filter name to query
   * @return <code>true</code> if a decode filter exists in this
   *         <code>CustomFilterRegistry</code> with the given name;
   *         <code>false</code> otherwise
   */
  public boolean isDecodeFilterRegistered(ASName filterName)
  {
    boolean found = false;
    if (decodeFilters != null && decodeFilters.containsKey(filterName))
    {
      found = true;
    }
    return found;
  }

  /**
   * Returns a <code>Collection</code> of the <code>CustomEncodeFilter</code>s
   * registered with this <code>CustomFilterRegistry</code>.
   *
   * @return A <code>Collection</code> of the <code>CustomEncodeFilter</code>s
   */
  public Collection<CustomEncodeFilter> getEncodeFilters()
  {
    // HashMap.values() is a live view. Later registrations show up in it, and removing an element
    // through it removes that filter from the registry.
    return encodeFilters.values();
  }

  /**
   * Returns a <code>Collection</code> of the <code>CustomDecodeFilter</code>s
   * registered with this <code>CustomFilterRegistry</code>.
   *
   * @return A <code>Collection</code> of the <code>CustomDecodeFilter</code>s
   */
  public Collection<CustomDecodeFilter> getDecodeFilters()
  {
    // This is a live view of the decode map, with the same rules as getEncodeFilters().
    return decodeFilters.values();
  }

  /**
   * Register the given <code>CustomEncodeFilter</code> with this <code>CustomFilterRegistry</code>.
   * 
   * @param filter
   *          A <code>CustomEncodeFilter</code>
   */
  public void registerEncodeFilter(CustomEncodeFilter filter)
  {
    // HashMap.put replaces any encode filter already stored under this name.
    encodeFilters.put(filter.getName(), filter);
  }

  /**
   * Register the given <code>CustomDecodeFilter</code> with this <code>CustomFilterRegistry</code>.
   * 
   * @param filter
   *          A <code>CustomDecodeFilter</code>
   */
  public void registerDecodeFilter(CustomDecodeFilter filter)
  {
    // HashMap.put replaces any decode filter already stored under this name.
    decodeFilters.put(filter.getName(), filter);
  }

  /**
   * Decode the given <code>InputStream</code> using the filter specified by
   * <code>name</code>.
   * 
   * @param name
   *          The name of the decode filter to use in this operation
   * @param stream
   *          The <code>InputStream</code> to be decoded
   * @param params
   *          A collection of additional parameters that is passed to the
   *          custom filter
   * @return A new <code>InputStream</code>, or <code>null</code> if no such
   *         filter is registered
   * @exception CustomFilterException
   *              If an error occurs during the decode operation
   */
  protected InputStream decode(ASName name, InputStream stream, FilterParams params) throws CustomFilterException
  {
    InputStream outInputStream = null;

    // Fetch the filter by name and use it on the input stream
    CustomDecodeFilter filter = decodeFilters.get(name);
    // An unknown name is not an error. The caller gets null and must check for it before reading.
    if (filter != null)
    {
      outInputStream = filter.decode(stream, params);
    }
    return outInputStream;
  }

  /**
   * Encode the given <code>OutputStream</code> using the filter specified by
   * <code>name</code>.
   * 
   * @param name
   *          The name of the encode filter to use in this operation;
   * @param stream
   *          The <code>OutputStream</code> to be encoded
   * @param params
   *          A collection of additional parameters that is passed to the
   *          custom filter
   * @return A new <code>OutputStream</code>, or <code>null</code> if no such
   *         filter is registered
   * @exception CustomFilterException
   *              If an error occurs during the encode operation
   */
  public OutputStream encode(ASName name, OutputStream stream, FilterParams params) throws CustomFilterException
  {
    OutputStream outOutputStream = null;

    // Fetch the filter by name and use it on the output stream
    CustomEncodeFilter filter = encodeFilters.get(name);
    // An unknown name returns null rather than the original stream, so callers must not write to
    // the result unchecked.
    if (filter != null)
    {
      outOutputStream = filter.encode(stream, params);
    }
    return outOutputStream;
  }

  /**
   * Allow the encode filter specified by <code>name</code> to modify
   * <code>params</code> so any information used on decode is preserved. */
  protected FilterParams updateFilterParams(ASName name, FilterParams params)
  {
    // With no encode filter under this name, the caller gets back the very same params instance,
    // unchanged.
    FilterParams updated = params;

    // Fetch the filter by name
    CustomEncodeFilter filter = encodeFilters.get(name);
    if (filter != null)
    {
      updated = filter.updateFilterParams(params);
    }
    return updated;
  }

  /**
   * Return a List of filters that are registered. Both CustomDecodeFilter and
   * CustomEncodeFilter are returned. The list will be empty if no filters are
   * registered.
   * 
   * @return the registered filters
   */
  public List getRegisteredFilters()
  {
    // A fresh list is built on every call, decoders first and then encoders. A filter registered
    // as both appears twice.
    List<CustomFilter> filters = new ArrayList<CustomFilter>();
    Collection decoders = getDecodeFilters();
    Collection encoders = getEncodeFilters();

    if (decoders != null)
    {
      filters.addAll(decoders);
    }
    if (encoders != null)
    {
      filters.addAll(encoders);
    }

    return filters;
  }

  /**
   * Get a list of the names of the default decode filters.
   * 
   * @return a List of ASName
   */
  public static List getDefaultDecodeFilters()
  {
    // Arrays.asList gives a fixed-size list, so add or remove on the result throws
    // UnsupportedOperationException. Each long filter name here is paired with its abbreviation.
    return Arrays.asList(new ASName[] { ASName.k_FlateDecode, ASName.k_Fl, ASName.k_ASCII85Decode, ASName.k_A85,
        ASName.k_ASCIIHexDecode, ASName.k_AHx, ASName.k_LZWDecode, ASName.k_LZW, ASName.k_Crypt, ASName.k_CCITTFaxDecode,
        ASName.k_CCF, ASName.k_DCTDecode, ASName.k_DCT, ASName.k_RunLengthDecode, ASName.k_RL });
  }

  /**
   * Get a list of the names of the default encode filters.
   * 
   * @return a List of ASName
   */
  public static List getDefaultEncodeFilters()
  {
    // This list holds long names only, and it has no CCITTFaxDecode entry. A lookup by
    // abbreviation will not match it.
    return Arrays.asList(new ASName[] { ASName.k_FlateDecode, ASName.k_ASCII85Decode, ASName.k_ASCIIHexDecode,
        ASName.k_LZWDecode, ASName.k_RunLengthDecode, ASName.k_Crypt, ASName.k_DCTDecode });
  }

  /**
   * Utility function to lookup a registered Custom DecodeFilter based on the
   * ASName of the filter.
   * 
   * @param filter
   *          - filter name or abbreviated name.
   * @return the CustomDecodeFilter
   */
  public CustomDecodeFilter getRegisteredDecodeFilterByName(ASName filter)
  {
    // Returns null when no decode filter is registered under this name.
    return decodeFilters.get(filter);
  }

  /**
   * Utility function to lookup a registered Custom EncodeFilter based on the
   * ASName of the filter.
   * 
   * @param filter
   *          - filter name or abbreviated name.
   * @return the CustomEncodeFilter
   */
  public CustomEncodeFilter getRegisteredEncodeFilterByName(ASName filter)
  {
    // Returns null when no encode filter is registered under this name.
    return encodeFilters.get(filter);
  }
}
