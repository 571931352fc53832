/*
 * Expression function that takes a value and a bit index and returns the value with that bit
 * cleared; both arguments are truncated to int, and the result is pushed as a Double.
 */
package galrefen;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

class CMathFunctionClearBit extends PostfixMathCommand
{

  public CMathFunctionClearBit()
  {
    numberOfParameters = 2;
  }

  public void run(Stack inStack) throws ParseException
  {
    checkStack(inStack);// check the stack
    Object bit = inStack.pop();
    Object value = inStack.pop();// get value from stack

    if( value instanceof Double && bit instanceof Double)
    {
      int v = ((Double) value).intValue();
      int b = ((Double) bit).intValue();
      
      // clearBit(13, 2) gives 1101 & ~0100 = 1001, which is 9.
      b = v & ~(1 << b);
      
      double r = b;
      inStack.push(new Double(r));// push the result on the inStack
    } else
      throw new ParseException("Invalid parameter type");
  }
}
