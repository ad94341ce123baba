/*
 * Splits a character stream into tokens for a small stack-calculator language: fixed words such as
 * "add" or "ifelse", braces, numbers, and comments that start with "%" and run to the line end.
 * getNextToken drives the work. It skips whitespace, then in lexical state 0 calls nextStartState,
 * which walks a chain of per-character scanners that keep the still-possible word kinds as bits of
 * a long and fall back to the number automaton. In state 1 it runs the comment-end automaton
 * instead. Every scanner reports its best match through the shared fields matchedKind and
 * matchedPos and returns how many characters it read, so the caller can push back the surplus. The
 * kind found at "%" switches to state 1, and the comment end switches back to 0.
 */
package com.adobe.pdfjt.pdf.graphics.impl;

import java.io.IOException;
import java.io.PrintStream;

public class PostScriptCalculatorTokenManager
  implements PostScriptCalculatorConstants
{
  public PrintStream debugStream = System.out;
  
  public void setDebugStream(PrintStream ds)
  {
    this.debugStream = ds;
  }
  
  /**
   * The switch has no cases, so this gives -1 for every state and mask. Callers pass that -1 to
   * matchNumber as a start state that no case accepts.
   */
  private final int rejectAtState(int pStateNo, long paramLong) {
    switch (pStateNo)
    { }
    return -1;
  }
  
  /**
   * Ends word scanning. With start state -1, matchNumber runs one round with nothing queued and
   * returns pStateNo + 2, the number of characters read so far; e.g. advanceState(1, m) returns 3.
   */
  private final int advanceState(int pStateNo, long pCharMask)
  {
    int i = rejectAtState(pStateNo, pCharMask);
    return matchNumber(i, pStateNo + 1);
  }
  
  /**
   * Records a word match of kind matchKindCode whose last character sits at index pStateNo, and
   * returns the count of characters read. For example, recordMatchAt(2, 10) after "sub" stores
   * kind 10 and position 2, then returns 3.
   */
  private int recordMatchAt(int pStateNo, int matchKindCode)
  {
    this.matchedKind = matchKindCode;
    this.matchedPos = pStateNo;
    return pStateNo + 1;
  }
  
  /**
   * Dispatches on the first character of a token in state 0. "%", "{" and "}" are complete
   * one-character tokens. A letter starts word scanning with a mask whose set bits are the token
   * kinds starting with it. Any other character goes to the number automaton from state 0 with no
   * characters counted yet.
   */
  private int nextStartState()
  {
    switch (curChar)
    {
    case '%': 
      // jjnewLexState moves to the comment state after kind 6.
      return recordMatchAt(0, 6);
    case 'a': 
      return scanAfterFirstChar(68736320000L);
    case 'b': 
      return scanAfterFirstChar(1099511627776L);
    case 'c': 
      return scanAfterFirstChar(281475790536704L);
    case 'd': 
      return scanAfterFirstChar(140737488359424L);
    case 'e': 
      return scanAfterFirstChar(70369851473920L);
    case 'f': 
      return scanAfterFirstChar(4398046773248L);
    case 'g': 
      return scanAfterFirstChar(12884901888L);
    case 'i': 
      return scanAfterFirstChar(589338232496128L);
    case 'l': 
      return scanAfterFirstChar(51740934144L);
    case 'm': 
      return scanAfterFirstChar(18432L);
    case 'n': 
      return scanAfterFirstChar(551903330304L);
    case 'o': 
      return scanAfterFirstChar(137438953472L);
    case 'p': 
      return scanAfterFirstChar(35184372088832L);
    case 'r': 
      return scanAfterFirstChar(1125899907366912L);
    case 's': 
      return scanAfterFirstChar(6292480L);
    case 't': 
      return scanAfterFirstChar(2199024304128L);
    case 'x': 
      return scanAfterFirstChar(274877906944L);
    case '{': 
      return recordMatchAt(0, 51);
    case '}': 
      return recordMatchAt(0, 52);
    }
    return matchNumber(0, 0);
  }
  

  /**
   * Reads the second character and narrows activeMask to the kinds that continue with it. At end
   * of input it returns 1, the one character read, and leaves the match set by getNextToken
   * unchanged.
   */
  private int scanAfterFirstChar(long activeMask)
  {
    try
    {
      curChar = input_stream.readChar();
    }
    catch (IOException localIOException) {
      rejectAtState(0, activeMask);
      return 1;
    }
    switch (curChar)
    {
    case 'a': 
      return scanSecondChar(activeMask, 4398046511104L);
    case 'b': 
      return scanSecondChar(activeMask, 65536L);
    case 'd': 
      return scanSecondChar(activeMask, 8704L);
    case 'e': 
      // Kind 31 is recorded without returning because a longer word may still match, and the
      // longest match wins. For input "nex", the 'e' records kind 31 ("ne") at position 1. The 'x'
      // then fails in scanSecondChar, advanceState(1, ...) returns 3, and getNextToken backs up 3
      // - 1 - 1 = 1 character, so "x" starts the next token.
      if ((activeMask & 0x80000000L) != 0L) {
        matchedKind = 31;
        matchedPos = 1;
      } else {
        // Returning here ends scanning at once, so no longer kind sharing these two letters is
        // tried.
        if ((activeMask & 0x200000000L) != 0L) return recordMatchAt(1, 33);
        if ((activeMask & 0x800000000L) != 0L) return recordMatchAt(1, 35);
      }
      return scanSecondChar(activeMask, 163840L);
    case 'f': 
      // Keeps "if" (kind 43) as the fallback while "ifelse" (kind 44) can still match.
      if ((activeMask & 0x80000000000L) != 0L) {
        matchedKind = 43;
        matchedPos = 1;
      }
      return scanSecondChar(activeMask, 17592186044416L);
    case 'i': 
      return scanSecondChar(activeMask, 1099515826176L);
    case 'l': 
      return scanSecondChar(activeMask, 262144L);
    case 'n': 
      if ((activeMask & 0x4000000L) != 0L) return recordMatchAt(1, 26);
      return scanSecondChar(activeMask, 563018672898048L);
    case 'o': 
      return scanSecondChar(activeMask, 1443384032509952L);
    case 'q': 
      if ((activeMask & 0x40000000L) != 0L) return recordMatchAt(1, 30);
      return scanSecondChar(activeMask, 2097152L);
    case 'r': 
      if ((activeMask & 0x2000000000L) != 0L) return recordMatchAt(1, 37);
      return scanSecondChar(activeMask, 2199024304128L);
    case 't': 
      if ((activeMask & 0x100000000L) != 0L) return recordMatchAt(1, 32); if ((activeMask & 0x400000000L) != 0L) return recordMatchAt(1, 34);
      return scanSecondChar(activeMask, 16777216L);
    case 'u': 
      return scanSecondChar(activeMask, 140737488358400L);
    case 'v': 
      return scanSecondChar(activeMask, 805306368L);
    case 'x': 
      return scanSecondChar(activeMask, 70368777732096L);
    }
    return advanceState(0, activeMask);
  }
  
  /**
   * Each later scanner follows this pattern. The mask pair is intersected with the kinds still
   * alive. If none remain, scanning stops with the characters already read. Otherwise the next
   * character is read, and a kind whose bit survives and whose word ends there is recorded and
   * returned. End of input returns the count read so far, here 2.
   */
  private int scanSecondChar(long activeMask, long maskPair)
  {
    long matched;
    if ((matched = maskPair & activeMask) == 0L)
      return advanceState(0, activeMask);
    try {
      curChar = input_stream.readChar();
    }
    catch (IOException localIOException) {
      rejectAtState(1, matched);
      return 2;
    }
    switch (curChar)
    {
    case 'a': 
      return scanThirdChar(matched, 16777216L);
    case 'b': 
      if ((matched & 0x400L) != 0L) return recordMatchAt(2, 10);
      // The break falls through to advanceState, ending with three characters read and any earlier
      // recorded match kept.
      break;
    case 'c': 
      return scanThirdChar(matched, 70368744177664L);
    case 'd': 
      if ((matched & 0x200L) != 0L) return recordMatchAt(2, 9); if ((matched & 0x4000L) != 0L) return recordMatchAt(2, 14); if ((matched & 0x1000000000L) != 0L) return recordMatchAt(2, 36);
      return scanThirdChar(matched, 562949953421312L);
    case 'e': 
      return scanThirdChar(matched, 17592186044416L);
    case 'g': 
      if ((matched & 0x8000L) != 0L) return recordMatchAt(2, 15); if ((matched & 0x8000000L) != 0L) return recordMatchAt(2, 27);
      break;
    case 'i': 
      if ((matched & 0x10000000L) != 0L) return recordMatchAt(2, 28);
      return scanThirdChar(matched, 139264L);
    case 'l': 
      if ((matched & 0x800L) != 0L) return recordMatchAt(2, 11);
      return scanThirdChar(matched, 1130297953353728L);
    case 'n': 
      if ((matched & 0x400000L) != 0L) return recordMatchAt(2, 22);
      break;
    case 'o': 
      return scanThirdChar(matched, 262144L);
    case 'p': 
      if ((matched & 0x2000000L) != 0L) return recordMatchAt(2, 25); if ((matched & 0x200000000000L) != 0L) return recordMatchAt(2, 45); if ((matched & 0x800000000000L) != 0L) return recordMatchAt(2, 47);
      return scanThirdChar(matched, 281474976710656L);
    case 'r': 
      if ((matched & 0x20000000L) != 0L) return recordMatchAt(2, 29); if ((matched & 0x4000000000L) != 0L) return recordMatchAt(2, 38);
      return scanThirdChar(matched, 2097152L);
    case 's': 
      if ((matched & 0x10000L) != 0L) return recordMatchAt(2, 16); if ((matched & 0x800000L) != 0L) return recordMatchAt(2, 23);
      break;
    case 't': 
      if ((matched & 0x8000000000L) != 0L) return recordMatchAt(2, 39);
      return scanThirdChar(matched, 1099511627776L);
    case 'u': 
      return scanThirdChar(matched, 2199024828416L);
    case 'v': 
      if ((matched & 0x1000L) != 0L) return recordMatchAt(2, 12);
      break;
    }
    // No continuation fits this character, so the count returned is 3.
    return advanceState(1, matched);
  }
  
  private int scanThirdChar(long activeMask, long maskPair)
  {
    long matched;
    if ((matched = maskPair & activeMask) == 0L)
      return advanceState(1, activeMask);
    try {
      curChar = input_stream.readChar();
    }
    catch (IOException localIOException) {
      rejectAtState(2, matched);
      return 3;
    }
    switch (curChar)
    {
    case 'e': 
      if ((matched & 0x20000000000L) != 0L) return recordMatchAt(3, 41);
      // Only kinds that can still grow past four letters go on to scanFourthChar.
      return scanFourthChar(matched, 562949953421312L);
    case 'h': 
      if ((matched & 0x400000000000L) != 0L) return recordMatchAt(3, 46);
      break;
    case 'l': 
      if ((matched & 0x4000000000000L) != 0L) return recordMatchAt(3, 50);
      return scanFourthChar(matched, 17592186175488L);
    case 'n': 
      if ((matched & 0x1000000L) != 0L) return recordMatchAt(3, 24);
      return scanFourthChar(matched, 1572864L);
    case 'o': 
      return scanFourthChar(matched, 262144L);
    case 's': 
      return scanFourthChar(matched, 5497558138880L);
    case 't': 
      if ((matched & 0x200000L) != 0L) return recordMatchAt(3, 21);
      break;
    case 'v': 
      if ((matched & 0x2000L) != 0L) return recordMatchAt(3, 13);
      break;
    case 'y': 
      if ((matched & 0x1000000000000L) != 0L) return recordMatchAt(3, 48);
      break;
    }
    return advanceState(2, matched);
  }
  
  private int scanFourthChar(long activeMask, long maskPair)
  {
    long matched;
    if ((matched = maskPair & activeMask) == 0L)
      return advanceState(2, activeMask);
    try {
      curChar = input_stream.readChar();
    }
    catch (IOException localIOException) {
      rejectAtState(3, matched);
      return 4;
    }
    switch (curChar)
    {
    case 'c': 
      return scanFifthChar(matched, 1048576L);
    case 'd': 
      if ((matched & 0x80000L) != 0L) return recordMatchAt(4, 19);
      break;
    case 'e': 
      if ((matched & 0x40000000000L) != 0L) return recordMatchAt(4, 42);
      break;
    case 'h': 
      return scanFifthChar(matched, 1099511627776L);
    case 'i': 
      return scanFifthChar(matched, 131072L);
    case 'r': 
      if ((matched & 0x40000L) != 0L) return recordMatchAt(4, 18);
      break;
    case 's': 
      return scanFifthChar(matched, 17592186044416L);
    case 'x': 
      if ((matched & 0x2000000000000L) != 0L) return recordMatchAt(4, 49);
      break;
    }
    // Stopping after a failed fifth character returns 5; any four-letter match recorded earlier
    // stays in matchedKind.
    return advanceState(3, matched);
  }
  
  private int scanFifthChar(long activeMask, long maskPair)
  {
    long matched;
    if ((matched = maskPair & activeMask) == 0L)
      return advanceState(3, activeMask);
    try {
      curChar = input_stream.readChar();
    }
    catch (IOException localIOException) {
      rejectAtState(4, matched);
      return 5;
    }
    switch (curChar)
    {
    case 'a': 
      return scanSixthChar(matched, 1048576L);
    case 'e': 
      if ((matched & 0x100000000000L) != 0L) return recordMatchAt(5, 44);
      break;
    case 'i': 
      return scanSixthChar(matched, 1099511627776L);
    case 'n': 
      return scanSixthChar(matched, 131072L);
    }
    return advanceState(4, matched);
  }
  
  private int scanSixthChar(long activeMask, long maskPair)
  {
    long matched;
    if ((matched = maskPair & activeMask) == 0L)
      return advanceState(4, activeMask);
    try {
      curChar = input_stream.readChar();
    }
    catch (IOException localIOException) {
      rejectAtState(5, matched);
      return 6;
    }
    switch (curChar)
    {
    case 'f': 
      return scanSeventhChar(matched, 1099511627776L);
    case 'g': 
      if ((matched & 0x20000L) != 0L) return recordMatchAt(6, 17);
      break;
    case 't': 
      return scanSeventhChar(matched, 1048576L);
    }
    return advanceState(5, matched);
  }
  
  private int scanSeventhChar(long activeMask, long maskPair)
  {
    long matched;
    if ((matched = maskPair & activeMask) == 0L)
      return advanceState(5, activeMask);
    try {
      curChar = input_stream.readChar();
    }
    catch (IOException localIOException) {
      rejectAtState(6, matched);
      return 7;
    }
    switch (curChar)
    {
    case 'e': 
      if ((matched & 0x100000L) != 0L) return recordMatchAt(7, 20);
      break;
    case 't': 
      if ((matched & 0x10000000000L) != 0L) return recordMatchAt(7, 40);
      break;
    }
    // The deepest scanner; past it, only complete eight-character words are possible.
    return advanceState(6, matched);
  }
  
  // Runs the NFA for numeric literals (token kind 53) of the default lexical state.
  private int matchNumber(int initialState, int pStateNo) {
    // i and j bound the slice of stateQueue drained this round: states are popped from j down to
    // i. New states are pushed at queueSize, in the other half.
    int i = 0;
    // stateQueue has two halves of nine slots, one slot per number state. While the seed at slot 0
    // is drained, pushes start at 9.
    queueSize = 9;
    int j = 1;
    stateQueue[0] = initialState;
    // k holds the best kind accepted on the current character. Integer.MAX_VALUE means none, and a
    // smaller kind wins.
    int k = Integer.MAX_VALUE;
    for (;;)
    {
      // addState compares stateVisitRounds with roundCounter so each state is queued at most once
      // per character. Resetting before overflow keeps stale marks from matching a new round.
      if (++roundCounter == Integer.MAX_VALUE)
        resetStateMarks();
      // Characters below '@' index a 64-bit mask directly. The branches for higher characters have
      // no transitions, so every live state dies there and the round check below ends the scan.
      if (curChar < '@') {
        long l = 1L << curChar;
        do
        {
          switch (stateQueue[(--j)])
          {
          case 8: 
            if ((0x3ff000000000000L & l) != 0L) {
              if (k > 53) k = 53;
              // addStatesFrom(0, 2) queues states 3, 4 and 6 from expansionStates.
              addStatesFrom(0, 2); }
            break;
          
          case 2: 
            // addStatesFrom(3, 5) queues states 3, 6 and 7.
            if ((0x280000000000L & l) != 0L) addStatesFrom(3, 5);
            break;
          case 3: 
            if ((0x3ff000000000000L & l) != 0L) {
              if (k > 53) k = 53;
              addStatePair(3, 4); }
            break;
          
          case 4: 
            if (curChar == '.') addState(5);
            break;
          case 5: 
            if ((0x3ff000000000000L & l) != 0L) {
              if (k > 53) { k = 53;
              }
              addState(5);
            }
            break;
          case 6: 
            if ((0x3ff000000000000L & l) != 0L) {
              if (k > 53) k = 53;
              addState(6); }
            break;
          
          case 0: 
            if ((0x3ff000000000000L & l) != 0L) {
              if (k > 53) k = 53;
              addStatesFrom(0, 2);
            }
            else { if ((0x280000000000L & l) != 0L) {
                addStatesFrom(3, 5);
              }
              else if (curChar == '.') {
                addState(1);
              }
            }break;
          case 1: 
            if ((0x3ff000000000000L & l) == 0L) break;
            if (k > 53) k = 53;
            addState(1);
            
            break;
          case 7: 
            if (curChar == '.') addState(1);
            if ((0x3ff000000000000L & l) == 0L) break;
            if (k > 53) { k = 53;
            }
            break;
          }
        } while (j != i);
      }
      else if (curChar < '\200') {
        long l = 1L << (curChar & 0x3F);
        do
        {
          switch (stateQueue[(--j)])
          {
          default: 
            break;
          }
        } while (j != i);
      } else {
        int i1 = (curChar & 0xFF) >> 6;
        long l = 1L << (curChar & 0x3F);
        do
        {
          switch (stateQueue[(--j)])
          {
          default: 
            break;
          }
        } while (j != i);
      }
      // An acceptance on this character sets matchedPos to pStateNo, its index in the token, so
      // the longest accepted prefix is what remains.
      if (k != Integer.MAX_VALUE)
      {
        matchedKind = k;
        matchedPos = pStateNo;
        k = Integer.MAX_VALUE;
      }
      pStateNo++;
      // Swaps halves. j takes the end of this round's pushes, queueSize returns to the old lower
      // bound, and i becomes 9 minus it. After the first round (i 0, pushes from 9 to 12), j is
      // 12, queueSize is 0 and i is 9, so the next round drains 11 to 9 and pushes from 0. With no
      // pushes, j equals i and the character count is returned.
      if ((j = queueSize) == (i = 9 - (queueSize = i)))
        return pStateNo;
      try
      {
        curChar = input_stream.readChar();
      }
      catch (IOException localIOException)
      {
        // At end of input the count read is returned; matchedPos still marks the last accepted
        // character.
        return pStateNo;
      }
    }
  }
  
  /**
   * Starts the comment-end automaton from state 0 with no characters counted.
   */
  private int skipCommentLine()
  {
    return matchCommentEnd(0, 0);
  }
  
  // Runs the NFA that finds the line end closing a single-line comment.
  private int matchCommentEnd(int initialState, int pStateNo) {
    int i = 0;
    // Uses the same alternating queue as matchNumber, but with halves of three slots for states 0
    // to 2.
    queueSize = 3;
    int j = 1;
    stateQueue[0] = initialState;
    int k = Integer.MAX_VALUE;
    for (;;)
    {
      if (++roundCounter == Integer.MAX_VALUE)
        resetStateMarks();
      if (curChar < '@') {
        long l = 1L << curChar;
        do {
          switch (stateQueue[(--j)]) {
          case 1: 
            if (curChar == '\n')
            {
              if (k > 7) { k = 7;
              } }
            break;
          
          case 0: 
            // State 0 accepts kind 7 on a character in its mask. A '\r' also queues state 1, so a
            // following '\n' extends the match over both characters.
            if ((0x2401L & l) != 0L)
            {
              if (k > 7) k = 7;
            }
            if (curChar == '\r') stateQueue[(queueSize++)] = 1;
            break;
          
          case 2: 
            if (curChar == '\r') stateQueue[(queueSize++)] = 1; break;
          }
          
        } while (j != i);
      }
      else if (curChar < '\200') {
        long l = 1L << (curChar & 0x3F);
        do
        {
          switch (stateQueue[(--j)])
          {
          default: 
            break;
          }
        } while (j != i);
      } else {
        int i1 = (curChar & 0xFF) >> 6;
        long l = 1L << (curChar & 0x3F);
        do
        {
          switch (stateQueue[(--j)])
          {
          default: 
            break;
          }
        } while (j != i);
      }
      if (k != Integer.MAX_VALUE)
      {
        matchedKind = k;
        matchedPos = pStateNo;
        k = Integer.MAX_VALUE;
      }
      pStateNo++;
      if ((j = queueSize) == (i = 3 - (queueSize = i)))
        return pStateNo;
      try
      {
        curChar = input_stream.readChar();
      }
      catch (IOException localIOException)
      {
        return pStateNo;
      }
    }
  }
  
  /**
   * Targets for addStatesFrom, read as inclusive index ranges: 0..2 gives 3, 4, 6 and 3..5 gives
   * 3, 6, 7.
   */
  static final int[] expansionStates =
  
    { 3, 4, 6, 3, 6, 7 };
  
  /**
   * Indexed by token kind. A non-null entry is the fixed image jjFillToken uses; null means the
   * text is taken from the stream. For example, kind 44 yields "ifelse".
   */
  public static final String[] jjstrLiteralImages = { "", null, null, null, null, null, null, null, null, "add", "sub", "mul", "div", "idiv", "mod", "neg", "abs", "ceiling", "floor", "round", "truncate", "sqrt", "sin", "cos", "atan", "exp", "ln", "log", "cvi", "cvr", "eq", "ne", "gt", "ge", "lt", "le", "and", "or", "xor", "not", "bitshift", "true", "false", "if", "ifelse", "pop", "exch", "dup", "copy", "index", "roll", "{", "}", null, null };
  
  /**
   * The index is the lexical state number stored in lexState.
   */
  public static final String[] lexStateNames = { "DEFAULT", "IN_SINGLE_LINE_COMMENT" };
  
  /**
   * For each token kind, gives the lexical state to enter after it, or -1 to stay. Kind 6 enters 1
   * and kind 7 returns to 0.
   */
  public static final int[] jjnewLexState = { -1, -1, -1, -1, -1, -1, 1, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
  

  // Bit sets over token kinds: returned tokens, skipped/special tokens, special tokens kept in the chain.
  static final long[] simpleTokenMask = { 36028797018963457L };
  
  static final long[] specialTokenMask = { 190L };
  
  /**
   * Consulted only for kinds already found in specialTokenMask.
   */
  static final long[] specialChainMask = { 128L };
  
  static final long[] reservedMask = { 320L };
  
  protected SimpleCharStream input_stream;
  
  /**
   * Holds one entry per number state: the round in which that state was last queued.
   */
  private final int[] stateVisitRounds = new int[9];
  
  /**
   * Sized 18 in the constructor: two halves of nine, used in turn.
   */
  private final int[] stateQueue;
  
  /**
   * Reused for every token; getNextToken clears it when each token begins.
   */
  private final StringBuilder imageBuffer;
  
  private StringBuilder currentBuffer;
  
  /**
   * Counts characters of skipped matches since the token began, and is reset per token.
   */
  private int skippedLength;
  
  /**
   * The character under examination, shared by all scanners; each one reads the next character
   * into it.
   */
  protected char curChar;
  
  public PostScriptCalculatorTokenManager(SimpleCharStream stream)
  {
    stateQueue = new int[18];
    
    imageBuffer = new StringBuilder();
    currentBuffer = imageBuffer;
    
    input_stream = stream;
  }
  

  public PostScriptCalculatorTokenManager(SimpleCharStream stream, int lexerKind)
  {
    this(stream);
    // SwitchTo throws TokenMgrError for a state other than 0 or 1, after the stream has already
    // been stored.
    SwitchTo(lexerKind);
  }
  

  public void ReInit(SimpleCharStream stream)
  {
    // Clears per-stream scanning state and returns to the initial lexical state.
    queueSize = 0;
    matchedPos = 0;
    lexState = initialLexState;
    input_stream = stream;
    resetStateMarks();
  }
  
  private void resetStateMarks() {
    // Starting one above Integer.MIN_VALUE means no reset mark equals the counter, so no state
    // counts as already queued in the next round.
    roundCounter = -2147483647;
    int i = 9;
    while (i-- > 0) {
      stateVisitRounds[i] = Integer.MIN_VALUE;
    }
  }
  
  public void ReInit(SimpleCharStream stream, int lexerKind)
  {
    ReInit(stream);
    SwitchTo(lexerKind);
  }
  
  public void SwitchTo(int lexerKind)
  {
    // Only states 0 and 1 exist, matching lexStateNames.
    if ((lexerKind >= 2) || (lexerKind < 0)) {
      throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexerKind + ". State unchanged.", 2);
    }
    lexState = lexerKind;
  }
  
  protected Token jjFillToken()
  {
    String str;
    int bl;
    int bc;
    int el;
    int ec;
    // A negative matchedPos means no character was accepted. The token then begins and ends at the
    // token start and takes its text from currentBuffer, or "" when that is null.
    if (matchedPos < 0) {
      if (currentBuffer == null) {
        str = "";
      } else
        str = currentBuffer.toString();
      el = bl = input_stream.getBeginLine();
      ec = bc = input_stream.getBeginColumn();
    } else {
      String imstr = jjstrLiteralImages[matchedKind];
      
      // Fixed-image kinds use the table; other kinds copy the stream text of the current token.
      str = imstr == null ? input_stream.GetImage() : imstr;
      bl = input_stream.getBeginLine();
      bc = input_stream.getBeginColumn();
      el = input_stream.getEndLine();
      ec = input_stream.getEndColumn();
    }
    
    Token token = Token.newToken(matchedKind, str);
    
    token.beginLine = bl;
    token.endLine = el;
    token.beginColumn = bc;
    token.endColumn = ec;
    
    return token;
  }
  
  int lexState = 0;
  int initialLexState = 0;
  /**
   * queueSize is the push position shared by both automata; matchedPos is the index of the best
   * match's last character, or -1 for none.
   */
  int queueSize;
  int roundCounter;
  int matchedPos;
  /**
   * These arrays have one entry per lexical state, for guardEmptyMatch's last empty-match
   * position.
   */
  int matchedKind; int[] emptyMatchLine = new int[2];
  int[] emptyMatchColumn = new int[2];
  boolean[] emptyMatchSeen = new boolean[2];
  
  /**
   * Loops until a token is returned. Skipped matches continue the same token, and special tokens
   * restart the outer loop. Specials gathered on the way are attached to the returned token
   * through specialToken.
   */
  public Token getNextToken() {
    Token specialToken = null;
    Token matchedToken = null;
    int curPos = 0;
    EOFLoop:
    for (;;) {
      try {
        // End of input at a token boundary yields kind 0, whose table image is "", carrying any
        // pending special tokens.
        curChar = input_stream.BeginToken();
      }
      catch (IOException localIOException) {
        matchedKind = 0;
        matchedToken = jjFillToken();
        matchedToken.specialToken = specialToken;
        return matchedToken;
      }
      currentBuffer = imageBuffer;
      currentBuffer.setLength(0);
      skippedLength = 0;
      for (;;) {
        switch (lexState) {
        case 0: 
          try { input_stream.backup(0);
            // Skips low characters set in the mask. Each BeginToken moves the token start past
            // them.
            while ((curChar <= ' ') && ((0x100002601L & 1L << curChar) != 0L))
              curChar = input_stream.BeginToken();
          } catch (IOException localIOException1) {
            // End of input while skipping restarts the outer loop, where BeginToken fails again
            // and the kind 0 token is returned.
            continue EOFLoop;
          }
          // Kind 54 with position -1 is the result when nothing matches; guardEmptyMatch watches
          // for it repeating.
          matchedKind = 54;
          matchedPos = -1;
          curPos = 0;
          curPos = nextStartState();
          break;
        


        case 1: 
          // In state 1, Integer.MAX_VALUE means no match yet. If the first character does not end
          // the comment, it is consumed alone as kind 8.
          matchedKind = Integer.MAX_VALUE;
          matchedPos = 0;
          curPos = skipCommentLine();
          if ((matchedPos == 0) && (matchedKind > 8)) {
            matchedKind = 8;
          }
          break;
        }
        
        if (matchedKind != Integer.MAX_VALUE) {
          // curPos characters were read, but the match ends at index matchedPos, so the extra
          // characters are pushed back. For "nex", curPos 3 and matchedPos 1 push back one
          // character.
          if (matchedPos + 1 < curPos) {
            input_stream.backup(curPos - matchedPos - 1);
          }
          
          // matchedKind >> 6 selects the long and matchedKind & 0x3F the bit, so one long covers
          // kinds 0 to 63.
          if ((simpleTokenMask[(matchedKind >> 6)] & 1L << (matchedKind & 0x3F)) != 0L)
          {
            matchedToken = jjFillToken();
            matchedToken.specialToken = specialToken;
            guardEmptyMatch(matchedToken);
            
            if (jjnewLexState[matchedKind] != -1)
              lexState = jjnewLexState[matchedKind];
            return matchedToken; }
          // Kept specials are linked in order. Each new one points back through specialToken and
          // is reached through next, and the last one is attached to the token eventually
          // returned.
          if ((specialTokenMask[(matchedKind >> 6)] & 1L << (matchedKind & 0x3F)) != 0L)
          {
            if ((specialChainMask[(matchedKind >> 6)] & 1L << (matchedKind & 0x3F)) != 0L) {
              matchedToken = jjFillToken();
              if (specialToken == null) {
                specialToken = matchedToken;
              } else {
                matchedToken.specialToken = specialToken;
                specialToken.next = matchedToken;
                specialToken = matchedToken;
              }
              applyTokenAction(matchedToken);
            } else {
              applyTokenAction(null);
            }
            if (jjnewLexState[matchedKind] != -1) {
              lexState = jjnewLexState[matchedKind];
            }
            // Leaving the inner loop begins a fresh token in the outer loop.
            break;
          }
          // Other kinds are skipped, but their characters stay in the token being built. Reading
          // on continues it, possibly in a new lexical state.
          skippedLength += matchedPos + 1;
          if (jjnewLexState[matchedKind] != -1) {
            lexState = jjnewLexState[matchedKind];
          }
          curPos = 0;
          matchedKind = Integer.MAX_VALUE;
          
          // End of input here falls through to the error report below.
          try { curChar = input_stream.readChar();
            continue;
          }
          catch (IOException localIOException2) {}
        }
        int error_line = input_stream.getEndLine();
        int error_column = input_stream.getEndColumn();
        String error_after = null;
        boolean EOFSeen = false;
        // Reads one character ahead to tell end of input from a bad character; the probe is then
        // backed up.
        try { input_stream.readChar();input_stream.backup(1); }
        catch (IOException localIOException3) { EOFSeen = true;
          error_after = curPos <= 1 ? "" : input_stream.GetImage();
          
          // At end of input, the error column moves one past the last character, or to column 0 of
          // the next line after a line break.
          if ((curChar == '\n') || (curChar == '\r')) {
            error_line++;
            error_column = 0;
          } else {
            error_column++;
          }
        }
        if (!EOFSeen) {
          input_stream.backup(1);
          error_after = curPos <= 1 ? "" : input_stream.GetImage();
        }
        throw new TokenMgrError(EOFSeen, lexState, error_line, error_column, error_after, curChar, 0);
      }
    }
  }
  
  void applyTokenAction(Token matchedToken)
  {
    switch (matchedKind)
    {
    }
  }
  
  /**
   * Prevents endless loops. A kind 54 empty match at the same line and column as the previous one
   * throws TokenMgrError code 3 instead of returning the same empty token again.
   */
  void guardEmptyMatch(Token matchedToken) {
    switch (matchedKind)
    {
    case 54: 
      if (matchedPos == -1) {
        if ((emptyMatchSeen[0]) && (emptyMatchLine[0] == input_stream.getBeginLine()) && (emptyMatchColumn[0] == input_stream.getBeginColumn()))
        {
          throw new TokenMgrError("Error: Bailing out of infinite loop caused by repeated empty string matches at line " + input_stream.getBeginLine() + ", column " + input_stream.getBeginColumn() + ".", 3);
        }
        

        emptyMatchLine[0] = input_stream.getBeginLine();
        emptyMatchColumn[0] = input_stream.getBeginColumn();
        emptyMatchSeen[0] = true;
      }
      break;
    }
  }
  /**
   * Queues a state only once per round, using the mark in stateVisitRounds.
   */
  private void addState(int pStateNo) { if (stateVisitRounds[pStateNo] != roundCounter) {
      stateQueue[(queueSize++)] = pStateNo;
      stateVisitRounds[pStateNo] = roundCounter;
    }
  }
  
  private void addStatePair(int stateNo1, int stateNo2)
  {
    addState(stateNo1);
    addState(stateNo2);
  }
  
  /**
   * The do-while includes lastIndex, so (0, 2) adds three states: 3, 4 and 6.
   */
  private void addStatesFrom(int firstIndex, int lastIndex) {
    do {
      addState(expansionStates[firstIndex]);
    } while (firstIndex++ != lastIndex);
  }
  
}
