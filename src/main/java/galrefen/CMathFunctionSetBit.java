/*
 * Expression function that returns the value with one bit set, after truncating both arguments to
 * int.
 */
package galrefen;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

class CMathFunctionSetBit extends PostfixMathCommand
{

  public CMathFunctionSetBit()
  {
    numberOfParameters = 2;
  }

  public void run(Stack inStack) throws ParseException
  {
    checkStack(inStack);// check the stack
    // The last argument is on top of the stack, so the bit index is popped before the value.
    Object bit = inStack.pop();
    Object value = inStack.pop();// get value from stack

    if( value instanceof Double && bit instanceof Double)
    {
      int v = ((Double) value).intValue();
      int b = ((Double) bit).intValue();
      
      // setBit(8, 0) gives 8 | 1 = 9.
      b = v | (1 << b);
      
      double r = b;
      inStack.push(new Double(r));// push the result on the inStack
    } else
      throw new ParseException("Invalid parameter type");
  }
}
