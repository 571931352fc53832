/*
 * Expression function that takes a value, a bit index and a flag; it sets the bit when the flag is
 * above zero and clears it otherwise, returning the result as a Double.
 */
package galrefen;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

class CMathFunctionSetBitValue extends PostfixMathCommand
{

  public CMathFunctionSetBitValue()
  {
    numberOfParameters = 3;
  }

  public void run(Stack inStack) throws ParseException
  {
    checkStack(inStack);// check the stack
    Object bit_value = inStack.pop();
    Object bit = inStack.pop();
    Object value = inStack.pop();// get value from stack

    if( value instanceof Double && bit instanceof Double)
    {
      int v = ((Double) value).intValue();
      int b = ((Double) bit).intValue();
      int b_v = ((Double) bit_value).intValue();
        
      // setBitValue(6, 1, 0) has flag 0, so it clears the bit: 6 & ~2 = 4; with flag 1 the result
      // would be 6, unchanged.
      if (b_v > 0)
        b = v | (1 << b);
      else
        b = v & ~(1 << b);
      
      double r = b;
      inStack.push(new Double(r));// push the result on the inStack
    } else
      throw new ParseException("Invalid parameter type");
  }
}
