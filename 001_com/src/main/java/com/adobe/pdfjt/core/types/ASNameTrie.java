package com.adobe.pdfjt.core.types;

/** 
 * The ASNameTrie class is a helper class for ASName to look up existing names by their bytes.
 * Each ASNameTrie node has an array of 256 child pointers, one for each byte value. If a pointer
 * is not null then there is a path forward to a complete Name; the node reached by the last byte
 * of a name holds the associated ASName.
 */
class ASNameTrie
{

   /**
    * Indexed by byte value + 128, so byte -128 goes to slot 0 and byte 127 to slot 255.
    */
   private ASNameTrie[] children = new ASNameTrie[256];
   private ASName name = null;
	
		private ASNameTrie setChild(ASNameTrie child, byte childOf)
		{
			children[childOf + 128] = child;
			return child;
		}
	
		private ASNameTrie getChild(byte childOf)
		{
			return children[childOf + 128];
		}

		private void setName(ASName name)
		{
			this.name = name;
		}
	
		private ASName getName()
		{
			return name;
		}

	/**
	 * A method that adds the ASName to the trie
	 */
	void add(ASName name)
	{
		// An empty name adds nothing, because the root itself never holds a name.
		byte[] bNames = name.getBytes();
		insert(name, bNames, 0, bNames.length);
		
	}

 	/**
    * 
    * Insert an ASName into the trie. The caller of this method should compute the length.
    *  
    * @param aName   the ASName to add to the trie.
    * @param chars   the character string to add.
	* @param begin   position to begin 
	* @param endPlus1 one past end
	*/
	private void insert(ASName aName, byte[] chars, int begin, int endPlus1) 
	{
   
		if (begin < endPlus1) 
		{
			byte letter = chars[begin];
			ASNameTrie trie = getChild(letter);
		
			// A missing child is created. An existing child is descended into without being
			// replaced.
			if (trie == null) 
			{
				trie = setChild(new ASNameTrie(), letter);
				if (trie != null)
				{
					// The node reached by the final byte holds the name.
					if (begin + 1 == endPlus1)
					{
						trie.setName(aName);
					}
					else
						trie.insert(aName, chars, begin + 1, endPlus1);
				}
			} 
			else 
				if (begin + 1 == endPlus1)
				{
					trie.setName(aName);
				}
				else
					trie.insert(aName, chars, begin + 1, endPlus1);
		}
	}

 
	
	/**
	 * Find the ASName in the tree. Return null if not found.
	 * @param aName  the characters to find
	 * @param begin  the begin offset
	 * @param endPlus1  one beyond the end
	 * @return ASName if found: null if not
	 *
	 */
	public ASName find(byte[] aName, int begin, int endPlus1) 
	{
       
		// An empty range, a broken path, or a final node that holds no name all return null.
		if (begin < endPlus1) 
		{
			ASNameTrie trie;
			trie = getChild(aName[begin]);

			if (trie != null) 
			{
				if (begin + 1 == endPlus1)
				{
					ASName myName = trie.getName();
					return myName;
				}
				else
				   return trie.find(aName, begin + 1, endPlus1);
			} 

			return null;
		}

		return null;
	}
}
