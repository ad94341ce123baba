/*
 * Evaluates a stack-based calculator function over a stack of doubles, executing each operator as
 * soon as its token is parsed. evaluate installs the caller's operand stack, resets the boolean
 * stack, block stack and execute flag, runs parse, and rewinds the token source so the same token
 * sequence can be executed again. The rule methods expr, term, value and number each switch on the
 * lookahead token jj_nt and apply the matching operator straight to the shared stacks, so no tree
 * is built. Comparisons and true/false go to a separate boolean stack, while braces and
 * executeFlag decide whether operators run or are only consumed, which is how if and ifelse bodies
 * are skipped. The remaining members manage the token chain: constructors prime one lookahead
 * token, consumeToken advances and checks kinds, and generateParseException turns recorded choice
 * points into lists of expected kinds.
 */
package com.adobe.pdfjt.pdf.graphics.impl;

import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.graphicsDOM.utils.GraphicsUtils;

import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PostScriptCalculator implements PostScriptCalculatorConstants
{
  /**
   * Holds the numeric operands. Only evaluate assigns it, so parse and the rule methods rely on
   * evaluate having run first, and the results are left in the caller's own stack object.
   */
  private PostScriptStack<Double> operandStack;
  /**
   * Results of comparisons and of true/false tokens. An opening brace consumes its top entry to
   * decide whether its block executes, and and/or/xor/not switch to boolean mode whenever this
   * stack is non-empty.
   */
  private PostScriptStack<Boolean> booleanStack = new PostScriptStack<>();
  /**
   * One entry per brace opened while executing, removed by the matching closing brace; evaluate
   * treats any leftover entry as an unbalanced function.
   */
  private PostScriptStack<Integer> blockStack = new PostScriptStack<>();
  /**
   * When false, operators and numbers are consumed without touching the operand stack, which is
   * how the untaken branch of if or ifelse is skipped.
   */
  private Boolean executeFlag = Boolean.valueOf(true);

  /**
   * Runs the whole token sequence against operands, mutating that same stack. Every failure,
   * including the unbalanced-brace check thrown inside the try, reaches the caller as a
   * PDFInvalidDocumentException wrapping the original exception.
   */
  public PostScriptStack<Double> evaluate(PostScriptStack<Double> operands)
    throws PDFInvalidDocumentException
  {
    this.operandStack = operands;
    this.booleanStack = new PostScriptStack<>();
    this.blockStack = new PostScriptStack<>();
    this.executeFlag = Boolean.valueOf(true);
    try
    {
      parse();
      if (!this.blockStack.isEmpty()) {
        throw new PDFInvalidDocumentException(
          "Equation of function type 4 is incorrect");
      }
    } catch (Exception ex) {
      throw new PDFInvalidDocumentException(ex);
    } finally {
      // Runs even after a failure, so the lookahead is reset to the token the rewind returns and
      // the next evaluate call starts over rather than continuing where parsing stopped.
      this.jj_nt = ((ExtendedPostScriptTokenManager)this.token_source).rewind();
    }
    // The returned stack is the argument itself, now holding the function's outputs.
    return operands;
  }

  /**
   * After expr, keeps reading terms while a brace block is still open. If the boolean stack is
   * non-empty and its top is false, no further terms are read even with a block open, and evaluate
   * then reports that open block.
   */
  final public void parse() throws ParseException {
    double op2 = 0.0D;

    expr();

    if (!(this.booleanStack.isEmpty()))
    {
      if (this.booleanStack.peek().booleanValue())
      {
        while (!(this.blockStack.isEmpty())) {
          term();
        }
      }
    }
    else
      while (!(this.blockStack.isEmpty()))
        term();
  }

  /**
   * Reads a term, skips any run of kind 54 tokens, then reads one more term. Leaving the loop
   * records jj_gen in jj_la1[0], so a parse error before the next token is accepted lists this
   * point's expected kinds.
   */
  final public void expr()
    throws ParseException
  {
    double op2 = 0.0D;
    double op1 = 0.0D;
    term();
    while (true)
    {
      switch (this.jj_nt.kind)
      {
      case 54:
        consumeToken(54);
        continue;
      default:
        this.jj_la1[0] = this.jj_gen;
        term();
        return;
      }
    }
  }

  /**
   * Reads a value, then any number of stack operators, conditionals, booleans and braces, each
   * applied as soon as it is consumed, and ends with one more value once the lookahead is none of
   * those kinds. Because value can match nothing, a term may consume no tokens at all.
   */
  final public void term()
    throws ParseException
  {
    double op2 = 0.0D;
    double op1 = 0.0D;
    value();
    while (true)
    {
      switch (this.jj_nt.kind)
      {
      case PLUS:
      case MINUS:
      case MULTIPLY:
      case DIVIDE:
      case IDIVIDE:
      case MOD:
      case ARCHTANGENT:
      case EXPONENT:
      case CONVERTTOINT:
      case CONVERTTOREAL:
      case TRUE:
      case FALSE:
      case IF:
      case IFELSE:
      case POP:
      case EXCHANGE:
      case COPY:
      case INDEX:
      case ROLL:
      case LEFT:
      case RIGHT:
        break;
      default:
        this.jj_la1[1] = this.jj_gen;
        value();
        return;
      }
      // Binary operators pop the top into op2 and the next into op1, so op1 is the deeper operand;
      // for example 7 2 sub gives 5 and 7 2 div gives 3.5.
      switch (this.jj_nt.kind)
      {
      case PLUS:
        consumeToken(PLUS);
        if (this.executeFlag.booleanValue())
        {
          op2 = this.operandStack.pop().doubleValue();
          op1 = this.operandStack.pop().doubleValue();
          this.operandStack.push(op2 + op1);
        }
        break;
      case MINUS:
        consumeToken(MINUS);
        if (this.executeFlag.booleanValue())
        {
          op2 = this.operandStack.pop().doubleValue();
          op1 = this.operandStack.pop().doubleValue();
          this.operandStack.push(op1 - op2);
        }
        break;
      case MULTIPLY:
        consumeToken(MULTIPLY);
        if (this.executeFlag.booleanValue())
        {
          op2 = this.operandStack.pop().doubleValue();
          op1 = this.operandStack.pop().doubleValue();
          this.operandStack.push(op2 * op1);
        }
        break;
      case DIVIDE:
        consumeToken(DIVIDE);
        if (this.executeFlag.booleanValue())
        {
          op2 = this.operandStack.pop().doubleValue();
          op1 = this.operandStack.pop().doubleValue();
          if (op2 == 0.0D) throw new ParseException(
              "Attempt to divide by zero");
          this.operandStack.push(op1 / op2);
        }
        break;
      case IDIVIDE:
        consumeToken(IDIVIDE);
        if (this.executeFlag.booleanValue())
        {
          op2 = this.operandStack.pop().doubleValue();
          op1 = this.operandStack.pop().doubleValue();
          // Both operands are truncated toward zero before the integer division, which also
          // truncates: 7.9 2 idiv gives 3 and -7 2 idiv gives -3.
          int op2Int = (int)op2;
          int op1Int = (int)op1;
          if (op2Int == 0) throw new ParseException(
              "Attempt to Divide by zero");
          this.operandStack.push(new Double(op1Int / op2Int));
        }
        break;
      case MOD:
        consumeToken(MOD);
        if (this.executeFlag.booleanValue())
        {
          op2 = this.operandStack.pop().doubleValue();
          op1 = this.operandStack.pop().doubleValue();
          if (op2 == 0.0D) throw new ParseException(
              "Attempt to Divide by zero");
          // Java's remainder keeps the sign of the dividend, so -7 2 mod gives -1 and 7 -2 mod
          // gives 1.
          this.operandStack.push(op1 % op2);
        }
        break;
      // The result is in degrees from 0 up to 360. Zero as the denominator gives no exception,
      // so 1 0 atan yields 90.
      case ARCHTANGENT:
        consumeToken(ARCHTANGENT);
        if (this.executeFlag.booleanValue())
        {
          op2 = this.operandStack.pop().doubleValue();
          op1 = this.operandStack.pop().doubleValue();
          // op1 is passed as the y argument; -1 0 atan yields -90 from atan2, which is shifted to
          // 270.
          double angle = Math.toDegrees(Math.atan2(op1, op2));
          if (angle < 0.0D) angle += 360.0D;
          this.operandStack.push(angle);
        }
        break;
      case EXPONENT:
        consumeToken(EXPONENT);
        if (this.executeFlag.booleanValue())
        {
          op2 = this.operandStack.pop().doubleValue();
          op1 = this.operandStack.pop().doubleValue();
          this.operandStack.push(Math.pow(op1, op2));
        }
        break;
      case CONVERTTOINT:
        consumeToken(CONVERTTOINT);
        if (this.executeFlag.booleanValue())
        {
          op2 = this.operandStack.pop().doubleValue();
          // The int cast truncates toward zero, so -2.7 cvi gives -2, and values beyond the int
          // range clamp to its limits.
          this.operandStack.push((double)(int)op2);
        }
        break;
      case CONVERTTOREAL:
        consumeToken(CONVERTTOREAL);
        // Operands are already doubles, so cvr only consumes the token.
        break;
      case TRUE:
        // true and false are pushed even while executeFlag is false, unlike the comparison
        // operators.
        consumeToken(TRUE);
        this.booleanStack.push(true);
        break;
      case FALSE:
        consumeToken(FALSE);
        this.booleanStack.push(false);
        break;
      case IF:
        consumeToken(IF);
        // if and ifelse follow their blocks, so by this point the bodies have already run or been
        // skipped; this only restores execution for the tokens after them.
        this.executeFlag = Boolean.valueOf(true);
        break;
      case IFELSE:
        consumeToken(IFELSE);
        this.executeFlag = Boolean.valueOf(true);
        break;
      case POP:
        consumeToken(POP);
        if (this.executeFlag.booleanValue())
          this.operandStack.pop();
        break;
      case EXCHANGE:
        consumeToken(EXCHANGE);
        if (this.executeFlag.booleanValue())
        {
          op2 = this.operandStack.pop().doubleValue();
          op1 = this.operandStack.pop().doubleValue();
          this.operandStack.push(op2);
          this.operandStack.push(op1);
        }
        break;
      case COPY:
        consumeToken(COPY);
        if (this.executeFlag.booleanValue())
        {
          op2 = this.operandStack.pop().doubleValue();
          // n is rounded by GraphicsUtils.rint, the top n values are popped in bottom-first order
          // and pushed twice, with j restarting at 0 halfway through; for stack 1 2 3, 2 copy
          // leaves 1 2 3 2 3, and 0 copy changes nothing.
          int nCount = GraphicsUtils.rint(op2);
          double[] operands = popOperands(nCount);
          int i = 0;
          int j = 0;
          while (i < nCount * 2) {
            if (i == nCount) j = 0;
            this.operandStack.push(operands[(j++)]);
            i += 1;
          }
        }
        break;
      case INDEX:
        consumeToken(INDEX);
        if (this.executeFlag.booleanValue())
        {
          op2 = this.operandStack.pop().doubleValue();

          // n index copies the element n places below the top: the top n+1 values are popped and
          // pushed back, then operands[0], the deepest of them, is pushed again; for 5 6 7, 2
          // index gives 5 6 7 5, and 0 index duplicates the top.
          int nIndex = (int)op2 + 1;
          double[] operands = popOperands(nIndex);
          int i = 0;
          while (i < nIndex) {
            this.operandStack.push(operands[i]);
            i += 1;
          }
          this.operandStack.push(operands[0]);
        }

        break;
      case ROLL:
        consumeToken(ROLL);
        if (this.executeFlag.booleanValue())
        {
          op2 = this.operandStack.pop().doubleValue();
          op1 = this.operandStack.pop().doubleValue();
          int nNoOfRotation = (int)op2;
          int nCount = (int)op1;

          // i is the index of the first element pushed back, j the rotation size
          int i = 0;
          int j = 0;
          // j becomes the rotation size within the count and i the array slot pushed first: a
          // positive roll starts from slot n-j so the top j values move to the bottom of the
          // window, while a negative one starts from slot j.
          j = nNoOfRotation % nCount;
          if (j < 0)
          {
            // Subtracting twice a negative j turns it into its magnitude, so -1 becomes 1.
            j -= 2 * j;
            i = j;
          }
          else {
            i = nCount - j;
          }

          if (nCount < 0) throw new ParseException(
              "Invalid operand count");
          // A rotation that is a multiple of the count pops nothing and leaves the stack
          // untouched. For 1 2 3, 3 1 roll starts at slot 2 and gives 3 1 2, while 3 -1 roll
          // starts at slot 1 and gives 2 3 1.
          if (j != 0)
          {
            double[] operands = popOperands(nCount);

            int k = 0;
            while (k < nCount) {
              // Wraps i back to the first slot after the last, so exactly nCount values are
              // pushed.
              if (i == nCount) i = 0;
              this.operandStack.push(operands[(i++)]);
              k += 1;
            }
          }
        }

        break;
      case LEFT:
        consumeToken(LEFT);
        // An opening brace takes the top boolean, if there is one, as the condition for its block.
        // With no pending boolean the current flag is kept, so the function's outer braces and the
        // else block of ifelse are entered only while execution is on. Only an executing block is
        // recorded on blockStack.
        if (!(this.booleanStack.isEmpty()))
        {
          this.executeFlag = this.booleanStack.pop();
        }
        if (this.executeFlag.booleanValue())
          this.blockStack.push(1);
        break;
      case RIGHT:
        consumeToken(RIGHT);
        // Closing an executing block pops it and turns execution off so that a following else
        // block is skipped, while closing a skipped block turns execution back on. For true {A}
        // {B} ifelse, A runs, B is skipped, and ifelse then sets the flag true.
        if (this.executeFlag.booleanValue())
        {
          this.blockStack.pop();
          this.executeFlag = Boolean.valueOf(false);
        } else {
          this.executeFlag = Boolean.valueOf(true);
        }break;
      default:
        this.jj_la1[2] = this.jj_gen;
        consumeToken(-1);
        throw new ParseException();
      }
    }
  }

  /**
   * Handles unary math, comparisons, logical and bit operators and dup. Any other lookahead falls
   * through to number, which may consume nothing.
   */
  final public void value() throws ParseException {
    double op2 = 0.0D;
    switch (this.jj_nt.kind)
    {
    case NEGATIVE:
      consumeToken(NEGATIVE);
      if (this.executeFlag.booleanValue())
      {
        op2 = this.operandStack.pop().doubleValue();
        this.operandStack.push(-op2);
      }
      break;
    case ABSOLUTE:
      consumeToken(ABSOLUTE);
      if (this.executeFlag.booleanValue())
      {
        op2 = Math.abs(
          this.operandStack.pop().doubleValue());
        this.operandStack.push(op2);
      }
      break;
    case CEILING:
      consumeToken(CEILING);
      if (this.executeFlag.booleanValue())
      {
        op2 = Math.ceil(
          this.operandStack.pop().doubleValue());
        this.operandStack.push(op2);
      }
      break;
    case FLOOR:
      consumeToken(FLOOR);
      if (this.executeFlag.booleanValue())
      {
        op2 = Math.floor(
          this.operandStack.pop().doubleValue());
        this.operandStack.push(op2);
      }
      break;
    case ROUND:
      consumeToken(ROUND);
      if (this.executeFlag.booleanValue())
      {
        // Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
        op2 = Math.round(
          this.operandStack.pop().doubleValue());
        this.operandStack.push(op2);
      }
      break;
    case TRUNCATE:
      consumeToken(TRUNCATE);
      if (this.executeFlag.booleanValue())
      {
        op2 = this.operandStack.pop().doubleValue();
        // Truncates toward zero through an int cast, the same way cvi does.
        this.operandStack.push((double)(int)op2);
      }
      break;
    case SQUAREROOT:
      consumeToken(SQUAREROOT);
      if (this.executeFlag.booleanValue())
      {
        op2 = Math.sqrt(
          this.operandStack.pop().doubleValue());
        this.operandStack.push(op2);
      }
      break;
    case SINE:
      consumeToken(SINE);
      if (this.executeFlag.booleanValue())
      {
        // Angles are taken in degrees, so 90 sin gives 1.
        op2 = Math.sin(Math.toRadians(
          this.operandStack.pop().doubleValue()));
        this.operandStack.push(op2);
      }
      break;
    case COSINE:
      consumeToken(COSINE);
      if (this.executeFlag.booleanValue())
      {
        op2 = Math.cos(Math.toRadians(
          this.operandStack.pop().doubleValue()));
        this.operandStack.push(op2);
      }
      break;
    case NATURALLOG:
      consumeToken(NATURALLOG);
      if (this.executeFlag.booleanValue())
      {
        op2 = Math.log(
          this.operandStack.pop().doubleValue());
        this.operandStack.push(op2);
      }
      break;
    case COMMONLOG:
      consumeToken(COMMONLOG);
      if (this.executeFlag.booleanValue())
      {
        op2 = Math.log10(
          this.operandStack.pop().doubleValue());
        this.operandStack.push(op2);
      }
      break;
    case EQUAL:
      consumeToken(EQUAL);
      if (this.executeFlag.booleanValue())
      {
        Double operand2 = new Double(
          this.operandStack.pop().doubleValue());
        Double operand1 = new Double(
          this.operandStack.pop().doubleValue());

        // Double.equals compares bit patterns, so NaN equals NaN and 0.0 does not equal -0.0,
        // unlike the primitive comparisons below.
        this.booleanStack.push(operand2.equals(operand1));
      }
      break;
    case NOTEQUAL:
      consumeToken(NOTEQUAL);
      if (this.executeFlag.booleanValue())
      {
        Double operand2 = new Double(
          this.operandStack.pop().doubleValue());
        Double operand1 = new Double(
          this.operandStack.pop().doubleValue());

        this.booleanStack.push(!operand2.equals(operand1));
      }
      break;
    case GREATERTHAN:
      consumeToken(GREATERTHAN);
      if (this.executeFlag.booleanValue())
      {
        Double operand2 = new Double(
          this.operandStack.pop().doubleValue());
        Double operand1 = new Double(
          this.operandStack.pop().doubleValue());

        // op1 is the deeper operand, so 3 2 gt pushes true, and it goes onto the boolean stack
        // rather than the operand stack.
        this.booleanStack.push(operand1.doubleValue() > operand2.doubleValue());
      }
      break;
    case GREATERTHANOREQUAL:
      consumeToken(GREATERTHANOREQUAL);
      if (this.executeFlag.booleanValue())
      {
        Double operand2 = new Double(
          this.operandStack.pop().doubleValue());
        Double operand1 = new Double(
          this.operandStack.pop().doubleValue());

        this.booleanStack.push(operand1.doubleValue() >= operand2.doubleValue());
      }
      break;
    case LESSTHAN:
      consumeToken(LESSTHAN);
      if (this.executeFlag.booleanValue())
      {
        Double operand2 = new Double(
          this.operandStack.pop().doubleValue());
        Double operand1 = new Double(
          this.operandStack.pop().doubleValue());

        this.booleanStack.push(operand1.doubleValue() < operand2.doubleValue());
      }
      break;
    case LESSTHANOREQUAL:
      consumeToken(LESSTHANOREQUAL);
      if (this.executeFlag.booleanValue())
      {
        Double operand2 = new Double(
          this.operandStack.pop().doubleValue());
        Double operand1 = new Double(
          this.operandStack.pop().doubleValue());

        this.booleanStack.push(operand1.doubleValue() <= operand2.doubleValue());
      }
      break;
    case AND:
      consumeToken(AND);
      if (this.executeFlag.booleanValue()) {
        // With no pending boolean, and works bitwise on int-truncated operands (12 10 and gives
        // 8); otherwise it combines the top two booleans.
        if (this.booleanStack.isEmpty()) {
          int operand2 = (int)this.operandStack.pop().doubleValue();
          int operand1 = (int)this.operandStack.pop().doubleValue();
          this.operandStack.push(new Double(operand2 & operand1));
        }
        else {
          boolean operand2 = this.booleanStack.pop().booleanValue();
          boolean operand1 = this.booleanStack.pop().booleanValue();
          this.booleanStack.push(operand2 & operand1);
        }}
      break;
    case OR:
      consumeToken(OR);
      if (this.executeFlag.booleanValue()) {
        if (this.booleanStack.isEmpty()) {
          int operand2 = (int)this.operandStack.pop().doubleValue();
          int operand1 = (int)this.operandStack.pop().doubleValue();
          this.operandStack.push(new Double(operand2 | operand1));
        }
        else {
          boolean operand2 = this.booleanStack.pop().booleanValue();
          boolean operand1 = this.booleanStack.pop().booleanValue();
          this.booleanStack.push(operand2 | operand1);
        }}
      break;
    case XOR:
      consumeToken(XOR);
      if (this.executeFlag.booleanValue()) {
        if (this.booleanStack.isEmpty()) {
          int operand2 = (int)this.operandStack.pop().doubleValue();
          int operand1 = (int)this.operandStack.pop().doubleValue();
          this.operandStack.push(new Double(operand2 ^ operand1));
        }
        else {
          boolean operand2 = this.booleanStack.pop().booleanValue();
          boolean operand1 = this.booleanStack.pop().booleanValue();
          this.booleanStack.push(operand2 ^ operand1);
        }}
      break;
    case NOT:
      consumeToken(NOT);
      if (this.executeFlag.booleanValue()) {
        if (this.booleanStack.isEmpty()) {
          int operand2 = (int)this.operandStack.pop().doubleValue();
          // Bitwise complement of the truncated value, so 5 not gives -6.
          this.operandStack.push(new Double(~operand2));
        }
        else {
          boolean operand2 = this.booleanStack.pop().booleanValue();
          this.booleanStack.push(!operand2);
        }}
      break;
    case BITSHIFT:
      consumeToken(BITSHIFT);
      if (this.executeFlag.booleanValue())
      {
        int operand2 = (int)this.operandStack.pop().doubleValue();
        int operand1 = (int)this.operandStack.pop().doubleValue();
        int result = 0;
        // A negative shift count shifts right arithmetically by its magnitude: 8 -2 bitshift gives
        // 2, while 1 3 bitshift gives 8.
        if (operand2 < 0)
          result = operand1 >> -operand2;
        else {
          result = operand1 << operand2;
        }
        this.operandStack.push(new Double(result));
      }

      break;
    case DUPLICATE:
      consumeToken(DUPLICATE);
      if (this.executeFlag.booleanValue())
      {
        op2 = this.operandStack.pop().doubleValue();
        this.operandStack.push(op2);
        this.operandStack.push(op2);
      }

      break;
    default:
      this.jj_la1[3] = this.jj_gen;
      number();
    }
  }

  /**
   * Pushes a numeric literal only while executing. With any other lookahead it records its choice
   * point and consumes nothing, leaving the token for the caller.
   */
  final public void number() throws ParseException {
    switch (this.jj_nt.kind)
    {
    case NUMBER:
      ExtendedPostScriptToken t = (ExtendedPostScriptToken)consumeToken(NUMBER);
      Double value = t.getValue();
      if (this.executeFlag.booleanValue())
        this.operandStack.push(value);
      break;
    default:
      this.jj_la1[4] = this.jj_gen;
    }
  }

  /**
   * Pops count values and returns them bottom-first, so the last slot holds the former top: for
   * stack 1 2 3, a count of 2 returns [2, 3]. Zero returns an empty array, and a negative count
   * raises ParseException before anything is popped.
   */
  private double[] popOperands(int count) throws ParseException {
    if (count < 0) throw new ParseException("Invalid operand count");
    List<Double> values = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      values.add(this.operandStack.pop());
    }
    double[] operands = new double[count];
    for (int i = 0; i < count; i++) {
      operands[(count - 1 - i)] = values.get(i).doubleValue();
    }
    return operands;
  }

  /**
   * For each of the five choice points, the jj_gen value when that point last took its default
   * branch. It is -1 after construction, so no entry matches generation 0.
   */
  private final int[] jj_la1 = new int[5];

  // bit masks of the token kinds expected at each choice point (kinds 0-31 and 32-63)
  private static int[] jj_la1_0;

  private static int[] jj_la1_1;

  private static void jj_la1_init_0() {
    jj_la1_0 = new int[] { 0, 855670272, 855670272, -855670784, 0 };
  }

  private static void jj_la1_init_1() {
    jj_la1_1 = new int[] { 4194304, 2063872, 2063872, 33279, 2097152 };
  }

  static {
    // The masks are filled once at class load, before any instance can raise a parse error.
    jj_la1_init_0();
    jj_la1_init_1();
  }

  public PostScriptCalculator(InputStream stream, String encoding) {
    try { this.jj_input_stream = new SimpleCharStream(stream, encoding, 1, 1); } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
    this.token_source = new PostScriptCalculatorTokenManager(this.jj_input_stream);
    this.token = new Token();
    this.token.next = this.jj_nt = this.token_source.getNextToken();
    this.jj_gen = 0;
    for (int i = 0; i < 5; ++i) this.jj_la1[i] = -1;
  }

  /**
   * Resets the stream, token chain, generation and choice-point records the same way the matching
   * constructor does, so one instance can parse new input. The stacks are left for evaluate to
   * reset.
   */
  public void ReInit(InputStream stream, String encoding) {
    try { this.jj_input_stream.ReInit(stream, encoding, 1, 1); } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
    this.token_source.ReInit(this.jj_input_stream);
    this.token = new Token();
    this.token.next = this.jj_nt = this.token_source.getNextToken();
    this.jj_gen = 0;
    for (int i = 0; i < 5; ++i) this.jj_la1[i] = -1;
  }

  public PostScriptCalculator(Reader stream) {
    this.jj_input_stream = new SimpleCharStream(stream, 1, 1);
    this.token_source = new PostScriptCalculatorTokenManager(this.jj_input_stream);
    this.token = new Token();
    this.token.next = this.jj_nt = this.token_source.getNextToken();
    this.jj_gen = 0;
    for (int i = 0; i < 5; ++i) this.jj_la1[i] = -1;
  }

  public void ReInit(Reader stream) {
    this.jj_input_stream.ReInit(stream, 1, 1);
    this.token_source.ReInit(this.jj_input_stream);
    this.token = new Token();
    this.token.next = this.jj_nt = this.token_source.getNextToken();
    this.jj_gen = 0;
    for (int i = 0; i < 5; ++i) this.jj_la1[i] = -1; 
  }

  /**
   * Uses the given token manager directly and leaves jj_input_stream unset.
   */
  public PostScriptCalculator(PostScriptCalculatorTokenManager tm)
  {
    this.token_source = tm;
    this.token = new Token();
    this.token.next = this.jj_nt = this.token_source.getNextToken();
    this.jj_gen = 0;
    for (int i = 0; i < 5; ++i) this.jj_la1[i] = -1;
  }

  public void ReInit(PostScriptCalculatorTokenManager tm)
  {
    this.token_source = tm;
    this.token = new Token();
    this.token.next = this.jj_nt = this.token_source.getNextToken();
    this.jj_gen = 0;
    for (int i = 0; i < 5; ++i) this.jj_la1[i] = -1;
  }

  /**
   * Advances to the lookahead, reusing an already linked next token or fetching and linking a new
   * one. A matching kind bumps jj_gen. A mismatch restores token and jj_nt so nothing is consumed,
   * and records the wanted kind for the error report.
   */
  final private Token consumeToken(int kind) throws ParseException
  {
    Token oldToken = this.token;
    if ((this.token = this.jj_nt).next != null) this.jj_nt = this.jj_nt.next;
    else this.jj_nt = this.jj_nt.next = this.token_source.getNextToken();
    if (this.token.kind == kind) {
      ++this.jj_gen;
      return this.token;
    }
    this.jj_nt = this.token;
    this.token = oldToken;
    this.jj_kind = kind;
    throw generateParseException();
  }


  /**
   * Consumes the lookahead without checking its kind and counts it as a new generation.
   */
  final public Token getNextToken()
  {
    if ((this.token = this.jj_nt).next != null) this.jj_nt = this.jj_nt.next;
    else this.jj_nt = this.jj_nt.next = this.token_source.getNextToken();
    ++this.jj_gen;
    return this.token;
  }

  /**
   * Looks index tokens past the current one without consuming them, linking fetched tokens into
   * the chain so later consumes reuse them; index 0 returns the current token.
   */
  final public Token getToken(int index) {
    Token t = this.token;
    for (int i = 0; i < index; ++i) {
      if (t.next != null) t = t.next;
      else t = t.next = this.token_source.getNextToken();
    }
    return t;
  }

  private List<int[]> jj_expentries = new ArrayList<>();
  private int[] jj_expentry;
  private int jj_kind = -1;

  /**
   * Marks the kind consumeToken last wanted. For every choice point whose recorded generation
   * equals the current one, it then adds the kinds set in its two masks, where bit j of the first
   * mask means kind j and of the second kind 32+j. Each marked kind becomes a one-token expected
   * sequence, reported against the last consumed token.
   */
  public ParseException generateParseException()
  {
    this.jj_expentries.clear();
    boolean[] la1tokens = new boolean[55];
    if (this.jj_kind >= 0) {
      la1tokens[this.jj_kind] = true;
      // Cleared so a later report does not reuse the stale kind.
      this.jj_kind = -1;
    }
    for (int i = 0; i < 5; ++i) {
      if (this.jj_la1[i] == this.jj_gen) {
        for (int j = 0; j < 32; ++j) {
          if ((jj_la1_0[i] & 1 << j) != 0) {
            la1tokens[j] = true;
          }
          if ((jj_la1_1[i] & 1 << j) != 0) {
            la1tokens[(32 + j)] = true;
          }
        }
      }
    }
    for (int i = 0; i < 55; ++i) {
      if (la1tokens[i]) {
        this.jj_expentry = new int[1];
        this.jj_expentry[0] = i;
        this.jj_expentries.add(this.jj_expentry);
      }
    }
    int[][] exptokseq = new int[this.jj_expentries.size()][];
    for (int i = 0; i < this.jj_expentries.size(); ++i) {
      exptokseq[i] = this.jj_expentries.get(i);
    }
    return new ParseException(this.token, exptokseq, tokenImage);
  }

  /**
   * No tracing state exists, so both tracing methods do nothing.
   */
  final public void enable_tracing()
  {
  }

  final public void disable_tracing()
  {
  }

  public PostScriptCalculator(InputStream stream)
  {
    this(stream, null);
  }

  public void ReInit(InputStream stream)
  {
    ReInit(stream, null);
  }

  SimpleCharStream jj_input_stream;
  public PostScriptCalculatorTokenManager token_source;
  /**
   * The last consumed token; its next link leads to jj_nt.
   */
  public Token token;
  /**
   * The one-token lookahead read by every switch in the rule methods; evaluate replaces it with
   * the result of the rewind.
   */
  public Token jj_nt;
  /**
   * Counts consumed tokens and is compared with jj_la1 to decide which choice points failed at the
   * current position.
   */
  private int jj_gen;
}
